package TeltaRen;

/** A schema as the metadata cache stores it. */
final class SchemaInfo
{
	private final MailRecord item;

	SchemaInfo(MailRecord item)
	{
		// The item is kept as given, and each getter reads the field from it on every call.
		this.item = item;
	}

	/** The item as the schema source gives it. */
	public MailRecord getItem() { return item; }

	public String getCatalogName() { return item.get("CatalogName"); }

	public String getSchemaName() { return item.get("SchemaName"); }
}
