/*
 * Answers metadata queries in one of two ways: it passes the SQL to the native query path, or it
 * copies catalog metadata into seven scratch tables and runs the SQL against them. prepare parses
 * the statement text, picks a builder from the native-metadata configuration flag and stores the
 * SQL that builder produces. execute reads the same flag to choose its path, so prepare must run
 * before execute. On the table path the tables are created and filled only when the tables table
 * or the table-columns table is missing. Rows refer to each other through bracket keys such as
 * "[catalog][schema][table]". If a run fails, every scratch table is dropped so the next run
 * rebuilds them.
 */
package TeltaRen;

import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** MetaQuery implementation that uses the metadata system tables in the database.
 * These tables are
 * <code><br>
 * <br>
 * asys_tables<br>
 * <br>
 * asys_tablecolumns<br>
 * <br>
 * asys_procedures<br>
 * <br>
 * asys_procedureparameters<br>
 * <br>
 * asys_constraints<br>
 * <br>
 * asys_constraintcolumns<br>
 * <br>
 * asys_foreignkeys<br>
 * </code><br>
 * <br>
 * Each <code>MetaQuery</code> implements:<br>
 * <br>
 * <code>public void prepare() throws Exception;</code><br>
 * <br>
 * <code>public CacheResult execute() throws Exception;</code> <br>
 */
public class SystemTablesMetaQuery extends BaseMetaQuery {

    /**
     * Created on first use by tableSql and then reused by every later call; createTable and
     * insertSql build their own generator each time instead.
     */
    private static SqlWriter sqlGenerator;

    /*
     * System tables.
     */
    private static String TABLES_TABLE = "asys_tables";
    private static String TABLE_COLUMNS_TABLE = "asys_tablecolumns";
    private static String CONSTRAINTS_TABLE = "asys_constraints";
    private static String CONSTRAINT_COLUMNS_TABLE = "asys_constraintcolumns";
    private static String PROCEDURES_TABLE = "asys_procedures";
    private static String PROCEDURE_PARAMETERS_TABLE = "asys_procedureparameters";
    private static String FOREIGN_KEYS_TABLE = "asys_foreignkeys";

    /**
     * Lists all seven scratch tables; the failure branch of runMetaQuery walks this array to drop
     * each one in this order.
     */
    protected static String[] metaTableNames = new String[] {
            SystemTablesMetaQuery.TABLES_TABLE,
            SystemTablesMetaQuery.TABLE_COLUMNS_TABLE,
            SystemTablesMetaQuery.PROCEDURES_TABLE,
            SystemTablesMetaQuery.PROCEDURE_PARAMETERS_TABLE,
            SystemTablesMetaQuery.CONSTRAINTS_TABLE,
            SystemTablesMetaQuery.CONSTRAINT_COLUMNS_TABLE,
            SystemTablesMetaQuery.FOREIGN_KEYS_TABLE };

