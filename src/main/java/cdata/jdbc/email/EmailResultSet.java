/*
 * Result set whose row and column handling is inherited entirely from BaseResultSet, built from a
 * cached result and its connection.
 */
package cdata.jdbc.email;

import TeltaRen.CacheResult;
import TeltaRen.DriverConnection;
import TeltaRen.BaseResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The ResultSet implementation for the Email Driver.
 *
 */
public class EmailResultSet extends BaseResultSet implements ResultSet {

    /**
     * Package-private, so only code in this package can create one.
     */
    EmailResultSet(CacheResult cacheresult, DriverConnection connection) throws SQLException {
        super(cacheresult, connection);
    }

}
