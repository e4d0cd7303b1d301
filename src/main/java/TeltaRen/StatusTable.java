/*
 * Describes the cache table that records, per node and child type, whether children were stored,
 * and builds the CacheQuery objects that read, delete and insert its rows. The five key columns
 * (catalog, schema, node name, node type, child type) pick a row; Status holds F or E, and Updated
 * holds the insert time.
 */
package TeltaRen;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;

/**
 * The cache's status rows: for a node (catalog, schema, name, its NodeType ROOT, CATALOG, SCHEMA,
 * TABLE or PROCEDURE) and a ChildType, whether its children were stored ("F") or stored as none ("E").
 */
final class StatusTable extends CacheTable
{
	StatusTable(TableName name)
	{
		super(name, "CatalogName VARCHAR(255)", "SchemaName VARCHAR(255)", "NodeName VARCHAR(255)", "NodeType VARCHAR(50)",
			"ChildType VARCHAR(50)", "Status VARCHAR(1)", "Updated TIMESTAMP");
	}

	public CacheQuery selectStatus(String catalog, String schema, String name, String nodeType, String childType)
	{
		// The five key values are passed as column and value pairs to query.
		return query("SELECT [Status] FROM", null, "CatalogName", catalog, "SchemaName", schema, "NodeName", name, "NodeType", nodeType, "ChildType", childType);
	}

	public CacheQuery deleteStatus(String catalog, String schema, String name, String nodeType, String[] childTypes)
	{
		return deleteStatusList(catalog, schema, name, nodeType, Arrays.asList(childTypes));
	}

	public CacheQuery deleteStatusList(String catalog, String schema, String name, String nodeType, List<String> childTypes)
	{
		// A list of child types, rather than a single one, is passed so that one delete can cover
		// several child types.
		return query("DELETE FROM", null, "CatalogName", catalog, "SchemaName", schema, "NodeName", name, "NodeType", nodeType, "ChildType", childTypes);
	}

	public CacheQuery insertStatus(String catalog, String schema, String name, String nodeType, String childType, String status) throws Exception
	{
		SqlParameterList values = new SqlParameterList();
		// Parameters are named p0 to p6 in the column order of the constructor; for example,
		// status F is p5. DateValue.now() is typed TIMESTAMP and every other value VARCHAR.
		for (Object value : new Object[] { catalog, schema, name, nodeType, childType, status, DateValue.now() })
			values.add(new SqlParameter("p" + values.size(), value instanceof DateValue ? Types.TIMESTAMP : Types.VARCHAR, value));
		return new CacheQuery(SqlWriter.create().format(insert(null)), values);
	}
}
