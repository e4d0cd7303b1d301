/*
 * Counts the users of each cache key's lock holder and pool, kept in two separate maps, so the
 * users of a key share one object. Each create call returns the shared holder and adds a user, and
 * each release takes one away. All public methods synchronize on the factory so the counts stay
 * consistent.
 */
package TeltaRen;

import java.util.HashMap;
import java.util.Map;

/** Keeps one lock holder and one pool for each cache key while an instance uses them. */
final class CacheFactory
{
	private final Map<String, CacheLockHolder> holders = new HashMap<String, CacheLockHolder>();
	private final Map<String, CacheLockHolder> pools = new HashMap<String, CacheLockHolder>();

	public synchronized CacheLockHolder createPool(String key, CacheSettings settings, Object context, Object listener)
	{
		return use(pools, key);
	}

	public synchronized CacheLockHolder createLockHolder(String key)
	{
		return use(holders, key);
	}

	public synchronized void releasePool(String key)
	{
		release(pools, key);
	}

	public synchronized void releaseLockHolder(String key)
	{
		release(holders, key);
	}

	private static CacheLockHolder use(Map<String, CacheLockHolder> map, String key)
	{
		CacheLockHolder holder = map.get(key);
		// The first use of a key makes the holder, and later uses of the same key get that same
		// object, so their locks are shared.
		if (holder == null) map.put(key, holder = new CacheLockHolder());
		holder.users++;
		return holder;
	}

	private static void release(Map<String, CacheLockHolder> map, String key)
	{
		CacheLockHolder holder = map.get(key);
		// Releasing a key that is not held does nothing; the entry is dropped once its count
		// reaches zero.
		if (holder != null && --holder.users <= 0) map.remove(key);
	}
}
