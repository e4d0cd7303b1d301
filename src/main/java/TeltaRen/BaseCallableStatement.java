/*
 * Serves procedure calls through the prepared-statement machinery: the constructor passes
 * everything to BasePreparedStatement, and binding by index works through the inherited setters.
 * The CallableStatement additions fall into three groups. Out-parameter registration, by index or
 * by name, only checks that the statement is open. wasNull always answers false. Every getter, and
 * every setter that takes a parameter name, throws the same SQLFeatureNotSupportedException built
 * by unsupported. Results are read from the result set the call produces, as with any query.
 */
package TeltaRen;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The CallableStatement of the driver: a procedure call, {call name(?, …)}, CALL or EXEC, bound by
 * index like a prepared statement. The procedure's outputs come back as the rows of its result set,
 * so out parameters are registered but not read, and parameters are not bound by name.
 */
public class BaseCallableStatement extends BasePreparedStatement implements CallableStatement
{
	public BaseCallableStatement(String sql, DriverConnection connection, int resultSetType, int concurrency, int holdability) throws SQLException
	{
		// NO_GENERATED_KEYS is passed because a procedure call never asks for generated keys; the
		// SQL, result set type, concurrency and holdability go to the parent unchanged.
		super(sql, connection, resultSetType, concurrency, holdability, NO_GENERATED_KEYS);
	}

	private static SQLException unsupported()
	{
		// A new exception is built on every call, so each stack trace points at the caller. Its
		// type, a subclass of SQLException, lets callers tell an unsupported feature apart from a
		// failed call.
		return new SQLFeatureNotSupportedException("Out parameters and parameters by name are not supported; read the procedure's result set and bind parameters by index.");
	}

	/**
	 * checkOpen is the only effect: the index and type are discarded. Code that registers outputs
	 * before executing can therefore run, and registering a different type for the same index
	 * later changes nothing.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException { checkOpen(); }

	/**
	 * The scale is discarded along with the type.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException { checkOpen(); }

	/**
	 * Always false, since no out value is ever read; every getter below throws before a null could
	 * be seen.
	 */
	public boolean wasNull() throws SQLException { return false; }

	/**
	 * The getters by index throw rather than return a default, so code that expects an out value
	 * fails at once instead of reading a null or zero.
	 */
	public String getString(int parameterIndex) throws SQLException { throw unsupported(); }

	public boolean getBoolean(int parameterIndex) throws SQLException { throw unsupported(); }

	public byte getByte(int parameterIndex) throws SQLException { throw unsupported(); }

	public short getShort(int parameterIndex) throws SQLException { throw unsupported(); }

	public int getInt(int parameterIndex) throws SQLException { throw unsupported(); }

	public long getLong(int parameterIndex) throws SQLException { throw unsupported(); }

	public float getFloat(int parameterIndex) throws SQLException { throw unsupported(); }

	public double getDouble(int parameterIndex) throws SQLException { throw unsupported(); }

	/**
	 * The overload with a second int argument throws before looking at either argument.
	 */
	public BigDecimal getBigDecimal(int parameterIndex, int length) throws SQLException { throw unsupported(); }

	public byte[] getBytes(int parameterIndex) throws SQLException { throw unsupported(); }

	public Date getDate(int parameterIndex) throws SQLException { throw unsupported(); }

	public Time getTime(int parameterIndex) throws SQLException { throw unsupported(); }

	public Timestamp getTimestamp(int parameterIndex) throws SQLException { throw unsupported(); }

	/**
	 * getObject throws too, so none of the generic access paths can return an out value.
	 */
	public Object getObject(int parameterIndex) throws SQLException { throw unsupported(); }

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException { throw unsupported(); }

