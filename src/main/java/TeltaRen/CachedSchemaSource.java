/*
 * Each metadata getter first asks the cache kept on the connection. Only a null answer makes it
 * read from DirectSchemaSource. The items read are copied with the connection's catalog and
 * schema, and columns, indexes and parameters also get the owner's name and a 1-based position.
 * The copies are wrapped in info objects, stored with the matching put call, and returned. cache()
 * makes every source on a connection share the first cache stored there, and initializes it before
 * each use.
 */
package TeltaRen;

import java.util.ArrayList;
import java.util.List;

/**
 * The metadata read through the metadata cache (CacheMetadata=true): what the cache database holds
 * is given from it; what it does not know is read from the scripts as DirectSchemaSource reads it,
 * stored, and given. One cache is kept on the connection, and closed with it.
 */
class CachedSchemaSource implements SchemaSource
{
	private final ConnectionContext config;
	private final DirectSchemaSource direct;
	/**
	 * Not final: cache() replaces it with the cache already kept on the connection, and the put
	 * calls below rely on that.
	 */
	private MetadataCacheBase cache;

	CachedSchemaSource(MetadataCacheBase cache, ConnectionContext config)
	{
		this.cache = cache;
		this.config = config;
		this.direct = new DirectSchemaSource(config);
	}

	/** The cache kept on the connection, its tables made again when SYS_CLEARMETADATACACHE dropped them. */
	private synchronized MetadataCacheBase cache() throws Exception
	{
		// The first source to get here stores its own cache under MetadataCache, and later sources
		// adopt that stored cache instead of their own.
		MetadataCacheBase kept = (MetadataCacheBase)config.getObjectValue("MetadataCache");
		if (kept == null) {
			config.setObjectValue("MetadataCache", cache);
			kept = cache;
		}
		// This runs on every access, not only the first, so tables that were dropped are made
		// again before the read.
		kept.initialize();
		return cache = kept;
	}

	public List<MailRecord> getTables() throws ProcessingException
	{
		try {
			TableInfo[] tables = cache().getTables(config.getCatalog(), config.getSchema(), null, null);
			// Only null means not cached. An empty array is a cached empty answer and is returned
			// without reading the scripts again.
			if (tables == null) {
				List<MailRecord> items = direct.getTables();
				tables = new TableInfo[items.size()];
				for (int i = 0; i < tables.length; i++) tables[i] = new TableInfo(item(items.get(i), null, null, 0));
				// This uses the field, which cache() just set, so the rows go into the same cache
				// that was read.
				cache.putTables(config.getCatalog(), config.getSchema(), null, null, tables);
			}
			List<MailRecord> items = new ArrayList<MailRecord>();
			for (TableInfo t : tables) items.add(t.getItem());
			return items;
		} catch (Exception e) {
			// A failure in the cache or in the direct read is wrapped by Errors.wrap into the
			// ProcessingException the interface declares.
			throw Errors.wrap(e);
		}
	}

	public List<MailRecord> getColumns(String table) throws ProcessingException
	{
		try {
			ColumnInfo[] columns = cache().getColumns(config.getCatalog(), config.getSchema(), table);
			if (columns == null) {
				List<MailRecord> items = direct.getColumns(table);
				columns = new ColumnInfo[items.size()];
				// Columns go through MetadataSerializer.toColumn, and positions are 1-based: the
				// third column read gets Position "3".
				for (int i = 0; i < columns.length; i++) columns[i] = MetadataSerializer.toColumn(item(items.get(i), "TableName", table, i + 1));
				cache.putColumns(config.getCatalog(), config.getSchema(), table, columns);
			}
			List<MailRecord> items = new ArrayList<MailRecord>();
			for (ColumnInfo c : columns) {
				MailRecord item = new MailRecord();
				// ColumnInfo has no getItem here, so each result item is rebuilt from the column's
				// properties map.
				for (java.util.Map.Entry<String, String> e : c.properties.entrySet()) item.put(e.getKey(), e.getValue());
				items.add(item);
			}
			return items;
		} catch (Exception e) {
			throw Errors.wrap(e);
		}
	}

	public List<MailRecord> getIndexes(String table) throws ProcessingException
	{
		try {
			IndexInfo[] indexes = cache().getIndexes(config.getCatalog(), config.getSchema(), table);
			if (indexes == null) {
				List<MailRecord> items = direct.getIndexes(table);
				indexes = new IndexInfo[items.size()];
				for (int i = 0; i < indexes.length; i++) indexes[i] = new IndexInfo(item(items.get(i), "TableName", table, i + 1));
				cache.putIndexes(config.getCatalog(), config.getSchema(), table, indexes);
			}
			List<MailRecord> items = new ArrayList<MailRecord>();
			for (IndexInfo i : indexes) items.add(i.getItem());
			return items;
		} catch (Exception e) {
			throw Errors.wrap(e);
		}
	}

	public List<MailRecord> getProcedures() throws ProcessingException
	{
		try {
			ProcedureInfo[] procedures = cache().getProcedures(config.getCatalog(), config.getSchema(), null);
			if (procedures == null) {
				List<MailRecord> items = direct.getProcedures();
				procedures = new ProcedureInfo[items.size()];
				for (int i = 0; i < procedures.length; i++) procedures[i] = new ProcedureInfo(item(items.get(i), null, null, 0));
				cache.putProcedures(config.getCatalog(), config.getSchema(), null, procedures);
			}
			List<MailRecord> items = new ArrayList<MailRecord>();
			for (ProcedureInfo p : procedures) items.add(p.getItem());
			return items;
		} catch (Exception e) {
			throw Errors.wrap(e);
		}
	}

	public List<MailRecord> getProcedureParameters(String procedure) throws ProcessingException
	{
		try {
			ProcedureParamInfo[] parameters = cache().getProcedureParameters(config.getCatalog(), config.getSchema(), procedure);
			if (parameters == null) {
				List<MailRecord> items = direct.getProcedureParameters(procedure);
				parameters = new ProcedureParamInfo[items.size()];
				for (int i = 0; i < parameters.length; i++) parameters[i] = new ProcedureParamInfo(item(items.get(i), "ProcedureName", procedure, i + 1));
				cache.putProcedureParameters(config.getCatalog(), config.getSchema(), procedure, parameters);
			}
			List<MailRecord> items = new ArrayList<MailRecord>();
			for (ProcedureParamInfo p : parameters) items.add(p.getItem());
			return items;
		} catch (Exception e) {
			throw Errors.wrap(e);
		}
	}

	/** A copy of the schema source's item with the connection's catalog and schema, the owner's name and the position. */
	private MailRecord item(MailRecord source, String owner, String name, int position)
	{
		MailRecord item = new MailRecord();
		// The source's values are copied first, so the connection's catalog and schema below
		// replace any the source gave.
		item.putAll(source);
		item.put("CatalogName", config.getCatalog());
		item.put("SchemaName", config.getSchema());
		if (owner != null) item.put(owner, name);
		// Tables and procedures pass 0 and get no Position.
		if (position > 0) item.put("Position", String.valueOf(position));
		return item;
	}
}
