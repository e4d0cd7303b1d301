/*
 * Builds CacheSettings from the connection's Timeout property, with 0 as the default.
 */
package TeltaRen;

final class CacheSettingsLoader
{
	static CacheSettings load(ConnectionContext connection)
	{
		return new CacheSettings(connection.getIntProperty("Timeout", 0));
	}
}
