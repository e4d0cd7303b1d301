package TeltaRen;

/** Whether a table exists in the cache database. */
final class TableExistence
{
	static boolean exists(ConnectionContext session, TableName table) throws Exception
	{
		// A table with no columns reported counts as absent. The null column pattern asks for
		// every column.
		return session.getColumns(table.getCatalog(), table.getSchema(), table.getName(), (String)null).length > 0;
	}
}
