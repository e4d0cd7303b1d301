package TeltaRen;

/**
 * INSERT INTO cacheTable SELECT … FROM table: the query runs on the connection, and its rows are
 * written into the table of the cache database, each replacing the row with its key. With
 * settings.tableName the rows are first kept in that table of the cache database, emptied after.
 */
class CachedCommand extends Command
{
	final Settings settings = new Settings();
	private final InsertOperation statement;

	static final class Settings
	{
		/** The table of the cache database the rows pass through; null writes them straight. */
		String tableName;
	}

	CachedCommand(ConnectionContext context, int kind, String sql, InsertOperation statement)
	{
		super(context, kind, sql);
		this.statement = statement;
	}

	/** The count of rows written. */
	@Override
	public CacheResult execute(SqlParameterList parameters) throws Exception
	{
		ConnectionContext cache = context.getConnection(false);
		// Only the SELECT part runs on the connection; the INSERT target names the table of the
		// cache database.
		CacheResult rows = context.execute(context.prepare(new SqlCommand(statement.getSelect(), SqlCommand.parse(sql, kind))), parameters, 0);
		String target = statement.getTable().getName();
		// With a staging table set, the first pass writes there instead of the target.
		String through = settings.tableName != null ? settings.tableName : target;
		int count = 0;
		while (rows.next()) {
			Object[] values = new Object[rows.getColumnCount()];
			for (int i = 0; i < values.length; i++) values[i] = rows.getValue(i);
			// One batch per row; count adds what each write reports.
			count += new BatchWriter(cache).write(new RowBatch(new Row(through, rows.getColumns(), values)));
		}
		rows.close();
		// Staged rows are copied only when the first pass wrote any.
		if (settings.tableName != null && count > 0) {
			CacheResult staged = cache.runSql("SELECT * FROM [" + through + "]", null);
			while (staged.next()) {
				Object[] values = new Object[staged.getColumnCount()];
				for (int i = 0; i < values.length; i++) values[i] = staged.getValue(i);
				// The column descriptions come from the source result, so staged rows must keep
				// the source's column order.
				new BatchWriter(cache).write(new RowBatch(new Row(target, rows.getColumns(), values)));
			}
			// Emptied after copying, so the next run starts with no staged rows.
			cache.runSql("DELETE FROM [" + through + "]", null);
		}
		// Counts the rows of the first pass, not those copied from staging.
		return new CacheResult(count);
	}
}
