package TeltaRen;

/** Turns error descriptions and other exceptions into ProcessingException. */
public class Errors {
  public static ProcessingException toException(ErrorInfo info) {
    return new ProcessingException(info, null);
  }
}
