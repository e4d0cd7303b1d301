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
		// A null string gives an empty table, so a connection without Other adds no settings.
		if (connectionString == null) return properties;
		int i = 0;
		int length = connectionString.length();
		while (i < length) {
			int eq = connectionString.indexOf('=', i);
			int semi = connectionString.indexOf(';', i);
			// Text with no '=' before the next ';' may only be blank, e.g. " ;a=1" skips the blank
			// part but "abc;a=1" is refused.
			if (eq < 0 || (semi >= 0 && semi < eq)) {
				String rest = (semi < 0 ? connectionString.substring(i) : connectionString.substring(i, semi)).trim();
				if (rest.length() > 0) {
					throw new ProcessingException("ConnectionStringParser", "Invalid connection string near '" + rest + "': a property must have the form Name=Value.");
				}
				i = (semi < 0) ? length : semi + 1;
				continue;
			}
			// Only the key is trimmed; an unquoted value keeps trailing spaces, e.g. "A = x ;"
			// gives a -> "x ".
			String key = connectionString.substring(i, eq).trim().toLowerCase();
			i = eq + 1;
			while (i < length && connectionString.charAt(i) == ' ') i++;
			// Only spaces are skipped before the value, so a quote after a tab is kept as plain
			// text.
			StringBuilder value = new StringBuilder();
			if (i < length && (connectionString.charAt(i) == '"' || connectionString.charAt(i) == '\'')) {
				char quote = connectionString.charAt(i++);
				// An unclosed quote takes the rest of the string as the value.
				while (i < length) {
					char c = connectionString.charAt(i++);
					if (c == quote) {
						// A doubled quote is one literal quote, e.g. 'it''s' gives it's; a single
						// one ends the value.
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
				// Text between the closing quote and the next ';' is dropped, e.g. "a='x'y;b=1"
				// gives a -> "x".
				semi = connectionString.indexOf(';', i);
				i = (semi < 0) ? length : semi + 1;
			} else {
				semi = connectionString.indexOf(';', i);
				// "a=" stores an empty value rather than skipping the key.
				value.append(semi < 0 ? connectionString.substring(i) : connectionString.substring(i, semi));
				i = (semi < 0) ? length : semi + 1;
			}
			properties.put(key, value.toString());
		}
		return properties;
	}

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
		// Only non-empty properties are copied, so an empty connection value never clears a
		// setting.
		for (String[] copy : copies) {
			if (!StringUtil.isNullOrEmpty(connection.getProperty(copy[0])))
				settings.set(copy[1], connection.getProperty(copy[0]));
		}
		// Other's pairs are applied last and replace any key set above; parse has already made its
		// keys unique.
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
		// Items are trimmed, e.g. "A, b;c" names "B"; empty items from ",," never match a
		// non-empty option.
		for (String item : options.split("[,;]")) {
			if (item.trim().equalsIgnoreCase(option)) return true;
		}
		return false;
	}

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
		// Always null, so every caller must handle a table with no timestamp column.
		return null;
	}

	// Mailbox tables (MailConnector, ImapSearchBuilder): the statement's values and the mailbox's columns.

	/** The value of name = value in the AND chain at the top of WHERE, ignoring case; null when there is none. */
	public static String getCriteriaValue(Condition where, String name) throws ProcessingException
	{
		// Only AND branches are searched, left side first; a name that appears only under OR gives
		// null.
		if (where instanceof CompoundCondition && ((CompoundCondition) where).getOperator() == LogicalOperator.And) {
			String value = getCriteriaValue(((CompoundCondition) where).getLeft(), name);
			return value != null ? value : getCriteriaValue(((CompoundCondition) where).getRight(), name);
		}
		// Only column = value with the column on the left matches; "value = column" gives null.
		if (where instanceof ComparisonCondition && ((ComparisonCondition) where).getOperator() == ComparisonOperator.EQUAL
			&& ((ComparisonCondition) where).getLeft() instanceof ColumnExpression
			&& StringUtil.matches(((ComparisonCondition) where).getLeft().getName(), name))
			return valueOf(((ComparisonCondition) where).getRight());
		return null;
	}

	/** The value an INSERT or UPDATE gives the column, ignoring case; null when it gives none. */
	public static String getColumnValue(ExpressionList columns, String name) throws ProcessingException
	{
		for (Object column : columns) {
			if (column instanceof ColumnExpression && StringUtil.matches(((ColumnExpression) column).getName(), name))
				return valueOf(((ColumnExpression) column).getValueExpression());
		}
		return null;
	}

	/** The text of a constant or bound parameter; null for anything else. */
	private static String valueOf(Expression e) throws ProcessingException
	{
		// Columns, functions and other expressions give null; only these two are evaluated, with
		// no row or context.
		if (!(e instanceof Literal) && !(e instanceof ParameterExpression)) return null;
		try {
			Object value = e.evaluate(null, null).getObject();
			// Dates are turned into text through Value.convert to VARCHAR; other values use
			// toString.
			return value == null ? null : value instanceof java.util.Date ? (String) Value.convert(value, java.sql.Types.VARCHAR, 0) : value.toString();
		} catch (Exception ex) {
			throw Errors.wrap(ex);
		}
	}

	/**
	 * Reads column operator value: c gets the column (as the table names it), v the value. False when
	 * one side is not a column of the table or the other not a value.
	 */
	public static boolean resolveComparison(ComparisonCondition op, OperandInfo c, OperandInfo v, ColumnResolver resolver, ComparisonOperator operator, ExecutionContext context) throws ProcessingException
	{
		// A value on the left and the column on the right gives false rather than being swapped.
		if (!(op.getLeft() instanceof ColumnExpression)) return false;
		String value = valueOf(op.getRight());
		if (value == null) return false;
		// resolveColumn refuses a name the table lacks, as validateColumn relies on, so c gets the
		// table's own spelling of the name.
		ColumnInfo column = resolver.resolveColumn(op.getLeft().getName());
		c.set(column.getName(), column);
		v.rawValue = value;
		v.set(value, null);
		return true;
	}

	/** Refuses a column the table does not have. */
	public static void validateColumn(String table, String name, ColumnResolver resolver) throws ProcessingException
	{
		// The result is unused; only the error for an unknown column matters.
		resolver.resolveColumn(name);
	}

	/** Whether the operator is one of a comma-separated list (=,IN,>=,…). */
	public static boolean isOperatorAllowed(String operators, ComparisonOperator operator)
	{
		// Items are trimmed and compared without case, e.g. "=, in" allows IN.
		for (String item : operators.split(",")) {
			if (item.trim().equalsIgnoreCase(operator.text)) return true;
		}
		return false;
	}

	/** The columns of a mailbox (SYS_TABLECOLUMNS.RSD); an unknown mailbox is an error. */
	public static ColumnResolver getTable(ConnectionContext connection, String mailbox) throws ProcessingException
	{
		RequestContext request = new RequestContext(connection.getPropertyValues(), connection, "GET");
		request.getInput().put("TableName", mailbox);
		return new ColumnResolver(mailbox, request.run("SYS_TABLECOLUMNS.RSD"));
	}

	/** The row of sys_tables for a mailbox (other:FullTableName its name on the server); required makes an unknown one an error. */
	public static MailRecord getTableMetadata(ConnectionContext connection, String mailbox, boolean required) throws ProcessingException
	{
		// SYS_TABLES.RSD runs on every call; the first row whose name matches without case wins.
		for (MailRecord row : new RequestContext(connection.getPropertyValues(), connection, "GET").run("SYS_TABLES.RSD")) {
			if (StringUtil.matches(row.get("TableName"), mailbox)) return row;
		}
		if (required) throw ErrorMessages.newError(0, ErrorCategory.METADATA, "A table could not be found that matches {0}.", mailbox);
		// When not required, an unknown mailbox gives an empty record, not null.
		return new MailRecord();
	}
}
