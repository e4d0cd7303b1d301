package TeltaRen;

/** Turns a query over the asys_* meta tables into the SQL that answers it. */
abstract class MetaQueryBuilder
{
	protected final ConnectionContext context;

	MetaQueryBuilder(ConnectionContext context)
	{
		this.context = context;
	}

	/**
	 * sql is the query as written; the result is the SQL that runs in its place.
	 */
	public abstract String buildSql(String sql) throws Exception;
}
