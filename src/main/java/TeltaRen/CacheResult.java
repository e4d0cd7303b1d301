package TeltaRen;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

/**
 * The outcome of one statement: either rows with their column descriptions, read forward with
 * next and getValue, or the count of rows a change affected.
 */
public class CacheResult
{
	private final ColumnInfo[] columns;
	private final Vector<Vector> rows;
	private final int updateCount;
	/**
	 * -1 is before the first row, so next must run before getValue.
	 */
	private int position = -1;
	private int maxRows;
	private boolean closed;

	public CacheResult(ColumnInfo[] columns, Vector<Vector> rows)
	{
		this.columns = columns;
		this.rows = rows;
		this.updateCount = -1;
	}

	public CacheResult(int updateCount)
	{
		this.columns = null;
		this.rows = null;
		this.updateCount = updateCount;
	}

	/** The columns, or null when the statement returned no rows but a count. */
	public ColumnInfo[] getColumns() { return columns; }

	public int getColumnCount() { return columns == null ? 0 : columns.length; }

	/** Rows affected by a change; -1 for a result with rows. */
	public int getUpdateCount() { return updateCount; }

	/**
	 * maxRows of 0 or less means no limit; maxRows 5 over 8 rows gives 5.
	 */
	public int getRowCount() { return rows == null ? 0 : maxRows > 0 ? Math.min(maxRows, rows.size()) : rows.size(); }

	/** Above 0, the rows past the first maxRows are not read. */
	public void setMaxRows(int maxRows) { this.maxRows = maxRows; }

	/** Moves to the next row; false past the last one. */
	public boolean next()
	{
		// Stops one past the last row, so further calls keep returning false.
		if (closed || rows == null || position >= getRowCount()) return false;
		position++;
		return position < getRowCount();
	}

	/** The value of the current row at the 0-based column index. */
	public Object getValue(int index)
	{
		if (position < 0 || rows == null || position >= rows.size()) {
			throw new IllegalStateException("There is no current row.");
		}
		Vector row = rows.get(position);
		// A row shorter than the columns gives null for the missing values.
		return index < row.size() ? row.get(index) : null;
	}

	/** The value converted to the java.sql.Types type: text for the character types, Timestamp for TIMESTAMP. */
	public Object getValue(int index, int sqlType)
	{
		Object value = getValue(index);
		if (value == null) return null;
		switch (sqlType) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				return value.toString();
			case Types.TIMESTAMP:
				if (value instanceof Timestamp) return value;
				if (value instanceof java.util.Date) return new Timestamp(((java.util.Date)value).getTime());
				// Any other value must be text in the form yyyy-mm-dd hh:mm:ss[.f...], or valueOf
				// throws.
				return Timestamp.valueOf(value.toString());
			default:
				return value;
		}
	}

	public void close()
	{
		// Only marks the result: next then returns false, but getValue still reads the current
		// row.
		closed = true;
	}
}
