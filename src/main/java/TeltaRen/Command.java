package TeltaRen;

/** An SQL statement to run on a connection, again with each set of parameter values. */
class Command
{
	protected final ConnectionContext context;
	protected final int kind;
	protected final String sql;

	Command(ConnectionContext context, int kind, String sql)
	{
		this.context = context;
		this.kind = kind;
		this.sql = sql;
	}

	public CacheResult execute(SqlParameterList parameters) throws Exception
	{
		// The SQL is parsed and prepared again on every run. A max rows of 0 reads all rows.
		return context.execute(context.prepare(SqlCommand.parse(sql, kind)), parameters, 0);
	}
}
