/*
 * Implements a JDBC driver for email data sources that registers itself with DriverManager,
 * recognizes several URL prefixes and turns a URL plus a Properties object into an
 * EmailConnection. connect strips the prefix and any product, config: or novalidation: marker,
 * normalizes each supplied property name and checks it against a fixed name set plus
 * extraPropertyNames, and fills defaults from a PropertyDefinitionReader. Keys parsed from the
 * URL's connection string are applied last, so they override the Properties values, and then a
 * DriverConfiguration is built. getPropertyInfo describes connection properties for tools, either
 * from a product's definitions or from a hard-coded list whose values come first from the URL,
 * then from the Properties, then from built-in defaults. copyProperty, putValue and
 * makePropertyInfo are the helpers these paths share, and the static runtimeKey is read on every
 * connect call.
 */
package TeltaRen;

import cdata.jdbc.email.EmailConnection;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * validatePropertyName, used by connect, is not declared in this class and comes from DriverBase.
 * The instance registered with DriverManager is the one created in the static block, not any
 * instance a caller makes later.
 */
public class EmailDriver extends DriverBase implements Driver
{
	/**
	 * Product names used in URLs of the form <product>:jdbc:email:... and in the longer three-part
	 * form. Every loop over this array starts at index 1, so the entry at index 0 is never matched
	 * as a URL prefix.
	 */
	private static final String[] products = ProductDefinitions.productNames;
	/**
	 * When set, this value is placed under the rtk key of any connection whose config has no rtk
	 * or an empty one. Because the field is public and static, a value assigned here affects every
	 * later connect call on every instance of the driver.
	 */
	public static String runtimeKey;
	
