package TeltaRen;

/** A constant: a string, a number, TRUE, FALSE or NULL. */
public class Literal extends Expression
{
  private final Value value;

  public Literal(Value value)
  {
    this.value = value;
  }

  @Override
  public Value getValue()
  {
    return value;
  }

  @Override
  public Value evaluate(EvaluationRow row, ExecutionContext context)
  {
    // Row and context are ignored, so the value is the same everywhere.
    return value;
  }

  @Override
  public void write(SqlWriter writer)
  {
    // The writer gets the wrapped object, not the Value.
    writer.writeValue(value.getObject());
  }
}
