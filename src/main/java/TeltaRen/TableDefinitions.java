/*
 * Keeps a class-wide registry of script text and column lists per connector, filled once when the
 * class loads, and hands out instances that read from it. Connector names and script names are
 * stored upper case and folded to upper case on lookup, so callers may pass any case. Instances
 * come only from forConnector, which points a new instance at the registry's own map and list for
 * a known connector, or leaves it with fresh empty ones otherwise. The instance methods then
 * answer lookups from whatever map and list that instance holds, and the registry is written only
 * during class initialization.
 */
package TeltaRen;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/** Used to provide back virtual table metadata for a connector.
 *
 *  Holds the RSBScripts of the connector's tables and stored procedures, keyed by
 *  connector name and script name.
 */
public class TableDefinitions {

  /**
   * Script text per connector: the outer key is the upper-cased connector name and the inner key
   * the upper-cased script name. It is static, so every instance for the same connector reads the
   * same inner map.
   */
  private static Hashtable<String, Hashtable<String, String>> scriptsByConnector =
    new Hashtable<String, Hashtable<String, String>>();
  /**
   * Column rows per connector, keyed by the same upper-cased name as scriptsByConnector;
   * initRegistry puts an entry into both maps for each connector it registers, so the two maps
   * hold the same keys.
   */
  private static Hashtable<String, List<String[]>> columnsByConnector =
    new Hashtable<String, List<String[]>>();

  /**
   * Starts empty so an instance for an unknown connector answers getScript with null and
   * getScriptNames with an empty array instead of failing; forConnector replaces it with the
   * registry's map for a known connector.
   */
  private Hashtable<String, String> scripts = new Hashtable<String, String>();
  /**
   * Also starts empty and is replaced by forConnector for a known connector; getColumns hands this
   * reference out as it is, so callers then get the registry's list itself rather than a copy.
   */
  private List<String[]> columns = new ArrayList<String[]>();

  // Runs after the static registries above have been created.
  static {
    // Runs once per class load, so the registry is populated before any static method such as
    // forConnector or hasConnector can read it.
    initRegistry();
  }

  /**
   * Private, so the only way to obtain an instance is forConnector, called directly or through
   * getEmailDefinition.
   */
  private TableDefinitions() {}

  /**
   * Returns the full text of one script, or null when the name is null, empty or not registered
   * for this instance's connector.
   */
  public String getScript(String tableName) {
    String script = null;
    // Null or empty names return null without reaching the table; the check also keeps a null key
    // away from Hashtable, whose lookups reject null.
    if (tableName != null && tableName.length() > 0) {
      // Keys are stored upper case, so a lookup for "sys_tables.rsd" becomes "SYS_TABLES.RSD" and
      // finds the Email entry of that name.
      tableName = tableName.toUpperCase();
      if (scripts.containsKey(tableName)) {
        script = scripts.get(tableName);
      }
    }
    return script;
  }

  /**
   * For an unknown connector this is the empty list created with the instance; for a known one it
   * is the list shared with the registry and with every other instance for that connector.
   */
  public List<String[]> getColumns() {
    return columns;
  }

  /**
   * True exactly when getScript finds text, so it applies the same case folding and returns false
   * for null or empty names.
   */
  public boolean hasScript(String tableName) {
    return getScript(tableName) != null;
  }

  /**
   * Copies the current keys into a new array, so changing the returned array does not touch the
   * map; the order follows Hashtable enumeration, not the order of registration.
   */
  public String[] getScriptNames() {
    Enumeration<String> names = scripts.keys();
    // The array is sized from the map before filling, so the count matches the enumeration only
    // while no other thread changes the map; for Email it holds 16 names, each upper case with its
    // suffix.
    String[] scriptNames = new String[scripts.size()];
    int i = 0;
    while (names.hasMoreElements()) {
      scriptNames[i++] = (String)names.nextElement();
    }
    return scriptNames;
  }

  /**
   * Shortcut for forConnector("Email"); forConnector upper-cases the name to "EMAIL", the same key
   * initRegistry stored.
   */
  public static TableDefinitions getEmailDefinition() throws ProcessingException {
    return forConnector("Email");
  }

  /**
   * A null name throws NullPointerException from toUpperCase rather than returning false.
   */
  public static boolean hasConnector(String name) {
    name = name.toUpperCase();
    // Checks only the script map; initRegistry puts into both maps for the same name, so this also
    // tells whether a column list exists.
    return scriptsByConnector.containsKey(name);
  }

