package TeltaRen;

/** A catalog as the metadata cache stores it. */
final class CatalogInfo
{
	private final MailRecord item;

	CatalogInfo(MailRecord item)
	{
		this.item = item;
	}

	/** The item as the schema source gives it. */
	public MailRecord getItem() { return item; }

	/**
	 * Read from the item on every call, so changes to the item show here.
	 */
	public String getCatalogName() { return item.get("CatalogName"); }

}
