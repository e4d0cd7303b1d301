package TeltaRen;

/** The query runs on the connection itself: each asys_* table is read as the sys_* table of the same data. */
class NativeMetaQuery extends MetaQueryBuilder
{
	NativeMetaQuery(ConnectionContext context)
	{
		super(context);
	}

	@Override
	public String buildSql(String sql)
	{
		// Case-insensitive and only at the start of a word: "ASYS_Tables" becomes "sys_Tables",
		// while "xasys_t" stays as it is.
		return sql.replaceAll("(?i)\\basys_", "sys_");
	}
}
