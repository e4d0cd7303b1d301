package TeltaRen;

import java.sql.Driver;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The state one connection shares with everything that runs on it: its properties (names ignore
 * case), the URL it was opened through, and named objects the parts keep on it.
 */
public class ConnectionContext implements OptionsConnection
{
	private final DriverConfiguration configuration;
	/**
	 * Both maps ignore case: "readonly" finds "Readonly".
	 */
	private final TreeMap<String, Object> properties = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
	private final TreeMap<String, Object> objects = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
	private String url;
	private Logger logger;

	public ConnectionContext(DriverConfiguration configuration)
	{
		this.configuration = configuration;
		// The configuration's properties are copied, so SET values change only this connection.
		for (Map.Entry<String, Object> e : configuration.getProperties().entrySet()) {
			properties.put(e.getKey(), e.getValue());
		}
	}

	/** The property as text, or null when the connection has none by that name. */
	public String getProperty(String name)
	{
		Object value = properties.get(name);
		return value == null ? null : value.toString();
	}

	/** The property as given (text, or a stream), else an object kept on the connection. */
	public Object getObjectValue(String name)
	{
		Object value = properties.get(name);
		// A property of that name hides an object kept under the same name.
		return value != null ? value : objects.get(name);
	}

	public void setObjectValue(String name, Object value)
	{
		// Setting null removes the object; a later get then gives the property of that name, if
		// any, else null.
		if (value == null) objects.remove(name);
		else objects.put(name, value);
	}

	public String getConnectionString()
	{
		return configuration.getConnectionString();
	}

	public DriverConfiguration getConfiguration()
	{
		return configuration;
	}

	/** The driver that opened the connection and the Properties given to it; nothing reads them back. */
	public void setDriver(Driver driver, Properties driverProperties)
	{
	}

	/** The values of a SET statement: the connection's settings for the statements after it. */
	public void applyOptions(Map<String, String> values)
	{
		// SET values replace properties of the same name, ignoring case.
		properties.putAll(values);
	}

	public void setUrl(String url) { this.url = url; }

	public String getUrl() { return url; }

	/** The properties as text, for the scripts. */
	public Map<String, String> getPropertyValues()
	{
		Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (Map.Entry<String, Object> e : properties.entrySet())
			if (e.getValue() != null) values.put(e.getKey(), e.getValue().toString());
		return values;
	}

	/** Picks the executor for the statement's kind and prepares the statement with it. */
	public ResultHandle prepare(SqlCommand command) throws Exception
	{
		// The cache database always uses a plain StatementExecutor; a mail connection lets
		// StatementExecutor.create choose by the command.
		return (database != null ? new StatementExecutor() : StatementExecutor.create(command)).prepareStatement(this, command);
	}

	/** Runs a prepared statement with the parameter values; maxRows above 0 limits the rows read. */
	public CacheResult execute(ResultHandle handle, SqlParameterList parameters, int maxRows) throws Exception
	{
		try {
			// A handle that is not persistent is closed after each run, also when the run throws.
			CacheResult result = handle.getExecutor().run(parameters);
			// A maxRows of 0 or less leaves the rows unlimited.
			result.setMaxRows(maxRows);
			return result;
		} finally {
			if (!handle.isPersistent()) handle.close();
		}
	}

	/** The connection's log, written to its Logfile. */
	public synchronized Logger getLogger()
	{
		// Synchronized, so two threads cannot make two loggers.
		if (logger == null) logger = Logger.forConnection(this);
		return logger;
	}

	/** The catalog the mailboxes are shown in: CustomizedDefaultCatalogName, else "Email". */
	public String getCatalog()
	{
		String name = getProperty("CustomizedDefaultCatalogName");
		// A null or empty setting falls back to "Email".
		return StringUtil.isNullOrEmpty(name) ? "Email" : name;
	}

	/** The schema the mailboxes are shown in: CustomizedDefaultSchemaName, else "Email". */
	public String getSchema()
	{
		String name = getProperty("CustomizedDefaultSchemaName");
		return StringUtil.isNullOrEmpty(name) ? "Email" : name;
	}

