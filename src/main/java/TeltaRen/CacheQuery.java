package TeltaRen;

/** One statement of the metadata cache on the cache database: its SQL ([name], @p) and parameter values. */
class CacheQuery
{
	private final String sql;
	private final SqlParameterList parameters;
	private CacheResult result;

	CacheQuery(String sql, SqlParameterList parameters)
	{
		this.sql = sql;
		this.parameters = parameters;
	}

	/**
	 * The result is kept so close can close it.
	 */
	public CacheResult execute(ConnectionContext connection) throws Exception
	{
		result = connection.runSql(sql, parameters);
		return result;
	}

	public void close()
	{
		// Does nothing when execute never ran.
		if (result != null) result.close();
	}
}
