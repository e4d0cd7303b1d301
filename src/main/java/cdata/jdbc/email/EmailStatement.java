/*
 * Statement over a driver connection that inherits execution from BaseStatement but always reports
 * a forward-only result set type.
 */
package cdata.jdbc.email;

import TeltaRen.DriverConnection;
import TeltaRen.BaseStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The Statement implementation for the Email Driver.
 *
 */
@SuppressWarnings({ "unused" })
public class EmailStatement extends BaseStatement implements Statement {

    public EmailStatement(DriverConnection theConnection, int theResultSetType, int theConcurrency, int theHoldability)
            throws SQLException {
        // Inserts a fixed 2 ahead of the caller's type, concurrency and holdability.
        super(theConnection, 2, theResultSetType, theConcurrency, theHoldability);
    }

    // Returns TYPE_FORWARD_ONLY even when the constructor was given another type.
    @Override
    public int getResultSetType() throws SQLException {
        return ResultSet.TYPE_FORWARD_ONLY;
    }
}
