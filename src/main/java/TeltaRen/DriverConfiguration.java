package TeltaRen;

import java.util.Hashtable;

/**
 * The settings one connection is opened with: its connection string and the validated properties
 * with their defaults.
 */
public class DriverConfiguration
{
	private final String connectionString;
	private final Hashtable<String, Object> properties;

	public DriverConfiguration(String connectionString, Hashtable<String, Object> properties)
	{
		this.connectionString = connectionString;
		this.properties = properties;
	}

	public String getConnectionString() { return connectionString; }

	/** Lower-case property names to values (text, or a stream given as is). */
	public Hashtable<String, Object> getProperties() { return properties; }

	/** Metadata queries run on the connection's own system tables, not on asys_* tables in the cache: the NativeMetadata pair of Other. */
	public boolean isNativeMetadata() throws ProcessingException
	{
		Object other = null;
		// The name is matched ignoring case. If several names match, the last in Hashtable order
		// wins.
		for (String name : properties.keySet()) if (name.equalsIgnoreCase("Other")) other = properties.get(name);
		// Other is itself a connection string. The result is false when NativeMetadata is absent
		// from it.
		return StringUtil.toBoolean(ConnectionStringParser.find(ConnectionStringParser.parse(other == null ? null : other.toString()), "NativeMetadata"), false);
	}
}
