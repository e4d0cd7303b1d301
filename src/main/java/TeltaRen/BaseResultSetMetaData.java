/*
 * Answers JDBC column-metadata questions from an array of ColumnInfo, one entry per 1-based
 * column. Nearly every per-column method goes through column, which throws SQLException for an
 * index outside 1 to the array length, and then reads one property of that ColumnInfo. isSigned
 * and getColumnClassName instead map the column's java.sql.Types code, and null table, schema and
 * catalog names are reported as empty strings.
 */
package TeltaRen;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Describes the columns of a result from their ColumnInfo. The parsed SELECT the result came from
 * is kept as given.
 */
public class BaseResultSetMetaData implements ResultSetMetaData
{
	protected final DriverConnection connection;
	/**
	 * Indexed from 0: JDBC column n is columns[n - 1].
	 */
	protected final ColumnInfo[] columns;
	protected final Object selectStatement;

	public BaseResultSetMetaData(DriverConnection connection, ColumnInfo[] columns, Object selectStatement) throws SQLException
	{
		this.connection = connection;
		this.columns = columns;
		this.selectStatement = selectStatement;
	}

	protected ColumnInfo column(int column) throws SQLException
	{
		if (column < 1 || column > columns.length) throw new SQLException("Column index " + column + " is out of range.");
		return columns[column - 1];
	}

	public int getColumnCount() throws SQLException { return columns.length; }

	public boolean isAutoIncrement(int column) throws SQLException { return column(column).isAutoIncrement(); }

	public boolean isCaseSensitive(int column) throws SQLException { return column(column).isCaseSensitive(); }

	public boolean isSearchable(int column) throws SQLException { return column(column).isSearchable(); }

	/**
	 * column is called only for its range check, so an invalid index still throws before false is
	 * returned.
	 */
	public boolean isCurrency(int column) throws SQLException { column(column); return false; }

	/**
	 * Only columnNullable or columnNoNulls is returned, never columnNullableUnknown.
	 */
	public int isNullable(int column) throws SQLException { return column(column).isNullable() ? columnNullable : columnNoNulls; }

	/**
	 * Only the numeric type codes count as signed, so BIT, BOOLEAN, text, date and binary columns
	 * report false.
	 */
	public boolean isSigned(int column) throws SQLException
	{
		switch (column(column).getDataType()) {
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
			case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.DECIMAL: case Types.NUMERIC:
				return true;
			default:
				return false;
		}
	}

	public int getColumnDisplaySize(int column) throws SQLException { return column(column).getColumnSize(); }

	/**
	 * Uses the alias unless it is null or empty, and otherwise the name. A column named Price with
	 * the alias Cost reports Cost, and one with no alias reports Price.
	 */
	public String getColumnLabel(int column) throws SQLException
	{
		ColumnInfo info = column(column);
		return StringUtil.isNullOrEmpty(info.getAlias()) ? info.getName() : info.getAlias();
	}

	public String getColumnName(int column) throws SQLException { return column(column).getName(); }

	/**
	 * Null becomes an empty string, which JDBC uses for "not applicable".
	 */
	public String getSchemaName(int column) throws SQLException { String s = column(column).getSchemaName(); return s == null ? "" : s; }

	public int getPrecision(int column) throws SQLException { return column(column).getPrecision(); }

	public int getScale(int column) throws SQLException { return column(column).getScale(); }

	public String getTableName(int column) throws SQLException { String s = column(column).getTableName(); return s == null ? "" : s; }

	public String getCatalogName(int column) throws SQLException { String s = column(column).getCatalogName(); return s == null ? "" : s; }

	public int getColumnType(int column) throws SQLException { return column(column).getDataType(); }

	public String getColumnTypeName(int column) throws SQLException { return column(column).getTypeName(); }

	public boolean isReadOnly(int column) throws SQLException { return column(column).isReadOnly(); }

	public boolean isWritable(int column) throws SQLException { return !column(column).isReadOnly(); }

	/**
	 * Answers false for any index, without the range check the other per-column methods make.
	 */
	public boolean isDefinitelyWritable(int column) throws SQLException { return false; }

	/**
	 * Gives the Java class a reader of the column gets. TINYINT and SMALLINT report Integer, FLOAT
	 * reports Double, and codes that are not listed, such as CHAR or VARCHAR, report String.
	 */
	public String getColumnClassName(int column) throws SQLException
	{
		switch (column(column).getDataType()) {
			case Types.BIT: case Types.BOOLEAN: return Boolean.class.getName();
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return Integer.class.getName();
			case Types.BIGINT: return Long.class.getName();
			case Types.REAL: return Float.class.getName();
			case Types.FLOAT: case Types.DOUBLE: return Double.class.getName();
			case Types.DECIMAL: case Types.NUMERIC: return java.math.BigDecimal.class.getName();
			case Types.DATE: return java.sql.Date.class.getName();
			case Types.TIME: return java.sql.Time.class.getName();
			case Types.TIMESTAMP: return java.sql.Timestamp.class.getName();
			case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: return byte[].class.getName();
			default: return String.class.getName();
		}
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this)) return iface.cast(this);
		throw new SQLException("The metadata does not wrap " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
}
