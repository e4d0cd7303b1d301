/*
 * Defines the cache table that holds column metadata, one row per column, and builds the queries
 * that read, delete and insert those rows for one catalog, schema and table. readColumns turns
 * each stored row back into a ColumnInfo through MetadataSerializer.
 */
package TeltaRen;

import java.util.ArrayList;
import java.util.List;

/** The cache's columns of the tables, in their order. */
final class ColumnTable extends CacheTable
{
	ColumnTable(TableName name)
	{
		// The table's columns are fixed here, and Position comes first because selectColumns sorts
		// on it, so each column keeps its place in its table when it is read back.
		super(name, "Position INTEGER", "CatalogName VARCHAR(255)", "SchemaName VARCHAR(255)", "TableName VARCHAR(255)", "ColumnName VARCHAR(255)",
			"DataType INTEGER", "ColumnSize INTEGER", "DecimalDigits INTEGER", "NumericPrecision INTEGER", "NumericScale INTEGER",
			"IsNullable BOOLEAN", "IsAutoIncrement BOOLEAN", "IsKey BOOLEAN", "IsUnique BOOLEAN", "IsReadOnly BOOLEAN", "IsSearchable BOOLEAN",
			"IsCaseSensitive BOOLEAN", "TypeName VARCHAR(255)", "DefaultValue VARCHAR(4000)", "Definition VARCHAR(100000)", "Updated TIMESTAMP");
	}

	public CacheQuery selectColumns(String catalog, String schema, String table)
	{
		// The rows come back in Position order, so readColumns gives the columns in table order.
		return query("SELECT * FROM", "ORDER BY [Position]", given("CatalogName", catalog, "SchemaName", schema, "TableName", table));
	}

	public CacheQuery deleteColumns(String catalog, String schema, String table)
	{
		return query("DELETE FROM", null, given("CatalogName", catalog, "SchemaName", schema, "TableName", table));
	}

	public SelectStatement insertStatement() throws Exception
	{
		return insert(null);
	}

	/** The columns as stored: each ColumnInfo carries the stored item's names and values as its properties. */
	public ColumnInfo[] readColumns(CacheResult rows) throws Exception
	{
		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		// The list keeps the order of the rows, so the array follows Position when the rows come
		// from selectColumns.
		for (MailRecord item : definitions(rows)) columns.add(MetadataSerializer.toColumn(item));
		return columns.toArray(new ColumnInfo[0]);
	}
}
