package TeltaRen;

/**
 * Runs one kind of statement on a connection: create picks the executor for the statement's kind,
 * prepareStatement keeps the statement and gives its handle, and each run takes the parameter values
 * and calls executeQuery. The base runs any statement through the connection's QueryProvider.
 */
public class StatementExecutor
{
  protected ConnectionContext context;
  protected SqlCommand statement;
  protected SqlParameterList parameters = new SqlParameterList();
  protected ExecutionContext settings;
  protected CacheResult result;
  protected QueryRequest preparedQuery;
  protected Logger logger;
  protected boolean logEnabled;

  /** The executor of the statement's kind. */
  public static StatementExecutor create(SqlCommand command)
  {
    // The order of the checks decides the executor. Ignorable and local-view commands are caught
    // before any SELECT test.
    if (command.isIgnorable())
      return new IgnorableQuery();
    // A DROP goes to LocalViewStatement only when its object type is LOCAL VIEW, in any case.
    // Other DROPs fall through to the base.
    if (command.getCreateView() != null || command.getAlterView() != null
      || (command.getDropStatement() != null && StringUtil.matches(command.getDropStatement().getObjectType(), "LOCAL VIEW")))
      return new LocalViewStatement();
    // A SELECT over the asys_* meta tables runs on them, filled from the metadata.
    if (command.getStatementType() == StatementType.SELECT)
      for (TableName table : command.getStatement().getTables())
        if (java.util.Arrays.asList(SystemTablesMetaQuery.metaTableNames).contains(table.getName().toLowerCase()))
          return new SystemTablesMetaQuery();
    // This must stay after the meta-table check, or a SELECT over asys_* tables would go to
    // QueryStatement.
    if (command.getStatementType() == StatementType.SELECT)
      return new QueryStatement();
    if (command.isProcedure())
      return new DirectQueryTask();
    return new StatementExecutor();
  }

  protected void prepare() throws Exception
  {
  }

  protected ResultHandle prepareStatement(ConnectionContext dbCon, SqlCommand command) throws Exception
  {
    this.context = dbCon;
    this.statement = command;
    this.logger = dbCon.getLogger();
    // The fields are set before prepare(), so an override of prepare can read context, statement
    // and logger.
    this.logEnabled = true;
    prepare();
    return new ResultHandle(this);
  }

  /** Runs the statement with the parameter values. */
  public CacheResult run(SqlParameterList parameters) throws Exception
  {
    // A null list becomes an empty one, so execute() can pass parameters on without a null check.
    this.parameters = parameters == null ? new SqlParameterList() : parameters;
    return executeQuery();
  }

  public CacheResult executeQuery() throws Exception
  {
    return processResult(execute());
  }

  public CacheResult execute() throws Exception
  {
    // A cache-store connection runs the text as is, with no provider and no transform, and leaves
    // preparedQuery unchanged.
    if (context.isCacheStore())
      return context.runSql(statement.getText(), parameters);
    QueryProvider provider = getProvider();
    preparedQuery = provider.prepare(new QueryRequest(statement, parameters, null, null));
    return transform(provider.execute(preparedQuery));
  }

  protected CacheResult processResult(CacheResult input) throws Exception
  {
    return input;
  }

  protected CacheResult transform(CacheResult data) throws Exception
  {
    return data;
  }

  /** The rows of the statement as its table or procedure gives them; settings is then the prepared one. */
  protected CacheResult load(QueryProvider provider, QueryRequest request) throws Exception
  {
    // The statement and settings are replaced by those of the prepared request, so later steps use
    // what the provider returned.
    preparedQuery = provider.prepare(request);
    settings = preparedQuery.getSettings();
    statement = preparedQuery.getStatement();
    return provider.load(preparedQuery);
  }

  protected QueryProvider getProvider()
  {
    return new QueryProvider(context);
  }

  public ConnectionContext getConnection()
  {
    return context;
  }
}
