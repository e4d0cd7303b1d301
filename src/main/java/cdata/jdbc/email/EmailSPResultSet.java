/*
 * Result set built on BaseSPResultSet from a cached result and its connection; all behaviour is
 * inherited.
 */
package cdata.jdbc.email;

import TeltaRen.CacheResult;
import TeltaRen.DriverConnection;
import TeltaRen.BaseSPResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The ResultSet implementation for the Email Driver.
 *
 */
public class EmailSPResultSet extends BaseSPResultSet implements ResultSet {

    /**
     * Package-private, so only code in this package can create one.
     */
    EmailSPResultSet(CacheResult cacheresult, DriverConnection connection) throws SQLException {
        super(cacheresult, connection);
    }

}
