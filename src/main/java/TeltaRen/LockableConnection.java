package TeltaRen;

import java.util.List;

/** A cache database connection that can lock its tables while the cache writes them. */
interface LockableConnection
{
	/**
	 * unlockTables takes no list, so it releases every table locked.
	 */
	void lockTables(List tables, int mode) throws Exception;

	void unlockTables() throws Exception;
}
