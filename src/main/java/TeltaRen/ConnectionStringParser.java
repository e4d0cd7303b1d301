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

	// Added for the metadata cache (MetadataCache).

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
