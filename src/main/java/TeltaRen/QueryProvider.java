package TeltaRen;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Runs parsed statements on one connection. load gives the rows of a statement as the scripts of its
 * tables or procedure return them: a table or procedure with a script of its own (NAME.RSD, NAME.RSB,
 * in Location or built in) runs it, a mailbox table runs SYS_DATA.RSD with the input Table, and a
 * local view runs its query. The equality conditions of WHERE and the values of INSERT and UPDATE
 * are the script's inputs, and the statement on that table is the op's input object "query" (a
 * SqlCommand). A row's rows@next asks for the next page; a change reports @affectedrows. run applies
 * what the op did not do: WHERE, the joins, ORDER BY, LIMIT and OFFSET, and the select list with its
 * functions and COUNT.
 * A table read gets only the WHERE inputs its rsb:info declares (all of them for *).
 */
public class QueryProvider
{
  private final ConnectionContext connection;

  public QueryProvider(ConnectionContext connection)
  {
    this.connection = connection;
  }

  /**
   * Binds the parameter values to the statement's parameters (index 0 for the first ?, else the
   * name) and turns a RIGHT JOIN of two tables into a LEFT JOIN.
   */
  public QueryRequest prepare(QueryRequest request) throws Exception
  {
    // Collects only the parameters that matched one in the statement; these go on to execute.
    ExecutionContext settings = new ExecutionContext();
    Map<String, Object> values = new HashMap<String, Object>();
    // A later parameter with the same key replaces an earlier one.
    if (request.getParameters() != null)
      for (SqlParameter p : request.getParameters())
        values.put(key(p.getName()), p.getValue());
    SelectStatement statement = request.getStatement().getStatement();
    if (statement != null && statement.getContext() != null)
    {
      for (ParameterExpression p : statement.getContext().getParameters())
      {
        // A statement parameter with no matching value keeps whatever value it had.
        String key = key(p.getKey());
        if (values.containsKey(key))
        {
          p.setValue(values.get(key));
          settings.setParameter(p.getKey(), values.get(key));
        }
      }
      TableSource from = statement.getFrom();
      // Only a single RIGHT JOIN is turned around; with more joins join() rejects RIGHT.
      if (from != null && from.getJoins().size() == 1 && from.getJoins().get(0).getRightType() == JoinType.RIGHT)
      {
        JoinCriteria join = from.getJoins().get(0);
        new JoinInversionRule(statement, new RewriteContext(new TablePair(join.getLeftOperand(), join.getRightOperand())), new RewriteLog() {
          public void log(String message, LogLevel level)
          {
            connection.getLogger().log(3, LogCategory.QUERY, message);
          }
        }).rewrite(statement);
      }
    }
    return new QueryRequest(request.getStatement(), request.getParameters(), settings, request.getRows());
  }

  private static String key(String name)
  {
    return name.startsWith("@") ? name.substring(1).toUpperCase() : name.toUpperCase();
  }

  /** Runs a prepared statement of any kind. */
  public CacheResult execute(QueryRequest request) throws Exception
  {
    SqlCommand command = request.getStatement();
    SelectStatement statement = command.getStatement();
    ExecutionContext settings = request.getSettings();
    // View definitions live in the UserDefinedViews property, not on the data source.
    if (command.getCreateView() != null || command.getAlterView() != null)
    {
      UserDefinedViews views = new UserDefinedViews(connection.getProperty("UserDefinedViews"));
      CreateTableStatement view = command.getCreateView() != null ? command.getCreateView() : command.getAlterView();
      boolean exists = views.getView(view.getTableName()) != null;
      if (command.getAlterView() != null && !exists)
        throw ErrorMessages.newError(SqlTokenizer.SYNTAX_ERROR, ErrorCategory.SQL, "The view {0} does not exist.", view.getTableName());
      if (command.getCreateView() != null && exists && !view.isIfNotExists())
        throw ErrorMessages.newError(SqlTokenizer.SYNTAX_ERROR, ErrorCategory.SQL, "The view {0} already exists.", view.getTableName());
      if (StringUtil.isNullOrEmpty(command.getDefinition()))
        throw ErrorMessages.newError(SqlTokenizer.SYNTAX_ERROR, ErrorCategory.SQL, "Expected AS and the query of the view.");
      // CREATE IF NOT EXISTS on an existing view changes nothing; ALTER always replaces the
      // definition.
      if (!exists || command.getAlterView() != null)
        views.put(view.getTableName(), command.getDefinition());
      return new CacheResult(0);
    }
    if (command.getDropStatement() != null && StringUtil.matches(command.getDropStatement().getObjectType(), "LOCAL VIEW"))
    {
      UserDefinedViews views = new UserDefinedViews(connection.getProperty("UserDefinedViews"));
      DropStatement drop = command.getDropStatement();
      if (!views.remove(drop.getTableName()) && !drop.isIfExists())
        throw ErrorMessages.newError(SqlTokenizer.SYNTAX_ERROR, ErrorCategory.SQL, "The view {0} does not exist.", drop.getTableName());
      return new CacheResult(0);
    }
    switch (statement.getType())
    {
      case SELECT:
        // Rows already handed in with the request are used in place of reading the source again.
        return run(request.getRows() != null ? request.getRows() : load(request), command, settings);
      case EXECUTE:
        return load(request);
      case INSERT:
      case UPDATE:
        return new CacheResult(change(command, settings));
      case DELETE:
        return new CacheResult(new KeyedDeleteStatement().execute(connection, command, settings));
      case MERGE:
        return new CacheResult(merge((MergeStatement)statement, command, settings));
      case CHECKCACHE:
        // CHECKCACHE's own read of its source copies nothing into the cache (see table).
        connection.setObjectValue("checkcache", Boolean.TRUE);
        // The flag is cleared even when the check fails, so later reads can cache again.
        try
        {
          return new CheckCacheStatement(connection).execute(connection, (CheckCacheQuery)statement);
        }
        finally
        {
          connection.setObjectValue("checkcache", null);
        }
      case DROP:
        throw ErrorMessages.newError(SqlTokenizer.SYNTAX_ERROR, ErrorCategory.SQL, "Only a LOCAL VIEW can be dropped.");
      // A CREATE that is not of a view falls through to the default branch.
      case CREATE:
        if (statement instanceof CreateTableStatement && ((CreateTableStatement)statement).getTableType().endsWith("VIEW"))
          throw ErrorMessages.newError(SqlTokenizer.SYNTAX_ERROR, ErrorCategory.SQL, "Only a LOCAL VIEW can be created or altered.");
      default:
        // COMMIT, CREATE TABLE, CREATE SCHEMA: what the statement itself does.
        statement.prepare(settings);
        statement.execute(settings);
        return new CacheResult(0);
    }
  }

