package TeltaRen;

import java.util.ArrayList;
import java.util.List;

/** Text helpers shared by the driver's parts. */
public class StringUtil {
  public static boolean isNullOrEmpty(String s) {
    return s == null || s.length() == 0;
  }

  /** The family of the operating system: "Windows", "Mac" or "Unix". */
  public static String getPlatform() {
    // With os.name unset the name is "", which gives "Unix", as does any name not starting with
    // windows or mac.
    String os = System.getProperty("os.name", "").toLowerCase();
    return os.startsWith("windows") ? "Windows" : os.startsWith("mac") ? "Mac" : "Unix";
  }

  public static boolean matches(String a, String b) {
    // Two nulls match, but null never matches a text.
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /** A system property, or the default when it is not set. */
  public static String getSystemProperty(String name, String defaultValue) {
    return System.getProperty(name, defaultValue);
  }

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
    // Only "true", "yes" or "1", once trimmed, give true. Any other non-empty text such as "no" or
    // "2" gives false, not the fallback.
    return s.trim().equalsIgnoreCase("true") || s.trim().equalsIgnoreCase("yes") || s.trim().equals("1");
  }

  /** The message of an exception, or its class name when it has none. */
  public static String getMessage(Exception e) {
    // A NullPointerException without a message gives "java.lang.NullPointerException".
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
      // A null text (NullPointerException from trim) and an out-of-range one such as "2147483648"
      // both give the fallback.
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

  // Response writers and connectors (CsvResponseWriter, SageIntacctConnection)

  public static boolean contains(String s, String part, boolean ignoreCase) {
    if (s == null || part == null) return false;
    return ignoreCase ? s.toLowerCase().contains(part.toLowerCase()) : s.contains(part);
  }

  /** The pieces between the separators; trim trims each. A null text has no pieces. */
  public static String[] split(String s, boolean trim, String separator) {
    java.util.List<String> items = new java.util.ArrayList<String>();
    // An empty text gives one empty piece. split("a,,b", false, ",") gives "a", "" and "b".
    if (s == null) return new String[0];
    int start = 0;
    for (int i = s.indexOf(separator); i >= 0; i = s.indexOf(separator, start)) {
      items.add(trim ? s.substring(start, i).trim() : s.substring(start, i));
      start = i + separator.length();
    }
    items.add(trim ? s.substring(start).trim() : s.substring(start));
    return items.toArray(new String[0]);
  }

  // Mail ops (ImapConnector, PopEmailProvider, MailboxTables, ConnectionSettingsLoader)

  /** Null, empty or only white space. */
  public static boolean isBlank(String s) {
    return s == null || s.trim().length() == 0;
  }

  public static String replace(String s, String from, String to) {
    // Null stays null; every occurrence is replaced, not only the first.
    return s == null ? null : s.replace(from, to);
  }

  /** Bytes as text, one char per byte (ISO-8859-1), as mail data travels. */
  public static String dataToString(byte[] data) {
    return new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
  }

  public static byte[] toBytes(String s, String charset) throws ProcessingException {
    try {
      return s.getBytes(charset);
    } catch (java.io.UnsupportedEncodingException e) {
      throw new ProcessingException("StringUtil", "Unknown charset " + charset + ".");
    }
  }

  /** Bytes in a charset as text; an unknown charset reads them as ISO-8859-1. */
  public static String decodeText(byte[] data, String charset) {
    try {
      // Charset.forName throws only runtime exceptions, for a null, bad or unsupported name. All
      // of them fall back to ISO-8859-1.
      return new String(data, java.nio.charset.Charset.forName(charset));
    } catch (RuntimeException e) {
      return dataToString(data);
    }
  }

  /** The base64 form of the bytes, as bytes. */
  public static byte[] encodeContent(byte[] data) {
    return java.util.Base64.getEncoder().encode(data);
  }

  /** The bytes of base64 given as bytes (line breaks allowed). */
  public static byte[] decodeBytes(byte[] data) {
    // The MIME decoder skips characters outside the base64 alphabet, line breaks among them.
    return java.util.Base64.getMimeDecoder().decode(data);
  }

  /** The text of base64 text, one char per byte. */
  public static String decodeBase64(String s) throws DecodeException {
    try {
      // Only IllegalArgumentException becomes DecodeException. A null text throws
      // NullPointerException from trim.
      return dataToString(java.util.Base64.getMimeDecoder().decode(s.trim()));
    } catch (IllegalArgumentException e) {
      throw new DecodeException("Not base64: " + e.getMessage(), e);
    }
  }

  /** The items between separators, each trimmed; empty items are left out. */
  public static String[] splitList(String s, String separator) {
    List<String> items = new ArrayList<String>();
    for (String item : split(s, false, separator)) {
      // splitList(" a, ,b ", ",") gives "a" and "b".
      if (item.trim().length() > 0) items.add(item.trim());
    }
    return items.toArray(new String[0]);
  }

  public static String join(CharSequence s) {
    return s.toString();
  }

  /** A flag or word with backslashes and quotes escaped for an IMAP command. */
  public static String escape(String s) {
    // Backslashes go first, so those added before quotes are not doubled again.
    return s.replace("\\", "\\\\").replace("\"", "\\\"");
  }

  /** A display name without the quotes around it, MIME encoded words decoded. */
  public static String decodeName(String s) {
    s = s.trim();
    // Quotes are taken off only when they wrap the whole text. A lone quote character (length 1)
    // is kept.
    if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) s = s.substring(1, s.length() - 1);
    try {
      // An encoded word in an unknown charset leaves the unquoted text as it is.
      return jakarta.mail.internet.MimeUtility.decodeText(s);
    } catch (java.io.UnsupportedEncodingException e) {
      return s;
    }
  }

