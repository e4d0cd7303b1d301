/*
 * Answers DatabaseMetaData for one DriverConnection. Most methods return constants. The procedure,
 * table, column, primary-key and index queries read MailRecord lists from a SchemaSource built
 * once in the constructor, and the foreign-key queries run a parameterised SELECT over
 * sys_foreignkeys. The source-backed queries first check the catalog and schema arguments against
 * the connection's single catalog and schema, then filter names with like. They build Vector rows
 * in the JDBC column order held in the static name arrays and pass them to result, which infers
 * column types from the first non-null values and wraps them through the connection's
 * createResultSet. Lists with no source throw through systemTable.
 */
package TeltaRen;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.Vector;

/**
 * The DatabaseMetaData of a connection: fixed facts about the driver and its SQL, and the tables,
 * columns, keys and procedures, which come from the system tables and the scripts' rsb:info
 * through the connection's schema source. The connection has one catalog and one schema.
 */
public class DriverMetaData implements DatabaseMetaData
{
	/**
	 * Supplies the context, the read-only flag and the result-set factory that result uses.
	 */
	private final DriverConnection connection;
	/**
	 * Created once in the constructor and shared by every procedure, table, column and index query
	 * of this object.
	 */
	private final SchemaSource source;

	public DriverMetaData(DriverConnection connection) throws SQLException
	{
		this.connection = connection;
		try {
			// Any failure to build the source, checked or not, becomes an SQLException with the
			// original exception as its cause. getMetaData then fails instead of returning an
			// object without a source.
			this.source = new SchemaSourceFactory().create(connection.getContext());
		} catch (Exception e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/** Privileges, types, functions and the other lists no system table holds. */
	private ResultSet systemTable(String method) throws SQLException
	{
		// The method is declared to return ResultSet only so callers can write return
		// systemTable(...); it always throws. The message names the method, for example
		// "DatabaseMetaData.getUDTs is not supported."
		throw new SQLFeatureNotSupportedException("DatabaseMetaData." + method + " is not supported.");
	}

	public Connection getConnection() throws SQLException { return connection; }

	/**
	 * Read from the connection's context on each call, not cached here.
	 */
	public String getURL() throws SQLException { return connection.getContext().getUrl(); }

	public String getUserName() throws SQLException { return connection.getContext().getProperty("User"); }

	public boolean isReadOnly() throws SQLException { return connection.isReadOnly(); }

	/**
	 * These four answers match the connection: forward-only read-only cursors,
	 * CLOSE_CURSORS_AT_COMMIT holdability and TRANSACTION_NONE isolation.
	 */
	public boolean supportsResultSetType(int type) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY; }

	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY; }

	public boolean supportsResultSetHoldability(int holdability) throws SQLException { return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT; }