  /**
   * The rows of the statement as the data source gives them: for a procedure its script's rows; for
   * a SELECT the rows of its FROM, the tables joined, each column knowing its table.
   */
  public CacheResult load(QueryRequest request) throws Exception
  {
    SqlCommand command = request.getStatement();
    SelectStatement statement = command.getStatement();
    // A procedure's rows go out as the script gave them; run() applies nothing to them.
    if (statement instanceof ProcedureStatement)
      return procedure((ProcedureStatement)statement, command, request.getSettings()).toResult();
    return from(statement, command, request.getSettings()).toResult();
  }

  /** Applies WHERE, ORDER BY, LIMIT, OFFSET and the select list of the statement to the rows. */
  public CacheResult run(CacheResult loaded, SqlCommand command, ExecutionContext settings) throws Exception
  {
    SelectStatement statement = command.getStatement();
    if (statement instanceof ProcedureStatement)
      return loaded;
    Rows rows = Rows.of(loaded);
    // Only the part of WHERE the op did not already do is applied here.
    Condition where = residual(statement.getWhere(), rows, statement.getTableName(), settings);
    if (where != null)
    {
      Rows kept = new Rows(rows.columns);
      for (Object[] row : rows.data)
        if (where.isTrue(rows.at(row), settings))
          kept.data.add(row);
      rows = kept;
    }
    ExpressionList<Expression> select = statement.getColumns();
    // A COUNT anywhere in the list gives one row; ORDER BY, LIMIT and OFFSET are not applied.
    if (isCount(select))
      return select(rows, select, settings, true).toResult();
    sort(rows, statement, settings);
    // A negative limit means no limit. With 10 rows, OFFSET 3 LIMIT 5 keeps rows 3 to 7; OFFSET 8
    // keeps 8 and 9; OFFSET 12 keeps none.
    int from = Math.max(statement.getOffset(), 0);
    int to = statement.getLimit() >= 0 ? Math.min(rows.data.size(), from + statement.getLimit()) : rows.data.size();
    Rows page = new Rows(rows.columns);
    for (int i = from; i < to; i++)
      page.data.add(rows.data.get(i));
    return select(page, select, settings, false).toResult();
  }

  // ---- FROM: tables, views and joins

  private Rows from(SelectStatement statement, SqlCommand command, ExecutionContext settings) throws Exception
  {
    TableSource source = statement.getFrom();
    // No table, as in SELECT 1 + 1: one row with no columns, so the select list is evaluated once.
    if (statement.getTable() == null)
    {
      Rows none = new Rows(new ArrayList<ColumnInfo>());
      none.data.add(new Object[0]);
      return none;
    }
    if (source == null || source.getJoins().isEmpty())
      return table(statement.getTable(), command, statement.getWhere(), settings);
    // Each table of a join is read through a SELECT * of its own, with the conditions on it alone.
    JoinCriteria first = source.getJoins().get(0);
    // Joins are applied left to right; each table gets the whole WHERE and keeps only the parts on
    // itself.
    Rows rows = table(first.getLeftOperand(), command, statement.getWhere(), settings);
    for (JoinCriteria join : source.getJoins())
      rows = join(rows, table(join.getRightOperand(), command, statement.getWhere(), settings), join, settings);
    return rows;
  }

  /** SELECT * FROM table WHERE the conditions of where, joined by AND at its top, on that table alone. */
  private static SqlCommand selectAll(TableName table, Condition where, SqlCommand outer)
  {
    SelectCommand select = new SelectCommand(new StatementContext());
    select.setTable(table);
    select.getColumns().add(new AllColumns());
    select.setWhere(conditionsOn(where, table));
    return new SqlCommand(select, outer);
  }

  /**
   * Splits only at top-level AND; an OR is kept whole or dropped whole.
   */
  private static Condition conditionsOn(Condition condition, TableName table)
  {
    if (condition instanceof CompoundCondition && ((CompoundCondition)condition).getOperator() == LogicalOperator.And)
    {
      Condition left = conditionsOn(((CompoundCondition)condition).getLeft(), table);
      Condition right = conditionsOn(((CompoundCondition)condition).getRight(), table);
      return left == null ? right : right == null ? left : new CompoundCondition(left, LogicalOperator.And, right);
    }
    // only[0]: every column belongs to the table; only[1]: at least one column was seen. A leaf
    // naming no column is dropped.
    final boolean[] only = { condition != null, false };
    walk(condition, new ColumnCheck() {
      public void check(ColumnExpression column)
      {
        only[1] = true;
        if (!StringUtil.matches(column.getQualifier(), table.getName()) && !StringUtil.matches(column.getQualifier(), table.getAlias()))
          only[0] = false;
      }
    });
    return only[0] && only[1] ? condition : null;
  }

