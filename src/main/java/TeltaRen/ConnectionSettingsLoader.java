/*
 * Copies a connection's properties into the settings used to reach an email server, after first
 * making sure User and Password are present. Most properties are copied only when non-empty, each
 * under a fixed key, while a few get defaults or are upper-cased. After the explicit mapping, the
 * connection-string parser adds its own properties, and then the log-file flag is set.
 */
package TeltaRen;

public class ConnectionSettingsLoader {

  public void addProperties(MailRecord requestContext, ConnectionSettings connectionProperties) throws ProcessingException {
    // The connection is read from the record under the key 'connection' and cast. The check below
    // runs before any setting is written, so a failure leaves the settings untouched.
    ConnectionContext connection = (ConnectionContext)requestContext.getObject("connection");
    checkRequiredProperties(connection);

    // checkRequiredProperties has already thrown if User or Password is empty, so this block and
    // the Password copy always run. User fills both the email key and the user key.
    if(!StringUtil.isNullOrEmpty(connection.getProperty("User"))) {
          connectionProperties.set("email", connection.getProperty("User"));
          connectionProperties.set("user", connection.getProperty("User"));
        }
        if(!StringUtil.isNullOrEmpty(connection.getProperty("Password")))
          connectionProperties.set("password", connection.getProperty("Password"));
        if(!StringUtil.isNullOrEmpty(connection.getProperty("Protocol")))
          connectionProperties.set("protocol", connection.getProperty("Protocol"));
        if(!StringUtil.isNullOrEmpty(connection.getProperty("Server")))
          connectionProperties.set("server", connection.getProperty("Server"));
        if(!StringUtil.isNullOrEmpty(connection.getProperty("Port")))
          connectionProperties.set("port", connection.getProperty("Port"));
        if(!StringUtil.isNullOrEmpty(connection.getProperty("SMTPServer")))
          connectionProperties.set("smtpserver", connection.getProperty("SMTPServer"));
        if(!StringUtil.isNullOrEmpty(connection.getProperty("SMTPPort")))
          connectionProperties.set("smtpport", connection.getProperty("SMTPPort"));
        if(!StringUtil.isNullOrEmpty(connection.getProperty("EmailService")))
          connectionProperties.set("emailservice", connection.getProperty("EmailService"));
        // IsHTML is copied only when the settings do not already hold a non-empty IsHTML value, so
        // an earlier value wins over the connection's.
        if(StringUtil.isNullOrEmpty(connectionProperties.get("IsHTML")) && !StringUtil.isNullOrEmpty(connection.getProperty("IsHTML")))
          connectionProperties.set("ishtml", connection.getProperty("IsHTML"));
        // A ListMailboxes of All in any case, with All also the default passed in, gives
        // subscribedonly false, and any other value gives true.
        if(StringUtil.valueOrDefault(connection.getProperty("ListMailboxes"), "All").equalsIgnoreCase("All"))
          connectionProperties.set("subscribedonly", "false");
        else
          connectionProperties.set("subscribedonly", "true");
        // MaxItems is always written, as the parsed number or the fallback of 100, then turned
        // back into text.
        connectionProperties.set("MaxItems", StringUtil.parseInt(connection.getProperty("MaxItems"), 100) + "");
        // IncludeMessage and KeepAlive are upper-cased, so for example 'true' becomes 'TRUE'.
        if(!StringUtil.isNullOrEmpty(connection.getProperty("IncludeMessage")))
          connectionProperties.set("IncludeMessage", connection.getProperty("IncludeMessage").toUpperCase());
        if(!StringUtil.isNullOrEmpty(connection.getProperty("KeepAlive")))
          connectionProperties.set("keepalive", connection.getProperty("KeepAlive").toUpperCase());
        if(!StringUtil.isNullOrEmpty(connection.getProperty("RecordToFile")))
          connectionProperties.set("recordtofile", connection.getProperty("RecordToFile"));
        if(!StringUtil.isNullOrEmpty(connection.getProperty("uidmode")))
          connectionProperties.set("uidmode", connection.getProperty("uidmode"));
        if(!StringUtil.isNullOrEmpty(connection.getProperty("sslmode")))
          connectionProperties.set("sslmode", connection.getProperty("sslmode"));
        if(!StringUtil.isNullOrEmpty(connection.getProperty("PseudoColumns")))
          connectionProperties.set("pseudocolumns", connection.getProperty("PseudoColumns"));
        if(!StringUtil.isNullOrEmpty(connection.getProperty("UseManagedSecurityAPI")))
          connectionProperties.set("usemanagedsecurityapi", connection.getProperty("UseManagedSecurityAPI"));
        if(!StringUtil.isNullOrEmpty(connection.getProperty("InternalConfig")))
          connectionProperties.set("internalconfig", connection.getProperty("InternalConfig"));
        if(!StringUtil.isNullOrEmpty(connection.getProperty("connectionobject")))
          connectionProperties.set("connectionobject", connection.getProperty("connectionobject"));
        // The _userconnection property is stored under a different key, connectionid.
        if(!StringUtil.isNullOrEmpty(connection.getProperty("_userconnection")))
          connectionProperties.set("connectionid", connection.getProperty("_userconnection"));
        if(!StringUtil.isNullOrEmpty(connection.getProperty("DownloadAttachments")))
          connectionProperties.set("DownloadAttachments", connection.getProperty("DownloadAttachments"));
        if(!StringUtil.isNullOrEmpty(connection.getProperty("MessageCharset")))
          connectionProperties.set("MessageCharset", connection.getProperty("MessageCharset"));
        // Runs after the explicit mappings, so it sees them already in place.
        ConnectionStringParser.addProperties(connectionProperties,  connection); 
        // A non-empty Logfile only switches showlog on, and the file name itself is not copied
        // here.
        if(!StringUtil.isNullOrEmpty(connection.getProperty("Logfile")))
          connectionProperties.set("showlog", "TRUE");
    }

    /**
     * Throws error 327683 with one combined message when both are empty. Otherwise it names the
     * first missing one, checking User before Password.
     */
    private static void checkRequiredProperties(ConnectionContext connection) throws ProcessingException {
        String user = connection.getProperty("User");
        String password = connection.getProperty("Password");
        if(StringUtil.isNullOrEmpty(user) && StringUtil.isNullOrEmpty(password))
            throw ErrorMessages.newError(327683, "User and Password connection properties are required to make a connection to the email Server.", new Object[0]);
        if(StringUtil.isNullOrEmpty(user))
            throw ErrorMessages.newError(327683, "The '{0}' connection property is required to make a connection to the email Server.", new Object[] {
                "User"
            });
        if(StringUtil.isNullOrEmpty(password))
            throw ErrorMessages.newError(327683, "The '{0}' connection property is required to make a connection to the email Server.", new Object[] {
                "Password"
            });
    }
}
