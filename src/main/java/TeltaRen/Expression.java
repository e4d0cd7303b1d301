package TeltaRen;

/** A node of an SQL expression: it evaluates against a row and writes itself back as SQL. */
public abstract class Expression implements Cloneable
{
  private String alias;

  public abstract Value evaluate(EvaluationRow row, ExecutionContext context) throws Exception;

  public abstract void write(SqlWriter writer) throws Exception;

  /** The value without a row: what a constant gives. */
  public Value getValue() throws Exception
  {
    // No row is passed and each call gets a fresh context, so only nodes that need neither a row
    // nor earlier context state can answer here.
    return evaluate(null, new ExecutionContext());
  }

  /** The name of a column or function; null for other nodes. */
  public String getName()
  {
    return null;
  }

  /** The table of a table wildcard (t.*); null for other nodes. */
  public TableName getTable()
  {
    return null;
  }

  /** The name given with AS in a select list, or null. */
  public String getAlias()
  {
    return alias;
  }

  public void setAlias(String alias)
  {
    this.alias = alias;
  }

  public void accept(StatementVisitor visitor) throws Exception
  {
    visitor.visitExpression(this);
  }

  @Override
  public Object clone()
  {
    try
    {
      // Object.clone is shallow, so the copy shares its child nodes with the original; only the
      // alias field is independent afterwards.
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString()
  {
    try
    {
      SqlWriter writer = SqlWriter.create();
      write(writer);
      return writer.toString();
    }
    catch (Exception e)
    {
      // toString must not throw, so a node that cannot write itself as SQL falls back to Object's
      // default text.
      return super.toString();
    }
  }
}
