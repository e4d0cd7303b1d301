/*
 * Maps one cache table that holds procedure parameters, one row per parameter. The constructor
 * fixes its columns. The select and delete methods build queries keyed by catalog, schema and
 * procedure name, and readParameters turns the rows a select returns into ProcedureParamInfo
 * objects.
 */
package TeltaRen;

import java.util.ArrayList;
import java.util.List;

/** The cache's parameters of the procedures. */
class SpParamTable extends CacheTable
{
	SpParamTable(TableName name)
	{
		super(name, "Seq INTEGER", "Position INTEGER", "CatalogName VARCHAR(255)", "SchemaName VARCHAR(255)", "ProcedureName VARCHAR(255)",
			"ParameterName VARCHAR(255)", "ParameterMode VARCHAR(20)", "DataType INTEGER", "NumericPrecision INTEGER", "NumericScale INTEGER",
			"Length INTEGER", "Radix INTEGER", "IsNullable BOOLEAN", "IsReturnValue BOOLEAN", "TypeName VARCHAR(255)", "DefaultValue VARCHAR(4000)",
			"Definition VARCHAR(100000)", "Updated TIMESTAMP");
	}

	public CacheQuery selectParameters(String catalog, String schema, String procedure)
	{
		// Rows come back sorted by Seq, so the array readParameters builds keeps that order.
		return query("SELECT * FROM", "ORDER BY [Seq]", given("CatalogName", catalog, "SchemaName", schema, "ProcedureName", procedure));
	}

	public CacheQuery deleteParameters(String catalog, String schema, String procedure)
	{
		return query("DELETE FROM", null, given("CatalogName", catalog, "SchemaName", schema, "ProcedureName", procedure));
	}

	public SelectStatement insertStatement() throws Exception
	{
		return insert(null);
	}

	public ProcedureParamInfo[] readParameters(CacheResult rows) throws Exception
	{
		List<ProcedureParamInfo> list = new ArrayList<ProcedureParamInfo>();
		// When definitions yields no records, the result is an empty array, not null.
		for (MailRecord item : definitions(rows)) list.add(new ProcedureParamInfo(item));
		return list.toArray(new ProcedureParamInfo[0]);
	}
}
