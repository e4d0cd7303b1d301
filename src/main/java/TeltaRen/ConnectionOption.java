package TeltaRen;

/** Options of the metadata, each a Name=Value pair of the connection's Other property. */
enum ConnectionOption
{
	/** Lists the tables of every catalog and schema, not those of the connection's alone. */
	ExpandCatalogSchemas,
	/** Lists the tables in the order of their names. */
	SortTables
}
