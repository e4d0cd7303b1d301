package TeltaRen;

/** A parsed query run on the connection's own route; executionMode is how it came (1 prepared, 2 plain). */
class NativeQuery
{
	SqlParser query;
	int executionMode;
	private ConnectionContext context;

	public void setContext(ConnectionContext context)
	{
		this.context = context;
	}

	public CacheResult execute(SqlParameterList parameters) throws Exception
	{
		// setContext must be called first. The query is prepared again on each call.
		return context.execute(context.prepare(new SqlCommand(query, executionMode)), parameters, 0);
	}
}
