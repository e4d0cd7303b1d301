package TeltaRen;

/** An expression that is true, false or unknown (a null value). */
public abstract class Condition extends Expression
{
  /** True only when the condition holds for the row: false and unknown both fail. */
  public boolean isTrue(EvaluationRow row, ExecutionContext context) throws Exception
  {
    // An unknown (null) result counts as false, so unknown and false fail alike.
    return evaluate(row, context).toBoolean(false);
  }

  @Override
  public void accept(StatementVisitor visitor) throws Exception
  {
    visitor.visitCondition(this);
  }
}
