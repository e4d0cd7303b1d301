/*
 * Keeps database metadata (catalogs, schemas, tables, procedures, functions, their parameters,
 * columns and indexes) in tables of a separate cache database, beside a status table that records
 * per level whether a listing was cached with entries ("F"), cached as empty ("E") or not at all.
 * Most get methods read rows under the instance-wide read lock and, when none match, consult the
 * status row to tell an empty result from an unknown one, which they report as null. Every put and
 * clearMetadata runs under the write lock on a connection with auto-commit off: it deletes old
 * rows, batch-inserts new ones, updates status rows as its arguments call for, then commits, or
 * rolls back and rethrows. initialize must run first, since it builds cacheKey, which keys the
 * shared lock holder and pool, and creates missing cache tables. The CacheDbHasPoolingEnabled
 * property picks between opening and closing connections per call and keeping one read and one
 * write connection until close.
 */
package TeltaRen;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * connectionSource, logger, defaultTableTypes, poolContext, poolListener, normalizeCatalog and
 * normalizeSchema are not declared here, so they are inherited from MetadataCacheBase and used
 * throughout.
 */
final class MetadataCache extends MetadataCacheBase {

    /**
     * Static and shared by every instance; close hands the lock holder and pool back to it by
     * cacheKey.
     */
    private static CacheFactory cacheFactory = new CacheFactory();

    /**
     * Status rows, keyed by catalog, schema, object name, parent level and child type and holding
     * "F" or "E"; the get methods use them to tell an empty listing from one never cached.
     */
    private final StatusTable statusTable;
    /**
     * Holds catalogs, schemas, tables, procedures and functions, each kind with its own select,
     * delete and insert statements.
     */
    private final ObjectTable objectTable;
    /**
     * Column rows, written only through writeColumns.
     */
    private final ColumnTable columnTable;
    /**
     * Procedure parameter rows, written by putProcedureParameters.
     */
    private final SpParamTable spParamTable;
    /**
     * Function parameter rows, written by writeFunctionParameters.
     */
    private final FuncParamTable funcParamTable;
    /**
     * Index rows, written only through writeIndexes.
     */
    private final IndexTable indexTable;

    /**
     * Source of per-object locks for getObjectReadLock and getObjectWriteLock; null until
     * ensureInitialized runs, and set back to null by close.
     */
    private CacheLockHolder metaPool;
    /**
     * Source of the instance-wide locks behind readLock and writeLock; null until
     * ensureInitialized runs, and set back to null by close.
     */
    private CacheLockHolder lockProvider;
    /**
     * Built in initialize from the connection string; ensureInitialized and close use it to fetch
     * and release the shared pool and lock holder, so initialize has to run before any lock is
     * requested.
     */
    protected String cacheKey;

    /**
     * Cached read connection when pooling is off, opened on first use by openConnection and closed
     * only in close.
     */
    private ConnectionContext sharedConnection;
    /**
     * Cached write connection with auto-commit off when pooling is off, opened by
     * acquireWriteConnection and closed only in close.
     */
    private ConnectionContext transactionConnection;
    /**
     * Field initializers run after super(conn) returns, so connectionSource is already set when
     * these properties are read, and they run before the constructor body uses them to name the
     * tables.
     */
    private String catalogName = connectionSource.getProperty("cachecatalog");
    private String schemaName = connectionSource.getProperty("cacheschema");
    /**
     * Monitor used only by ensureInitialized.
     */
    private final Object lock = new Object();

    /**
     * Read once at construction and defaults to false; it decides whether connections are opened
     * per call or cached for the life of the instance.
     */
    private boolean poolingEnabled = connectionSource.getBooleanProperty("CacheDbHasPoolingEnabled", false);

    /**
     * Builds the six cache table names from the configured catalog and schema, prefixing each with
     * uniqueKey and an underscore: uniqueKey "abc" gives "abc_sys_metadata_status", while null or
     * empty gives "sys_metadata_status". No connection is opened here.
     */
    public MetadataCache(ConnectionContext conn, String uniqueKey) {
        super(conn);
        String tablePrefix = StringUtil.isNullOrEmpty(uniqueKey) ? "" : uniqueKey + "_";
        this.statusTable = new StatusTable(TableName.of(catalogName, schemaName, tablePrefix + "sys_metadata_status").build());
        this.columnTable = new ColumnTable(TableName.of(catalogName, schemaName, tablePrefix + "sys_metadata_columns").build());
        this.objectTable =
            new ObjectTable(TableName.of(catalogName, schemaName, tablePrefix + "sys_metadata_objects").build());
        this.indexTable = new IndexTable(TableName.of(catalogName, schemaName, tablePrefix + "sys_metadata_indexes").build());
        this.spParamTable =
            new SpParamTable(TableName.of(catalogName, schemaName, tablePrefix + "sys_metadata_spparams").build());
        this.funcParamTable =
            new FuncParamTable(TableName.of(catalogName, schemaName, tablePrefix + "sys_metadata_funcparams").build());
        // Both cached connections start unopened; openConnection and acquireWriteConnection open
        // them on demand.
        this.sharedConnection = null;
        this.transactionConnection = null;
    }

    // With pooling every call gets its own connection; otherwise one connection is kept and reused.
    private ConnectionContext openConnection() throws Exception {
        if (this.poolingEnabled) {
            // A pooled connection is fetched, opened and given a timeout of 0 on every call;
            // releaseConnection closes it again.
            ConnectionContext connection = connectionSource.getConnection(true);
            connection.open();
            connection.setTimeout(0);
            return connection;
        }
        // The cached connection is opened once and reused; callers reach this only while holding
        // the read-lock monitor.
        if (this.sharedConnection == null) {
            this.sharedConnection = connectionSource.getConnection(true);
            this.sharedConnection.open();
        }
        return this.sharedConnection;
    }

    /**
     * Closes only pooled connections; the cached one stays open for the next call and is closed in
     * close.
     */
    private void releaseConnection(ConnectionContext connection) throws Exception {
        if (this.poolingEnabled) {
            connection.close();
        }
    }

    /**
     * Pooled mode opens a fresh transactional connection per call; otherwise one is created on
     * first use and reused, so every caller ends its work with commit or rollback before releasing
     * it.
     */
    private ConnectionContext acquireWriteConnection() throws Exception {
        if (this.poolingEnabled) {
            return openTransactionConnection();
        }
        if (this.transactionConnection == null) {
            this.transactionConnection = openTransactionConnection();
        }
        return this.transactionConnection;
    }

