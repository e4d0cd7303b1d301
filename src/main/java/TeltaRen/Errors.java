package TeltaRen;

/** Turns error descriptions and other exceptions into ProcessingException. */
public class Errors {
  public static ProcessingException toException(ErrorInfo info) {
    return new ProcessingException(info, null);
  }

  /** e itself when it is a ProcessingException, else a ProcessingException with its message and e as cause. */
  public static ProcessingException wrap(Exception e) {
    if (e instanceof ProcessingException) return (ProcessingException)e;
    return new ProcessingException(new ErrorInfo(e.getMessage()), e);
  }

  /** An error of a statement the connection may skip: one of category STMT. */
  public static boolean isIgnorable(Exception e) {
    return e instanceof ProcessingException && ((ProcessingException)e).getCategory() == ErrorCategory.STMT;
  }
}
