package TeltaRen;

/** One join of a FROM clause: its type as seen from each side, its ON condition and its two tables. */
public class JoinCriteria
{
  private final JoinType leftType;
  private final JoinType rightType;
  private final Condition condition;
  private final TableName leftOperand;
  private final TableName rightOperand;

  /**
   * Each value is kept as given and none is checked for null.
   */
  public JoinCriteria(JoinType leftType, JoinType rightType, Condition condition, TableName leftOperand, TableName rightOperand)
  {
    this.leftType = leftType;
    this.rightType = rightType;
    this.condition = condition;
    this.leftOperand = leftOperand;
    this.rightOperand = rightOperand;
  }

  /**
   * The type as the left operand sees the join.
   */
  public JoinType getLeftType()
  {
    return leftType;
  }

  /** The type written before JOIN. */
  public JoinType getRightType()
  {
    return rightType;
  }

  public Condition getCondition()
  {
    return condition;
  }

  public TableName getLeftOperand()
  {
    return leftOperand;
  }

  /**
   * The table named after JOIN.
   */
  public TableName getRightOperand()
  {
    return rightOperand;
  }
}
