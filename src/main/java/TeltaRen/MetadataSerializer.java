package TeltaRen;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes the metadata the cache stores as the text of its Definition column, one name=value line
 * for each item of the schema source (both URL-encoded), and reads it back.
 */
final class MetadataSerializer
{
	public String serializeCatalog(CatalogInfo info) { return format(info.getItem()); }

	public String serializeSchema(SchemaInfo info) { return format(info.getItem()); }

	public String serializeTable(TableInfo info) { return format(info.getItem()); }

	public String serializeProcedure(ProcedureInfo info) { return format(info.getItem()); }

	public String serializeParameter(ProcedureParamInfo info) { return format(info.getItem()); }

	public String serializeIndex(IndexInfo info) { return format(info.getItem()); }

	/** A column's item is kept in its properties. */
	public String serializeColumn(ColumnInfo column)
	{
		MailRecord item = new MailRecord();
		for (Map.Entry<String, String> e : column.properties.entrySet()) item.put(e.getKey(), e.getValue());
		return format(item);
	}

	/**
	 * Names with a null value are left out, so on reading they are simply absent. Names and values
	 * are both URL-encoded, so a '=' or a line break in a value becomes %3D or %0A and cannot
	 * split the line.
	 */
	private static String format(MailRecord item)
	{
		StringBuilder text = new StringBuilder();
		for (String name : item.getNames())
			if (item.get(name) != null)
				text.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(item.get(name), StandardCharsets.UTF_8)).append('\n');
		return text.toString();
	}

	static MailRecord parse(String text)
	{
		MailRecord item = new MailRecord();
		// Null text gives an empty item, and split drops the empty string after the last '\n'.
		for (String line : text == null ? new String[0] : text.split("\n")) {
			int eq = line.indexOf('=');
			// eq > 0 skips lines with no '=' and lines with an empty name; the value is everything
			// after the first '='.
			if (eq > 0) item.put(URLDecoder.decode(line.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(line.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return item;
	}

	/** The column of a schema source's column item: its names and values become the column's properties. */
	static ColumnInfo toColumn(MailRecord item)
	{
		// The SQL type is always VARCHAR; ColumnSize is read with 0 as its default.
		ColumnInfo column = new ColumnInfo(item.get("ColumnName"), item.get("DataTypeName"), java.sql.Types.VARCHAR, StringUtil.parseInt(item.get("ColumnSize"), 0));
		column.catalogName = item.get("CatalogName");
		column.schemaName = item.get("SchemaName");
		column.tableName = item.get("TableName");
		column.key = StringUtil.toBoolean(item.get("IsKey"), false);
		column.readOnly = StringUtil.toBoolean(item.get("IsReadOnly"), false);
		// Property names are stored lower-cased, and null values are skipped.
		for (String name : item.getNames()) if (item.get(name) != null) column.properties.put(name.toLowerCase(), item.get(name));
		return column;
	}
}
