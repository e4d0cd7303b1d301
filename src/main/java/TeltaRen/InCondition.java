/*
 * Decides a [NOT] IN test under SQL's three-valued logic, stopping at the first list value equal
 * to the left side, and writes the test back as SQL.
 */
package TeltaRen;

/** left [NOT] IN (values). */
public class InCondition extends Condition
{
  private final Expression left;
  private final ExpressionList<Expression> values;
  private final boolean negated;

  public InCondition(Expression left, ExpressionList<Expression> values, boolean negated)
  {
    this.left = left;
    this.values = values;
    this.negated = negated;
  }

  public Expression getLeft()
  {
    return left;
  }

  public ExpressionList<Expression> getValues()
  {
    return values;
  }

  @Override
  public Value evaluate(EvaluationRow row, ExecutionContext context) throws Exception
  {
    Value a = left.evaluate(row, context);
    // A NULL left side yields NULL before any list value is evaluated.
    if (a.isNull())
      return Value.of((Boolean)null);
    // A NULL in the list only matters when nothing matches: 1 IN (NULL, 1) is true, while 1 IN
    // (NULL, 2) and 1 NOT IN (NULL, 2) are both NULL.
    boolean unknown = false;
    for (Expression e : values)
    {
      Value b = e.evaluate(row, context);
      if (b.isNull())
        unknown = true;
      else if (a.compare(b, context) == 0)
        return Value.of(Boolean.valueOf(!negated));
    }
    return unknown ? Value.of((Boolean)null) : Value.of(Boolean.valueOf(negated));
  }

  @Override
  public void write(SqlWriter writer) throws Exception
  {
    left.write(writer);
    writer.append(negated ? " NOT IN (" : " IN (");
    writer.writeList(values);
    writer.append(")");
  }
}
