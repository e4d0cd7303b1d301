package TeltaRen;

/** One column of a foreign key: the column that refers, the column it refers to, and the key's rules. */
public class ForeignKeyInfo
{
	private final String catalog, schema, table, column;
	private final String referencedCatalog, referencedSchema, referencedTable, referencedColumn;
	/**
	 * The name of the referenced key and the foreign key's own name; nothing here requires either
	 * to be set.
	 */
	private final String primaryKeyName, foreignKeyName;
	/**
	 * The position of this column within its key; a key of several columns gives one instance per
	 * column.
	 */
	private final int keySeq;

	/**
	 * Every value is stored as given, nulls included, and the getters return it unchanged.
	 */
	public ForeignKeyInfo(String catalog, String schema, String table, String column, String referencedCatalog, String referencedSchema, String referencedTable, String referencedColumn, String primaryKeyName, String foreignKeyName, int keySeq)
	{
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.column = column;
		this.referencedCatalog = referencedCatalog;
		this.referencedSchema = referencedSchema;
		this.referencedTable = referencedTable;
		this.referencedColumn = referencedColumn;
		this.primaryKeyName = primaryKeyName;
		this.foreignKeyName = foreignKeyName;
		this.keySeq = keySeq;
	}

	public String getCatalog() { return catalog; }

	public String getSchema() { return schema; }

	public String getTable() { return table; }

	public String getColumn() { return column; }

	public String getReferencedCatalog() { return referencedCatalog; }

	public String getReferencedSchema() { return referencedSchema; }

	public String getReferencedTable() { return referencedTable; }

	public String getReferencedColumn() { return referencedColumn; }

	public String getPrimaryKeyName() { return primaryKeyName; }

	public String getForeignKeyName() { return foreignKeyName; }

	public int getKeySeq() { return keySeq; }

	/** UpdateRule or DeleteRule as text; the keys here carry none, so the reader takes its default. */
	public String getProperty(String name) { return null; }
}