    /**
     * Opens a connection and turns auto-commit off, returning it only when the database reports
     * transaction support.
     */
    private ConnectionContext openTransactionConnection() throws Exception {
        ConnectionContext connection = null;
        // Stays true until auto-commit is off, so the finally block closes the connection on every
        // failure path, including the unsupported-transaction error, while a successful return
        // keeps it open.
        boolean releaseOnError = true;
        try {
            try {
                connection = connectionSource.getConnection(true);
                connection.open();
            } catch (Exception e) {
                // Open failures are wrapped so callers see a metadata error with the cause
                // attached.
                throw new ProcessingException(new ErrorInfo(ErrorCategory.METADATA, 0, "Error while connect to the write realDb."), e);
            }

            if (connection.supportsTransactions()) {
                try {
                    connection.setAutoCommit(false);
                    // Cleared only after setAutoCommit succeeds, so a failure there still closes
                    // the connection in the finally block.
                    releaseOnError = false;
                } catch (Exception e) {
                    throw new ProcessingException(new ErrorInfo(ErrorCategory.METADATA, 0, "Unable to disable the auto-commit feature."), e);
                }
                return connection;
            }
            // Every write path relies on commit and rollback, so a database without transactions
            // ends here with a logged metadata error and the new connection closed.
            String errorMessage = "The realDB doesn't support transaction! The metadata cache failed!";
            if (logger != null) {
                logger.log(1, LogCategory.CACHE, errorMessage);
            }
            throw ErrorMessages.newError(0, ErrorCategory.METADATA, errorMessage);
        } finally {
            if (releaseOnError && connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Mirrors releaseConnection: only pooled write connections are closed, and the cached one
     * persists across writes.
     */
    private void releaseWriteConnection(ConnectionContext connection) throws Exception {
        if (this.poolingEnabled) {
            connection.close();
        }
    }

    /**
     * Builds cacheKey, which ensureInitialized needs to look up the shared lock holder and pool,
     * then creates any missing cache tables under the read lock.
     */
    @Override
    public void initialize() throws Exception {
        super.initialize();

        KeyBuilder keyBuilder = new KeyBuilder();
        keyBuilder.append(this.connectionSource.getConnectionString());
        // cacheKey has to be set before readLock() below, because readLock calls
        // ensureInitialized, which fetches the pool and lock holder under this key.
        this.cacheKey = keyBuilder.build();

        synchronized (readLock()) {
            ConnectionContext connection = openConnection();
            try {
                // All six tables are checked here; createCacheTables opens its own write
                // connection for the create statements, so this read connection serves only the
                // existence checks.
                createCacheTables(connection, new CacheTable[] { this.statusTable, this.objectTable, this.columnTable, this.spParamTable,
                        this.funcParamTable, this.indexTable });
            } finally {
                // In pooled mode this closes the connection opened above; otherwise it stays
                // cached.
                releaseConnection(connection);
            }
        }
    }

    /**
     * With pooling this returns at once, before any of the steps below. Otherwise it closes both
     * cached connections under their monitors, then hands the lock holder and pool back to the
     * factory and nulls the fields, so a later lock request would fetch them again through
     * ensureInitialized.
     */
    @Override
    public void close() throws Exception {
        if (this.poolingEnabled) {
            return;
        }
        if (this.sharedConnection != null) {
            // Taking the read-lock monitor waits for any caller holding that same monitor before
            // the connection is closed.
            synchronized (readLock()) {
                this.sharedConnection.close();
            }
        }
        if (this.transactionConnection != null) {
            // Likewise waits for any writer holding the write-lock monitor.
            synchronized (writeLock()) {
                this.transactionConnection.close();
            }
        }
        if (this.lockProvider != null) {
            // Released by cacheKey, the same key used to create it in ensureInitialized.
            cacheFactory.releaseLockHolder(this.cacheKey);
            this.lockProvider = null;
        }
        if (this.metaPool != null) {
            cacheFactory.releasePool(this.cacheKey);
            this.metaPool = null;
        }
    }

    /**
     * Removes cached data at the level named by level, in one transaction under the write lock.
     * ROOT empties all six tables whatever the other arguments are; SCHEMA deletes status rows
     * only and leaves object rows in place; TABLE deletes column or index rows together with their
     * status.
     */
    @Override
    public void clearMetadata(String catalog, String schema, String table, String level, String nodeName) throws Exception {
        synchronized (writeLock()) {
            ConnectionContext connection = acquireWriteConnection();
            try {
                // A null level throws on this comparison inside the try, so it goes through the
                // rollback and rethrow path.
                if (level.equals("ROOT")) {
                    // Each delete closes its query in a finally block, so a failure part-way still
                    // releases it before the rollback below.
                    CacheQuery query = this.statusTable.deleteAllQuery();
                    try {
                        query.execute(connection);
                    } finally {
                        query.close();
                    }
                    query = this.objectTable.deleteAllQuery();
                    try {
                        query.execute(connection);
                    } finally {
                        query.close();
                    }
                    query = this.columnTable.deleteAllQuery();
                    try {
                        query.execute(connection);
                    } finally {
                        query.close();
                    }
                    query = this.indexTable.deleteAllQuery();
                    try {
                        query.execute(connection);
                    } finally {
                        query.close();
                    }
                    query = this.spParamTable.deleteAllQuery();
                    try {
                        query.execute(connection);
                    } finally {
                        query.close();
                    }
                    query = this.funcParamTable.deleteAllQuery();
                    try {
                        query.execute(connection);
                    } finally {
                        query.close();
                    }
                } else if (level.equals("SCHEMA")) {
                    // SCHEMA needs a child type, "*" or a specific one; null is rejected with an
                    // error, which also rolls back.
                    if (nodeName == null) {
                        throw ErrorMessages.newError(0, ErrorCategory.METADATA, "Not Support.");
                    }
                    CacheQuery query;
                    // "*" clears the TABLE and VIEW statuses of this schema, so getTables treats
                    // those types as not cached; the table rows stay and can still be matched when
                    // a pattern is given.
                    if (nodeName.equals("*")) {
                        query = this.statusTable.deleteStatus(catalog, schema, null, "SCHEMA", new String[] { "TABLE", "VIEW" });
                    } else {
                        // Otherwise nodeName is the child type, so "PROCEDURE" would clear the
                        // procedure status of this schema.
                        query = this.statusTable.deleteStatus(catalog, schema, null, "SCHEMA", new String[] { nodeName });
                    }
                    try {
                        query.execute(connection);
                    } finally {
                        query.close();
                    }
                } else if (level.equals("TABLE")) {
                    if (nodeName == null) {
                        throw ErrorMessages.newError(0, ErrorCategory.METADATA, "Not Support.");
                    }
                    // Passing a null array to writeColumns and writeIndexes deletes the rows and
                    // their status without inserting any, so both read back as unknown rather than
                    // empty.
                    if (nodeName.equals("*")) {
                        writeColumns(connection, catalog, schema, table, (ColumnInfo[]) null);
                        writeIndexes(connection, catalog, schema, table, (IndexInfo[]) null);
                    } else if (nodeName.equals("INDEXES")) {
                        writeIndexes(connection, catalog, schema, table, (IndexInfo[]) null);
                    } else if (nodeName.equals("COLUMNS")) {
                        writeColumns(connection, catalog, schema, table, (ColumnInfo[]) null);
                    }
                }
                // Reached for every level, including unrecognised ones and TABLE child types other
                // than "*", "INDEXES" and "COLUMNS", which commit without having changed anything.
                connection.commit();
            } catch (Exception e) {
                if (this.logger != null) {
                    this.logger.log(1, LogCategory.CACHE, "Error while insert IndexInfo into the cache database. " + StringUtil.getMessage(e));
                }
                // Rollback failures are logged and swallowed so the original exception is the one
                // rethrown.
                try {
                    connection.rollback();
                } catch (Exception rollbackErr) {
                    if (this.logger != null) {
                        this.logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringUtil.getMessage(e));
                    }
                }
                throw e;
            } finally {
                // Closes the connection only in pooled mode; the cached write connection stays
                // open with its transaction already ended by commit or rollback.
                releaseWriteConnection(connection);
            }
        }
    }

    /**
     * ROOT ignores the catalog, schema, table and node arguments, so the "*" passed here has no
     * effect on what is deleted.
     */
    @Override
    public void clearAll() throws Exception {
        clearMetadata(null, null, null, "ROOT", "*");
    }

    /**
     * Returns cached catalog rows when any exist. Otherwise the ROOT/CATALOG status decides: a
     * status matching "E" gives an empty array, and anything else, including no status row, gives
     * null, meaning nothing is cached.
     */
    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        synchronized (readLock()) {
            ConnectionContext connection = openConnection();
            try {
                CatalogInfo[] catalogs;
                CacheQuery query = this.objectTable.selectCatalogs();
                try {
                    CacheResult resultSet = query.execute(connection);
                    catalogs = this.objectTable.readCatalogs(resultSet);
                } finally {
                    query.close();
                }
                if (catalogs != null && catalogs.length > 0) {
                    return catalogs;
                }
                String status;
                // With the Catalogs option the status comes from queryFirstValue's fixed
                // null-keyed ROOT/CATALOG row; otherwise queryStatusValue reads the same level
                // with null keys.
                if (ConnectionStringParser.hasOption(this.connectionSource, "Catalogs")) {
                    status = queryFirstValue(connection, "Catalogs", null, null);
                } else {
                    status = queryStatusValue(connection, null, null, null, "ROOT", "CATALOG");
                }
                if (StringUtil.matches("E", status)) {
                    return new CatalogInfo[0];
                }
                return null;
            } finally {
                releaseConnection(connection);
            }
        }
    }

    /**
     * Checks the CATALOG/SCHEMA status before touching any object rows: no status row gives null,
     * "E" gives an empty array, "F" reads and returns the schema rows for catalog, and any other
     * value gives null.
     */
    @Override
    public SchemaInfo[] getSchemas(String catalog) throws Exception {
        synchronized (readLock()) {
            ConnectionContext connection = openConnection();
            try {
                String status;
                // The Schemas option reads one null-keyed status row for all catalogs, the one
                // putSchemas writes under the same option.
                if (ConnectionStringParser.hasOption(this.connectionSource, "Schemas")) {
                    status = queryFirstValue(connection, "Schemas", null, null);
                } else {
                    status = queryStatusValue(connection, catalog, null, null, "CATALOG", "SCHEMA");
                }
                if (status == null) {
                    return null;
                }
                if (StringUtil.matches("E", status)) {
                    return new SchemaInfo[0];
                }
                // Only "F" leads to a row query here, so schema rows without an "F" status are
                // never returned.
                if (StringUtil.matches("F", status)) {
                    CacheQuery query = this.objectTable.selectSchemas(catalog);
                    try {
                        CacheResult resultSet = query.execute(connection);
                        return this.objectTable.readSchemas(resultSet);
                    } finally {
                        query.close();
                    }
                }
                return null;
            } finally {
                releaseConnection(connection);
            }
        }
    }

    /**
     * Folds the per-type status rows into one (see mergeStatus), then: unknown returns null
     * without a pattern but, with a pattern, still searches the cached rows and returns them if
     * any match; "F" returns the matching rows; "E" returns an empty array. catalog and schema are
     * normalized first so lookups use the keys putTables writes.
     */
    @Override
    public TableInfo[] getTables(String catalog, String schema, String pattern, String[] types) throws Exception {
        synchronized (readLock()) {
            ConnectionContext connection = openConnection();
            try {
                catalog = normalizeCatalog(catalog);
                schema = normalizeSchema(schema);
                // A null types array stands for the base class's default table types, the same
                // list putTables falls back to, so both use the same status rows.
                if (types == null) {
                    types = defaultTableTypes.toArray(new String[defaultTableTypes.size()]);
                }
                String resolved = null;
                for (int i = 0; i < types.length; i++) {
                    // Each requested type has its own status row at SCHEMA level. The loop folds
                    // them with mergeStatus, so one type cached with entries wins over types cached
                    // as empty, while a type with no row leaves the result unknown.
                    String tableStatus = queryStatusValue(connection, catalog, schema, null, "SCHEMA", types[i]);
                    resolved = mergeStatus(resolved, tableStatus);
                    // Example with types TABLE and VIEW: statuses "E" then "F" fold to "E", then
                    // "F"; "F" then "E" stay "F"; if VIEW has no row the fold becomes null and the
                    // loop stops there, so no later type is consulted.
                    if (resolved == null) {
                        break;
                    }
                }
                if (resolved == null) {
                    // Without a pattern an unknown status gives null at once, with no row query.
                    if (pattern == null) {
                        return null;
                    }
                    TableInfo[] tables;
                    CacheQuery query = this.objectTable.selectTables(catalog, schema, pattern, types);
                    try {
                        CacheResult resultSet = query.execute(connection);
                        tables = this.objectTable.readTables(resultSet);
                    } finally {
                        query.close();
                    }
                    // With a pattern and unknown status an empty match is reported as null, not an
                    // empty array, since no status says the list is complete.
                    if (tables != null && tables.length > 0) {
                        return tables;
                    }
                    return null;
                }
                // A status of "F" returns whatever rows match, which may be an empty array if the
                // pattern matches nothing.
                if (StringUtil.matches("F", resolved)) {
                    CacheQuery query = this.objectTable.selectTables(catalog, schema, pattern, types);
                    try {
                        CacheResult resultSet = query.execute(connection);
                        return this.objectTable.readTables(resultSet);
                    } finally {
                        query.close();
                    }
                }
                if (StringUtil.matches("E", resolved)) {
                    return new TableInfo[0];
                }
                return null;
            } finally {
                releaseConnection(connection);
            }
        }
    }

    /**
     * Returns matching cached procedure rows if any; otherwise a SCHEMA/PROCEDURE status matching
     * "E" gives an empty array and anything else gives null. The pattern narrows only the row
     * query; the status is looked up by catalog and schema alone.
     */
    @Override
    public ProcedureInfo[] getProcedures(String catalog, String schema, String pattern) throws Exception {
        synchronized (readLock()) {
            ConnectionContext connection = openConnection();
            try {
                catalog = normalizeCatalog(catalog);
                schema = normalizeSchema(schema);
                ProcedureInfo[] procedures;
                CacheQuery query = this.objectTable.selectProcedures(catalog, schema, pattern);
                try {
                    CacheResult resultSet = query.execute(connection);
                    procedures = this.objectTable.readProcedures(resultSet);
                } finally {
                    query.close();
                }
                if (procedures != null && procedures.length > 0) {
                    return procedures;
                }
                String status;
                // Under the Procedures option the null-keyed status row that putProcedures writes
                // under the same option applies to every catalog and schema.
                if (ConnectionStringParser.hasOption(this.connectionSource, "Procedures")) {
                    status = queryFirstValue(connection, "Procedures", null, null);
                } else {
                    status = queryStatusValue(connection, catalog, schema, null, "SCHEMA", "PROCEDURE");
                }
                if (StringUtil.matches("E", status)) {
                    return new ProcedureInfo[0];
                }
                return null;
            } finally {
                releaseConnection(connection);
            }
        }
    }

    /**
     * Same flow as getProcedures, applied to the function rows and to the SCHEMA/FUNCTION status
     * that writeFunctionStatus maintains.
     */
    @Override
    public ProcedureInfo[] getFunctions(String catalog, String schema, String pattern) throws Exception {
        synchronized (readLock()) {
            ConnectionContext connection = openConnection();
            try {
                catalog = normalizeCatalog(catalog);
                schema = normalizeSchema(schema);
                ProcedureInfo[] functions;
                CacheQuery query = this.objectTable.selectFunctions(catalog, schema, pattern);
                try {
                    CacheResult resultSet = query.execute(connection);
                    functions = this.objectTable.readFunctions(resultSet);
                } finally {
                    query.close();
                }
                if (functions != null && functions.length > 0) {
                    return functions;
                }
                String status;
                if (ConnectionStringParser.hasOption(this.connectionSource, "Functions")) {
                    status = queryFirstValue(connection, "Functions", null, null);
                } else {
                    status = queryStatusValue(connection, catalog, schema, null, "SCHEMA", "FUNCTION");
                }
                if (StringUtil.matches("E", status)) {
                    return new ProcedureInfo[0];
                }
                return null;
            } finally {
                releaseConnection(connection);
            }
        }
    }

    /**
     * Returns cached columns when any exist; otherwise the TABLE/COLUMNS status for this table, or
     * the shared null-keyed one under the Columns option, decides.
     */
    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
        synchronized (readLock()) {
            ConnectionContext connection = openConnection();
            try {
                catalog = normalizeCatalog(catalog);
                schema = normalizeSchema(schema);
                ColumnInfo[] columns;
                CacheQuery query = this.columnTable.selectColumns(catalog, schema, table);
                try {
                    CacheResult resultSet = query.execute(connection);
                    columns = this.columnTable.readColumns(resultSet);
                } finally {
                    query.close();
                }
                if (columns != null && columns.length > 0) {
                    return columns;
                }
                String status;
                if (ConnectionStringParser.hasOption(this.connectionSource, "Columns")) {
                    status = queryFirstValue(connection, "Columns", null, null);
                } else {
                    status = queryStatusValue(connection, catalog, schema, table, "TABLE", "COLUMNS");
                }
                // A status matching "F" returns the read result as is, which by now is null or an
                // empty array, since a non-empty one returned above.
                if (StringUtil.matches("F", status)) {
                    return columns;
                }
                // "E" is what writeColumns stores for an empty array, giving an empty result here
                // instead of null.
                if (StringUtil.matches("E", status)) {
                    return new ColumnInfo[0];
                }
                return null;
            } finally {
                releaseConnection(connection);
            }
        }
    }