  public static String newId() {
    return java.util.UUID.randomUUID().toString();
  }

  public static Object newInstance(Class<?> cls) throws Exception {
    return cls.getDeclaredConstructor().newInstance();
  }

  public static boolean isNumeric(String s) {
    // This allows an optional minus and digits only: no plus sign, no decimal point. A long run of
    // digits passes even when parseInt would overflow.
    return s != null && s.trim().matches("-?\\d+");
  }

  public static long parseLong(String s, long fallback) {
    try {
      return Long.parseLong(s.trim());
    } catch (Exception e) {
      return fallback;
    }
  }

  /** An int value of the item; a value that is no number is an error of the named source. */
  public static int getIntValue(MailRecord item, String name, String source) throws ProcessingException {
    try {
      // A missing attribute (NullPointerException) and a non-number both become the
      // ProcessingException, showing [null] in the first case.
      return Integer.parseInt(item.get(name).trim());
    } catch (RuntimeException e) {
      throw new ProcessingException(source, "The value of " + name + " [" + item.get(name) + "] is not a number.");
    }
  }

  /** The value of the item's attribute of that name, or the text itself when there is none. */
  public static String getValue(MailRecord item, String name) {
    // With no such attribute, the name itself stands as a literal value.
    return item.get(name) != null ? item.get(name) : name;
  }

  public static boolean fileExists(String path) {
    return new java.io.File(path).exists();
  }

  public static void createDirectory(String path) throws ProcessingException {
    try {
      java.nio.file.Files.createDirectories(java.nio.file.Paths.get(path));
    } catch (java.io.IOException e) {
      throw new ProcessingException("IOException", "Unable to create the folder " + path + ": " + getMessage(e));
    }
  }

  /**
   * The path of a file of that name in the folder that does not exist yet: the name itself, else
   * the name with " (1)", " (2)" … before its extension.
   */
  public static String uniqueFilePath(String name, String folder) throws java.io.IOException {
    java.io.File file = new java.io.File(folder, name);
    // dot > 0 keeps ".profile" whole as the base. "a.tar.gz" becomes "a.tar (1).gz".
    int dot = name.lastIndexOf('.');
    String base = dot > 0 ? name.substring(0, dot) : name;
    String extension = dot > 0 ? name.substring(dot) : "";
    // If report.pdf exists, report (1).pdf is tried, then report (2).pdf, and so on.
    for (int i = 1; file.exists(); i++) {
      file = new java.io.File(folder, base + " (" + i + ")" + extension);
    }
    // Backslashes become slashes on every platform.
    return file.getPath().replace('\\', '/');
  }

  /** Writes the bytes to the file the op names, creating its folder. */
  public static void writeDataFile(MailRecord item, byte[] data, String path) throws ProcessingException {
    writeBytes(data, path, false);
  }

  /** Writes mail text (one char per byte) to the file. */
  public static void writeTextFile(MailRecord item, String text, String path) throws ProcessingException {
    writeBytes(text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), path, false);
  }

  public static void appendTextFile(MailRecord item, String text, String path, boolean append) throws ProcessingException {
    writeBytes(text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), path, append);
  }

  private static void writeBytes(byte[] data, String path, boolean append) throws ProcessingException {
    java.io.File file = new java.io.File(path);
    try {
      // A bare file name has no parent, so nothing is created and the file lands in the working
      // folder.
      if (file.getParentFile() != null) java.nio.file.Files.createDirectories(file.getParentFile().toPath());
      // With append false an existing file is truncated first.
      try (java.io.FileOutputStream out = new java.io.FileOutputStream(file, append)) {
        out.write(data);
      }
    } catch (java.io.IOException e) {
      throw new ProcessingException("IOException", "Unable to write " + path + ": " + getMessage(e));
    }
  }

  // Mailbox tables (ImapSearchBuilder, MailConnector)

  /** Whether the list holds the value, ignoring case. */
  public static boolean contains(String[] list, String value) {
    for (String item : list) {
      if (item.equalsIgnoreCase(value)) return true;
    }
    return false;
  }

  /** The text as an IMAP quoted string. */
  public static String quote(String s) {
    return "\"" + escape(s) + "\"";
  }

  // DELETE through KeyedDeleteStatement, and SystemTablesMetaQuery

  public static boolean equalsIgnoreCase(String a, String b) {
    // Same rule as matches(): two nulls are equal, and null never equals a text.
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  public static boolean containsIgnoreCase(String s, String part) {
    return s != null && part != null && s.toLowerCase().contains(part.toLowerCase());
  }
}
