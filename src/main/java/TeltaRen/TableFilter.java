package TeltaRen;

/** Which tables a listing gives, and in what order. */
class TableFilter
{
	/**
	 * A new filter has all three flags false.
	 */
	boolean includeSystemObjects;
	boolean expandCatalogSchemas;
	boolean sortTables;
}
