package TeltaRen;

/** left AND right, left OR right, or NOT right, with the unknown of SQL for nulls. */
public class CompoundCondition extends Condition
{
  private final Condition left;
  private final LogicalOperator operator;
  private final Condition right;

  public CompoundCondition(Condition left, LogicalOperator operator, Condition right)
  {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public Condition getLeft()
  {
    return left;
  }

  public LogicalOperator getOperator()
  {
    return operator;
  }

  public Condition getRight()
  {
    return right;
  }

  @Override
  public Value evaluate(EvaluationRow row, ExecutionContext context) throws Exception
  {
    // Right is evaluated first because NOT has only a right side. For AND and OR both sides are
    // always evaluated; there is no short circuit.
    Boolean b = truth(right, row, context);
    if (operator == LogicalOperator.Not)
      return Value.of(b == null ? null : Boolean.valueOf(!b.booleanValue()));
    Boolean a = truth(left, row, context);
    boolean and = operator == LogicalOperator.And;
    // AND is false, OR true, as soon as one side decides it; otherwise an unknown side leaves it unknown.
    if (Boolean.valueOf(!and).equals(a) || Boolean.valueOf(!and).equals(b))
      return Value.of(Boolean.valueOf(!and));
    if (a == null || b == null)
      return Value.of((Boolean)null);
    // Here both sides are known and neither decides: both are true for AND, or both false for OR.
    return Value.of(Boolean.valueOf(and));
  }

  private static Boolean truth(Condition c, EvaluationRow row, ExecutionContext context) throws Exception
  {
    Value v = c.evaluate(row, context);
    // A null value is unknown (null); any other value is read as a boolean.
    return v.isNull() ? null : Boolean.valueOf(v.toBoolean(false));
  }

  @Override
  public void write(SqlWriter writer) throws Exception
  {
    if (operator == LogicalOperator.Not)
    {
      writer.append("NOT ");
      writer.writeOperand(right, operator);
      return;
    }
    writer.writeOperand(left, operator);
    writer.append(operator == LogicalOperator.And ? " AND " : " OR ");
    writer.writeOperand(right, operator);
  }
}
