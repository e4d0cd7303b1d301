package TeltaRen;

/** A formatter of script values: the values of an attribute and the formatter's parameters give the result. */
public interface StringFunction {
  /**
   * A failure comes out as ProcessingException, which the caller must handle.
   */
  String evaluate(String[] values, String[] parameters) throws ProcessingException;
}
