/*
 * Parameter metadata for a prepared command; all behaviour comes from BaseParameterMetaData, which
 * receives the parameter list and the command.
 */
package cdata.jdbc.email;

import TeltaRen.SqlCommand;
import TeltaRen.BaseParameterMetaData;
import TeltaRen.SqlParameter;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * The ParameterMetaData implementation for the Email Driver
 *
 */
@SuppressWarnings({ "unused" })
public class EmailPreparedParameterMetaData extends BaseParameterMetaData implements ParameterMetaData {


    // Passes both arguments to the base class unchanged.
    public EmailPreparedParameterMetaData(List<SqlParameter> params, SqlCommand cmd) throws SQLException {
        super(params, cmd);
    }

}
