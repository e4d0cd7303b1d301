/*
 * Keeps the cache's metadata objects in one table, telling catalogs, schemas, tables, procedures
 * and functions apart by the Kind column. For each kind it builds a select query and a delete
 * query that filter on Kind and any given catalog, schema, name pattern or types. It also builds
 * an insert statement naming the columns that kind fills, and a reader that turns result rows into
 * info objects. Selects are ordered by Seq; deletes carry no ordering.
 */
package TeltaRen;

import java.util.ArrayList;
import java.util.List;

/** The cache's catalogs, schemas, tables, procedures and functions, one row each, by Kind. */
final class ObjectTable extends CacheTable
{
	ObjectTable(TableName name)
	{
		// The columns are shared by every kind, and each insert fills only the subset its kind
		// uses, so the other columns stay unset for that row.
		super(name, "Kind VARCHAR(20)", "Seq INTEGER", "CatalogName VARCHAR(255)", "SchemaName VARCHAR(255)", "ObjectName VARCHAR(255)",
			"ObjectType VARCHAR(50)", "Remarks VARCHAR(4000)", "Owner VARCHAR(255)", "IsSystem BOOLEAN", "SpecificName VARCHAR(255)",
			"Definition VARCHAR(100000)", "Updated TIMESTAMP");
	}

	/**
	 * query takes the statement head, an optional tail, and Kind filter values; a null tail is
	 * passed for deletes.
	 */
	public CacheQuery selectCatalogs() { return query("SELECT * FROM", "ORDER BY [Seq]", "Kind", "CATALOG"); }

	public CacheQuery deleteCatalogs() { return query("DELETE FROM", null, "Kind", "CATALOG"); }

	public SelectStatement insertCatalogStatement() throws Exception { return insert("CATALOG", "Seq", "CatalogName", "Definition", "Updated"); }

	public CatalogInfo[] readCatalogs(CacheResult rows) throws Exception
	{
		List<CatalogInfo> list = new ArrayList<CatalogInfo>();
		// Each row yielded by definitions becomes one info object, in the order the rows came
		// back.
		for (MailRecord item : definitions(rows)) list.add(new CatalogInfo(item));
		return list.toArray(new CatalogInfo[0]);
	}

	public CacheQuery selectSchemas(String catalog) { return query("SELECT * FROM", "ORDER BY [Seq]", given("Kind", "SCHEMA", "CatalogName", catalog)); }

	public CacheQuery deleteSchemas(String catalog) { return query("DELETE FROM", null, given("Kind", "SCHEMA", "CatalogName", catalog)); }

	public SelectStatement insertSchemaStatement() throws Exception { return insert("SCHEMA", "Seq", "CatalogName", "SchemaName", "Definition", "Updated"); }

	public SchemaInfo[] readSchemas(CacheResult rows) throws Exception
	{
		List<SchemaInfo> list = new ArrayList<SchemaInfo>();
		for (MailRecord item : definitions(rows)) list.add(new SchemaInfo(item));
		return list.toArray(new SchemaInfo[0]);
	}

	public CacheQuery selectTables(String catalog, String schema, String pattern, String[] types)
	{
		// A null types array is passed on as null instead of being wrapped, while a given array
		// becomes a list of the allowed ObjectType values.
		return query("SELECT * FROM", "ORDER BY [Seq]", given("Kind", "TABLE", "CatalogName", catalog, "SchemaName", schema, "ObjectName", pattern,
			"ObjectType", types == null ? null : java.util.Arrays.asList(types)));
	}

	public CacheQuery deleteTables(String catalog, String schema, String pattern, String[] types)
	{
		return query("DELETE FROM", null, given("Kind", "TABLE", "CatalogName", catalog, "SchemaName", schema, "ObjectName", pattern,
			"ObjectType", types == null ? null : java.util.Arrays.asList(types)));
	}

	public SelectStatement insertTableStatement() throws Exception
	{
		// Only tables record ObjectType, Owner and IsSystem; the other kinds leave these columns
		// out of their inserts.
		return insert("TABLE", "Seq", "CatalogName", "SchemaName", "ObjectName", "ObjectType", "Remarks", "Owner", "IsSystem", "Definition", "Updated");
	}

	public TableInfo[] readTables(CacheResult rows) throws Exception
	{
		List<TableInfo> list = new ArrayList<TableInfo>();
		for (MailRecord item : definitions(rows)) list.add(new TableInfo(item));
		return list.toArray(new TableInfo[0]);
	}

	public CacheQuery selectProcedures(String catalog, String schema, String pattern) { return routines("SELECT * FROM", "PROCEDURE", catalog, schema, pattern); }

	public CacheQuery deleteProcedures(String catalog, String schema, String pattern) { return routines("DELETE FROM", "PROCEDURE", catalog, schema, pattern); }

	public SelectStatement insertProcedureStatement() throws Exception { return routine("PROCEDURE"); }

	public ProcedureInfo[] readProcedures(CacheResult rows) throws Exception
	{
		List<ProcedureInfo> list = new ArrayList<ProcedureInfo>();
		for (MailRecord item : definitions(rows)) list.add(new ProcedureInfo(item));
		return list.toArray(new ProcedureInfo[0]);
	}

	public CacheQuery selectFunctions(String catalog, String schema, String pattern) { return routines("SELECT * FROM", "FUNCTION", catalog, schema, pattern); }

	public CacheQuery deleteFunctions(String catalog, String schema, String pattern) { return routines("DELETE FROM", "FUNCTION", catalog, schema, pattern); }

	public SelectStatement insertFunctionStatement() throws Exception { return routine("FUNCTION"); }

	/**
	 * Function rows have the same columns as procedure rows, so they are read into ProcedureInfo
	 * as well.
	 */
	public ProcedureInfo[] readFunctions(CacheResult rows) throws Exception
	{
		return readProcedures(rows);
	}

	private CacheQuery routines(String head, String kind, String catalog, String schema, String pattern)
	{
		// The ORDER BY tail is added only when the head starts with SELECT, so a DELETE FROM head
		// gets null.
		return query(head, head.startsWith("SELECT") ? "ORDER BY [Seq]" : null, given("Kind", kind, "CatalogName", catalog, "SchemaName", schema, "ObjectName", pattern));
	}

	private SelectStatement routine(String kind) throws Exception
	{
		// Procedures and functions share this column list, and SpecificName is filled only by
		// these two kinds.
		return insert(kind, "Seq", "CatalogName", "SchemaName", "ObjectName", "Remarks", "SpecificName", "Definition", "Updated");
	}
}
