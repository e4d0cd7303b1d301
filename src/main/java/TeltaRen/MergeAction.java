package TeltaRen;

/** A WHEN … THEN action of MERGE. */
public abstract class MergeAction
{
  /**
   * Each subclass returns one fixed type.
   */
  public abstract MergeActionType getType();
}
