package TeltaRen;

/** An index column as the metadata cache stores it: the schema source's item (IndexName, ColumnName, IsUnique, IsPrimary, SortOrder), with TableName and its Position. */
final class IndexInfo
{
	private final MailRecord item;

	IndexInfo(MailRecord item)
	{
		this.item = item;
	}

	/** The item as the schema source gives it. */
	public MailRecord getItem() { return item; }

	public String getCatalogName() { return item.get("CatalogName"); }

	public String getSchemaName() { return item.get("SchemaName"); }

	public String getTableName() { return item.get("TableName"); }

	/**
	 * A missing or unreadable Position falls back to the 0 passed to parseInt.
	 */
	public int getOrdinalPosition() { return StringUtil.parseInt(item.get("Position"), 0); }

	public String getIndexName() { return item.get("IndexName"); }

	public String getColumnName() { return item.get("ColumnName"); }

	public String getSortOrder() { return item.get("SortOrder"); }

	/**
	 * IsUnique and IsPrimary read as false when the item lacks them.
	 */
	public boolean isUnique() { return StringUtil.toBoolean(item.get("IsUnique"), false); }

	public boolean isPrimaryKey() { return StringUtil.toBoolean(item.get("IsPrimary"), false); }

	/**
	 * The stored ColumnPosition column isn't read. This gives the same Position as
	 * getOrdinalPosition.
	 */
	public int getColumnPosition() { return getOrdinalPosition(); }
}