	public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return level == Connection.TRANSACTION_NONE; }

	public boolean supportsConvert(int fromType, int toType) throws SQLException { return false; }

	public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }

	public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }

	public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }

	public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }

	public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }

	public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }

	public boolean updatesAreDetected(int type) throws SQLException { return false; }

	public boolean deletesAreDetected(int type) throws SQLException { return false; }

	public boolean insertsAreDetected(int type) throws SQLException { return false; }

	public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }

	public String getDatabaseProductName() throws SQLException { return "Email"; }

	/**
	 * The product and driver version strings agree with the numeric versions reported further
	 * down, major 26 and minor 0.
	 */
	public String getDatabaseProductVersion() throws SQLException { return "26.0"; }

	public String getDriverName() throws SQLException { return "Email JDBC Driver"; }

	public String getDriverVersion() throws SQLException { return "26.0"; }

	/**
	 * A double quote is the character used to quote identifiers.
	 */
	public String getIdentifierQuoteString() throws SQLException { return "\""; }

	public String getSQLKeywords() throws SQLException { return ""; }

	public String getNumericFunctions() throws SQLException { return ""; }

	public String getStringFunctions() throws SQLException { return ""; }

	public String getSystemFunctions() throws SQLException { return ""; }

	public String getTimeDateFunctions() throws SQLException { return ""; }

	/**
	 * Null tells callers that no escape character is offered for pattern arguments.
	 */
	public String getSearchStringEscape() throws SQLException { return null; }

	public String getExtraNameCharacters() throws SQLException { return ""; }

	public String getSchemaTerm() throws SQLException { return "schema"; }

	public String getProcedureTerm() throws SQLException { return "procedure"; }

	public String getCatalogTerm() throws SQLException { return "catalog"; }

	public String getCatalogSeparator() throws SQLException { return "."; }

	/**
	 * For this and every getMax* method below, JDBC reads 0 as no limit or an unknown one.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException { return 0; }

	public int getMaxCharLiteralLength() throws SQLException { return 0; }

	public int getMaxColumnNameLength() throws SQLException { return 0; }

	public int getMaxColumnsInGroupBy() throws SQLException { return 0; }

	public int getMaxColumnsInIndex() throws SQLException { return 0; }

	public int getMaxColumnsInOrderBy() throws SQLException { return 0; }

	public int getMaxColumnsInSelect() throws SQLException { return 0; }

	public int getMaxColumnsInTable() throws SQLException { return 0; }

	public int getMaxConnections() throws SQLException { return 0; }

	public int getMaxCursorNameLength() throws SQLException { return 0; }

	public int getMaxIndexLength() throws SQLException { return 0; }

	public int getMaxSchemaNameLength() throws SQLException { return 0; }

	public int getMaxProcedureNameLength() throws SQLException { return 0; }

	public int getMaxCatalogNameLength() throws SQLException { return 0; }

	public int getMaxRowSize() throws SQLException { return 0; }

	public int getMaxStatementLength() throws SQLException { return 0; }

	public int getMaxStatements() throws SQLException { return 0; }

	public int getMaxTableNameLength() throws SQLException { return 0; }

	public int getMaxTablesInSelect() throws SQLException { return 0; }

	public int getMaxUserNameLength() throws SQLException { return 0; }

	public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_NONE; }

	public int getResultSetHoldability() throws SQLException { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }

	public int getDatabaseMajorVersion() throws SQLException { return 26; }

	public int getDatabaseMinorVersion() throws SQLException { return 0; }

	public int getJDBCMajorVersion() throws SQLException { return 4; }

	public int getJDBCMinorVersion() throws SQLException { return 2; }

	public int getSQLStateType() throws SQLException { return DatabaseMetaData.sqlStateSQL; }

	public int getDriverMajorVersion() { return 26; }

	public int getDriverMinorVersion() { return 0; }

	public boolean allProceduresAreCallable() throws SQLException { return true; }

	public boolean allTablesAreSelectable() throws SQLException { return true; }

	public boolean nullsAreSortedHigh() throws SQLException { return false; }

	/**
	 * Sorting nulls low means they come before other values in ascending order and after them in
	 * descending order.
	 */
	public boolean nullsAreSortedLow() throws SQLException { return true; }

	public boolean nullsAreSortedAtStart() throws SQLException { return false; }

	public boolean nullsAreSortedAtEnd() throws SQLException { return false; }

	public boolean usesLocalFiles() throws SQLException { return false; }

	public boolean usesLocalFilePerTable() throws SQLException { return false; }

	public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }

	public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }

	public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }

	/**
	 * Identifiers keep the case they were given in, whether quoted or not.
	 */
	public boolean storesMixedCaseIdentifiers() throws SQLException { return true; }

	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return false; }

	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }

	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }

	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return true; }

	public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }

	public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }

	public boolean supportsColumnAliasing() throws SQLException { return true; }

	public boolean nullPlusNonNullIsNull() throws SQLException { return true; }

	public boolean supportsConvert() throws SQLException { return false; }

	public boolean supportsTableCorrelationNames() throws SQLException { return true; }

	public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }

	public boolean supportsExpressionsInOrderBy() throws SQLException { return false; }

	public boolean supportsOrderByUnrelated() throws SQLException { return true; }

	public boolean supportsGroupBy() throws SQLException { return true; }

	public boolean supportsGroupByUnrelated() throws SQLException { return true; }

	public boolean supportsGroupByBeyondSelect() throws SQLException { return true; }

	public boolean supportsLikeEscapeClause() throws SQLException { return false; }

	public boolean supportsMultipleResultSets() throws SQLException { return false; }

	public boolean supportsMultipleTransactions() throws SQLException { return false; }

	public boolean supportsNonNullableColumns() throws SQLException { return true; }

	public boolean supportsMinimumSQLGrammar() throws SQLException { return true; }

	public boolean supportsCoreSQLGrammar() throws SQLException { return false; }

	public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }

	public boolean supportsANSI92EntryLevelSQL() throws SQLException { return false; }

	public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }

	public boolean supportsANSI92FullSQL() throws SQLException { return false; }

	public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }

	public boolean supportsOuterJoins() throws SQLException { return true; }

	public boolean supportsFullOuterJoins() throws SQLException { return false; }

	public boolean supportsLimitedOuterJoins() throws SQLException { return true; }

	public boolean isCatalogAtStart() throws SQLException { return true; }

	public boolean supportsSchemasInDataManipulation() throws SQLException { return true; }

	public boolean supportsSchemasInProcedureCalls() throws SQLException { return true; }

	public boolean supportsSchemasInTableDefinitions() throws SQLException { return true; }

	public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }

	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }

	public boolean supportsCatalogsInDataManipulation() throws SQLException { return true; }

	public boolean supportsCatalogsInProcedureCalls() throws SQLException { return true; }

	public boolean supportsCatalogsInTableDefinitions() throws SQLException { return true; }

	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }

	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }

	public boolean supportsPositionedDelete() throws SQLException { return false; }

	public boolean supportsPositionedUpdate() throws SQLException { return false; }

	public boolean supportsSelectForUpdate() throws SQLException { return false; }

	/**
	 * Stored procedures are the ones getProcedures lists and prepareCall runs.
	 */
	public boolean supportsStoredProcedures() throws SQLException { return true; }

	public boolean supportsSubqueriesInComparisons() throws SQLException { return false; }

	public boolean supportsSubqueriesInExists() throws SQLException { return false; }

	public boolean supportsSubqueriesInIns() throws SQLException { return false; }

	public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }

	public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }

	public boolean supportsUnion() throws SQLException { return false; }

	public boolean supportsUnionAll() throws SQLException { return false; }

	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }

	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }

	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return true; }

	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return true; }

	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }

	public boolean supportsTransactions() throws SQLException { return false; }

	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }

	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }

	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }

	public boolean supportsBatchUpdates() throws SQLException { return true; }

	public boolean supportsSavepoints() throws SQLException { return false; }

	public boolean supportsNamedParameters() throws SQLException { return false; }

	public boolean supportsMultipleOpenResults() throws SQLException { return false; }

	public boolean supportsGetGeneratedKeys() throws SQLException { return false; }

	public boolean supportsStatementPooling() throws SQLException { return false; }

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }

	public boolean locatorsUpdateCopy() throws SQLException { return false; }

	public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }

	public boolean supportsRefCursors() throws SQLException { return false; }

	public boolean supportsSharding() throws SQLException { return false; }

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
	{
		Vector<Vector> rows = new Vector<Vector>();
		try {
			// When the catalog or schema does not match, the result still has all nine columns but
			// no rows.
			if (inConnection(catalog, schemaPattern)) {
				for (MailRecord p : source.getProcedures()) {
					if (!like(p.get("ProcedureName"), procedureNamePattern)) continue;
					// Every procedure is reported as returning a result. SPECIFIC_NAME repeats the
					// name, and the three reserved columns stay null.
					rows.add(row(context().getCatalog(), context().getSchema(), p.get("ProcedureName"), null, null, null, p.get("Description"), Short.valueOf((short)procedureReturnsResult), p.get("ProcedureName")));
				}
			}
		} catch (ProcessingException e) {
			throw JdbcSupport.toSQLException(e);
		}
		return result(PROCEDURE_COLUMNS, rows);
	}

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
	{
		Vector<Vector> rows = new Vector<Vector>();
		try {
			if (inConnection(catalog, schemaPattern)) {
				for (MailRecord p : source.getProcedures()) {
					String procedure = p.get("ProcedureName");
					if (!like(procedure, procedureNamePattern)) continue;
					// The ordinal counts every parameter before the column-pattern filter, so a
					// match keeps its place in the full list. With parameters A, B and C and the
					// pattern "C", C is reported at position 3.
					int ordinal = 0;
					for (MailRecord c : source.getProcedureParameters(procedure)) {
						ordinal++;
						if (!like(c.get("ColumnName"), columnNamePattern)) continue;
						// DataTypeName, for example "string", becomes a java.sql.Types code.
						// TYPE_NAME is then TypeMap's name for that code, not the raw text.
						int type = new TypeMap().getType(c.get("DataTypeName"));
						// PRECISION and LENGTH both take this size.
						int size = columnSize(c.get("ColumnSize"), type);
						// Only the exact text "IN" counts as input. Any other direction, OUT
						// included, is reported as procedureColumnResult with ORDINAL_POSITION 0.
						boolean in = "IN".equals(c.get("Direction"));
						// A required parameter gets procedureNoNulls and IS_NULLABLE "NO". A
						// missing IsRequired falls back to false, so the parameter is nullable.
						boolean required = StringUtil.toBoolean(c.get("IsRequired"), false);
						rows.add(row(context().getCatalog(), context().getSchema(), procedure, c.get("ColumnName"),
							Short.valueOf((short)(in ? procedureColumnIn : procedureColumnResult)), Integer.valueOf(type), TypeMap.typeName(type),
							Integer.valueOf(size), Integer.valueOf(size), null, null, Short.valueOf((short)(required ? procedureNoNulls : procedureNullable)),
							c.get("Description"), c.get("Default"), null, null, null, Integer.valueOf(in ? ordinal : 0), required ? "NO" : "YES", procedure));
					}
				}
			}
		} catch (ProcessingException e) {
			throw JdbcSupport.toSQLException(e);
		}
		return result(PROCEDURE_COLUMN_COLUMNS, rows);
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
	{
		Vector<Vector> rows = new Vector<Vector>();
		try {
			for (MailRecord t : tables(catalog, schemaPattern, tableNamePattern)) {
				// Types are matched ignoring case. A null array keeps every table; an empty array
				// keeps none.
				if (types != null && !contains(types, t.get("TableType"))) continue;
				rows.add(row(context().getCatalog(), context().getSchema(), t.get("TableName"), t.get("TableType"), t.get("Description"), null, null, null, null, null));
			}
		} catch (ProcessingException e) {
			throw JdbcSupport.toSQLException(e);
		}
		// Ordered by TABLE_TYPE, then TABLE_NAME (catalog and schema are the same for all).
		java.util.Collections.sort(rows, new java.util.Comparator<Vector>() {
			public int compare(Vector a, Vector b)
			{
				// TABLE_TYPE is compared with case, so "SYSTEM TABLE" sorts before "TABLE". Names
				// break ties ignoring case, so "inbox" comes before "Outbox".
				int c = a.get(3).toString().compareTo(b.get(3).toString());
				return c != 0 ? c : a.get(2).toString().compareToIgnoreCase(b.get(2).toString());
			}
		});
		return result(TABLE_COLUMNS, rows);
	}

	public ResultSet getSchemas() throws SQLException { return getSchemas(null, null); }

	public ResultSet getCatalogs() throws SQLException
	{
		Vector<Vector> rows = new Vector<Vector>();
		// The connection has a single catalog, so this result always has exactly one row.
		rows.add(row(context().getCatalog()));
		return result(new String[] { "TABLE_CAT" }, rows);
	}

	public ResultSet getTableTypes() throws SQLException
	{
		Vector<Vector> rows = new Vector<Vector>();
		// A fixed list, not read from the source, in the same order getTables sorts its types.
		rows.add(row("SYSTEM TABLE"));
		rows.add(row("TABLE"));
		return result(new String[] { "TABLE_TYPE" }, rows);
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
	{
		Vector<Vector> rows = new Vector<Vector>();
		try {
			for (MailRecord t : tables(catalog, schemaPattern, tableNamePattern)) {
				String table = t.get("TableName");
				// As in getProcedureColumns, the ordinal also counts columns skipped by the
				// pattern. ORDINAL_POSITION is therefore the column's place, from 1, among all the
				// table's columns.
				int ordinal = 0;
				// Each table that matches costs one source call, so a null table pattern queries
				// every table.
				for (MailRecord c : source.getColumns(table)) {
					ordinal++;
					if (!like(c.get("ColumnName"), columnNamePattern)) continue;
					int type = new TypeMap().getType(c.get("DataTypeName"));
					int size = columnSize(c.get("ColumnSize"), type);
					// A key column is reported NOT NULL (columnNoNulls, IS_NULLABLE "NO"), and
					// every other column as nullable. DECIMAL_DIGITS, COLUMN_DEF and the scope
					// columns stay null, and the auto-increment and generated flags are always
					// "NO".
					boolean key = StringUtil.toBoolean(c.get("IsKey"), false);
					rows.add(row(context().getCatalog(), context().getSchema(), table, c.get("ColumnName"), Integer.valueOf(type), TypeMap.typeName(type),
						Integer.valueOf(size), null, null, null, Integer.valueOf(key ? columnNoNulls : columnNullable), c.get("Description"), null,
						null, null, null, Integer.valueOf(ordinal), key ? "NO" : "YES", null, null, null, null, "NO", "NO"));
				}
			}
		} catch (ProcessingException e) {
			throw JdbcSupport.toSQLException(e);
		}
		return result(COLUMN_COLUMNS, rows);
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { return systemTable("getColumnPrivileges"); }

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { return systemTable("getTablePrivileges"); }

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { return systemTable("getBestRowIdentifier"); }

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { return systemTable("getVersionColumns"); }

	/** The columns of the table's primary index in Sys_Indexes. */
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
	{
		Vector<Vector> rows = new Vector<Vector>();
		try {
			if (inConnection(catalog, schema)) {
				// KEY_SEQ counts only primary rows, from 1, in the order the source returns them.
				// Non-primary rows in between use up no numbers.
				short seq = 0;
				// The table is passed as given; it is not treated as a pattern.
				for (MailRecord i : source.getIndexes(table)) {
					if (!StringUtil.toBoolean(i.get("IsPrimary"), false)) continue;
					rows.add(row(context().getCatalog(), context().getSchema(), table, i.get("ColumnName"), Short.valueOf(++seq), i.get("IndexName")));
				}
			}
		} catch (ProcessingException e) {
			throw JdbcSupport.toSQLException(e);
		}
		return result(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME" }, rows);
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
	{
		// Imported keys select rows where the table is the referencing side. This method and the
		// next two do not check the catalog or schema arguments.
		return foreignKeys("TableName", table, "FOREIGNKEY_TYPE_IMPORT", null);
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
	{
		// Exported keys select by the referenced table instead.
		return foreignKeys("ReferencedTableName", table, "FOREIGNKEY_TYPE_EXPORT", null);
	}

	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException
	{
		// Reads the foreign table's imported keys and keeps only those whose referenced table
		// equals parentTable, ignoring case.
		return foreignKeys("TableName", foreignTable, "FOREIGNKEY_TYPE_IMPORT", parentTable);
	}

	public ResultSet getTypeInfo() throws SQLException
	{
		Vector<Vector> rows = new Vector<Vector>();
		for (int i = 0; i < TYPES.length; i++) {
			int type = TYPES[i];
			// Only VARCHAR is treated as text. It gets a quote literal prefix and suffix, case
			// sensitivity and full searchability; every other type supports only basic predicates.
			boolean text = type == Types.VARCHAR;
			// PRECISION is each type's default size from columnSize, for example 19 for BIGINT and
			// 2000 for VARCHAR. Both scales are 0 and NUM_PREC_RADIX is 10 for every type.
			rows.add(row(TypeMap.typeName(type), Integer.valueOf(type), Integer.valueOf(columnSize(null, type)), text ? "'" : null, text ? "'" : null, null,
				Short.valueOf((short)typeNullable), Boolean.valueOf(text), Short.valueOf((short)(text ? typeSearchable : typePredBasic)), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE,
				TypeMap.typeName(type), Short.valueOf((short)0), Short.valueOf((short)0), null, null, Integer.valueOf(10)));
		}
		return result(TYPE_INFO_COLUMNS, rows);
	}

	/** The index columns of the table in Sys_Indexes (Type 3: other index), in order within each index. */
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
	{
		Vector<Vector> rows = new Vector<Vector>();
		try {
			if (inConnection(catalog, schema)) {
				// Maps each index name to the number of its columns seen so far. Columns are
				// numbered within each index even when the source interleaves indexes: rows
				// idx1/A, idx2/B, idx1/C get positions 1, 1, 2.
				java.util.HashMap<String, Integer> positions = new java.util.HashMap<String, Integer>();
				for (MailRecord i : source.getIndexes(table)) {
					boolean isUnique = StringUtil.toBoolean(i.get("IsUnique"), false);
					// When unique is set, non-unique rows are skipped before numbering, so they
					// take no position.
					if (unique && !isUnique) continue;
					Integer position = positions.get(i.get("IndexName"));
					position = Integer.valueOf(position == null ? 1 : position.intValue() + 1);
					positions.put(i.get("IndexName"), position);
					// NON_UNIQUE is the inverse of IsUnique, and TYPE falls back to
					// tableIndexOther through parseInt's default. ASC_OR_DESC is "D" only for a
					// SortOrder of d or D, and "A" otherwise. The approximate flag is not used.
					rows.add(row(context().getCatalog(), context().getSchema(), table, Boolean.valueOf(!isUnique), null, i.get("IndexName"),
						Short.valueOf((short)StringUtil.parseInt(i.get("Type"), tableIndexOther)), Short.valueOf(position.shortValue()), i.get("ColumnName"),
						"D".equalsIgnoreCase(i.get("SortOrder")) ? "D" : "A", null, null, null));
				}
			}
		} catch (ProcessingException e) {
			throw JdbcSupport.toSQLException(e);
		}
		return result(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "NON_UNIQUE", "INDEX_QUALIFIER", "INDEX_NAME", "TYPE", "ORDINAL_POSITION", "COLUMN_NAME", "ASC_OR_DESC", "CARDINALITY", "PAGES", "FILTER_CONDITION" }, rows);
	}

	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { return systemTable("getUDTs"); }

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { return systemTable("getSuperTypes"); }

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { return systemTable("getSuperTables"); }

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { return systemTable("getAttributes"); }

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
	{
		Vector<Vector> rows = new Vector<Vector>();
		// The schema comes first and the catalog second, the column order JDBC defines for
		// getSchemas.
		if (inConnection(catalog, schemaPattern)) rows.add(row(context().getSchema(), context().getCatalog()));
		return result(new String[] { "TABLE_SCHEM", "TABLE_CATALOG" }, rows);
	}

	public ResultSet getClientInfoProperties() throws SQLException { return systemTable("getClientInfoProperties"); }

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { return systemTable("getFunctions"); }

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { return systemTable("getFunctionColumns"); }

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { return systemTable("getPseudoColumns"); }

	// The answers from the system tables.

	private static final String[] TABLE_COLUMNS = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION" };

	/**
	 * Each name array fixes a result's column order. The row(...) calls above must give values in
	 * exactly this order and count, because result pairs value i with name i.
	 */
	private static final String[] COLUMN_COLUMNS = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN" };

	private static final String[] PROCEDURE_COLUMNS = { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1", "RESERVED2", "RESERVED3", "REMARKS", "PROCEDURE_TYPE", "SPECIFIC_NAME" };

	private static final String[] PROCEDURE_COLUMN_COLUMNS = { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME" };

	private static final String[] KEY_COLUMNS = { "PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_CAT", "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "UPDATE_RULE", "DELETE_RULE", "FK_NAME", "PK_NAME", "DEFERRABILITY" };

	private static final String[] TYPE_INFO_COLUMNS = { "TYPE_NAME", "DATA_TYPE", "PRECISION", "LITERAL_PREFIX", "LITERAL_SUFFIX", "CREATE_PARAMS", "NULLABLE", "CASE_SENSITIVE", "SEARCHABLE", "UNSIGNED_ATTRIBUTE", "FIXED_PREC_SCALE", "AUTO_INCREMENT", "LOCAL_TYPE_NAME", "MINIMUM_SCALE", "MAXIMUM_SCALE", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "NUM_PREC_RADIX" };

	/** The SQL types of the scripts' columns (xs:type), as getTypeInfo lists them. */
	private static final int[] TYPES = { Types.VARCHAR, Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.DECIMAL, Types.BOOLEAN, Types.DATE, Types.TIME, Types.TIMESTAMP };

	/**
	 * Read through the connection on each call rather than held in a field.
	 */
	private ConnectionContext context()
	{
		return connection.getContext();
	}

	/** The tables of sys_tables and the scripts whose name matches the pattern. */
	private java.util.List<MailRecord> tables(String catalog, String schemaPattern, String tableNamePattern) throws ProcessingException
	{
		java.util.List<MailRecord> tables = new java.util.ArrayList<MailRecord>();
		// A catalog or schema mismatch returns the empty list before the source is consulted.
		if (!inConnection(catalog, schemaPattern)) return tables;
		for (MailRecord t : source.getTables()) {
			if (like(t.get("TableName"), tableNamePattern)) tables.add(t);
		}
		return tables;
	}

	/** Whether the connection's one catalog and schema meet the arguments (null meets any). */
	private boolean inConnection(String catalog, String schemaPattern)
	{
		// The catalog must equal the connection's ignoring case, so "cat" meets "CAT"; the schema
		// is matched as a pattern instead.
		return (catalog == null || catalog.equalsIgnoreCase(context().getCatalog())) && like(context().getSchema(), schemaPattern);
	}

	private static boolean like(String value, String pattern)
	{
		// A null pattern matches everything, a null value included. A null value never matches a
		// non-null pattern.
		return pattern == null || (value != null && ComparisonCondition.like(value, pattern));
	}

	private static boolean contains(String[] values, String value)
	{
		for (int i = 0; i < values.length; i++) {
			// Case is ignored, so "table" in the types argument selects rows typed "TABLE".
			if (values[i].equalsIgnoreCase(value)) return true;
		}
		return false;
	}

	/** The size the column gives, else the size of its type. */
	private static int columnSize(String size, int type)
	{
		// A given size wins, parsed with 0 as the fallback, so "255" gives 255. Without a size the
		// type's default applies, for example 10 for INTEGER; VARCHAR and any unlisted type get
		// 2000.
		if (!StringUtil.isNullOrEmpty(size)) return StringUtil.parseInt(size, 0);
		switch (type) {
			case Types.INTEGER: return 10;
			case Types.BIGINT: return 19;
			case Types.DOUBLE: return 15;
			case Types.DECIMAL: return 38;
			case Types.BOOLEAN: return 1;
			case Types.DATE: return 10;
			case Types.TIME: return 8;
			case Types.TIMESTAMP: return 26;
			default: return 2000;
		}
	}

	/** The keys of sys_foreignkeys for the table, read with the criteria of a query over it. */
	private ResultSet foreignKeys(String column, String table, String type, String parentTable) throws SQLException
	{
		Vector<Vector> rows = new Vector<Vector>();
		try {
			// The column name is always one of the two literals passed by the methods above, so
			// the concatenation yields one of two fixed queries. The table name and key type go in
			// as the @table and @type parameters.
			SelectStatement query = SqlParser.parse("SELECT * FROM sys_foreignkeys WHERE " + column + " = @table AND ForeignKeyType = @type").getStatement();
			ExecutionContext values = new ExecutionContext();
			values.setParameter("@table", table);
			values.setParameter("@type", type);
			// The parsed query, as a table reference, and the parameter values are handed to
			// ForeignKeysTable, which produces the key rows for this connection.
			for (MailRecord k : new ForeignKeysTable().getRows(context(), TableRef.of(query), values)) {
				if (parentTable != null && !parentTable.equalsIgnoreCase(k.get("ReferencedTableName"))) continue;
				// When KeySeq or a rule does not parse, parseInt's default is used: 0 for KeySeq
				// and importedKeyRestrict for the rules. DEFERRABILITY is always
				// importedKeyNotDeferrable.
				rows.add(row(k.get("ReferencedCatalogName"), k.get("ReferencedSchemaName"), k.get("ReferencedTableName"), k.get("ReferencedColumnName"),
					k.get("CatalogName"), k.get("SchemaName"), k.get("TableName"), k.get("ColumnName"), Short.valueOf((short)StringUtil.parseInt(k.get("KeySeq"), 0)),
					Short.valueOf((short)StringUtil.parseInt(k.get("UpdateRule"), importedKeyRestrict)), Short.valueOf((short)StringUtil.parseInt(k.get("DeleteRule"), importedKeyRestrict)),
					k.get("ForeignKeyName"), k.get("PrimaryKeyName"), Short.valueOf((short)importedKeyNotDeferrable)));
			}
		} catch (Exception e) {
			// Exception is caught because parsing the query can fail as well as reading the rows;
			// both become SQLException.
			throw JdbcSupport.toSQLException(e);
		}
		return result(KEY_COLUMNS, rows);
	}

	private static Vector row(Object... values)
	{
		// The values are copied into a new modifiable Vector, so getTables can sort the rows
		// without touching the varargs array.
		return new Vector<Object>(java.util.Arrays.asList(values));
	}

	/** The rows as a result set; each column takes the type of its first value that is not null. */
	private ResultSet result(String[] names, Vector<Vector> rows) throws SQLException
	{
		ColumnInfo[] columns = new ColumnInfo[names.length];
		for (int i = 0; i < names.length; i++) {
			Object value = null;
			// Scans down the column until it finds a non-null value. With no rows, or only nulls,
			// the column is typed VARCHAR; for KEY_SEQ the first value is a Short, which gives
			// SMALLINT.
			for (int r = 0; value == null && r < rows.size(); r++) value = rows.get(r).get(i);
			int type = value instanceof Short ? Types.SMALLINT : value instanceof Integer ? Types.INTEGER : value instanceof Boolean ? Types.BOOLEAN : Types.VARCHAR;
			// The size comes from columnSize's defaults. SMALLINT is not in its switch, so a
			// SMALLINT column gets 2000, as VARCHAR does.
			columns[i] = new ColumnInfo(names[i], TypeMap.typeName(type), type, columnSize(null, type));
		}
		// False marks this as an ordinary result, not a procedure's result.
		return connection.createResultSet(new CacheResult(columns, rows), false);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// Only this object itself can be unwrapped.
		if (iface.isInstance(this)) return iface.cast(this);
		throw new SQLException("The metadata does not wrap " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
}
