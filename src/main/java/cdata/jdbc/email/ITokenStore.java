package cdata.jdbc.email;

/**
 * Interface for a token store
 */
public interface ITokenStore {
	/**
	 * Get the specified token from the cache
	 *
	 * @param identifier Token identifier
	 * @return Token contents
	 */
	String readToken(String identifier) throws Exception;

	/**
	 * Write the specified token to the cache
	 *
	 * @param identifier Token identifier
	 * @param contents Token contents
	 */
	void writeToken(String identifier, String contents) throws Exception;

	/**
	 * Acquire a write lock on the token
	 *
	 * @param identifier Token identifier
	 * @throws Exception
	 */
	void acquireLock(String identifier, int timeoutMillis) throws Exception;

	/**
	 * Release a write lock on the token
	 *
	 * @throws Exception
	 */
	void releaseLock(String identifier) throws Exception;
}
