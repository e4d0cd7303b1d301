package TeltaRen;

/**
 * Constants only; TIMEOUT is in seconds, unlike the cache expiry in milliseconds.
 */
final class CacheDefaults
{
	/** Seconds the metadata cache waits for its database. */
	static final long TIMEOUT = 60;
}
