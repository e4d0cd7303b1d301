package TeltaRen;

import java.util.Hashtable;

/**
 * The settings one connection is opened with: the validated properties with their defaults, and
 * the properties the caller supplied.
 */
public class DriverConfiguration
{
	private final String name;
	private final String connectionString;
	private final Hashtable<String, Object> properties;
	private final Hashtable<String, Object> suppliedProperties;

	public DriverConfiguration(String name, String connectionString, Hashtable<String, Object> properties, Hashtable<String, Object> suppliedProperties)
	{
		this.name = name;
		this.connectionString = connectionString;
		this.properties = properties;
		this.suppliedProperties = suppliedProperties;
	}

	public String getName() { return name; }

	public String getConnectionString() { return connectionString; }

	/** Lower-case property names to values (text, or a stream given as is). */
	public Hashtable<String, Object> getProperties() { return properties; }

	/** Metadata queries run on the connection's own system tables, not on asys_* tables in the cache: the NativeMetadata pair of Other. */
	public boolean isNativeMetadata() throws ProcessingException
	{
		Object other = null;
		for (String name : properties.keySet()) if (name.equalsIgnoreCase("Other")) other = properties.get(name);
		return StringUtil.toBoolean(ConnectionStringParser.find(ConnectionStringParser.parse(other == null ? null : other.toString()), "NativeMetadata"), false);
	}
}
