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

  // Script engine and formatters
  public static boolean toBoolean(String s, boolean fallback) {
    if (isNullOrEmpty(s)) return fallback;
    return s.trim().equalsIgnoreCase("true") || s.trim().equalsIgnoreCase("yes") || s.trim().equals("1");
  }

  /** The message of an exception, or its class name when it has none. */
  public static String getMessage(Exception e) {
    return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
  }

  /** The simple class name of an object, used as the source of its errors. */
  public static String typeName(Object o) {
    return o.getClass().getSimpleName();
  }

  public static String formatInt(int i) {
    return Integer.toString(i);
  }

  public static int parseInt(String s, int fallback) {
    try {
      return Integer.parseInt(s.trim());
    } catch (Exception e) {
      return fallback;
    }
  }

  public static int toInt(String s) {
    return parseInt(s, 0);
  }

  /** The text in Unicode normal form C. */
  public static String normalize(String s) {
    return java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFC);
  }

  // for SmtpSendMessage: attachments from local files
  /** The name of the file or folder at the end of a path. */
  public static String fileName(String path) {
    return new java.io.File(path).getName();
  }

  public static boolean isFolder(String path) {
    return new java.io.File(path).isDirectory();
  }

  // Metadata (ForeignKeysTable)

  /** Appends the text trimmed and in upper case; null appends nothing. */
  public static void appendNormalized(String s, StringBuilder sb) {
    if (s != null) sb.append(s.trim().toUpperCase());
  }

  public static String valueOrDefault(String s, String fallback) {
    return isNullOrEmpty(s) ? fallback : s;
  }

  // Response writers and connectors (CsvResponseWriter, SageIntacctConnection); the same
  // members as the mail ops' block.

  public static boolean contains(String s, String part, boolean ignoreCase) {
    if (s == null || part == null) return false;
    return ignoreCase ? s.toLowerCase().contains(part.toLowerCase()) : s.contains(part);
  }

  /** The pieces between the separators; trim trims each. A null text has no pieces. */
  public static String[] split(String s, boolean trim, String separator) {
    java.util.List<String> items = new java.util.ArrayList<String>();
    if (s == null) return new String[0];
    int start = 0;
    for (int i = s.indexOf(separator); i >= 0; i = s.indexOf(separator, start)) {
      items.add(trim ? s.substring(start, i).trim() : s.substring(start, i));
      start = i + separator.length();
    }
    items.add(trim ? s.substring(start).trim() : s.substring(start));
    return items.toArray(new String[0]);
  }
}
