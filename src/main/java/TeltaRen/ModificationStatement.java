package TeltaRen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A statement that changes the rows it matches, one by one by their key columns (DELETE through
 * KeyedDeleteStatement). The rows are selected with the statement's WHERE (or read from its source query),
 * each is changed through the table's script, and with the cache on (AutoCache) the same keys are
 * removed from the table of the same name in the cache database: written into the table's #Temp table
 * and removed by the SQL of buildTempTableSql, in batches of BatchSize (0: one batch). The options
 * are the Name=Value pairs of the connection's Other property.
 */
public abstract class ModificationStatement
{
	protected ConnectionContext context;
	protected SqlCommand statementNode;
	protected ExecutionContext settings;
	protected TableName table;
	/** The option whose value None sends the statement to the table's script as it is. */
	protected OptionKey optimizationOption;
	protected QueryOptions options;
	protected boolean cacheEnabled;
	protected int batchSize;
	/**
	 * Sorted by code, so operations are logged in code order; registering a code again replaces
	 * its name.
	 */
	private final Map<Integer, String> operations = new TreeMap<Integer, String>();

	protected abstract TableName getSourceTable();

	protected abstract boolean hasDeleteSource();

	protected abstract boolean isBulkDelete();

	protected abstract int getBatchLimit();

	protected abstract ExpressionList<ColumnExpression> getKeyColumns() throws Exception;

	/** The SQL that removes from the table the rows whose keys the #Temp table holds. */
	protected abstract String buildTempTableSql(ExpressionList<ColumnExpression> keyColumns, ColumnInfo[] columnArray) throws Exception;

	protected abstract String buildDeleteSql(ExpressionList<ColumnExpression> keyColumns) throws Exception;

	/**
	 * Needs context and statementNode already set; execute sets them before calling this.
	 */
	public void initialize() throws Exception
	{
		table = statementNode.getStatement().getTable();
		options = new QueryOptions();
		options.getValues().putAll(ConnectionStringParser.parse(context.getProperty("Other")));
		cacheEnabled = context.getBooleanProperty("AutoCache", false);
		batchSize = context.getIntProperty("BatchSize", 0);
	}

	/** An operation the statement does on the cache besides removing its rows, logged when it runs. */
	protected void registerOperation(int code, String name)
	{
		operations.put(Integer.valueOf(code), name);
	}

	protected String getTableName()
	{
		return table.getName();
	}

	protected SqlCommand getStatementNode()
	{
		return statementNode;
	}

	/** Runs the statement on the connection; the count of rows changed. */
	public int execute(ConnectionContext context, SqlCommand statementNode, ExecutionContext settings) throws Exception
	{
		this.context = context;
		this.statementNode = statementNode;
		this.settings = settings;
		initialize();
		// Without key columns the rows cannot be told apart: the table's script gets the statement.
		if (getKeyColumns().isEmpty() || "None".equalsIgnoreCase(options.getString(optimizationOption)))
			return new QueryProvider(context).change(statementNode, settings);
		// With a source query, its rows are read. Otherwise a select of the key columns from the
		// table, under the statement's own WHERE.
		SelectStatement select = hasDeleteSource() ? statementNode.getSource().getQuery() : new SelectCommand(null);
		if (!hasDeleteSource())
		{
			select.setTable(table);
			select.setColumns(getKeyColumns());
			select.setWhere(statementNode.getStatement().getWhere());
		}
		for (String operation : operations.values())
			context.getLogger().log(2, LogCategory.CACHE, operation + " " + table.getName() + " from the rows of " + getSourceTable().getName());
		// The cache session is fetched only with AutoCache on; null means no cache work.
		return executeModification(cacheEnabled ? context.getConnection(false) : null, select);
	}

	/** Changes each row the query gives, by its keys, then removes the keys from the cache (session, when on). */
	protected int executeModification(ConnectionContext session, SelectStatement select) throws Exception
	{
		QueryProvider provider = new QueryProvider(context);
		SqlCommand query = new SqlCommand(select, statementNode);
		CacheResult rows = provider.run(provider.load(new QueryRequest(query, null, settings, null)), query, settings);
		ExpressionList<ColumnExpression> keys = getKeyColumns();
		// Cache work happens only when the cache database has a table of this name.
		boolean cached = session != null && session.getColumns(null, null, table.getName(), (String)null).length > 0;
		List<Object[]> batch = new ArrayList<Object[]>();
		int count = 0;
		while (rows.next())
		{
			DeleteStatement delete = new DeleteStatement(null);
			delete.setTable(table);
			// The first keys.size() values of each row are read as the keys, in order, so a source
			// query must give them first.
			Object[] values = new Object[keys.size()];
			for (int i = 0; i < values.length; i++)
			{
				// @p0, @p1 and so on pair with the key columns by index.
				ParameterExpression value = new ParameterExpression("@p" + i);
				value.setValue(values[i] = rows.getValue(i));
				delete.addCondition(new ComparisonCondition(keys.get(i), ComparisonOperator.EQUAL, value));
			}
			count += provider.change(new SqlCommand(delete, statementNode), settings);
			if (cached)
				batch.add(values);
			// With a limit of 500 and 1,200 rows, batches go at 500 and 1,000 and the last 200
			// after the loop; a limit of 0 or less keeps every key for the end.
			if (cached && getBatchLimit() > 0 && batch.size() >= getBatchLimit())
				deleteCached(session, keys, rows.getColumns(), batch);
		}
		// A DELETE with no WHERE and no source clears the cached table with one statement instead
		// of by keys.
		if (cached && statementNode.getStatement().getWhere() == null && !hasDeleteSource() && isBulkDelete())
			session.runSql(buildDeleteSql(keys), null);
		else if (cached && !batch.isEmpty())
			deleteCached(session, keys, rows.getColumns(), batch);
		return count;
	}

	/** Writes the keys into the #Temp table, removes their rows from the cached table, and empties both the batch and #Temp. */
	private void deleteCached(ConnectionContext session, ExpressionList<ColumnExpression> keys, ColumnInfo[] columns, List<Object[]> batch) throws Exception
	{
		// Order: fill #Temp, remove the rows by its keys, then empty #Temp, so the next batch
		// starts from an empty #Temp.
		String temp = table.getName() + "#Temp";
		for (Object[] values : batch)
			new BatchWriter(session).write(new RowBatch(new Row(temp, columns, values)));
		session.runSql(buildTempTableSql(keys, columns), null);
		session.runSql("DELETE FROM [" + temp + "]", null);
		batch.clear();
	}
}
