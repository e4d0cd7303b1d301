package TeltaRen;

import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * A system table the driver answers itself (sys_foreignkeys): its columns, and its rows for the
 * criteria a query puts on them (column = value, or column LIKE pattern, joined by AND).
 */
abstract class SystemTable
{
	/** The criterion on one column: the value it must equal, or the LIKE pattern it must match. */
	static class Filter
	{
		String value;
		String pattern;
	}

	/** Size of a column defined without one. */
	static final int DEFAULT_COLUMN_SIZE = 255;

	protected final String name;
	protected ColumnInfo[] columns;

	protected SystemTable(String name) throws Exception
	{
		this.name = name;
		// This runs inside the constructor, before a subclass's own field initializers. An
		// override must fill columns without them, then call super.defineColumns().
		defineColumns();
	}

	public ColumnInfo[] getColumns() { return columns; }

	/** Subclasses fill columns first; here each column learns its table. */
	public void defineColumns() throws Exception
	{
		// With columns still null, nothing is done.
		for (int i = 0; columns != null && i < columns.length; i++) {
			columns[i].tableName = name;
		}
	}

	public abstract List<MailRecord> getRows(ConnectionContext databaseCx, TableRef table, ExecutionContext queryContext) throws Exception;

	protected ColumnInfo defineColumn(int index, String columnName, int size)
	{
		return new ColumnInfo(columnName, "varchar", Types.VARCHAR, size);
	}

	protected ColumnInfo defineDefaultColumn(int index, String columnName)
	{
		return defineColumn(index, columnName, DEFAULT_COLUMN_SIZE);
	}

	/** The value the query's WHERE gives the column (column = value), or null. */
	protected String getAttributeText(TableRef table, String column, ExecutionContext queryContext) throws Exception
	{
		// Only = sets the value. A column with only a LIKE criterion gives null here.
		return getFilter(table, column, queryContext).value;
	}

	/** The criterion of the query's WHERE on the column; both parts null when it has none. */
	protected Filter getFilter(TableRef table, String column, ExecutionContext queryContext) throws Exception
	{
		Filter filter = new Filter();
		findFilter(table.getWhere(), column, queryContext, filter);
		return filter;
	}

	private static void findFilter(Condition condition, String column, ExecutionContext queryContext, Filter filter) throws Exception
	{
		// Only AND is descended. A criterion under OR or any other condition is not taken, so the
		// filter stays empty for it.
		if (condition instanceof CompoundCondition && ((CompoundCondition)condition).getOperator() == LogicalOperator.And) {
			findFilter(((CompoundCondition)condition).getLeft(), column, queryContext, filter);
			findFilter(((CompoundCondition)condition).getRight(), column, queryContext, filter);
		}
		else if (condition instanceof ComparisonCondition) {
			ComparisonCondition c = (ComparisonCondition)condition;
			// The column must be on the left, matched ignoring case. "'x' = col" is not taken.
			if (!(c.getLeft() instanceof ColumnExpression) || !c.getLeft().getName().equalsIgnoreCase(column)) return;
			// The right side is evaluated with no row, as a constant or a parameter.
			Value value = c.getRight().evaluate(null, queryContext);
			if (value.isNull()) return;
			// A later criterion on the same column overwrites an earlier one; other operators are
			// ignored.
			if (c.getOperator() == ComparisonOperator.EQUAL) filter.value = value.getObject().toString();
			else if (c.getOperator() == ComparisonOperator.LIKE) filter.pattern = value.getObject().toString();
		}
	}

	/**
	 * Whether a failure reading the metadata reaches the caller (ReportMetadataExceptions): All
	 * reports every one, Fatal those that are no error of the driver, None (the default) none.
	 */
	protected boolean shouldRethrow(ConnectionContext cx, Exception ex)
	{
		String report = cx.getProperty("ReportMetadataExceptions");
		if ("All".equalsIgnoreCase(report)) return true;
		// With the property unset, report is null and nothing is rethrown.
		return "Fatal".equalsIgnoreCase(report) && !(ex instanceof ProcessingException);
	}

	/** Columns the connection adds to the fixed ones of the table; the mail connection adds none. */
	protected ColumnInfo[] getMetadataColumns(ConnectionContext cx)
	{
		return new ColumnInfo[0];
	}

	protected ColumnInfo[] mergeColumns(ColumnInfo[] fixed, ColumnInfo[] extra)
	{
		// The fixed columns come first and the extra ones last, which is the order
		// addMetadataValues expects.
		ColumnInfo[] all = new ColumnInfo[fixed.length + extra.length];
		System.arraycopy(fixed, 0, all, 0, fixed.length);
		System.arraycopy(extra, 0, all, fixed.length, extra.length);
		return all;
	}

	/** Column name to its position. */
	protected HashMap<String, Integer> buildColumnMap(ColumnInfo[] infos)
	{
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0; i < infos.length; i++) {
			// With duplicate names, the later position wins.
			map.put(infos[i].getName(), Integer.valueOf(i));
		}
		return map;
	}

	/** Fills the added columns, the last of the row, from the properties of the key. */
	protected void addMetadataValues(ColumnInfo[] extra, Vector row, ForeignKeyInfo ifk)
	{
		for (int i = 0; i < extra.length; i++) {
			// For a row of 7 values and 2 extra columns, positions 5 and 6 are set. The row must
			// already have that size, or Vector.set throws.
			row.set(row.size() - extra.length + i, ifk.getProperty(extra[i].getName()));
		}
	}

	/** The row as an item, each value under its column's name. */
	protected MailRecord newRow(HashMap<String, Integer> colMap, Vector row)
	{
		// A position no column name maps to stays null, and its value is left out of the record.
		String[] names = new String[row.size()];
		for (java.util.Map.Entry<String, Integer> e : colMap.entrySet()) {
			names[e.getValue().intValue()] = e.getKey();
		}
		MailRecord record = new MailRecord();
		for (int i = 0; i < names.length; i++) {
			Object value = row.get(i);
			if (names[i] != null) record.put(names[i], value == null ? null : value.toString());
		}
		return record;
	}
}