    /*
     * System table definitions.
     */
    private static ColumnDefinition[] constraintColumnDefs = new ColumnDefinition[] {
            SystemTablesMetaQuery.newColumnDef("Id", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("ConstraintId", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("ColumnId", "VARCHAR", false, 200) };

    private static ColumnDefinition[] constraintDefs = new ColumnDefinition[] {
            SystemTablesMetaQuery.newColumnDef("Id", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("TableName", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("ConstraintName", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("ConstraintType", "VARCHAR", false, 40) };

    /**
     * newColumnDef stores a size string for any nonzero size, so the INTEGER columns here
     * (Ordinal, Scale) carry a size of 200. The INTEGER columns in tableColumnDefs pass 0 and
     * carry no size.
     */
    private static ColumnDefinition[] procedureParameterDefs = new ColumnDefinition[] {
            SystemTablesMetaQuery.newColumnDef("Id", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("ParentId", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("CatalogName", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("SchemaName", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("ProcedureName", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("ParameterName", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("Ordinal", "INTEGER", false, 200),
            SystemTablesMetaQuery.newColumnDef("Direction", "VARCHAR", false, 10),
            SystemTablesMetaQuery.newColumnDef("DataType", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("Scale", "INTEGER", false, 200) };

    /**
     * Id holds the key "[catalog][schema][procedure]", and ParentId in the parameters table
     * repeats that same key.
     */
    private static ColumnDefinition[] procedureDefs = new ColumnDefinition[] {
            SystemTablesMetaQuery.newColumnDef("Id", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("CatalogName", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("SchemaName", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("ProcedureName", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("ProcedureType", "VARCHAR", false, 200) };

    /**
     * ParentId repeats the Id of the owning tables row, and Id is the same key extended with the
     * column name, for example "[c][s][t][id]".
     */
    private static ColumnDefinition[] tableColumnDefs = new ColumnDefinition[] {
            SystemTablesMetaQuery.newColumnDef("Id", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("ParentId", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("CatalogName", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("SchemaName", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("ColumnName", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("Ordinal", "INTEGER", false, 0),
            SystemTablesMetaQuery.newColumnDef("IsNullable", "INTEGER", false, 0),
            SystemTablesMetaQuery.newColumnDef("DataType", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("IsDbGenerated", "INTEGER", false, 0),
            SystemTablesMetaQuery.newColumnDef("IsOwnedByDB", "INTEGER", false, 0),
            SystemTablesMetaQuery.newColumnDef("Scale", "INTEGER", false, 0) };

    /**
     * Id is the three-part bracket key that ParentId in the columns table and TableName in the
     * constraints table point back to.
     */
    private static ColumnDefinition[] tableDefs = new ColumnDefinition[] {
            SystemTablesMetaQuery.newColumnDef("Id", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("TableName", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("TableType", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("CatalogName", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("SchemaName", "VARCHAR", false, 200) };

    /**
     * ToColumnId and FromColumnId hold four-part column keys in the same form as the Id of the
     * columns table. Ordinal holds the key sequence counted in loadForeignKeys.
     */
    private static ColumnDefinition[] foreignKeyDefs = new ColumnDefinition[] {
            SystemTablesMetaQuery.newColumnDef("Id", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("ToColumnId", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("FromColumnId", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("ConstraintId", "VARCHAR", false, 200),
            SystemTablesMetaQuery.newColumnDef("Ordinal", "INTEGER", false, 200) };

    /**
     * Created on the first prepare and reused by later calls, so the choice between the native and
     * legacy builder is fixed at that first prepare.
     */
    private MetaQueryBuilder metaQuery = null;

    /**
     * Set by prepare; both execute paths parse this text again rather than reusing the parse from
     * prepare.
     */
    private String sql = null;

    /** Validates the meta query and builds the SQL to run.
     * @exception Exception Processing failure */
    @Override
    public void prepare() throws Exception {
        super.prepare();

        // Parse the query to check that it is a valid meta query
        String s = this.statement.getText();
        // This parse only checks the text. A null statement means the text is not a recognized
        // query, and the error reports the full text as a statement error.
        SqlParser stmt = SqlParser.parse(s);
        if (stmt.getStatement() == null) {
            throw ErrorMessages.newError(0, ErrorCategory.STMT, "The '{0}' is invalid meta query.",
                    new Object[] { this.statement.getText() });
        }

        // Build the metaquery
        if (this.metaQuery == null) {
            // The flag is read only while the builder is still null; later changes to the
            // configuration do not replace a builder that already exists.
            if (this.context.getConfiguration().isNativeMetadata()) {
                this.metaQuery = new NativeMetaQuery(this.context);
            } else {
                this.metaQuery = new LegacyMetaQuery(this.context);
            }
        }

        // Generate the sql to run
        this.sql = this.metaQuery.buildSql(s);

    }

    /** Executes the statement.
     * @return CacheResult object specifying the results of the operation.
     * @exception Exception Processing failure */
    @Override
    public CacheResult execute() throws Exception {
        CacheResult result = null;
        // The same flag chose the builder in prepare, so the stored SQL matches this branch as
        // long as the flag has not changed in between.
        if (this.context.getConfiguration().isNativeMetadata()) {
            result = this.runNativeQuery();
        } else {
            result = this.runMetaQuery();
        }

        return result;
    }

    /** Executes the statement against the meta tables.
     * @return CacheResult object specifying the results of the operation.
     * @exception Exception Processing failure */
    private CacheResult runMetaQuery() throws Exception {
        // This method closes the session only in the failure branch below; on success the session
        // and the persistent result handle stay open for the result being returned.
        ConnectionContext session = this.context.getConnection(false);
        try {

            // Populate the meta tables if they do not exist yet
            this.populateMetaTables(session);

            // Now run the query
            if (session != null) {
                // The handle is kept in resultHandle and marked persistent before execution with
                // this.parameters. When the session is null, nothing runs and the method falls
                // through to build an empty result with no columns.
                this.resultHandle = session
                        .prepare(new SqlCommand(SqlParser.parse(this.sql), 1));
                this.resultHandle.setPersistent(true);
                return session.execute(this.resultHandle, this.parameters, 0);
            }
        } catch (Exception e) {

            // Drop the meta tables so that they are rebuilt on the next run
            for (int i = 0; i < SystemTablesMetaQuery.metaTableNames.length; i++) {

                // Each DROP has its own try block, so a table that was never created does not stop
                // the others from being dropped. The name is normalized and then formatted by the
                // shared generator in tableSql.
                ResultHandle h = null;
                CacheResult r = null;
                try {
                    h = session.prepare(new SqlCommand(SqlParser.parse("DROP TABLE "
                            + this.tableSql(TableName.parse(SystemTablesMetaQuery.metaTableNames[i]).normalize())), 1));
                    r = session.execute(h, null, 0);
                } catch (Exception ee) {
                } // Best effort; failures are ignored
                finally {
                    if (r != null) {
                        r.close();
                    }
                    if (h != null) {
                        h.close();
                    }
                }
            }
            // After the drops, the session is closed and the original exception is rethrown, so
            // callers see the first failure and never an error from a drop.
            session.close();
            throw e;

        }

        // Return an empty result
        return new ResultBuilder(this.context, null).setData(new ColumnInfo[] {}, new Vector<Vector>()).build();
    }

    /** Executes the statement natively.
     * @return CacheResult object specifying the results of the operation.
     * @exception Exception Processing failure */
    private CacheResult runNativeQuery() throws Exception {

        // The stored SQL is parsed again and handed to a NativeQuery together with this context
        // and the statement parameters; no scratch tables are touched on this path.
        SqlParser stmt = SqlParser.parse(this.sql);
        NativeQuery nativeQuery = new NativeQuery();
        nativeQuery.setContext(this.context);
        nativeQuery.query = stmt;
        nativeQuery.executionMode = 1;
        return nativeQuery.execute(this.parameters);

    }

    // ====================== Query helper methods ======================
    /** Creates and fills the meta tables unless they already exist. */
    private void populateMetaTables(ConnectionContext session) throws Exception {
        // The fill runs only when the existence check fails. If both core tables already exist,
        // nothing is refreshed, and the stored metadata stays as first written until a failure
        // drops the tables.
        if (!this.systemTablesExist(session)) {
            this.createSystemTables(session);

            // Each table's column types are resolved through this map before the column rows are
            // written.
            TypeMap map = this.context.getTypeMap();

            // ==================== Tables ====================
            TableFilter filter = new TableFilter();
            // System objects are left out. The expand and sort options are read from the
            // connection and default to true when not set.
            filter.includeSystemObjects = false;
            filter.expandCatalogSchemas = this.context.getBooleanOption(ConnectionOption.ExpandCatalogSchemas, true);
            filter.sortTables = this.context.getBooleanOption(ConnectionOption.SortTables, true);

            // Table table information
            TableInfo[] extents = this.context.getTables(null, null, null, filter);
            // For each table this writes one tables row, one columns row per column, and one
            // constraint per primary-key column, all through insertTableRow.
            for (int i = 0; i < extents.length; i++) {
                String tableName = extents[i].getTableName();
                String catalogName = extents[i].getCatalogName();
                String schemaName = extents[i].getSchemaName();
                String type = extents[i].getTableType();
                ColumnOptions columnOptions = new ColumnOptions();
                columnOptions.includePrimaryKeys = true;
                columnOptions.forceRefresh = false;
                columnOptions.includeGeneratedColumns = true;
                // Included only when the ShowAPICallColumn property is set; the default is false.
                columnOptions.showApiCallColumn = this.context.getBooleanProperty("ShowAPICallColumn", false);
                this.insertTableRow(session, catalogName, schemaName, tableName, type,
                        new ColumnList(this.context.getColumns(catalogName, schemaName, tableName, columnOptions))
                                .resolveTypes(tableName, false, map));
            }

            // View details
            filter = new TableFilter();
            // Views get a fresh filter with the same settings and go into the same tables table,
            // told apart only by the type that getTableType reports.
            filter.includeSystemObjects = false;
            filter.expandCatalogSchemas = this.context.getBooleanOption(ConnectionOption.ExpandCatalogSchemas, true);
            filter.sortTables = this.context.getBooleanOption(ConnectionOption.SortTables, true);

            extents = this.context.getViews(null, null, null, filter);
            for (int i = 0; i < extents.length; i++) {
                String tableName = extents[i].getTableName();
                String catalogName = extents[i].getCatalogName();
                String schemaName = extents[i].getSchemaName();
                String type = extents[i].getTableType();
                ColumnOptions columnOptions = new ColumnOptions();
                columnOptions.includePrimaryKeys = true;
                columnOptions.forceRefresh = false;
                columnOptions.includeGeneratedColumns = true;
                columnOptions.showApiCallColumn = this.context.getBooleanProperty("ShowAPICallColumn", false);
                this.insertTableRow(session, catalogName, schemaName, tableName, type,
                        new ColumnList(this.context.getColumns(catalogName, schemaName, tableName, columnOptions))
                                .resolveTypes(tableName, false, map));
            }

            // ==================== Procedures ====================
            ReferenceList procedures = this.context.getProcedures(null, null, null);
            // Each procedure gets one procedures row and one row per distinct parameter. Foreign
            // keys are loaded after this loop, once all tables and columns are in place.
            for (int i = 0; i < procedures.getCount(); i++) {
                String procedureName = procedures.getName(i);
                String catalogName = procedures.getCatalogName(i);
                String schemaName = procedures.getSchemaName(i);

                ProcedureParameters params = this.context.getProcedureParameters(catalogName, schemaName,
                        procedureName);
                this.insertProcedureParams(session, catalogName, schemaName, procedureName, params);
            }

            // ==================== Foreign Keys ====================
            this.loadForeignKeys(session);
        }
    }

    /**
     * Only the tables and table-columns tables are checked. When either is missing,
     * createSystemTables recreates all seven, dropping any of them that already exist.
     */
    private boolean systemTablesExist(ConnectionContext session) throws Exception {
        return TableExistence.exists(session, this.tableName(SystemTablesMetaQuery.TABLES_TABLE))
                && TableExistence.exists(session,
                        this.tableName(SystemTablesMetaQuery.TABLE_COLUMNS_TABLE));
    }

    /**
     * Creates all seven tables in a fixed order. Because createTable drops an existing table
     * first, a partial set left from an earlier run is replaced, not added to.
     */
    private void createSystemTables(ConnectionContext session) throws Exception {
        this.createTable(session, this.tableName(SystemTablesMetaQuery.TABLES_TABLE),
                SystemTablesMetaQuery.tableDefs);
        this.createTable(session, this.tableName(SystemTablesMetaQuery.TABLE_COLUMNS_TABLE),
                SystemTablesMetaQuery.tableColumnDefs);
        this.createTable(session, this.tableName(SystemTablesMetaQuery.PROCEDURES_TABLE),
                SystemTablesMetaQuery.procedureDefs);
        this.createTable(session,
                this.tableName(SystemTablesMetaQuery.PROCEDURE_PARAMETERS_TABLE),
                SystemTablesMetaQuery.procedureParameterDefs);
        this.createTable(session, this.tableName(SystemTablesMetaQuery.CONSTRAINTS_TABLE),
                SystemTablesMetaQuery.constraintDefs);
        this.createTable(session,
                this.tableName(SystemTablesMetaQuery.CONSTRAINT_COLUMNS_TABLE),
                SystemTablesMetaQuery.constraintColumnDefs);
        this.createTable(session, this.tableName(SystemTablesMetaQuery.FOREIGN_KEYS_TABLE),
                SystemTablesMetaQuery.foreignKeyDefs);
    }

    /** Creates the table, dropping an existing one first. */
    private void createTable(ConnectionContext session, TableName tableName, ColumnDefinition[] columns)
            throws Exception {
        // Drop the table
        if (TableExistence.exists(session, tableName)) {
            // Dropping first means a table left over from an earlier run is replaced rather than
            // created a second time.
            this.executeUpdate(session, "DROP TABLE " + this.tableSql(tableName), null);
        }

        CreateTableStatement create = new CreateTableStatement(null);
        create.setTable(tableName);
        ExpressionList list = new ExpressionList<>();
        for (int i = 0; i < columns.length; i++) {
            list.add(columns[i]);
        }
        create.setColumns(list);
        // Builds a new generator for each call instead of sharing the static one used by tableSql.
        SqlWriter generator = SqlWriter.create();
        generator.format((SelectStatement) create);
        this.executeUpdate(session, generator.getSql(), null);
    }

    private void insertTableRow(ConnectionContext session, String catalogName, String schemaName,
            String tableName, String type, ColumnList columns) throws Exception {
        // Writes the table row first, then one row per column, then the primary-key constraint
        // rows.
        this.insertTableRow(session, catalogName, schemaName, tableName, type);
        for (int i = 0; i < columns.getCount(); i++) {
            // insertColumnRow takes catalog, schema and table names from the column list itself,
            // not from the tableName argument.
            this.insertColumnRow(session, tableName, columns, i);
        }

        // Now insert primary keys as constraints
        this.insertPrimaryKeys(session, tableName, columns);
    }

    /**
     * Writes one constraint per primary-key column rather than one per key, so a two-column key
     * gives two constraints. For catalog "c", schema "s", table "t" and column "id", the name is
     * "pk_c_s_t_id". A null part is appended by StringBuilder as the text "null".
     */
    private void insertPrimaryKeys(ConnectionContext session, String tableName, ColumnList columns)
            throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.getCount(); i++) {
            if (!columns.isPrimaryKey(i)) {
                continue;
            }

            // Constraint row
            String sql = this.insertSql(this.tableName(SystemTablesMetaQuery.CONSTRAINTS_TABLE),
                    SystemTablesMetaQuery.columnsToParams(SystemTablesMetaQuery.constraintDefs));
            SqlParameterList params = new SqlParameterList();
            // The builder is shared across iterations and reset here so each name starts empty.
            sb.setLength(0);
            sb.append("pk_").append(columns.getCatalogName(i)).append("_").append(columns.getSchemaName(i))
                    .append("_").append(columns.getTableName(i)).append("_").append(columns.getColumnName(i));
            String constraintName = sb.toString();

            // The generated name fills both Id and ConstraintName. TableName gets the three-part
            // key, which matches the Id of the tables row.
            params.add(new SqlParameter("p0", Types.VARCHAR, constraintName));
            params.add(new SqlParameter("p1", Types.VARCHAR, SystemTablesMetaQuery.bracketKey(new String[] {
                    columns.getCatalogName(i), columns.getSchemaName(i), columns.getTableName(i) })));
            params.add(new SqlParameter("p2", Types.VARCHAR, constraintName));
            params.add(new SqlParameter("p3", Types.VARCHAR, "PRIMARY KEY"));
            this.executeUpdate(session, sql, params);

            // Constraint column row
            params.clear();
            sql = this.insertSql(this.tableName(SystemTablesMetaQuery.CONSTRAINT_COLUMNS_TABLE),
                    SystemTablesMetaQuery.columnsToParams(SystemTablesMetaQuery.constraintColumnDefs));
            // Id and ConstraintId both take the constraint name. ColumnId gets the four-part key
            // that matches the Id of the column row written earlier.
            params.add(new SqlParameter("p0", Types.VARCHAR, constraintName));
            params.add(new SqlParameter("p1", Types.VARCHAR, constraintName));
            params.add(new SqlParameter("p2", Types.VARCHAR, SystemTablesMetaQuery.bracketKey(new String[] {
                    columns.getCatalogName(i), columns.getSchemaName(i), columns.getTableName(i),
                    columns.getColumnName(i) })));
            this.executeUpdate(session, sql, params);
        }
    }

    private void insertColumnRow(ConnectionContext session, String tableName, ColumnList columns, int index)
            throws Exception {

        // The insert statement is generated again for every column, because insertSql builds new
        // text on each call.
        String sql = this.insertSql(this.tableName(SystemTablesMetaQuery.TABLE_COLUMNS_TABLE),
                SystemTablesMetaQuery.columnsToParams(SystemTablesMetaQuery.tableColumnDefs));
        int dataType = columns.getDataType(index);
        SqlParameterList params = new SqlParameterList();

        // bracketKey skips null and empty parts, so with an empty catalog, schema "s", table "t"
        // and column "id", this gives "[s][t][id]" and the parent key gives "[s][t]".
        params.add(new SqlParameter("p0", Types.VARCHAR, SystemTablesMetaQuery.bracketKey(new String[] {
                columns.getCatalogName(index), columns.getSchemaName(index), columns.getTableName(index),
                columns.getColumnName(index) })));
        params.add(new SqlParameter("p1", Types.VARCHAR, SystemTablesMetaQuery.bracketKey(new String[] {
                columns.getCatalogName(index), columns.getSchemaName(index), columns.getTableName(index) })));
        params.add(new SqlParameter("p2", Types.VARCHAR, columns.getCatalogName(index)));
        params.add(new SqlParameter("p3", Types.VARCHAR, columns.getSchemaName(index)));
        params.add(new SqlParameter("p4", Types.VARCHAR, columns.getColumnName(index)));
        params.add(new SqlParameter("p5", Types.INTEGER, Integer.valueOf(columns.getOrdinal(index))));
        params.add(new SqlParameter("p6", Types.INTEGER, Boolean.valueOf(columns.isNullable(index))));
        // Any type code that sqlTypeName does not list is stored as "varchar".
        params.add(new SqlParameter("p7", Types.VARCHAR, SystemTablesMetaQuery.sqlTypeName(columns.getDataType(index),
                "varchar")));
        // IsDbGenerated is true for computed or auto-increment columns.
        params.add(new SqlParameter("p8", Types.INTEGER, Boolean.valueOf(SystemTablesMetaQuery.isDbGenerated(
                index, columns))));
        params.add(new SqlParameter("p9", Types.INTEGER, Boolean.valueOf(columns.isOwnedByDb(index))));
        // Scale is the default that JdbcTypes gives for the type code, not a scale read from the
        // column itself.
        params.add(new SqlParameter("p10", Types.INTEGER, Integer.valueOf(JdbcTypes.getDefaultScale(dataType))));
        this.executeUpdate(session, sql, params);
    }

    private void insertTableRow(ConnectionContext session, String catalogName, String schemaName,
            String tableName, String type) throws Exception {

        String sql = this.insertSql(this.tableName(SystemTablesMetaQuery.TABLES_TABLE),
                SystemTablesMetaQuery.columnsToParams(SystemTablesMetaQuery.tableDefs));
        SqlParameterList params = new SqlParameterList();

        String key = SystemTablesMetaQuery.bracketKey(new String[] { catalogName, schemaName,
                tableName });
        params.add(new SqlParameter("p0", Types.VARCHAR, key));
        params.add(new SqlParameter("p1", Types.VARCHAR, tableName));
        params.add(new SqlParameter("p2", Types.VARCHAR, type));
        params.add(new SqlParameter("p3", Types.VARCHAR, catalogName));
        params.add(new SqlParameter("p4", Types.VARCHAR, schemaName));

        this.executeUpdate(session, sql, params);

    }

    /** Inserts the procedure row and one row per distinct parameter.
     * Of parameters sharing an id, one that is not an input parameter is preferred. */
    public void insertProcedureParams(ConnectionContext session, String catalogName, String schemaName,
            String procedureName, ProcedureParameters parameters) throws Exception {
        // The procedure row is always written first, always with type "PROCEDURE", even when the
        // procedure has no parameters.
        this.insertProcedureRow(session, catalogName, schemaName, procedureName, "PROCEDURE");
        // Keys are upper-cased, so ids that differ only in case count as one parameter. For
        // example, "@A" with direction 1 followed by "@a" with direction 2 keeps the second. Once
        // an entry with a direction other than 1 is kept, no later duplicate replaces it.
        Hashtable<String, Integer> rowIndicies = new Hashtable<>();
        for (int i = 0; i < parameters.getCount(); i++) {
            String key = parameters.getParameterId(i).toUpperCase();
            if (rowIndicies.containsKey(key)) {
                int lastDirection = parameters.getDirection(rowIndicies.get(key).intValue());
                int thisDirection = parameters.getDirection(i);
                if (lastDirection == 1 && thisDirection != 1) {
                    rowIndicies.put(key, i);
                }
            } else {
                rowIndicies.put(key, i);
            }
        }

        // Hashtable enumeration order is unspecified, so parameter rows are not inserted in
        // ordinal order; the Ordinal column carries the order instead.
        Enumeration<String> iter = rowIndicies.keys();
        while (iter.hasMoreElements()) {
            int paramIndex = rowIndicies.get(iter.nextElement()).intValue();
            this.insertProcedureParam(session, procedureName, parameters, paramIndex);
        }
    }

    private void insertProcedureParam(ConnectionContext session, String procedureName,
            ProcedureParameters parameters, int index) throws Exception {

        String sql = this.insertSql(this.tableName(SystemTablesMetaQuery.PROCEDURE_PARAMETERS_TABLE),
                SystemTablesMetaQuery.columnsToParams(SystemTablesMetaQuery.procedureParameterDefs));
        SqlParameterList params = new SqlParameterList();

        // Id gets the parameter id exactly as returned, not the upper-cased key used for
        // deduplication.
        params.add(new SqlParameter("p0", Types.VARCHAR, parameters.getParameterId(index)));
        params.add(new SqlParameter("p1", Types.VARCHAR, SystemTablesMetaQuery.bracketKey(new String[] {
                parameters.getCatalogName(index), parameters.getSchemaName(index),
                parameters.getProcedureName(index) })));
        params.add(new SqlParameter("p2", Types.VARCHAR, parameters.getCatalogName(index)));
        params.add(new SqlParameter("p3", Types.VARCHAR, parameters.getSchemaName(index)));
        params.add(new SqlParameter("p4", Types.VARCHAR, parameters.getProcedureName(index)));
        params.add(new SqlParameter("p5", Types.VARCHAR, parameters.getParameterName(index)));
        // The ordinal is passed as text even though the column is INTEGER.
        params.add(new SqlParameter("p6", Types.INTEGER, parameters.getOrdinal(index) + ""));
        // Direction 1 is stored as "IN"; every other direction value is stored as "INOUT".
        params.add(new SqlParameter("p7", Types.VARCHAR, parameters.getDirection(index) == 1
                ? "IN"
                : "INOUT"));
        int dataType = parameters.getDataType(index);
        params.add(new SqlParameter("p8", Types.VARCHAR, SystemTablesMetaQuery.sqlTypeName(
                parameters.getDataType(index), "varchar")));
        params.add(new SqlParameter("p9", Types.INTEGER, Integer.valueOf(JdbcTypes.getDefaultScale(dataType))));

        this.executeUpdate(session, sql, params);
    }

    private void insertProcedureRow(ConnectionContext session, String catalogName, String schemaName,
            String procedureName, String type) throws Exception {
        String sql = this.insertSql(this.tableName(SystemTablesMetaQuery.PROCEDURES_TABLE),
                SystemTablesMetaQuery.columnsToParams(SystemTablesMetaQuery.procedureDefs));
        SqlParameterList params = new SqlParameterList();

        // Built the same way as the ParentId that insertProcedureParam writes for each of this
        // procedure's parameters.
        String key = SystemTablesMetaQuery.bracketKey(new String[] { catalogName, schemaName,
                procedureName });
        params.add(new SqlParameter("p0", Types.VARCHAR, key));
        params.add(new SqlParameter("p1", Types.VARCHAR, catalogName));
        params.add(new SqlParameter("p2", Types.VARCHAR, schemaName));
        params.add(new SqlParameter("p3", Types.VARCHAR, procedureName));
        params.add(new SqlParameter("p4", Types.VARCHAR, type));
        this.executeUpdate(session, sql, params);
    }

    /** Inserts a foreign key row together with its constraint and constraint column rows. */
    private void insertForeignKeyRow(ConnectionContext session, String name, String fromCatalogName,
            String fromContainerName, String fromTableName, String fromColumnName,
            String toCatalogName, String toContainerName, String toTableName,
            String toColumnName, int keySequence) throws Exception {
        // The key name fills both Id and ConstraintId, linking this row to the constraints row
        // written below. A key over several columns writes one row per column, and those rows
        // share the same Id.
        String sql = this.insertSql(this.tableName(SystemTablesMetaQuery.FOREIGN_KEYS_TABLE),
                SystemTablesMetaQuery.columnsToParams(SystemTablesMetaQuery.foreignKeyDefs));
        SqlParameterList params = new SqlParameterList();
        params.add(new SqlParameter("p0", Types.VARCHAR, name));
        params.add(new SqlParameter("p1", Types.VARCHAR, SystemTablesMetaQuery.bracketKey(new String[] {
                toCatalogName, toContainerName, toTableName, toColumnName })));
        params.add(new SqlParameter("p2", Types.VARCHAR, SystemTablesMetaQuery.bracketKey(new String[] {
                fromCatalogName, fromContainerName, fromTableName, fromColumnName })));
        params.add(new SqlParameter("p3", Types.VARCHAR, name));
        params.add(new SqlParameter("p4", Types.INTEGER, Integer.valueOf(keySequence)));
        this.executeUpdate(session, sql, params);

        // A constraints row and a constraint-columns row are written for every column of the key,
        // so a two-column key yields two constraint rows with the same Id.
        sql = this.insertSql(this.tableName(SystemTablesMetaQuery.CONSTRAINTS_TABLE),
                SystemTablesMetaQuery.columnsToParams(SystemTablesMetaQuery.constraintDefs));
        params = new SqlParameterList();
        params.add(new SqlParameter("p0", Types.VARCHAR, name));
        params.add(new SqlParameter("p1", Types.VARCHAR, SystemTablesMetaQuery.bracketKey(new String[] {
                fromCatalogName, fromContainerName, fromTableName })));
        params.add(new SqlParameter("p2", Types.VARCHAR, name));
        params.add(new SqlParameter("p3", Types.VARCHAR, "FOREIGN KEY"));
        this.executeUpdate(session, sql, params);
        // The list is cleared and reused for the constraint-columns insert that follows.
        params.clear();

        sql = this.insertSql(this.tableName(SystemTablesMetaQuery.CONSTRAINT_COLUMNS_TABLE),
                SystemTablesMetaQuery.columnsToParams(SystemTablesMetaQuery.constraintColumnDefs));
        params.add(new SqlParameter("p0", Types.VARCHAR, name));
        params.add(new SqlParameter("p1", Types.VARCHAR, name));
        params.add(new SqlParameter("p2", Types.VARCHAR, SystemTablesMetaQuery.bracketKey(new String[] {
                fromCatalogName, fromContainerName, fromTableName, fromColumnName })));
        this.executeUpdate(session, sql, params);

    }

    /** Reads the imported foreign keys and stores them in the meta tables. */
    private void loadForeignKeys(ConnectionContext session) throws Exception {
        CacheResult r = null;
        try {
            // An index of -1 means the source result has no column with that name, and the
            // matching value stays null for every row.
            int keyNameIndex = -1;
            int fromCatalogNameIndex = -1;
            int fromContainerNameIndex = -1;
            int fromTableNameIndex = -1;
            int fromColumnNameIndex = -1;
            int toCatalogNameIndex = -1;
            int toContainerNameIndex = -1;
            int toTableNameIndex = -1;
            int toColumnNameIndex = -1;

            // The read goes through the context's command factory rather than the session, so it
            // queries the source's foreign key view, limited to imported keys, not the scratch
            // tables.
            r = this
                    .executeSelect(
                            "SELECT * FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'",
                            new SqlParameterList());
            ColumnInfo[] info = r.getColumns();
            // Column names are matched without regard to case; unmatched columns are ignored, and
            // a null column array leaves every index at -1.
            for (int i = 0; info != null && i < info.length; i++) {
                ColumnInfo column = info[i];
                if (StringUtil.equalsIgnoreCase("CatalogName", column.getName())) {
                    fromCatalogNameIndex = i;
                } else if (StringUtil.equalsIgnoreCase("SchemaName", column.getName())) {
                    fromContainerNameIndex = i;
                } else if (StringUtil.equalsIgnoreCase("TableName", column.getName())) {
                    fromTableNameIndex = i;
                } else if (StringUtil.equalsIgnoreCase("ColumnName", column.getName())) {
                    fromColumnNameIndex = i;
                } else if (StringUtil.equalsIgnoreCase("ReferencedCatalogName", column.getName())) {
                    toCatalogNameIndex = i;
                } else if (StringUtil.equalsIgnoreCase("ReferencedSchemaName", column.getName())) {
                    toContainerNameIndex = i;
                } else if (StringUtil.equalsIgnoreCase("ReferencedTableName", column.getName())) {
                    toTableNameIndex = i;
                } else if (StringUtil.equalsIgnoreCase("ReferencedColumnName", column.getName())) {
                    toColumnNameIndex = i;
                } else if (StringUtil.equalsIgnoreCase("ForeignKeyName", column.getName())) {
                    keyNameIndex = i;
                }
            }

            // The position of the column within its key, from 1; the rows of one key come together.
            int keySequence = 0;
            // Tracks the previous row's key name so consecutive rows of the same key can be
            // numbered.
            String lastKeyName = null;
            while (r.next()) {
                String keyName = null;
                String fromCatalog = null;
                String fromContainer = null;
                String fromTableName = null;
                String fromColumnName = null;
                String toCatalog = null;
                String toContainer = null;
                String toTableName = null;
                String toColumnName = null;
                if (keyNameIndex != -1) {
                    keyName = (String) r.getValue(keyNameIndex);
                }
                if (fromCatalogNameIndex != -1) {
                    fromCatalog = (String) r.getValue(fromCatalogNameIndex);
                }
                if (fromContainerNameIndex != -1) {
                    fromContainer = (String) r.getValue(fromContainerNameIndex);
                }
                if (fromTableNameIndex != -1) {
                    fromTableName = (String) r.getValue(fromTableNameIndex);
                }
                if (fromColumnNameIndex != -1) {
                    fromColumnName = (String) r.getValue(fromColumnNameIndex);
                }
                if (toCatalogNameIndex != -1) {
                    toCatalog = (String) r.getValue(toCatalogNameIndex);
                }
                if (toContainerNameIndex != -1) {
                    toContainer = (String) r.getValue(toContainerNameIndex);
                }
                if (toTableNameIndex != -1) {
                    toTableName = (String) r.getValue(toTableNameIndex);
                }
                if (toColumnNameIndex != -1) {
                    toColumnName = (String) r.getValue(toColumnNameIndex);
                }
                // The sequence restarts at 1 whenever the key name changes from the previous row.
                // Rows with keys A, A, B, A get sequences 1, 2, 1, 1, so a key whose rows are not
                // adjacent starts counting again.
                keySequence = StringUtil.matches(keyName, lastKeyName) ? keySequence + 1 : 1;
                lastKeyName = keyName;
                this.insertForeignKeyRow(session, keyName, fromCatalog, fromContainer,
                        fromTableName, fromColumnName, toCatalog, toContainer, toTableName,
                        toColumnName, keySequence);
            }

        } finally {
            // The source result is closed even when an insert throws partway through the rows.
            if (r != null) {
                r.close();
            }
        }
    }

    /**
     * Each statement is parsed, prepared and executed on its own. The result and the handle are
     * closed in the finally block even when execution throws, with the result closed first.
     */
    private void executeUpdate(ConnectionContext session, String sql, SqlParameterList params) throws Exception {
        // Execute the statement on the given session
        ResultHandle h = null;
        CacheResult r = null;
        try {
            h = session.prepare(new SqlCommand(SqlParser.parse(sql), 1));
            r = session.execute(h, params, 0);
        } finally {
            if (r != null) {
                r.close();
            }
            if (h != null) {
                h.close();
            }
        }
    }

    /**
     * Runs a new command built from the context and returns its open result; the caller must close
     * it, as loadForeignKeys does in its finally block.
     */
    private CacheResult executeSelect(String sql, SqlParameterList params) throws Exception {
        return new CommandFactory().create(this.context, 1, sql).execute(params);
    }

    /**
     * Parses and normalizes a name so that scratch-table names take the same form in every create,
     * insert and drop.
     */
    private TableName tableName(String tableName) throws Exception {
        return TableName.parse(tableName).normalize();
    }

    /** Joins the non-empty parts as "[part1][part2]...". */
    private static String bracketKey(String[] strings) {
        // Null and empty parts are skipped rather than written as "[]". For example, {"c", "s",
        // "t"} gives "[c][s][t]", while {"", "s", "t"} gives "[s][t]".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strings.length; i++) {
            if (StringUtil.isNullOrEmpty(strings[i])) {
                continue;
            }
            sb.append("[").append(strings[i]).append("]");
        }
        return sb.toString();
    }

    /**
     * Returns true when the column is computed or auto-increment. isAutoIncrement is called even
     * when the column turns out to be computed.
     */
    private static boolean isDbGenerated(int index, ColumnList columns) throws ProcessingException {
        boolean isGenerated = false;
        boolean isAutoIncrement = columns.isAutoIncrement(index);

        if (columns.isComputed(index)) {
            isGenerated = true;
        } else if (isAutoIncrement) {
            isGenerated = true;
        }

        return isGenerated;
    }

    private static String tableSql(TableName tableName) throws Exception {
        // The generator is created on first use and kept in a static field, so every instance
        // shares it for formatting table names in DROP statements.
        if (SystemTablesMetaQuery.sqlGenerator == null) {
            SystemTablesMetaQuery.sqlGenerator = SqlWriter.create();
        }
        return SystemTablesMetaQuery.sqlGenerator.formatTable(tableName);
    }

    /**
     * Every definition in this class passes false for isNull, so all scratch-table columns are
     * declared not nullable.
     */
    private static ColumnDefinition newColumnDef(String name, String sqlType, boolean isNull, int size) {
        ColumnDefinition column = new ColumnDefinition();
        column.name = name;
        column.sqlType = sqlType;
        column.nullable = isNull;
        // A size of 0 leaves size unset, so no length is attached to the column.
        if (size != 0) {
            column.size = size + "";
        }
        return column;
    }

    /** Maps each column to the parameter "@p" + its position. */
    @SuppressWarnings("unchecked")
    private static ExpressionList<Expression> columnsToParams(ColumnDefinition[] columns) {
        // For tableDefs this produces Id=@p0, TableName=@p1 and so on through SchemaName=@p4. The
        // insert methods add parameters named p0 to p4 in that same order.
        ExpressionList parms = new ExpressionList();
        for (int i = 0; i < columns.length; i++) {
            parms.add(new ColumnExpression(columns[i].name, new ParameterExpression("@p" + i)));
        }
        return parms;
    }

    /** Builds the INSERT statement for the table. */
    private static String insertSql(TableName tableName, ExpressionList<Expression> parms) throws Exception {
        // Builds a new generator for each statement, so the text is generated from scratch for
        // every row inserted.
        InsertOperation insert = new InsertOperation(null);
        insert.setTable(tableName);
        insert.setColumns(parms);

        SqlWriter generator = SqlWriter.create();
        generator.format(insert);
        return generator.getSql();
    }

    /** Maps a JDBC type code to its type name, or returns the default value. */
    private static String sqlTypeName(int sqlType, String defaultValue) throws ProcessingException {
        // Any code not listed here, including char, numeric and timestamp variants, falls through
        // to the default value.
        switch (sqlType) {
            // Only the type codes listed below get their own names; any other code returns the
            // caller's default.
            case Types.TINYINT:
                return "tinyint";
            case Types.BIGINT:
                return "bigint";
            case Types.BINARY:
                return "binary";
            case Types.DECIMAL:
                return "decimal";
            case Types.INTEGER:
                return "int";
            case Types.SMALLINT:
                return "smallint";
            case Types.FLOAT:
                return "float";
            case Types.REAL:
                return "real";
            case Types.DOUBLE:
                return "double";
            case Types.VARCHAR:
                return "varchar";
            case Types.BOOLEAN:
                return "bool";
            case Types.DATE:
                return "date";
            case Types.TIME:
                return "time";
            case Types.TIMESTAMP:
                return "datetime";
            case 66647:
                return "uuid";
        }
        // Reached for any code without a case above. All callers in this class pass "varchar" as
        // the default.
        return defaultValue;
    }

}