  /**
   * A nested loop over both sides, so the cost is the product of the two row counts.
   */
  private Rows join(Rows left, Rows right, JoinCriteria join, ExecutionContext settings) throws Exception
  {
    JoinType type = join.getRightType();
    if (type == JoinType.RIGHT)
      throw ErrorMessages.newError(SqlTokenizer.SYNTAX_ERROR, ErrorCategory.SQL, "A RIGHT JOIN is supported between two tables only.");
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>(left.columns);
    columns.addAll(right.columns);
    Rows joined = new Rows(columns);
    // Only FULL reads these flags, to add the right rows that matched nothing.
    boolean[] rightMatched = new boolean[right.data.size()];
    for (Object[] l : left.data)
    {
      boolean matched = false;
      for (int i = 0; i < right.data.size(); i++)
      {
        Object[] row = concat(l, right.data.get(i), left.columns.size(), right.columns.size());
        // A null condition joins every left row with every right row.
        if (join.getCondition() == null || join.getCondition().isTrue(joined.at(row), settings))
        {
          joined.data.add(row);
          matched = rightMatched[i] = true;
        }
      }
      // An unmatched left row is kept with nulls for the right columns only for LEFT and FULL.
      if (!matched && (type == JoinType.LEFT || type == JoinType.FULL))
        joined.data.add(concat(l, null, left.columns.size(), right.columns.size()));
    }
    for (int i = 0; type == JoinType.FULL && i < right.data.size(); i++)
      if (!rightMatched[i])
        joined.data.add(concat(null, right.data.get(i), left.columns.size(), right.columns.size()));
    return joined;
  }

  /**
   * A null side leaves its slots null; with 3 left and 2 right columns the row has 5 values.
   */
  private static Object[] concat(Object[] left, Object[] right, int leftSize, int rightSize)
  {
    Object[] row = new Object[leftSize + rightSize];
    if (left != null)
      System.arraycopy(left, 0, row, 0, leftSize);
    if (right != null)
      System.arraycopy(right, 0, row, leftSize, rightSize);
    return row;
  }

  /**
   * The rows of one table of FROM: a local view's query, or the table's script. The op sees command
   * as its query when it is a statement on this table alone, else a SELECT * of the table.
   */
  private Rows table(TableName table, SqlCommand command, Condition where, ExecutionContext settings) throws Exception
  {
    SelectStatement statement = command.getStatement();
    // AutoCache: the rows a SELECT reads from a table are copied into the cache database as they come.
    // A count, and CHECKCACHE's read of its source, copy nothing.
    RowProcessor cache = statement.getType() == StatementType.SELECT && StringUtil.toBoolean(connection.getProperty("AutoCache"), false)
      && !isCount(statement.getColumns()) && connection.getObjectValue("checkcache") == null
      ? new ChainedProcessor(null, connection.getConnection(false)) : null;
    // Which statement gets AutoCache is decided above from the original statement, before it may
    // be replaced here.
    if (statement.getType() != StatementType.SELECT || statement.getTables().size() != 1)
    {
      // The op then sees a SELECT * of this table alone, and only its conditions become inputs.
      command = selectAll(table, where, command);
      where = command.getStatement().getWhere();
    }
    String label = StringUtil.isNullOrEmpty(table.getAlias()) ? table.getName() : table.getAlias();
    String view = new UserDefinedViews(connection.getProperty("UserDefinedViews")).getView(table.getName());
    if (view != null)
    {
      // The view's query runs through prepare and execute again, with no parameters and no rows
      // handed in.
      SqlCommand query = new SqlCommand(SqlParser.parse(view), command.getKind());
      Rows rows = Rows.of(execute(prepare(new QueryRequest(query, null, null, null))));
      rows.label(table.getName(), label);
      return rows;
    }
    // sys_foreignkeys has no script: ForeignKeysTable gives its rows.
    if (table.getName().equalsIgnoreCase("sys_foreignkeys"))
    {
      ForeignKeysTable keys = new ForeignKeysTable();
      Rows rows = Rows.of(new ArrayList<ColumnInfo>(java.util.Arrays.asList(keys.getColumns())), keys.getRows(connection, TableRef.of(command.getStatement()), settings));
      rows.label(table.getName(), label);
      return rows;
    }
    // Offline: a SELECT reads the table of the same name in the cache database, not the server.
    if (statement.getType() == StatementType.SELECT && StringUtil.toBoolean(connection.getProperty("Offline"), false))
    {
      Rows rows = Rows.of(connection.getConnection(false).runSql("SELECT * FROM [" + table.getName() + "]", null));
      rows.label(table.getName(), label);
      return rows;
    }
    MailRecord inputs = new MailRecord();
    addInputs(where, table, settings, inputs);
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    // A page whose last row carries rows@next is followed by the page that input asks for.
    List<MailRecord> records = new ArrayList<MailRecord>();
    String next = null;
    // The same token returned twice ends the loop, so a script that repeats rows@next cannot loop
    // forever.
    do
    {
      if (next != null)
        inputs.put("rows@next", next);
      List<MailRecord> page = script(table.getName(), false, "SELECT", inputs, command, columns, true);
      records.addAll(page);
      // Each page is copied to the cache as it is read, before the next page is asked for.
      for (Object[] row : cache == null ? new ArrayList<Object[]>() : Rows.of(columns, page).data)
        cache.add(new Row(table.getName(), columns.toArray(new ColumnInfo[0]), row));
      String token = page.isEmpty() ? null : page.get(page.size() - 1).get("rows@next");
      // A page with no rows also ends paging.
      next = StringUtil.isNullOrEmpty(token) || token.equals(next) ? null : token;
    } while (next != null);
    Rows rows = Rows.of(columns, records);
    rows.label(table.getName(), label);
    return rows;
  }

