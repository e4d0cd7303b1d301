package TeltaRen;

/** The query runs as it is on the asys_* tables filled in the cache database. */
class LegacyMetaQuery extends MetaQueryBuilder
{
	LegacyMetaQuery(ConnectionContext context)
	{
		super(context);
	}

	@Override
	public String buildSql(String sql)
	{
		// The SQL goes to the cache database unchanged.
		return sql;
	}
}
