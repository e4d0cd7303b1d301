package TeltaRen;

import java.util.Vector;

public class CsvResponseWriter extends ResponseWriter {

	private char separator = ',';
	private StringBuffer output = new StringBuffer();
	private boolean skipRss = false;
	private Vector headerNames = null;
	private String newline = "\r\n";
	private int rowCount = 0;

	private Vector columnNames;
	
	/**
	 * String buildHeader()
	 *	Builds the header row based on the columns in the schema.
	 *
	 */
	private String buildHeader(MailRecord row) throws ProcessingException {

		StringBuilder out = new StringBuilder();
		// An explicit column list wins, then the request's columnnames. Otherwise the first row's
		// column names decide the header for every later row.
		if(hasColumnList) columnNames = getColumnList();
		else if (columnNames == null) columnNames = row.getColumnNames(null, false);
		
		/* now add all the columns to the header, using the values from the schema as we iterate through. */
		boolean first = true;
		for (int i = 0; i < columnNames.size(); i++) {
			String columnName = (String)columnNames.elementAt(i);
			ColumnInfo column = ScriptUtil.findColumn(columnName);
			
			if (column == null) continue; // column is not in the schema
			if (column.prefix != null && column.prefix.equals("rss") && skipRss) continue; // skip rss columns if ex_non_rss is set
			// When any columns are selected, only those, or "*", get into the header.
			if (selectedColumns.size() > 0 && !selectedColumns.containsKey(column.name) && !selectedColumns.containsKey("*")) continue;
			
			// if we are here then we need to add the column to the resultset
			if (!first) out.append(separator);
			else first = false;

			//note down the column
			headerNames.add(columnName);

			appendHeaderField(out, column, i);
		}
		
		out.append(newline); // end the header row
		
		return out.toString();
	}
	
	/**
	 * void appendHeaderField(StringBuilder out, ColumnInfo column, int i)
	 *	Appends the quoted name of one column to the header row.
	 *
	 */
	private void appendHeaderField(StringBuilder out, ColumnInfo column, int i) {
		String name = column.name;
		
		// use aliases unless they said not to use them
		if (!noAliases) {
			name = StringUtil.valueOrDefault(getAlias(column.name), name);
		}
		
		// A first header "ID" or "ID_..." is lowercased, for example "ID_X" becomes "id_x".
		if (i == 0 && (name.equals("ID") || name.startsWith("ID_"))) name = name.toLowerCase();
		
		// now quote the header
		out.append(quoteField(name));
		
	}
	
	/**
	 * String buildRow()
	 *	Builds a row based on the column names already found on the header.  The indices must match up here!
	 *
	 */
	private String buildRow(MailRecord row) throws ProcessingException {
		StringBuilder out = new StringBuilder();
		/* now add all the columns to the row, in the order of the header. */
		for (int i = 0; i < headerNames.size(); i++) {
			if (i != 0) out.append(separator);
			
			String columnName = (String)headerNames.elementAt(i);

			out.append(formatValue(row, columnName));
		}
		
		return out.toString();
	}

	/**
	 * String formatValue()
	 *	Returns the formatted value for the column specified, converted to the column's type if one is set, and quoted.
	 *
	 */
	private String formatValue(MailRecord row, String columnName) throws ProcessingException {
		String destType = getColumnType(columnName);
		String value = row.getValues(columnName, true);
		if (!StringUtil.isNullOrEmpty(destType) && !StringUtil.isNullOrEmpty(value)) value = convertValue(value, destType);
		
		// return the value to the row
		return quoteField(value);
	}
	
	/**
	 * String quoteField()
	 *	Quotes the field if it contains the separator or a quote, doubles the quotes and drops line breaks.
	 *
	 */		
	private String quoteField(String s) {
		// Only a separator or a quote triggers wrapping. CR and LF are dropped, not quoted, so a
		// field never spans lines. For example a"b becomes "a""b".
		String out = "";

		boolean hasSeparator = false, hasQuote = false;
		if (s.indexOf(separator) != -1) hasSeparator = true;
		if (s.indexOf('"') != -1) hasQuote = true;
		
		if (hasSeparator || hasQuote) out += "\"";

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			// make sure to take out the newlines if there are any...
			if (c == '"') out += "\"\"";
			else if (c == '\r' || c == '\n') continue;
			else out += c;
		}
		
		if (hasSeparator || hasQuote) out += "\"";

