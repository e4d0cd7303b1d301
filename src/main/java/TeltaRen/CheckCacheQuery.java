package TeltaRen;

/**
 * CHECKCACHE cacheTable [AGAINST table [WHERE condition]] [WITH REPAIR [NOUPDATE] [NODELETE]]:
 * compares the table of the cache database with the table (by default the one of the same name),
 * the rows of WHERE alone; WITH REPAIR copies the missing rows into the cache (unless NOUPDATE) and
 * removes those the table no longer has (unless NODELETE).
 */
public class CheckCacheQuery extends SelectStatement
{
  private TableName targetTable;
  private Source select;
  private boolean applyChanges;
  private boolean noUpdate;
  private boolean noDelete;

  /** A SELECT on the compared table that picks the rows compared. */
  public static class Source
  {
    private final SelectStatement statement;

    Source(SelectStatement statement)
    {
      this.statement = statement;
    }

    /** A SELECT on one table, without joins. */
    public boolean isSimple()
    {
      return statement.getFrom() == null || statement.getFrom().getJoins().isEmpty();
    }

    public SelectStatement getStatement()
    {
      return statement;
    }
  }

  public CheckCacheQuery(SqlTokenizer tokens, StatementContext context) throws Exception
  {
    super(context);
    tokens.expect("CHECKCACHE");
    targetTable = SqlParser.parseTableName(tokens, context);
    if (StringUtil.isNullOrEmpty(targetTable.getName()))
      throw tokens.error(Messages.format("Expected table name but statement ended prematurely."));
    // Until AGAINST names another, the cache table is also the compared table.
    setTable(targetTable);
    if (tokens.peek().is("AGAINST"))
    {
      tokens.next();
      // Only the compared table changes; targetTable still names the cache table.
      setTable(SqlParser.parseTableName(tokens, context));
      if (tokens.peek().is("WHERE"))
      {
        SelectCommand query = new SelectCommand(context);
        // The query's table is the AGAINST table, so WHERE names its columns; WHERE is read only
        // after AGAINST.
        query.setTable(getTable());
        query.setWhere(SqlParser.parseWhere(tokens, query));
        select = new Source(query);
      }
    }
    if (tokens.peek().is("WITH"))
    {
      tokens.next();
      tokens.expect("REPAIR");
      // Without WITH REPAIR the tables are only compared.
      applyChanges = true;
    }
    // NOUPDATE and NODELETE may come in any order or repeat, and are read even without WITH
    // REPAIR.
    for (; tokens.peek().is("NOUPDATE") || tokens.peek().is("NODELETE"); tokens.next())
    {
      noUpdate |= tokens.peek().is("NOUPDATE");
      noDelete |= tokens.peek().is("NODELETE");
    }
  }

  /** The table of the cache database. */
  public TableName getTargetTable()
  {
    return targetTable;
  }

  public Source getSelect()
  {
    return select;
  }

  public boolean isApplyChanges()
  {
    return applyChanges;
  }

  public boolean isNoUpdate()
  {
    return noUpdate;
  }

  public boolean isNoDelete()
  {
    return noDelete;
  }

  /** The earliest change time of the rows compared; none is given. */
  public Expression getMinTime()
  {
    return null;
  }

  public Expression getMaxTime()
  {
    // Null as well: no latest change time bounds the rows.
    return null;
  }
}
