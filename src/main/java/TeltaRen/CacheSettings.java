package TeltaRen;

/** What a cache pool is made with: the connection's Timeout, in seconds. */
final class CacheSettings
{
	final int timeout;

	/**
	 * A timeout of 0 comes from a connection without a Timeout property.
	 */
	CacheSettings(int timeout)
	{
		this.timeout = timeout;
	}
}