	/**
	 * The type map is never read; the call throws whatever map is given, including null.
	 */
	public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }

	public Ref getRef(int parameterIndex) throws SQLException { throw unsupported(); }

	public Blob getBlob(int parameterIndex) throws SQLException { throw unsupported(); }

	public Clob getClob(int parameterIndex) throws SQLException { throw unsupported(); }

	public Array getArray(int parameterIndex) throws SQLException { throw unsupported(); }

	/**
	 * The Calendar forms throw before using the calendar, so a null calendar gives the same
	 * exception.
	 */
	public Date getDate(int parameterIndex, Calendar cal) throws SQLException { throw unsupported(); }

	public Time getTime(int parameterIndex, Calendar cal) throws SQLException { throw unsupported(); }

	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException { throw unsupported(); }

	/**
	 * Same as the other registrations: only checkOpen, and the type name is discarded.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException { checkOpen(); }

	/**
	 * Registration by name passes after checkOpen, while every setter and getter that takes a name
	 * throws.
	 */
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException { checkOpen(); }

	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException { checkOpen(); }

	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException { checkOpen(); }

	public URL getURL(int parameterIndex) throws SQLException { throw unsupported(); }

	/**
	 * From here the setters take a parameter name, and each one throws before reading its value;
	 * only the index forms inherited from BasePreparedStatement bind parameters.
	 */
	public void setURL(String parameterName, URL x) throws SQLException { throw unsupported(); }

	/**
	 * setNull by name throws whatever the SQL type, so nulls are also bound by index.
	 */
	public void setNull(String parameterName, int sqlType) throws SQLException { throw unsupported(); }

	public void setBoolean(String parameterName, boolean x) throws SQLException { throw unsupported(); }

	public void setByte(String parameterName, byte x) throws SQLException { throw unsupported(); }

	public void setShort(String parameterName, short x) throws SQLException { throw unsupported(); }

	public void setInt(String parameterName, int length) throws SQLException { throw unsupported(); }

	public void setLong(String parameterName, long length) throws SQLException { throw unsupported(); }

	public void setFloat(String parameterName, float x) throws SQLException { throw unsupported(); }

	public void setDouble(String parameterName, double x) throws SQLException { throw unsupported(); }

	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException { throw unsupported(); }

	public void setString(String parameterName, String typeName) throws SQLException { throw unsupported(); }

	public void setBytes(String parameterName, byte[] x) throws SQLException { throw unsupported(); }

	public void setDate(String parameterName, Date x) throws SQLException { throw unsupported(); }

	public void setTime(String parameterName, Time x) throws SQLException { throw unsupported(); }

	public void setTimestamp(String parameterName, Timestamp x) throws SQLException { throw unsupported(); }

	/**
	 * The stream is neither read nor closed when this throws; the caller still owns it.
	 */
	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException { throw unsupported(); }

	public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException { throw unsupported(); }

	/**
	 * The setObject forms by name throw before converting the object or looking at the target
	 * type.
	 */
	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException { throw unsupported(); }

	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException { throw unsupported(); }

	public void setObject(String parameterName, Object x) throws SQLException { throw unsupported(); }

	/**
	 * As with the byte streams, the reader is left untouched and open.
	 */
	public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException { throw unsupported(); }

	/**
	 * The Calendar setters by name throw before the calendar is used.
	 */
	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException { throw unsupported(); }

	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException { throw unsupported(); }

	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException { throw unsupported(); }

	/**
	 * This form of setNull throws like the others.
	 */
	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException { throw unsupported(); }

	/**
	 * The getters by name mirror those by index: each throws the same exception, and none checks
	 * the name first.
	 */
	public String getString(String parameterName) throws SQLException { throw unsupported(); }

	public boolean getBoolean(String parameterName) throws SQLException { throw unsupported(); }

	public byte getByte(String parameterName) throws SQLException { throw unsupported(); }

	public short getShort(String parameterName) throws SQLException { throw unsupported(); }

	public int getInt(String parameterName) throws SQLException { throw unsupported(); }

	public long getLong(String parameterName) throws SQLException { throw unsupported(); }

	public float getFloat(String parameterName) throws SQLException { throw unsupported(); }

	public double getDouble(String parameterName) throws SQLException { throw unsupported(); }

	/**
	 * getBytes by name throws, like its index form.
	 */
	public byte[] getBytes(String parameterName) throws SQLException { throw unsupported(); }

	public Date getDate(String parameterName) throws SQLException { throw unsupported(); }

	public Time getTime(String parameterName) throws SQLException { throw unsupported(); }

	public Timestamp getTimestamp(String parameterName) throws SQLException { throw unsupported(); }

	public Object getObject(String parameterName) throws SQLException { throw unsupported(); }

	public BigDecimal getBigDecimal(String parameterName) throws SQLException { throw unsupported(); }

	/**
	 * The type map is ignored here as well.
	 */
	public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }

	public Ref getRef(String parameterName) throws SQLException { throw unsupported(); }

	public Blob getBlob(String parameterName) throws SQLException { throw unsupported(); }

	public Clob getClob(String parameterName) throws SQLException { throw unsupported(); }

	public Array getArray(String parameterName) throws SQLException { throw unsupported(); }

	/**
	 * The Calendar getters by name throw without using the calendar.
	 */
	public Date getDate(String parameterName, Calendar cal) throws SQLException { throw unsupported(); }

	public Time getTime(String parameterName, Calendar cal) throws SQLException { throw unsupported(); }

	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException { throw unsupported(); }

	/**
	 * getURL by name throws, like its index form.
	 */
	public URL getURL(String parameterName) throws SQLException { throw unsupported(); }

	/**
	 * RowId access throws by index and by name alike.
	 */
	public RowId getRowId(int parameterIndex) throws SQLException { throw unsupported(); }

	public RowId getRowId(String parameterName) throws SQLException { throw unsupported(); }

	/**
	 * setRowId by name throws before the RowId is used.
	 */
	public void setRowId(String parameterName, RowId x) throws SQLException { throw unsupported(); }

	/**
	 * The national-character and NClob setters by name throw, whatever length is given.
	 */
	public void setNString(String parameterName, String typeName) throws SQLException { throw unsupported(); }

	public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException { throw unsupported(); }

	public void setNClob(String parameterName, NClob x) throws SQLException { throw unsupported(); }

	/**
	 * The Clob and Blob setters with a length throw before the reader or stream is touched.
	 */
	public void setClob(String parameterName, Reader x, long length) throws SQLException { throw unsupported(); }

	public void setBlob(String parameterName, InputStream x, long length) throws SQLException { throw unsupported(); }

	public void setNClob(String parameterName, Reader x, long length) throws SQLException { throw unsupported(); }

	/**
	 * NClob getters throw in both forms.
	 */
	public NClob getNClob(int parameterIndex) throws SQLException { throw unsupported(); }

	public NClob getNClob(String parameterName) throws SQLException { throw unsupported(); }

	/**
	 * setSQLXML by name throws, and neither SQLXML getter returns a value.
	 */
	public void setSQLXML(String parameterName, SQLXML x) throws SQLException { throw unsupported(); }

	public SQLXML getSQLXML(int parameterIndex) throws SQLException { throw unsupported(); }

	public SQLXML getSQLXML(String parameterName) throws SQLException { throw unsupported(); }

	/**
	 * The NString getters throw in both forms.
	 */
	public String getNString(int parameterIndex) throws SQLException { throw unsupported(); }

	public String getNString(String parameterName) throws SQLException { throw unsupported(); }

	/**
	 * No reader is ever opened: the character-stream getters throw by index and by name.
	 */
	public Reader getNCharacterStream(int parameterIndex) throws SQLException { throw unsupported(); }

	public Reader getNCharacterStream(String parameterName) throws SQLException { throw unsupported(); }

	public Reader getCharacterStream(int parameterIndex) throws SQLException { throw unsupported(); }

	public Reader getCharacterStream(String parameterName) throws SQLException { throw unsupported(); }

	/**
	 * Blob and Clob objects passed by name are rejected before use.
	 */
	public void setBlob(String parameterName, Blob x) throws SQLException { throw unsupported(); }

	public void setClob(String parameterName, Clob x) throws SQLException { throw unsupported(); }

	/**
	 * The stream setters with a long length throw like the forms with an int length.
	 */
	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException { throw unsupported(); }

	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException { throw unsupported(); }

	public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException { throw unsupported(); }

	/**
	 * The setters without a length throw too, so no stream is read to its end.
	 */
	public void setAsciiStream(String parameterName, InputStream x) throws SQLException { throw unsupported(); }

	public void setBinaryStream(String parameterName, InputStream x) throws SQLException { throw unsupported(); }

	public void setCharacterStream(String parameterName, Reader x) throws SQLException { throw unsupported(); }

	public void setNCharacterStream(String parameterName, Reader x) throws SQLException { throw unsupported(); }

	/**
	 * The reader-based Clob, NClob and stream setters by name behave like the rest.
	 */
	public void setClob(String parameterName, Reader x) throws SQLException { throw unsupported(); }

	public void setBlob(String parameterName, InputStream x) throws SQLException { throw unsupported(); }

	public void setNClob(String parameterName, Reader x) throws SQLException { throw unsupported(); }

	/**
	 * The type argument is never inspected, so even a null type gives
	 * SQLFeatureNotSupportedException rather than a NullPointerException.
	 */
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException { throw unsupported(); }

	/**
	 * The by-name form behaves the same, whatever the name or type.
	 */
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException { throw unsupported(); }
}
