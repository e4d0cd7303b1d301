package TeltaRen;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.sql.PooledConnection;

/**
 * The JDBC connection of the driver. It holds the one ConnectionContext of the connection; the
 * subclass in the JDBC package makes the statements and result sets.
 */
public abstract class DriverConnection implements Connection
{
	protected final ConnectionContext context;
	private boolean closed;
	private boolean autoCommit = true;
	private boolean readOnly;
	private String catalog;
	private String schema;
	private int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
	private final Properties clientInfo = new Properties();

	protected DriverConnection(DriverConfiguration configuration)
	{
		this.context = new ConnectionContext(configuration);
		this.readOnly = Boolean.parseBoolean(context.getProperty("Readonly"));
	}

	public ConnectionContext getContext()
	{
		return context;
	}

	/** A result set over the rows; procedure results get the stored-procedure result set. */
	public abstract ResultSet createResultSet(CacheResult result, boolean procedure) throws SQLException;

	/** The metadata of a result's columns; statement is the SELECT they came from, or null. */
	public abstract ResultSetMetaData createResultSetMetaData(ColumnInfo[] columns, SelectStatement statement) throws SQLException;

	/** The metadata of the parameters of a prepared statement. */
	public abstract ParameterMetaData createParameterMetaData(List<SqlParameter> parameters, SqlCommand command) throws SQLException;

	/** A pooled connection over this connection as its physical connection. */
	public abstract PooledConnection createPooledConnection() throws SQLException;

	/**
	 * Runs one SQL statement with its parameter values (index 0 for the first '?') and returns its
	 * rows or its update count: the statement is parsed, its executor picked by its kind, and run.
	 */
	public CacheResult execute(String sql, Object[] parameters, int maxRows) throws SQLException
	{
		checkOpen();
		try {
			ResultHandle handle = context.prepare(SqlCommand.parse(sql, parameters == null ? 2 : 1));
			SqlParameterList list = new SqlParameterList();
			for (int i = 0; parameters != null && i < parameters.length; i++) {
				list.add(new SqlParameter(String.valueOf(i), Types.VARCHAR, parameters[i]));
			}
			return context.execute(handle, list, maxRows);
		} catch (Exception e) {
			throw JdbcSupport.toSQLException(e);
		}
	}

	protected void checkOpen() throws SQLException
	{
		if (closed) throw new SQLException("The connection is closed.", "08003");
	}

	public Statement createStatement() throws SQLException
	{
		return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return createStatement(resultSetType, resultSetConcurrency, holdability);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return prepareStatement(sql, resultSetType, resultSetConcurrency, holdability);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
	{
		return prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
	{
		return prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
	}

	/** A procedure call, {call name(?, …)}, CALL or EXEC; its rows come as the procedure's result set. */
	public CallableStatement prepareCall(String sql) throws SQLException
	{
		checkOpen();
		return new BaseCallableStatement(sql, this, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return prepareCall(sql);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		return prepareCall(sql);
	}

	public String nativeSQL(String sql) throws SQLException
	{
		checkOpen();
		return sql;
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		checkOpen();
		this.autoCommit = autoCommit;
	}

	public boolean getAutoCommit() throws SQLException
	{
		checkOpen();
		return autoCommit;
	}

	/** Each statement takes effect on the mail server when it runs, so there is nothing to commit. */
	public void commit() throws SQLException
	{
		checkOpen();
	}

	public void rollback() throws SQLException
	{
		throw new SQLFeatureNotSupportedException("Transactions are not supported.");
	}

	public void close() throws SQLException
	{
		closed = true;
	}

	public boolean isClosed() throws SQLException
	{
		return closed;
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		checkOpen();
		return new DriverMetaData(this);
	}

	public void setReadOnly(boolean readOnly) throws SQLException
	{
		checkOpen();
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() throws SQLException
	{
		checkOpen();
		return readOnly;
	}

	public void setCatalog(String catalog) throws SQLException
	{
		checkOpen();
		this.catalog = catalog;
	}

	public String getCatalog() throws SQLException
	{
		checkOpen();
		return catalog;
	}

	public void setTransactionIsolation(int level) throws SQLException
	{
		checkOpen();
		if (level != Connection.TRANSACTION_NONE) throw new SQLFeatureNotSupportedException("Transactions are not supported.");
	}

	public int getTransactionIsolation() throws SQLException
	{
		checkOpen();
		return Connection.TRANSACTION_NONE;
	}

	public SQLWarning getWarnings() throws SQLException
	{
		checkOpen();
		return null;
	}

	public void clearWarnings() throws SQLException
	{
		checkOpen();
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException
	{
		return new HashMap<String, Class<?>>();
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("Type maps are not supported.");
	}

	public void setHoldability(int holdability) throws SQLException
	{
		checkOpen();
		this.holdability = holdability;
	}

	public int getHoldability() throws SQLException
	{
		checkOpen();
		return holdability;
	}

	public Savepoint setSavepoint() throws SQLException
	{
		throw new SQLFeatureNotSupportedException("Transactions are not supported.");
	}

	public Savepoint setSavepoint(String name) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("Transactions are not supported.");
	}

	public void rollback(Savepoint savepoint) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("Transactions are not supported.");
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("Transactions are not supported.");
	}

	public Clob createClob() throws SQLException
	{
		throw new SQLFeatureNotSupportedException("Clob is not supported.");
	}

	public Blob createBlob() throws SQLException
	{
		throw new SQLFeatureNotSupportedException("Blob is not supported.");
	}

	public NClob createNClob() throws SQLException
	{
		throw new SQLFeatureNotSupportedException("NClob is not supported.");
	}

	public SQLXML createSQLXML() throws SQLException
	{
		throw new SQLFeatureNotSupportedException("SQLXML is not supported.");
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("Arrays are not supported.");
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("Structs are not supported.");
	}

	public boolean isValid(int timeout) throws SQLException
	{
		return !closed;
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException
	{
		clientInfo.setProperty(name, value);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException
	{
		clientInfo.putAll(properties);
	}

	public String getClientInfo(String name) throws SQLException
	{
		return clientInfo.getProperty(name);
	}

	public Properties getClientInfo() throws SQLException
	{
		return clientInfo;
	}

	public void setSchema(String schema) throws SQLException
	{
		checkOpen();
		this.schema = schema;
	}

	public String getSchema() throws SQLException
	{
		checkOpen();
		return schema;
	}

	public void abort(Executor executor) throws SQLException
	{
		close();
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("Set the Timeout connection property instead.");
	}

	public int getNetworkTimeout() throws SQLException
	{
		return 0;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this)) return iface.cast(this);
		throw new SQLException("The connection does not wrap " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}
}
