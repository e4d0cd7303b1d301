package TeltaRen;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * The DatabaseMetaData of a connection: fixed facts about the driver and its SQL, and the tables,
 * columns and procedures, which come from the system tables through the SQL engine.
 */
public class DriverMetaData implements DatabaseMetaData
{
	private final DriverConnection connection;

	public DriverMetaData(DriverConnection connection)
	{
		this.connection = connection;
	}

	/**
	 * The lists of tables, columns, keys and procedures are read from the system tables
	 * (sys_tables, sys_tablecolumns, ...), which needs the SQL engine; until it is part of the
	 * driver they cannot be answered.
	 */
	private ResultSet systemTable(String method) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("DatabaseMetaData." + method + " reads the system tables, which needs the SQL engine that this build of the driver does not have yet.");
	}

	public Connection getConnection() throws SQLException { return connection; }

	public String getURL() throws SQLException { return connection.getContext().getUrl(); }

	public String getUserName() throws SQLException { return connection.getContext().getProperty("User"); }

	public boolean isReadOnly() throws SQLException { return connection.isReadOnly(); }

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

	public String getDatabaseProductVersion() throws SQLException { return "26.0"; }

	public String getDriverName() throws SQLException { return "Email JDBC Driver"; }

	public String getDriverVersion() throws SQLException { return "26.0"; }

	public String getIdentifierQuoteString() throws SQLException { return "\""; }

	public String getSQLKeywords() throws SQLException { return ""; }

	public String getNumericFunctions() throws SQLException { return ""; }

	public String getStringFunctions() throws SQLException { return ""; }

	public String getSystemFunctions() throws SQLException { return ""; }

	public String getTimeDateFunctions() throws SQLException { return ""; }

	public String getSearchStringEscape() throws SQLException { return null; }

	public String getExtraNameCharacters() throws SQLException { return ""; }

	public String getSchemaTerm() throws SQLException { return "schema"; }

	public String getProcedureTerm() throws SQLException { return "procedure"; }

	public String getCatalogTerm() throws SQLException { return "catalog"; }

	public String getCatalogSeparator() throws SQLException { return "."; }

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

	public boolean nullsAreSortedLow() throws SQLException { return true; }

	public boolean nullsAreSortedAtStart() throws SQLException { return false; }

	public boolean nullsAreSortedAtEnd() throws SQLException { return false; }

	public boolean usesLocalFiles() throws SQLException { return false; }

	public boolean usesLocalFilePerTable() throws SQLException { return false; }

	public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }

	public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }

	public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }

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

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException { return systemTable("getProcedures"); }

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException { return systemTable("getProcedureColumns"); }

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException { return systemTable("getTables"); }

	public ResultSet getSchemas() throws SQLException { return systemTable("getSchemas"); }

	public ResultSet getCatalogs() throws SQLException { return systemTable("getCatalogs"); }

	public ResultSet getTableTypes() throws SQLException { return systemTable("getTableTypes"); }

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { return systemTable("getColumns"); }

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { return systemTable("getColumnPrivileges"); }

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { return systemTable("getTablePrivileges"); }

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { return systemTable("getBestRowIdentifier"); }

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { return systemTable("getVersionColumns"); }

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException { return systemTable("getPrimaryKeys"); }

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { return systemTable("getImportedKeys"); }

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { return systemTable("getExportedKeys"); }

	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException { return systemTable("getCrossReference"); }

	public ResultSet getTypeInfo() throws SQLException { return systemTable("getTypeInfo"); }

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException { return systemTable("getIndexInfo"); }

	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { return systemTable("getUDTs"); }

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { return systemTable("getSuperTypes"); }

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { return systemTable("getSuperTables"); }

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { return systemTable("getAttributes"); }

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException { return systemTable("getSchemas"); }

	public ResultSet getClientInfoProperties() throws SQLException { return systemTable("getClientInfoProperties"); }

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { return systemTable("getFunctions"); }

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { return systemTable("getFunctionColumns"); }

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { return systemTable("getPseudoColumns"); }

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this)) return iface.cast(this);
		throw new SQLException("The metadata does not wrap " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
}
