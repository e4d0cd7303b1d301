package TeltaRen;

/** Two tables, the first and the second of a join. */
class TablePair
{
  private final TableName first;
  private final TableName second;

  /**
   * Both tables are kept as given, and nothing here checks them for null.
   */
  TablePair(TableName first, TableName second)
  {
    this.first = first;
    this.second = second;
  }

  public TableName getFirst()
  {
    return first;
  }

  public TableName getSecond()
  {
    return second;
  }
}
