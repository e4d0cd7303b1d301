/*
 * A column reference that can be qualified and can carry the expression it is set to. evaluate
 * looks the column up in the current row by qualifier and name, and write prints it back as SQL.
 */
package TeltaRen;

/**
 * A column, [table.]name. In an INSERT, UPDATE or MERGE the column carries the expression it is set to.
 */
public class ColumnExpression extends NamedExpression
{
  private final String qualifier;
  private final Expression valueExpression;

  public ColumnExpression(String name)
  {
    // The constructors all chain to the four-argument one, and those without a quoted argument
    // make an unquoted name.
    this(null, name, null);
  }

  public ColumnExpression(String name, Expression value)
  {
    this(null, name, value);
  }

  public ColumnExpression(String qualifier, String name, Expression value)
  {
    this(qualifier, name, value, false);
  }

  ColumnExpression(String qualifier, String name, Expression value, boolean quoted)
  {
    super(name, quoted);
    this.qualifier = qualifier;
    this.valueExpression = value;
  }

  public String getQualifier()
  {
    return qualifier;
  }

  @Override
  public boolean isQualified()
  {
    return qualifier != null;
  }

  /** The expression the column is set to, or null. */
  public Expression getValueExpression()
  {
    return valueExpression;
  }

  @Override
  public Value evaluate(EvaluationRow row, ExecutionContext context) throws Exception
  {
    // Evaluating with no current row fails with a syntax error.
    if (row == null)
      throw ErrorMessages.newError(SqlTokenizer.SYNTAX_ERROR, ErrorCategory.SQL, "The column {0} has no value here.", name);
    // An unqualified column passes a null qualifier to the row lookup.
    return Value.of(row.getValue(qualifier, name));
  }

  @Override
  public void write(SqlWriter writer) throws Exception
  {
    // The qualifier and name are each written through writeName, giving for example t.Name, or
    // only Name when there is no qualifier.
    if (qualifier != null)
    {
      writer.writeName(qualifier);
      writer.append(".");
    }
    writer.writeName(name);
  }
}
