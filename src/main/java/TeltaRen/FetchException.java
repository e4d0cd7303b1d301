package TeltaRen;

/** An error while reading messages; a wrapped ProcessingException keeps its code and category. */
public class FetchException extends ProcessingException {
  public FetchException(String message) {
    super(new ErrorInfo(message), null);
  }

  public FetchException(Exception cause) {
    // A cause with no message uses its toString, so the error text is never null.
    super(cause instanceof ProcessingException ? ((ProcessingException) cause).getErrorInfo()
        : new ErrorInfo(cause.getMessage() == null ? cause.toString() : cause.getMessage()), cause);
  }
}