  /** The equality conditions on the table's columns, joined by AND at the top of WHERE, as inputs. */
  private static void addInputs(Condition condition, TableName table, ExecutionContext settings, MailRecord inputs) throws Exception
  {
    // Only conditions reached through top-level AND give inputs; nothing under an OR does.
    if (condition instanceof CompoundCondition && ((CompoundCondition)condition).getOperator() == LogicalOperator.And)
    {
      addInputs(((CompoundCondition)condition).getLeft(), table, settings, inputs);
      addInputs(((CompoundCondition)condition).getRight(), table, settings, inputs);
    }
    else if (condition instanceof ComparisonCondition && ((ComparisonCondition)condition).getOperator() == ComparisonOperator.EQUAL
      && ((ComparisonCondition)condition).getLeft() instanceof ColumnExpression
      && !(((ComparisonCondition)condition).getRight() instanceof NamedExpression))
    {
      // An unqualified column counts as a column of any table.
      ColumnExpression column = (ColumnExpression)((ComparisonCondition)condition).getLeft();
      if (column.getQualifier() != null && !StringUtil.matches(column.getQualifier(), table.getName())
        && !StringUtil.matches(column.getQualifier(), table.getAlias()))
        return;
      // Evaluated with no row, so only a right side that needs no row gives an input; a null value
      // gives none.
      Object value = ((ComparisonCondition)condition).getRight().evaluate(null, settings).getObject();
      if (value != null)
        inputs.put(column.getName(), text(value));
    }
  }

  private static String text(Object value)
  {
    // Dates go through the VARCHAR conversion; other values use toString().
    return value instanceof java.util.Date ? (String)Value.convert(value, Types.VARCHAR, 0) : value.toString();
  }

  /**
   * Runs the script of a table (NAME.RSD, else SYS_DATA.RSD with the input Table) or of a procedure
   * (NAME.RSB) and gives its rows; columns gets the script's rsb:info columns (a procedure's outputs),
   * then the other names the rows carry.
   */
  private List<MailRecord> script(String name, boolean procedure, String kind, MailRecord inputs, SqlCommand command, List<ColumnInfo> columns, boolean extraNames) throws Exception
  {
    RequestContext request = new RequestContext(connection.getPropertyValues(), connection, RequestContext.methodFor(kind));
    String file = name + (procedure ? ".RSB" : ".RSD");
    // A table without its own script is read through SYS_DATA.RSD with its name as the input
    // Table.
    if (!procedure && !exists(request, file))
    {
      request.getInput().put("Table", name);
      file = "SYS_DATA.RSD";
      for (ColumnInfo c : extraNames ? mailboxColumns(name) : new ArrayList<ColumnInfo>())
        addColumn(columns, c.getName(), c.getDataType(), c.getColumnSize(), name);
    }
    // The inputs are added after Table, so an input of that name replaces it.
    request.getInput().putAll(inputs);
    request.getInput().putObject("query", command);
    // A script without rsb:info declares nothing, so a SELECT on it keeps only the inputs
    // containing '@'.
    ScriptTemplate template = request.loadTemplate(file);
    // A table read gets only the inputs its rsb:info declares; rows@next is the engine's own.
    for (String input : "SELECT".equals(kind) ? inputs.getNames() : new String[0])
      if (input.indexOf('@') < 0 && !declares(template.getInfo(), input))
        request.getInput().remove(input);
    template.process(request);
    List<MailRecord> rows = request.getRows();
    InfoElement info = template.getInfo();
    if (info != null)
      for (MailRecord attr : procedure ? info.getOutputs() : info.getColumns())
        addColumn(columns, attr.get("name"), new TypeMap().getType(attr.get("xs:type")), StringUtil.parseInt(attr.get("columnsize"), 0), name);
    // Names with ':' or '@' are attributes such as rows@next, not columns.
    for (MailRecord row : rows)
      for (String column : row.getNames())
        if (extraNames && column.indexOf(':') < 0 && column.indexOf('@') < 0)
          addColumn(columns, column, Types.VARCHAR, 0, name);
    return rows;
  }

  /** Whether the script's rsb:info declares the input, or * for any. */
  private static boolean declares(InfoElement info, String name)
  {
    // A null info declares nothing.
    for (MailRecord input : info == null ? new ArrayList<MailRecord>() : info.getInputs())
      if ("*".equals(input.get("name")) || StringUtil.matches(input.get("name"), name))
        return true;
    return false;
  }

  /**
   * The columns of a mailbox as sys_tablecolumns lists them, without the pseudo columns, kept on the
   * connection; none when it cannot list them (the rows then name the columns).
   */
  @SuppressWarnings("unchecked")
  private List<ColumnInfo> mailboxColumns(String table)
  {
    // Cached on the connection per table name; a failed listing is not cached and is tried again
    // next time.
    List<ColumnInfo> columns = (List<ColumnInfo>)connection.getObjectValue("columns:" + table);
    if (columns != null)
      return columns;
    columns = new ArrayList<ColumnInfo>();
    try
    {
      RequestContext request = new RequestContext(connection.getPropertyValues(), connection, "GET");
      request.getInput().put("TableName", table);
      for (MailRecord row : request.run("SYS_TABLECOLUMNS.RSD"))
        if (!StringUtil.toBoolean(row.get("IsPseudoColumn"), false))
          addColumn(columns, row.get("ColumnName"), new TypeMap().getType(row.get("DataTypeName") != null ? row.get("DataTypeName") : row.get("SystemDataType")),
            StringUtil.parseInt(row.get("ColumnSize"), 0), table);
    }
    catch (ProcessingException e)
    {
      // Any script failure gives no columns, and the rows then name them.
      return new ArrayList<ColumnInfo>();
    }
    connection.setObjectValue("columns:" + table, columns);
    return columns;
  }

  private static boolean exists(RequestContext request, String file)
  {
    try
    {
      // Any failure to open the resource counts as the file being absent.
      request.openResource(file).close(request);
      return true;
    }
    catch (ProcessingException e)
    {
      return false;
    }
  }