		return out;
	}

	/**
	 * void respond()
	 *
	 */
	@Override
	public void respond(RequestContext context, MailRecord row) throws ProcessingException {
		// do we need to add a return first?
		if (rowCount != 0) {
			output.append(newline);
		}
		
		// do we need to write the header first?
		if (headerNames == null) {
			headerNames = new Vector();
			// no header names yet
			output.append(buildHeader(row));
		}

		output.append(buildRow(row));
		rowCount++;

		// Output is flushed after every row and the buffer is reset, so memory stays bounded to
		// one row.
		writeOutput(context);
	}

	/**
	 * void writeOutput()
	 *
	 */
	protected void writeOutput(RequestContext context) throws ProcessingException {
		// write the string to the response output stream
		try {
			byte[] b = ByteUtil.getBytes(output.toString());
			if (context.output != null) {
				context.output.write(b);
				context.output.flush();
			}
			output = new StringBuffer();

		} catch (Exception ex) {
			throw new ProcessingException("rsb:console_repsonse", "Unable to write csv/tsv to the response." + "The write failed because of the following error." + StringUtil.getMessage(ex));
		}
	}
	
	private String joinWords(Vector words) {
		String text = "";
		
		if (words == null) return text;
		
		if (words.size() == 1) {
			text = (String)words.elementAt(0);
			return text;
		}
		
		for (int i = 0; i < words.size(); i++) {
			
			if (i != 0) text += " ";
			text += (String)words.elementAt(i);
		}
		
        return text;
	}

	@Override
	public void begin(RequestContext context) throws ProcessingException {
		super.begin(context);

		//find out the format and set the appropriate separator
		String format = context.request.format;
		
		if (ScriptUtil.hasParameter("ex_non_rss", context.request)) {
			skipRss = true;
		}
		
		String fileName = null;
		String title = null;
		if (ScriptUtil.hasParameter("filename", context.request)) {
			String s = context.request.parameterString;
			// Takes the text after "filename" and one separator character, up to the next tab or
			// the end of the string.
			int tabPos = s.indexOf("filename");
			int endPos = tabPos + "filename".length() + 1;
			
			int trimPos = s.indexOf('\t', endPos);
			
			if (trimPos > endPos) {
				fileName = s.substring(endPos, trimPos);
			} else {
				fileName = s.substring(endPos);
			}			
			// Line breaks would end the Content-Disposition header early, so they are dropped.
			fileName = fileName.replaceAll("[\r\n]", "");
		} else {
			title = context.getFeedInfo().get("rss:title");
		}



		// Any format other than "csv" falls back to tab separation with a .tsv name.
		if (format.equals("csv")) {
			// set the separator to be a comma!
			separator = ',';
			
			String fName = "datafeed.csv";
			if (fileName != null) {
				fName = fileName;
			} else if (title != null) {
				fName = title + ".csv";
			}
			
			if (context.getObject("_httpheaders") != null) {
				context.getObject("_httpheaders").setHeader(
				"Content-Disposition", "attachment; filename=" + fName);
			}
		} else {
			// set the separator to be a tab!
			separator = '\t';
			
			String fName = "datafeed.tsv";
			if (fileName != null) {
				fName = fileName;
			} else if (title != null) {
				fName = title + ".tsv";
			}
			
			
			if (context.getObject("_httpheaders") != null) {
				context.getObject("_httpheaders").setHeader(
				"Content-Disposition", "attachment; filename=" + fName);
			}
		}
		
		
		// see if they want a specific header column names
		String columnnames = null;
		if (ScriptUtil.hasParameter("columnnames", context.request)) {
			String s = context.request.parameterString;
			int tabPos = s.indexOf("columnnames");
			int endPos = tabPos + "columnnames".length() + 1;
			
			int trimPos = s.indexOf('\t', endPos);
			
			if (trimPos > endPos) {
				columnnames = s.substring(endPos, trimPos);
			} else {
				columnnames = s.substring(endPos);
			}
		}
		
		if (!StringUtil.isNullOrEmpty(columnnames)) {
			columnNames = new Vector();
			// Custom names are lowercased, and they fill columnNames, which buildHeader reads
			// unless hasColumnList is set.
			String[] cols = StringUtil.split(columnnames, true, ",");
			
			for (String col : cols) {
				columnNames.add(col.toLowerCase());
			}
		}
	}	
}