	/**
	 * The tables of the server (SYS_TABLES) whose name is the given one, ignoring case (all of them
	 * for a null name), as the attribute names of an item holding each table's type.
	 */
	public MailRecord listTables(String catalog, String schema, String tableName, boolean includeViews) throws ProcessingException
	{
		// Only text properties reach the script; streams and other objects are left out.
		java.util.Map<String, String> props = new java.util.HashMap<String, String>();
		for (Map.Entry<String, Object> e : properties.entrySet()) {
			if (e.getValue() instanceof String) props.put(e.getKey(), (String) e.getValue());
		}
		MailRecord tables = new MailRecord();
		for (MailRecord row : new RequestContext(props, this, "GET").run("SYS_TABLES.RSD")) {
			// catalog, schema and includeViews do not filter here; only tableName does, and null
			// keeps every row.
			if (tableName == null || tableName.equalsIgnoreCase(row.get("TableName"))) tables.put(row.get("TableName"), row.get("TableType"));
		}
		return tables;
	}

	/** Refuses a change (permission above 0) on a Readonly connection, naming what was refused. */
	public void checkAccess(int permission, String scope) throws ProcessingException
	{
		// Reads (permission 0 or less) always pass. Changes fail only when Readonly is true.
		if (permission > 0 && StringUtil.toBoolean(getProperty("Readonly"), false)) {
			throw ErrorMessages.newError(393220, ErrorCategory.SQL, "The connection is read-only: {0} is not allowed.", scope);
		}
	}

