package TeltaRen;

/** The direction of an ORDER BY item. */
public enum SortOrder
{
  /**
   * Asc is declared first, so its ordinal is 0 and Desc's is 1.
   */
  Asc, Desc
}
