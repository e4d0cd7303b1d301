/*
 * Produces a normalized connection string. It starts from a fixed table of default property
 * values, overlays whatever ConnectionStringParser.parse extracts from the caller's string, and
 * joins each non-empty property as key=value pairs separated by ';'. All keys are lowercased, so a
 * caller's setting replaces the default whatever its case, and properties whose final value is
 * empty are left out of the output.
 */
package TeltaRen;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionStringBuilder {
	/**
	 * Output order follows Hashtable key enumeration, not insertion order, so callers must not
	 * rely on where a pair appears. For example, 'Server=host1' yields a string containing
	 * server=host1 together with non-empty defaults such as protocol=IMAP and timeout=60.
	 */
	public static String buildConnectionString(String connectionString) throws Exception {
		StringBuilder connectionStringBuilder = new StringBuilder();
		// Keyed by lowercased property name; each value is a String. An empty string means there
		// is no default, and the output loop drops such entries.
		Hashtable standardProperties = new Hashtable();

		// initialize standard connection properties with their defaults
		standardProperties.put("AutoCache".toLowerCase(), "False");
		standardProperties.put("BatchSize".toLowerCase(), "0");
		standardProperties.put("BrowsableSchemas".toLowerCase(), "");
		standardProperties.put("CacheConnection".toLowerCase(), "");
		standardProperties.put("CacheDriver".toLowerCase(), "");
		// Path defaults keep the %APPDATA% placeholder as literal text; this builder does no
		// expansion.
		standardProperties.put("CacheLocation".toLowerCase(), "%APPDATA%\\CData\\Email Data Provider");
		standardProperties.put("CacheMetadata".toLowerCase(), "False");
		standardProperties.put("CacheTolerance".toLowerCase(), "600");
		standardProperties.put("ConnectionLifeTime".toLowerCase(), "0");
		standardProperties.put("ConnectOnOpen".toLowerCase(), "False");
		standardProperties.put("EmailService".toLowerCase(), "Other");
		standardProperties.put("FirewallPassword".toLowerCase(), "");
		standardProperties.put("FirewallPort".toLowerCase(), "0");
		standardProperties.put("FirewallServer".toLowerCase(), "");
		standardProperties.put("FirewallType".toLowerCase(), "NONE");
		standardProperties.put("FirewallUser".toLowerCase(), "");
		standardProperties.put("IncludeMessage".toLowerCase(), "False");
		standardProperties.put("IsHTML".toLowerCase(), "True");
		standardProperties.put("KeepAlive".toLowerCase(), "True");
		standardProperties.put("ListMailboxes".toLowerCase(), "All");
		standardProperties.put("Location".toLowerCase(), "%APPDATA%\\CData\\Email Data Provider\\Schema");
		standardProperties.put("Logfile".toLowerCase(), "");
		standardProperties.put("LogModules".toLowerCase(), "");
		standardProperties.put("MaxItems".toLowerCase(), "100");
		// Values such as -1 and 0 are non-empty text, so they reach the output unless the caller
		// overrides them with an empty value.
		standardProperties.put("MaxLogFileCount".toLowerCase(), "-1");
		standardProperties.put("MaxLogFileSize".toLowerCase(), "100MB");
		standardProperties.put("MaxRows".toLowerCase(), "-1");
		standardProperties.put("MessageCharset".toLowerCase(), "UTF-8");
		standardProperties.put("Offline".toLowerCase(), "False");
		standardProperties.put("Other".toLowerCase(), "");
		standardProperties.put("Password".toLowerCase(), "");
		standardProperties.put("PoolIdleTimeout".toLowerCase(), "60");
		standardProperties.put("PoolMaxSize".toLowerCase(), "100");
		standardProperties.put("PoolMinSize".toLowerCase(), "1");
		standardProperties.put("PoolWaitTime".toLowerCase(), "60");
		standardProperties.put("Port".toLowerCase(), "");
		standardProperties.put("Protocol".toLowerCase(), "IMAP");
		standardProperties.put("ProxyAuthScheme".toLowerCase(), "BASIC");
		standardProperties.put("ProxyAutoDetect".toLowerCase(), "False");
		standardProperties.put("ProxyExceptions".toLowerCase(), "");
		standardProperties.put("ProxyPassword".toLowerCase(), "");
		standardProperties.put("ProxyPort".toLowerCase(), "80");
		standardProperties.put("ProxyServer".toLowerCase(), "");
		standardProperties.put("ProxySSLType".toLowerCase(), "AUTO");
		standardProperties.put("ProxyUser".toLowerCase(), "");
		standardProperties.put("PseudoColumns".toLowerCase(), "");
		standardProperties.put("Readonly".toLowerCase(), "false");
		standardProperties.put("RTK".toLowerCase(), "");
		standardProperties.put("Server".toLowerCase(), "");
		standardProperties.put("SMTPPort".toLowerCase(), "25");
		standardProperties.put("SMTPServer".toLowerCase(), "");
		standardProperties.put("SSLMode".toLowerCase(), "NONE");
		standardProperties.put("SSLServerCert".toLowerCase(), "");
		standardProperties.put("Tables".toLowerCase(), "");
		standardProperties.put("Timeout".toLowerCase(), "60");
		standardProperties.put("UIDMode".toLowerCase(), "False");
		standardProperties.put("UseConnectionPooling".toLowerCase(), "False");
		standardProperties.put("User".toLowerCase(), "");
		standardProperties.put("UserDefinedViews".toLowerCase(), "");
		standardProperties.put("Verbosity".toLowerCase(), "1");
		standardProperties.put("Views".toLowerCase(), "");

		// parse the connection string and override the defaults
		Hashtable lowerCaseConnectionProperties = ConnectionStringParser.parse(connectionString);
		// Each parsed key is lowercased again before it is stored, so 'SERVER' replaces the
		// 'server' default instead of adding a second entry. Keys with no default are added as new
		// properties.
		for (Enumeration k = lowerCaseConnectionProperties.keys(); k.hasMoreElements(); ) {
			String key = (String)k.nextElement();
			String value = (String)lowerCaseConnectionProperties.get(key);
			standardProperties.put(key.toLowerCase(), value);
		}

		// build the result from all non-empty properties
		for (Enumeration e = standardProperties.keys(); e.hasMoreElements(); ) {
			String key = (String)e.nextElement();
			String value = (String)standardProperties.get(key);
			// A property overridden with an empty string, such as 'Protocol=', disappears from the
			// result entirely.
			if (null != value && 0 != value.length()) {
				// The separator goes only between pairs, so the result has no leading or trailing
				// ';' and is empty when every value is empty.
				if (connectionStringBuilder.length() > 0)
					connectionStringBuilder.append(";");
				connectionStringBuilder.append(key).append("=").append(value);
			}
		}

		return connectionStringBuilder.toString();
	}
}
