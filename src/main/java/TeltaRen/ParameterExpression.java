package TeltaRen;

/**
 * A parameter: ? (numbered from 0 in the order met) or @name. A named argument of EXEC (@name = value)
 * carries its value expression.
 */
public class ParameterExpression extends Expression
{
  private final String name;
  private int index = -1;
  private Expression valueExpression;
  private Object value;
  /**
   * Kept apart from value so that binding null still counts as bound.
   */
  private boolean bound;

  public ParameterExpression(String name)
  {
    this.name = name;
  }

  public ParameterExpression(String name, Expression value)
  {
    this.name = name;
    this.valueExpression = value;
  }

  @Override
  public String getName()
  {
    return name;
  }

  public int getIndex()
  {
    return index;
  }

  void setIndex(int index)
  {
    this.index = index;
  }

  public Expression getValueExpression()
  {
    return valueExpression;
  }

  /** Binds a value, as a PreparedStatement does. */
  public void setValue(Object value)
  {
    this.value = value;
    this.bound = true;
  }

  /** The key of the parameter in ExecutionContext.setParameter: the index of a ?, else the name. */
  public String getKey()
  {
    // For example, the third ? has index 2, so its key is "2".
    return index >= 0 ? String.valueOf(index) : name;
  }

  /** The value the context gives, else the bound value, else the value expression's. */
  @Override
  public Value evaluate(EvaluationRow row, ExecutionContext context) throws Exception
  {
    // A value in the context wins over a bound value, and a bound value wins over the value
    // expression.
    if (context != null && context.hasParameter(getKey()))
      return Value.of(context.getParameter(getKey()));
    if (bound)
      return Value.of(value);
    if (valueExpression != null)
      return valueExpression.evaluate(row, context);
    // Counts ? from 1 for the user, so index 2 is reported as ?3.
    throw ErrorMessages.newError(SqlTokenizer.SYNTAX_ERROR, ErrorCategory.SQL, "The parameter {0} has no value.", index >= 0 ? "?" + (index + 1) : name);
  }

  /** Writes the bound value when the writer inlines values, else ? or @name [= value]. */
  @Override
  public void write(SqlWriter writer) throws Exception
  {
    if (bound && writer.getOptions().isInlineValues())
    {
      writer.writeValue(value);
      return;
    }
    // Without inlining, the name is written as given, and a bound value is not written.
    writer.append(name);
    if (valueExpression != null)
    {
      writer.append(" = ");
      valueExpression.write(writer);
    }
  }
}