  private static void addColumn(List<ColumnInfo> columns, String name, int type, int size, String table)
  {
    if (StringUtil.isNullOrEmpty(name))
      return;
    // A trailing '#' is dropped, so "Size#" and "Size" are one column; Rows.of also looks under
    // the "#" name.
    if (name.endsWith("#"))
      name = name.substring(0, name.length() - 1);
    // The first column of a name wins, ignoring case; later ones, whatever their type, are
    // dropped.
    for (ColumnInfo c : columns)
      if (c.getName().equalsIgnoreCase(name))
        return;
    // VARCHAR without a size gets 2000; other types without a size get 0.
    ColumnInfo column = new ColumnInfo(name, TypeMap.typeName(type), type, size > 0 ? size : type == Types.VARCHAR ? 2000 : 0);
    column.tableName = table;
    columns.add(column);
  }

  // ---- procedures and changes

  /** EXEC name args: the arguments, by name or in the order of the script's inputs, are its inputs. */
  private Rows procedure(ProcedureStatement statement, SqlCommand command, ExecutionContext settings) throws Exception
  {
    MailRecord inputs = new MailRecord();
    List<String> names = new ArrayList<String>();
    RequestContext request = new RequestContext(connection.getPropertyValues(), connection, null);
    InfoElement info = request.loadTemplate(statement.getProcedureName() + ".RSB").getInfo();
    // The "*" input stands for any name and takes no position.
    if (info != null)
      for (MailRecord input : info.getInputs())
        if (!"*".equals(input.get("name")))
          names.add(input.get("name"));
    int position = 0;
    for (ParameterExpression argument : statement.getParameters())
    {
      Object value = argument.evaluate(null, settings).getObject();
      // A positional argument past the declared inputs gets no name and is dropped.
      String name = argument.getValueExpression() != null ? argument.getName() : position < names.size() ? names.get(position) : null;
      position++;
      // Only named arguments are checked, and only while ValidateStoredProcedureParameters is
      // true, its default.
      if (argument.getValueExpression() != null && StringUtil.toBoolean(connection.getProperty("ValidateStoredProcedureParameters"), true)
        && !declares(info, name.startsWith("@") ? name.substring(1) : name))
        throw ErrorMessages.newError(SqlTokenizer.SYNTAX_ERROR, ErrorCategory.SQL, "The procedure {0} has no input {1}.", statement.getProcedureName(), name);
      // A leading "@" is dropped, so "@id" and "id" are the same input; null values are not
      // passed.
      if (name != null && value != null)
        inputs.put(name.startsWith("@") ? name.substring(1) : name, text(value));
    }
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    List<MailRecord> records = script(statement.getProcedureName(), true, null, inputs, command, columns, true);
    return Rows.of(columns, records);
  }

  /**
   * INSERT (POST), UPDATE (MERGE) or DELETE (DELETE) on the table's script; the count of rows changed:
   * the @affectedrows the rows report, else one for each row. INSERT … SELECT inserts each row of the query.
   */
  int change(SqlCommand command, ExecutionContext settings) throws Exception
  {
    SelectStatement statement = command.getStatement();
    MailRecord inputs = new MailRecord();
    addInputs(statement.getWhere(), statement.getTable(), settings, inputs);
    // Only a DataOperation can carry a SELECT to insert from.
    SelectStatement select = statement instanceof DataOperation ? ((DataOperation)statement).getSelect() : null;
    if (select == null)
    {
      // Column values are put after the WHERE inputs, so a column of the same name replaces a
      // WHERE value.
      for (Expression column : statement.getColumns())
        if (column instanceof ColumnExpression && ((ColumnExpression)column).getValueExpression() != null)
        {
          Object value = ((ColumnExpression)column).getValueExpression().evaluate(null, settings).getObject();
          if (value != null)
            inputs.put(column.getName(), text(value));
        }
      // The statement type's name picks the request method.
      return affected(script(statement.getTableName(), false, statement.getType().name(), inputs, command, new ArrayList<ColumnInfo>(), false));
    }
    SqlCommand query = new SqlCommand(select, command);
    Rows rows = Rows.of(run(from(select, query, settings).toResult(), query, settings));
    int count = 0;
    for (Object[] row : rows.data)
    {
      MailRecord values = new MailRecord();
      values.putAll(inputs);
      // The i-th INSERT column takes the i-th value of the row; values past either length are
      // ignored, and nulls are not passed.
      for (int i = 0; i < statement.getColumns().size() && i < row.length; i++)
        if (row[i] != null)
          values.put(statement.getColumns().get(i).getName(), text(row[i]));
      // Each source row runs its own INSERT script, and the counts add up.
      count += affected(script(statement.getTableName(), false, "INSERT", values, command, new ArrayList<ColumnInfo>(), false));
    }
    return count;
  }

  private static int affected(List<MailRecord> rows)
  {
    // No rows count 0; a row without @affectedrows counts 1. Rows [@affectedrows=3] and [none]
    // count 4.
    int count = 0;
    for (MailRecord row : rows)
      count += row.get("@affectedrows") != null ? StringUtil.parseInt(row.get("@affectedrows"), 1) : 1;
    return count;
  }

