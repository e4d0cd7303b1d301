/*
 * Column metadata for a query result, delegating all work to BaseResultSetMetaData with the
 * connection, the column descriptions and the select statement.
 */
package cdata.jdbc.email;

import TeltaRen.ColumnInfo;
import TeltaRen.SelectStatement;
import TeltaRen.DriverConnection;
import TeltaRen.BaseResultSetMetaData;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The ResultSetMetadata implementation for the Email Driver
 *
 */
@SuppressWarnings({ "unused" })
public class EmailResultSetMetaData extends BaseResultSetMetaData implements ResultSetMetaData {

    // Package-private; the arguments go to the base class unchanged.
    EmailResultSetMetaData(DriverConnection connection, ColumnInfo[] columnInfo, SelectStatement selectStatement) throws SQLException {
        super(connection, columnInfo, selectStatement);
    }

}
