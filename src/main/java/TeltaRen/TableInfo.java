package TeltaRen;

/** A table as the metadata cache stores it: the schema source's item (TableName, TableType, Description). */
final class TableInfo
{
	private final MailRecord item;

	TableInfo(MailRecord item)
	{
		this.item = item;
	}

	/** The item as the schema source gives it. */
	public MailRecord getItem() { return item; }

	/**
	 * Each getter reads one field of the item by name, as the schema source spelled it.
	 */
	public String getCatalogName() { return item.get("CatalogName"); }

	public String getSchemaName() { return item.get("SchemaName"); }

	public String getTableName() { return item.get("TableName"); }

	public String getTableType() { return item.get("TableType"); }

	public String getRemarks() { return item.get("Description"); }

	/**
	 * The item carries no owner field, so this is always null.
	 */
	public String getOwner() { return null; }

	/**
	 * Only the type SYSTEM TABLE marks a system table. Any other type, null included, does not.
	 */
	public boolean isSystemTable() { return StringUtil.matches("SYSTEM TABLE", getTableType()); }
}
