package TeltaRen;

/**
 * Receives log messages up to its own level, when logging is on.
 */
public interface LogListener
{
	/**
	 * Messages above this level are not passed to log.
	 */
	int getLogLevel();

	boolean isLogEnabled();

	void log(int level, String message, String type);
}
