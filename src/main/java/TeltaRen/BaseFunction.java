package TeltaRen;

/** A formatter of one value: it formats the first value of the attribute (null when it has none). */
public abstract class BaseFunction implements StringFunction {
  public abstract String evaluate(String value, String[] parameters) throws ProcessingException;

  @Override
  public String evaluate(String[] values, String[] parameters) throws ProcessingException {
    // A null or empty array gives null to the single-value evaluate; values after the first are
    // ignored.
    return evaluate(values == null || values.length == 0 ? null : values[0], parameters);
  }
}
