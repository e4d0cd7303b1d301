package TeltaRen;

/** A procedure as the metadata cache stores it: the schema source's item (ProcedureName, Description). */
final class ProcedureInfo
{
	private final MailRecord item;

	ProcedureInfo(MailRecord item)
	{
		this.item = item;
	}

	/** The item as the schema source gives it. */
	public MailRecord getItem() { return item; }

	public String getCatalogName() { return item.get("CatalogName"); }

	public String getSchemaName() { return item.get("SchemaName"); }

	public String getProcedureName() { return item.get("ProcedureName"); }

	/**
	 * The remarks come from the item's Description field.
	 */
	public String getRemarks() { return item.get("Description"); }

	/**
	 * The specific name is always the procedure name.
	 */
	public String getSpecificName() { return getProcedureName(); }
}
