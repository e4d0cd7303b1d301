package TeltaRen;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes the rows of a script's response. The selected columns, the column list of the header,
 * the aliases and the column types are the writer's settings; empty, every column is written under
 * its own name as it is.
 */
public abstract class ResponseWriter {
	/** The selected columns by name; "*" selects all; none selected writes all. */
	protected Hashtable<String, String> selectedColumns = new Hashtable<String, String>();
	/** Set when the header takes its columns, in order, from the column list. */
	protected boolean hasColumnList = false;
	protected Vector<String> columnList = new Vector<String>();
	/** Set when the header shows the column names and not their aliases. */
	protected boolean noAliases = false;
	protected Hashtable<String, String> aliases = new Hashtable<String, String>();
	/** The type a column's values are converted to: int, long or boolean. */
	protected Hashtable<String, String> columnTypes = new Hashtable<String, String>();

	/** Called before the first row. */
	public void begin(RequestContext context) throws ProcessingException {
	}

	/** Writes one row. */
	public abstract void respond(RequestContext context, MailRecord row) throws ProcessingException;

	/**
	 * The same vector, not a copy; changes by a caller reach the writer.
	 */
	protected Vector getColumnList() {
		return columnList;
	}

	/** The alias of a column, or null. */
	protected String getAlias(String columnName) {
		// Lookups are case-sensitive; a null name throws, as Hashtable takes no null keys.
		return aliases.get(columnName);
	}

	/** The type of a column, or null. */
	protected String getColumnType(String columnName) {
		return columnTypes.get(columnName);
	}

	/** The value in the form of its type; a value that is not of the type is an error. */
	protected String convertValue(String value, String type) throws ProcessingException {
		// The type names ignore case; a null type throws NullPointerException.
		if (type.equalsIgnoreCase("int")) return String.valueOf(ValueParser.parseIntValue(value));
		if (type.equalsIgnoreCase("long")) return String.valueOf(ValueParser.parseLongValue(value));
		if (type.equalsIgnoreCase("boolean")) return String.valueOf(ValueParser.parseBooleanValue(value));
		// An unknown type leaves the value unchanged.
		return value;
	}
}
