package TeltaRen;

import java.util.Map;

/** What a statement needs to know of the database the cache is kept in. */
final class DataSourceInfo
{
	/** Times are given to the cache database as java.sql.Timestamp, as JDBC takes them. */
	final boolean timestampMode = true;

	/**
	 * The arguments are never read, so every cache database gets the same info.
	 */
	static DataSourceInfo get(Map<String, String> properties, String catalog, String schema)
	{
		return new DataSourceInfo();
	}
}
