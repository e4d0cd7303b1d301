/*
 * Names the cache table's columns and builds the queries that read, delete and insert one table's
 * index rows, turning rows read back into IndexInfo objects.
 */
package TeltaRen;

import java.util.ArrayList;
import java.util.List;

/** The cache's index columns of the tables. */
final class IndexTable extends CacheTable
{
	IndexTable(TableName name)
	{
		super(name, "Seq INTEGER", "Position INTEGER", "CatalogName VARCHAR(255)", "SchemaName VARCHAR(255)", "TableName VARCHAR(255)",
			"IndexName VARCHAR(255)", "ColumnName VARCHAR(255)", "SortOrder VARCHAR(10)", "IsUnique BOOLEAN", "IsPrimary BOOLEAN",
			"ColumnPosition INTEGER", "Definition VARCHAR(100000)", "Updated TIMESTAMP");
	}

	public CacheQuery selectIndexes(String catalog, String schema, String table)
	{
		return query("SELECT * FROM", "ORDER BY [Seq]", given("CatalogName", catalog, "SchemaName", schema, "TableName", table));
	}

	public CacheQuery deleteIndexes(String catalog, String schema, String table)
	{
		// The delete filters on the same catalog, schema and table as selectIndexes, so both reach
		// the same rows.
		return query("DELETE FROM", null, given("CatalogName", catalog, "SchemaName", schema, "TableName", table));
	}

	public SelectStatement insertStatement() throws Exception
	{
		return insert(null);
	}

	public IndexInfo[] readIndexes(CacheResult rows) throws Exception
	{
		List<IndexInfo> list = new ArrayList<IndexInfo>();
		// Each item that definitions yields becomes one IndexInfo, kept in that order.
		for (MailRecord item : definitions(rows)) list.add(new IndexInfo(item));
		return list.toArray(new IndexInfo[0]);
	}
}
