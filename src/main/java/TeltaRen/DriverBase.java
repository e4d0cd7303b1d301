package TeltaRen;

import java.sql.SQLException;
import java.util.Set;

/**
 * Checks shared by the driver entry points.
 */
public abstract class DriverBase
{
	/**
	 * Refuses a connection property the driver does not know. The name is compared as given, so
	 * callers pass it normalized (lower case, no spaces).
	 */
	protected void validatePropertyName(Set<String> knownNames, String name) throws SQLException
	{
		// This is an exact, case-sensitive match. SQLState 08001 marks a failure to open the
		// connection.
		if (!knownNames.contains(name)) {
			throw new SQLException("The connection property '" + name + "' is not known to the driver.", "08001");
		}
	}
}
