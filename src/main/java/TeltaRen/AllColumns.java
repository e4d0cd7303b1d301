/*
 * Stands for a star column reference, bare or qualified by one table: its name is always * and it
 * writes itself back as SQL.
 */
package TeltaRen;

/** The * of a select list or of COUNT(*), or t.* for the columns of one table. */
public class AllColumns extends Expression
{
  private final TableName table;

  public AllColumns()
  {
    this(null);
  }

  public AllColumns(TableName table)
  {
    this.table = table;
  }

  @Override
  public String getName()
  {
    return "*";
  }

  @Override
  public TableName getTable()
  {
    return table;
  }

  @Override
  public Value evaluate(EvaluationRow row, ExecutionContext context) throws Exception
  {
    // Evaluating a star is always an error, so a star left in an expression fails at run time
    // instead of yielding a value.
    throw ErrorMessages.newError(SqlTokenizer.SYNTAX_ERROR, ErrorCategory.SQL, "* has no value of its own.");
  }

  @Override
  public void write(SqlWriter writer) throws Exception
  {
    if (table != null)
    {
      // The alias wins when it is non-empty: a table aliased m writes m.* rather than its table
      // name.
      writer.writeName(StringUtil.isNullOrEmpty(table.getAlias()) ? table.getName() : table.getAlias());
      writer.append(".");
    }
    writer.append("*");
  }
}
