package TeltaRen;

/** The key columns of a table, as its columns' metadata marks them (Id for a mailbox). */
class KeyColumnResolver
{
	/**
	 * Catalog and schema come from the statement's table, the name from tableName. No key column
	 * gives an empty list.
	 */
	public ExpressionList<ColumnExpression> resolve(ConnectionContext context, String tableName, SelectStatement statement) throws Exception
	{
		ExpressionList<ColumnExpression> keys = new ExpressionList<ColumnExpression>();
		TableName table = statement.getTable();
		for (ColumnInfo column : ConnectionStringParser.getColumns(context, table.getCatalog(), table.getSchema(), tableName))
			if (column.isKey())
				keys.add(new ColumnExpression(column.getName()));
		return keys;
	}
}