  /**
   * MERGE INTO table USING source ON condition: for each source row, the matching rows of the table
   * get the WHEN MATCHED update or delete (by their Id), and without a match the WHEN NOT MATCHED insert runs.
   */
  private int merge(MergeStatement statement, SqlCommand command, ExecutionContext settings) throws Exception
  {
    TableName target = statement.getTable();
    TableName source = statement.getSourceTable();
    // Both sides are read whole, with no WHERE, and matched here.
    Rows targetRows = table(target, command, null, settings);
    Rows sourceRows = table(source, command, null, settings);
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>(sourceRows.columns);
    columns.addAll(targetRows.columns);
    Rows both = new Rows(columns);
    // -1 when the table has no Id; that fails only once a matched action needs it.
    int id = targetRows.find(null, "Id");
    // Row arrays are compared by identity, which is enough because each target row is one array.
    java.util.Set<Object[]> changed = new java.util.HashSet<Object[]>();
    int count = 0;
    for (Object[] s : sourceRows.data)
    {
      boolean matched = false;
      for (Object[] t : targetRows.data)
      {
        // Source values come first, then the target's, matching the order of columns.
        Object[] row = concat(s, t, sourceRows.columns.size(), targetRows.columns.size());
        if (!statement.getMergeCondition().isTrue(both.at(row), settings))
          continue;
        matched = true;
        // A row of the table changes once, for the first source row it matches.
        if (!changed.add(t))
          continue;
        for (MergeAction action : statement.getMergeClauses())
        {
          if (action instanceof MergeInsert)
            continue;
          if (id < 0)
            throw ErrorMessages.newError(SqlTokenizer.SYNTAX_ERROR, ErrorCategory.SQL, "The table {0} has no Id column to merge by.", target.getName());
          StringBuilder sql = new StringBuilder();
          List<Object> values = new ArrayList<Object>();
          if (action instanceof MergeUpdate)
          {
            sql.append("UPDATE ").append(target.getFullName()).append(" SET ");
            assignments(((MergeUpdate)action).getColumns(), both.at(row), settings, sql, values, ", ", " = ?");
          }
          else
            sql.append("DELETE FROM ").append(target.getFullName());
          // Every matched UPDATE or DELETE addresses the row by Id through a ? parameter.
          sql.append(" WHERE [Id] = ?");
          values.add(t[id]);
          count += change(bind(sql.toString(), values, command), settings);
        }
      }
      // The insert runs only for a source row that matched no target row; the target values are
      // null.
      for (MergeAction action : statement.getMergeClauses())
        if (!matched && action instanceof MergeInsert)
        {
          StringBuilder sql = new StringBuilder("INSERT INTO ").append(target.getFullName()).append(" (");
          List<Object> values = new ArrayList<Object>();
          assignments(((MergeInsert)action).getColumns(), both.at(concat(s, null, sourceRows.columns.size(), targetRows.columns.size())), settings, sql, values, ", ", "");
          sql.append(") VALUES (");
          for (int i = 0; i < values.size(); i++)
            sql.append(i == 0 ? "?" : ", ?");
          count += change(bind(sql.append(")").toString(), values, command), settings);
        }
    }
    return count;
  }

  /** Writes [column]suffix for each column and evaluates its value against the row. */
  private static void assignments(ExpressionList columns, EvaluationRow row, ExecutionContext settings, StringBuilder sql, List<Object> values, String separator, String suffix) throws Exception
  {
    for (int i = 0; i < columns.size(); i++)
    {
      ColumnExpression column = (ColumnExpression)columns.get(i);
      // "]" in a name is doubled, so a]b is written [a]]b].
      sql.append(i == 0 ? "" : separator).append('[').append(column.getName().replace("]", "]]")).append(']').append(suffix);
      values.add(column.getValueExpression().evaluate(row, settings).getObject());
    }
  }

  /** The statement of sql with its ? parameters bound to values. */
  private static SqlCommand bind(String sql, List<Object> values, SqlCommand command) throws Exception
  {
    SqlCommand bound = new SqlCommand(SqlParser.parse(sql), command.getKind());
    // Each ? takes the value at its index; values were added in the order the ? marks were
    // written.
    for (ParameterExpression p : bound.getStatement().getContext().getParameters())
      p.setValue(values.get(p.getIndex()));
    return bound;
  }

  // ---- what the engine applies

  /**
   * WHERE without the conditions, joined by AND at its top, on columns the rows do not carry: those
   * are inputs of the op (IncludeMessage, SearchCriteria, …) and were done by it.
   * Nor those the server's search carried (Flags = FLAGGED …, Labels = with X-GM-LABELS): they are not a match of the row's text.
   */
  private Condition residual(Condition condition, Rows rows, String table, ExecutionContext settings) throws Exception
  {
    // With no WHERE, nothing is applied.
    if (condition == null)
      return null;
    // Each AND branch is reduced alone; an AND keeps only the branches that remain.
    if (condition instanceof CompoundCondition && ((CompoundCondition)condition).getOperator() == LogicalOperator.And)
    {
      Condition left = residual(((CompoundCondition)condition).getLeft(), rows, table, settings);
      Condition right = residual(((CompoundCondition)condition).getRight(), rows, table, settings);
      return left == null ? right : right == null ? left : new CompoundCondition(left, LogicalOperator.And, right);
    }
    // Equalities the server's search already did are dropped.
    if (condition instanceof ComparisonCondition && ((ComparisonCondition)condition).getOperator() == ComparisonOperator.EQUAL
      && ((ComparisonCondition)condition).getLeft() instanceof ColumnExpression && knows(condition, rows)
      && searched((ComparisonCondition)condition, table, settings))
      return null;
    // A condition naming a column the rows lack was an input of the op and is not applied again. A
    // condition with no columns is kept.
    return knows(condition, rows) ? condition : null;
  }

  /** Whether ImapSearchBuilder makes a search key of it: Flags = one of the column's values, Labels = with Gmail. */
  private boolean searched(ComparisonCondition condition, String table, ExecutionContext settings) throws Exception
  {
    String name = condition.getLeft().getName();
    // An unset EmailService counts as Gmail.
    if (StringUtil.matches(name, "Labels"))
      return StringUtil.matches(StringUtil.valueOrDefault(connection.getProperty("EmailService"), "Gmail"), "Gmail");
    Object value = condition.getRight().evaluate(null, settings).getObject();
    // Flags is dropped only when the value is one of the column's listed values; any other Flags
    // value is applied here.
    return StringUtil.matches(name, "Flags") && value != null
      && StringUtil.contains(StringUtil.splitList(ConnectionStringParser.getTable(connection, table).resolveColumn("Flags").getProperty("values"), ","), value.toString());
  }