	// Registers the driver with DriverManager when the class loads (DriverManager loads it through
	// META-INF/services/java.sql.Driver).
	static {
		try {
			java.sql.DriverManager.registerDriver(new EmailDriver());
		} catch (SQLException e) {
			// Wrapping the failure in ExceptionInInitializerError aborts class initialization, so
			// the driver class becomes unusable instead of loading without being registered.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Has no work of its own. The static block relies on it to create the instance that it
	 * registers.
	 */
	public EmailDriver() throws SQLException
	{
		
	}
	
	/**
	 * Decides by prefix alone and ignores case. For example, 'JDBC:Email:Server=x' lowercases to
	 * 'jdbc:email:server=x' and is accepted unless the prefix-only system property is true. A null
	 * or empty URL, or one with no known prefix, returns false without throwing.
	 */
	public boolean acceptsURL(String url) throws SQLException
	{
		// The system property is read on every call, so changing it at runtime affects later
		// checks. Boolean.parseBoolean treats any text other than 'true', in any case, as false.
		boolean usePrefixOnly = (Boolean.parseBoolean(StringUtil.getSystemProperty("cdata.jdbc.useCDataPrefixOnly","false")));
		if (url != null && !url.isEmpty()){
			String compare = url.toLowerCase();
			if (compare.startsWith("jdbc:cdata:email:")) {
				return true;
			} else if (!usePrefixOnly && compare.startsWith("jdbc:email:")) {
				return true;
			} else {
				// compare is lower case but products[i] is concatenated as it stands. Only a
				// product name that is already all lower case can therefore match.
				for(int i = 1; i < products.length; i++) {
					if ( compare.startsWith(products[i] + ":" + "jdbc:cdata:email:") || 
						 compare.startsWith(products[i] + ":" + "jdbc:email:") ) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Builds a new list on every call. connect calls it once and uses the same list twice: to
	 * widen the set of names that pass validation, and to copy each of these names into config
	 * with no default value.
	 */
	private static ArrayList<String> extraPropertyNames(){
		ArrayList<String> props = new ArrayList<String>();
		props.add("allownormalizebitasbool");
		props.add("allowreadonlycolumnsinupdate");
		props.add("appendzerosuffixtodecimal");
		props.add("autodecodeheaders");
		props.add("booleanasbit");
		props.add("booleancolumnsize");
		props.add("cachecommandtimeout");
		props.add("cachedbhaspoolingenabled");
		props.add("cacheoptions");
		props.add("cacheschema");
		props.add("cachestatusconnection");
		props.add("cachestatusprovider");
		props.add("cachetransactionsize");
		props.add("charset");
		props.add("checkpromptmode");
		props.add("class");
		props.add("clientculture");
		props.add("connecttimeout");
		props.add("contentbidiformatstr");
		props.add("convertdatetimetogmt");
		props.add("culture");
		props.add("customizeddefaultcatalogname");
		props.add("customizeddefaultschemaname");
		props.add("customizedlog");
		props.add("database");
		props.add("datestringformat");
		props.add("datetimestringformat");
		props.add("dbtable");
		props.add("decimalroundingmode");
		props.add("defaultbinarysize");
		props.add("defaultcolumnsize");
		props.add("defaultdecimalprecision");
		props.add("defaultdecimalscale");
		props.add("defaultlongvarcharcolumnsize");
		props.add("defaulttimestampscale");
		props.add("disabletelemetry");
		props.add("downloadattachments");
		props.add("driver");
		props.add("driverconfigonly");
		props.add("emptydatevalue");
		props.add("enabledscripttypes");
		props.add("enableexecspschemaonlyquery");
		props.add("enableloosecriteriaevaluation");
		props.add("enablemultipesyncs");
		props.add("enablepowerbicriteriamodifier");
		props.add("encalgo");
		props.add("enciv");
		props.add("enckey");
		props.add("enckeylen");
		props.add("excludeembeddedschemas");
		props.add("executestoredprocforschema");
		props.add("fetchsize");
		props.add("hideconnectionstringinlog");
		props.add("hidecustomerdatainexceptions");
		props.add("hideproperties");
		props.add("httpversion");
		props.add("identifierquotestring");
		props.add("ignoretypeerrors");
		props.add("ignoretypes");
		props.add("includespresultcolumns");
		props.add("includesynonyms");
		props.add("internalconfig");
		props.add("invariantdecimalstring");
		props.add("jar");
		props.add("javatruststorepassword");
		props.add("javatruststorepath");
		props.add("javatruststoreprovider");
		props.add("javatruststoretype");
		props.add("jdbcdriverclassname");
		props.add("jdbcurl");
		props.add("logprefix");
		props.add("maxbinarysize");
		props.add("maxkeycolumnsize");
		props.add("maxprecision");
		props.add("maxthreads");
		props.add("metadatabidiformatstr");
		props.add("metadatasources");
		props.add("minimumdatetime");
		props.add("oauthencryptkey");
		props.add("odadriverclass");
		props.add("odajndiname");
		props.add("odapassword");
		props.add("odapropertyconfigid");
		props.add("odaurl");
		props.add("odauser");
		props.add("oemkey");
		props.add("organizeattachmentsinsubfolders");
		props.add("platformsslvalidatormode");
		props.add("pli");
		props.add("preferreddateformats");
		props.add("preferredtimeformats");
		props.add("preloaddatalocation");
		props.add("prompt");
		props.add("providerpermissions");
		props.add("pwd");
		props.add("query");
		props.add("querycache");
		props.add("queryenginemode");
		props.add("recordtofile");
		props.add("refreshmetadataonschemadiscovery");
		props.add("remarksreporting");
		props.add("replaceinvaliddateswithnull");
		props.add("replaceinvalidvalueswithnull");
		props.add("replicateignoredeletederrors");
		props.add("replicateinterval");
		props.add("replicatestartdate");
		props.add("reportmetadataexceptions");
		props.add("returncatalog");
		props.add("returnschema");
		props.add("returnviewsastables");
		props.add("schemacacheduration");
		props.add("selectmethod");
		// This name contains a dot. connect removes only spaces and underscores from supplied
		// keys, so a key must keep the dot to match this entry.
		props.add("serialization.format");
		props.add("setbigstringtryclob");
		props.add("sqldbmsname");
		props.add("sslcert");
		props.add("supportaccesslinkedmode");
		props.add("supportenhancedsql");
		props.add("supportnativedatatype");
		props.add("supportscatalogsintabledefinitions");
		props.add("supportsschemasintabledefinitions");
		props.add("testpooledconnection");
		props.add("throwskeynotfound");
		props.add("timestringformat");
		props.add("transactionasbatch");
		props.add("uid");
		props.add("url");
		props.add("usecacheinaccesslinkedmode");
		props.add("usecolumnlabelascolumnname");
		props.add("useinternalsecurityapi");
		props.add("usemanagedsecurityapi");
		props.add("useplatformsslvalidator");
		props.add("useragent");
		props.add("userid");
		props.add("username");
		props.add("userviewsschemaname");
		props.add("validatestoredprocedureparameters");
		props.add("webservertimeout");
		return props;
	}
	
	/**
	 * Returns null for a URL this driver does not accept, as the JDBC Driver contract asks, so
	 * DriverManager can try other drivers. Otherwise it takes the URL body and any product
	 * definitions, builds the set of allowed names, and folds the Properties into config unless
	 * the body names a stored configuration. It then parses the body, lets its keys override, and
	 * finally creates and wires the EmailConnection.
	 */
	public Connection connect(String url, Properties nullableProperties) throws SQLException
	{
		if (!acceptsURL(url)) return null;
		// A null argument is replaced by an empty Properties, so the key loop below needs no null
		// check.
		if (nullableProperties == null) nullableProperties = new Properties();

		
		//Names of the connection properties the driver recognizes; supplied keys are checked against them
		HashSet<String> jarCompletedProps = new HashSet<String>();
		// The set is rebuilt on every connect call and holds only lower-case names without spaces
		// or underscores, the form that supplied keys take after normalization.
		jarCompletedProps.add("autocache");
		jarCompletedProps.add("batchsize");
		jarCompletedProps.add("browsableschemas");
		jarCompletedProps.add("cacheconnection");
		jarCompletedProps.add("cachedriver");
		jarCompletedProps.add("cachelocation");
		jarCompletedProps.add("cachemetadata");
		jarCompletedProps.add("cachetolerance");
		jarCompletedProps.add("connectionlifetime");
		jarCompletedProps.add("connectonopen");
		jarCompletedProps.add("emailservice");
		jarCompletedProps.add("firewallpassword");
		jarCompletedProps.add("firewallport");
		jarCompletedProps.add("firewallserver");
		jarCompletedProps.add("firewalltype");
		jarCompletedProps.add("firewalluser");
		jarCompletedProps.add("includemessage");
		jarCompletedProps.add("ishtml");
		jarCompletedProps.add("keepalive");
		jarCompletedProps.add("listmailboxes");
		jarCompletedProps.add("location");
		jarCompletedProps.add("logfile");
		jarCompletedProps.add("logmodules");
		jarCompletedProps.add("maxitems");
		jarCompletedProps.add("maxlogfilecount");
		jarCompletedProps.add("maxlogfilesize");
		jarCompletedProps.add("maxrows");
		jarCompletedProps.add("messagecharset");
		jarCompletedProps.add("offline");
		jarCompletedProps.add("other");
		jarCompletedProps.add("password");
		jarCompletedProps.add("poolidletimeout");
		jarCompletedProps.add("poolmaxsize");
		jarCompletedProps.add("poolminsize");
		jarCompletedProps.add("poolwaittime");
		jarCompletedProps.add("port");
		jarCompletedProps.add("protocol");
		jarCompletedProps.add("proxyauthscheme");
		jarCompletedProps.add("proxyautodetect");
		jarCompletedProps.add("proxyexceptions");
		jarCompletedProps.add("proxypassword");
		jarCompletedProps.add("proxyport");
		jarCompletedProps.add("proxyserver");
		jarCompletedProps.add("proxyssltype");
		jarCompletedProps.add("proxyuser");
		jarCompletedProps.add("pseudocolumns");
		jarCompletedProps.add("readonly");
		jarCompletedProps.add("rtk");
		jarCompletedProps.add("server");
		jarCompletedProps.add("smtpport");
		jarCompletedProps.add("smtpserver");
		jarCompletedProps.add("sslmode");
		jarCompletedProps.add("sslservercert");
		jarCompletedProps.add("tables");
		jarCompletedProps.add("timeout");
		jarCompletedProps.add("uidmode");
		jarCompletedProps.add("useconnectionpooling");
		jarCompletedProps.add("user");
		jarCompletedProps.add("userdefinedviews");
		jarCompletedProps.add("verbosity");
		jarCompletedProps.add("views");
		

		// Adding the extra names means a supplied key passes validation if it is either a core
		// connection property or one of these names.
		ArrayList<String> extraPropertyNames = extraPropertyNames();
		for (String name : extraPropertyNames) {
			jarCompletedProps.add(name);
		}
		
		// props stays null unless the URL carries a product prefix. That null later selects the
		// generic 'jdbc' definitions and limits copying to their common entries.
		PropertyDefinitionReader props = null;
		String urlBody = "";
		boolean driverConfigOnly = false;
		// The config: form is tested before the plain long prefix because it also begins with that
		// prefix. The prefix test ignores case, but the body is cut from the original url, so its
		// own case is kept.
		if (url.toLowerCase().startsWith("jdbc:cdata:email:config:")) {
			urlBody = url.substring("jdbc:cdata:email:config:".length());
			driverConfigOnly = true;
		} else if (url.toLowerCase().startsWith("jdbc:cdata:email:") && url.length() > "jdbc:cdata:email:".length()) {
			urlBody = url.substring("jdbc:cdata:email:".length());
		} else if (url.toLowerCase().startsWith("jdbc:email:") && url.length() > "jdbc:email:".length()) {
			urlBody = url.substring("jdbc:email:".length());
		} else {
			String compare = url.toLowerCase();
			// For a product-qualified URL, both the body and that product's definitions are taken.
			// For each product the short form is tried before the long one, and the first product
			// that matches ends the search.
			for(int i = 1; i < products.length; i++){
				String prefixA = products[i] + ":" + "jdbc:email:";
				String prefixB = products[i] + ":" + "jdbc:cdata:email:";
				if ( compare.startsWith(prefixA) ) { 
					urlBody = url.substring(prefixA.length());
					props = ProductDefinitions.forProduct(products[i]);
					break;
				} else if ( compare.startsWith(prefixB) ) { 
					urlBody = url.substring(prefixB.length());
					props = ProductDefinitions.forProduct(products[i]);
					break;
				}
			}
		}
		
		boolean validateConfig = true;
		// The marker is case-sensitive and is looked for after any prefix, including config:. For
		// example, 'jdbc:email:novalidation:User=a' turns off name checks for both the Properties
		// keys and the connection-string keys and leaves 'User=a' as the body.
		if(urlBody.startsWith("novalidation:")){
			validateConfig = false;
			urlBody = urlBody.substring("novalidation:".length());
		}
		// normalizedProperties holds the Properties under normalized keys and is handed to the
		// connection context at the end. config is the table the configuration is built from.
		// updateableConfig collects every supplied key and value but none of the definition
		// defaults.
		Properties normalizedProperties = new Properties();
		Hashtable<String, Object> config = new Hashtable<String, Object>();
		Hashtable<String, Object> updateableConfig = new Hashtable<String, Object>();

		// When ConfigurationManager already knows the URL body, the Properties argument is skipped
		// entirely. Nothing is validated, normalized or defaulted from it, so only
		// connection-string keys reach config and normalizedProperties stays empty.
		if(ConfigurationManager.getInstance().lookup(urlBody) == null) {
			for (Object key : nullableProperties.keySet()) {
				// Every key must be a String. This cast runs outside the try block below, so a
				// ClassCastException from it is not turned into an SQLException.
				String p = (String)key;

				//Remove spaces and lower-case the key.
				String updatedKey = p.replace(" ", "").toLowerCase();
				//Keys not starting with "_persist_" also lose underscores and are validated.
				if (!updatedKey.startsWith("_persist_")) {
					// For example, 'Proxy_Server' becomes 'proxyserver', while '_persist_Token'
					// becomes '_persist_token', keeps its underscores and skips validation. The
					// extra toLowerCase in the call below changes nothing, because the key is
					// already lower case.
					updatedKey = updatedKey.replace("_", "");
					if(validateConfig)
					{
						// This call is outside the try block, so anything validatePropertyName
						// throws for a Properties key reaches the caller as it is.
						validatePropertyName(jarCompletedProps, updatedKey.toLowerCase());
					}
				}
				// Two keys that normalize to the same name, such as 'Port' and 'port', collide
				// here. The one seen later in the key set's iteration order wins, and Hashtable
				// does not define that order.
				normalizedProperties.put(updatedKey, nullableProperties.get(key));
				updateableConfig.put(updatedKey, nullableProperties.get(key));
				// Only on the product-definition path are supplied values written straight into
				// config, including keys that the definitions do not list. Otherwise config
				// receives Properties values only through the copyProperty calls below.
				if (props != null) {
					putValue(config, updatedKey, normalizedProperties.get(updatedKey));
				}
			}
			
			// isSearch records whether the definitions came from a product prefix. When the
			// generic 'jdbc' definitions are used instead, the loop below skips every entry that
			// is not marked common.
			boolean isSearch = true;
			if (props == null){
				props = ProductDefinitions.forProduct("jdbc");
				isSearch = false;
			}
			// If even the generic definitions cannot be found, connect fails here, before any
			// connection object is created.
			if (props == null) throw new SQLException("No property definitions found for product: jdbc");
			// Each definition row is copied under its lower-cased name from field 0, with field 3
			// as the default. A defined property the caller did not set therefore still gets its
			// default in config. The reader is consumed by this loop.
			while (props.next()){
				if (!isSearch & !props.isCommon()) continue;
				copyProperty(config, props.getField(0), normalizedProperties, props.getField(0).toLowerCase(), props.getField(3) );
			}
			// Extra names get a null default, so they enter config only when the caller supplied
			// them in the Properties.
			for (String propName : extraPropertyNames) {
				copyProperty(config, propName, normalizedProperties, propName.toLowerCase(), null);
			}
		}

		String connectionString = null;
		try{
			// Decoding, parsing and the connection constructor all run inside the try. Any
			// exception they throw leaves through JdbcSupport.toSQLException.
			connectionString = JdbcSupport.decodeConnectionString(urlBody);
			Hashtable<String, String> properties = ConnectionStringParser.parse(connectionString);
			for (Enumeration enu = properties.keys(); enu.hasMoreElements();) {
				String key = (String)enu.nextElement();
				String value = properties.get(key);
				// Values from the URL are trimmed here, but values on the Properties path above
				// are not. So ' 993' in the connection string becomes '993', while the same text
				// in the Properties keeps its leading space.
				value = value.trim();
				//Remove spaces and lower-case the key.
				String updatedKey = key.replace(" ", "").toLowerCase();
				//Keys not starting with "_persist_" also lose underscores and are validated.
				if (!updatedKey.startsWith("_persist_")) {
					updatedKey = updatedKey.replace("_", "");
					if(validateConfig)
					{
						validatePropertyName(jarCompletedProps, updatedKey.toLowerCase());
					}
				}
				// These puts run after the Properties pass, so a key given in both places ends up
				// with the URL value in config and in updateableConfig. normalizedProperties still
				// holds the Properties value for that key.
				config.put(updatedKey, value);
				updateableConfig.put(updatedKey, value);
			}		
			// The static runtimeKey fills rtk only when neither the URL nor the copied Properties
			// supplied a non-empty value. A caller-supplied key always takes precedence.
			if (runtimeKey != null && (config.get("rtk") == null || config.get("rtk").toString().isEmpty())){
				config.put("rtk", runtimeKey);
			}
			if(driverConfigOnly){
				//the config: URL prefix requests the driver configuration only
				config.put("DriverConfigOnly".toLowerCase(), "true");
			}
			// The configuration receives the decoded connection string and both tables. An empty
			// body still reaches this point with whatever the Properties and defaults contributed.
			DriverConfiguration configuration = ConfigurationManager.getInstance().createConfiguration("JDBC Driver", connectionString, config, updateableConfig);
			EmailConnection connection = new EmailConnection(configuration);
			// The context is unwrapped from the new connection so that this driver, the normalized
			// Properties and the original, undecoded URL can be attached before the connection is
			// returned.
			ConnectionContext context = JdbcSupport.unwrap(connection);
			context.setDriver(this, normalizedProperties);
			context.setUrl(url);
			return connection;
		}catch(Exception ex){
			throw JdbcSupport.toSQLException(ex);
		}
	}
	
	/**
	 * Together with getMinorVersion, this reports driver version 26.0 to JDBC callers as fixed
	 * numbers.
	 */
	public int getMajorVersion()
	{
		return 26;
	}
	
	public int getMinorVersion()
	{
		return 0;
	}
	
	/**
	 * Reports false, so tools must not assume full JDBC compliance from this driver.
	 */
	public boolean jdbcCompliant()
	{
		return false;
	}

	/**
	 * Unlike connect, this method does not call acceptsURL and does not strip the config: or
	 * novalidation: markers. A product-qualified URL returns that product's definitions at once
	 * and ignores the Properties argument. Any other URL gets a fixed list of properties in a
	 * fixed order. Each takes its value from the URL's connection string if present, otherwise
	 * from the lower-case key in the Properties, otherwise from a built-in default.
	 */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties properties) throws SQLException {
		if(properties == null)
			properties = new Properties();
		String urlBody = "";
		// As in connect, a URL that is only a prefix leaves urlBody empty: it falls into the
		// product loop, where nothing matches.
		if (url.toLowerCase().startsWith("jdbc:cdata:email:") && url.length() > "jdbc:cdata:email:".length()) {
			urlBody = url.substring("jdbc:cdata:email:".length());
		} else if (url.toLowerCase().startsWith("jdbc:email:") && url.length() > "jdbc:email:".length()) {
			urlBody = url.substring("jdbc:email:".length());
		} else {
			String compare = url.toLowerCase();
			for(int i = 1; i < products.length; i++){
				String prefixA = products[i] + ":" + "jdbc:email:";
				String prefixB = products[i] + ":" + "jdbc:cdata:email:";
				// Either prefix form for a product returns that product's definitions through
				// buildPropertyInfos. No connection string is parsed on this path.
				if (compare.startsWith(prefixA) || compare.startsWith(prefixB)) {
					return buildPropertyInfos(ProductDefinitions.forProduct(products[i]));
				}
			}
		}
		
		Hashtable<String, String> defaultValues = new Hashtable<String, String>();		
		// This test is case-sensitive, unlike the ones above. For example, 'JDBC:EMAIL:Server=x'
		// gets urlBody 'Server=x' but skips parsing, so defaultValues stays empty and the URL's
		// values are ignored.
		if (url != null && (url.startsWith("jdbc:email:") || url.startsWith("jdbc:cdata:email:")))	{	
			try {		
				defaultValues = ConnectionStringParser.parse(JdbcSupport.decodeConnectionString(urlBody));		
			} catch (Exception ex) {		
				throw JdbcSupport.toSQLException(ex);		
			}		

		}		
        // defaultHt maps each URL key to a ConnectionProperty that carries the parsed value. The
        // blocks below reuse that object and overwrite its name, description, required flag and
        // choices, so a value from the URL beats both the Properties and the defaults.
        Hashtable<String, Object> defaultHt = new Hashtable<String, Object>();		
		for (Enumeration enu = defaultValues.keys(); enu.hasMoreElements();) {		
            String key = (String)enu.nextElement();		
            String value = defaultValues.get(key);		
            value = value.trim();		
            // Keys lose their spaces; the parser has already lower-cased them, as the lookups
            // below expect.
            defaultHt.put(key.replace(" ", ""), new ConnectionProperty(key, value, false, null, null));		
        }
		List<ConnectionProperty> infos = new ArrayList<ConnectionProperty>();
		ConnectionProperty property;
		String key = "";
		String value = "";
		String description = "";
		String[] choices = null;
		boolean required = false;
		String lookupKey = "";
		// Every block below follows one pattern: the value comes from the Properties under the
		// lower-case name, with a default; then come a description, a choices string and a
		// required flag. A choices array of length 1 becomes null: "".split(",") yields one empty
		// element, while 'IMAP,POP' yields two and is kept.
		key = "Protocol";
		// Properties.getProperty reads only String values stored under exactly 'protocol'. A key
		// such as 'Protocol' in the argument is not seen here, whereas connect normalizes keys
		// before using them.
		value = properties.getProperty("protocol", "IMAP").toString();
		description = "The type of email server to connect to.";
		choices = "IMAP,POP".split(",");
		required = true;
		lookupKey = key.toLowerCase();
		// lookupKey is lower case to match the lower-case keys that the parser puts into
		// defaultHt. A URL that sets protocol therefore supplies the value, while required and
		// choices are reset to this block's values.
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			// Without a URL value, a new entry is built from the Properties value or the default
			// 'IMAP', with the two-element choices array.
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "User";
		value = properties.getProperty("user", "").toString();
		description = "The user of the Email account used to authenticate.";
		choices = "".split(",");
		required = true;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "Password";
		value = properties.getProperty("password", "").toString();
		description = "The password of the email account used to authenticate.";
		choices = "".split(",");
		required = true;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "Server";
		value = properties.getProperty("server", "").toString();
		description = "The name or address of the mail server.";
		choices = "".split(",");
		required = true;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "Port";
		// The default here is empty. The port numbers in the description are not filled in by this
		// method.
		value = properties.getProperty("port", "").toString();
		description = "The port of the mail server. The default value is 143 for IMAP and 110 for POP.";
		choices = "".split(",");
		required = true;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "SSLMode";
		// The default shown is NONE when neither source sets it. A supplied value is passed on as
		// it is, even if it is not one of the four choices.
		value = properties.getProperty("sslmode", "NONE").toString();
		description = "The authentication mechanism to be used when connecting to the Email server.";
		choices = "AUTO,NONE,IMPLICIT,EXPLICIT".split(",");
		required = true;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "SMTPServer";
		value = properties.getProperty("smtpserver", "").toString();
		description = "The name or address of the mail server (SMTP server).";
		choices = "".split(",");
		required = true;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "SMTPPort";
		// The default '25' is a string. Every value in this list stays text and is never checked
		// against a type or range here.
		value = properties.getProperty("smtpport", "25").toString();
		description = "The server port for SMTP (default 25).";
		choices = "".split(",");
		required = true;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "SSLServerCert";
		value = properties.getProperty("sslservercert", "").toString();
		description = "Specifies the certificate to be accepted from the server when connecting using TLS/SSL.";
		choices = "".split(",");
		// From this entry to the end of the list, every property is marked not required. Only the
		// eight entries from Protocol to SMTPPort are marked required.
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "FirewallType";
		value = properties.getProperty("firewalltype", "NONE").toString();
		description = "Specifies the protocol the provider uses to tunnel traffic through a proxy-based firewall.";
		// One of the five entries with a fixed choices list, so a tool can offer NONE, TUNNEL,
		// SOCKS4 or SOCKS5, defaulting to NONE.
		choices = "NONE,TUNNEL,SOCKS4,SOCKS5".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "FirewallServer";
		value = properties.getProperty("firewallserver", "").toString();
		description = "Identifies the IP address, DNS name, or host name of a proxy used to traverse a firewall and relay user queries to network resources.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "FirewallPort";
		// The default '0' is text, not a number. Whether zero means no port is decided outside
		// this method.
		value = properties.getProperty("firewallport", "0").toString();
		description = "Specifies the TCP port to be used for a proxy-based firewall.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "FirewallUser";
		value = properties.getProperty("firewalluser", "").toString();
		description = "Identifies the user ID of the account authenticating to a proxy-based firewall.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "FirewallPassword";
		value = properties.getProperty("firewallpassword", "").toString();
		description = "Specifies the password of the user account authenticating to a proxy-based firewall.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "ProxyAutoDetect";
		// The default is the string 'False'. Because no choices string is given, the array is
		// null, even though the property takes a boolean.
		value = properties.getProperty("proxyautodetect", "False").toString();
		description = "Specifies whether the provider checks your system proxy settings for existing proxy server configurations, rather than using a manually specified proxy server.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "ProxyServer";
		value = properties.getProperty("proxyserver", "").toString();
		description = "Identifies the hostname or IP address of the proxy server through which you want to route HTTP traffic.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "ProxyPort";
		value = properties.getProperty("proxyport", "80").toString();
		description = "Identifies the TCP port on your specified proxy server that has been reserved for routing HTTP traffic to and from the client.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "ProxyAuthScheme";
		value = properties.getProperty("proxyauthscheme", "BASIC").toString();
		description = "Specifies the authentication method the provider uses when authenticating to the proxy server specified in the ProxyServer connection property.";
		// Five choices are listed, so a tool can offer all of them. BASIC is the default when
		// neither the URL nor the Properties set the scheme.
		choices = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "ProxyUser";
		value = properties.getProperty("proxyuser", "").toString();
		description = "Provides the username of a user account registered with the proxy server specified in the ProxyServer connection property.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "ProxyPassword";
		value = properties.getProperty("proxypassword", "").toString();
		description = "Specifies the password of the user specified in the ProxyUser connection property.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "ProxySSLType";
		value = properties.getProperty("proxyssltype", "AUTO").toString();
		description = "Specifies the SSL type to use when connecting to the proxy server specified in the ProxyServer connection property.";
		choices = "AUTO,ALWAYS,NEVER,TUNNEL".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "ProxyExceptions";
		value = properties.getProperty("proxyexceptions", "").toString();
		description = "Specifies a semicolon-separated list of destination hostnames or IPs that are exempt from connecting through the proxy server set in the ProxyServer connection property.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "Logfile";
		value = properties.getProperty("logfile", "").toString();
		description = "Specifies the file path to the log file where the provider records its activities, such as authentication, query execution, and connection details.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "Verbosity";
		// The default is '1'. The 1 to 5 range in the description is not enforced here.
		value = properties.getProperty("verbosity", "1").toString();
		description = "Specifies the verbosity level of the log file, which controls the amount of detail logged. Supported values range from 1 to 5.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "LogModules";
		value = properties.getProperty("logmodules", "").toString();
		description = "Specifies the core modules to include in the log file. Use a semicolon-separated list of module names. By default, all modules are logged.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "MaxLogFileSize";
		// The default keeps its unit, '100MB'. No size parsing takes place in this method.
		value = properties.getProperty("maxlogfilesize", "100MB").toString();
		description = "Specifies the maximum size of a single log file in bytes. For example, '10 MB'. When the file reaches the limit, the provider creates a new log file with the date and time appended to the name.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "MaxLogFileCount";
		// The default is '-1', returned as text like every other value.
		value = properties.getProperty("maxlogfilecount", "-1").toString();
		description = "Specifies the maximum number of log files the provider retains. When the limit is reached, the oldest log file is deleted to make space for a new one.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "Location";
		// The default is returned literally, with backslashes and an unexpanded
		// environment-variable reference. Nothing in this method resolves the path.
		value = properties.getProperty("location", "%APPDATA%\\ExampleVendor\\Email Data Provider\\Schema").toString();
		description = "Specifies the location of a directory containing schema files that define tables, views, and stored procedures. Depending on your service's requirements, this may be expressed as either an absolute path or a relative path.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "BrowsableSchemas";
		value = properties.getProperty("browsableschemas", "").toString();
		description = "Optional setting that restricts the schemas reported to a subset of all available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC .";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "Tables";
		value = properties.getProperty("tables", "").toString();
		description = "Optional setting that restricts the tables reported to a subset of all available tables. For example, Tables=TableA,TableB,TableC .";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "Views";
		value = properties.getProperty("views", "").toString();
		description = "Optional setting that restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC .";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "AutoCache";
		value = properties.getProperty("autocache", "False").toString();
		description = "Specifies whether the content of tables targeted by SELECT queries is automatically cached to the specified cache database.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "CacheDriver";
		value = properties.getProperty("cachedriver", "").toString();
		description = "The driver class of a JDBC driver. The specified driver is used to connect to the target database for all caching operations.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "CacheConnection";
		value = properties.getProperty("cacheconnection", "").toString();
		description = "Specifies the connection string for the specified cache database.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "CacheLocation";
		value = properties.getProperty("cachelocation", "%APPDATA%\\ExampleVendor\\Email Data Provider").toString();
		description = "Specifies the path to the cache when caching to a file.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "CacheTolerance";
		// The default '600' is the number of seconds as text. It is listed whether or not
		// AutoCache is set.
		value = properties.getProperty("cachetolerance", "600").toString();
		description = "Notes the tolerance, in seconds, for stale data in the specified cache database. Requires AutoCache to be set to True.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "Offline";
		value = properties.getProperty("offline", "False").toString();
		description = "Gets the data from the specified cache database instead of live IMAP data.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "CacheMetadata";
		value = properties.getProperty("cachemetadata", "False").toString();
		description = "Determines whether the provider caches table metadata to a file-based cache database.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "BatchSize";
		value = properties.getProperty("batchsize", "0").toString();
		description = "Specifies the maximum number of rows included in each batch submitted during batch operations.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "ConnectionLifeTime";
		value = properties.getProperty("connectionlifetime", "0").toString();
		description = "Specifies the maximum lifetime of a connection in seconds. When the specified time elapses, the provider closes the connection.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "ConnectOnOpen";
		value = properties.getProperty("connectonopen", "False").toString();
		description = "Specifies whether the provider establishes a connection to IMAP immediately upon opening the connection. Set ConnectOnOpen to True if immediate connectivity verification is necessary.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "EmailService";
		// The default is 'Other'. No choices string is given, so tools get a null choices array.
		value = properties.getProperty("emailservice", "Other").toString();
		description = "Optimizes the IMAP connection for the service you are working with.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "IncludeMessage";
		value = properties.getProperty("includemessage", "False").toString();
		description = "Whether to include message body content and attachment data or not.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "IsHTML";
		value = properties.getProperty("ishtml", "True").toString();
		description = "Determines whether to return the MessageBody as HTML or plain-text.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "KeepAlive";
		value = properties.getProperty("keepalive", "True").toString();
		description = "Determines whether to keep the connection alive across instances.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "ListMailboxes";
		value = properties.getProperty("listmailboxes", "All").toString();
		description = "Whether to list all mailboxes or just the subscribed IMAP mailboxes. IMAP Only.";
		// The second entry, after Protocol, to offer a yes-or-no style list: All or Subscribed,
		// defaulting to All.
		choices = "All,Subscribed".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "MaxItems";
		value = properties.getProperty("maxitems", "100").toString();
		description = "Maximum number of items to return.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "MaxRows";
		// The default '-1' is returned as text. Its meaning is applied elsewhere.
		value = properties.getProperty("maxrows", "-1").toString();
		description = "Specifies the maximum number of rows returned for queries that do not include either aggregation or GROUP BY.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "MessageCharset";
		value = properties.getProperty("messagecharset", "UTF-8").toString();
		description = "Specifies the session character set for decoding character data transferred from the IMAP server.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "Other";
		value = properties.getProperty("other", "").toString();
		description = "Specifies advanced connection properties for specialized scenarios. Use this property only under the guidance of our Support team to address specific issues.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "PoolIdleTimeout";
		value = properties.getProperty("poolidletimeout", "60").toString();
		description = "Specifies the maximum idle time, in seconds, that a connection can remain in the pool before being closed.  Requires UseConnectionPooling=True.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "PoolMaxSize";
		value = properties.getProperty("poolmaxsize", "100").toString();
		description = "Specifies the maximum number of connections allowed in the connection pool.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "PoolMinSize";
		value = properties.getProperty("poolminsize", "1").toString();
		description = "Specifies the minimum number of connections to be maintained in the connection pool at all times.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "PoolWaitTime";
		value = properties.getProperty("poolwaittime", "60").toString();
		description = "Specifies the maximum number of seconds a connection request waits for an available connection in the pool. If the wait exceeds this time, an error is returned.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "PseudoColumns";
		value = properties.getProperty("pseudocolumns", "").toString();
		description = "Specifies the pseudocolumns to expose as table columns, expressed as a string in the format 'TableName=ColumnName;TableName=ColumnName'.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "Readonly";
		value = properties.getProperty("readonly", "false").toString();
		description = "Toggles read-only access to IMAP from the provider.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "RTK";
		// Shows only a value from the URL or the Properties. The static runtimeKey that connect
		// puts into config is not consulted here.
		value = properties.getProperty("rtk", "").toString();
		description = "Specifies the runtime key for licensing the provider. If unset or invalid, the provider defaults to the standard licensing method. This property is only required in environments where the standard licensing method is unsupported or requires a runtime key.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "Timeout";
		value = properties.getProperty("timeout", "60").toString();
		description = "Specifies the maximum time, in seconds, that the provider waits for a server response before throwing a timeout error.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "UIDMode";
		value = properties.getProperty("uidmode", "False").toString();
		description = "If true, permanent message Ids are used instead of the default temporary Ids.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "UseConnectionPooling";
		value = properties.getProperty("useconnectionpooling", "False").toString();
		description = "Enables the connection pooling feature, which allows the provider to reuse existing connections instead of creating new ones for each request.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		key = "UserDefinedViews";
		value = properties.getProperty("userdefinedviews", "").toString();
		description = "Specifies a filepath to a JSON configuration file that defines custom views. The provider automatically detects and uses the views specified in this file.";
		choices = "".split(",");
		required = false;
		lookupKey = key.toLowerCase();
		if (defaultHt.containsKey(lookupKey)) {
			property = (ConnectionProperty)defaultHt.get(lookupKey);
			property.description = description;
			property.name = key;
			property.required = required;
			property.choices = (choices.length == 1) ? null : choices;
		} else {
			property = new ConnectionProperty(key, value, required, description, (choices.length == 1) ? null : choices);
		}
		infos.add(property);
		// Converts the entries in the order they were added. Names equal to 'user' or 'password',
		// ignoring case, gain a trailing space and become 'User ' and 'Password '. Every other
		// name passes through unchanged.
		List<DriverPropertyInfo> result = new ArrayList<DriverPropertyInfo>();
		for (int i = 0; i < infos.size(); i++) {
			property = infos.get(i);
			String name = property.name;
			if (name.equalsIgnoreCase("user")) {
				name = name + " ";
			} else if (name.equalsIgnoreCase("password")) {
				name = name + " ";
			}
			result.add(makePropertyInfo(name, property.value, property.required, property.description, property.choices));
		}
		// A zero-length array argument makes toArray allocate a new array of exactly the list's
		// size.
		return result.toArray(new DriverPropertyInfo[0]);
	}

	/**
	 * Reads every remaining row of the reader, so a reader passed here is used up. Field 0 gives
	 * the name, 3 the value, 5 the description and 6 the required flag, which is true only for the
	 * text 'true' in any case. Field 4 is split into choices only when it contains a comma, so a
	 * single option yields null, as in getPropertyInfo.
	 */
	private DriverPropertyInfo[] buildPropertyInfos(PropertyDefinitionReader props) {
		List<DriverPropertyInfo> propInfos = new ArrayList<DriverPropertyInfo>();
		while (props.next()) {
			String choicesValue = props.getField(4);
			propInfos.add(makePropertyInfo(props.getField(0), props.getField(3),
					props.getField(6).equalsIgnoreCase("true"), props.getField(5),
					choicesValue.indexOf(",") > -1 ? choicesValue.split(",") : null));
		}
		return propInfos.toArray(new DriverPropertyInfo[propInfos.size()]);
	}

/**
 * Writes at most one entry into config under updatedKey, checking the cases in order. For example,
 * an absent 'timeout' with default '60' stores '60', a supplied Integer 30 stores '30', and an
 * absent key with a null default stores nothing.
 */
private static void copyProperty(Hashtable config, String key, Properties properties, String updatedKey, String defaultValue){
		Object o = properties.get(updatedKey);
		// For the name that StringUtil.matches pairs with CustomizedLog, the raw object is stored
		// only when the key is present, and no default is ever applied.
		if (StringUtil.matches("CustomizedLog",updatedKey)) {		
			if(properties.containsKey(updatedKey)){		
				config.put(updatedKey, o);		
			}		
		}	
		else if(o instanceof InputStream){
			config.put(updatedKey, o);
		}
		else if(properties.containsKey(updatedKey)){
			// containsKey guarantees a mapping, and a Properties table, being a Hashtable, cannot
			// hold a null value. o is therefore non-null when toString runs.
			config.put(updatedKey, o.toString());
		}else if(defaultValue != null){
			config.put(updatedKey, defaultValue);
		}
	}
	
	/**
	 * Used on the product-definition path for each supplied key. Streams are kept as objects and
	 * everything else is stored as its toString text. The caller reads the value back right after
	 * putting it, so o is not null there.
	 */
	private static void putValue(Hashtable config, String key, Object o){
		if(o instanceof InputStream){
			config.put(key, o);
		}else{
			config.put(key, o.toString());
		}
	}

    /**
     * Copies the given fields onto a new DriverPropertyInfo. A null value stays null, and the
     * choices array is stored as the same array, not a copy.
     */
    private DriverPropertyInfo makePropertyInfo(String name,String value,boolean required,String description,String[] choices)
    {
			

        DriverPropertyInfo dpi = new DriverPropertyInfo(name, null);
		
		dpi.value = (value != null) ? value.toString() : null;
		dpi.required = required;
		dpi.description = description;
		dpi.choices = choices;
        return dpi;
    }

	/**
	 * Always throws UnsupportedOperationException, an unchecked exception. A caller catching only
	 * SQLFeatureNotSupportedException will not catch it.
	 */
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	/**
	 * A mutable holder for one getPropertyInfo entry. Entries created from URL keys are later
	 * updated field by field in the blocks of that method. As a non-static inner class, each
	 * instance keeps a reference to the driver that created it.
	 */
	class ConnectionProperty {
		public String name;
		
		public String value;
		
		public boolean required;
		
		public String description;

		
		/**
		 * This is null when the property has no fixed list of options, which holds for every entry
		 * whose choices string has no comma.
		 */
		public String[] choices;

		
		public ConnectionProperty(String name, String value, boolean required, String description, String[] choices) {
			this.name = name;
			this.value = value;
			this.required = required;
			this.description = description;
			this.choices = choices;
		}
	
}
}
