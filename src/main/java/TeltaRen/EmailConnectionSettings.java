/*
 * Supplies one fixed, flat table of connection-property records through getProperties, keeping it
 * in the settings field after the first call so later calls on the same instance do not rebuild
 * it. Each record is 19 consecutive strings, so a reader walks the array in steps of 19 and reads
 * each slot at a fixed offset inside the step. The shared static instance is how callers normally
 * reach the table. Nothing here validates the strings, and no call order is required beyond
 * calling getProperties before reading the table.
 */
package TeltaRen;

/*
 * Supplies the connection property definitions.
 */
class EmailConnectionSettings implements ConnectionPropertyProvider {
	// Property definitions are built once and then reused.
	private String[] settings;
	/**
	 * This instance is created when the class is initialised, but its table is still built lazily
	 * on the first getProperties call. The field is public and not final, so any code can assign a
	 * different instance to it. Readers after that point get the new instance and its own table.
	 */
	public static EmailConnectionSettings instance = new EmailConnectionSettings();
	
	/**
	 * Builds the table at most once per instance and returns that same array reference to every
	 * later caller. A caller that writes into the returned array changes what every other caller
	 * of this instance sees, because no copy is made. Two threads that both find the field null
	 * before either assigns it can each build an array with the same contents, and each then
	 * returns its own.
	 */
	@Override
	public String[] getProperties() {
		// A non-null field means an earlier call already built the table, so the literal below is
		// skipped and no new array is allocated.
		if (this.settings != null) {
    		// Returns the cached reference unchanged. An edit to the literal below only shows up
    		// for instances that have not yet built their table, such as a fresh instance assigned
    		// to the static field.
    		return this.settings;
			
		}
		// Each property is described by 19 consecutive strings.
		return this.settings = new String[]{
					// Setting: BrowsableSchemas
						 "BrowsableSchemas", "Browsable Schemas"
						,"String", "", ""
						,"Optional setting that restricts the schemas reported to a subset of all available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC ."
						,"false", "Schema",
						"true",
						"", "2", "35", "", "",
						"", "BrowsableSchemas", "", "", "",
					
					// Setting: EmailService
						 "EmailService", "Email Service"
						,"String", "Other", ""
						,"Optimizes the IMAP connection for the service you are working with."
						,"false", "",
						"true",
						"", "", "99", "", "",
						"", "EmailService", "", "", "",
					
					// Setting: FirewallPassword
						 "FirewallPassword", "Firewall Password"
						,"String", "", ""
						,"Specifies the password of the user account authenticating to a proxy-based firewall."
						,"false", "Firewall",
						"true",
						"PASSWORD", "5", "25", "", "",
						"", "FirewallPassword", "", "", "",
					
					// Setting: FirewallPort
						 "FirewallPort", "Firewall Port"
						,"int", "0", ""
						,"Specifies the TCP port to be used for a proxy-based firewall."
						,"false", "Firewall",
						"true",
						"", "3", "25", "", "",
						"", "FirewallPort", "", "", "",
					
					// Setting: FirewallServer
						 "FirewallServer", "Firewall Server"
						,"String", "", ""
						,"Identifies the IP address, DNS name, or host name of a proxy used to traverse a firewall and relay user queries to network resources."
						,"false", "Firewall",
						"true",
						"", "2", "25", "", "",
						"", "FirewallServer", "", "", "",
					
					// Setting: FirewallType
						 "FirewallType", "Firewall Type"
						,"String", "NONE", "NONE,TUNNEL,SOCKS4,SOCKS5"
						,"Specifies the protocol the provider uses to tunnel traffic through a proxy-based firewall."
						,"false", "Firewall",
						"true",
						"", "1", "25", "", "",
						"", "FirewallType", "", "", "",
					
					// Setting: FirewallUser
						 "FirewallUser", "Firewall User"
						,"String", "", ""
						,"Identifies the user ID of the account authenticating to a proxy-based firewall."
						,"false", "Firewall",
						"true",
						"", "4", "25", "", "",
						"", "FirewallUser", "", "", "",
					
					// Setting: IncludeMessage
						 "IncludeMessage", "Include Message"
						,"boolean", "False", ""
						,"Whether to include message body content and attachment data or not."
						,"false", "",
						"true",
						"", "", "99", "", "",
						"", "IncludeMessage", "", "", "",
					
					// Setting: IsHTML
						 "IsHTML", "Is HTML"
						,"boolean", "True", ""
						,"Determines whether to return the MessageBody as HTML or plain-text."
						,"false", "",
						"true",
						"", "", "99", "", "",
						"", "IsHTML", "", "", "",
					
					// Setting: KeepAlive
						 "KeepAlive", "Keep Alive"
						,"boolean", "True", ""
						,"Determines whether to keep the connection alive across instances."
						,"false", "",
						"true",
						"", "", "99", "", "",
						"", "KeepAlive", "", "", "",
					
					// Setting: ListMailboxes
						 "ListMailboxes", "List Mailboxes"
						,"String", "All", "All,Subscribed"
						,"Whether to list all mailboxes or just the subscribed IMAP mailboxes. IMAP Only."
						,"false", "",
						"true",
						"", "", "99", "", "",
						"", "ListMailboxes", "", "", "",
					
					// Setting: Location
						 "Location", "Location"
						,"String", "", ""
						,"Specifies the location of a directory containing schema files that define tables, views, and stored procedures. Depending on your service's requirements, this may be expressed as either an absolute path or a relative path."
						,"false", "Schema",
						"true",
						"", "1", "35", "", "",
						"DEFAULT FOLDERSELECTOR", "Location", "", "", "",
					
					// Setting: LogModules
						 "LogModules", "Log Modules"
						,"String", "", ""
						,"Specifies the core modules to include in the log file. Use a semicolon-separated list of module names. By default, all modules are logged."
						,"false", "Logging",
						"true",
						"", "6", "30", "", "",
						"", "LogModules", "", "", "",
					
					// Setting: MaxItems
						 "MaxItems", "Max Items"
						,"String", "100", ""
						,"Maximum number of items to return."
						,"false", "",
						"true",
						"", "", "99", "", "",
						"", "MaxItems", "", "", "",
					
					// Setting: MaxRows
						 "MaxRows", "Max Rows"
						,"int", "-1", ""
						,"Specifies the maximum number of rows returned for queries that do not include either aggregation or GROUP BY."
						,"false", "",
						"true",
						"", "", "99", "", "",
						"", "MaxRows", "", "", "",
					
					// Setting: MessageCharset
						 "MessageCharset", "Message Charset"
						,"String", "UTF-8", ""
						,"Specifies the session character set for decoding character data transferred from the IMAP server."
						,"false", "",
						"true",
						"", "", "99", "", "",
						"", "MessageCharset", "", "", "",
					
					// Setting: Other
						 "Other", "Other"
						,"String", "", ""
						,"Specifies advanced connection properties for specialized scenarios. Use this property only under the guidance of our Support team to address specific issues."
						,"false", "",
						"true",
						"", "", "99", "", "",
						"", "Other", "", "", "",
					
					// Setting: Password
						 "Password", "Password"
						,"String", "", ""
						,"The password of the email account used to authenticate."
						,"true", "Authentication",
						"true",
						"PASSWORD", "6", "1", "", "",
						"", "Password", "RequiredBasic", "", "true",
					
					// Setting: Port
						 "Port", "Port"
						,"String", "", ""
						,"The port of the mail server. The default value is 143 for IMAP and 110 for POP."
						,"true", "Authentication",
						"true",
						"", "8", "1", "", "",
						"", "Port", "UnrequiredBasic", "", "",
					
					// Setting: Protocol
						 "Protocol", "Protocol"
						,"String", "IMAP", "IMAP,POP"
						,"The type of email server to connect to."
						,"true", "Authentication",
						"true",
						"", "2", "1", "", "",
						"", "Protocol", "RequiredBasic", "", "",
					
					// Setting: ProxyAuthScheme
						 "ProxyAuthScheme", "Proxy Auth Scheme"
						,"String", "BASIC", "BASIC,DIGEST,NONE,NEGOTIATE,NTLM"
						,"Specifies the authentication method the provider uses when authenticating to the proxy server specified in the ProxyServer connection property."
						,"false", "Proxy",
						"true",
						"", "4", "26", "", "",
						"", "ProxyAuthScheme", "", "", "",
					
					// Setting: ProxyAutoDetect
						 "ProxyAutoDetect", "Proxy Auto Detect"
						,"boolean", "True", ""
						,"Specifies whether the provider checks your system proxy settings for existing proxy server configurations, rather than using a manually specified proxy server."
						,"false", "Proxy",
						"true",
						"", "1", "26", "", "",
						"", "ProxyAutoDetect", "", "", "",
					
					// Setting: ProxyExceptions
						 "ProxyExceptions", "Proxy Exceptions"
						,"String", "", ""
						,"Specifies a semicolon-separated list of destination hostnames or IPs that are exempt from connecting through the proxy server set in the ProxyServer connection property."
						,"false", "Proxy",
						"true",
						"", "10", "26", "", "",
						"", "ProxyExceptions", "", "", "",
					
					// Setting: ProxyPassword
						 "ProxyPassword", "Proxy Password"
						,"String", "", ""
						,"Specifies the password of the user specified in the ProxyUser connection property."
						,"false", "Proxy",
						"true",
						"PASSWORD", "6", "26", "", "",
						"", "ProxyPassword", "", "", "",
					
					// Setting: ProxyPort
						 "ProxyPort", "Proxy Port"
						,"int", "80", ""
						,"Identifies the TCP port on your specified proxy server that has been reserved for routing HTTP traffic to and from the client."
						,"false", "Proxy",
						"true",
						"", "3", "26", "", "",
						"", "ProxyPort", "", "", "",
					
					// Setting: ProxyServer
						 "ProxyServer", "Proxy Server"
						,"String", "", ""
						,"Identifies the hostname or IP address of the proxy server through which you want to route HTTP traffic."
						,"false", "Proxy",
						"true",
						"", "2", "26", "", "",
						"", "ProxyServer", "", "", "",
					
					// Setting: ProxySSLType
						 "ProxySSLType", "Proxy SSL Type"
						,"String", "AUTO", "AUTO,ALWAYS,NEVER,TUNNEL"
						,"Specifies the SSL type to use when connecting to the proxy server specified in the ProxyServer connection property."
						,"false", "Proxy",
						"true",
						"", "7", "26", "", "",
						"", "ProxySSLType", "", "", "",
					
					// Setting: ProxyUser
						 "ProxyUser", "Proxy User"
						,"String", "", ""
						,"Provides the username of a user account registered with the proxy server specified in the ProxyServer connection property."
						,"false", "Proxy",
						"true",
						"", "5", "26", "", "",
						"", "ProxyUser", "", "", "",
					
					// Setting: PseudoColumns
						 "PseudoColumns", "Pseudo Columns"
						,"String", "", ""
						,"Specifies the pseudocolumns to expose as table columns, expressed as a string in the format 'TableName=ColumnName;TableName=ColumnName'."
						,"false", "",
						"true",
						"", "", "99", "", "",
						"", "PseudoColumns", "", "", "",
					
					// Setting: Server
						 "Server", "Server"
						,"String", "", ""
						,"The name or address of the mail server."
						,"true", "Authentication",
						"true",
						"", "7", "1", "", "",
						"", "Server", "RequiredBasic", "", "",
					
					// Setting: SMTPPort
						 "SMTPPort", "SMTP Port"
						,"String", "25", ""
						,"The server port for SMTP (default 25)."
						,"true", "SMTP",
						"true",
						"", "2", "6", "", "",
						"", "SMTPPort", "", "", "",
					
					// Setting: SMTPServer
						 "SMTPServer", "SMTP Server"
						,"String", "", ""
						,"The name or address of the mail server (SMTP server)."
						,"true", "SMTP",
						"true",
						"", "1", "6", "", "",
						"", "SMTPServer", "", "", "",
					
					// Setting: SSLMode
						 "SSLMode", "SSL Mode"
						,"String", "NONE", "AUTO,NONE,IMPLICIT,EXPLICIT"
						,"The authentication mechanism to be used when connecting to the Email server."
						,"true", "Authentication",
						"true",
						"", "10", "1", "", "",
						"", "SSLMode", "UnrequiredBasic", "", "",
					
					// Setting: SSLServerCert
						 "SSLServerCert", "SSL Server Cert"
						,"String", "", ""
						,"Specifies the certificate to be accepted from the server when connecting using TLS/SSL."
						,"false", "SSL",
						"true",
						"SENSITIVE", "11", "20", "", "",
						"MULTILINE", "SSLServerCert", "", "", "",
					
					// Setting: Tables
						 "Tables", "Tables"
						,"String", "", ""
						,"Optional setting that restricts the tables reported to a subset of all available tables. For example, Tables=TableA,TableB,TableC ."
						,"false", "Schema",
						"true",
						"", "3", "35", "", "",
						"", "Tables", "", "", "",
					
					// Setting: Timeout
						 "Timeout", "Timeout"
						,"int", "60", ""
						,"Specifies the maximum time, in seconds, that the provider waits for a server response before throwing a timeout error."
						,"false", "",
						"true",
						"", "", "99", "", "",
						"ASTERIABASIC", "Timeout", "", "", "",
					
					// Setting: UIDMode
						 "UIDMode", "UID Mode"
						,"boolean", "False", ""
						,"If true, permanent message Ids are used instead of the default temporary Ids."
						,"false", "",
						"true",
						"", "", "99", "", "",
						"", "UIDMode", "", "", "",
					
					// Setting: User
						 "User", "User"
						,"String", "", ""
						,"The user of the Email account used to authenticate."
						,"true", "Authentication",
						"true",
						"", "5", "1", "", "",
						"", "User", "RequiredBasic", "", "true",
					
					// Setting: UserDefinedViews
						 "UserDefinedViews", "User Defined Views"
						,"String", "", ""
						,"Specifies a filepath to a JSON configuration file that defines custom views. The provider automatically detects and uses the views specified in this file."
						,"false", "",
						"true",
						"", "", "", "", "",
						"", "UserDefinedViews", "", "", "",
					
					// Setting: Views
						 "Views", "Views"
						,"String", "", ""
						,"Optional setting that restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC ."
						,"false", "Schema",
						"true",
						"", "4", "35", "", "",
						"", "Views", "", "", "",
					
					// Setting: AutoCache
						 "AutoCache", "Auto Cache"
						,"boolean", "False", ""
						,"", "false", "Caching",
						"false",
						"", "1", "40", "", "",
						"", "AutoCache", "", "", "",
					
					// Setting: BatchSize
						 "BatchSize", "Batch Size"
						,"int", "0", ""
						,"", "false", "",
						"false",
						"", "", "99", "", "",
						"", "BatchSize", "", "", "",
					
					// Setting: CacheConnection
						 "CacheConnection", "Cache Connection"
						,"String", "", ""
						,"", "false", "Caching",
						"false",
						"", "5", "40", "", "",
						"", "CacheConnection", "", "", "",
					
					// Setting: CacheDriver
						 "CacheDriver", "Cache Driver"
						,"String", "", ""
						,"", "false", "Caching",
						"false",
						"", "3", "40", "", "",
						"", "CacheDriver", "", "", "",
					
					// Setting: CacheLocation
						 "CacheLocation", "Cache Location"
						,"String", "", ""
						,"", "false", "Caching",
						"false",
						"", "10", "40", "", "",
						"FOLDERSELECTOR", "CacheLocation", "", "", "",
					
					// Setting: CacheMetadata
						 "CacheMetadata", "Cache Metadata"
						,"boolean", "False", ""
						,"", "false", "Caching",
						"false",
						"", "20", "40", "", "",
						"", "CacheMetadata", "", "", "",
					
					// Setting: CacheTolerance
						 "CacheTolerance", "Cache Tolerance"
						,"int", "600", ""
						,"", "false", "Caching",
						"false",
						"", "15", "40", "", "",
						"", "CacheTolerance", "", "", "",
					
					// Setting: Logfile
						 "Logfile", "Logfile"
						,"String", "", ""
						,"", "false", "Logging",
						"false",
						"", "1", "30", "", "",
						"FILESELECTOR", "Logfile", "", "", "",
					
					// Setting: MaxLogFileCount
						 "MaxLogFileCount", "Max Log File Count"
						,"int", "-1", ""
						,"", "false", "Logging",
						"false",
						"", "11", "30", "", "",
						"", "MaxLogFileCount", "", "", "",
					
					// Setting: MaxLogFileSize
						 "MaxLogFileSize", "Max Log File Size"
						,"String", "100MB", ""
						,"", "false", "Logging",
						"false",
						"", "10", "30", "", "",
						"", "MaxLogFileSize", "", "", "",
					
					// Setting: Offline
						 "Offline", "Offline"
						,"boolean", "False", ""
						,"", "false", "Caching",
						"false",
						"", "16", "40", "", "",
						"", "Offline", "", "", "",
					
					// Setting: PoolIdleTimeout
						 "PoolIdleTimeout", "Pool Idle Timeout"
						,"int", "60", ""
						,"", "false", "",
						"false",
						"", "", "99", "", "",
						"", "PoolIdleTimeout", "", "", "",
					
					// Setting: PoolMaxSize
						 "PoolMaxSize", "Pool Max Size"
						,"int", "100", ""
						,"", "false", "",
						"false",
						"", "", "99", "", "",
						"", "PoolMaxSize", "", "", "",
					
					// Setting: PoolMinSize
						 "PoolMinSize", "Pool Min Size"
						,"int", "1", ""
						,"", "false", "",
						"false",
						"", "", "99", "", "",
						"", "PoolMinSize", "", "", "",
					
					// Setting: PoolWaitTime
						 "PoolWaitTime", "Pool Wait Time"
						,"int", "60", ""
						,"", "false", "",
						"false",
						"", "", "99", "", "",
						"", "PoolWaitTime", "", "", "",
					
					// Setting: Readonly
						 "Readonly", "Readonly"
						,"boolean", "false", ""
						,"", "false", "",
						"false",
						"", "", "99", "", "",
						"", "Readonly", "", "", "",
					
					// Setting: RTK
						 "RTK", "RTK"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "99", "", "",
						"", "RTK", "", "", "",
					
					// Setting: Verbosity
						 "Verbosity", "Verbosity"
						,"String", "1", ""
						,"", "false", "Logging",
						"false",
						"", "5", "30", "", "",
						"", "Verbosity", "", "", "",
					
					// Setting: AllowNormalizeBitAsBool
						 "AllowNormalizeBitAsBool", "Allow Normalize Bit As Bool"
						,"boolean", "false", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "AllowNormalizeBitAsBool", "", "", "",
					
					// Setting: AllowReadOnlyColumnsInUpdate
						 "AllowReadOnlyColumnsInUpdate", "Allow Read Only Columns In Update"
						,"boolean", "false", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "AllowReadOnlyColumnsInUpdate", "", "", "",
					
					// Setting: AppendZeroSuffixToDecimal
						 "AppendZeroSuffixToDecimal", "Append Zero Suffix To Decimal"
						,"boolean", "True", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "AppendZeroSuffixToDecimal", "", "", "",
					
					// Setting: AutoDecodeHeaders
						 "AutoDecodeHeaders", "Auto Decode Headers"
						,"boolean", "true", ""
						,"", "true", "",
						"false",
						"", "", "99", "", "",
						"", "AutoDecodeHeaders", "", "", "",
					
					// Setting: BooleanAsBit
						 "BooleanAsBit", "Boolean As Bit"
						,"boolean", "True", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "BooleanAsBit", "", "", "",
					
					// Setting: BooleanColumnSize
						 "BooleanColumnSize", "Boolean Column Size"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "BooleanColumnSize", "", "", "",
					
					// Setting: CacheCommandTimeout
						 "CacheCommandTimeout", "Cache Command Timeout"
						,"String", "300", ""
						,"", "false", "Caching",
						"false",
						"", "50", "40", "", "",
						"", "CacheCommandTimeout", "", "", "",
					
					// Setting: CacheDbHasPoolingEnabled
						 "CacheDbHasPoolingEnabled", "Cache Db Has Pooling Enabled"
						,"boolean", "false", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "CacheDbHasPoolingEnabled", "", "", "",
					
					// Setting: CacheOptions
						 "CacheOptions", "Cache Options"
						,"String", "", ""
						,"", "false", "Caching",
						"false",
						"", "53", "40", "", "",
						"", "CacheOptions", "", "", "",
					
					// Setting: CacheSchema
						 "CacheSchema", "Cache Schema"
						,"String", "", ""
						,"", "false", "Caching",
						"false",
						"", "25", "40", "", "",
						"", "CacheSchema", "", "", "",
					
					// Setting: CacheStatusConnection
						 "CacheStatusConnection", "Cache Status Connection"
						,"String", "", ""
						,"", "false", "Caching",
						"false",
						"", "54", "40", "", "",
						"", "CacheStatusConnection", "", "", "",
					
					// Setting: CacheStatusProvider
						 "CacheStatusProvider", "Cache Status Provider"
						,"String", "", ""
						,"", "false", "Caching",
						"false",
						"", "55", "40", "", "",
						"", "CacheStatusProvider", "", "", "",
					
					// Setting: CacheTransactionSize
						 "CacheTransactionSize", "Cache Transaction Size"
						,"String", "", ""
						,"", "false", "Caching",
						"false",
						"", "56", "40", "", "",
						"", "CacheTransactionSize", "", "", "",
					
					// Setting: Charset
						 "Charset", "Charset"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "Charset", "", "", "",
					
					// Setting: CheckPromptMode
						 "CheckPromptMode", "Check Prompt Mode"
						,"boolean", "True", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "CheckPromptMode", "", "", "",
					
					// Setting: Class
						 "Class", "Class"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "Class", "", "", "",
					
					// Setting: ClientCulture
						 "ClientCulture", "Client Culture"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "ClientCulture", "", "", "",
					
					// Setting: ConnectTimeout
						 "ConnectTimeout", "Connect Timeout"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "ConnectTimeout", "", "", "",
					
					// Setting: ContentBidiFormatStr
						 "ContentBidiFormatStr", "Content Bidi Format Str"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "ContentBidiFormatStr", "", "", "",
					
					// Setting: ConvertDatetimeToGMT
						 "ConvertDatetimeToGMT", "Convert Datetime To GMT"
						,"boolean", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "ConvertDatetimeToGMT", "", "", "",
					
					// Setting: Culture
						 "Culture", "Culture"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "Culture", "", "", "",
					
					// Setting: CustomizedDefaultCatalogName
						 "CustomizedDefaultCatalogName", "Customized Default Catalog Name"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "CustomizedDefaultCatalogName", "", "", "",
					
					// Setting: CustomizedDefaultSchemaName
						 "CustomizedDefaultSchemaName", "Customized Default Schema Name"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "CustomizedDefaultSchemaName", "", "", "",
					
					// Setting: CustomizedLog
						 "CustomizedLog", "Customized Log"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "CustomizedLog", "", "", "",
					
					// Setting: Database
						 "Database", "Database"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "Database", "", "", "",
					
					// Setting: DateStringFormat
						 "DateStringFormat", "Date String Format"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "DateStringFormat", "", "", "",
					
					// Setting: DateTimeStringFormat
						 "DateTimeStringFormat", "Date Time String Format"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "DateTimeStringFormat", "", "", "",
					
					// Setting: DbTable
						 "DbTable", "Db Table"
						,"String", "", ""
						,"", "false", "Spark",
						"false",
						"", "1", "51", "", "",
						"", "DbTable", "", "", "",
					
					// Setting: DecimalRoundingMode
						 "DecimalRoundingMode", "Decimal Rounding Mode"
						,"String", "HalfEven", "HalfEven,HalfUp"
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "DecimalRoundingMode", "", "", "",
					
					// Setting: DefaultBinarySize
						 "DefaultBinarySize", "Default Binary Size"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "DefaultBinarySize", "", "", "",
					
					// Setting: DefaultColumnSize
						 "DefaultColumnSize", "Default Column Size"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "DefaultColumnSize", "", "", "",
					
					// Setting: DefaultDecimalPrecision
						 "DefaultDecimalPrecision", "Default Decimal Precision"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "DefaultDecimalPrecision", "", "", "",
					
					// Setting: DefaultDecimalScale
						 "DefaultDecimalScale", "Default Decimal Scale"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "DefaultDecimalScale", "", "", "",
					
					// Setting: DefaultLongVarcharColumnSize
						 "DefaultLongVarcharColumnSize", "Default Long Varchar Column Size"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "DefaultLongVarcharColumnSize", "", "", "",
					
					// Setting: DefaultTimestampScale
						 "DefaultTimestampScale", "Default Timestamp Scale"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "DefaultTimestampScale", "", "", "",
					
					// Setting: DisableTelemetry
						 "DisableTelemetry", "Disable Telemetry"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "DisableTelemetry", "", "", "",
					
					// Setting: DownloadAttachments
						 "DownloadAttachments", "Download Attachments"
						,"boolean", "false", ""
						,"", "false", "",
						"false",
						"", "", "99", "", "",
						"", "DownloadAttachments", "", "", "",
					
					// Setting: Driver
						 "Driver", "Driver"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "Driver", "", "", "",
					
					// Setting: DriverConfigOnly
						 "DriverConfigOnly", "Driver Config Only"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "DriverConfigOnly", "", "", "",
					
					// Setting: EmptyDateValue
						 "EmptyDateValue", "Empty Date Value"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "EmptyDateValue", "", "", "",
					
					// Setting: EnabledScriptTypes
						 "EnabledScriptTypes", "Enabled Script Types"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "99", "", "",
						"", "EnabledScriptTypes", "", "", "",
					
					// Setting: EnableExecSpSchemaOnlyQuery
						 "EnableExecSpSchemaOnlyQuery", "Enable Exec Sp Schema Only Query"
						,"boolean", "false", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "EnableExecSpSchemaOnlyQuery", "", "", "",
					
					// Setting: EnableLooseCriteriaEvaluation
						 "EnableLooseCriteriaEvaluation", "Enable Loose Criteria Evaluation"
						,"boolean", "false", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "EnableLooseCriteriaEvaluation", "", "", "",
					
					// Setting: EnableMultipeSyncs
						 "EnableMultipeSyncs", "Enable Multipe Syncs"
						,"boolean", "false", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "EnableMultipeSyncs", "", "", "",
					
					// Setting: EnablePowerBICriteriaModifier
						 "EnablePowerBICriteriaModifier", "Enable Power BI Criteria Modifier"
						,"boolean", "false", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "EnablePowerBICriteriaModifier", "", "", "",
					
					// Setting: EncAlgo
						 "EncAlgo", "Enc Algo"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "EncAlgo", "", "", "",
					
					// Setting: EncIV
						 "EncIV", "Enc IV"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "EncIV", "", "", "",
					
					// Setting: EncKey
						 "EncKey", "Enc Key"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "EncKey", "", "", "",
					
					// Setting: EncKeyLen
						 "EncKeyLen", "Enc Key Len"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "EncKeyLen", "", "", "",
					
					// Setting: ExcludeEmbeddedSchemas
						 "ExcludeEmbeddedSchemas", "Exclude Embedded Schemas"
						,"boolean", "False", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "ExcludeEmbeddedSchemas", "", "", "",
					
					// Setting: ExecuteStoredProcForSchema
						 "ExecuteStoredProcForSchema", "Execute Stored Proc For Schema"
						,"boolean", "True", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "ExecuteStoredProcForSchema", "", "", "",
					
					// Setting: FetchSize
						 "FetchSize", "Fetch Size"
						,"int", "", ""
						,"", "false", "Spark",
						"false",
						"", "3", "51", "", "",
						"", "FetchSize", "", "", "",
					
					// Setting: HideConnectionStringInLog
						 "HideConnectionStringInLog", "Hide Connection String In Log"
						,"boolean", "False", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "HideConnectionStringInLog", "", "", "",
					
					// Setting: HideCustomerDataInExceptions
						 "HideCustomerDataInExceptions", "Hide Customer Data In Exceptions"
						,"boolean", "False", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "HideCustomerDataInExceptions", "", "", "",
					
					// Setting: HideProperties
						 "HideProperties", "Hide Properties"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "99", "", "",
						"", "HideProperties", "", "", "",
					
					// Setting: HTTPVersion
						 "HTTPVersion", "HTTP Version"
						,"String", "1.1", ""
						,"", "false", "",
						"false",
						"", "", "99", "", "",
						"", "HTTPVersion", "", "", "",
					
					// Setting: IdentifierQuoteString
						 "IdentifierQuoteString", "Identifier Quote String"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "IdentifierQuoteString", "", "", "",
					
					// Setting: IgnoreTypeErrors
						 "IgnoreTypeErrors", "Ignore Type Errors"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "IgnoreTypeErrors", "", "", "",
					
					// Setting: IgnoreTypes
						 "IgnoreTypes", "Ignore Types"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "IgnoreTypes", "", "", "",
					
					// Setting: IncludeSpResultColumns
						 "IncludeSpResultColumns", "Include Sp Result Columns"
						,"boolean", "False", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "IncludeSpResultColumns", "", "", "",
					
					// Setting: IncludeSynonyms
						 "IncludeSynonyms", "Include Synonyms"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "IncludeSynonyms", "", "", "",
					
					// Setting: InternalConfig
						 "InternalConfig", "Internal Config"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "99", "", "",
						"", "InternalConfig", "", "", "",
					
					// Setting: InvariantDecimalString
						 "InvariantDecimalString", "Invariant Decimal String"
						,"boolean", "False", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "InvariantDecimalString", "", "", "",
					
					// Setting: Jar
						 "Jar", "Jar"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "Jar", "", "", "",
					
					// Setting: JavaTrustStorePassword
						 "JavaTrustStorePassword", "Java Trust Store Password"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "JavaTrustStorePassword", "", "", "",
					
					// Setting: JavaTrustStorePath
						 "JavaTrustStorePath", "Java Trust Store Path"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "JavaTrustStorePath", "", "", "",
					
					// Setting: JavaTrustStoreProvider
						 "JavaTrustStoreProvider", "Java Trust Store Provider"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "JavaTrustStoreProvider", "", "", "",
					
					// Setting: JavaTrustStoreType
						 "JavaTrustStoreType", "Java Trust Store Type"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "JavaTrustStoreType", "", "", "",
					
					// Setting: JdbcDriverClassName
						 "JdbcDriverClassName", "Jdbc Driver Class Name"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "JdbcDriverClassName", "", "", "",
					
					// Setting: JdbcURL
						 "JdbcURL", "Jdbc URL"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "JdbcURL", "", "", "",
					
					// Setting: LogPrefix
						 "LogPrefix", "Log Prefix"
						,"String", "", ""
						,"", "false", "Logging",
						"false",
						"", "20", "30", "", "",
						"", "LogPrefix", "", "", "",
					
					// Setting: MaxBinarySize
						 "MaxBinarySize", "Max Binary Size"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "MaxBinarySize", "", "", "",
					
					// Setting: MaxKeyColumnSize
						 "MaxKeyColumnSize", "Max Key Column Size"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "MaxKeyColumnSize", "", "", "",
					
					// Setting: MaxPrecision
						 "MaxPrecision", "Max Precision"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "MaxPrecision", "", "", "",
					
					// Setting: MaxThreads
						 "MaxThreads", "Max Threads"
						,"String", "5", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "MaxThreads", "", "", "",
					
					// Setting: MetadataBidiFormatStr
						 "MetadataBidiFormatStr", "Metadata Bidi Format Str"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "MetadataBidiFormatStr", "", "", "",
					
					// Setting: MetadataSources
						 "MetadataSources", "Metadata Sources"
						,"String", "ALL", "ALL,User"
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "MetadataSources", "", "", "",
					
					// Setting: MinimumDateTime
						 "MinimumDateTime", "Minimum Date Time"
						,"boolean", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "MinimumDateTime", "", "", "",
					
					// Setting: OAuthEncryptKey
						 "OAuthEncryptKey", "OAuth Encrypt Key"
						,"String", "", ""
						,"", "false", "OAuth",
						"false",
						"SENSITIVE", "60", "10", "", "",
						"", "OAuthEncryptKey", "", "", "",
					
					// Setting: OdaDriverClass
						 "OdaDriverClass", "Oda Driver Class"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "OdaDriverClass", "", "", "",
					
					// Setting: OdaJndiName
						 "OdaJndiName", "Oda Jndi Name"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "OdaJndiName", "", "", "",
					
					// Setting: OdaPassword
						 "OdaPassword", "Oda Password"
						,"String", "", ""
						,"", "false", "",
						"false",
						"PASSWORD", "", "", "", "",
						"", "OdaPassword", "", "", "",
					
					// Setting: OdaPropertyConfigId
						 "OdaPropertyConfigId", "Oda Property Config Id"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "OdaPropertyConfigId", "", "", "",
					
					// Setting: OdaURL
						 "OdaURL", "Oda URL"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "OdaURL", "", "", "",
					
					// Setting: OdaUser
						 "OdaUser", "Oda User"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "OdaUser", "", "", "",
					
					// Setting: OEMKey
						 "OEMKey", "OEM Key"
						,"String", "", ""
						,"", "false", "",
						"false",
						"SENSITIVE", "", "", "", "",
						"", "OEMKey", "", "", "",
					
					// Setting: OrganizeAttachmentsInSubfolders
						 "OrganizeAttachmentsInSubfolders", "Organize Attachments In Subfolders"
						,"boolean", "", ""
						,"", "true", "",
						"false",
						"", "", "99", "", "",
						"", "OrganizeAttachmentsInSubfolders", "", "", "",
					
					// Setting: PlatformSSLValidatorMode
						 "PlatformSSLValidatorMode", "Platform SSL Validator Mode"
						,"String", "ChainAndHostname", "ChainAndHostname,ChainOnly,None"
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "PlatformSSLValidatorMode", "", "", "",
					
					// Setting: PLI
						 "PLI", "PLI"
						,"String", "", ""
						,"", "false", "",
						"false",
						"SENSITIVE", "", "", "", "",
						"", "PLI", "", "", "",
					
					// Setting: PreferredDateFormats
						 "PreferredDateFormats", "Preferred Date Formats"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "PreferredDateFormats", "", "", "",
					
					// Setting: PreferredTimeFormats
						 "PreferredTimeFormats", "Preferred Time Formats"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "PreferredTimeFormats", "", "", "",
					
					// Setting: PreloadDataLocation
						 "PreloadDataLocation", "Preload Data Location"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"FILESELECTOR", "PreloadDataLocation", "", "", "",
					
					// Setting: Prompt
						 "Prompt", "Prompt"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "Prompt", "", "", "",
					
					// Setting: ProviderPermissions
						 "ProviderPermissions", "Provider Permissions"
						,"String", "All", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "ProviderPermissions", "", "", "",
					
					// Setting: PWD
						 "PWD", "PWD"
						,"String", "", ""
						,"", "false", "",
						"false",
						"PASSWORD", "", "", "", "",
						"", "PWD", "", "", "",
					
					// Setting: Query
						 "Query", "Query"
						,"String", "", ""
						,"", "false", "Spark",
						"false",
						"", "2", "51", "", "",
						"", "Query", "", "", "",
					
					// Setting: QueryCache
						 "QueryCache", "Query Cache"
						,"String", "", ""
						,"", "false", "Caching",
						"false",
						"", "57", "40", "", "",
						"", "QueryCache", "", "", "",
					
					// Setting: QueryEngineMode
						 "QueryEngineMode", "Query Engine Mode"
						,"String", "CaseInsensitive", "CaseInsensitive,CaseSensitive"
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "QueryEngineMode", "", "", "",
					
					// Setting: RecordToFile
						 "RecordToFile", "Record To File"
						,"boolean", "true", ""
						,"", "true", "",
						"false",
						"", "", "99", "", "",
						"", "RecordToFile", "", "", "",
					
					// Setting: RefreshMetadataOnSchemaDiscovery
						 "RefreshMetadataOnSchemaDiscovery", "Refresh Metadata On Schema Discovery"
						,"boolean", "False", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "RefreshMetadataOnSchemaDiscovery", "", "", "",
					
					// Setting: RemarksReporting
						 "RemarksReporting", "Remarks Reporting"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "RemarksReporting", "", "", "",
					
					// Setting: ReplaceInvalidDatesWithNull
						 "ReplaceInvalidDatesWithNull", "Replace Invalid Dates With Null"
						,"boolean", "False", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "ReplaceInvalidDatesWithNull", "", "", "",
					
					// Setting: ReplaceInvalidValuesWithNull
						 "ReplaceInvalidValuesWithNull", "Replace Invalid Values With Null"
						,"boolean", "False", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "ReplaceInvalidValuesWithNull", "", "", "",
					
					// Setting: ReplicateIgnoreDeletedErrors
						 "ReplicateIgnoreDeletedErrors", "Replicate Ignore Deleted Errors"
						,"boolean", "False", ""
						,"", "false", "Caching",
						"false",
						"", "58", "40", "", "",
						"", "ReplicateIgnoreDeletedErrors", "", "", "",
					
					// Setting: ReplicateInterval
						 "ReplicateInterval", "Replicate Interval"
						,"String", "", ""
						,"", "false", "Caching",
						"false",
						"", "59", "40", "", "",
						"", "ReplicateInterval", "", "", "",
					
					// Setting: ReplicateStartDate
						 "ReplicateStartDate", "Replicate Start Date"
						,"String", "", ""
						,"", "false", "Caching",
						"false",
						"", "60", "40", "", "",
						"", "ReplicateStartDate", "", "", "",
					
					// Setting: ReportMetadataExceptions
						 "ReportMetadataExceptions", "Report Metadata Exceptions"
						,"String", "None", "None,Fatal,All"
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "ReportMetadataExceptions", "", "", "",
					
					// Setting: ReturnCatalog
						 "ReturnCatalog", "Return Catalog"
						,"boolean", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "ReturnCatalog", "", "", "",
					
					// Setting: ReturnSchema
						 "ReturnSchema", "Return Schema"
						,"boolean", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "ReturnSchema", "", "", "",
					
					// Setting: ReturnViewsAsTables
						 "ReturnViewsAsTables", "Return Views As Tables"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "ReturnViewsAsTables", "", "", "",
					
					// Setting: SchemaCacheDuration
						 "SchemaCacheDuration", "Schema Cache Duration"
						,"String", "3600", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "SchemaCacheDuration", "", "", "",
					
					// Setting: SelectMethod
						 "SelectMethod", "Select Method"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "SelectMethod", "", "", "",
					
					// Setting: Serialization.Format
						 "Serialization.Format", "Serialization.Format"
						,"String", "", ""
						,"", "false", "Spark",
						"false",
						"", "4", "51", "", "",
						"", "Serialization.Format", "", "", "",
					
					// Setting: SetBigStringTryClob
						 "SetBigStringTryClob", "Set Big String Try Clob"
						,"boolean", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "SetBigStringTryClob", "", "", "",
					
					// Setting: SQLDBMSName
						 "SQLDBMSName", "SQLDBMS Name"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "SQLDBMSName", "", "", "",
					
					// Setting: SSLCert
						 "SSLCert", "SSL Cert"
						,"String", "", ""
						,"", "false", "",
						"false",
						"SENSITIVE", "", "", "", "",
						"MULTILINE", "SSLCert", "", "", "",
					
					// Setting: SupportAccessLinkedMode
						 "SupportAccessLinkedMode", "Support Access Linked Mode"
						,"boolean", "True", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "SupportAccessLinkedMode", "", "", "",
					
					// Setting: SupportEnhancedSQL
						 "SupportEnhancedSQL", "Support Enhanced SQL"
						,"boolean", "true", ""
						,"", "false", "",
						"false",
						"", "", "99", "", "",
						"", "SupportEnhancedSQL", "", "", "",
					
					// Setting: SupportNativeDataType
						 "SupportNativeDataType", "Support Native Data Type"
						,"boolean", "False", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "SupportNativeDataType", "", "", "",
					
					// Setting: SupportsCatalogsInTableDefinitions
						 "SupportsCatalogsInTableDefinitions", "Supports Catalogs In Table Definitions"
						,"boolean", "False", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "SupportsCatalogsInTableDefinitions", "", "", "",
					
					// Setting: SupportsSchemasInTableDefinitions
						 "SupportsSchemasInTableDefinitions", "Supports Schemas In Table Definitions"
						,"boolean", "False", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "SupportsSchemasInTableDefinitions", "", "", "",
					
					// Setting: TestPooledConnection
						 "TestPooledConnection", "Test Pooled Connection"
						,"boolean", "False", ""
						,"", "false", "",
						"false",
						"", "", "99", "", "",
						"", "TestPooledConnection", "", "", "",
					
					// Setting: ThrowsKeyNotFound
						 "ThrowsKeyNotFound", "Throws Key Not Found"
						,"boolean", "false", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "ThrowsKeyNotFound", "", "", "",
					
					// Setting: TimeStringFormat
						 "TimeStringFormat", "Time String Format"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "TimeStringFormat", "", "", "",
					
					// Setting: TransactionAsBatch
						 "TransactionAsBatch", "Transaction As Batch"
						,"boolean", "false", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "TransactionAsBatch", "", "", "",
					
					// Setting: UID
						 "UID", "UID"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "UID", "", "", "",
					
					// Setting: URL
						 "URL", "URL"
						,"String", "", ""
						,"", "false", "Authentication",
						"false",
						"", "2", "1", "", "",
						"", "URL", "", "", "",
					
					// Setting: UseCacheInAccessLinkedMode
						 "UseCacheInAccessLinkedMode", "Use Cache In Access Linked Mode"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "UseCacheInAccessLinkedMode", "", "", "",
					
					// Setting: UseColumnLabelAsColumnName
						 "UseColumnLabelAsColumnName", "Use Column Label As Column Name"
						,"boolean", "false", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "UseColumnLabelAsColumnName", "", "", "",
					
					// Setting: UseInternalSecurityAPI
						 "UseInternalSecurityAPI", "Use Internal Security API"
						,"boolean", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "UseInternalSecurityAPI", "", "", "",
					
					// Setting: UseManagedSecurityAPI
						 "UseManagedSecurityAPI", "Use Managed Security API"
						,"boolean", "true", ""
						,"", "true", "",
						"false",
						"", "", "99", "", "",
						"", "UseManagedSecurityAPI", "", "", "",
					
					// Setting: UsePlatformSSLValidator
						 "UsePlatformSSLValidator", "Use Platform SSL Validator"
						,"boolean", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "UsePlatformSSLValidator", "", "", "",
					
					// Setting: UserAgent
						 "UserAgent", "User Agent"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "UserAgent", "", "", "",
					
					// Setting: UserId
						 "UserId", "User Id"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "UserId", "", "", "",
					
					// Setting: Username
						 "Username", "Username"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "Username", "", "", "",
					
					// Setting: UserViewsSchemaName
						 "UserViewsSchemaName", "User Views Schema Name"
						,"String", "", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "UserViewsSchemaName", "", "", "",
					
					// Setting: ValidateStoredProcedureParameters
						 "ValidateStoredProcedureParameters", "Validate Stored Procedure Parameters"
						,"boolean", "True", ""
						,"", "false", "",
						"false",
						"", "", "", "", "",
						"", "ValidateStoredProcedureParameters", "", "", "",
					
					// Setting: WebServerTimeout
						 "WebServerTimeout", "Web Server Timeout"
						,"int", "120", ""
						,"", "false", "OAuth",
						"false",
						"", "", "", "", "",
						"", "WebServerTimeout", "", "", ""};
					
	}
}