    /**
     * The pattern doubles as the object-name key of the PROCEDURE/PROCEDUREPARAMETERS status, as
     * putProcedureParameters stores it, so an "E" status is found only for the same pattern string
     * and normalized catalog and schema.
     */
    @Override
    public ProcedureParamInfo[] getProcedureParameters(String catalog, String schema, String pattern) throws Exception {
        synchronized (readLock()) {
            ConnectionContext connection = openConnection();
            try {
                catalog = normalizeCatalog(catalog);
                schema = normalizeSchema(schema);
                ProcedureParamInfo[] params;
                CacheQuery query = this.spParamTable.selectParameters(catalog, schema, pattern);
                try {
                    CacheResult resultSet = query.execute(connection);
                    params = this.spParamTable.readParameters(resultSet);
                } finally {
                    query.close();
                }
                if (params != null && params.length > 0) {
                    return params;
                }
                String status;
                // The SPParameters option reads the single null-keyed status row that
                // putProcedureParameters writes under that option.
                if (ConnectionStringParser.hasOption(this.connectionSource, "SPParameters")) {
                    status = queryFirstValue(connection, "SPParameters", null, null);
                } else {
                    status = queryStatusValue(connection, catalog, schema, pattern, "PROCEDURE", "PROCEDUREPARAMETERS");
                }
                if (StringUtil.matches("E", status)) {
                    return new ProcedureParamInfo[0];
                }
                return null;
            } finally {
                releaseConnection(connection);
            }
        }
    }

    /**
     * Mirror of getProcedureParameters over the function parameter rows and the
     * FUNCTION/FUNCTIONPARAMETERS status, which writeFunctionParamStatus keys by the same pattern.
     */
    @Override
    public ProcedureParamInfo[] getFunctionParameters(String catalog, String schema, String pattern) throws Exception {
        synchronized (readLock()) {
            ConnectionContext connection = openConnection();
            try {
                catalog = normalizeCatalog(catalog);
                schema = normalizeSchema(schema);
                ProcedureParamInfo[] functionParams;
                CacheQuery query = this.funcParamTable.selectParameters(catalog, schema, pattern);
                try {
                    CacheResult resultSet = query.execute(connection);
                    functionParams = this.funcParamTable.readParameters(resultSet);
                } finally {
                    query.close();
                }
                if (functionParams != null && functionParams.length > 0) {
                    return functionParams;
                }
                String status;
                if (ConnectionStringParser.hasOption(this.connectionSource, "FunctionParameters")) {
                    status = queryFirstValue(connection, "FunctionParameters", null, null);
                } else {
                    status = queryStatusValue(connection, catalog, schema, pattern, "FUNCTION", "FUNCTIONPARAMETERS");
                }
                if (StringUtil.matches("E", status)) {
                    return new ProcedureParamInfo[0];
                }
                return null;
            } finally {
                releaseConnection(connection);
            }
        }
    }

