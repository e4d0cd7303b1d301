package TeltaRen;

import java.sql.Driver;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The state one connection shares with everything that runs on it: its properties (names ignore
 * case), the URL and driver it was opened through, and named objects the parts keep on it.
 */
public class ConnectionContext
{
	private final DriverConfiguration configuration;
	private final TreeMap<String, Object> properties = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
	private final TreeMap<String, Object> objects = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
	private Driver driver;
	private Properties driverProperties;
	private String url;
	private Logger logger;

	public ConnectionContext(DriverConfiguration configuration)
	{
		this.configuration = configuration;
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
		return value != null ? value : objects.get(name);
	}

	public void setObjectValue(String name, Object value)
	{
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

	/** The driver that opened the connection and the Properties given to it, keys normalized. */
	public void setDriver(Driver driver, Properties driverProperties)
	{
		this.driver = driver;
		this.driverProperties = driverProperties;
	}

	public Driver getDriver() { return driver; }

	public Properties getDriverProperties() { return driverProperties; }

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
		return StatementExecutor.create(command).prepareStatement(this, command);
	}

	/** Runs a prepared statement with the parameter values; maxRows above 0 limits the rows read. */
	public CacheResult execute(ResultHandle handle, SqlParameterList parameters, int maxRows) throws Exception
	{
		try {
			CacheResult result = handle.getExecutor().run(parameters);
			result.setMaxRows(maxRows);
			return result;
		} finally {
			if (!handle.isPersistent()) handle.close();
		}
	}

	/** The connection's log, written to its Logfile. */
	public synchronized Logger getLogger()
	{
		if (logger == null) logger = Logger.forConnection(this);
		return logger;
	}

	// Added for the mail ops (MailboxTables, MessageColumns, ImapCommandHandler).

	/** The catalog the mailboxes are shown in: CustomizedDefaultCatalogName, else "Email". */
	public String getCatalog()
	{
		String name = getProperty("CustomizedDefaultCatalogName");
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
		java.util.Map<String, String> props = new java.util.HashMap<String, String>();
		for (Map.Entry<String, Object> e : properties.entrySet()) {
			if (e.getValue() instanceof String) props.put(e.getKey(), (String) e.getValue());
		}
		MailRecord tables = new MailRecord();
		for (MailRecord row : new RequestContext(props, this, "GET").run("SYS_TABLES.RSD")) {
			if (tableName == null || tableName.equalsIgnoreCase(row.get("TableName"))) tables.put(row.get("TableName"), row.get("TableType"));
		}
		return tables;
	}

	/** Refuses a change (permission above 0) on a Readonly connection, naming what was refused. */
	public void checkAccess(int permission, String scope) throws ProcessingException
	{
		if (permission > 0 && StringUtil.toBoolean(getProperty("Readonly"), false)) {
			throw ErrorMessages.newError(393220, ErrorCategory.SQL, "The connection is read-only: {0} is not allowed.", scope);
		}
	}

	// Added for the metadata (ForeignKeysTable).

	/**
	 * The foreign keys of the tables (direction 1 imported, 2 exported): mailboxes refer to no
	 * other table, so there are none.
	 */
	public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int direction, boolean includeSystem)
	{
		return new ForeignKeyInfo[0];
	}
}
