package TeltaRen;

/** The columns of a table as the metadata lists them, by position. */
class ColumnList
{
	/**
	 * Every index i below is a 0-based position in this array.
	 */
	private final ColumnInfo[] columns;

	ColumnList(ColumnInfo[] columns)
	{
		this.columns = columns;
	}

	/** Sets each column's type code from its type name, and its table when it has none. */
	public ColumnList resolveTypes(String tableName, boolean keepTypes, TypeMap map)
	{
		for (ColumnInfo c : columns)
		{
			// Unless keepTypes, the type code comes from the type name through the map, replacing
			// any code already set.
			if (!keepTypes)
				c.dataType = map.getType(c.getTypeName());
			// A table name already set is kept; only missing ones take tableName.
			if (c.tableName == null)
				c.tableName = tableName;
		}
		return this;
	}

	/**
	 * E.g. with no position property, getOrdinal gives the third column (i = 2) the ordinal 3.
	 */
	public int getCount() { return columns.length; }

	public String getCatalogName(int i) { return columns[i].getCatalogName(); }

	public String getSchemaName(int i) { return columns[i].getSchemaName(); }

	public String getTableName(int i) { return columns[i].getTableName(); }

	public String getColumnName(int i) { return columns[i].getName(); }

	public int getDataType(int i) { return columns[i].getDataType(); }

	/** The position the metadata gives, else the place in the list, from 1. */
	public int getOrdinal(int i) { return columns[i].getOrdinalPosition() > 0 ? columns[i].getOrdinalPosition() : i + 1; }

	public boolean isNullable(int i) { return columns[i].isNullable(); }

	public boolean isPrimaryKey(int i) { return columns[i].isKey(); }

	public boolean isAutoIncrement(int i) { return columns[i].isAutoIncrement(); }

	/** A column the data source fills itself: read-only and no key. */
	public boolean isComputed(int i) { return columns[i].isReadOnly() && !columns[i].isKey(); }

	/** A column of the table's data, not a pseudo column that is an op's input. */
	public boolean isOwnedByDb(int i) { return !StringUtil.toBoolean(columns[i].getProperty("ispseudocolumn"), false); }
}