    /**
     * Returns cached index rows if any; otherwise a TABLE/INDEXES status matching "E", which
     * writeIndexes stores for an empty array, gives an empty array, and anything else gives null.
     */
    @Override
    public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
        synchronized (readLock()) {
            ConnectionContext connection = openConnection();
            try {
                catalog = normalizeCatalog(catalog);
                schema = normalizeSchema(schema);
                IndexInfo[] indexes;
                CacheQuery query = this.indexTable.selectIndexes(catalog, schema, table);
                try {
                    CacheResult resultSet = query.execute(connection);
                    indexes = this.indexTable.readIndexes(resultSet);
                } finally {
                    query.close();
                }
                if (indexes != null && indexes.length > 0) {
                    return indexes;
                }
                String status;
                if (ConnectionStringParser.hasOption(this.connectionSource, "Indexes")) {
                    status = queryFirstValue(connection, "Indexes", null, null);
                } else {
                    status = queryStatusValue(connection, catalog, schema, table, "TABLE", "INDEXES");
                }
                if (StringUtil.matches("E", status)) {
                    return new IndexInfo[0];
                }
                return null;
            } finally {
                releaseConnection(connection);
            }
        }
    }

    /**
     * Replaces every cached catalog row and the ROOT/CATALOG status in one transaction: two
     * catalogs give rows numbered 1 and 2 and status "F", while null or an empty array deletes all
     * catalogs and stores "E", after which getCatalogs returns an empty array.
     */
    @Override
    public void putCatalogs(CatalogInfo[] catalogs) throws Exception {
        synchronized (writeLock()) {
            ConnectionContext connection = acquireWriteConnection();
            try {
                List tables = new ArrayList<>();
                tables.add(this.statusTable.getTableName());
                tables.add(this.objectTable.getTableName());
                // Locks the status and object tables for the write; any failure here, including a
                // connection that is not a LockableConnection, is ignored and the write goes ahead
                // without the lock.
                try {
                    ((LockableConnection) connection).lockTables(tables, 2);
                } catch (Exception e) {
                }
                // All catalog rows are deleted, not only the ones being replaced.
                CacheQuery query = this.objectTable.deleteCatalogs();
                try {
                    query.execute(connection);
                } finally {
                    query.close();
                }

                if (catalogs != null && catalogs.length > 0) {
                    SelectStatement prepared = this.objectTable.insertCatalogStatement();
                    // Rows are inserted only through a ConnectionContext. The status below is
                    // written either way.
                    if (connection instanceof ConnectionContext) {
                        // The parameter objects are built once and reused: each row only resets p0
                        // to p2 before addBatch, so p3 keeps the one timestamp taken here.
                        SqlParameter p0 = new SqlParameter("p0", Types.INTEGER, null);
                        SqlParameter p1 = new SqlParameter("p1", Types.VARCHAR, null);
                        SqlParameter p2 = new SqlParameter("p2", Types.VARCHAR, null);
                        SqlParameter p3 = new SqlParameter("p3", Types.TIMESTAMP, DateValue.now());
                        SqlParameterList params = new SqlParameterList(4);
                        params.add(p0);
                        params.add(p1);
                        params.add(p2);
                        params.add(p3);
                        ConnectionContext preparedConn = connection;
                        MetadataSerializer converter = new MetadataSerializer();
                        for (int i = 0; i < catalogs.length; i++) {
                            // p0 is a sequence number starting at 1, in input order.
                            p0.setValue(Integer.valueOf(1 + i));
                            p1.setValue(catalogs[i].getCatalogName());
                            p2.setValue(converter.serializeCatalog(catalogs[i]));
                            preparedConn.addBatch(null, prepared, params);
                        }
                        try {
                            // clearBatch runs even when the batch fails, so no queued rows stay on
                            // a connection that may be reused.
                            preparedConn.executeBatch();
                        } finally {
                            preparedConn.clearBatch();
                        }
                    }
                }

                List<String> childTypes = new ArrayList<>();
                childTypes.add("CATALOG");
                // Deletes, then inserts, replacing any earlier ROOT/CATALOG status with the new
                // one.
                query = this.statusTable.deleteStatusList(null, null, null, "ROOT", childTypes);
                try {
                    query.execute(connection);
                } finally {
                    query.close();
                }
                // "F" for at least one catalog, "E" for null or an empty array.
                String rootStatus = catalogs != null && catalogs.length > 0 ? "F" : "E";
                query = this.statusTable.insertStatus(null, null, null, "ROOT", "CATALOG", rootStatus);
                try {
                    query.execute(connection);
                } finally {
                    query.close();
                }
                // Unlocking happens before commit; as with locking, any failure is ignored.
                try {
                    ((LockableConnection) connection).unlockTables();
                } catch (Exception e) {
                }
                // Commit makes rows and status visible together; any failure above makes the catch
                // roll both back.
                connection.commit();
            } catch (Exception e) {
                if (this.logger != null) {
                    this.logger.log(1, LogCategory.CACHE,
                            "Error while insert CatalogInfo into the cache database. " + StringUtil.getMessage(e));
                }
                try {
                    connection.rollback();
                } catch (Exception rollbackErr) {
                    if (this.logger != null) {
                        this.logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringUtil.getMessage(e));
                    }
                }
                throw e;
            } finally {
                releaseWriteConnection(connection);
            }
        }
    }

    /**
     * Same pattern as putCatalogs for one catalog: replaces that catalog's schema rows and its
     * CATALOG/SCHEMA status, "F" for a non-empty array and "E" for null or empty.
     */
    @Override
    public void putSchemas(String catalog, SchemaInfo[] schemas) throws Exception {
        synchronized (writeLock()) {
            ConnectionContext connection = acquireWriteConnection();
            try {
                List tables = new ArrayList<>();
                tables.add(this.statusTable.getTableName());
                tables.add(this.objectTable.getTableName());
                try {
                    ((LockableConnection) connection).lockTables(tables, 2);
                } catch (Exception e) {
                }
                // Row deletion uses catalog as passed, while the status key below is normalized or
                // null.
                CacheQuery query = this.objectTable.deleteSchemas(catalog);
                try {
                    query.execute(connection);
                } finally {
                    query.close();
                }

                if (schemas != null && schemas.length > 0) {
                    SelectStatement prepared = this.objectTable.insertSchemaStatement();
                    if (connection instanceof ConnectionContext) {
                        SqlParameter p0 = new SqlParameter("p0", Types.INTEGER, null);
                        SqlParameter p1 = new SqlParameter("p1", Types.VARCHAR, null);
                        SqlParameter p2 = new SqlParameter("p2", Types.VARCHAR, null);
                        SqlParameter p3 = new SqlParameter("p3", Types.VARCHAR, null);
                        SqlParameter p4 = new SqlParameter("p4", Types.TIMESTAMP, DateValue.now());
                        SqlParameterList params = new SqlParameterList(5);
                        params.add(p0);
                        params.add(p1);
                        params.add(p2);
                        params.add(p3);
                        params.add(p4);
                        ConnectionContext preparedConn = connection;
                        MetadataSerializer converter = new MetadataSerializer();
                        for (int i = 0; i < schemas.length; i++) {
                            // Rows are numbered from 1 in input order; p4 carries one timestamp
                            // for the whole batch.
                            p0.setValue(Integer.valueOf(1 + i));
                            p1.setValue(schemas[i].getCatalogName());
                            p2.setValue(schemas[i].getSchemaName());
                            p3.setValue(converter.serializeSchema(schemas[i]));
                            preparedConn.addBatch(null, prepared, params);
                        }
                        try {
                            preparedConn.executeBatch();
                        } finally {
                            preparedConn.clearBatch();
                        }
                    }
                }

                String catalogForStatus;
                // With the "Schemas" option the schema status is stored once with a null catalog,
                // to match the option lookup in getSchemas.
                if (ConnectionStringParser.hasOption(this.connectionSource, "Schemas")) {
                    catalogForStatus = null;
                } else {
                    catalogForStatus = normalizeCatalog(catalog);
                }
                List<String> childTypes = new ArrayList<>();
                childTypes.add("SCHEMA");
                query = this.statusTable.deleteStatusList(catalogForStatus, null, null, "CATALOG", childTypes);
                try {
                    query.execute(connection);
                } finally {
                    query.close();
                }
                // Written even when schemas is null, so getSchemas then returns an empty array
                // instead of null.
                String catalogStatus = schemas != null && schemas.length > 0 ? "F" : "E";
                query = this.statusTable.insertStatus(catalogForStatus, null, null, "CATALOG", "SCHEMA", catalogStatus);
                try {
                    query.execute(connection);
                } finally {
                    query.close();
                }
                try {
                    ((LockableConnection) connection).unlockTables();
                } catch (Exception e) {
                }
                connection.commit();
            } catch (Exception e) {
                if (this.logger != null) {
                    this.logger.log(1, LogCategory.CACHE,
                            "Error while insert CatalogInfo into the cache database. " + StringUtil.getMessage(e));
                }
                try {
                    connection.rollback();
                } catch (Exception rollbackErr) {
                    if (this.logger != null) {
                        this.logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringUtil.getMessage(e));
                    }
                }
                throw e;
            } finally {
                releaseWriteConnection(connection);
            }
        }
    }

    /**
     * Replaces the table rows that match catalog, schema, pattern and types. Status rows are
     * rewritten only for a full listing, when pattern is null: each type gets "F" if tables is
     * non-empty or "E" if empty, and a null tables array clears those statuses and leaves them
     * unknown. With a pattern the rows change but no status is touched.
     */
    @Override
    public void putTables(String catalog, String schema, String pattern, String[] types, TableInfo[] tables) throws Exception {
        synchronized (writeLock()) {
            ConnectionContext connection = acquireWriteConnection();
            try {
                List tableNames = new ArrayList<>();
                tableNames.add(this.statusTable.getTableName());
                tableNames.add(this.objectTable.getTableName());
                try {
                    ((LockableConnection) connection).lockTables(tableNames, 2);
                } catch (Exception e) {
                }

                // Deletion comes before the types fallback below, so a null types array reaches
                // deleteTables unchanged.
                CacheQuery query = this.objectTable.deleteTables(catalog, schema, pattern, types);
                try {
                    query.execute(connection);
                } finally {
                    query.close();
                }

                if (tables != null && tables.length > 0) {
                    SelectStatement stmt = this.objectTable.insertTableStatement();
                    if (connection instanceof ConnectionContext) {
                        SqlParameter p0 = new SqlParameter("p0", Types.INTEGER, null);
                        SqlParameter p1 = new SqlParameter("p1", Types.VARCHAR, null);
                        SqlParameter p2 = new SqlParameter("p2", Types.VARCHAR, null);
                        SqlParameter p3 = new SqlParameter("p3", Types.VARCHAR, null);
                        SqlParameter p4 = new SqlParameter("p4", Types.VARCHAR, null);
                        SqlParameter p5 = new SqlParameter("p5", Types.VARCHAR, null);
                        SqlParameter p6 = new SqlParameter("p6", Types.VARCHAR, null);
                        SqlParameter p7 = new SqlParameter("p7", Types.BOOLEAN, null);
                        SqlParameter p8 = new SqlParameter("p8", Types.VARCHAR, null);
                        SqlParameter p9 = new SqlParameter("p9", Types.TIMESTAMP, DateValue.now());
                        SqlParameterList params = new SqlParameterList(10);
                        params.add(p0);
                        params.add(p1);
                        params.add(p2);
                        params.add(p3);
                        params.add(p4);
                        params.add(p5);
                        params.add(p6);
                        params.add(p7);
                        params.add(p8);
                        params.add(p9);
                        ConnectionContext preparedConn = connection;
                        MetadataSerializer converter = new MetadataSerializer();
                        for (int i = 0; i < tables.length; i++) {
                            // p0 numbers rows from 1; p1 to p8 come from each TableInfo, with p8
                            // its serialized form, and p9 one timestamp for the batch.
                            p0.setValue(Integer.valueOf(1 + i));
                            p1.setValue(tables[i].getCatalogName());
                            p2.setValue(tables[i].getSchemaName());
                            p3.setValue(tables[i].getTableName());
                            p4.setValue(tables[i].getTableType());
                            p5.setValue(tables[i].getRemarks());
                            p6.setValue(tables[i].getOwner());
                            p7.setValue(Boolean.valueOf(tables[i].isSystemTable()));
                            p8.setValue(converter.serializeTable(tables[i]));
                            preparedConn.addBatch(null, stmt, params);
                        }
                        try {
                            if (tables.length > 0) {
                                preparedConn.executeBatch();
                            }
                        } finally {
                            preparedConn.clearBatch();
                        }
                    }
                }

                if (pattern == null) {
                    String catalogForStatus = normalizeCatalog(catalog);
                    String schemaForStatus = normalizeSchema(schema);
                    // Falls back to the default table types here too, so the statuses written
                    // match the ones getTables reads for a null types argument.
                    if (types == null) {
                        types = defaultTableTypes.toArray(new String[defaultTableTypes.size()]);
                    }
                    List<String> childTypes = new ArrayList<>();
                    for (int i = 0; i < types.length; i++) {
                        childTypes.add(types[i]);
                    }
                    // All old statuses for the listed types go first, so a null tables array
                    // leaves them absent.
                    query = this.statusTable.deleteStatusList(catalogForStatus, schemaForStatus, null, "SCHEMA", childTypes);
                    try {
                        query.execute(connection);
                    } finally {
                        query.close();
                    }
                    if (tables != null) {
                        // One status value is shared by every type, even if the rows hold only
                        // some of them: with types TABLE and VIEW and a single TABLE row, both
                        // types are marked "F".
                        String status = tables.length > 0 ? "F" : "E";
                        for (int i = 0; i < types.length; i++) {
                            query = this.statusTable.insertStatus(catalogForStatus, schemaForStatus, null, "SCHEMA", types[i], status);
                            try {
                                query.execute(connection);
                            } finally {
                                query.close();
                            }
                        }
                    }
                }
                try {
                    ((LockableConnection) connection).unlockTables();
                } catch (Exception e) {
                }
                connection.commit();
            } catch (Exception e) {
                if (this.logger != null) {
                    this.logger.log(1, LogCategory.CACHE,
                            "Error while insert TableInfo into the cache database. " + StringUtil.getMessage(e));
                }
                try {
                    connection.rollback();
                } catch (Exception rollbackErr) {
                    if (this.logger != null) {
                        this.logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringUtil.getMessage(e));
                    }
                }
                throw e;
            } finally {
                releaseWriteConnection(connection);
            }
        }
    }

    /**
     * Replaces matching procedure rows and, when pattern is null, the SCHEMA/PROCEDURE status: "F"
     * for a non-empty array, "E" for null or empty. Under the Procedures option the status is
     * stored with null catalog and schema, the single row getProcedures reads under that option.
     */
    @Override
    public void putProcedures(String catalog, String schema, String pattern, ProcedureInfo[] procedures) throws Exception {
        synchronized (writeLock()) {
            ConnectionContext connection = acquireWriteConnection();
            try {
                List tableNames = new ArrayList<>();
                tableNames.add(this.statusTable.getTableName());
                tableNames.add(this.objectTable.getTableName());
                try {
                    ((LockableConnection) connection).lockTables(tableNames, 2);
                } catch (Exception e) {
                }

                CacheQuery query = this.objectTable.deleteProcedures(catalog, schema, pattern);
                try {
                    query.execute(connection);
                } finally {
                    query.close();
                }

                if (procedures != null && procedures.length > 0) {
                    SelectStatement stmt = this.objectTable.insertProcedureStatement();
                    if (connection instanceof ConnectionContext) {
                        SqlParameter p0 = new SqlParameter("p0", Types.INTEGER, null);
                        SqlParameter p1 = new SqlParameter("p1", Types.VARCHAR, null);
                        SqlParameter p2 = new SqlParameter("p2", Types.VARCHAR, null);
                        SqlParameter p3 = new SqlParameter("p3", Types.VARCHAR, null);
                        SqlParameter p4 = new SqlParameter("p4", Types.VARCHAR, null);
                        SqlParameter p5 = new SqlParameter("p5", Types.VARCHAR, null);
                        SqlParameter p6 = new SqlParameter("p6", Types.VARCHAR, null);
                        SqlParameter p7 = new SqlParameter("p7", Types.TIMESTAMP, DateValue.now());
                        SqlParameterList params = new SqlParameterList(10);
                        params.add(p0);
                        params.add(p1);
                        params.add(p2);
                        params.add(p3);
                        params.add(p4);
                        params.add(p5);
                        params.add(p6);
                        params.add(p7);
                        ConnectionContext preparedConn = connection;
                        MetadataSerializer converter = new MetadataSerializer();
                        for (int i = 0; i < procedures.length; i++) {
                            // Rows are numbered from 1; p6 holds the serialized ProcedureInfo and
                            // p7 one timestamp for the batch.
                            p0.setValue(Integer.valueOf(1 + i));
                            p1.setValue(procedures[i].getCatalogName());
                            p2.setValue(procedures[i].getSchemaName());
                            p3.setValue(procedures[i].getProcedureName());
                            p4.setValue(procedures[i].getRemarks());
                            p5.setValue(procedures[i].getSpecificName());
                            p6.setValue(converter.serializeProcedure(procedures[i]));
                            preparedConn.addBatch(null, stmt, params);
                        }
                        try {
                            preparedConn.executeBatch();
                        } finally {
                            preparedConn.clearBatch();
                        }
                    }
                }

                if (pattern == null) {
                    String catalogForStatus;
                    String schemaForStatus;
                    if (ConnectionStringParser.hasOption(this.connectionSource, "Procedures")) {
                        catalogForStatus = null;
                        schemaForStatus = null;
                    } else {
                        catalogForStatus = normalizeCatalog(catalog);
                        schemaForStatus = normalizeSchema(schema);
                    }
                    List<String> childTypes = new ArrayList<>();
                    childTypes.add("PROCEDURE");
                    query = this.statusTable.deleteStatusList(catalogForStatus, schemaForStatus, null, "SCHEMA", childTypes);
                    try {
                        query.execute(connection);
                    } finally {
                        query.close();
                    }
                    // Unlike putTables, a null array here still stores "E".
                    String status = procedures != null && procedures.length > 0 ? "F" : "E";
                    query = this.statusTable.insertStatus(catalogForStatus, schemaForStatus, null, "SCHEMA", "PROCEDURE", status);
                    try {
                        query.execute(connection);
                    } finally {
                        query.close();
                    }
                }
                try {
                    ((LockableConnection) connection).unlockTables();
                } catch (Exception e) {
                }
                connection.commit();
            } catch (Exception e) {
                if (this.logger != null) {
                    this.logger.log(1, LogCategory.CACHE,
                            "Error while insert TableInfo into the cache database. " + StringUtil.getMessage(e));
                }
                try {
                    connection.rollback();
                } catch (Exception rollbackErr) {
                    if (this.logger != null) {
                        this.logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringUtil.getMessage(e));
                    }
                }
                throw e;
            } finally {
                releaseWriteConnection(connection);
            }
        }
    }

    /**
     * Writes rows and status through writeFunctions and writeFunctionStatus on the same
     * connection, so both commit or roll back together.
     */
    @Override
    public void putFunctions(String catalog, String schema, String pattern, ProcedureInfo[] functions) throws Exception {
        synchronized (writeLock()) {
            ConnectionContext connection = acquireWriteConnection();
            try {
                List tableNames = new ArrayList<>();
                tableNames.add(this.statusTable.getTableName());
                tableNames.add(this.objectTable.getTableName());
                try {
                    ((LockableConnection) connection).lockTables(tableNames, 2);
                } catch (Exception e) {
                }
                writeFunctions(connection, catalog, schema, pattern, functions);
                writeFunctionStatus(connection, catalog, schema, pattern, functions);
                try {
                    ((LockableConnection) connection).unlockTables();
                } catch (Exception e) {
                }
                connection.commit();
            } catch (Exception e) {
                if (this.logger != null) {
                    this.logger.log(1, LogCategory.CACHE,
                            "Error while insert TableInfo into the cache database. " + StringUtil.getMessage(e));
                }
                try {
                    connection.rollback();
                } catch (Exception rollbackErr) {
                    if (this.logger != null) {
                        this.logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringUtil.getMessage(e));
                    }
                }
                throw e;
            } finally {
                releaseWriteConnection(connection);
            }
        }
    }

    /**
     * Locks the status and column tables, then writeColumns replaces this table's column rows and
     * status in the open transaction.
     */
    @Override
    public void putColumns(String catalog, String schema, String table, ColumnInfo[] columns) throws Exception {
        synchronized (writeLock()) {
            ConnectionContext connection = acquireWriteConnection();
            try {
                List tableNames = new ArrayList<>();
                tableNames.add(this.statusTable.getTableName());
                tableNames.add(this.columnTable.getTableName());
                try {
                    ((LockableConnection) connection).lockTables(tableNames, 2);
                } catch (Exception e) {
                }
                writeColumns(connection, catalog, schema, table, columns);
                try {
                    ((LockableConnection) connection).unlockTables();
                } catch (Exception e) {
                }
                connection.commit();
            } catch (Exception e) {
                if (this.logger != null) {
                    this.logger.log(1, LogCategory.CACHE,
                            "Error while insert ColumnInfo into the cache database. " + StringUtil.getMessage(e));
                }
                try {
                    connection.rollback();
                } catch (Exception rollbackErr) {
                    if (this.logger != null) {
                        this.logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringUtil.getMessage(e));
                    }
                }
                throw e;
            } finally {
                releaseWriteConnection(connection);
            }
        }
    }

    /**
     * Replaces the parameter rows matching catalog, schema and pattern, then the
     * PROCEDURE/PROCEDUREPARAMETERS status keyed by normalized catalog and schema with pattern as
     * the name. Only an empty array stores a status, "E"; a non-empty array leaves no status row,
     * since the rows answer the next read, and null leaves it unknown.
     */
    @Override
    public void putProcedureParameters(String catalog, String schema, String pattern, ProcedureParamInfo[] params) throws Exception {
        synchronized (writeLock()) {
            ConnectionContext connection = acquireWriteConnection();
            try {
                List tableNames = new ArrayList<>();
                tableNames.add(this.statusTable.getTableName());
                tableNames.add(this.spParamTable.getTableName());
                try {
                    ((LockableConnection) connection).lockTables(tableNames, 2);
                } catch (Exception e) {
                }

                CacheQuery query = this.spParamTable.deleteParameters(catalog, schema, pattern);
                try {
                    query.execute(connection);
                } finally {
                    query.close();
                }
                if (params != null && params.length > 0) {
                    SelectStatement stmt = this.spParamTable.insertStatement();
                    if (connection instanceof ConnectionContext) {
                        SqlParameter p0 = new SqlParameter("p0", Types.INTEGER, null);
                        SqlParameter p1 = new SqlParameter("p1", Types.INTEGER, null);
                        SqlParameter p2 = new SqlParameter("p2", Types.VARCHAR, null);
                        SqlParameter p3 = new SqlParameter("p3", Types.VARCHAR, null);
                        SqlParameter p4 = new SqlParameter("p4", Types.VARCHAR, null);
                        SqlParameter p5 = new SqlParameter("p5", Types.VARCHAR, null);
                        SqlParameter p6 = new SqlParameter("p6", Types.VARCHAR, null);
                        SqlParameter p7 = new SqlParameter("p7", Types.INTEGER, null);
                        SqlParameter p8 = new SqlParameter("p8", Types.INTEGER, null);
                        SqlParameter p9 = new SqlParameter("p9", Types.INTEGER, null);
                        SqlParameter p10 = new SqlParameter("p10", Types.INTEGER, null);
                        SqlParameter p11 = new SqlParameter("p11", Types.INTEGER, null);
                        SqlParameter p12 = new SqlParameter("p12", Types.BOOLEAN, null);
                        SqlParameter p13 = new SqlParameter("p13", Types.BOOLEAN, null);
                        SqlParameter p14 = new SqlParameter("p14", Types.VARCHAR, null);
                        SqlParameter p15 = new SqlParameter("p15", Types.VARCHAR, null);
                        SqlParameter p16 = new SqlParameter("p16", Types.VARCHAR, null);
                        SqlParameter p17 = new SqlParameter("p17", Types.TIMESTAMP, DateValue.now());
                        SqlParameterList params2 = new SqlParameterList(18);
                        params2.add(p0);
                        params2.add(p1);
                        params2.add(p2);
                        params2.add(p3);
                        params2.add(p4);
                        params2.add(p5);
                        params2.add(p6);
                        params2.add(p7);
                        params2.add(p8);
                        params2.add(p9);
                        params2.add(p10);
                        params2.add(p11);
                        params2.add(p12);
                        params2.add(p13);
                        params2.add(p14);
                        params2.add(p15);
                        params2.add(p16);
                        params2.add(p17);
                        ConnectionContext preparedConn = connection;
                        MetadataSerializer converter = new MetadataSerializer();
                        for (int i = 0; i < params.length; i++) {
                            ProcedureParamInfo param = params[i];
                            // p0 numbers rows from 1, while p1 holds each parameter's own ordinal
                            // position; p16 is its serialized form and p17 one timestamp for the
                            // batch.
                            p0.setValue(Integer.valueOf(1 + i));
                            p1.setValue(Integer.valueOf(param.getOrdinalPosition()));
                            p2.setValue(param.getCatalogName());
                            p3.setValue(param.getSchemaName());
                            p4.setValue(param.getProcedureName());
                            p5.setValue(param.getParameterName());
                            p6.setValue(param.getParameterMode());
                            p7.setValue(Integer.valueOf(param.getDataType()));
                            p8.setValue(Integer.valueOf(param.getPrecision()));
                            p9.setValue(Integer.valueOf(param.getScale()));
                            p10.setValue(Integer.valueOf(param.getLength()));
                            p11.setValue(Integer.valueOf(param.getRadix()));
                            p12.setValue(Boolean.valueOf(param.isNullable()));
                            p13.setValue(Boolean.valueOf(param.isReturnValue()));
                            p14.setValue(param.getTypeName());
                            p15.setValue(param.getDefaultValue());
                            p16.setValue(converter.serializeParameter(param));
                            preparedConn.addBatch(null, stmt, params2);
                        }
                        try {
                            preparedConn.executeBatch();
                        } finally {
                            preparedConn.clearBatch();
                        }
                    }
                }

                String catalogForStatus = normalizeCatalog(catalog);
                String schemaForStatus = normalizeSchema(schema);
                // With the SPParameters option one null-keyed status row is deleted and rewritten
                // for all procedures, the single row getProcedureParameters reads then.
                boolean useCatalogWildcard = ConnectionStringParser.hasOption(this.connectionSource, "SPParameters");
                if (useCatalogWildcard) {
                    query = this.statusTable.deleteStatus(null, null, null, "PROCEDURE", new String[] { "PROCEDUREPARAMETERS" });
                } else {
                    query = this.statusTable.deleteStatus(catalogForStatus, schemaForStatus, pattern, "PROCEDURE",
                            new String[] { "PROCEDUREPARAMETERS" });
                }
                try {
                    query.execute(connection);
                } finally {
                    query.close();
                }
                // Fixed at "E" because a status is written only when the array is empty.
                String status = "E";
                if (params != null && params.length == 0) {
                    if (useCatalogWildcard) {
                        query = this.statusTable.insertStatus(null, null, null, "PROCEDURE", "PROCEDUREPARAMETERS", status);
                    } else {
                        query = this.statusTable.insertStatus(catalogForStatus, schemaForStatus, pattern, "PROCEDURE",
                                "PROCEDUREPARAMETERS", status);
                    }
                    try {
                        query.execute(connection);
                    } finally {
                        query.close();
                    }
                }
                try {
                    ((LockableConnection) connection).unlockTables();
                } catch (Exception e) {
                }
                connection.commit();
            } catch (Exception e) {
                if (this.logger != null) {
                    this.logger.log(1, LogCategory.CACHE,
                            "Error while insert SpParameterInfo into the cache database. " + StringUtil.getMessage(e));
                }
                try {
                    connection.rollback();
                } catch (Exception rollbackErr) {
                    if (this.logger != null) {
                        this.logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringUtil.getMessage(e));
                    }
                }
                throw e;
            } finally {
                releaseWriteConnection(connection);
            }
        }
    }

    /**
     * Same as putProcedureParameters for functions, split into writeFunctionParameters and
     * writeFunctionParamStatus, both inside this transaction.
     */
    @Override
    public void putFunctionParameters(String catalog, String schema, String pattern, ProcedureParamInfo[] params) throws Exception {
        synchronized (writeLock()) {
            ConnectionContext connection = acquireWriteConnection();
            try {
                List tableNames = new ArrayList<>();
                tableNames.add(this.statusTable.getTableName());
                tableNames.add(this.funcParamTable.getTableName());
                try {
                    ((LockableConnection) connection).lockTables(tableNames, 2);
                } catch (Exception e) {
                }
                writeFunctionParameters(connection, catalog, schema, pattern, params);
                writeFunctionParamStatus(connection, catalog, schema, pattern, params);
                try {
                    ((LockableConnection) connection).unlockTables();
                } catch (Exception e) {
                }
                connection.commit();
            } catch (Exception e) {
                if (this.logger != null) {
                    this.logger.log(1, LogCategory.CACHE,
                            "Error while insert SpParameterInfo into the cache database. " + StringUtil.getMessage(e));
                }
                try {
                    connection.rollback();
                } catch (Exception rollbackErr) {
                    if (this.logger != null) {
                        this.logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringUtil.getMessage(e));
                    }
                }
                throw e;
            } finally {
                releaseWriteConnection(connection);
            }
        }
    }

    /**
     * Locks the status and index tables, then writeIndexes replaces the rows and status for this
     * table.
     */
    @Override
    public void putIndexes(String catalog, String schema, String table, IndexInfo[] indexes) throws Exception {
        synchronized (writeLock()) {
            ConnectionContext connection = acquireWriteConnection();
            try {
                List tableNames = new ArrayList<>();
                tableNames.add(this.statusTable.getTableName());
                tableNames.add(this.indexTable.getTableName());
                try {
                    ((LockableConnection) connection).lockTables(tableNames, 2);
                } catch (Exception e) {
                }
                writeIndexes(connection, catalog, schema, table, indexes);
                try {
                    ((LockableConnection) connection).unlockTables();
                } catch (Exception e) {
                }
                connection.commit();
            } catch (Exception e) {
                if (this.logger != null) {
                    this.logger.log(1, LogCategory.CACHE,
                            "Error while insert IndexInfo into the cache database. " + StringUtil.getMessage(e));
                }
                try {
                    connection.rollback();
                } catch (Exception rollbackErr) {
                    if (this.logger != null) {
                        this.logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringUtil.getMessage(e));
                    }
                }
                throw e;
            } finally {
                releaseWriteConnection(connection);
            }
        }
    }

    /**
     * Returns the fixed CacheDefaults value; no property is read.
     */
    @Override
    public long getTimeout() {
        return CacheDefaults.TIMEOUT;
    }

    /**
     * Per-object locks from the shared pool, separate from the instance-wide locks readLock
     * returns; ensureInitialized makes sure the pool exists first.
     */
    @Override
    public Object getObjectReadLock(String catalog, String schema, String name, String type) throws Exception {
        ensureInitialized();
        return this.metaPool.getReadLock(catalog, schema, name, type);
    }

    @Override
    public Object getObjectWriteLock(String catalog, String schema, String name, String type) throws Exception {
        ensureInitialized();
        return this.metaPool.getWriteLock(catalog, schema, name, type);
    }

    /**
     * One lock for the whole cache, requested with all-null keys; every read method and close
     * synchronize on the object it returns.
     */
    private Object readLock() throws Exception {
        ensureInitialized();
        return this.lockProvider.getReadLock(null, null, null, null);
    }

    /**
     * Counterpart of readLock for writes; every put method, clearMetadata and the closing of
     * transactionConnection synchronize on the object it returns.
     */
    private Object writeLock() throws Exception {
        ensureInitialized();
        return this.lockProvider.getWriteLock(null, null, null, null);
    }

    /**
     * Creates the pool and lock holder lazily and only once per instance. The outer null check
     * skips the monitor on the common path, and the inner checks stop two threads from both
     * creating them. Both come from the static cacheFactory under cacheKey, so they are shared
     * across instances with the same key.
     */
    private void ensureInitialized() {
        if (this.metaPool == null || this.lockProvider == null) {
            synchronized (this.lock) {
                if (this.metaPool == null) {
                    // Pool settings are loaded from connectionSource only when the pool is
                    // created, not on later calls.
                    CacheSettings props = CacheSettingsLoader.load(connectionSource);
                    this.metaPool = cacheFactory.createPool(this.cacheKey, props, poolContext, poolListener);
                }
                if (this.lockProvider == null) {
                    this.lockProvider = cacheFactory.createLockHolder(this.cacheKey);
                }
            }
        }
    }

    // "F" (entries cached) wins over "E" (cached as empty); a missing status makes the result unknown.
    private static String mergeStatus(String previous, String current) {
        if (current == null) {
            return null;
        }
        // An "E" sets the result only when nothing came before it: (null, "E") gives "E", while
        // ("F", "E") keeps "F".
        if (current.equals("E") && previous == null) {
            return "E";
        }
        if (current.equals("F")) {
            return "F";
        }
        // Any other non-null value keeps the previous result, so ("E", "X") stays "E".
        return previous;
    }

    /**
     * Replaces the column rows for one table and its TABLE/COLUMNS status without committing; the
     * caller owns the transaction. Under the Columns option one shared null-keyed status is
     * rewritten as "F" or "E" from this one table's columns, so the latest write sets it for every
     * table.
     */
    private void writeColumns(ConnectionContext connection, String catalog, String schema, String table, ColumnInfo[] columns) throws Exception {
        CacheQuery query = this.columnTable.deleteColumns(catalog, schema, table);
        try {
            query.execute(connection);
        } finally {
            query.close();
        }

        if (columns != null && columns.length > 0) {
            SelectStatement prepared = this.columnTable.insertStatement();
            if (connection instanceof ConnectionContext) {
                SqlParameter p0 = new SqlParameter("p0", Types.INTEGER, null);
                SqlParameter p1 = new SqlParameter("p1", Types.VARCHAR, null);
                SqlParameter p2 = new SqlParameter("p2", Types.VARCHAR, null);
                SqlParameter p3 = new SqlParameter("p3", Types.VARCHAR, null);
                SqlParameter p4 = new SqlParameter("p4", Types.VARCHAR, null);
                SqlParameter p5 = new SqlParameter("p5", Types.INTEGER, null);
                SqlParameter p6 = new SqlParameter("p6", Types.INTEGER, null);
                SqlParameter p7 = new SqlParameter("p7", Types.INTEGER, null);
                SqlParameter p8 = new SqlParameter("p8", Types.INTEGER, null);
                SqlParameter p9 = new SqlParameter("p9", Types.INTEGER, null);
                SqlParameter p10 = new SqlParameter("p10", Types.BOOLEAN, null);
                SqlParameter p11 = new SqlParameter("p11", Types.BOOLEAN, null);
                SqlParameter p12 = new SqlParameter("p12", Types.BOOLEAN, null);
                SqlParameter p13 = new SqlParameter("p13", Types.BOOLEAN, null);
                SqlParameter p14 = new SqlParameter("p14", Types.BOOLEAN, null);
                SqlParameter p15 = new SqlParameter("p15", Types.BOOLEAN, null);
                SqlParameter p16 = new SqlParameter("p16", Types.BOOLEAN, null);
                SqlParameter p17 = new SqlParameter("p17", Types.VARCHAR, null);
                SqlParameter p18 = new SqlParameter("p18", Types.VARCHAR, null);
                SqlParameter p19 = new SqlParameter("p19", Types.VARCHAR, null);
                SqlParameter p20 = new SqlParameter("p20", Types.TIMESTAMP, DateValue.now());
                SqlParameterList params = new SqlParameterList(21);
                params.add(p0);
                params.add(p1);
                params.add(p2);
                params.add(p3);
                params.add(p4);
                params.add(p5);
                params.add(p6);
                params.add(p7);
                params.add(p8);
                params.add(p9);
                params.add(p10);
                params.add(p11);
                params.add(p12);
                params.add(p13);
                params.add(p14);
                params.add(p15);
                params.add(p16);
                params.add(p17);
                params.add(p18);
                params.add(p19);
                params.add(p20);
                ConnectionContext preparedConn = connection;
                MetadataSerializer converter = new MetadataSerializer();
                for (int i = 0; i < columns.length; i++) {
                    ColumnInfo column = columns[i];
                    // p0 is the column's own ordinal position, not a loop counter; p19 holds the
                    // serialized ColumnInfo and p20 one timestamp for the batch.
                    p0.setValue(Integer.valueOf(column.getOrdinalPosition()));
                    p1.setValue(column.getCatalogName());
                    p2.setValue(column.getSchemaName());
                    p3.setValue(column.getTableName());
                    p4.setValue(column.getName());
                    p5.setValue(Integer.valueOf(column.getDataType()));
                    p6.setValue(Integer.valueOf(column.getColumnSize()));
                    p7.setValue(Integer.valueOf(column.getScale()));
                    p8.setValue(Integer.valueOf(column.getPrecision()));
                    p9.setValue(Integer.valueOf(column.getScale()));
                    p10.setValue(Boolean.valueOf(column.isNullable()));
                    p11.setValue(Boolean.valueOf(column.isAutoIncrement()));
                    p12.setValue(Boolean.valueOf(column.isKey()));
                    p13.setValue(Boolean.valueOf(column.isUnique()));
                    p14.setValue(Boolean.valueOf(column.isReadOnly()));
                    p15.setValue(Boolean.valueOf(column.isSearchable()));
                    p16.setValue(Boolean.valueOf(column.isCaseSensitive()));
                    p17.setValue(column.getTypeName());
                    p18.setValue(column.getDefaultValue());
                    p19.setValue(converter.serializeColumn(column));
                    preparedConn.addBatch(null, prepared, params);
                }
                try {
                    preparedConn.executeBatch();
                } finally {
                    preparedConn.clearBatch();
                }
            }
        }

        String catalogForStatus = normalizeCatalog(catalog);
        String schemaForStatus = normalizeSchema(schema);
        // With the Columns option the status is deleted and written with null keys, the row
        // getColumns reads through queryFirstValue.
        boolean useCatalogWildcard = ConnectionStringParser.hasOption(this.connectionSource, "Columns");
        if (useCatalogWildcard) {
            query = this.statusTable.deleteStatus(null, null, null, "TABLE", new String[] { "COLUMNS" });
        } else {
            query = this.statusTable.deleteStatus(catalogForStatus, schemaForStatus, table, "TABLE", new String[] { "COLUMNS" });
        }
        try {
            query.execute(connection);
        } finally {
            query.close();
        }

        // A null array leaves no status at all, so getColumns treats the table as unknown.
        if (columns != null) {
            CacheQuery statusUpdater = null;
            if (useCatalogWildcard) {
                if (columns.length == 0) {
                    statusUpdater = this.statusTable.insertStatus(null, null, null, "TABLE", "COLUMNS", "E");
                } else if (columns.length > 0) {
                    statusUpdater = this.statusTable.insertStatus(null, null, null, "TABLE", "COLUMNS", "F");
                }
            }
            // Without the option an empty array stores "E" for this table, so getColumns returns
            // an empty array for it.
            if (!useCatalogWildcard && columns.length == 0) {
                statusUpdater = this.statusTable.insertStatus(catalogForStatus, schemaForStatus, table, "TABLE", "COLUMNS", "E");
            }
            // Without the option a non-empty array inserts no status; getColumns finds the rows
            // instead.
            if (statusUpdater != null) {
                try {
                    statusUpdater.execute(connection);
                } finally {
                    statusUpdater.close();
                }
            }
        }
    }

    /**
     * Replaces the index rows and TABLE/INDEXES status for one table inside the caller's
     * transaction. Only an empty array stores a status, "E"; a non-empty one stores rows only, and
     * null leaves the table unknown.
     */
    private void writeIndexes(ConnectionContext connection, String catalog, String schema, String table, IndexInfo[] indexes) throws Exception {
        CacheQuery query = this.indexTable.deleteIndexes(catalog, schema, table);
        try {
            query.execute(connection);
        } finally {
            query.close();
        }

        if (indexes != null && indexes.length > 0) {
            SelectStatement prepared = this.indexTable.insertStatement();
            if (connection instanceof ConnectionContext) {
                // Parameters are reached by position through params.get; p0 numbers rows from 0
                // here, p1 holds each index's own ordinal position and p12 one timestamp for the
                // batch.
                SqlParameterList params = new SqlParameterList(13);
                params.add(new SqlParameter("p0", Types.INTEGER, null));
                params.add(new SqlParameter("p1", Types.INTEGER, null));
                params.add(new SqlParameter("p2", Types.VARCHAR, null));
                params.add(new SqlParameter("p3", Types.VARCHAR, null));
                params.add(new SqlParameter("p4", Types.VARCHAR, null));
                params.add(new SqlParameter("p5", Types.VARCHAR, null));
                params.add(new SqlParameter("p6", Types.VARCHAR, null));
                params.add(new SqlParameter("p7", Types.VARCHAR, null));
                params.add(new SqlParameter("p8", Types.BOOLEAN, null));
                params.add(new SqlParameter("p9", Types.BOOLEAN, null));
                params.add(new SqlParameter("p10", Types.INTEGER, null));
                params.add(new SqlParameter("p11", Types.VARCHAR, null));
                params.add(new SqlParameter("p12", Types.TIMESTAMP, DateValue.now()));
                ConnectionContext preparedConn = connection;
                MetadataSerializer converter = new MetadataSerializer();
                for (int i = 0; i < indexes.length; i++) {
                    IndexInfo info = indexes[i];
                    params.get(0).setValue(Integer.valueOf(i));
                    params.get(1).setValue(Integer.valueOf(info.getOrdinalPosition()));
                    params.get(2).setValue(info.getCatalogName());
                    params.get(3).setValue(info.getSchemaName());
                    params.get(4).setValue(info.getTableName());
                    params.get(5).setValue(info.getIndexName());
                    params.get(6).setValue(info.getColumnName());
                    params.get(7).setValue(info.getSortOrder());
                    params.get(8).setValue(Boolean.valueOf(info.isUnique()));
                    params.get(9).setValue(Boolean.valueOf(info.isPrimaryKey()));
                    params.get(10).setValue(Integer.valueOf(info.getColumnPosition()));
                    params.get(11).setValue(converter.serializeIndex(info));
                    preparedConn.addBatch(null, prepared, params);
                }
                try {
                    preparedConn.executeBatch();
                } finally {
                    preparedConn.clearBatch();
                }
            }
        }

        String catalogForStatus = normalizeCatalog(catalog);
        String schemaForStatus = normalizeSchema(schema);
        // The status child type is "INDEXES", the key getIndexes reads.
        query = this.statusTable.deleteStatus(catalogForStatus, schemaForStatus, table, "TABLE", new String[] { "INDEXES" });
        try {
            query.execute(connection);
        } finally {
            query.close();
        }

        // Only an empty array is recorded, as "E"; getIndexes then returns an empty array rather
        // than null.
        if (indexes != null && indexes.length == 0) {
            query = this.statusTable.insertStatus(catalogForStatus, schemaForStatus, table, "TABLE", "INDEXES", "E");
            try {
                query.execute(connection);
            } finally {
                query.close();
            }
        }
    }

    /**
     * For each table it sets the expiry, asks the cache database for the table's columns, and
     * issues the create statement for tables not found, all in one committed transaction on the
     * write connection.
     */
    private void createCacheTables(ConnectionContext realDbConnection, CacheTable[] tables) throws Exception {
        long expireTime = 0;
        long configuredMinutes = connectionSource.getIntProperty("DbCacheExpireTime", 0);
        if (configuredMinutes > 0) {
            // The property is in minutes and stored in milliseconds: 30 becomes 30 * 60 * 1000 =
            // 1,800,000, computed in long arithmetic since configuredMinutes is long; zero or
            // negative leaves expireTime at 0.
            expireTime = configuredMinutes * 60 * 1000;
        }

        List<CacheTable> missing = new ArrayList<>();
        for (int i = 0; i < tables.length; i++) {
            boolean exists = false;
            CacheTable table = tables[i];
            try {
                // Expiry is set before the existence check, so a table gets it even when the check
                // throws.
                table.setExpireTime(expireTime);
                ColumnInfo[] cols = realDbConnection.getColumns(table.getTableName().getCatalog(), table.getTableName().getSchema(),
                        table.getTableName().getName(), (String) null);
                // A table counts as existing only if at least one column comes back; an exception
                // is logged as a warning and the table is treated as missing, so its create
                // statement is tried.
                exists = cols != null && cols.length > 0;
            } catch (Exception e) {
                if (this.logger != null) {
                    this.logger.log(2, LogCategory.CACHE,
                            "Warning. It's unable to find the table " + table.getTableName().getFullName() + ". \r\n" + StringUtil.getMessage(e));
                }
            }
            if (!exists) {
                if (missing == null) {
                    missing = new ArrayList<>();
                }
                missing.add(table);
            }
        }

        if (missing != null) {
            // The write connection is acquired and committed whenever this point is reached; with
            // no missing tables the loop runs zero times.
            ConnectionContext connection = acquireWriteConnection();
            try {
                for (int i = 0; i < missing.size(); i++) {
                    CacheQuery creator = missing.get(i).createTableQuery();
                    try {
                        creator.execute(connection);
                    } finally {
                        creator.close();
                    }
                }
                // All create statements commit together, or none do after the rollback below.
                connection.commit();
            } catch (Exception e) {
                if (this.logger != null) {
                    this.logger.log(1, LogCategory.CACHE, StringUtil.getMessage(e));
                }
                try {
                    connection.rollback();
                } catch (Exception rollbackErr) {
                    if (this.logger != null) {
                        this.logger.log(1, LogCategory.CACHE, StringUtil.getMessage(e));
                    }
                }
                // Failures are rethrown as a metadata error wrapping the cause, after the
                // rollback.
                throw new ProcessingException(new ErrorInfo(ErrorCategory.METADATA, 0, "Unable to create cache tables."), e);
            } finally {
                releaseWriteConnection(connection);
            }
        }
    }

    /**
     * Callers pass catalog, schema, object name, parent level and child type in the order
     * insertStatus takes them, and get back the first column of the first matching status row, or
     * null when none matches.
     */
    private String queryStatusValue(ConnectionContext connection, String nodeType, String nodeName,
            String childType, String path, String defaultValue) throws Exception {
        CacheQuery query = this.statusTable.selectStatus(nodeType, nodeName, childType, path, defaultValue);
        try {
            CacheResult resultSet = query.execute(connection);
            if (!resultSet.next()) {
                return null;
            }
            return (String) resultSet.getValue(0, Types.VARCHAR);
        } finally {
            query.close();
        }
    }

    /**
     * Maps an option name to a status lookup with null catalog, schema and name, the rows written
     * when that option is set. Only "Tables" uses nodeName, as its child type; childType is never
     * read.
     */
    private String queryFirstValue(ConnectionContext connection, String nodeType, String nodeName, String childType) throws Exception {
        CacheQuery query;
        if (nodeType.equals("Catalogs")) {
            query = this.statusTable.selectStatus(null, null, null, "ROOT", "CATALOG");
        } else if (nodeType.equals("Schemas")) {
            query = this.statusTable.selectStatus(null, null, null, "CATALOG", "SCHEMA");
        } else if (nodeType.equals("Tables")) {
            query = this.statusTable.selectStatus(null, null, null, "SCHEMA", nodeName);
        } else if (nodeType.equals("Columns")) {
            query = this.statusTable.selectStatus(null, null, null, "TABLE", "COLUMNS");
        } else if (nodeType.equals("Procedures")) {
            query = this.statusTable.selectStatus(null, null, null, "SCHEMA", "PROCEDURE");
        } else if (nodeType.equals("SPParameters")) {
            query = this.statusTable.selectStatus(null, null, null, "PROCEDURE", "PROCEDUREPARAMETERS");
        } else if (nodeType.equals("Functions")) {
            query = this.statusTable.selectStatus(null, null, null, "SCHEMA", "FUNCTION");
        } else if (nodeType.equals("FunctionParameters")) {
            query = this.statusTable.selectStatus(null, null, null, "FUNCTION", "FUNCTIONPARAMETERS");
        } else if (nodeType.equals("Indexes")) {
            query = this.statusTable.selectStatus(null, null, null, "TABLE", "INDEXES");
        } else {
            // An option name outside the listed ones throws instead of returning null.
            throw ErrorMessages.newError(0, ErrorCategory.METADATA, "Unsupported.");
        }
        try {
            CacheResult resultSet = query.execute(connection);
            // No row means unknown, which the get methods pass on as null.
            if (!resultSet.next()) {
                return null;
            }
            return (String) resultSet.getValue(0, Types.VARCHAR);
        } finally {
            query.close();
        }
    }

    /**
     * Deletes function rows matching catalog, schema and pattern and batch-inserts the new ones
     * numbered from 1; no status row is touched here.
     */
    private void writeFunctions(ConnectionContext connection, String catalog, String schema, String pattern, ProcedureInfo[] procedures) throws Exception {
        CacheQuery query = this.objectTable.deleteFunctions(catalog, schema, pattern);
        try {
            query.execute(connection);
        } finally {
            query.close();
        }

        if (procedures != null && procedures.length > 0) {
            SelectStatement prepared = this.objectTable.insertFunctionStatement();
            if (connection instanceof ConnectionContext) {
                SqlParameter p0 = new SqlParameter("p0", Types.INTEGER, null);
                SqlParameter p1 = new SqlParameter("p1", Types.VARCHAR, null);
                SqlParameter p2 = new SqlParameter("p2", Types.VARCHAR, null);
                SqlParameter p3 = new SqlParameter("p3", Types.VARCHAR, null);
                SqlParameter p4 = new SqlParameter("p4", Types.VARCHAR, null);
                SqlParameter p5 = new SqlParameter("p5", Types.VARCHAR, null);
                SqlParameter p6 = new SqlParameter("p6", Types.VARCHAR, null);
                SqlParameter p7 = new SqlParameter("p7", Types.TIMESTAMP, DateValue.now());
                SqlParameterList params = new SqlParameterList(10);
                params.add(p0);
                params.add(p1);
                params.add(p2);
                params.add(p3);
                params.add(p4);
                params.add(p5);
                params.add(p6);
                params.add(p7);
                ConnectionContext preparedConn = connection;
                MetadataSerializer converter = new MetadataSerializer();
                for (int i = 0; i < procedures.length; i++) {
                    p0.setValue(Integer.valueOf(1 + i));
                    p1.setValue(procedures[i].getCatalogName());
                    p2.setValue(procedures[i].getSchemaName());
                    p3.setValue(procedures[i].getProcedureName());
                    p4.setValue(procedures[i].getRemarks());
                    p5.setValue(procedures[i].getSpecificName());
                    p6.setValue(converter.serializeProcedure(procedures[i]));
                    preparedConn.addBatch(null, prepared, params);
                }
                try {
                    preparedConn.executeBatch();
                } finally {
                    preparedConn.clearBatch();
                }
            }
        }
    }

    /**
     * Rewrites the SCHEMA/FUNCTION status only when pattern is null: "F" for a non-empty array,
     * "E" for null or empty. Under the Functions option it is stored with null catalog and schema,
     * the row getFunctions reads under that option; with a pattern nothing is written.
     */
    private void writeFunctionStatus(ConnectionContext connection, String catalog, String schema, String pattern, ProcedureInfo[] functions) throws Exception {
        String status = functions != null && functions.length > 0 ? "F" : "E";
        if (pattern == null) {
            String catalogForStatus;
            String schemaForStatus;
            if (ConnectionStringParser.hasOption(this.connectionSource, "Functions")) {
                catalogForStatus = null;
                schemaForStatus = null;
            } else {
                catalogForStatus = normalizeCatalog(catalog);
                schemaForStatus = normalizeSchema(schema);
            }
            List<String> childTypes = new ArrayList<>();
            childTypes.add("FUNCTION");
            CacheQuery query = this.statusTable.deleteStatusList(catalogForStatus, schemaForStatus, null, "SCHEMA", childTypes);
            try {
                query.execute(connection);
            } finally {
                query.close();
            }
            query = this.statusTable.insertStatus(catalogForStatus, schemaForStatus, null, "SCHEMA", "FUNCTION", status);
            try {
                query.execute(connection);
            } finally {
                query.close();
            }
        }
    }

    /**
     * Deletes function parameter rows matching catalog, schema and pattern and batch-inserts new
     * ones; p0 numbers them from 1, p1 carries each parameter's own ordinal position and p17 one
     * timestamp for the batch.
     */
    private void writeFunctionParameters(ConnectionContext connection, String catalog, String schema, String pattern, ProcedureParamInfo[] params) throws Exception {
        CacheQuery query = this.funcParamTable.deleteParameters(catalog, schema, pattern);
        try {
            query.execute(connection);
        } finally {
            query.close();
        }

        if (params != null && params.length > 0) {
            SelectStatement prepared = this.funcParamTable.insertStatement();
            if (connection instanceof ConnectionContext) {
                SqlParameter p0 = new SqlParameter("p0", Types.INTEGER, null);
                SqlParameter p1 = new SqlParameter("p1", Types.INTEGER, null);
                SqlParameter p2 = new SqlParameter("p2", Types.VARCHAR, null);
                SqlParameter p3 = new SqlParameter("p3", Types.VARCHAR, null);
                SqlParameter p4 = new SqlParameter("p4", Types.VARCHAR, null);
                SqlParameter p5 = new SqlParameter("p5", Types.VARCHAR, null);
                SqlParameter p6 = new SqlParameter("p6", Types.VARCHAR, null);
                SqlParameter p7 = new SqlParameter("p7", Types.INTEGER, null);
                SqlParameter p8 = new SqlParameter("p8", Types.INTEGER, null);
                SqlParameter p9 = new SqlParameter("p9", Types.INTEGER, null);
                SqlParameter p10 = new SqlParameter("p10", Types.INTEGER, null);
                SqlParameter p11 = new SqlParameter("p11", Types.INTEGER, null);
                SqlParameter p12 = new SqlParameter("p12", Types.BOOLEAN, null);
                SqlParameter p13 = new SqlParameter("p13", Types.BOOLEAN, null);
                SqlParameter p14 = new SqlParameter("p14", Types.VARCHAR, null);
                SqlParameter p15 = new SqlParameter("p15", Types.VARCHAR, null);
                SqlParameter p16 = new SqlParameter("p16", Types.VARCHAR, null);
                SqlParameter p17 = new SqlParameter("p17", Types.TIMESTAMP, DateValue.now());
                SqlParameterList params2 = new SqlParameterList(18);
                params2.add(p0);
                params2.add(p1);
                params2.add(p2);
                params2.add(p3);
                params2.add(p4);
                params2.add(p5);
                params2.add(p6);
                params2.add(p7);
                params2.add(p8);
                params2.add(p9);
                params2.add(p10);
                params2.add(p11);
                params2.add(p12);
                params2.add(p13);
                params2.add(p14);
                params2.add(p15);
                params2.add(p16);
                params2.add(p17);
                ConnectionContext preparedConn = connection;
                MetadataSerializer converter = new MetadataSerializer();
                for (int i = 0; i < params.length; i++) {
                    ProcedureParamInfo param = params[i];
                    p0.setValue(Integer.valueOf(1 + i));
                    p1.setValue(Integer.valueOf(param.getOrdinalPosition()));
                    p2.setValue(param.getCatalogName());
                    p3.setValue(param.getSchemaName());
                    p4.setValue(param.getProcedureName());
                    p5.setValue(param.getParameterName());
                    p6.setValue(param.getParameterMode());
                    p7.setValue(Integer.valueOf(param.getDataType()));
                    p8.setValue(Integer.valueOf(param.getPrecision()));
                    p9.setValue(Integer.valueOf(param.getScale()));
                    p10.setValue(Integer.valueOf(param.getLength()));
                    p11.setValue(Integer.valueOf(param.getRadix()));
                    p12.setValue(Boolean.valueOf(param.isNullable()));
                    p13.setValue(Boolean.valueOf(param.isReturnValue()));
                    p14.setValue(param.getTypeName());
                    p15.setValue(param.getDefaultValue());
                    p16.setValue(converter.serializeParameter(param));
                    preparedConn.addBatch(null, prepared, params2);
                }
                try {
                    preparedConn.executeBatch();
                } finally {
                    preparedConn.clearBatch();
                }
            }
        }
    }

    /**
     * Deletes the FUNCTION/FUNCTIONPARAMETERS status, keyed by normalized catalog and schema plus
     * pattern, or the single null-keyed row under the FunctionParameters option, then stores "E"
     * only for an empty array. A non-empty array leaves no status, since the rows answer the read,
     * and null leaves it unknown.
     */
    private void writeFunctionParamStatus(ConnectionContext connection, String catalog, String schema, String pattern, ProcedureParamInfo[] params) throws Exception {
        String catalogForStatus = normalizeCatalog(catalog);
        String schemaForStatus = normalizeSchema(schema);
        boolean useCatalogWildcard = ConnectionStringParser.hasOption(this.connectionSource, "FunctionParameters");
        CacheQuery query;
        if (useCatalogWildcard) {
            query = this.statusTable.deleteStatus(null, null, null, "FUNCTION", new String[] { "FUNCTIONPARAMETERS" });
        } else {
            query = this.statusTable.deleteStatus(catalogForStatus, schemaForStatus, pattern, "FUNCTION",
                    new String[] { "FUNCTIONPARAMETERS" });
        }
        try {
            query.execute(connection);
        } finally {
            query.close();
        }
        String status = "E";
        if (params != null && params.length == 0) {
            if (useCatalogWildcard) {
                query = this.statusTable.insertStatus(null, null, null, "FUNCTION", "FUNCTIONPARAMETERS", status);
            } else {
                query = this.statusTable.insertStatus(catalogForStatus, schemaForStatus, pattern, "FUNCTION", "FUNCTIONPARAMETERS",
                        status);
            }
            try {
                query.execute(connection);
            } finally {
                query.close();
            }
        }
    }
}
