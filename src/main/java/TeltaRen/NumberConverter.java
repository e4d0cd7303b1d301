package TeltaRen;

/** Reads numbers from the values of a row. */
public class NumberConverter
{
  /** A Number as it is; a Boolean as 1 or 0; text parsed; anything else, or text that is no number, gives dflt. */
  public static double toDouble(Object value, double dflt)
  {
    if (value instanceof Number)
      return ((Number)value).doubleValue();
    if (value instanceof Boolean)
      return ((Boolean)value).booleanValue() ? 1 : 0;
    if (value != null)
    {
      try
      {
        // Trimmed first, so " 12.5 " gives 12.5 and "1e3" gives 1000.
        return Double.parseDouble(value.toString().trim());
      }
      catch (NumberFormatException e)
      {
        return dflt;
      }
    }
    return dflt;
  }
}
