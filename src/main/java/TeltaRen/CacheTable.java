package TeltaRen;

import java.sql.Types;
import java.util.List;

/**
 * A table of the metadata cache in the cache database: its name, its columns ("Name TYPE"), and
 * the statements on it. A null key value matches rows where the column is null.
 */
class CacheTable
{
	private final TableName tableName;
	private final String[] columns;
	private long expireTime;

	CacheTable(TableName tableName, String... columns)
	{
		this.tableName = tableName;
		this.columns = columns;
	}

	public TableName getTableName()
	{
		return tableName;
	}

	/** Minutes of DbCacheExpireTime in milliseconds; 0 when rows do not expire. */
	public void setExpireTime(long expireTime)
	{
		this.expireTime = expireTime;
	}

	public CacheQuery createTableQuery()
	{
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(name()).append(" (");
		for (int i = 0; i < columns.length; i++) {
			// The first space splits the name from the type, which may hold more spaces; a column
			// without a space throws here.
			String[] c = columns[i].split(" ", 2);
			sql.append(i == 0 ? "" : ", ").append('[').append(c[0]).append("] ").append(c[1]);
		}
		return new CacheQuery(sql.append(")").toString(), new SqlParameterList());
	}

	public CacheQuery deleteAllQuery()
	{
		return new CacheQuery("DELETE FROM " + name(), new SqlParameterList());
	}

	/**
	 * INSERT of the named columns (all columns when none are named), the values @p0, @p1, … in
	 * that order; kind, when given, is the row's Kind.
	 */
	protected SelectStatement insert(String kind, String... names) throws Exception
	{
		if (names.length == 0) {
			names = new String[columns.length];
			// Only the name part of each column is kept.
			for (int i = 0; i < names.length; i++) names[i] = columns[i].split(" ")[0];
		}
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(name()).append(" (");
		StringBuilder values = new StringBuilder();
		if (kind != null) {
			sql.append("[Kind], ");
			// Kind is a quoted literal, not a parameter, so it takes no @p number and the first
			// named column stays @p0.
			values.append('\'').append(kind).append("', ");
		}
		for (int i = 0; i < names.length; i++) {
			sql.append(i == 0 ? "" : ", ").append('[').append(names[i]).append(']');
			// Two names give VALUES (@p0, @p1); with kind T it is VALUES ('T', @p0, @p1).
			values.append(i == 0 ? "@p" : ", @p").append(i);
		}
		return SqlParser.parse(sql.append(") VALUES (").append(values).append(")").toString()).getStatement();
	}

	/** keys: column, value pairs; a value of null matches null, a list matches any of its values. */
	protected CacheQuery query(String head, String tail, Object... keys)
	{
		StringBuilder sql = new StringBuilder(head).append(' ').append(name());
		SqlParameterList parameters = new SqlParameterList();
		// keys must come in pairs; an odd count throws on the missing value.
		for (int i = 0; i < keys.length; i += 2) {
			sql.append(i == 0 ? " WHERE " : " AND ").append('[').append(keys[i]).append(']');
			Object value = keys[i + 1];
			if (value == null) {
				sql.append(" IS NULL");
			} else if (value instanceof List) {
				sql.append(" IN (");
				for (Object item : (List<?>)value) {
					sql.append(item == ((List<?>)value).get(0) ? "" : ", ").append("@k").append(parameters.size());
					// Names follow parameters.size(), so numbers keep rising across keys: a
					// two-item list takes @k0 and @k1, the next key @k2.
					parameters.add(new SqlParameter("k" + parameters.size(), Types.VARCHAR, item));
				}
				// An empty list gives IN (NULL), which matches no row.
				sql.append(((List<?>)value).isEmpty() ? "NULL)" : ")");
			} else if (value instanceof String && ((String)value).indexOf('%') >= 0) {
				sql.append(" LIKE @k").append(parameters.size());
				parameters.add(new SqlParameter("k" + parameters.size(), Types.VARCHAR, value));
			} else {
				sql.append(" = @k").append(parameters.size());
				parameters.add(new SqlParameter("k" + parameters.size(), Types.VARCHAR, value));
			}
		}
		// Only SELECTs leave out expired rows, so a DELETE still reaches them; rows updated before
		// now minus expireTime are skipped.
		if (expireTime > 0 && head.startsWith("SELECT")) {
			// With no keys no WHERE was written yet.
			sql.append(keys.length == 0 ? " WHERE " : " AND ").append("[Updated] >= @expiry");
			parameters.add(new SqlParameter("expiry", Types.TIMESTAMP, new java.sql.Timestamp(System.currentTimeMillis() - expireTime)));
		}
		return new CacheQuery(sql.append(tail == null ? "" : " " + tail).toString(), parameters);
	}

	private String name()
	{
		StringBuilder name = new StringBuilder();
		// An empty catalog or schema is left out: [main].[Tables], or just [Tables].
		for (String part : new String[] { tableName.getCatalog(), tableName.getSchema() })
			if (!StringUtil.isNullOrEmpty(part)) name.append('[').append(part).append("].");
		return name.append('[').append(tableName.getName()).append(']').toString();
	}

	/** The items stored in the Definition column of each row. */
	protected static java.util.List<MailRecord> definitions(CacheResult rows) throws Exception
	{
		java.util.List<MailRecord> items = new java.util.ArrayList<MailRecord>();
		// The last column named Definition, compared without case, is read.
		int column = -1;
		for (int i = 0; i < rows.getColumnCount(); i++)
			if ("Definition".equalsIgnoreCase(rows.getColumns()[i].getName())) column = i;
		while (rows.next()) items.add(MetadataSerializer.parse((String)rows.getValue(column, Types.VARCHAR)));
		return items;
	}

	/** The column, value pairs without those whose value is null: a null catalog, schema or pattern matches any. */
	protected static Object[] given(Object... pairs)
	{
		// Pairs keep their order: ("Catalog", null, "Name", "T") gives ("Name", "T").
		java.util.List<Object> kept = new java.util.ArrayList<Object>();
		for (int i = 0; i < pairs.length; i += 2)
			if (pairs[i + 1] != null) {
				kept.add(pairs[i]);
				kept.add(pairs[i + 1]);
			}
		return kept.toArray();
	}
}
