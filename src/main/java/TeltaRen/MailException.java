package TeltaRen;

/** An error from a mail server or from the connection to it, with the server's or the client's code. */
public class MailException extends Exception {
  private final int code;

  public MailException(int code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  /**
   * JdbcSupport.toSQLException turns this code into the vendor code.
   */
  public int getCode() { return code; }
}
