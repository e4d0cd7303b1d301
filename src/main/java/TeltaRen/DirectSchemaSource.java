package TeltaRen;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The metadata read straight from the scripts on every call: the mailboxes from SYS_TABLES.RSD,
 * a mailbox's columns from SYS_TABLECOLUMNS.RSD and its indexes from SYS_INDEXES.RSD; the tables
 * and procedures of the scripts (.RSD, .RSB; schema files in Location first, then the built-in
 * ones) from their rsb:info. Scripts whose info is other:ishidden or other:isinternal are left out.
 */
class DirectSchemaSource implements SchemaSource
{
	private final ConnectionContext config;

	DirectSchemaSource(ConnectionContext config)
	{
		this.config = config;
	}

	public List<MailRecord> getTables() throws ProcessingException
	{
		List<MailRecord> tables = new ArrayList<MailRecord>();
		// Mailboxes are listed before scripts.
		for (MailRecord row : newRequest().run("SYS_TABLES.RSD")) {
			MailRecord table = new MailRecord();
			table.put("TableName", row.get("TableName"));
			// An empty or missing TableType is reported as TABLE.
			table.put("TableType", StringUtil.isNullOrEmpty(row.get("TableType")) ? "TABLE" : row.get("TableType"));
			tables.add(table);
		}
		// Scripts are listed in upper-case file-name order, as the TreeMap keeps them.
		for (Map.Entry<String, String> script : scripts(".RSD").entrySet()) {
			InfoElement info = info(script.getValue());
			if (isHidden(info)) continue;
			MailRecord table = new MailRecord();
			table.put("TableName", title(info, script.getValue()));
			// A name the built-in definition also has is a SYSTEM TABLE, even when a file in
			// Location replaces it.
			table.put("TableType", TableDefinitions.getEmailDefinition().hasScript(script.getKey()) ? "SYSTEM TABLE" : "TABLE");
			table.put("Description", info == null ? null : info.getDescription());
			tables.add(table);
		}
		return tables;
	}

	public List<MailRecord> getColumns(String table) throws ProcessingException
	{
		// A name that is no script is taken as a mailbox, and its columns are read from
		// SYS_TABLECOLUMNS.RSD.
		String script = find(".RSD", table);
		if (script == null) {
			RequestContext request = newRequest();
			request.getInput().put("TableName", table);
			return request.run("SYS_TABLECOLUMNS.RSD");
		}
		List<MailRecord> columns = new ArrayList<MailRecord>();
		InfoElement info = info(script);
		// A script without rsb:info gives no columns.
		for (int i = 0; info != null && i < info.getColumns().size(); i++) {
			columns.add(column(info.getColumns().get(i), null));
		}
		return columns;
	}

	/** Only the mailboxes have indexes: a table of a script has none. */
	public List<MailRecord> getIndexes(String table) throws ProcessingException
	{
		if (find(".RSD", table) != null) return new ArrayList<MailRecord>();
		RequestContext request = newRequest();
		request.getInput().put("TableName", table);
		return request.run("SYS_INDEXES.RSD");
	}

	public List<MailRecord> getProcedures() throws ProcessingException
	{
		List<MailRecord> procedures = new ArrayList<MailRecord>();
		for (String script : scripts(".RSB").values()) {
			InfoElement info = info(script);
			if (isHidden(info)) continue;
			MailRecord procedure = new MailRecord();
			procedure.put("ProcedureName", title(info, script));
			procedure.put("Description", info == null ? null : info.getDescription());
			procedures.add(procedure);
		}
		return procedures;
	}

	public List<MailRecord> getProcedureParameters(String procedure) throws ProcessingException
	{
		List<MailRecord> parameters = new ArrayList<MailRecord>();
		String script = find(".RSB", procedure);
		InfoElement info = script == null ? null : info(script);
		// Unknown, hidden and internal procedures all give an empty list. Past this check, info is
		// not null.
		if (isHidden(info)) return parameters;
		for (MailRecord input : info.getInputs()) {
			parameters.add(column(input, "IN"));
		}
		for (MailRecord output : info.getOutputs()) {
			parameters.add(column(output, "OUT"));
		}
		return parameters;
	}

	/** A column, input or output of rsb:info as a column item; a name ending in '#' is a list. */
	private static MailRecord column(MailRecord attr, String direction)
	{
		MailRecord column = new MailRecord();
		String name = attr.get("name");
		// "Items#" becomes "Items".
		column.put("ColumnName", name != null && name.endsWith("#") ? name.substring(0, name.length() - 1) : name);
		column.put("DataTypeName", attr.get("xs:type") == null ? "string" : attr.get("xs:type"));
		column.put("ColumnSize", attr.get("columnsize"));
		column.put("IsRequired", attr.get("required") == null ? "false" : attr.get("required"));
		column.put("Default", attr.get("default"));
		column.put("Description", attr.get("desc") != null ? attr.get("desc") : attr.get("description"));
		if (direction != null) column.put("Direction", direction);
		return column;
	}

	private static boolean isHidden(InfoElement info)
	{
		return info == null || StringUtil.toBoolean(info.getAttribute("other:ishidden"), false)
			|| StringUtil.toBoolean(info.getAttribute("other:isinternal"), false);
	}

	private static String title(InfoElement info, String script)
	{
		if (info != null && !StringUtil.isNullOrEmpty(info.getTitle())) return info.getTitle();
		// The fallback is the file name without its extension: "Inbox.rsd" gives "Inbox". Every
		// listed script has an extension, so the dot is found.
		return script.substring(0, script.lastIndexOf('.'));
	}

	/** The script of the table or procedure: its title or its file name without the extension, case ignored. */
	private String find(String extension, String name) throws ProcessingException
	{
		if (name == null) return null;
		for (String script : scripts(extension).values()) {
			// Each script up to the match has its template loaded to read its title.
			if (script.equalsIgnoreCase(name + extension) || name.equalsIgnoreCase(title(info(script), script))) return script;
		}
		return null;
	}

	/** The script file names with the extension, by upper-case name: built in, replaced by those in Location. */
	private TreeMap<String, String> scripts(String extension) throws ProcessingException
	{
		TreeMap<String, String> scripts = new TreeMap<String, String>();
		for (String name : TableDefinitions.getEmailDefinition().getScriptNames()) {
			// Upper-cased both for the key and for the test, so "inbox.rsd" matches ".RSD". The
			// value keeps the file's own case.
			if (name.toUpperCase().endsWith(extension)) scripts.put(name.toUpperCase(), name);
		}
		String location = config.getProperty("Location");
		// A Location that is empty, or that listFiles cannot list (it returns null), adds nothing.
		File[] files = StringUtil.isNullOrEmpty(location) ? null : new File(location).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			// A file with the same upper-case key as a built-in script replaces it.
			if (files[i].getName().toUpperCase().endsWith(extension)) scripts.put(files[i].getName().toUpperCase(), files[i].getName());
		}
		return scripts;
	}

	private InfoElement info(String script) throws ProcessingException
	{
		// The info is loaded anew on every call and is not kept.
		return newRequest().loadTemplate(script).getInfo();
	}

	/** A run of a script on this connection, as a SELECT runs it. */
	private RequestContext newRequest()
	{
		Map<String, String> properties = new HashMap<String, String>();
		// Only text values are passed on. A property given as a stream is left out.
		for (Map.Entry<String, Object> e : config.getConfiguration().getProperties().entrySet()) {
			if (e.getValue() instanceof String) properties.put(e.getKey(), (String)e.getValue());
		}
		return new RequestContext(properties, config, RequestContext.methodFor("SELECT"));
	}
}
