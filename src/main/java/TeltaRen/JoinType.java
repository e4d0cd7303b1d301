package TeltaRen;

/** How two tables are joined. */
public enum JoinType
{
  /**
   * INNER keeps matched rows only; FULL also keeps the unmatched rows of both sides.
   */
  INNER, LEFT, RIGHT, FULL
}
