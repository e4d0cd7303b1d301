/*
 * Adapts a CacheResult to the JDBC ResultSet interface as a read-only, forward-only cursor. next
 * advances the CacheResult and counts the rows passed in row, and sets afterLast once the
 * CacheResult reports no more rows. Every column getter goes through value, which checks that the
 * set is open, that a current row exists and that the index is in range, then records wasNull.
 * Typed getters convert the raw value: numbers go through number as BigDecimal, dates and times
 * through getTimestamp, and text and bytes use UTF-8. Label getters resolve the name with
 * findColumn and defer to the index form, while scrolling, updating and the LOB types throw
 * SQLFeatureNotSupportedException.
 */
package TeltaRen;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A read-only, forward-only result set over the rows of a CacheResult. Values are converted to the
 * type the getter asks for.
 */
public class BaseResultSet implements ResultSet
{
	/**
	 * The rows this cursor walks. value reads through getValue with only a column index, so the
	 * current row is held by the CacheResult itself, and this class keeps only a count of rows
	 * passed.
	 */
	protected final CacheResult result;
	/**
	 * Within this class it is read only by getMetaData.
	 */
	protected final DriverConnection connection;
	/**
	 * Count of successful next calls: 0 before the first row, then the 1-based number of the
	 * current row. It is not reset when the end is reached, which is why getRow, isFirst and
	 * isLast also test afterLast.
	 */
	private int row;
	/**
	 * Set once result.next() has returned false. From then on next answers false without asking
	 * the CacheResult again, and value refuses to read.
	 */
	private boolean afterLast;
	private boolean closed;
	/**
	 * Whether the most recent value call read SQL NULL. Primitive getters return 0 or false for
	 * NULL, so this is the only way for a caller to tell a NULL apart from a real zero.
	 */
	private boolean wasNull;
	private int fetchSize;

	/**
	 * No row is current until next returns true: row starts at 0, so any getter called straight
	 * after construction fails in value.
	 */
	public BaseResultSet(CacheResult result, DriverConnection connection) throws SQLException
	{
		this.result = result;
		this.connection = connection;
	}

	/**
	 * Guards next, findColumn, getMetaData and every getter, through value. close sets the flag,
	 * so all of these throw afterwards, while isClosed, wasNull and the position tests still
	 * answer.
	 */
	protected void checkOpen() throws SQLException
	{
		if (closed) throw new SQLException("The result set is closed.");
	}

	/** The raw value of the 1-based column in the current row. */
	protected Object value(int columnIndex) throws SQLException
	{
		// Every column getter funnels through this check, including the label forms via
		// findColumn.
		checkOpen();
		// row == 0 means next has not yet returned true, and afterLast means it has already
		// returned false. In both cases there is no row to read, for example after construction or
		// once a while (next()) loop has ended.
		if (row == 0 || afterLast) throw new SQLException("The result set has no current row.");
		// Indexes are 1-based as JDBC requires: with 3 columns, 1 to 3 pass, and 0 or 4 throw here
		// before the CacheResult is touched.
		if (columnIndex < 1 || columnIndex > result.getColumnCount()) throw new SQLException("Column index " + columnIndex + " is out of range.");
		// The CacheResult is 0-based, so JDBC column 1 is value 0.
		Object value = result.getValue(columnIndex - 1);
		// Only a value whose class is exactly java.util.Date is changed. Subclasses such as
		// Timestamp or java.sql.Date pass as they are. The new Timestamp keeps the same
		// milliseconds, so getObject never returns a bare Date, and the date getters can rely on
		// their instanceof checks.
		if (value != null && value.getClass() == java.util.Date.class) value = new Timestamp(((java.util.Date)value).getTime());
		// Set on every read, so wasNull describes the last getter. getObject(int, Class) depends
		// on this after it has called its typed getter.
		wasNull = value == null;
		return value;
	}

	/**
	 * SQLState 22018 is the standard code for an invalid character value in a cast. Each
	 * conversion failure in this class is reported with it, and the value's toString goes into the
	 * message.
	 */
	private static SQLException cannotConvert(Object value, String type)
	{
		return new SQLException("The value '" + value + "' cannot be read as " + type + ".", "22018");
	}

