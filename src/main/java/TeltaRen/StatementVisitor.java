package TeltaRen;

/** Walks the tables, conditions and expressions of a statement; each visit does nothing unless overridden. */
public class StatementVisitor
{
  /**
   * Each visit may throw, so an override can end the walk with an error.
   */
  public void visitTable(TableName table) throws Exception
  {
  }

  /** condition may be null. */
  public void visitCondition(Condition condition) throws Exception
  {
  }

  public void visitExpression(Expression expression) throws Exception
  {
  }
}
