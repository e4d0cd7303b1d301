package cdata.jdbc.email;

import TeltaRen.PooledConnectionHandle;
import TeltaRen.JdbcSupport;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * Pooled wrapper that hands out one logical handle over a single physical connection and notifies
 * registered listeners of close and error events.
 */
public class EmailPooledConnection implements PooledConnection {

    private final Vector<ConnectionEventListener> listeners = new Vector<ConnectionEventListener>();
    private java.sql.Connection physicalConnection;
    private Connection connection;

    EmailPooledConnection(java.sql.Connection connection) throws SQLException {
        this.physicalConnection = connection;
        this.connection = null;
    }

    /**
     * Creates and returns a <code>Connection</code> object that is a
     * handle for this connection
     *
     * @return a Connection object that is a handle to this PooledConnection
     * @throws SQLException if a database access error occurs
     */
    @Override
    public Connection getConnection() throws SQLException {
        // A missing physical connection (none given, or this pooled connection is closed) raises
        // an error event to listeners and fails the call; no handle is built over null.
        if (physicalConnection == null){
            fireConnectionEvent(2, new Exception("Invalid physical connection."));
            throw new SQLException("Invalid physical connection.");
        }

        // The handle is reused until it is closed; then the next call makes a new handle over the
        // same physical connection.
        if (connection == null || connection.isClosed()) {
            connection = new PooledConnectionHandle(physicalConnection, this);
        }

        return connection;
    }


    /**
     * Adds a <code>ConnectionEventListener</code> that listens for
     * <code>Connection</code> events
     *
     * @param connectionEventListener -
     *                                a <code>ConnectionEventListener</code> object
     */
    @Override
    public void addConnectionEventListener(ConnectionEventListener connectionEventListener) {
        synchronized (listeners) {
            listeners.add(connectionEventListener);
        }
    }


    /**
     * Closes this connection and underlying <code>Connection</code>
     * @throws SQLException if a database access error occurs
     */
    @Override
    public void close() throws SQLException {
        // The handle is closed before the physical connection, and each field is nulled so a
        // second close does nothing.
        synchronized (this) {
            if (null != connection) {
                connection.close();
                connection = null;
            }
            if (null != physicalConnection) {
                physicalConnection.close();
                physicalConnection = null;
            }
        }

        // Listeners are cleared last and under their own lock, so none are notified after close.
        synchronized (listeners) {
            listeners.clear();
        }

    }


    /**
     * Removes the connection event listener from the pool. This pool will no longer notify listener
     *
     * @param connectionEventListener -
     *                                a <code>ConnectionEventListener</code> object
     */
    @Override
    public void removeConnectionEventListener(ConnectionEventListener connectionEventListener) {
        synchronized (listeners) {
            listeners.remove(connectionEventListener);
        }
    }


    /*
     * This interface is unsupported.
     */
    @Override
    public void addStatementEventListener(StatementEventListener statementEventListener) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /*
     * This interface is unsupported.
     */
    @Override
    public void removeStatementEventListener(StatementEventListener statementEventListener) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Sends an event to all registered listeners: 1 for a closed connection, 2 for an error
     */
    public void fireConnectionEvent(int eventType, Exception exception) {
        // Holding the list lock while dispatching keeps add and remove from changing the list
        // mid-loop; a listener that calls either from its callback runs on the same thread, so the
        // reentrant lock lets it through.
        // The loop walks a copy, so a listener that removes itself does not make the next one missed.
        synchronized (listeners) {
            Vector<ConnectionEventListener> targets = new Vector<ConnectionEventListener>(listeners);
            for (int i = 0; i < targets.size(); i++) {
                ConnectionEventListener listener = targets.elementAt(i);
                if (listener != null) {
                    // A fresh event is built for each listener, with the exception converted to an
                    // SQLException.
                    ConnectionEvent connectionEvent = new ConnectionEvent(this, JdbcSupport.toSQLException(exception));
                    switch (eventType) {
                        case 1:
                            listener.connectionClosed(connectionEvent);
                            break;
                        case 2:
                            listener.connectionErrorOccurred(connectionEvent);
                            break;
                        // Any type other than 1 or 2 is silently ignored.
                        default:
                            break;
                    }
                }
            }
        }
    }

}
