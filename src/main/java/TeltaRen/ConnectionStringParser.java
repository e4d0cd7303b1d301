package TeltaRen;

import java.util.Hashtable;

/**
 * Reads connection strings of the form "Key=Value;Key2=Value2".
 */
public class ConnectionStringParser
{
	/**
	 * Splits the string into its pairs, keyed by the lower-case, trimmed name. A value may be quoted
	 * with ' or " to hold a ';'; a doubled quote inside stands for one quote. A later pair replaces an
	 * earlier one with the same name.
	 */
	public static Hashtable<String, String> parse(String connectionString) throws ProcessingException
	{
		Hashtable<String, String> properties = new Hashtable<String, String>();
		if (connectionString == null) return properties;
		int i = 0;
		int length = connectionString.length();
		while (i < length) {
			int eq = connectionString.indexOf('=', i);
			int semi = connectionString.indexOf(';', i);
			if (eq < 0 || (semi >= 0 && semi < eq)) {
				String rest = (semi < 0 ? connectionString.substring(i) : connectionString.substring(i, semi)).trim();
				if (rest.length() > 0) {
					throw new ProcessingException("ConnectionStringParser", "Invalid connection string near '" + rest + "': a property must have the form Name=Value.");
				}
				i = (semi < 0) ? length : semi + 1;
				continue;
			}
			String key = connectionString.substring(i, eq).trim().toLowerCase();
			i = eq + 1;
			while (i < length && connectionString.charAt(i) == ' ') i++;
			StringBuilder value = new StringBuilder();
			if (i < length && (connectionString.charAt(i) == '"' || connectionString.charAt(i) == '\'')) {
				char quote = connectionString.charAt(i++);
				while (i < length) {
					char c = connectionString.charAt(i++);
					if (c == quote) {
						if (i < length && connectionString.charAt(i) == quote) {
							value.append(quote);
							i++;
						} else {
							break;
						}
					} else {
						value.append(c);
					}
				}
				semi = connectionString.indexOf(';', i);
				i = (semi < 0) ? length : semi + 1;
			} else {
				semi = connectionString.indexOf(';', i);
				value.append(semi < 0 ? connectionString.substring(i) : connectionString.substring(i, semi));
				i = (semi < 0) ? length : semi + 1;
			}
			properties.put(key, value.toString());
		}
		return properties;
	}

	// Added for the ops' settings (EmailConnectionProperties4).

	/**
	 * Adds the settings the mail clients read under their own names (timeout, firewall_type,
	 * firewall_server, firewall_port, firewall_user, firewall_password, OAuthAccessToken, logfile), then each
	 * Name=Value pair of the connection's Other property, which may replace any of them.
	 */
	public static void addProperties(ConnectionSettings settings, ConnectionContext connection) throws ProcessingException
	{
		String[][] copies = { { "Timeout", "timeout" }, { "FirewallType", "firewall_type" }, { "FirewallServer", "firewall_server" },
			{ "FirewallPort", "firewall_port" }, { "FirewallUser", "firewall_user" }, { "FirewallPassword", "firewall_password" },
			{ "OAuthAccessToken", "OAuthAccessToken" }, { "Logfile", "logfile" } };
		for (String[] copy : copies) {
			if (!StringUtil.isNullOrEmpty(connection.getProperty(copy[0])))
				settings.set(copy[1], connection.getProperty(copy[0]));
		}
		Hashtable<String, String> other = parse(connection.getProperty("Other"));
		for (String name : other.keySet()) {
			settings.set(name, other.get(name));
		}
	}

	/** The value of a name among name/value pairs (a SET statement's options), ignoring case; null when absent. */
	public static String find(java.util.Map<String, String> values, String name)
	{
		for (java.util.Map.Entry<String, String> e : values.entrySet()) {
			if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
		}
		return null;
	}

	/** A request can be served when it carries the connection it runs on. */
	public static boolean isValid(MailRecord request)
	{
		return request.getObject("connection") instanceof ConnectionContext;
	}

	/** Whether the connection's CacheOptions (a list split by ',' or ';') names the option, ignoring case. */
	public static boolean hasOption(ConnectionContext connection, String option)
	{
		String options = connection.getProperty("CacheOptions");
		if (options == null) return false;
		for (String item : options.split("[,;]")) {
			if (item.trim().equalsIgnoreCase(option)) return true;
		}
		return false;
	}

	// Added for CHECKCACHE (CheckCacheStatement).

	/** The columns of a table as the connection's schema source gives them, the key columns marked. */
	public static ColumnInfo[] getColumns(ConnectionContext connection, String catalog, String schema, String table) throws Exception
	{
		java.util.List<MailRecord> items = new SchemaSourceFactory().create(connection).getColumns(table);
		ColumnInfo[] columns = new ColumnInfo[items.size()];
		for (int i = 0; i < columns.length; i++) columns[i] = MetadataSerializer.toColumn(items.get(i));
		return columns;
	}

	/**
	 * The names of the columns that tell when a row of the table last changed, first the one to
	 * use; null when it has none, as a mailbox has none (a message's Date is when it was sent).
	 */
	public static String[] getTimestampColumns(ConnectionContext connection, TableName table, Logger logger)
	{
		return null;
	}
}
