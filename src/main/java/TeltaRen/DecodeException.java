package TeltaRen;

/** Text that is not valid in the encoding it was read in. */
public class DecodeException extends Exception {
  /**
   * The decoder's failure is kept as the cause.
   */
  public DecodeException(String message, Throwable cause) {
    super(message, cause);
  }
}
