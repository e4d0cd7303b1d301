package TeltaRen;

/** Turns error descriptions and other exceptions into ProcessingException. */
public class Errors {
  public static ProcessingException toException(ErrorInfo info) {
    // The exception is created without a cause.
    return new ProcessingException(info, null);
  }

  /**
   * e itself when it is a ProcessingException, else a ProcessingException with its message and e
   * as cause; a mail error keeps its code.
   */
  public static ProcessingException wrap(Exception e) {
    // Returned as it is, so its category and code are kept.
    if (e instanceof ProcessingException) return (ProcessingException)e;
    // Other exceptions get code 0, with category DATA_SOURCE.
    int code = e instanceof MailException ? ((MailException) e).getCode() : 0;
    return new ProcessingException(new ErrorInfo(ErrorCategory.DATA_SOURCE, code, StringUtil.getMessage(e)), e);
  }

  /** An error of a statement the connection may skip: one of category STMT. */
  public static boolean isIgnorable(Exception e) {
    return e instanceof ProcessingException && ((ProcessingException)e).getCategory() == ErrorCategory.STMT;
  }
}
