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

  // Added for the driver entry point.

  /** A system property, or the default when it is not set. */
  public static String getSystemProperty(String name, String defaultValue) {
    return System.getProperty(name, defaultValue);
  }

  // Added for OAuthSettings (cert store bytes as text).
  /** The bytes as base64 text. */
  public static String encode(byte[] data) {
    return java.util.Base64.getEncoder().encodeToString(data);
  }

  /** The bytes of base64 text. */
  public static byte[] decode(String text) {
    return java.util.Base64.getDecoder().decode(text);
  }
}
