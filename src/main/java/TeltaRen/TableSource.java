package TeltaRen;

/** The tables of a FROM clause in their order, and the joins between them. */
public class TableSource implements Cloneable
{
  private ExpressionList<TableName> tables = new ExpressionList<TableName>();
  private ExpressionList<JoinCriteria> joins = new ExpressionList<JoinCriteria>();

  public ExpressionList<TableName> getTables()
  {
    return tables;
  }

  /** The joins; the n-th joins table n+1 to the tables before it. */
  public ExpressionList<JoinCriteria> getJoins()
  {
    return joins;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Object clone()
  {
    TableSource copy = new TableSource();
    // Both lists are cloned, so adding tables or joins to the copy leaves this FROM as it was.
    // Whether the elements themselves are copied is up to ExpressionList.clone.
    copy.tables = (ExpressionList<TableName>)tables.clone();
    copy.joins = (ExpressionList<JoinCriteria>)joins.clone();
    return copy;
  }
}