  /**
   * Never returns null: an unknown name gives an instance with empty scripts and columns, so
   * callers that must tell the two cases apart should ask hasConnector first. A null name throws
   * NullPointerException, as in hasConnector.
   */
  public static TableDefinitions forConnector(String name) throws ProcessingException {
    name = name.toUpperCase();
    TableDefinitions td = new TableDefinitions();
    if (scriptsByConnector.containsKey(name)) {
      // Assigns the registry's own map rather than a copy, so all instances for one connector
      // share it and see any change made through it.
      td.scripts = scriptsByConnector.get(name);
      // initRegistry puts a column list under every connector name it adds to scriptsByConnector,
      // so for a name that passed the containsKey check this assignment finds a list and does not
      // set columns to null.
      td.columns = columnsByConnector.get(name);
    }
    return td;
  }

  /**
   * Called once from the static initializer and registers a single connector, Email. Each
   * collection is put into the registry before it is filled; that order works because the registry
   * keeps the references, so later additions show up through the stored entries.
   */
  private static void initRegistry() {
    List<String[]> columns;
    Hashtable<String, String> txns;

    // A fresh list for Email, stored under "EMAIL" so that forConnector's upper-cased lookup
    // matches it.
    columns = new ArrayList<String[]>();
    columnsByConnector.put("Email".toUpperCase(), columns);

    // Receives the list already stored in the registry, so whatever registerColumns adds needs no
    // second put.
    registerColumns(columns);

    // Script map for Email; every key is written upper case with a file-type suffix, matching the
    // upper-cased names getScript looks up.
    txns = new Hashtable<String, String>();
    scriptsByConnector.put("Email".toUpperCase(), txns);
    // Each value is a whole script held as one XML string; the map stores it as given, and nothing
    // in this class parses or checks it.
    txns.put("SYS_CONNECT.RSD",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection to the IMAP or POP server.\"></rsb:info><rsb:set attr=\"Operation\" value=\"connect\" /><rsb:call op=\"emailadoExecuteOperation\" out=\"toout\" ignoreprefix=\"pop,imap\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>");
    txns.put("SYS_DATA.RSD",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_data\" description=\"This is a system table which provides data from the specified Email mailbox. Normally you do not use this table directly. It is used when you access data from custom lists.\"><input name=\"*\" desc=\"Input varies depending on the table.\" /><input name=\"Table\" desc=\"The name of the table.\" required=\"true\" /></rsb:info><rsb:script method=\"GET\"><rsb:set attr=\"action\" value=\"Get\" /><rsb:call op=\"emailadoMailMessages\" out=\"toout\" ignoreprefix=\"imap,pop\"><rsb:push item=\"toout\" /></rsb:call></rsb:script><rsb:script method=\"MERGE\"><rsb:set attr=\"action\" value=\"Merge\" /><rsb:call op=\"emailadoMailMessages\" out=\"toout\" ignoreprefix=\"imap,pop\"><rsb:push item=\"toout\" /></rsb:call></rsb:script><rsb:script method=\"POST\"><rsb:set attr=\"action\" value=\"Post\" /><rsb:call op=\"emailadoMailMessages\" out=\"toout\" ignoreprefix=\"imap,pop\"><rsb:push item=\"toout\" /></rsb:call></rsb:script><rsb:script method=\"DELETE\"><rsb:set attr=\"action\" value=\"Delete\" /><rsb:call op=\"emailadoMailMessages\" out=\"toout\" ignoreprefix=\"imap,pop\"><rsb:push item=\"toout\" /></rsb:call></rsb:script></rsb:script>");
    // Branches on the connection's protocol attribute, so this one entry handles the disconnect
    // for both IMAP and POP connections.
    txns.put("SYS_DISCONNECT.RSD",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_Disconnect\" description=\"This is a system table that disconnects any idle IMAP or POP connections, open with KeepAlive=true, when calling disconnect.\"></rsb:info><rsb:equals attr=_connection.Protocol value=\"IMAP\"><rsb:set attr=\"Operation\" value=\"imapDisconnect\" /><rsb:call op=\"emailadoExecuteOperation\" out=\"toout\" ignoreprefix=\"imap\"><rsb:push item=\"toout\" /></rsb:call></rsb:equals><rsb:equals attr=_connection.Protocol value=\"POP\"><rsb:set attr=\"Operation\" value=\"popDisconnect\" /><rsb:call op=\"emailadoExecuteOperation\" out=\"toout\" ignoreprefix=\"pop\"><rsb:push item=\"toout\" /></rsb:call></rsb:equals></rsb:script>");
    txns.put("SYS_INDEXES.RSD",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\"><attr name=\"IndexName\" desc=\"The name of the index.\" /><attr name=\"ColumnName\" desc=\"The name of the column.\" /><attr name=\"CatalogName\" desc=\"The name of the catalog.\" /><attr name=\"SchemaName\" desc=\"The name of the schema.\" /><attr name=\"TableName\" desc=\"The name of the table.\" /><attr name=\"IsUnique\" xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\" /><attr name=\"IsPrimary\" xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\" /><attr name=\"Type\" desc=\"The type of the column.\" /><attr name=\"SortOrder\" desc=\"The order used in the collation of the index.\" /><input name=\"TableName\" desc=\"The name of the table to list indexes for.\" /></rsb:info><rsb:push op=\"coreListIndexes\" /></rsb:script>");
    txns.put("SYS_TABLECOLUMNS.RSD",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_tablecolumns\" description=\"This is a system table which lists the metadata of the table columns.\"><attr name=\"ColumnName\" desc=\"The name of the column.\" /><attr name=\"IsKey\" desc=\"Whether or no the column is a key.\" xs:type=\"boolean\" /><attr name=\"SystemDataType\" desc=\"The data type of the column.\" /><attr name=\"IsReadOnly\" desc=\"Whether or not the column is read-only.\" xs:type=\"boolean\" /><attr name=\"Description\" desc=\"The description of the column.\" /><input name=\"TableName\" desc=\"The name of the table to describe.\" /></rsb:info><rsb:call op=\"emailadoSysTableColumns\" out=\"toout\" ignoreprefix=\"pop,imap\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>");
    txns.put("SYS_TABLES.RSD",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_tables\" description=\"Lists the name of all Email mailboxes for the user account.\"><attr name=\"Id\" /><attr name=\"SchemaName\" /><attr name=\"CatalogName\" /><attr name=\"Type\" /><attr name=\"TableName\" desc=\"The name of the table.\" /><attr name=\"TableType#\" desc=\"type of columns\" /></rsb:info><rsb:call op=\"emailadoSysTables\" out=\"toout\" ignoreprefix=\"imap,pop\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>");
    // The IMAP and POP part-retrieval scripts differ in their Operation value and in the prefix
    // ignored on the call, and only the IMAP one declares a Mailbox input.
    txns.put("GETPARTIMAP.RSB",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"GetPartIMAP\" description=\"Gets the message part specified by LocalFile or PartId from the message specified by Id on the IMAP server.\"><input name=\"ID\" description=\"The Id of the message that contains the part.\" /><input name=\"LocalFile\" description=\"The local file where the content of the part will be written to.\" other:ispath=\"true\" /><input name=\"Mailbox\" description=\"The mailbox of the message that contains the part.\" /><input name=\"PartFileName\" description=\"The part file name of the part to retrieve. Either the PartId or the PartFileName input must be specified.\" /><input name=\"PartID\" description=\"The part Id of the part to retrieve. Either the part Id or the part file name input must be specified.\" /><input name=\"UIDMode\" description=\"If true, permanent message Ids are used instead of the default temporary Ids.\" /><output name=\"Content\" desc=\"If the LocalFile input is not specified, the base64 encoded content will be output. Otherwise, the path to the file containing the content will be output.\" /><output name=\"ContentType\" desc=\"The content type.\" /><output name=\"Size\" desc=\"The size of the message part.\" /><output name=\"FileName\" desc=\"The filename of the message part.\" /><output name=\"To\" desc=\"The list of recipients\" /><output name=\"From\" desc=\"The sender of the current message.\" /><output name=\"CC\" desc=\"The list of CCed recipients.\" /><output name=\"Subject\" desc=\"The subject of the current message.\" /><output name=\"Flags\" desc=\"The flags set on the current message.\" /><output name=\"Date\" desc=\"The date the current message was sent.\" /></rsb:info><rsb:set attr=\"Operation\" value=\"imapGetPart\" /><rsb:set attr=\"constraintType\" value=\"\" /><rsb:call op=\"emailadoExecuteOperation\" out=\"toout\" ignoreprefix=\"imap\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>");
    txns.put("GETPARTPOP.RSB",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"GetPartPOP\" description=\"Gets the message part specified by LocalFile or PartId from the message specified by Id on the POP server.\"><input name=\"ID\" description=\"The Id of the message that contains the part.\" /><input name=\"LocalFile\" description=\"The local file where the content of the part will be written to.\" other:ispath=\"true\" /><input name=\"PartFileName\" description=\"The part file name of the part to retrieve. Either the part Id or the part file name input must be specified.\" /><input name=\"PartID\" description=\"The part Id of the part to retrieve. Either the part Id or the part file name input must be specified.\" /><input name=\"UIDMode\" description=\"If true, permanent message Ids are used instead of the default temporary Ids.\" default=\"FALSE\" /><output name=\"Content\" desc=\"If the LocalFile input is not specified, the base64 encoded content will be output. Otherwise, the path to the file containing the content will be output.\" /><output name=\"ContentType\" desc=\"The content type.\" /><output name=\"Size\" desc=\"The size of the message part.\" /><output name=\"FileName\" desc=\"The filename of the message part.\" /><output name=\"To\" desc=\"The list of recipients\" /><output name=\"From\" desc=\"The sender of the current message.\" /><output name=\"CC\" desc=\"The list of CCed recipients.\" /><output name=\"Subject\" desc=\"The subject of the current message.\" /><output name=\"Flags\" desc=\"The flags set on the current message.\" /><output name=\"Date\" desc=\"The date the current message was sent.\" /></rsb:info><rsb:set attr=\"Operation\" value=\"popGetPart\" /><rsb:set attr=\"constraintType\" value=\"\" /><rsb:call op=\"emailadoExecuteOperation\" out=\"toout\" ignoreprefix=\"pop\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>");
    // This script and the flag and label scripts set constraintType to update, the send script
    // sets insert, and the two part-retrieval scripts set it empty.
    txns.put("MOVEEMAILS.RSB",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"MoveEmails\" description=\"Moves the messages specified by Ids to the mailbox specified by Mailbox .\"><input name=\"Mailbox\" desc=\"The mailbox where the message is currently located.\" default=\"Inbox\" required=\"true\" /><input name=\"Id\" desc=\"This inputs indicates the set of messages to operate on. It may consist of a single message id, a range of messages specified by two message numbers separated by ':' (e.g. '1:5'), and/or individual message numbers separated by ',' (e.g. '1:5,7,10').\" required=\"true\" /><input name=\"Destination\" desc=\"The mailbox where the message will be moved.\" default=\"Inbox\" required=\"true\" /><output name=\"Success\" desc=\"Boolean response indicating whether or not the operation was successful.\" /></rsb:info><rsb:set attr=\"Operation\" value=\"imapMoveEmails\" /><rsb:set attr=\"constraintType\" value=\"update\" /><rsb:call op=\"emailadoExecuteOperation\" out=\"toout\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>");
    txns.put("SENDMAILMESSAGE.RSB",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SendMailMessage\" description=\"Sends the message to the specified recipient.\"><input name=\"To\" desc=\"The semicolon-separated list of names and email addresses of the recipients.\" required=\"true\" /><input name=\"Subject\" desc=\"The subject of the mail message.\" required=\"true\" /><input name=\"From\" desc=\"The email address of the sender.\" /><input name=\"MessageBody\" desc=\"The message body. \" /><input name=\"CC\" desc=\"The semicolon-separated list of names and email addresses of the CCed recipients.\" /><input name=\"BCC\" desc=\"The semicolon-separated list of names and email addresses of the BCCed recipients.\" /><input name=\"Attachment\" desc=\"Semicolon-separated list of the attachment file names (with path if reading from a file) included in the message.\" /><input name=\"AttachmentData\" desc=\"Semicolon-separated list of the base-64-encoded attachment data included in the message. (You must still specify the filename in Attachments.)\" /><input name=\"AttachmentContent\" desc=\"The content as InputStream to be uploaded.\" streaminput=\"true\" /><input name=\"InlineImage\" desc=\"Semicolon-separated list of the inline image identifiers (cids) to be included in the message.\" /><input name=\"InlineImageData\" desc=\"Semicolon-separated list of the base-64-encoded image data to be included in the message.\" /><input name=\"InlineImageContent\" desc=\"The content as InputStream to be uploaded.\" streaminput=\"true\" /><input name=\"IsHTML\" desc=\"Whether the email is HTML or plain text.\" default=\"TRUE\" /><input name=\"Importance\" desc=\"Importance of the mail message.\" default=\"UNSPECIFIED\" values=\"UNSPECIFIED,LOW,NORMAL,HIGH\" /><input name=\"Priority\" desc=\"Priority of the mail message.\" default=\"UNSPECIFIED\" values=\"UNSPECIFIED,NONURGENT,URGENT,NORMAL\" /><input name=\"Sensitivity\" desc=\"Sensitivity of the mail message.\" default=\"UNSPECIFIED\" values=\"UNSPECIFIED,PERSONAL,PRIVATE,COMPANYCONFIDENTIAL\" /><input name=\"DeliveryNotification\" desc=\"Email address to send a delivery notification to.\" /><input name=\"ReadReceipt\" desc=\"Email address to send a read receipt to.\" /><input name=\"Charset\" desc=\"The character set to use in the message.\" default=\"UTF-8\" /><output name=\"MessageId\" desc=\"The Id for the message as returned by the server.\" /></rsb:info><rsb:set attr=\"Operation\" value=\"sendMailMessage\" /><rsb:set attr=\"action\" value=\"Post\" /><rsb:set attr=\"constraintType\" value=\"insert\" /><rsb:call op=\"emailadoExecuteOperation\" out=\"toout\" ignoreprefix=\"imap,pop\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>");
    txns.put("SETFLAGS.RSB",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SetFlags\" description=\"Adds, removes, or replaces existing flags with the specified flags.\"><input name=\"Mailbox\" desc=\"The mailbox where the message is located.\" default=\"Inbox\" required=\"true\" /><input name=\"Id\" desc=\"This inputs indicates the set of messages to operate on. It may consist of a single message id, a range of messages specified by two message numbers separated by ':' (e.g. '1:5'), and/or individual message numbers separated by ',' (e.g. '1:5,7,10').\" required=\"true\" /><input name=\"Flags\" desc=\"Specifies the flags to apply to the target messages, provided as a comma-separated list (e.g., Seen,Deleted). Standard IMAP flags include Seen, Answered, Flagged, Deleted, Draft, and Recent, though servers may also support custom flags.\" required=\"true\" default=\"Seen\" /><input name=\"OperationType\" desc=\"Specifies whether the provided flags should be added to, removed from, or used to replace the existing flag list.\" default=\"REPLACE\" values=\"ADD,REPLACE,REMOVE\" /><output name=\"Success\" desc=\"Boolean response indicating whether or not the operation was successful.\" /></rsb:info><rsb:set attr=\"Operation\" value=\"imapSetFlags\" /><rsb:set attr=\"constraintType\" value=\"update\" /><rsb:call op=\"emailadoExecuteOperation\" out=\"toout\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>");
    txns.put("SETLABELS.RSB",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SetLabels\" description=\"Adds or Rpelaces exeisting Labels with the specified Labels.\"><input name=\"Mailbox\" desc=\"The Gmail mailbox where the message is located.\" default=\"Inbox\" required=\"true\" /><input name=\"Id\" desc=\"This inputs indicates the set of messages to operate on. It may consist of a single message id, a range of messages specified by two message numbers separated by ':' (e.g. '1:5'), and/or individual message numbers separated by ',' (e.g. '1:5,7,10').\" required=\"true\" /><input name=\"Labels\" desc=\"List of labels to be set to the message specified by the MessageSet property. This input should be set to a comma separate list of labels.\" required=\"true\" /><input name=\"OperationType\" desc=\"This indicates weather the specified labels should be added,removed or replace existing labels list.\" default=\"REPLACE\" values=\"ADD,REPLACE,REMOVE\" /><output name=\"Success\" desc=\"Boolean response indicating whether or not the operation was successful.\" /></rsb:info><rsb:set attr=\"Operation\" value=\"imapSetLabels\" /><rsb:set attr=\"constraintType\" value=\"update\" /><rsb:call op=\"emailadoExecuteOperation\" out=\"toout\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>");
    // This script and the two after it are marked other:ishidden, declare an empty description and
    // push a core operation directly instead of calling the connector operation.
    txns.put("SYS_ACTIVATELICENSE.RSB",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"ProductKey\" required=\"true\" desc=\"The product key to be activated.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>");
    txns.put("SYS_CLEARMETADATACACHE.RSB",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\"><input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" /><input name=\"Name\" desc=\"The table or procedure name.\" /></rsb:info><rsb:push op=\"coreClearMetadataCache\" /></rsb:script>");
    txns.put("SYS_INSTALLTRIALLICENSE.RSB",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"Name\" required=\"true\" desc=\"The user name.\" /><input name=\"Email\" required=\"true\" desc=\"The user email address.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>");
    // Declares a single column in its info block and contains no call or push, so it carries
    // metadata only.
    txns.put("SYS_EXTENSIONCOLUMNS.RSD",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\"><attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" /></rsb:info></rsb:script>");
  }

  /**
   * Fills the list it is given in place; since that list is already in the registry, entries
   * appear through getColumns without further work. Its body adds nothing, so the Email column
   * list stays empty.
   */
  private static void registerColumns(List<String[]> columns) {

  }

}
