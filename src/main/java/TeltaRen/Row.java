package TeltaRen;

/** One row of a table as it is read: the table's name, its columns and the values. */
final class Row
{
	final String table;
	final ColumnInfo[] columns;
	final Object[] values;

	Row(String table, ColumnInfo[] columns, Object[] values)
	{
		this.table = table;
		// The arrays are kept, not copied; later changes by the caller show through.
		this.columns = columns;
		this.values = values;
	}
}
