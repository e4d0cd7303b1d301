package TeltaRen;

/** A part of a query that can be copied. */
public interface QueryNode extends Cloneable
{
  /**
   * Made public here so any QueryNode can be copied without a cast to a concrete class.
   */
  Object clone();
}