	/**
	 * Moves the CacheResult forward and counts the row. Once the end has been seen, the cursor
	 * stays there.
	 */
	public boolean next() throws SQLException
	{
		checkOpen();
		if (afterLast) return false;
		if (result.next()) {
			row++;
			return true;
		}
		afterLast = true;
		return false;
	}

	/**
	 * The flag is set before the CacheResult is closed, so even if that call throws, later calls
	 * on this set fail checkOpen.
	 */
	public void close() throws SQLException
	{
		closed = true;
		result.close();
	}

	public boolean isClosed() throws SQLException { return closed; }

	public boolean wasNull() throws SQLException { return wasNull; }

	/**
	 * Aliases are searched before names, both ignoring case, and the first match wins. Take column
	 * 2 named X with alias A, and column 3 named B with alias x: the label X resolves to 3,
	 * because the alias pass finds column 3 before the name pass runs. A label that matches
	 * nothing throws SQLException.
	 */
	public int findColumn(String columnLabel) throws SQLException
	{
		checkOpen();
		ColumnInfo[] columns = result.getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (columnLabel.equalsIgnoreCase(columns[i].getAlias())) return i + 1;
		}
		for (int i = 0; i < columns.length; i++) {
			if (columnLabel.equalsIgnoreCase(columns[i].getName())) return i + 1;
		}
		throw new SQLException("The result has no column named '" + columnLabel + "'.");
	}

	/**
	 * Needs only the column descriptions, not a current row, so it works before the first next and
	 * after the last row, as long as the set is open.
	 */
	public ResultSetMetaData getMetaData() throws SQLException
	{
		checkOpen();
		return connection.createResultSetMetaData(result.getColumns(), null);
	}

	/**
	 * Returns the raw value, with no conversion except the Date-to-Timestamp change made in value.
	 */
	public Object getObject(int columnIndex) throws SQLException { return value(columnIndex); }

	/**
	 * byte[] values are decoded as UTF-8, and anything else uses toString. A BigDecimal 1.50
	 * therefore reads as "1.50", keeping its scale. NULL gives null.
	 */
	public String getString(int columnIndex) throws SQLException
	{
		Object v = value(columnIndex);
		if (v == null) return null;
		if (v instanceof byte[]) return new String((byte[])v, StandardCharsets.UTF_8);
		return v.toString();
	}

	/**
	 * NULL reads as false, and wasNull tells it apart. Numbers are true when nonzero, so 0.5 is
	 * true. Text is trimmed, then true or false in any case, 1, 0 and blank are accepted, so "
	 * TRUE " is true and "yes" throws with SQLState 22018.
	 */
	public boolean getBoolean(int columnIndex) throws SQLException
	{
		Object v = value(columnIndex);
		if (v == null) return false;
		if (v instanceof Boolean) return (Boolean)v;
		if (v instanceof Number) return ((Number)v).doubleValue() != 0;
		String s = v.toString().trim();
		if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
		if (s.equalsIgnoreCase("false") || s.equals("0") || s.isEmpty()) return false;
		throw cannotConvert(v, "boolean");
	}

	/**
	 * Shared path of the numeric getters. It returns null for SQL NULL so that each caller picks
	 * its own default, and turns every accepted value into a BigDecimal. Non-BigDecimal numbers go
	 * through their toString, so a Double 0.1 becomes exactly 0.1 rather than its binary
	 * expansion. Booleans become 1 or 0, and text is trimmed, so " 42 " reads as 42. type only
	 * names the target in the error.
	 */
	private BigDecimal number(int columnIndex, String type) throws SQLException
	{
		Object v = value(columnIndex);
		if (v == null) return null;
		if (v instanceof BigDecimal) return (BigDecimal)v;
		if (v instanceof Boolean) return ((Boolean)v) ? BigDecimal.ONE : BigDecimal.ZERO;
		if (v instanceof Number) return new BigDecimal(v.toString());
		try {
			return new BigDecimal(v.toString().trim());
		} catch (NumberFormatException e) {
			throw cannotConvert(v, type);
		}
	}

	/**
	 * Narrowing uses BigDecimal's primitive conversions, which drop the fraction and keep only the
	 * low-order bits instead of failing: 2.9 reads as 2 and 300 as 44. NULL reads as 0.
	 */
	public byte getByte(int columnIndex) throws SQLException { BigDecimal n = number(columnIndex, "byte"); return n == null ? 0 : n.byteValue(); }

	public short getShort(int columnIndex) throws SQLException { BigDecimal n = number(columnIndex, "short"); return n == null ? 0 : n.shortValue(); }

	/**
	 * Same narrowing as getByte: 3000000000 does not throw but comes back as -1294967296, and 7.8
	 * comes back as 7.
	 */
	public int getInt(int columnIndex) throws SQLException { BigDecimal n = number(columnIndex, "int"); return n == null ? 0 : n.intValue(); }

	public long getLong(int columnIndex) throws SQLException { BigDecimal n = number(columnIndex, "long"); return n == null ? 0 : n.longValue(); }

	/**
	 * A value beyond float range becomes infinity rather than an error, and extra digits are
	 * rounded to the nearest float.
	 */
	public float getFloat(int columnIndex) throws SQLException { BigDecimal n = number(columnIndex, "float"); return n == null ? 0 : n.floatValue(); }

	public double getDouble(int columnIndex) throws SQLException { BigDecimal n = number(columnIndex, "double"); return n == null ? 0 : n.doubleValue(); }

	/**
	 * Unlike the primitive getters, NULL gives null here, not zero. A stored BigDecimal is
	 * returned as the same object.
	 */
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException { return number(columnIndex, "decimal"); }

	/**
	 * Rounds half up to the requested scale: 2.345 at scale 2 gives 2.35, 2.344 gives 2.34, and 5
	 * at scale 2 gives 5.00.
	 */
	@Deprecated
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
	{
		BigDecimal n = number(columnIndex, "decimal");
		return n == null ? null : n.setScale(scale, java.math.RoundingMode.HALF_UP);
	}

	/**
	 * A byte[] value is returned as the stored array itself, so a caller writing into it changes
	 * what later reads of the same row see. Other values are their toString encoded as UTF-8.
	 */
	public byte[] getBytes(int columnIndex) throws SQLException
	{
		Object v = value(columnIndex);
		if (v == null) return null;
		if (v instanceof byte[]) return (byte[])v;
		return v.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Timestamps pass through, and other java.util.Date values keep their milliseconds. Text is
	 * trimmed and then parsed: exactly 10 characters are read as yyyy-mm-dd at local midnight, and
	 * anything else goes to Timestamp.valueOf, which needs yyyy-mm-dd hh:mm:ss with an optional
	 * fraction. Any parse failure, including a number whose text fits neither form, becomes
	 * SQLState 22018.
	 */
	public Timestamp getTimestamp(int columnIndex) throws SQLException
	{
		Object v = value(columnIndex);
		if (v == null) return null;
		if (v instanceof Timestamp) return (Timestamp)v;
		if (v instanceof java.util.Date) return new Timestamp(((java.util.Date)v).getTime());
		try {
			String s = v.toString().trim();
			return s.length() == 10 ? new Timestamp(Date.valueOf(s).getTime()) : Timestamp.valueOf(s);
		} catch (IllegalArgumentException e) {
			throw cannotConvert(v, "timestamp");
		}
	}

	/**
	 * The Date carries the same milliseconds as the Timestamp from getTimestamp, so every text
	 * form and error of that method applies here too.
	 */
	public Date getDate(int columnIndex) throws SQLException
	{
		Timestamp t = getTimestamp(columnIndex);
		return t == null ? null : new Date(t.getTime());
	}

	/**
	 * Trimmed text of exactly 8 characters is parsed as hh:mm:ss. Anything else, including NULL
	 * and text with a fraction of a second, goes through getTimestamp and keeps that instant's
	 * milliseconds. value runs a second time on that path, which refreshes wasNull.
	 */
	public Time getTime(int columnIndex) throws SQLException
	{
		Object v = value(columnIndex);
		if (v instanceof String && ((String)v).trim().length() == 8) {
			try {
				return Time.valueOf(((String)v).trim());
			} catch (IllegalArgumentException e) {
				throw cannotConvert(v, "time");
			}
		}
		Timestamp t = getTimestamp(columnIndex);
		return t == null ? null : new Time(t.getTime());
	}

	/**
	 * The Calendar is ignored here and in the other Calendar forms, so values read the same as
	 * without one.
	 */
	public Date getDate(int columnIndex, Calendar cal) throws SQLException { return getDate(columnIndex); }

	public Time getTime(int columnIndex, Calendar cal) throws SQLException { return getTime(columnIndex); }

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { return getTimestamp(columnIndex); }

	/**
	 * Wraps the array from getBytes directly, so NULL gives null rather than an empty stream.
	 */
	public InputStream getBinaryStream(int columnIndex) throws SQLException
	{
		byte[] b = getBytes(columnIndex);
		return b == null ? null : new ByteArrayInputStream(b);
	}

	/**
	 * getBytes replaces characters outside US-ASCII with '?', so "é" becomes a single '?' byte.
	 */
	public InputStream getAsciiStream(int columnIndex) throws SQLException
	{
		String s = getString(columnIndex);
		return s == null ? null : new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII));
	}

	@Deprecated
	public InputStream getUnicodeStream(int columnIndex) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("getUnicodeStream is not supported.");
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException
	{
		String s = getString(columnIndex);
		return s == null ? null : new StringReader(s);
	}

	/**
	 * The national-character forms behave exactly like the plain ones.
	 */
	public Reader getNCharacterStream(int columnIndex) throws SQLException { return getCharacterStream(columnIndex); }

	public String getNString(int columnIndex) throws SQLException { return getString(columnIndex); }

	/**
	 * The text from getString must parse as a URL with a known protocol. Text without one, such as
	 * "example", throws SQLState 22018, and NULL gives null.
	 */
	public URL getURL(int columnIndex) throws SQLException
	{
		String s = getString(columnIndex);
		try {
			return s == null ? null : new URL(s);
		} catch (MalformedURLException e) {
			throw cannotConvert(s, "URL");
		}
	}

	/**
	 * Picks the getter that matches the requested class. Classes not listed get the raw value
	 * unchanged, so the call throws with 22018 unless that value already is an instance of the
	 * class. For example, asking for Long.class on the text "12" gives 12L, while asking for
	 * Integer.class on that raw text through the listed branch converts it.
	 */
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
	{
		Object v;
		if (type == String.class) v = getString(columnIndex);
		else if (type == Integer.class) v = getInt(columnIndex);
		else if (type == Long.class) v = getLong(columnIndex);
		else if (type == Short.class) v = getShort(columnIndex);
		else if (type == Byte.class) v = getByte(columnIndex);
		else if (type == Double.class) v = getDouble(columnIndex);
		else if (type == Float.class) v = getFloat(columnIndex);
		else if (type == Boolean.class) v = getBoolean(columnIndex);
		else if (type == BigDecimal.class) v = getBigDecimal(columnIndex);
		else if (type == byte[].class) v = getBytes(columnIndex);
		else if (type == Timestamp.class) v = getTimestamp(columnIndex);
		else if (type == Date.class) v = getDate(columnIndex);
		else if (type == Time.class) v = getTime(columnIndex);
		else v = getObject(columnIndex);
		// wasNull rather than v is tested, because the primitive getters return 0 or false for
		// NULL. A NULL int column therefore comes back as null, not as Integer 0.
		if (wasNull) return null;
		if (!type.isInstance(v)) throw cannotConvert(v, type.getName());
		return type.cast(v);
	}

	/**
	 * The type map is ignored, and the raw value is returned as getObject(int) does.
	 */
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { return getObject(columnIndex); }

	/**
	 * Each label form resolves the label with findColumn and calls the index form, so it has the
	 * same conversions and errors, plus a SQLException for an unknown label.
	 */
	public String getString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }

	public boolean getBoolean(String columnLabel) throws SQLException { return getBoolean(findColumn(columnLabel)); }

	public byte getByte(String columnLabel) throws SQLException { return getByte(findColumn(columnLabel)); }

	public short getShort(String columnLabel) throws SQLException { return getShort(findColumn(columnLabel)); }

	public int getInt(String columnLabel) throws SQLException { return getInt(findColumn(columnLabel)); }

	public long getLong(String columnLabel) throws SQLException { return getLong(findColumn(columnLabel)); }

	public float getFloat(String columnLabel) throws SQLException { return getFloat(findColumn(columnLabel)); }

	public double getDouble(String columnLabel) throws SQLException { return getDouble(findColumn(columnLabel)); }

	@Deprecated
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { return getBigDecimal(findColumn(columnLabel), scale); }

	public byte[] getBytes(String columnLabel) throws SQLException { return getBytes(findColumn(columnLabel)); }

	public Date getDate(String columnLabel) throws SQLException { return getDate(findColumn(columnLabel)); }

	public Time getTime(String columnLabel) throws SQLException { return getTime(findColumn(columnLabel)); }

	public Timestamp getTimestamp(String columnLabel) throws SQLException { return getTimestamp(findColumn(columnLabel)); }

	public InputStream getAsciiStream(String columnLabel) throws SQLException { return getAsciiStream(findColumn(columnLabel)); }

	@Deprecated
	public InputStream getUnicodeStream(String columnLabel) throws SQLException { return getUnicodeStream(findColumn(columnLabel)); }

	public InputStream getBinaryStream(String columnLabel) throws SQLException { return getBinaryStream(findColumn(columnLabel)); }

	public Object getObject(String columnLabel) throws SQLException { return getObject(findColumn(columnLabel)); }

	public Reader getCharacterStream(String columnLabel) throws SQLException { return getCharacterStream(findColumn(columnLabel)); }

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return getBigDecimal(findColumn(columnLabel)); }

	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(columnLabel)); }

	public Date getDate(String columnLabel, Calendar cal) throws SQLException { return getDate(findColumn(columnLabel)); }

	public Time getTime(String columnLabel, Calendar cal) throws SQLException { return getTime(findColumn(columnLabel)); }

	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { return getTimestamp(findColumn(columnLabel)); }

	public URL getURL(String columnLabel) throws SQLException { return getURL(findColumn(columnLabel)); }

	public String getNString(String columnLabel) throws SQLException { return getNString(findColumn(columnLabel)); }

	public Reader getNCharacterStream(String columnLabel) throws SQLException { return getNCharacterStream(findColumn(columnLabel)); }

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { return getObject(findColumn(columnLabel), type); }

	/**
	 * No warnings are ever collected, so this is always null and clearWarnings has nothing to
	 * clear.
	 */
	public SQLWarning getWarnings() throws SQLException { return null; }

	public void clearWarnings() throws SQLException { }

	public String getCursorName() throws SQLException { throw new SQLFeatureNotSupportedException("Named cursors are not supported."); }

	/**
	 * An empty result is neither before the first row nor after the last, which is why this and
	 * isAfterLast also check the row count.
	 */
	public boolean isBeforeFirst() throws SQLException { return row == 0 && result.getRowCount() > 0; }

	public boolean isAfterLast() throws SQLException { return afterLast && result.getRowCount() > 0; }

	/**
	 * Without the afterLast test, a one-row result would still report first after next had
	 * returned false, because row stays 1.
	 */
	public boolean isFirst() throws SQLException { return row == 1 && !afterLast; }

	/**
	 * With 3 rows, this is true after the third successful next and false once next has returned
	 * false.
	 */
	public boolean isLast() throws SQLException { return !afterLast && row > 0 && row == result.getRowCount(); }

	/**
	 * row is not reset at the end, so 0 is returned there explicitly; 0 is the JDBC answer when
	 * there is no current row.
	 */
	public int getRow() throws SQLException { return afterLast ? 0 : row; }

	/**
	 * Every positioning method except next throws this, even beforeFirst while the cursor is
	 * already before the first row.
	 */
	private static SQLException forwardOnly()
	{
		return new SQLFeatureNotSupportedException("The result set is forward-only.");
	}

	public void beforeFirst() throws SQLException { throw forwardOnly(); }

	public void afterLast() throws SQLException { throw forwardOnly(); }

	public boolean first() throws SQLException { throw forwardOnly(); }

	public boolean last() throws SQLException { throw forwardOnly(); }

	public boolean absolute(int row) throws SQLException { throw forwardOnly(); }

	public boolean relative(int rows) throws SQLException { throw forwardOnly(); }

	public boolean previous() throws SQLException { throw forwardOnly(); }

	/**
	 * FETCH_FORWARD is accepted and changes nothing, and any other direction throws.
	 */
	public void setFetchDirection(int direction) throws SQLException { if (direction != FETCH_FORWARD) throw forwardOnly(); }

	public int getFetchDirection() throws SQLException { return FETCH_FORWARD; }

	public void setFetchSize(int rows) throws SQLException { fetchSize = rows; }

	public int getFetchSize() throws SQLException { return fetchSize; }

	public int getType() throws SQLException { return TYPE_FORWARD_ONLY; }

	public int getConcurrency() throws SQLException { return CONCUR_READ_ONLY; }

	public int getHoldability() throws SQLException { return CLOSE_CURSORS_AT_COMMIT; }

	/** Made by the connection, not by a statement. */
	public Statement getStatement() throws SQLException { return null; }

	/**
	 * These types have no reader here. As the messages say, binary and character large values are
	 * read with getBytes or getString instead.
	 */
	public Ref getRef(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("Ref is not supported."); }

	public Blob getBlob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("Blob is not supported; use getBytes."); }

	public Clob getClob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("Clob is not supported; use getString."); }

	public Array getArray(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("Arrays are not supported."); }

	public RowId getRowId(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("RowId is not supported."); }

	public NClob getNClob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("NClob is not supported; use getString."); }

	public SQLXML getSQLXML(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("SQLXML is not supported."); }

	public Ref getRef(String columnLabel) throws SQLException { return getRef(findColumn(columnLabel)); }

	public Blob getBlob(String columnLabel) throws SQLException { return getBlob(findColumn(columnLabel)); }

	public Clob getClob(String columnLabel) throws SQLException { return getClob(findColumn(columnLabel)); }

	public Array getArray(String columnLabel) throws SQLException { return getArray(findColumn(columnLabel)); }

	public RowId getRowId(String columnLabel) throws SQLException { return getRowId(findColumn(columnLabel)); }

	public NClob getNClob(String columnLabel) throws SQLException { return getNClob(findColumn(columnLabel)); }

	public SQLXML getSQLXML(String columnLabel) throws SQLException { return getSQLXML(findColumn(columnLabel)); }

	/**
	 * Every update method, and insertRow, updateRow, deleteRow, refreshRow, cancelRowUpdates and
	 * the insert-row moves, throw this.
	 */
	private static SQLException readOnly()
	{
		return new SQLFeatureNotSupportedException("The result set is read-only; change rows with UPDATE, INSERT or DELETE.");
	}

	/**
	 * No row can be changed through this set, so the three row-change tests are always false.
	 */
	public boolean rowUpdated() throws SQLException { return false; }

	public boolean rowInserted() throws SQLException { return false; }

	public boolean rowDeleted() throws SQLException { return false; }

	public void updateNull(int columnIndex) throws SQLException { throw readOnly(); }

	public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw readOnly(); }

	public void updateByte(int columnIndex, byte x) throws SQLException { throw readOnly(); }

	public void updateShort(int columnIndex, short x) throws SQLException { throw readOnly(); }

	public void updateInt(int columnIndex, int x) throws SQLException { throw readOnly(); }

	public void updateLong(int columnIndex, long x) throws SQLException { throw readOnly(); }

	public void updateFloat(int columnIndex, float x) throws SQLException { throw readOnly(); }

	public void updateDouble(int columnIndex, double x) throws SQLException { throw readOnly(); }

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw readOnly(); }

	public void updateString(int columnIndex, String x) throws SQLException { throw readOnly(); }

	public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw readOnly(); }

	public void updateDate(int columnIndex, Date x) throws SQLException { throw readOnly(); }

	public void updateTime(int columnIndex, Time x) throws SQLException { throw readOnly(); }

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw readOnly(); }

	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw readOnly(); }

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw readOnly(); }

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { throw readOnly(); }

	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw readOnly(); }

	public void updateObject(int columnIndex, Object x) throws SQLException { throw readOnly(); }

	public void updateNull(String columnLabel) throws SQLException { throw readOnly(); }

	public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw readOnly(); }

	public void updateByte(String columnLabel, byte x) throws SQLException { throw readOnly(); }

	public void updateShort(String columnLabel, short x) throws SQLException { throw readOnly(); }

	public void updateInt(String columnLabel, int x) throws SQLException { throw readOnly(); }

	public void updateLong(String columnLabel, long x) throws SQLException { throw readOnly(); }

	public void updateFloat(String columnLabel, float x) throws SQLException { throw readOnly(); }

	public void updateDouble(String columnLabel, double x) throws SQLException { throw readOnly(); }

	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw readOnly(); }

	public void updateString(String columnLabel, String x) throws SQLException { throw readOnly(); }

	public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw readOnly(); }

	public void updateDate(String columnLabel, Date x) throws SQLException { throw readOnly(); }

	public void updateTime(String columnLabel, Time x) throws SQLException { throw readOnly(); }

	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw readOnly(); }

	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw readOnly(); }

	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw readOnly(); }

	public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException { throw readOnly(); }

	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw readOnly(); }

	public void updateObject(String columnLabel, Object x) throws SQLException { throw readOnly(); }

	public void insertRow() throws SQLException { throw readOnly(); }

	public void updateRow() throws SQLException { throw readOnly(); }

	public void deleteRow() throws SQLException { throw readOnly(); }

	public void refreshRow() throws SQLException { throw readOnly(); }

	public void cancelRowUpdates() throws SQLException { throw readOnly(); }

	public void moveToInsertRow() throws SQLException { throw readOnly(); }

	public void moveToCurrentRow() throws SQLException { throw readOnly(); }

	public void updateRef(int columnIndex, Ref x) throws SQLException { throw readOnly(); }

	public void updateRef(String columnLabel, Ref x) throws SQLException { throw readOnly(); }

	public void updateBlob(int columnIndex, Blob x) throws SQLException { throw readOnly(); }

	public void updateBlob(String columnLabel, Blob x) throws SQLException { throw readOnly(); }

	public void updateClob(int columnIndex, Clob x) throws SQLException { throw readOnly(); }

	public void updateClob(String columnLabel, Clob x) throws SQLException { throw readOnly(); }

	public void updateArray(int columnIndex, Array x) throws SQLException { throw readOnly(); }

	public void updateArray(String columnLabel, Array x) throws SQLException { throw readOnly(); }

	public void updateRowId(int columnIndex, RowId x) throws SQLException { throw readOnly(); }

	public void updateRowId(String columnLabel, RowId x) throws SQLException { throw readOnly(); }

	public void updateNString(int columnIndex, String nString) throws SQLException { throw readOnly(); }

	public void updateNString(String columnLabel, String nString) throws SQLException { throw readOnly(); }

	public void updateNClob(int columnIndex, NClob nClob) throws SQLException { throw readOnly(); }

	public void updateNClob(String columnLabel, NClob nClob) throws SQLException { throw readOnly(); }

	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException { throw readOnly(); }

	public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException { throw readOnly(); }

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw readOnly(); }

	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw readOnly(); }

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw readOnly(); }

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw readOnly(); }

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw readOnly(); }

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw readOnly(); }

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw readOnly(); }

	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw readOnly(); }

	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException { throw readOnly(); }

	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException { throw readOnly(); }

	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { throw readOnly(); }

	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { throw readOnly(); }

	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { throw readOnly(); }

	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { throw readOnly(); }

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw readOnly(); }

	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException { throw readOnly(); }

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw readOnly(); }

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw readOnly(); }

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw readOnly(); }

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw readOnly(); }

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw readOnly(); }

	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException { throw readOnly(); }

	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException { throw readOnly(); }

	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException { throw readOnly(); }

	public void updateClob(int columnIndex, Reader reader) throws SQLException { throw readOnly(); }

	public void updateClob(String columnLabel, Reader reader) throws SQLException { throw readOnly(); }

	public void updateNClob(int columnIndex, Reader reader) throws SQLException { throw readOnly(); }

	public void updateNClob(String columnLabel, Reader reader) throws SQLException { throw readOnly(); }

	/**
	 * Only this object itself can be unwrapped. A class or interface it is an instance of, such as
	 * ResultSet or BaseResultSet, returns it, and anything else throws.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this)) return iface.cast(this);
		throw new SQLException("The result set does not wrap " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
}