  private static boolean knows(Expression e, final Rows rows)
  {
    // Any one missing column makes the whole expression unknown.
    final boolean[] known = { true };
    walk(e, new ColumnCheck() {
      public void check(ColumnExpression column)
      {
        if (rows.find(column.getQualifier(), column.getName()) < 0)
          known[0] = false;
      }
    });
    return known[0];
  }

  private interface ColumnCheck
  {
    void check(ColumnExpression column);
  }

  /** Calls check for each column in the expression. */
  private static void walk(Expression e, ColumnCheck check)
  {
    // Only these kinds are descended; columns inside any other expression kind are not visited.
    if (e instanceof ColumnExpression)
      check.check((ColumnExpression)e);
    else if (e instanceof CompoundCondition)
    {
      walk(((CompoundCondition)e).getLeft(), check);
      walk(((CompoundCondition)e).getRight(), check);
    }
    else if (e instanceof ComparisonCondition)
    {
      walk(((ComparisonCondition)e).getLeft(), check);
      walk(((ComparisonCondition)e).getRight(), check);
    }
    else if (e instanceof InCondition)
    {
      walk(((InCondition)e).getLeft(), check);
      for (Expression value : ((InCondition)e).getValues())
        walk(value, check);
    }
    else if (e instanceof FunctionExpression)
      for (Expression argument : ((FunctionExpression)e).getArguments())
        walk(argument, check);
  }

  private static boolean isCount(ExpressionList<Expression> select)
  {
    for (Expression e : select)
      if (e instanceof FunctionExpression && "COUNT".equalsIgnoreCase(e.getName()))
        return true;
    return false;
  }

  private static void sort(final Rows rows, SelectStatement statement, final ExecutionContext settings) throws Exception
  {
    final List<OrderItem> order = statement.getOrderBy();
    if (order.isEmpty())
      return;
    final List<Expression> keys = new ArrayList<Expression>();
    for (OrderItem item : order)
      keys.add(orderKey(item.getExpression(), statement.getColumns(), rows));
    // Each key is evaluated once per row and kept by row identity, not once per comparison.
    final Map<Object[], Value[]> values = new HashMap<Object[], Value[]>();
    for (Object[] row : rows.data)
    {
      Value[] v = new Value[keys.size()];
      for (int i = 0; i < v.length; i++)
        v[i] = keys.get(i).evaluate(rows.at(row), settings);
      values.put(row, v);
    }
    // Collections.sort is stable, so rows with equal keys keep the order the script gave them.
    Collections.sort(rows.data, new Comparator<Object[]>() {
      public int compare(Object[] a, Object[] b)
      {
        for (int i = 0; i < keys.size(); i++)
        {
          int c = values.get(a)[i].compare(values.get(b)[i], settings);
          if (c != 0)
            return order.get(i).getOrder() == SortOrder.Desc ? -c : c;
        }
        return 0;
      }
    });
  }

  /** An ORDER BY item: a position or an alias of the select list stands for that item. */
  private static Expression orderKey(Expression e, ExpressionList<Expression> select, Rows rows) throws Exception
  {
    // ORDER BY 2 sorts by the second select item; a number out of range stays a constant and
    // leaves the order unchanged.
    if (e instanceof Literal && e.getValue().getObject() instanceof Number)
    {
      int position = ((Number)e.getValue().getObject()).intValue();
      if (position >= 1 && position <= select.size())
        return select.get(position - 1);
    }
    // An alias stands only for a name that is not a column of the rows.
    if (e instanceof ColumnExpression && ((ColumnExpression)e).getQualifier() == null && rows.find(null, e.getName()) < 0)
      for (Expression item : select)
        if (StringUtil.matches(item.getAlias(), e.getName()))
          return item;
    return e;
  }

  /** The select list over the rows; with count, one row where COUNT counts the rows. */
  private static Rows select(Rows rows, ExpressionList<Expression> select, ExecutionContext settings, boolean count) throws Exception
  {
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    List<Integer> sources = new ArrayList<Integer>();
    List<Expression> expressions = new ArrayList<Expression>();
    for (Expression e : select)
    {
      // t.* keeps the columns whose table label or name is t's alias or name; * keeps all.
      if (e instanceof AllColumns)
      {
        TableName t = e.getTable();
        for (int i = 0; i < rows.columns.size(); i++)
          if (t == null || rows.belongs(i, t.getAlias()) || rows.belongs(i, t.getName()))
          {
            columns.add(rows.columns.get(i));
            sources.add(Integer.valueOf(i));
            expressions.add(null);
          }
        continue;
      }
      int index = e instanceof ColumnExpression ? rows.find(((ColumnExpression)e).getQualifier(), e.getName()) : -1;
      ColumnInfo column;
      // A column the rows carry is copied straight across; anything else is evaluated per row.
      if (index >= 0)
        column = copy(rows.columns.get(index));
      else
      {
        String name = e instanceof ColumnExpression ? e.getName() : e.toString();
        column = new ColumnInfo(name, "VARCHAR", Types.VARCHAR, 2000);
      }
      column.alias = e.getAlias();
      columns.add(column);
      sources.add(Integer.valueOf(index));
      expressions.add(index >= 0 ? null : e);
    }
    Rows result = new Rows(columns);
    // With COUNT the other items come from the first row, or from an all-null row when there are
    // none.
    List<Object[]> data = count ? Collections.singletonList(rows.data.isEmpty() ? new Object[rows.columns.size()] : rows.data.get(0)) : rows.data;
    for (Object[] row : data)
    {
      Object[] out = new Object[columns.size()];
      for (int i = 0; i < out.length; i++)
      {
        Expression e = expressions.get(i);
        if (e == null)
          out[i] = row[sources.get(i).intValue()];
        else if (count && e instanceof FunctionExpression && "COUNT".equalsIgnoreCase(e.getName()))
          out[i] = Integer.valueOf(count(rows, (FunctionExpression)e, settings));
        else
        {
          Value v = e.evaluate(rows.at(row), settings);
          out[i] = v.getObject();
          // The type is taken only while writing the first row; if that value is null the column
          // stays VARCHAR 2000.
          if (v.getType() != Types.NULL && result.data.isEmpty())
            retype(columns.get(i), v.getType());
        }
      }
      result.data.add(out);
    }
    // COUNT columns are INTEGER whatever the first row gave.
    for (int i = 0; i < columns.size(); i++)
      if (count && expressions.get(i) instanceof FunctionExpression && "COUNT".equalsIgnoreCase(expressions.get(i).getName()))
        retype(columns.get(i), Types.INTEGER);
    return result;
  }

