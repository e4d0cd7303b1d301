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
	private final Connection physicalConnection;
	private final EmailPooledConnection pooledConnection;
	private boolean closed;

	public PooledConnectionHandle(Connection physicalConnection, EmailPooledConnection pooledConnection)
	{
		this.physicalConnection = physicalConnection;
		this.pooledConnection = pooledConnection;
	}

	private Connection physical() throws SQLException
	{
		if (closed) throw new SQLException("The connection handle is closed.", "08003");
		if (physicalConnection == null) throw new SQLException("The pooled connection has no physical connection.", "08003");
		return physicalConnection;
	}

	/** Closes the handle and fires the closed event; the physical connection stays open. */
	public void close() throws SQLException
	{
		if (closed) return;
		closed = true;
		pooledConnection.fireConnectionEvent(1, null);
	}

	public boolean isClosed() throws SQLException
	{
		return closed || physicalConnection == null || physicalConnection.isClosed();
	}

	public void abort(Executor executor) throws SQLException
	{
		close();
	}

	public Statement createStatement() throws SQLException { return physical().createStatement(); }

	public PreparedStatement prepareStatement(String a0) throws SQLException { return physical().prepareStatement(a0); }

	public CallableStatement prepareCall(String a0) throws SQLException { return physical().prepareCall(a0); }

	public String nativeSQL(String a0) throws SQLException { return physical().nativeSQL(a0); }

	public void setAutoCommit(boolean a0) throws SQLException { physical().setAutoCommit(a0); }

	public boolean getAutoCommit() throws SQLException { return physical().getAutoCommit(); }

	public void commit() throws SQLException { physical().commit(); }

	public void rollback() throws SQLException { physical().rollback(); }

	public DatabaseMetaData getMetaData() throws SQLException { return physical().getMetaData(); }

	public void setReadOnly(boolean a0) throws SQLException { physical().setReadOnly(a0); }

	public boolean isReadOnly() throws SQLException { return physical().isReadOnly(); }

	public void setCatalog(String a0) throws SQLException { physical().setCatalog(a0); }

	public String getCatalog() throws SQLException { return physical().getCatalog(); }

	public void setTransactionIsolation(int a0) throws SQLException { physical().setTransactionIsolation(a0); }

	public int getTransactionIsolation() throws SQLException { return physical().getTransactionIsolation(); }

	public SQLWarning getWarnings() throws SQLException { return physical().getWarnings(); }

	public void clearWarnings() throws SQLException { physical().clearWarnings(); }

	public Statement createStatement(int a0, int a1) throws SQLException { return physical().createStatement(a0, a1); }

	public PreparedStatement prepareStatement(String a0, int a1, int a2) throws SQLException { return physical().prepareStatement(a0, a1, a2); }

	public CallableStatement prepareCall(String a0, int a1, int a2) throws SQLException { return physical().prepareCall(a0, a1, a2); }

	public Map<String, Class<?>> getTypeMap() throws SQLException { return physical().getTypeMap(); }

	public void setTypeMap(Map<String, Class<?>> a0) throws SQLException { physical().setTypeMap(a0); }

	public void setHoldability(int a0) throws SQLException { physical().setHoldability(a0); }

	public int getHoldability() throws SQLException { return physical().getHoldability(); }

	public Savepoint setSavepoint() throws SQLException { return physical().setSavepoint(); }

	public Savepoint setSavepoint(String a0) throws SQLException { return physical().setSavepoint(a0); }

	public void rollback(Savepoint a0) throws SQLException { physical().rollback(a0); }

	public void releaseSavepoint(Savepoint a0) throws SQLException { physical().releaseSavepoint(a0); }

	public Statement createStatement(int a0, int a1, int a2) throws SQLException { return physical().createStatement(a0, a1, a2); }

	public PreparedStatement prepareStatement(String a0, int a1, int a2, int a3) throws SQLException { return physical().prepareStatement(a0, a1, a2, a3); }

	public CallableStatement prepareCall(String a0, int a1, int a2, int a3) throws SQLException { return physical().prepareCall(a0, a1, a2, a3); }

	public PreparedStatement prepareStatement(String a0, int a1) throws SQLException { return physical().prepareStatement(a0, a1); }

	public PreparedStatement prepareStatement(String a0, int[] a1) throws SQLException { return physical().prepareStatement(a0, a1); }

	public PreparedStatement prepareStatement(String a0, String[] a1) throws SQLException { return physical().prepareStatement(a0, a1); }

	public Clob createClob() throws SQLException { return physical().createClob(); }

	public Blob createBlob() throws SQLException { return physical().createBlob(); }

	public NClob createNClob() throws SQLException { return physical().createNClob(); }

	public SQLXML createSQLXML() throws SQLException { return physical().createSQLXML(); }

	public boolean isValid(int a0) throws SQLException { return physical().isValid(a0); }

	public void setClientInfo(String a0, String a1) throws SQLClientInfoException { physicalConnection.setClientInfo(a0, a1); }

	public void setClientInfo(Properties a0) throws SQLClientInfoException { physicalConnection.setClientInfo(a0); }

	public String getClientInfo(String a0) throws SQLException { return physical().getClientInfo(a0); }

	public Properties getClientInfo() throws SQLException { return physical().getClientInfo(); }

	public Array createArrayOf(String a0, Object[] a1) throws SQLException { return physical().createArrayOf(a0, a1); }

	public Struct createStruct(String a0, Object[] a1) throws SQLException { return physical().createStruct(a0, a1); }

	public void setSchema(String a0) throws SQLException { physical().setSchema(a0); }

	public String getSchema() throws SQLException { return physical().getSchema(); }

	public void setNetworkTimeout(Executor a0, int a1) throws SQLException { physical().setNetworkTimeout(a0, a1); }

	public int getNetworkTimeout() throws SQLException { return physical().getNetworkTimeout(); }

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this)) return iface.cast(this);
		return physical().unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this) || physical().isWrapperFor(iface);
	}
}
