package TeltaRen;

/** The objects the users of one cache database synchronize on: one for reading, one for writing. */
final class CacheLockHolder
{
	private final Object readLock = new Object();
	private final Object writeLock = new Object();
	/**
	 * Count of current users, changed only by CacheFactory under its lock.
	 */
	int users;

	/**
	 * The names are not used: every table of the database shares these two locks.
	 */
	public Object getReadLock(String catalog, String schema, String name, String type)
	{
		return readLock;
	}

	public Object getWriteLock(String catalog, String schema, String name, String type)
	{
		return writeLock;
	}
}