	/**
	 * The foreign keys of the tables (direction 1 imported, 2 exported): mailboxes refer to no
	 * other table, so there are none.
	 */
	public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int direction, boolean includeSystem)
	{
		return new ForeignKeyInfo[0];
	}

	/** The JDBC connection when this object is the cache database; null for a mail connection. */
	private java.sql.Connection database;
	/**
	 * The cache connection kept for this mail connection. It is made on first use and closed by
	 * close.
	 */
	private ConnectionContext cacheStore;
	private final java.util.List<Object[]> batch = new java.util.ArrayList<Object[]>();

	private ConnectionContext(ConnectionContext owner)
	{
		// The copy starts from the configuration, not from properties changed by SET, and shares
		// the owner's logger.
		this(owner.configuration);
		this.logger = owner.getLogger();
	}

	/**
	 * The cache database connection, a second object of this type: the database CacheDriver and
	 * CacheConnection name, else an H2 file under CacheLocation. newConnection gives one of its own
	 * (opened by open), else the one kept on this connection, open.
	 */
	public ConnectionContext getConnection(boolean newConnection) throws Exception
	{
		// A new connection is not opened here; the caller opens it and closes it.
		if (newConnection) return new ConnectionContext(this);
		if (cacheStore == null) cacheStore = new ConnectionContext(this);
		// open does nothing when the database is already open, so this can run on every call.
		cacheStore.open();
		return cacheStore;
	}

	public void open() throws Exception
	{
		if (database != null) return;
		String driver = getProperty("CacheDriver");
		String url = getProperty("CacheConnection");
		// Loading the class lets an older JDBC driver register with DriverManager. An empty name
		// skips it.
		if (!StringUtil.isNullOrEmpty(driver)) Class.forName(driver);
		if (StringUtil.isNullOrEmpty(url)) {
			String location = getProperty("CacheLocation");
			if (StringUtil.isNullOrEmpty(location)) location = "%APPDATA%";
			// E.g. with no CacheLocation and user.home /home/u, the URL is
			// jdbc:h2:file:/home/u/EmailCache.
			location = location.replace("%APPDATA%", System.getProperty("user.home")).replace('\\', java.io.File.separatorChar);
			url = "jdbc:h2:file:" + new java.io.File(location, "EmailCache").getAbsolutePath();
		}
		database = java.sql.DriverManager.getConnection(url);
	}

	/** Closes the cache database: this one when it is the cache database, else the one kept. */
	public void close() throws Exception
	{
		// The metadata cache kept here is removed and closed before the databases. A second close
		// does nothing more.
		if (objects.get("MetadataCache") instanceof MetadataCacheBase) ((MetadataCacheBase)objects.remove("MetadataCache")).close();
		if (cacheStore != null) cacheStore.close();
		cacheStore = null;
		if (database != null) database.close();
		database = null;
	}

	public boolean getBooleanProperty(String name, boolean defaultValue)
	{
		return StringUtil.toBoolean(getProperty(name), defaultValue);
	}

	public int getIntProperty(String name, int defaultValue)
	{
		return StringUtil.parseInt(getProperty(name), defaultValue);
	}

	/** Whether the option, a property of its name, is true. */
	public boolean isEnabled(OptionKey option)
	{
		return getBooleanProperty(option.name(), false);
	}

	/** The Verbosity of the log. */
	public int getLogLevel()
	{
		return getIntProperty("Verbosity", 1);
	}

	public boolean isCacheStore()
	{
		return database != null;
	}

	public void setTimeout(int seconds)
	{
	}

	/**
	 * This method, setAutoCommit, commit and rollback need the cache database connection
	 * (isCacheStore).
	 */
	public boolean supportsTransactions() throws java.sql.SQLException
	{
		return database.getMetaData().supportsTransactions();
	}

	public void setAutoCommit(boolean autoCommit) throws java.sql.SQLException
	{
		database.setAutoCommit(autoCommit);
	}

	public void commit() throws java.sql.SQLException
	{
		// Commit and rollback do nothing in auto-commit mode.
		if (!database.getAutoCommit()) database.commit();
	}

	public void rollback() throws java.sql.SQLException
	{
		if (!database.getAutoCommit()) database.rollback();
	}

	/** The columns of a table of the cache database; none when it has no such table. */
	public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws java.sql.SQLException
	{
		java.util.List<ColumnInfo> columns = new java.util.ArrayList<ColumnInfo>();
		java.sql.DatabaseMetaData meta = database.getMetaData();
		// Plain names are folded the way the database stores unquoted names, so the metadata finds
		// the table; e.g. H2 turns emails into EMAILS. Quoted names pass as written.
		if (isPlainName(table) && meta.storesUpperCaseIdentifiers()) table = table.toUpperCase();
		if (isPlainName(table) && meta.storesLowerCaseIdentifiers()) table = table.toLowerCase();
		try (java.sql.ResultSet rs = meta.getColumns(catalog, schema, table, column)) {
			while (rs.next()) {
				ColumnInfo info = new ColumnInfo(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"), rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"));
				// The column's table is the name as folded.
				info.tableName = table;
				columns.add(info);
			}
		}
		return columns.toArray(new ColumnInfo[0]);
	}

	/** Keeps a statement and a copy of its parameter values for executeBatch; sql, when given, is its text. */
	public void addBatch(String sql, SelectStatement statement, SqlParameterList parameters) throws Exception
	{
		SqlParameterList values = new SqlParameterList();
		// The parameter list is copied, so changes to the caller's list after this call do not
		// alter the batch.
		for (SqlParameter p : parameters) values.add(new SqlParameter(p.getName(), p.getType(), p.getValue()));
		// With no sql, the statement is written out with SqlWriter.
		batch.add(new Object[] { sql != null ? sql : SqlWriter.create().format(statement), values });
	}

	public void executeBatch() throws Exception
	{
		// Items run in the order added and stay until clearBatch. A failing item stops the run
		// there.
		for (Object[] item : batch) runSql((String)item[0], (SqlParameterList)item[1]);
	}

	public void clearBatch()
	{
		batch.clear();
	}

	/**
	 * Whether a name is written as it is, as SqlWriter writes it; the database then folds its case
	 * as it does for any plain name. Other names are quoted.
	 */
	private static boolean isPlainName(String name)
	{
		// E.g. Subject is plain. "Date From", or a name SqlKeywords reserves, is quoted.
		return name.matches("[A-Za-z_][A-Za-z0-9_]*") && !SqlKeywords.isReservedName(name);
	}

	/**
	 * Runs SQL as the files write it on the cache database: [name] is a name, quoted unless it is
	 * plain, and @name a parameter, its value taken from parameters by name.
	 */
	public CacheResult runSql(String sql, SqlParameterList parameters) throws Exception
	{
		// A database without identifier quoting reports a space, which trim turns into the empty
		// string.
		String quote = database.getMetaData().getIdentifierQuoteString().trim();
		StringBuilder text = new StringBuilder();
		java.util.List<Object> values = new java.util.ArrayList<Object>();
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			// A string literal is copied as is, with '' as an escaped quote, so [ and @ inside it
			// stay text. A literal with no closing quote runs to the end.
			if (c == '\'') {
				int end = sql.indexOf('\'', i + 1);
				while (end > 0 && end + 1 < sql.length() && sql.charAt(end + 1) == '\'') end = sql.indexOf('\'', end + 2);
				end = end < 0 ? sql.length() - 1 : end;
				text.append(sql, i, end + 1);
				i = end;
			} else if (c == '[') {
				int end = sql.indexOf(']', i);
				String name = sql.substring(i + 1, end);
				// E.g. [Position] stays Position, and [Date From] becomes "Date From" with the
				// database's quote.
				text.append(isPlainName(name) ? name : quote + name + quote);
				i = end;
			} else if (c == '@') {
				int end = i + 1;
				while (end < sql.length() && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_')) end++;
				String name = sql.substring(i + 1, end);
				SqlParameter found = null;
				for (SqlParameter p : parameters == null ? new SqlParameterList() : parameters) {
					// A name matches with or without a leading @, ignoring case. When several
					// match, the last wins.
					String pn = p.getName().startsWith("@") ? p.getName().substring(1) : p.getName();
					if (pn.equalsIgnoreCase(name)) found = p;
				}
				if (found == null) throw ErrorMessages.newError(SqlTokenizer.SYNTAX_ERROR, ErrorCategory.SQL, "No value is given for the parameter @{0}.", name);
				text.append('?');
				// DateValue and java.util.Date values are sent as java.sql.Timestamp, the JDBC
				// type setObject takes for a date with time.
				Object value = found.getValue() instanceof DateValue ? ((DateValue)found.getValue()).toTimestamp() : found.getValue();
				values.add(value instanceof java.util.Date && !(value instanceof java.sql.Timestamp) ? new java.sql.Timestamp(((java.util.Date)value).getTime()) : value);
				// end - 1, because the loop adds 1.
				i = end - 1;
			} else {
				text.append(c);
			}
		}
		try (java.sql.PreparedStatement statement = database.prepareStatement(text.toString())) {
			for (int i = 0; i < values.size(); i++) statement.setObject(i + 1, values.get(i));
			// A statement without a result set gives its update count, never below 0.
			if (!statement.execute()) return new CacheResult(Math.max(statement.getUpdateCount(), 0));
			try (java.sql.ResultSet rs = statement.getResultSet()) {
				java.sql.ResultSetMetaData meta = rs.getMetaData();
				ColumnInfo[] columns = new ColumnInfo[meta.getColumnCount()];
				for (int i = 0; i < columns.length; i++)
					columns[i] = new ColumnInfo(meta.getColumnLabel(i + 1), meta.getColumnTypeName(i + 1), meta.getColumnType(i + 1), meta.getPrecision(i + 1));
				java.util.Vector<java.util.Vector> rows = new java.util.Vector<java.util.Vector>();
				while (rs.next()) {
					java.util.Vector<Object> row = new java.util.Vector<Object>();
					// All rows are read into memory before the result set closes.
					for (int i = 0; i < columns.length; i++) row.add(rs.getObject(i + 1));
					rows.add(row);
				}
				return new CacheResult(columns, rows);
			}
		}
	}

	/** The object of the type kept on this connection, made the first time it is asked for. */
	public Object getService(Class<?> type) throws Exception
	{
		Object service = objects.get(type.getName());
		// Objects are kept by class name. The type needs a no-argument constructor.
		if (service == null) objects.put(type.getName(), service = type.getDeclaredConstructor().newInstance());
		return service;
	}

	// The metadata of the schema source, each item in the connection's one catalog and schema.

	public TypeMap getTypeMap()
	{
		// A new map on every call.
		return new TypeMap();
	}

	/** A metadata option, a Name=Value pair of the Other property. */
	public boolean getBooleanOption(ConnectionOption option, boolean defaultValue) throws ProcessingException
	{
		// Other holds Name=Value pairs, looked up by the option's enum name.
		return StringUtil.toBoolean(ConnectionStringParser.find(ConnectionStringParser.parse(getProperty("Other")), option.name()), defaultValue);
	}

	/** The tables that are no views; system tables when the filter includes them. */
	public TableInfo[] getTables(String catalog, String schema, String table, TableFilter filter) throws Exception
	{
		return tables(filter, false);
	}

	public TableInfo[] getViews(String catalog, String schema, String table, TableFilter filter) throws Exception
	{
		return tables(filter, true);
	}

	private TableInfo[] tables(TableFilter filter, boolean views) throws Exception
	{
		java.util.List<TableInfo> tables = new java.util.ArrayList<TableInfo>();
		for (MailRecord item : new SchemaSourceFactory().create(this).getTables()) {
			String type = item.get("TableType");
			// Views are items whose TableType contains VIEW, ignoring case. SYSTEM types are
			// dropped unless the filter includes system objects; catalog, schema and table do not
			// filter.
			if (views != StringUtil.contains(type, "VIEW", true) || (!filter.includeSystemObjects && StringUtil.contains(type, "SYSTEM", true))) continue;
			item.put("CatalogName", getCatalog());
			item.put("SchemaName", getSchema());
			tables.add(new TableInfo(item));
		}
		// Sorted by name, ignoring case, only when the filter asks; otherwise the source's order.
		if (filter.sortTables) tables.sort(java.util.Comparator.comparing((TableInfo t) -> t.getTableName().toLowerCase()));
		return tables.toArray(new TableInfo[0]);
	}

	/** The columns of a table of the connection, as the options keep and mark them. */
	public ColumnInfo[] getColumns(String catalog, String schema, String table, ColumnOptions options) throws Exception
	{
		java.util.List<ColumnInfo> columns = new java.util.ArrayList<ColumnInfo>();
		for (ColumnInfo c : ConnectionStringParser.getColumns(this, catalog, schema, table)) {
			// Pseudo columns and read-only columns are dropped unless the options keep them.
			if ((!options.showApiCallColumn && StringUtil.toBoolean(c.getProperty("ispseudocolumn"), false)) || (!options.includeGeneratedColumns && c.isReadOnly())) continue;
			// Without includePrimaryKeys, no column stays a key.
			c.key &= options.includePrimaryKeys;
			c.catalogName = getCatalog();
			c.schemaName = getSchema();
			// Every column is shown in the connection's catalog and schema, whatever the source
			// set.
			c.tableName = table;
			columns.add(c);
		}
		return columns.toArray(new ColumnInfo[0]);
	}

	public ReferenceList getProcedures(String catalog, String schema, String procedure) throws Exception
	{
		java.util.List<ProcedureInfo> procedures = new java.util.ArrayList<ProcedureInfo>();
		for (MailRecord item : new SchemaSourceFactory().create(this).getProcedures()) {
			item.put("CatalogName", getCatalog());
			item.put("SchemaName", getSchema());
			procedures.add(new ProcedureInfo(item));
		}
		return new ReferenceList(procedures);
	}

	public ProcedureParameters getProcedureParameters(String catalog, String schema, String procedure) throws Exception
	{
		java.util.List<ProcedureParamInfo> parameters = new java.util.ArrayList<ProcedureParamInfo>();
		int position = 0;
		for (MailRecord item : new SchemaSourceFactory().create(this).getProcedureParameters(procedure)) {
			// Parameters take the catalog and schema as asked, unlike tables and procedures, which
			// take the connection's.
			item.put("CatalogName", catalog);
			item.put("SchemaName", schema);
			item.put("ProcedureName", procedure);
			// Missing positions count from 1 over the items without one. E.g. three items with no
			// Position get 1, 2 and 3.
			if (item.get("Position") == null) item.put("Position", String.valueOf(++position));
			parameters.add(new ProcedureParamInfo(item));
		}
		return new ProcedureParameters(parameters);
	}
}
