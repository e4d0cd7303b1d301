/*
 * Wraps a physical JDBC connection as the logical handle that a pooled connection gives out. Most
 * Connection methods go through physical(), which rejects use after close or without a physical
 * connection, then forward the call unchanged. close only marks this handle closed and fires an
 * event on the pooled connection. unwrap and isWrapperFor check the handle's own type before
 * asking the physical connection.
 */
package TeltaRen;

import cdata.jdbc.email.EmailPooledConnection;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The logical connection a pooled connection hands out. It passes every call to the physical
 * connection; closing it closes only the handle and tells the pooled connection's listeners, so the
 * physical connection stays open for the next handle.
 */
public class PooledConnectionHandle implements Connection
{
	/**
	 * The connection that calls go to; this handle never closes it.
	 */
	private final Connection physicalConnection;
	/**
	 * Receives the closed event from close().
	 */
	private final EmailPooledConnection pooledConnection;
	/**
	 * Set once by close and never cleared, so a closed handle cannot be used again.
	 */
	private boolean closed;

	public PooledConnectionHandle(Connection physicalConnection, EmailPooledConnection pooledConnection)
	{
		this.physicalConnection = physicalConnection;
		this.pooledConnection = pooledConnection;
	}

	/**
	 * Every forwarding method calls this first, so after close each throws SQLException with
	 * SQLState 08003 (connection does not exist) instead of reaching the physical connection.
	 */
	private Connection physical() throws SQLException
	{
		if (closed) throw new SQLException("The connection handle is closed.", "08003");
		// A missing physical connection gets the same SQLState, so callers see one error kind for
		// both cases.
		if (physicalConnection == null) throw new SQLException("The pooled connection has no physical connection.", "08003");
		return physicalConnection;
	}

	/** Closes the handle and fires the closed event; the physical connection stays open. */
	public void close() throws SQLException
	{
		// A second close returns here, so the event fires at most once per handle.
		if (closed) return;
		// The flag is set before the event fires, so a listener that calls back into this handle
		// already sees it closed.
		closed = true;
		// Passes event code 1 with no exception.
		pooledConnection.fireConnectionEvent(1, null);
	}

	public boolean isClosed() throws SQLException
	{
		// This is also true when the physical connection was closed underneath, even if the handle
		// never was. Unlike physical(), it never throws for a closed handle.
		return closed || physicalConnection == null || physicalConnection.isClosed();
	}

	public void abort(Executor executor) throws SQLException
	{
		// abort only closes the handle: the executor is not used and the physical connection is
		// not aborted.
		close();
	}

	/**
	 * Each method from here on forwards through physical() with its arguments unchanged. The
	 * handle keeps no record of the statements it returns, so closing it does not close them.
	 */
	public Statement createStatement() throws SQLException { return physical().createStatement(); }

	public PreparedStatement prepareStatement(String sql) throws SQLException { return physical().prepareStatement(sql); }

	public CallableStatement prepareCall(String sql) throws SQLException { return physical().prepareCall(sql); }

	public String nativeSQL(String sql) throws SQLException { return physical().nativeSQL(sql); }

	public void setAutoCommit(boolean autoCommit) throws SQLException { physical().setAutoCommit(autoCommit); }

	public boolean getAutoCommit() throws SQLException { return physical().getAutoCommit(); }

	public void commit() throws SQLException { physical().commit(); }

	public void rollback() throws SQLException { physical().rollback(); }

	public DatabaseMetaData getMetaData() throws SQLException { return physical().getMetaData(); }

	public void setReadOnly(boolean readOnly) throws SQLException { physical().setReadOnly(readOnly); }

	public boolean isReadOnly() throws SQLException { return physical().isReadOnly(); }

	public void setCatalog(String catalog) throws SQLException { physical().setCatalog(catalog); }

	public String getCatalog() throws SQLException { return physical().getCatalog(); }

	public void setTransactionIsolation(int level) throws SQLException { physical().setTransactionIsolation(level); }

	public int getTransactionIsolation() throws SQLException { return physical().getTransactionIsolation(); }

	public SQLWarning getWarnings() throws SQLException { return physical().getWarnings(); }

	public void clearWarnings() throws SQLException { physical().clearWarnings(); }

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException { return physical().createStatement(resultSetType, resultSetConcurrency); }

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { return physical().prepareStatement(sql, resultSetType, resultSetConcurrency); }

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { return physical().prepareCall(sql, resultSetType, resultSetConcurrency); }

	public Map<String, Class<?>> getTypeMap() throws SQLException { return physical().getTypeMap(); }

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException { physical().setTypeMap(map); }

	public void setHoldability(int holdability) throws SQLException { physical().setHoldability(holdability); }

	public int getHoldability() throws SQLException { return physical().getHoldability(); }

	public Savepoint setSavepoint() throws SQLException { return physical().setSavepoint(); }

	public Savepoint setSavepoint(String name) throws SQLException { return physical().setSavepoint(name); }

	public void rollback(Savepoint savepoint) throws SQLException { physical().rollback(savepoint); }

	public void releaseSavepoint(Savepoint savepoint) throws SQLException { physical().releaseSavepoint(savepoint); }

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { return physical().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability); }

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { return physical().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability); }

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { return physical().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability); }

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { return physical().prepareStatement(sql, autoGeneratedKeys); }

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { return physical().prepareStatement(sql, columnIndexes); }

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { return physical().prepareStatement(sql, columnNames); }

	public Clob createClob() throws SQLException { return physical().createClob(); }

	public Blob createBlob() throws SQLException { return physical().createBlob(); }

	public NClob createNClob() throws SQLException { return physical().createNClob(); }

	public SQLXML createSQLXML() throws SQLException { return physical().createSQLXML(); }

	public boolean isValid(int timeout) throws SQLException { return physical().isValid(timeout); }

	/**
	 * Both setClientInfo methods call the physical connection directly, because their signatures
	 * declare only SQLClientInfoException and cannot pass on the SQLException that physical()
	 * throws. As a result they skip the closed check.
	 */
	public void setClientInfo(String name, String value) throws SQLClientInfoException { physicalConnection.setClientInfo(name, value); }

	public void setClientInfo(Properties properties) throws SQLClientInfoException { physicalConnection.setClientInfo(properties); }

	public String getClientInfo(String name) throws SQLException { return physical().getClientInfo(name); }

	public Properties getClientInfo() throws SQLException { return physical().getClientInfo(); }

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException { return physical().createArrayOf(typeName, elements); }

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException { return physical().createStruct(typeName, attributes); }

	public void setSchema(String schema) throws SQLException { physical().setSchema(schema); }

	public String getSchema() throws SQLException { return physical().getSchema(); }

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { physical().setNetworkTimeout(executor, milliseconds); }

	public int getNetworkTimeout() throws SQLException { return physical().getNetworkTimeout(); }

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// The handle answers first, so unwrap(Connection.class) returns this handle, not the
		// physical one. Other interfaces go to the physical connection, which throws once the
		// handle is closed.
		if (iface.isInstance(this)) return iface.cast(this);
		return physical().unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		// The check on this handle comes before physical(), so an interface this class implements
		// is still reported after close.
		return iface.isInstance(this) || physical().isWrapperFor(iface);
	}
}
