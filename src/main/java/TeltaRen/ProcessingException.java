package TeltaRen;

/** The error the driver's parts throw; the JDBC layer turns it into an SQLException. */
public class ProcessingException extends Exception {
  private final ErrorInfo info;

  public ProcessingException(String source, String message) {
    this(new ErrorInfo(source, message), null);
  }

  public ProcessingException(ErrorInfo info, Throwable cause) {
    // The exception message is the ErrorInfo's message, so getMessage() and getErrorInfo() agree.
    super(info.getMessage(), cause);
    this.info = info;
  }

  public ErrorInfo getErrorInfo() { return info; }
  /**
   * Code and category come from the ErrorInfo.
   */
  public int getCode() { return info.getCode(); }
  public ErrorCategory getCategory() { return info.getCategory(); }
}
