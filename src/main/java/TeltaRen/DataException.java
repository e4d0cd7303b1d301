package TeltaRen;

/**
 * A failure with a numeric code, thrown by the file helpers and the OAuth client.
 */
public class DataException extends RuntimeException {
  private final int code;

  public DataException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /** The exception's message, or its class name when it has none. */
  public static String describe(Throwable ex) {
    String message = ex.getMessage();
    // An empty message counts as none, e.g. new IOException("") gives "java.io.IOException".
    return message == null || message.length() == 0 ? ex.getClass().getName() : message;
  }
}
