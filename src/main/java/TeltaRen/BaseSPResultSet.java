package TeltaRen;

import java.sql.SQLException;

/**
 * The result set of a stored procedure (EXEC): the rows the procedure returned, read like any
 * other result.
 */
public class BaseSPResultSet extends BaseResultSet
{
	/**
	 * Adds no behaviour of its own; only the type marks a procedure's result.
	 */
	public BaseSPResultSet(CacheResult result, DriverConnection connection) throws SQLException
	{
		super(result, connection);
	}
}