  /**
   * COUNT(*) counts the rows, COUNT(expression) the rows where it is not null. An op that counted
   * itself gives one row, without an Id, carrying the count under the COUNT's alias.
   */
  private static int count(Rows rows, FunctionExpression e, ExecutionContext settings) throws Exception
  {
    // The op counted itself only when there is exactly one row and it has no Id value. For SELECT
    // COUNT(*) AS n, a single row {n=42} gives 42.
    int id = rows.find(null, "Id");
    // Without an alias the count goes under the COUNT's own text, COUNT(*).
    int counted = rows.data.size() != 1 || (id >= 0 && rows.data.get(0)[id] != null) ? -1 : rows.find(null, e.getAlias() != null ? e.getAlias() : e.toString());
    if (counted >= 0 && rows.data.get(0)[counted] != null)
      return (int)NumberConverter.toDouble(rows.data.get(0)[counted], 0);
    // No argument, or *, counts every row, nulls included.
    if (e.getArguments().isEmpty() || e.getArguments().get(0) instanceof AllColumns)
      return rows.data.size();
    int n = 0;
    for (Object[] row : rows.data)
      if (!e.getArguments().get(0).evaluate(rows.at(row), settings).isNull())
        n++;
    return n;
  }

  private static void retype(ColumnInfo column, int type)
  {
    column.dataType = type;
    column.typeName = TypeMap.typeName(type);
  }

  private static ColumnInfo copy(ColumnInfo c)
  {
    ColumnInfo column = new ColumnInfo(c.name, c.typeName, c.dataType, c.columnSize);
    column.tableName = c.tableName;
    column.properties.putAll(c.properties);
    return column;
  }

  /** Rows as the engine works on them: the columns, each knowing the name or alias of its table, and the values. */
  private static class Rows
  {
    final List<ColumnInfo> columns;
    final List<Object[]> data = new ArrayList<Object[]>();

    Rows(List<ColumnInfo> columns)
    {
      this.columns = columns;
    }

    /** The script's rows, each value converted to its column's type. */
    static Rows of(List<ColumnInfo> columns, List<MailRecord> records)
    {
      Rows rows = new Rows(columns);
      for (MailRecord record : records)
      {
        Object[] row = new Object[columns.size()];
        for (int i = 0; i < row.length; i++)
        {
          String value = record.get(columns.get(i).getName());
          if (value == null)
            value = record.get(columns.get(i).getName() + "#");
          ColumnInfo c = columns.get(i);
          // A value that does not read as its column's type stays text.
          Object converted = value == null || c.dataType == Types.VARCHAR ? value : value.length() == 0 ? null : Value.convert(value, c.dataType, 0);
          // An empty value of a non-text column is null; "abc" in an INTEGER column stays "abc".
          row[i] = converted == null && value != null && value.length() > 0 ? value : converted;
        }
        rows.data.add(row);
      }
      return rows;
    }

    static Rows of(CacheResult result)
    {
      List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
      for (ColumnInfo c : result.getColumns())
        columns.add(c);
      Rows rows = new Rows(columns);
      // Reads the result to its end, so the CacheResult cannot be read again.
      while (result.next())
      {
        Object[] row = new Object[columns.size()];
        for (int i = 0; i < row.length; i++)
          row[i] = result.getValue(i);
        rows.data.add(row);
      }
      return rows;
    }

    /** Marks every column as one of the table, known by label (its alias or name). */
    void label(String table, String label)
    {
      // Each column is replaced by a copy, so ColumnInfo objects shared with the source stay
      // unchanged; copy drops the alias, so it is set again.
      for (int i = 0; i < columns.size(); i++)
      {
        ColumnInfo c = copy(columns.get(i));
        c.tableName = table;
        c.alias = columns.get(i).alias;
        c.properties.put("tablelabel", label.toLowerCase());
        columns.set(i, c);
      }
    }

    boolean belongs(int index, String table)
    {
      ColumnInfo c = columns.get(index);
      return table != null && (table.equalsIgnoreCase(c.getProperty("tablelabel")) || table.equalsIgnoreCase(c.getTableName()));
    }

    /** The index of the column, by its alias or name; -1 when there is none. */
    int find(String table, String name)
    {
      // An alias match anywhere beats a name match; among equals the first column wins, so an
      // unqualified Id after a join is the left table's.
      for (int i = 0; i < columns.size(); i++)
        if ((table == null || belongs(i, table)) && name.equalsIgnoreCase(columns.get(i).getAlias()))
          return i;
      for (int i = 0; i < columns.size(); i++)
        if ((table == null || belongs(i, table)) && name.equalsIgnoreCase(columns.get(i).getName()))
          return i;
      return -1;
    }

    EvaluationRow at(final Object[] row)
    {
      return new EvaluationRow() {
        public Object getValue(String table, String column)
        {
          // An unknown column reads as null rather than raising an error.
          int i = find(table, column);
          return i < 0 ? null : row[i];
        }
      };
    }

    CacheResult toResult()
    {
      Vector<Vector> rows = new Vector<Vector>();
      for (Object[] row : data)
      {
        Vector<Object> v = new Vector<Object>();
        Collections.addAll(v, row);
        rows.add(v);
      }
      return new CacheResult(columns.toArray(new ColumnInfo[0]), rows);
    }
  }
}
