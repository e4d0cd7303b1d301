package TeltaRen;

/** Text helpers shared by the driver's parts. */
public class StringUtil {
  public static boolean isNullOrEmpty(String s) {
    return s == null || s.length() == 0;
  }

  /** The family of the operating system: "Windows", "Mac" or "Unix". */
  public static String getPlatform() {
    String os = System.getProperty("os.name", "").toLowerCase();
    return os.startsWith("windows") ? "Windows" : os.startsWith("mac") ? "Mac" : "Unix";
  }

  public static boolean matches(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  // for SmtpSendMessage: attachments from local files
  /** The name of the file or folder at the end of a path. */
  public static String fileName(String path) {
    return new java.io.File(path).getName();
  }

  public static boolean isFolder(String path) {
    return new java.io.File(path).isDirectory();
  }
}
