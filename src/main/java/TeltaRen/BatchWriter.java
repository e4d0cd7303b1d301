package TeltaRen;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes rows into the table of the same name in the cache database, made with the rows' columns
 * when it does not exist. A row replaces the one with the same key (the key columns, else Id).
 */
final class BatchWriter
{
	private final ConnectionContext sink;

	BatchWriter(ConnectionContext sink)
	{
		this.sink = sink;
	}

	/** The count of rows written. */
	public int write(RowBatch batch) throws Exception
	{
		int count = 0;
		// Each row may name its own table, so the cache table is looked up, and made if needed,
		// row by row.
		for (Row row : batch.rows) {
			List<String> names = columns(row);
			StringBuilder delete = new StringBuilder();
			StringBuilder insert = new StringBuilder("INSERT INTO [").append(row.table).append("] (");
			StringBuilder values = new StringBuilder();
			SqlParameterList parameters = new SqlParameterList();
			List<Integer> keys = new ArrayList<Integer>();
			for (int i = 0; i < row.columns.length; i++)
				if (row.columns[i].isKey()) keys.add(i);
			// Id is used only when no column is marked as a key, is matched ignoring case, and
			// only the first such column is taken.
			for (int i = 0; keys.isEmpty() && i < row.columns.length; i++)
				if ("Id".equalsIgnoreCase(row.columns[i].getName())) keys.add(i);
			for (int i = 0; i < row.columns.length; i++) {
				// Row columns the cache table lacks are skipped, so an existing table keeps its
				// shape and extra values are dropped. A key column that is skipped is also left
				// out of the WHERE.
				if (!names.contains(row.columns[i].getName().toLowerCase())) continue;
				// Parameters are named after the column's index in the row, so they may skip
				// numbers, such as p0, p2. The DELETE and the INSERT share one list, and the
				// DELETE uses only the key parameters.
				parameters.add(new SqlParameter("p" + i, row.columns[i].getDataType(), row.values[i]));
				insert.append(values.length() == 0 ? "[" : ", [").append(row.columns[i].getName()).append(']');
				values.append(values.length() == 0 ? "@p" : ", @p").append(i);
				if (keys.contains(i)) delete.append(delete.length() == 0 ? " WHERE [" : " AND [").append(row.columns[i].getName()).append("] = @p").append(i);
			}
			// The old row is deleted before the insert so that the new one replaces it. Without a
			// key there is no DELETE and the row is added alongside any existing ones.
			if (delete.length() > 0) sink.runSql("DELETE FROM [" + row.table + "]" + delete, parameters);
			// Only the INSERT's update count is added; deleted rows are not counted.
			count += sink.runSql(insert.append(") VALUES (").append(values).append(")").toString(), parameters).getUpdateCount();
		}
		return count;
	}

	/** The column names of the cache table, lower case; the table is made first when it does not exist. */
	private List<String> columns(Row row) throws Exception
	{
		List<String> names = new ArrayList<String>();
		// An empty column list is taken to mean the table does not exist.
		for (ColumnInfo c : sink.getColumns(null, null, row.table, (String)null)) names.add(c.getName().toLowerCase());
		if (!names.isEmpty()) return names;
		StringBuilder create = new StringBuilder("CREATE TABLE [").append(row.table).append("] (");
		for (int i = 0; i < row.columns.length; i++) {
			// A new table gets exactly this row's columns. Later rows for the same table keep only
			// the columns they share with it.
			create.append(i == 0 ? "[" : ", [").append(row.columns[i].getName()).append("] ").append(type(row.columns[i]));
			names.add(row.columns[i].getName().toLowerCase());
		}
		sink.runSql(create.append(")").toString(), null);
		return names;
	}

	private static String type(ColumnInfo column)
	{
		switch (column.getDataType()) {
			case java.sql.Types.INTEGER: return "INTEGER";
			case java.sql.Types.BIGINT: return "BIGINT";
			case java.sql.Types.BOOLEAN: return "BOOLEAN";
			case java.sql.Types.TIMESTAMP: return "TIMESTAMP";
			case java.sql.Types.DOUBLE: return "DOUBLE";
			// Every DECIMAL column is made with precision 38 and scale 10, whatever the source's
			// precision and scale.
			case java.sql.Types.DECIMAL: return "DECIMAL(38, 10)";
			// The length is held between 255 and 1000000. For example, size 50 or 0 gives
			// VARCHAR(255), and 5000000 gives VARCHAR(1000000).
			default: return "VARCHAR(" + Math.min(Math.max(column.getColumnSize(), 255), 1000000) + ")";
		}
	}
}
