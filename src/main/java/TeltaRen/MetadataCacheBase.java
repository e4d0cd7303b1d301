/*
 * Declares the contract of a metadata store with one get and one put for each of catalogs,
 * schemas, tables, procedures, functions, their parameters, columns and indexes. Each put takes
 * the same key arguments as its get, plus the values to keep. Subclasses hold the entries. The
 * base keeps the connection context, takes the logger from it, and maps a null or empty catalog or
 * schema to the connection's own through normalizeCatalog and normalizeSchema. clearMetadata and
 * clearAll drop entries, and the lock methods give an object for each catalog, schema, name and
 * type.
 */
package TeltaRen;

import java.util.Arrays;
import java.util.List;

/**
 * A store of metadata the schema source has read: each get gives what was stored, an empty array
 * for what was stored as none, or null when nothing is known and the caller must read it again.
 */
abstract class MetadataCacheBase
{
	/**
	 * Queried on each normalize call rather than copied, so the defaults come from the connection
	 * at the time of the lookup.
	 */
	protected final ConnectionContext connectionSource;
	protected final Logger logger;
	/** The table types a listing without types asks for. */
	protected final List<String> defaultTableTypes = Arrays.asList("TABLE", "VIEW", "SYSTEM TABLE");
	protected Object poolContext;
	protected Object poolListener;

	/**
	 * conn must not be null, since its logger is read here at once.
	 */
	protected MetadataCacheBase(ConnectionContext conn)
	{
		this.connectionSource = conn;
		this.logger = conn.getLogger();
	}

	/**
	 * Empty here; a subclass overrides it for setup that must follow construction.
	 */
	public void initialize() throws Exception
	{
	}

	public abstract void close() throws Exception;

	/** The catalog the connection shows when none is given. */
	protected String normalizeCatalog(String catalog)
	{
		// Example: with the connection on catalog "main", both null and "" become "main", and any
		// other name is kept as given.
		return StringUtil.isNullOrEmpty(catalog) ? connectionSource.getCatalog() : catalog;
	}

	protected String normalizeSchema(String schema)
	{
		return StringUtil.isNullOrEmpty(schema) ? connectionSource.getSchema() : schema;
	}

	/**
	 * What the level and nodeName arguments select is left to each subclass.
	 */
	public abstract void clearMetadata(String catalog, String schema, String table, String level, String nodeName) throws Exception;
	public abstract void clearAll() throws Exception;
	public abstract CatalogInfo[] getCatalogs() throws Exception;
	public abstract SchemaInfo[] getSchemas(String catalog) throws Exception;
	public abstract TableInfo[] getTables(String catalog, String schema, String pattern, String[] types) throws Exception;
	public abstract ProcedureInfo[] getProcedures(String catalog, String schema, String pattern) throws Exception;
	public abstract ProcedureInfo[] getFunctions(String catalog, String schema, String pattern) throws Exception;
	public abstract ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;
	public abstract ProcedureParamInfo[] getProcedureParameters(String catalog, String schema, String pattern) throws Exception;
	public abstract ProcedureParamInfo[] getFunctionParameters(String catalog, String schema, String pattern) throws Exception;
	public abstract IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception;
	public abstract void putCatalogs(CatalogInfo[] catalogs) throws Exception;
	public abstract void putSchemas(String catalog, SchemaInfo[] schemas) throws Exception;
	public abstract void putTables(String catalog, String schema, String pattern, String[] types, TableInfo[] tables) throws Exception;
	public abstract void putProcedures(String catalog, String schema, String pattern, ProcedureInfo[] procedures) throws Exception;
	public abstract void putFunctions(String catalog, String schema, String pattern, ProcedureInfo[] functions) throws Exception;
	public abstract void putColumns(String catalog, String schema, String table, ColumnInfo[] columns) throws Exception;
	public abstract void putProcedureParameters(String catalog, String schema, String pattern, ProcedureParamInfo[] params) throws Exception;
	public abstract void putFunctionParameters(String catalog, String schema, String pattern, ProcedureParamInfo[] params) throws Exception;
	public abstract void putIndexes(String catalog, String schema, String table, IndexInfo[] indexes) throws Exception;
	public abstract long getTimeout();
	/**
	 * Both lock methods take the same four key arguments; how the returned objects act as locks is
	 * left to subclasses and callers.
	 */
	public abstract Object getObjectReadLock(String catalog, String schema, String name, String type) throws Exception;
	public abstract Object getObjectWriteLock(String catalog, String schema, String name, String type) throws Exception;
}
