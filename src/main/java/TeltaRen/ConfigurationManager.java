package TeltaRen;

import java.util.Hashtable;

/**
 * Makes the configurations connections are opened with.
 */
public class ConfigurationManager
{
	/**
	 * One instance is shared by the whole driver.
	 */
	private static final ConfigurationManager INSTANCE = new ConfigurationManager();

	public static ConfigurationManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The configuration stored under the name. The driver stores no named configurations, so
	 * there is none.
	 */
	public DriverConfiguration lookup(String name)
	{
		return null;
	}

	public DriverConfiguration createConfiguration(String name, String connectionString, Hashtable<String, Object> properties, Hashtable<String, Object> suppliedProperties)
	{
		// The name and the supplied properties do not reach the configuration; only the connection
		// string and properties do.
		return new DriverConfiguration(connectionString, properties);
	}
}
