/*
 * Opens JDBC connections for the URL given to setURL. Both getConnection forms build a Properties,
 * optionally with User and Password, and hand it with the URL to a new EmailDriver; a null result
 * becomes an SQLException. The pooled forms open a connection the same way and ask that
 * DriverConnection for its PooledConnection. The log writer and login timeout are stored and
 * returned as set, and unwrap recognises only this object's own types.
 */
package TeltaRen;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.PooledConnection;

/**
 * A DataSource over the driver: it opens connections for its URL (a "jdbc:email:" URL with the
 * connection properties) through EmailDriver, and pooled connections over them.
 */
public abstract class AbstractDataSource
{
	/**
	 * Null until setURL is called, and passed to the driver unchanged on every connect.
	 */
	private String url;
	private PrintWriter logWriter;
	private int loginTimeout;

	public void setURL(String url) { this.url = url; }

	public String getURL() { return url; }

	public Connection getConnection() throws SQLException
	{
		return connect(new Properties());
	}

	public Connection getConnection(String user, String password) throws SQLException
	{
		Properties properties = new Properties();
		// A null user or password leaves its key out rather than storing a null, which Properties
		// would reject.
		if (user != null) properties.setProperty("User", user);
		if (password != null) properties.setProperty("Password", password);
		return connect(properties);
	}

	private Connection connect(Properties properties) throws SQLException
	{
		// Each call builds a new driver and a new connection; nothing is cached. A null means the
		// driver did not accept the URL, reported with SQLState 08001.
		Connection connection = new EmailDriver().connect(url, properties);
		if (connection == null) throw new SQLException("The data source URL is not an email URL: " + url, "08001");
		return connection;
	}

	public PooledConnection getPooledConnection() throws SQLException
	{
		// The cast needs the driver's connection to be a DriverConnection; any other kind would
		// throw ClassCastException.
		return ((DriverConnection)getConnection()).createPooledConnection();
	}

	public PooledConnection getPooledConnection(String user, String password) throws SQLException
	{
		return ((DriverConnection)getConnection(user, password)).createPooledConnection();
	}

	public PrintWriter getLogWriter() throws SQLException { return logWriter; }

	public void setLogWriter(PrintWriter out) throws SQLException { this.logWriter = out; }

	public void setLoginTimeout(int seconds) throws SQLException { this.loginTimeout = seconds; }

	public int getLoginTimeout() throws SQLException { return loginTimeout; }

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("The driver does not log through java.util.logging.");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this)) return iface.cast(this);
		throw new SQLException("The data source does not wrap " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
}
