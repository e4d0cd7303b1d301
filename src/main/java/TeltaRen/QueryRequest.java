package TeltaRen;

/**
 * One run of a statement: the statement, the values given to its parameters, what evaluating it
 * needs (the functions and the parameter values; QueryProvider.prepare fills it in), and rows a
 * caller already has for it (null when the statement loads its own).
 */
public class QueryRequest
{
  private final SqlCommand statement;
  private final SqlParameterList parameters;
  private final ExecutionContext settings;
  /**
   * Null when the statement loads its own rows; otherwise these rows are used as they are.
   */
  private final CacheResult rows;

  /**
   * Keeps each reference as given; nothing here checks for null or copies the rows.
   */
  public QueryRequest(SqlCommand statement, SqlParameterList parameters, ExecutionContext settings, CacheResult rows)
  {
    this.statement = statement;
    this.parameters = parameters;
    this.settings = settings;
    this.rows = rows;
  }

  public SqlCommand getStatement()
  {
    return statement;
  }

  public SqlParameterList getParameters()
  {
    return parameters;
  }

  public ExecutionContext getSettings()
  {
    return settings;
  }

  public CacheResult getRows()
  {
    return rows;
  }
}
