package TeltaRen;

/** The operators that join conditions; NOT takes only the right one. */
public enum LogicalOperator
{
  /**
   * NOT has no left operand.
   */
  And, Or, Not
}
