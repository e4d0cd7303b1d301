/*
 * Runs IMAP mail operations for a settings record held in config: the operations connect, drive an
 * ImapSession, write their results into config and output values, and release the session again.
 * connect either creates a fresh session or, with keepalive, adopts or registers one in a static
 * pool keyed by buildConnectionKey under LOCK; releaseConnection then disconnects it or marks the
 * pool entry free. The session reports back through the listener methods: onFolder collects
 * mailboxes, while onFlags and onPartDetail leave flags, parts and attachment ids in fields that
 * onMessage turns into MessageInfo objects before resetting the per-message lists. listMessages
 * and searchFolders both end in fetchMessages, which optionally loads bodies and attachments and
 * hands each MessageInfo to addMessageOutput, which writes flat config values or one row vector
 * per message.
 */
package TeltaRen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Instance fields hold the state of one operation run and of the callbacks it receives;
 * connectionPool and LOCK are static, so every ImapConnector in the process shares the same pool.
 */
public class ImapConnector extends BaseMailOperation implements ImapListener {

  /**
   * partId and partFilename name the part getMessagePart wants; onPartDetail compares incoming
   * parts against them outside a fetch and replaces partId with the id of the part it matched, so
   * a request by file name ends up selecting by id.
   */
  private String partId = null;
  private String partFilename = null;
  private String textPartId = "";

  private String logFile = "";
  private String messagesToList = "";

  /**
   * While attachmentFetchMode is set, onMessage events raised by the per-message body fetches are
   * not turned into new MessageInfo entries, so this.messages keeps one entry per listed message.
   * partFetchMode turns off the id and file-name matching in onPartDetail.
   */
  private boolean partFetchMode = false;
  private boolean attachmentFetchMode = false;

  private int partCount = 0;
  /**
   * Per-message accumulator filled by onPartDetail while a message's parts arrive; onMessage
   * passes it into the MessageInfo and resets it to empty for the next message.
   */
  private String attachmentIds = "";

  private int startIndex = 0;
  private SqlCommand query;

  /**
   * maxItems caps how many messages onMessage records, with zero or less meaning no cap; it is a
   * field, so a value set by one listing stays until the next listing sets it again.
   */
  private int maxItems = 0;
  /**
   * Counts the onMessage events of the current fetch, recorded or not; its value is also the index
   * used to read that message's Gmail items from the session.
   */
  private int messageCounter = 0;
  /**
   * Page number that addMessageOutput reports for the next page; -1 marks the last page, and the
   * vector output then carries null.
   */
  private int nextPageIndex = 0;
  private boolean showLog = false;
  /**
   * listingMode makes addMessageOutput report the mailbox as location; searchFolders sets it and
   * clears it in its finally block. inFetch makes onPartDetail record every part it is sent.
   */
  private boolean listingMode = false;
  private boolean inFetch = false;
  /**
   * Filled by onFolder during a mailbox listing; listMailboxes replaces mailboxNames with an empty
   * Vector before listing, while mailboxFlags keeps entries from earlier listings and a later flag
   * set for the same name overwrites the old one.
   */
  private Vector mailboxNames = new Vector<>();
  private Hashtable<String, String> mailboxFlags = new Hashtable<>();
  private boolean keepAlive = false;
  private boolean gmailMode = false;

  private boolean showLabels = false;
  private boolean showThreadId = false;
  private boolean showMsgId = false;
  private boolean includeMsgId = false;
  private String messageFlags = "";
  private String scratch = "";
  private Vector headerList = new Vector<>();
  private Vector messages = new Vector<>();
  private Vector partList = new Vector<>();
  /**
   * Ids of messages onMessage saw but did not record, because the cap was reached or a body fetch
   * was running.
   */
  private ArrayList<String> deferredUids = new ArrayList<>();
  private boolean pagewisePush = false;
  private boolean connecting = false;
  private boolean useVectorItems = false;
  /**
   * Column name to position in each output row, created with the first message that goes out in
   * vector mode and reused for every later row.
   */
  private HashMap vectorItemIndex = null;
  /**
   * The session for the running operation: connect sets it and releaseConnection sets it back to
   * null, so every operation must call connect before touching it.
   */
  private ImapSession imap = null;
  /**
   * Pool key of the entry this connector holds while keepalive is on; releaseConnection uses it to
   * mark that entry free.
   */
  private String poolKey = null;
  /**
   * Fallback connection settings in which -1 and the empty string mean unset; config's sslmode,
   * server and port, when given, take precedence both in connect and in buildConnectionKey.
   */
  private int sslModeOverride = -1;
  private String serverHost = "";
  private int serverPort = -1;
  /**
   * Reusable buffers for the ';'-joined part lists of one vector row; addMessageOutput empties
   * them before each message.
   */
  private StringBuilder contentTypes = new StringBuilder();
  private StringBuilder partFileNames = new StringBuilder();
  private StringBuilder partIds = new StringBuilder();
  private StringBuilder partSizes = new StringBuilder();
  private StringBuilder attachmentData = new StringBuilder();

  /**
   * Shared sessions kept for keepalive, keyed by buildConnectionKey; a second session for the same
   * key goes under the key with 1 appended, then 2, and so on. Every read and write of this table
   * in the class happens inside synchronized (LOCK).
   */
  private static Hashtable<String, PooledSession> connectionPool = new Hashtable<String, PooledSession>();
  private static Object LOCK = new Object();

  /**
   * Taken from the connection context: mockClasses maps a class to the class createSession
   * instantiates instead, and createdMocks receives each instance made that way.
   */
  private Hashtable mockClasses;
  private Hashtable createdMocks;

  /**
   * initialize must run first because it sets up config, which every later line reads. The
   * booleans are parsed only when the setting is non-blank, so a blank showlog or keepalive leaves
   * the default false.
   */
  public ImapConnector(MailRecord settings) throws ProcessingException {
    initialize(settings);
    ConnectionContext holder = (ConnectionContext) config.getObject("connection");
    if (holder != null) {
      this.mockClasses = (Hashtable) holder.getObjectValue("MockClasses");
      this.createdMocks = (Hashtable) holder.getObjectValue("CreatedMocks");
    }

    if (!StringUtil.isBlank(settings.get("showlog"))) {
      this.showLog = ValueParser.parseBooleanValue(settings.get("showlog"));
    }
    if (!StringUtil.isBlank(settings.get("keepalive"))) {
      this.keepAlive = ValueParser.parseBooleanValue(settings.get("keepalive"));
    }
    // In vector mode an empty Vector is placed under vectors up front; addMessageOutput appends
    // one row to it per message and expects it to be there.
    if (StringUtil.toBoolean(settings.get("usevectoritems"), false)) {
      this.useVectorItems = true;
      this.config.putObject("vectors", new Vector());
    }
    // The query, when present, supplies options: IncludeMessage and the Gmail show flags, which
    // fetchMessages prefers to the config values, and AttachmentFolder and EMLFolder, which it
    // uses only when config leaves them blank.
    this.query = (SqlCommand) config.getObject("query");
  }

  /**
   * Obtains a session in imap and connects it if needed. With keepalive the pool may hand back a
   * session that is already connected; then only uid mode, peek mode and the Gmail profile are
   * applied, and the whole setup inside the isConnected check is skipped for that session.
   */
  private void connect() throws ProcessingException {
    if (keepAlive) {
      String connectionString = buildConnectionKey();
      synchronized (LOCK) {
        adoptPooledConnection(connectionString);
      }
    } else {
      imap = createSession(this);
    }

    // These run on every call, also for a reused pooled session, so a value given by the current
    // operation replaces the one a previous operation left; when config has no value the session
    // keeps what it had.
    if (config.get("uidmode") != null) {
      imap.setUidMode(ValueParser.parseBooleanValue(config.get("uidmode")));
    }
    if (config.get("PeekMode") != null) {
      imap.setPeekMode(ValueParser.parseBooleanValue(config.get("PeekMode")));
    }
    if (gmailMode) {
      imap.config("Profile=gmail");
    }
    if (!imap.isConnected()) {
      configureSession(config, imap);

      ConnectionContext ctx = (ConnectionContext) config.getObject("connection");
      ConnectionFactory.configure(imap, ctx);
      socketFactory = ConnectionFactory.create(ctx);

      // activeClient and socketFactory are inherited fields; here they are pointed at this session
      // and at the factory built from the connection context.
      imap.config("DetectThreadInterrupt=true");
      activeClient = imap;

      // configureSession already copied config's sslmode, server and port; these fallbacks only
      // fill in values config left blank, replacing whatever configureSession set from the blank
      // setting.
      if (StringUtil.isBlank(config.get("sslmode"))) {
        if (sslModeOverride != -1) {
          imap.setSslMode(sslModeOverride);
        }
      }
      if (StringUtil.isBlank(config.get("server"))) {
        if (!StringUtil.isBlank(serverHost)) {
          imap.setServer(serverHost);
        }
      }
      if (StringUtil.isBlank(config.get("port"))) {
        if (serverPort != -1) {
          imap.setPort(serverPort);
        }
      }
      // connecting is true only for the connect and charset steps, which is the window in which
      // logProtocol masks outgoing LOGIN lines; the finally block clears it on success and on
      // failure.
      connecting = true;
      try {
        imap.connectSession();
        // MessageCharset None leaves the session charset alone. UTF-8 defers to the separate
        // charset setting, with UTF-8 as its default; any other value is used as the charset
        // itself.
        String charset = config.get("MessageCharset");
        if (!StringUtil.matches(charset, "None")) {
          if (StringUtil.matches(charset, "UTF-8")) {
            imap.config("Charset=" + StringUtil.valueOrDefault(config.get("charset"), "UTF-8"));
          } else {
            imap.config("Charset=" + StringUtil.valueOrDefault(charset, "UTF-8"));
          }
        }
        // In Gmail mode mailbox names are not sent in the UTF-7 form and the server is asked
        // through ENABLE to accept UTF-8.
        if (gmailMode) {
          imap.config("UTF7MailboxNames=False");
          imap.sendExtension("ENABLE UTF8=ACCEPT");
        }
      } catch (Exception e) {
        Log.error(e);
        // The status code is a fixed default unless the exception is a MailException carrying its
        // own code; it is attached as the http.status_code property of the raised error.
        // disconnect runs first and closes every open pooled session under this connection key.
        int code = 503;
        if (e instanceof MailException) {
          code = ((MailException) e).getCode();
        }
        disconnect();
        throw new ProcessingException(new ErrorInfo.Builder().setCategory(ErrorCategory.DATA_SOURCE).setMessage(null, StringUtil.getMessage(e)).setCode(65541)
            .addProperty("http.status_code", StringUtil.formatInt(code)).build(), e);
      } finally {
        connecting = false;
      }
    }
  }

  /**
   * Prefers the class registered for ImapSession in mockClasses, constructed with this connector
   * as listener, and records the instance in createdMocks. Any exception on that path, including
   * the NullPointerException raised when no connection context supplied mockClasses, falls back to
   * a plain ImapSession with the given listener.
   */
  private ImapSession createSession(ImapConnector listener) {
    try {
      ImapSession session = (ImapSession) instantiate(ImapSession.class);
      cacheInstance(ImapSession.class, session);
      return session;
    } catch (Exception e) {
      return new ImapSession(listener);
    }
  }

  /**
   * For ImapSession the registered class needs a constructor taking an ImapListener, to which this
   * connector is passed; other classes go through StringUtil.newInstance.
   */
  private Object instantiate(Class cls) throws Exception {
    Object o = null;
    if (cls == ImapSession.class) {
      o = ((Class) mockClasses.get(cls)).getDeclaredConstructor(ImapListener.class).newInstance(this);
    } else {
      o = StringUtil.newInstance(cls);
    }
    return o;
  }

  private void cacheInstance(Class cls, Object o) {
    if (createdMocks != null) {
      createdMocks.put(cls, o);
    }
  }

  /**
   * Connects and at once releases. With keepalive the connected session is left free in the pool,
   * so a later operation with the same connection key adopts it without reconnecting; without
   * keepalive the session is disconnected again.
   */
  public void open() throws ProcessingException {
    connect();
    releaseConnection();
  }

  // ************************************** DISCONNECT METHOD **************************************
  public String disconnect() throws ProcessingException {
    // Walks the numbered chain for this key, for example K|, then K|1, then K|2, stopping at the
    // first key not in the pool. Each open session is attached to this connector, disconnected,
    // removed and closed, whether or not a connector marked it in use; entries whose session is
    // not open stay in the pool. Returns one Disconnected note per closed session, or an empty
    // string.
    String connectionKey = buildConnectionKey();
    String cacheKey = connectionKey;
    String sOut = "";
    synchronized (LOCK) {
      for (int i = 1; connectionPool.containsKey(cacheKey); i++) {
        PooledSession pooled = connectionPool.get(cacheKey);
        ImapSession session = pooled.session;
        if (session.isOpen()) {
          session.attach(this);
          session.disconnectSession();
          connectionPool.remove(cacheKey);
          sOut += "Disconnected: " + session.getServerName() + " for user: " + session.getUserName() + " ";
          session.close();
        }
        // further sessions for the same key are pooled under numbered keys
        cacheKey = connectionKey + i;
      }
    }
    return sOut;
  }

  /**
   * The first open session found in the numbered chain that no other connector is using is adopted.
   * Any further open sessions in the chain that are not in use are disconnected and removed. The walk
   * ends on the first free key, and a new session is registered there if none was adopted.
   */
  private void adoptPooledConnection(String key) {
    // The local poolKey walks the chain; the field of the same name is set only when a session is
    // adopted or created.
    String poolKey = key;
    int i = 1;
    while (connectionPool.containsKey(poolKey)) {
      PooledSession pooledEntry = connectionPool.get(poolKey);
      ImapSession pooled = pooledEntry.session;
      // Entries in use by another connector, and entries whose session is not open, are passed
      // over and stay in the pool.
      if (pooled.isOpen() && !pooledEntry.inUse) {
        if (imap == null) {
          imap = pooled;
          pooledEntry.inUse = true;
          this.poolKey = poolKey;
          imap.attach(this);
        } else {
          if (pooled.isConnected()) {
            pooled.disconnectSession();
          }
          pooled.close();
          connectionPool.remove(poolKey);
        }
      }
      // Numbered keys are the base key with 1, 2, ... appended, e.g. K| then K|1 then K|2.
      poolKey = key + (i++);
    }
    // poolKey now holds the first free key, so with K| and K|1 both in use the new session is
    // registered under K|2.
    if (imap == null) {
      createPooledConnection(poolKey);
    }
  }

  /**
   * Registers an unconnected session and marks it in use before LOCK is released, so no other
   * connector can adopt it; connect then configures and connects it. It runs under LOCK through
   * adoptPooledConnection.
   */
  private void createPooledConnection(String poolKey) {
    imap = createSession(this);
    connectionPool.put(poolKey, new PooledSession(imap));
    connectionPool.get(poolKey).inUse = true;
    this.poolKey = poolKey;
  }

  /**
   * With keepalive the session stays connected and in the pool, free for the next connector; only
   * this instance's reference is dropped.
   */
  private void releaseConnection() {
    // The null check makes a second call, or a call after a connect that never set imap, do
    // nothing.
    if (imap != null) {
      if (!keepAlive && imap.isConnected()) {
        imap.disconnectSession();
      }
      synchronized (LOCK) {
        // The entry is freed only if it still holds this exact session; disconnect or another
        // connector's pool walk may have removed or replaced it meanwhile, and then nothing is
        // changed.
        if (keepAlive && connectionPool.get(poolKey) != null && connectionPool.get(poolKey).session == imap) {
          connectionPool.get(poolKey).inUse = false;
        }
      }
      imap = null;
    }
  }

  /**
   * Joins connection id, server, port, email, password and OAuth token with '&', writing '*' for
   * each one that is blank, and ends with '|'. For example, no connection id, server host1, port
   * 993, email user1 and nothing else gives *&host1&993&user1&*&*|. Because the secrets are part
   * of the key, different credentials are pooled separately.
   */
  private String buildConnectionKey() throws ProcessingException {
    StringBuilder buff = new StringBuilder();
    if (!StringUtil.isBlank(config.get("connectionid"))) {
      buff.append(config.get("connectionid"));
    } else {
      buff.append("*");
    }
    buff.append("&");
    if (!StringUtil.isBlank(config.get("server"))) {
      buff.append(config.get("server"));
    } else if (!StringUtil.isBlank(serverHost)) {
      buff.append(serverHost);
    } else {
      buff.append("*");
    }
    buff.append("&");
    if (!StringUtil.isBlank(config.get("port"))) {
      buff.append(config.get("port"));
    } else if (serverPort != -1) {
      buff.append(serverPort);
    } else {
      buff.append("*");
    }
    buff.append("&");
    if (!StringUtil.isBlank(config.get("email"))) {
      buff.append(config.get("email"));
    } else {
      buff.append("*");
    }
    buff.append("&");
    if (!StringUtil.isBlank(config.get("password"))) {
      buff.append(config.get("password"));
    } else {
      buff.append("*");
    }
    buff.append("&");
    if (!StringUtil.isBlank(config.get("OAuthAccessToken"))) {
      buff.append(config.get("OAuthAccessToken"));
    } else {
      buff.append("*");
    }
    // A Gmail session reads the X-GM items, so it is pooled apart from a plain one.
    buff.append(gmailMode ? "&gmail" : "");
    // The closing '|' sits between the fields and the chain number, so the key for token abc with
    // 1 appended, ending abc|1, cannot equal the base key for a token abc1, which ends abc1|.
    buff.append("|");
    return buff.toString();
  }

  /**
   * Keeps only the bare address of each ';'-separated entry and rejoins them with '; '. For
   * example, "A" <a1>;"B" <b2> becomes a1; b2.
   */
  private String decodeAddresses(String value) {
    String[] addressSplit = StringUtil.splitList(value, ";");
    StringBuffer sb = new StringBuffer();
    for (String item : addressSplit) {
      if (sb.length() > 0) {
        sb.append("; ");
      }

      sb.append(extractAddress(item));
    }
    return sb.toString();
  }

  // ************************************** PRIVATE METHODS **************************************
  private String getDisplayName(String sAddress) {
    // Returns the text before the first '<', decoded by StringUtil.decodeName, as the display
    // name; an address with no '<' is returned whole. For "A" <a1> the text "A"  before the
    // bracket is what gets decoded.
    if (sAddress.indexOf("<") >= 0) {
      return StringUtil.decodeName(sAddress.substring(0, sAddress.indexOf("<")));
    } else {
      return sAddress;
    }
  }

  /**
   * Type 0 lines get the client prefix, 1 the server prefix and 2 the status prefix; any other
   * type gets none. Nothing is logged unless showlog was set, nor when settings is null.
   */
  private void logProtocol(MailRecord settings, int type, String s) {
    if (!showLog) {
      return;
    }
    String pre = "";
    if (type == 0) {
      pre = "IMAP Client: ";
    } else if (type == 1) {
      pre = "IMAP Server: ";
    } else if (type == 2) {
      pre = "IMAP Status: ";
    }

    try {
      if (settings != null) {
        // The log file setting is read again on each call. With a file the line goes to the
        // connection's logger at level 2 for status lines and 3 otherwise; without one it is added
        // to the settings as log#. Any exception here is swallowed so that logging cannot fail the
        // operation it reports on.
        logFile = settings.get("logfile");
        // The connection's logger keeps its own file; the line's module follows its type.
        LogCategory category = type == 0 ? LogCategory.CLIENT : type == 1 ? LogCategory.SERVER : LogCategory.GENERAL;
        // hide the credentials of the login command, in the logfile and in the log# output alike
        if (connecting && type == 0 && s.contains("LOGIN")) {
          s = "LOGIN *****";
        }
        if (!StringUtil.isBlank(logFile)) {
          Logger logger = connection.getLogger();
          logger.log(type == 2 ? 2 : 3, category, pre + s);
        } else {
          settings.put("log#", pre + s);
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Takes the text after the first '<' and drops the final character, which for a value ending in
   * '>' is that bracket: A <a1> gives a1. Input without '<' is returned as it is.
   */
  public String extractAddress(String s) {
    if (s.indexOf("<") >= 0) {
      s = s.substring(s.indexOf("<") + 1);
      s = s.substring(0, s.length() - 1);
    }

    return s;
  }

  // ************************************** PUBLIC OPERATIONS **************************************
  public void addFlags() throws ProcessingException {
    // The mail operations share one shape: connect, set the quoted mailbox, act, set success,
    // release in finally, and add the output value only after release, which an exception skips
    // because it is rethrown wrapped.
    try {
      connect();
      imap.setMailbox("\"" + config.get("mailbox") + "\"");
      imap.openMailbox();
      imap.setMessageId(config.get("id"));
      // buildFlagList turns Seen,Flagged into \Seen \Flagged, the form applyFlags is given here.
      imap.applyFlags(buildFlagList(config.get("flags")));
      config.put("success", "true");
    } catch (Exception e) {
      Log.error(e);
      throw Errors.wrap(e);
    } finally {
      releaseConnection();
    }
    addOutputValue("Message flags added correctly.", null);
  }

  public void setFlags() throws ProcessingException {
    try {
      connect();
      imap.setMailbox("\"" + config.get("mailbox") + "\"");
      imap.openMailbox();
      imap.setMessageId(config.get("id"));
      // The existing flags are replaced by an empty list before the new list is applied, which is
      // what makes this call a set rather than an add.
      imap.setFlagList("");
      imap.commitFlags();
      imap.applyFlags(buildFlagList(config.get("flags")));
      config.put("success", "true");
    } catch (Exception e) {
      Log.error(e);
      throw Errors.wrap(e);
    } finally {
      releaseConnection();
    }
    addOutputValue("Message flags set correctly.", null);
  }

  public void setLabels() throws ProcessingException {
    try {
      connect();

      imap.setMailbox("\"" + config.get("mailbox") + "\"");
      imap.openMailbox();
      imap.setMessageId(config.get("id"));
      // The three settings reach the session in this order: an empty label list, the reset, then
      // the configured labels.
      imap.config("GmailMessageLabels=()");
      imap.config("GmailResetMessageLabels");
      imap.config("GmailAddMessageLabels=" + config.get("labels"));
      config.put("success", "true");
    } catch (Exception e) {
      Log.error(e);
      throw Errors.wrap(e);
    } finally {
      releaseConnection();
    }
    addOutputValue("Message labels set correctly.", null);
  }

  public void addLabels() throws ProcessingException {
    try {
      connect();
      imap.setMailbox("\"" + config.get("mailbox") + "\"");
      imap.openMailbox();
      imap.setMessageId(config.get("id"));
      imap.config("GmailAddMessageLabels=" + config.get("labels"));
      config.put("success", "true");
    } catch (Exception e) {
      Log.error(e);
      throw Errors.wrap(e);
    } finally {
      releaseConnection();
    }
    addOutputValue("Message labels set correctly.", null);
  }

  public void deleteLabels() throws ProcessingException {
    try {
      connect();
      imap.setMailbox("\"" + config.get("mailbox") + "\"");
      imap.openMailbox();
      imap.setMessageId(config.get("id"));
      // Writes the same labels setting addLabels uses, then issues GmailUnsetMessageLabels; that
      // second call is what separates this operation from addLabels.
      imap.config("GmailAddMessageLabels=" + config.get("labels"));
      imap.config("GmailUnsetMessageLabels");
      config.put("success", "true");
    } catch (Exception e) {
      Log.error(e);
      throw Errors.wrap(e);
    } finally {
      releaseConnection();
    }
    addOutputValue("Message labels delete correctly.", null);
  }

  /**
   * Read by connect, buildConnectionKey, fetchMessages, attachmentName and addMessageOutput; set
   * it before the operation runs, since both the pool key and the fetch items depend on it.
   */
  public void setGmailMode(boolean gmail) {
    this.gmailMode = gmail;
  }

  /**
   * Makes onMessage store the session's message id when showMsgId is off, and makes
   * addMessageOutput output it as msgid outside Gmail mode.
   */
  public void setIncludeMsgId(boolean val) {
    this.includeMsgId = val;
  }

  public void createMailbox() throws ProcessingException {
    try {
      connect();
      imap.setMailbox("\"" + config.get("mailbox") + "\"");
      imap.createMailbox();
      config.put("success", "true");
    } catch (Exception e) {
      Log.error(e);
      throw Errors.wrap(e);
    } finally {
      releaseConnection();
    }
    addOutputValue("Mailbox created successfully.", null);
  }

  public void deleteMessage() throws ProcessingException {
    try {
      connect();
      imap.setMailbox("\"" + config.get("mailbox") + "\"");
      imap.openMailbox();
      imap.setMessageId(config.get("id"));
      // The message is marked deleted and then expunged in the same mailbox; if marking fails, the
      // exception skips the expunge.
      imap.markDeleted();
      imap.expunge();
      config.put("success", "true");
    } catch (Exception e) {
      Log.error(e);
      throw Errors.wrap(e);
    } finally {
      releaseConnection();
    }
    addOutputValue("Message Successfully Deleted", null);
  }

  public void deleteMailbox() throws ProcessingException {
    try {
      connect();
      imap.setMailbox("\"" + config.get("mailbox") + "\"");
      imap.deleteMailbox();
      config.put("success", "true");
    } catch (Exception e) {
      Log.error(e);
      throw Errors.wrap(e);
    } finally {
      releaseConnection();
    }
    addOutputValue("Mailbox deleted successfully.", null);
  }

  public void getMailboxInfo() throws ProcessingException {
    try {
      connect();
      // The name goes to the session without the quotes the other operations add, and config's
      // mailbox is then overwritten with the name the session reports, which is also the output
      // value.
      imap.setMailbox(config.get("mailbox"));
      imap.openMailbox();
      config.put("mailbox", imap.getMailboxName());
      config.put("messagecount", "" + imap.getMessageCount());
      config.put("unreadmessagecount", "" + imap.getUnreadCount());
      config.put("mailboxflags", imap.getMailboxFlags());
    } catch (Exception e) {
      Log.error(e);
      throw Errors.wrap(e);
    } finally {
      releaseConnection();
    }
    addOutputValue(config.get("mailbox"), null);
  }

  public void getMessagePart() throws ProcessingException {
    try {
      connect();
      // At least one of partid and partfilename must be set; onPartDetail matches parts on either
      // one, ignoring case.
      partId = config.get("partid");
      partFilename = config.get("partfilename");
      if (StringUtil.isBlank(partId) && StringUtil.isBlank(partFilename)) {
        throw ErrorMessages.newError(393219, ErrorCategory.SQL, "Either partid or partfilename must be defined.");
      }
      // With partFetchMode off, onPartDetail records a part outside a fetch only when it matches
      // the request, so the MessageInfo built by onMessage normally carries just the matching
      // parts.
      partFetchMode = false;
      imap.setSimpleMode(true);
      imap.setUidMode(ValueParser.parseBooleanValue(config.get("uidmode")));
      imap.setMailbox("\"" + config.get("mailbox") + "\"");
      imap.openMailbox();
      imap.setMessageId(config.get("id"));
      // messages is cleared so the count check and the output below see only this fetch's message.
      messages.clear();
      imap.fetchMessageInfo();
      if (imap.getFoundCount() == 0) {
        throw ErrorMessages.newError(393220, ErrorCategory.SQL, "Email Id was not found.");
      }
      imap.setOverwrite(StringUtil.toBoolean(config.get("overwrite"), false));

      // Output goes out only when exactly one message came back. The loop writes each recorded
      // part in turn, so the values of the last one remain.
      if (messages.size() == 1) {
        addMessageOutput((MessageInfo) messages.get(0), true);
        // ContentType, FileName and Size are the found part's.
        for (Object found : ((MessageInfo) messages.get(0)).parts) {
          config.put("contenttype", ((MessagePart) found).contentType);
          config.put("filename", ((MessagePart) found).fileName);
          config.put("size", "" + ((MessagePart) found).size);
        }
      }

      // The local file is reset before it is set, so a path left on a reused pooled session does
      // not send this part to a file.
      imap.setLocalFile("");
      if (!StringUtil.isBlank(config.get("localfile"))) {
        imap.setLocalFile(config.get("localfile"));
      }
      // partId here may be the id onPartDetail matched from the file name: a request for
      // partfilename b.pdf selects part 2 when that part carries that name.
      imap.selectPart(partId);
      // Content is the local file path when the part was saved to a file, the StringUtil.encode
      // form of the decoded bytes for the imapgetpart operation, and the body text otherwise.
      if (!StringUtil.isBlank(config.get("localfile"))) {
        config.put("content", config.get("localfile"));
      } else if (config.get("operation").toLowerCase().equals("imapgetpart")) {
        config.put("content", StringUtil.encode(imap.getDecodedBytes()));
      } else {
        config.put("content", imap.getBody());
      }
    } catch (Exception e) {
      Log.error(e);
      throw Errors.wrap(e);
    } finally {
      releaseConnection();
    }
    // The output names the configured partid, not the id matched above, so a request by file name
    // alone reports that configured value.
    addOutputValue("Message Part " + config.get("partid"), "Message part " + config.get("partid"));
  }

  public void listMailboxes() throws ProcessingException {
    try {
      try {
        connect();

        // A fresh list, so onFolder, called by the session during the listing, collects only this
        // listing's names.
        mailboxNames = new Vector();
        imap.setMailbox(config.get("searchcriteria"));
        if (ValueParser.parseBooleanValue(config.get("subscribedonly"))) {
          imap.listSubscribed();
        } else {
          imap.listMailboxes();
        }
      } catch (Exception e) {
        Log.error(e);
        throw Errors.wrap(e);
      }

      // Each listed name becomes one output. Unless outputMailboxOnly is set the mailbox is opened
      // for its counts and flags; a failure for one mailbox is logged and the listing moves on to
      // the next.
      for (int i = 0; i < mailboxNames.size(); i++) {
        String name = (String) mailboxNames.get(i);
        String flags = mailboxFlags.get(name);

        config.put("mailbox", name);
        if (flags != null) {
          config.put("mailboxFlags", flags);
        }

        if (!StringUtil.toBoolean(config.get("outputMailboxOnly"), false)) {
          try {
            imap.setMailbox(name);
            imap.openMailbox();
            config.put("messages", "" + imap.getMessageCount());
            config.put("recent", "" + imap.getUnreadCount());
            config.put("flags", imap.getMailboxFlags());
          } catch (Exception e) {
            Log.error(e);
          }
        }
        addOutputValue(name, null);
      }
    } finally {
      releaseConnection();
    }
  }

  /**
   * Builds a descending list of message sequence numbers for the requested page and hands it to
   * fetchMessages. Example: 100 messages, itemsperpage 10 and startpageindex 2 give startPageIndex
   * 20, startIndex 80, nextPageIndex 3 and the ten numbers 80,79,...,71. With 25 messages the same
   * request gives startIndex 5, and since 20+10 reaches 25 only 5,4,3,2,1 are taken, with
   * nextPageIndex -1.
   */
  public void listMessages(boolean html) throws ProcessingException {
    try {
      connect();
      boolean uidMode = ValueParser.parseBooleanValue(config.get("uidmode"));

      if (!StringUtil.isBlank(config.get("startid"))) {
        startIndex = StringUtil.getIntValue(config, "startid", "_imap:listmessages");
      }
      if (!StringUtil.isBlank(config.get("maxitems"))) {
        maxItems = StringUtil.getIntValue(config, "maxitems", "_imap:listmessages");
      }

      // Every page selects the mailbox: a kept-alive session may have served other ops in between.
      {
        imap.setUidMode(uidMode);
        imap.setSortCriteria(config.get("sortcriteria"));
        imap.setMailbox("\"" + config.get("mailbox") + "\"");
        imap.openMailbox();
      }

      int messageCount = 0;

      int itemsPerPage = 0;
      int startPageIndex = 0;
      // Zero or less means every message in the mailbox; a larger limit is cut to the message
      // count, e.g. maxitems 500 in a mailbox of 120 becomes 120.
      if (maxItems <= 0) {
        maxItems = imap.getMessageCount();
      } else {
        if (maxItems > imap.getMessageCount()) {
          maxItems = imap.getMessageCount();
        }
      }

      if (!StringUtil.isBlank(config.get("itemsperpage")) && ValueParser.parseIntValue(config.get("itemsperpage")) > 0) {
        itemsPerPage = ValueParser.parseIntValue(config.get("itemsperpage"));
        if (!StringUtil.isBlank(config.get("startpageindex"))) {
          startPageIndex = (ValueParser.parseIntValue(config.get("startpageindex")) * itemsPerPage);

          // set new startIndex to get correct messages for paging
          startIndex = imap.getMessageCount() - startPageIndex;

          // set next page index
          nextPageIndex = ValueParser.parseIntValue(config.get("startpageindex")) + 1;
        } else {
          startIndex = imap.getMessageCount();

          nextPageIndex = 1;
        }

        // The last page is the one whose end reaches maxItems; it takes only what remains,
        // maxItems minus startPageIndex.
        if (startPageIndex + ValueParser.parseIntValue(config.get("itemsperpage")) >= maxItems) {
          // get last page items
          messageCount = maxItems - startPageIndex;

          // set to -1 since last page
          nextPageIndex = -1;
        } else {
          messageCount = ValueParser.parseIntValue(config.get("itemsperpage"));

        }
      } else {
        // Without paging the list starts at the newest sequence number and takes maxItems of them,
        // e.g. 50 messages and maxitems 3 give 50,49,48.
        startIndex = imap.getMessageCount();

        nextPageIndex = -1;

        messageCount = maxItems;
      }

      String uids = "";
      // Counts down from startIndex but never below 1, so a page that would run past the oldest
      // message ends early.
      for (int i = startIndex, j = 0; i > 0; i--) {

        if (j < messageCount) {
          uids += (j > 0) ? "," : "";
          uids += i;
          j++;
        } else {
          break;
        }
      }

      // In uid mode the listing takes these messages' UIDs.
      fetchMessages(uidMode && !uids.isEmpty() ? imap.getUids(uids) : uids, html);
    } catch (Exception e) {
      Log.error(e);
      throw Errors.wrap(e);
    } finally {
      releaseConnection();
    }
  }

  public void moveMessages() throws ProcessingException {
    try {
      connect();
      imap.setMailbox("\"" + config.get("mailbox") + "\"");
      imap.openMailbox();
      imap.setMessageId(config.get("id"));
      // Switches to the destination for the copy, then reselects the source so the copied messages
      // are marked deleted and expunged there.
      imap.setMailbox("\"" + config.get("destination") + "\"");
      // The copy happens before any delete, so a failed copy throws before the source messages are
      // marked.
      imap.copyMessages();
      imap.setMailbox("\"" + config.get("mailbox") + "\"");
      imap.markDeleted();
      imap.expunge();
      config.put("success", "true");
    } catch (Exception e) {
      Log.error(e);
      throw Errors.wrap(e);
    } finally {
      releaseConnection();
    }
    addOutputValue("Message(s) moved successfully.", null);
  }

  /**
   * When data is given it is saved as it stands; otherwise a message is assembled here from the
   * header fields, the html or text body and the attachments, with CRLF line ends, and saved to
   * the mailbox with the configured flags.
   */
  public void putMessage() throws ProcessingException {
    try {
      connect();
      String data = "";
      String header = "";

      imap.setMailbox("\"" + config.get("mailbox") + "\"");
      imap.openMailbox();
      imap.setFlagList(buildFlagList(config.get("flags")));
      if (!StringUtil.isBlank(config.get("data"))) {
        imap.setMessage(config.get("data"));
      } else {
        MessageBuilder msg = new MessageBuilder();
        msg.config("DetectThreadInterrupt=true");
        ConnectionContext ctx = (ConnectionContext) config.getObject("connection");
        ConnectionFactory.configure(msg, ctx);
        socketFactory = ConnectionFactory.create(ctx);
        msg.config("SSLIncludeCertChain=true");
        activeClient = msg;

        // Importance, priority and sensitivity map fixed words, compared in lower case, to the
        // numbers the builder takes; a word not listed makes no call and leaves the builder's own
        // value.
        String sTemp = StringUtil.valueOrDefault(config.get("importance"), "UNSPECIFIED").toLowerCase();
        if (sTemp.equals("unspecified")) {
          msg.setImportance(0);
        } else if (sTemp.equals("high")) {
          msg.setImportance(1);
        } else if (sTemp.equals("normal")) {
          msg.setImportance(2);
        } else if (sTemp.equals("low")) {
          msg.setImportance(3);
        }

        sTemp = StringUtil.valueOrDefault(config.get("priority"), "UNSPECIFIED").toLowerCase();
        if (sTemp.equals("unspecified")) {
          msg.setPriority(0);
        } else if (sTemp.equals("normal")) {
          msg.setPriority(1);
        } else if (sTemp.equals("urgent")) {
          msg.setPriority(2);
        } else if (sTemp.equals("nonurgent")) {
          msg.setPriority(3);
        }

        sTemp = StringUtil.valueOrDefault(config.get("sensitivity"), "UNSPECIFIED").toLowerCase();
        if (sTemp.equals("unspecified")) {
          msg.setSensitivity(0);
        } else if (sTemp.equals("personal")) {
          msg.setSensitivity(1);
        } else if (sTemp.equals("private")) {
          msg.setSensitivity(2);
        } else if (sTemp.equals("companyconfidential")) {
          msg.setSensitivity(3);
        }

        String ccValue = config.get("cc");
        if (!StringUtil.isBlank(ccValue)) {
          msg.setCc(ccValue);
        }
        if (!StringUtil.isBlank(config.get("from"))) {
          msg.setFrom(config.get("from"));
        }
        if (!StringUtil.isBlank(config.get("to"))) {
          msg.setTo(config.get("to"));
        }

        // The builder supplies the Cc, From and To lines; Bcc and Subject are appended by hand as
        // CRLF-ended lines, and a Subject line is always written, empty when none was given.
        header = msg.getHeaders();

        if (!StringUtil.isBlank(config.get("bcc"))) {
          header += "Bcc: " + config.get("bcc") + "\r\n";
        }
        String subjectValue = config.get("subject");
        if (!StringUtil.isBlank(subjectValue)) {
          header += "Subject: " + subjectValue + "\r\n";
        } else {
          header += "Subject:\r\n";
        }

        String html = config.get("html");
        String text = config.get("text");
        int attachmentCount = config.count("attachment");

        MimePart[] partsArray = null;
        // With html the body is a multipart/alternative of a plain-text version, derived from the
        // html by TextBuilder, and the html itself, both as UTF-8.
        if (!StringUtil.isBlank(html)) {
          MimePart[] alternativePartsArray = new MimePart[2];
          TextBuilder messageText = new TextBuilder();
          messageText.config("DetectThreadInterrupt=true");
          messageText.setText(html);

          // Plain Text body
          MimePart part = alternativePartsArray[0] = new MimePart();
          part.setData(StringUtil.toBytes(messageText.getText(), "utf-8"));
          part.setType("text/plain");
          part.setEncoding(1);
          part.setCharset("charset=\"UTF-8\"");

          // HTML body
          part = alternativePartsArray[1] = new MimePart();
          part.setData(StringUtil.toBytes(html, "utf-8"));
          part.setType("text/html");
          part.setEncoding(1);
          part.setCharset("charset=\"UTF-8\"");

          MultiPart mime = MimeFactory.create(alternativePartsArray, "multipart/alternative");
          partsArray = new MimePart[attachmentCount + 1];

          part = partsArray[0] = new MimePart();
          // multipart if we have attachments, complete MIME otherwise
          if (attachmentCount > 0) {
            // With attachments the alternative block becomes the first part of the outer
            // multipart, so its content and headers go into that part.
            part.setData(mime.getContent());
            part.setEncoding(4);
            part.setBody(mime.getHeaders());
          } else {
            // Without attachments the alternative block is the whole body: its headers join the
            // message headers and the configured text is replaced by a MIME preamble followed by
            // the block's content.
            header += mime.getHeaders();
            text = "This is a message encoded in MIME format.\r\n\r\n" + StringUtil.decodeText(mime.getContent(), "utf-8");
          }
        } else if (attachmentCount > 0 && !StringUtil.isBlank(text)) {
          // Text plus attachments puts the text in part 0; text alone, with no html and no
          // attachments, is used as the body unchanged.
          partsArray = new MimePart[attachmentCount + 1];

          // Plain Text body
          MimePart part = partsArray[0] = new MimePart();
          part.setData(StringUtil.toBytes(text, "utf-8"));
          part.setType("text/plain");
          part.setEncoding(1);
          part.setCharset("charset=\"UTF-8\"");
        }
        // Attachments fill the slots after an existing body part. For html with two attachments
        // partsArray has length 3, j starts at 1 and attachment items 0 and 1 go to slots 1 and 2;
        // with no body part j starts at 0.
        if (attachmentCount > 0) {
          int j = 0;
          if (partsArray == null) {
            partsArray = new MimePart[attachmentCount];
          } else {
            j = 1;
          }
          for (int i = 0; j < partsArray.length; j++, i++) {
            MimePart part = partsArray[j] = new MimePart();
            part.setName(config.getItem("attachment", i));
            // The part's file name is looked up in config under the attachment item's own value;
            // data comes from the matching attachmentdata item, decoded by StringUtil.decode, and
            // a part without that item gets no data here.
            part.setFileName(StringUtil.getValue(config, config.getItem("attachment", i)));
            if (!StringUtil.isBlank(config.getItem("attachmentdata", i))) {
              part.setData(StringUtil.decode(config.getItem("attachmentdata", i)));
            }
            part.setDisposition("attachment");
          }
          MultiPart mime = MimeFactory.create(partsArray);
          header += mime.getHeaders();
          text = StringUtil.decodeText(mime.getContent(), "utf-8");
        }
        // The blank line separates the header block, whose lines end in CRLF, from the body.
        data = header + "\r\n" + text;
        imap.setMessage(data);
      }

      imap.saveMessage();
      config.put("success", "true");
    } catch (Exception e) {
      Log.error(e);
      throw Errors.wrap(e);
    } finally {
      releaseConnection();
    }
    addOutputValue("Message successfully put to " + config.get("mailbox"), null);
  }

  public void removeFlags() throws ProcessingException {
    try {
      connect();
      imap.setMailbox("\"" + config.get("mailbox") + "\"");
      imap.openMailbox();
      imap.setMessageId(config.get("id"));
      // The listed flags become the session's flag list and clearFlags removes them from the
      // message.
      imap.setFlagList(buildFlagList(config.get("flags")));
      imap.clearFlags();
      config.put("success", "true");
    } catch (Exception e) {
      Log.error(e);
      throw Errors.wrap(e);
    } finally {
      releaseConnection();
    }
    addOutputValue("Message flags removed correctly.", null);
  }

  // Flags various
  private String buildFlagList(String sList) {
    // Each item is escaped and prefixed with a backslash and items are separated by single spaces:
    // Seen,Deleted gives \Seen \Deleted. The result feeds addFlags, setFlags, putMessage and
    // removeFlags.
    String[] flags = StringUtil.splitList(sList, ",");
    StringBuilder flagsBuilder = new StringBuilder();
    for (int i = 0; i < flags.length; i++) {
      flagsBuilder.append("\\").append(StringUtil.escape(flags[i]));
      if (i < flags.length - 1) {
        flagsBuilder.append(" ");
      }
    }
    return flagsBuilder.toString();
  }

  public void renameMailbox() throws ProcessingException {
    try {
      connect();
      imap.setMailbox("\"" + config.get("mailbox") + "\"");
      // Only the current name is quoted; the new name goes to the session as given.
      imap.renameTo(config.get("newname"));
      config.put("success", "true");
    } catch (Exception e) {
      Log.error(e);
      throw Errors.wrap(e);
    } finally {
      releaseConnection();
    }
    addOutputValue("Mailbox renamed successfully.", null);
  }

  public void searchFolders() throws ProcessingException {
    String mailbox = config.get("mailbox");
    try {
      try {
        connect();

        // listingMode stays on until the finally block, so every output row carries its mailbox as
        // location.
        listingMode = true;
        imap.setMailbox(mailbox);
        // A wildcard names no mailbox to open: searchMailboxes opens each mailbox it finds.
        if (!(mailbox.endsWith(".*") || mailbox.equalsIgnoreCase("*"))) {
          imap.openMailbox();
        }
        imap.setSortCriteria(config.get("sortcriteria"));
      } catch (Exception e) {
        Log.error(e);
        throw Errors.wrap(e);
      }
      // The same wildcard test as above picks the path: * or a name ending in .* searches several
      // mailboxes, e.g. INBOX.* searches INBOX and then every mailbox listed under that pattern.
      if (mailbox.endsWith(".*") || mailbox.equalsIgnoreCase("*")) {
        searchMailboxes(imap, mailbox);
      } else {
        listFolderMessages(imap.getMailboxName());
      }
    } finally {
      listingMode = false;
      releaseConnection();
    }

  }

  /**
   * The imap parameter is the connector's own session, passed in by searchFolders.
   */
  private void searchMailboxes(ImapSession imap, String mailbox) throws ProcessingException {
    // Search all mailboxes
    imap.setMailbox("\"" + mailbox + "\"");
    imap.listMailboxes();

    // For a name ending in .* the part before it is listed first as a mailbox of its own, then
    // each mailbox the listing returned, in the session's order.
    if (mailbox.endsWith(".*")) {
      listFolderMessages(mailbox.substring(0, mailbox.length() - 2));
    }

    for (int i = 0; i < imap.getMailboxCount(); i++) {
      listFolderMessages(imap.getMailbox(i));
    }
  }

  /**
   * Lists one mailbox: finds the message ids, cuts out the requested page and fetches it through
   * fetchMessages. While inFetch is on, the search's onMessage events fill this.messages.
   */
  private void listFolderMessages(String name) throws ProcessingException {
    try {
      StringBuilder data = new StringBuilder();
      StringBuilder uids = new StringBuilder();

      imap.setMailbox("\"" + name + "\"");

      if (StringUtil.isBlank(config.get("messagestolist"))) {
        // The search runs with FetchAfterSearch off; the messages are fetched afterwards by
        // fetchMessages, for the kept ids only.
        imap.config("FetchAfterSearch=False");
        inFetch = true;
        messages.clear();
        // Each mailbox is searched without the limit the mailbox before it left behind.
        maxItems = 0;
        imap.selectAllMessages();
        imap.searchCommand(config.get("searchcriteria"));
        inFetch = false;

        if (!StringUtil.isBlank(config.get("maxitems"))) {
          maxItems = StringUtil.getIntValue(config, "maxitems", "imap:listmessages");
        }

        if (maxItems <= 0) {
          maxItems = imap.getMessageCount();
        }

        // Only need to list the message id
        for (int i = messages.size() - 1, j = 0; i >= 0 && (j < maxItems || maxItems <= 0); i--, j++) {
          // Ids are taken from the end of the search results backwards, up to maxItems: results
          // 3,7,9,12 with maxitems 2 give 12,9.
          uids.append(uids.length() == 0 ? "" : ",").append(((MessageInfo) messages.get(i)).id);
        }

        // Stored so addMessageOutput returns it as messagestolist; a later call that passes it
        // back as messagestolist skips the search and pages through the same ids.
        messagesToList = uids.toString();
      } else {
        uids.append((config.get("messagestolist")));
      }

      // Paging picks a slice of the id list: ids 12,9,7,3,1 with itemsperpage 2 and startpageindex
      // 1 give 7,3 and next page 2; startpageindex 2 gives 1 and next page -1, because the end
      // index 6 passes the 5 ids.
      if (!StringUtil.isBlank(config.get("itemsperpage")) && ValueParser.parseIntValue(config.get("itemsperpage")) > 0) {
        int itemsPerPage = ValueParser.parseIntValue(config.get("itemsperpage"));
        int startPageIndex = 0;
        int lastIndex = 0;
        if (!StringUtil.isBlank(config.get("startpageindex"))) {
          startPageIndex = (ValueParser.parseIntValue(config.get("startpageindex")) * itemsPerPage);

          // set next page index
          nextPageIndex = ValueParser.parseIntValue(config.get("startpageindex")) + 1;
        } else {
          startPageIndex = 0;
          nextPageIndex = 1;
        }
        // find last item for pages
        lastIndex = (startPageIndex + itemsPerPage);
        String[] messageIds = StringUtil.split(uids.toString(), false, ",");

        if (lastIndex >= messageIds.length) {
          lastIndex = messageIds.length;
          // for last item for pages
          nextPageIndex = -1;
        }

        for (int i = startPageIndex; i < lastIndex && i < messageIds.length; i++) {
          // only need to store the correct message ids for page
          data.append(data.length() == 0 ? "" : ",").append(messageIds[i]);
        }
      } else {
        data = uids;
      }

      // IsHtml chooses between html and plain text parts in fetchMessages and defaults to html.
      fetchMessages(data.toString(), StringUtil.toBoolean(config.get("IsHtml"), true));
    } catch (Exception e) {
      Log.error(e);
      throw Errors.wrap(e);
    }
  }

  /**
   * Fetches the given comma-separated ids. onMessage and onPartDetail fill this.messages during
   * the fetch. Bodies and attachments are loaded only when IncludeMessage or DownloadAttachments
   * is set. The results are then written out, one output per message. A MailException is logged
   * as a warning and ends the call without output.
   */
  public void fetchMessages(String messages, boolean html) throws ProcessingException {
    try {
      boolean downloadAttachments = StringUtil.toBoolean(config.get("DownloadAttachments"), false);
      boolean overwrite = StringUtil.toBoolean(config.get("Overwrite"), false);
      boolean includeMessage;
      // A value for IncludeMessage in the query options wins over the config setting.
      if ((query != null) && (query.getOptions() != null)
          && ConnectionStringParser.find(query.getOptions().getValues(), "IncludeMessage") != null) {
        includeMessage = StringUtil.toBoolean(ConnectionStringParser.find(query.getOptions().getValues(), "IncludeMessage"), false);
      } else {
        includeMessage = StringUtil.toBoolean(config.get("IncludeMessage"), false);
      }
      // These are the fetch items for each message; Gmail mode below replaces them with the same
      // list plus the X-GM items its show flags ask for.
      imap.config("FetchOption=(FLAGS INTERNALDATE RFC822.SIZE ENVELOPE BODYSTRUCTURE)");
      imap.setMessageId(messages);

      // In Gmail mode the three show flags default to true and are kept in fields, because
      // onMessage and addMessageOutput read them later; outside Gmail mode they keep their
      // previous values.
      if (gmailMode) {
        if (query != null && query.getOptions() != null && ConnectionStringParser.find(query.getOptions().getValues(), "showlabels") != null) {
          this.showLabels = StringUtil.toBoolean(
              ConnectionStringParser.find(query.getOptions().getValues(), "showlabels"), true);
        } else {
          this.showLabels = StringUtil.toBoolean(config.get("showlabels"), true);
        }
        if (query != null && query.getOptions() != null && ConnectionStringParser.find(query.getOptions().getValues(), "showthreadid") != null) {
          this.showThreadId = StringUtil.toBoolean(
              ConnectionStringParser.find(query.getOptions().getValues(), "showthreadid"), true);
        } else {
          this.showThreadId = StringUtil.toBoolean(config.get("showthreadid"), true);
        }
        if (query != null && query.getOptions() != null && ConnectionStringParser.find(query.getOptions().getValues(), "showmsgid") != null) {
          this.showMsgId = StringUtil.toBoolean(
              ConnectionStringParser.find(query.getOptions().getValues(), "showmsgid"), true);
        } else {
          this.showMsgId = StringUtil.toBoolean(config.get("showmsgid"), true);
        }
        String option = "FLAGS INTERNALDATE RFC822.SIZE ENVELOPE BODYSTRUCTURE";
        if (showLabels) {
          option += " X-GM-LABELS";
        }
        if (showThreadId) {
          option += " X-GM-THRID";
        }
        if (showMsgId) {
          option += " X-GM-MSGID";
        }
        imap.config("FetchOption=(" + option + ")");
      }

      // inFetch makes onPartDetail record every part; this.messages and messageCounter start over
      // so onMessage indexes the Gmail items from zero.
      inFetch = true;
      this.messages.clear();
      messageCounter = 0;

      // An empty id list skips the fetch and leaves this.messages empty, so no output is made.
      if (!messages.equals("")) {
        try {
          imap.fetchSearchResults();
          imap.fetchMessageInfo();
        } catch (Exception e) {
          Log.error(e);
          if (StringUtil.contains(StringUtil.getMessage(e), "IMAP protocol error. 6 BAD Could not parse command.", true)) {
            // log the error and keep the messages gathered so far
            logProtocol(config, 2, StringUtil.getMessage(e));
          } else {
            throw Errors.wrap(e);
          }
        }
      }

      inFetch = false;

      // In Gmail mode the call ends without output when the session's found count is zero.
      if (gmailMode && imap.getFoundCount() == 0) {
        return;
      }

      // Without a request for bodies or attachments, only messages lacking a matching text part
      // get the extra fetch, and only a text body earns an attachment name.
      if (!includeMessage && !downloadAttachments) {
        // a message without a matching text part may carry its body as an attachment
        for (int i = 0; i < this.messages.size(); i++) {
          MessageInfo info = (MessageInfo) this.messages.get(i);
          if (StringUtil.isBlank(firstTextPartId(info, html))) {
            // The body of this message is read so that PartInfo describes it.
            imap.setMessageId(info.id);
            imap.fetchHeaders();
            PartInfo partInfo = PartInfo.of(imap);
            if (partInfo.isText) {
              info.attachments = attachmentName(info, partInfo);
            }
          }
        }
      } else {
        // The folder from config wins; the query option is used only when config leaves it blank.
        // Backslashes become slashes and a trailing slash is added, so out\att becomes out/att/.
        String attachmentFolder = StringUtil.valueOrDefault(config.get("AttachmentFolder"), "");
        if (StringUtil.isBlank(attachmentFolder) && query != null && query.getOptions() != null) {
          attachmentFolder = StringUtil.valueOrDefault(ConnectionStringParser.find(query.getOptions().getValues(), "AttachmentFolder"), "");
        }

        String emlFolder = StringUtil.valueOrDefault(config.get("EMLFolder"), "");
        if (StringUtil.isBlank(emlFolder) && query != null && query.getOptions() != null) {
          emlFolder = StringUtil.valueOrDefault(ConnectionStringParser.find(query.getOptions().getValues(), "EMLFolder"), "");
        }

        if (attachmentFolder.contains("\\")) {
          attachmentFolder = attachmentFolder.replaceAll("\\\\", "/");
        }
        if (!StringUtil.isBlank(attachmentFolder) && !attachmentFolder.endsWith("/")) {
          attachmentFolder += "/";
        }
        if (emlFolder.contains("\\")) {
          emlFolder = emlFolder.replaceAll("\\\\", "/");
        }
        if (!StringUtil.isBlank(emlFolder) && !emlFolder.endsWith("/")) {
          emlFolder += "/";
        }

        // keep raw headers when saving eml files or when header decoding is turned off
        if (StringUtil.isBlank(emlFolder) && StringUtil.toBoolean(config.get("AutoDecodeHeaders"), true)) {
          ;
        } else {
          imap.config("AutoDecodeHeaders=False");
        }

        // FetchTextAndHeaders is turned on when there is neither an attachment folder nor an
        // attachment download, that is when only the message text was asked for.
        if (StringUtil.isBlank(attachmentFolder) && !downloadAttachments) {
          imap.config("FetchTextAndHeaders=true");
        }

        // AutoDecodeText off keeps raw part data for the reads below; it is turned on only around
        // the read of the text part.
        imap.setSimpleMode(true);
        imap.config("AutoDecodeText=False");
        PartInfo partInfo;
        MessageInfo info;
        // Both modes stay on for the per-message fetches below: onMessage then records no new
        // entries, and onPartDetail, with inFetch off, records no parts.
        attachmentFetchMode = true;
        partFetchMode = true;

        for (int i = 0; i < this.messages.size(); i++) {
          info = (MessageInfo) this.messages.get(i);
          String attachmentSubFolder = "";
          // Attachments of each message go to a subfolder named after its Gmail message id when
          // present, otherwise its id, e.g. out/att/42/.
          if (StringUtil.toBoolean(config.get("OrganizeAttachmentsInSubfolders"), true) && this.messages.size() > 0) {
            if (gmailMode && !StringUtil.isBlank(info.msgId)) {
              attachmentSubFolder = info.msgId + "/";
            } else {
              attachmentSubFolder = info.id + "/";
            }
          }

          String emlPrefix;
          if (gmailMode && !StringUtil.isBlank(info.msgId)) {
            emlPrefix = info.msgId;
          } else {
            emlPrefix = info.id;
          }

          // The EML file and the reads below all use the headers and body these fetches leave in
          // the session for this message.
          imap.setOverwrite(overwrite);
          imap.setMessageId(info.id);
          imap.fetchHeaders();
          imap.fetchFullBody();

          if (!StringUtil.isBlank(emlFolder)) {
            saveEmlFile(emlFolder, attachmentSubFolder, emlPrefix, overwrite);
          }

          String headers = imap.getHeaders();
          String body = imap.getBody();
          String text = null;
          String part = firstTextPartId(info, html);
          partInfo = null;
          // With no matching text part PartInfo classifies the message body. A text body is
          // cleared from body because it is offered below as an attachment instead; an encoded one
          // is base64-decoded, keeping the raw body if decoding fails.
          if (part.equals("")) {
            partInfo = PartInfo.of(imap);
            if (partInfo.isText) {
              body = "";
            } else if (partInfo.isEncoded) {
              try {
                body = StringUtil.decodeBase64(body);
              } catch (DecodeException e) {
              }
            }
          } else {
            // The text part is read decoded; the other reads keep AutoDecodeText off.
            imap.selectPart(part);
            imap.config("AutoDecodeText=True");
            text = imap.getBody();
            imap.config("AutoDecodeText=False");
          }
          // With _decodebase64email set, a body whose headers declare base64 transfer encoding is
          // decoded; a decoding failure keeps it as it was.
          if (StringUtil.toBoolean(config.get("_decodebase64email"), false)
              && imap.getHeaders().contains("Content-Transfer-Encoding: base64")) {
            try {
              body = StringUtil.decodeBase64(body);
            } catch (DecodeException e) {
            }
          }

          StringBuilder attachHeaders = new StringBuilder();

          if (downloadAttachments) {
            // Download all attachment parts
            // Find each attachment part

            int partCount = info.parts.size();

            // The synthesized part gets id 0, the message size and disposition attachment; without
            // a folder its data is the encoded decoded bytes, with one the file is written,
            // decoded first when PartInfo reports an encoded body.
            if (partCount == 0) {
              // If no parts found, but if we found a supported body, save it as an attachment
              if (partInfo != null && partInfo.isText) {
                String partFilename = attachmentName(info, partInfo);
                String partContent;
                if (StringUtil.isBlank(attachmentFolder)) {
                  partContent = StringUtil.encode(imap.getDecodedBytes());
                } else {
                  String targetFile = resolveAttachmentPath(attachmentFolder, attachmentSubFolder, partFilename, overwrite);
                  byte[] data = partInfo.isEncoded ? StringUtil.decodeBytes(imap.getRawBytes()) : imap.getRawBytes();
                  StringUtil.writeDataFile(config, data, targetFile);
                  partContent = "Saved to: " + attachmentFolder;
                }
                if (!StringUtil.isBlank(partContent)) {
                  info.parts.add(new MessagePart("0", info.size, partInfo.contentType, "attachment", partFilename));
                  ((MessagePart) info.parts.get(0)).setData(partContent);
                  info.attachments = partFilename;
                }
              }
            }
            for (int j = 0; j < partCount; j++) {
              MessagePart messagePart = (MessagePart) info.parts.get(j);
              // Only parts whose disposition is attachment are downloaded; onPartDetail lowercased
              // quoted dispositions, so a quoted ATTACHMENT qualifies too.
              if (!StringUtil.isBlank(messagePart.disposition) && messagePart.disposition.equals("attachment")) {
                // Try to retrieve the part
                String partContent;
                if (StringUtil.isBlank(attachmentFolder)) {
                  imap.selectPart(messagePart.id);
                  partContent = StringUtil.encode(imap.getDecodedBytes());
                } else {
                  String targetFile = resolveAttachmentPath(attachmentFolder, attachmentSubFolder, messagePart.fileName, overwrite);
                  // With a folder the session writes the selected part to the target file; the
                  // local file is cleared right after, so later selects are not written there too.
                  imap.setLocalFile(targetFile);
                  partContent = "Saved to: " + attachmentFolder;
                  imap.selectPart(messagePart.id);
                  imap.setLocalFile("");
                }

                if (!StringUtil.isBlank(partContent)) {
                  messagePart.setData(partContent);
                }
                // Retrieve the message part headers
                imap.fetchPartHeaders(messagePart.id);
                // Part headers collect here, each block followed by a blank line; the Content-ID
                // scan below uses those blank lines to tell the blocks apart.
                attachHeaders.append(imap.getHeaders()).append("\n\n");
              }
            }
          } else if (StringUtil.isBlank(part) && partInfo != null && partInfo.isText) {
            // Just save a reference only to the attachment part for later retrieval
            info.attachments = attachmentName(info, partInfo);
          }

          // Takes the first Content-ID of each header block, the text between < and >, and joins
          // the ids with '; '; an id on the very last line gets no trailing separator.
          String attachmentIds = "";
          String[] lines = StringUtil.split(StringUtil.join(attachHeaders), false, "\n");
          boolean inAttachment = false;
          boolean contentIdFound = false;
          for (int k = 0; k < lines.length; k++) {
            String line = lines[k];

            // Detect start of first attachment header
            if (StringUtil.isBlank(line)) {
              // Reset at end of each attachment header
              inAttachment = false;
              contentIdFound = false;
            } else {
              if (!inAttachment) {
                // First element
                inAttachment = true;
              }
            }

            if (inAttachment && !contentIdFound) {
              String[] nameValue = StringUtil.split(line, false, ":");
              String itemId = "";

              String value = nameValue.length > 1 ? nameValue[1] : "";
              if (nameValue[0].equals("Content-ID")) {
                itemId = value.substring(value.indexOf("<") + 1, value.indexOf(">"));

                if (k != lines.length - 1) {
                  attachmentIds += itemId + "; ";
                } else {
                  attachmentIds += itemId;
                }
                contentIdFound = true;
              }
            }
          }

          if (this.messages.isEmpty()) {
            throw Errors.toException(new ErrorInfo("Id specified is not valid."));
          } else {
            ((MessageInfo) this.messages.get(i)).setBody(
                new BodyInfo(body, text != null ? text : body, headers, attachHeaders.toString(), attachmentIds));
          }
        }
        // The next mailbox's search and fetch record their messages again.
        attachmentFetchMode = partFetchMode = false;
      }

      // Outputs one value per message. With pagewisepush the order is the fetch order and the last
      // message flushes; otherwise the order is reversed and the first fetched message, output
      // last, flushes. In vector mode only the flushing row carries messagestolist and
      // nextpageindex.
      pagewisePush = StringUtil.toBoolean(config.get("pagewisepush"), false);
      if (pagewisePush) {
        for (int i = 0; i < this.messages.size(); i++) {
          MessageInfo info = (MessageInfo) this.messages.get(i);
          addMessageOutput(info, i == this.messages.size() - 1);
          this.addOutputValue(info.subject, "Message id " + info.id + " (" + info.subject + ")");
        }
      } else {
        for (int i = this.messages.size() - 1; i >= 0; i--) {
          MessageInfo info = (MessageInfo) this.messages.get(i);
          addMessageOutput(info, i == 0);
          this.addOutputValue(info.subject, "Message id " + info.id + " (" + info.subject + ")");
        }
      }
    } catch (MailException e) {
      Log.warn(e);
    }
  }

  private void saveEmlFile(String path, String subfolder, String emlId, boolean overwrite) throws ProcessingException {
    //only save if an eml folder is set
    if (!StringUtil.isBlank(path + subfolder) && !StringUtil.isBlank(emlId) && !StringUtil.isBlank(path)) {
      // Writes path, subfolder, id and .eml, e.g. eml/42/42.eml, creating the folder first; an
      // existing file is kept unless overwrite is set. The file holds the session's headers, a
      // CRLF, then the raw bytes left by the preceding full body fetch.
      StringUtil.createDirectory(path + subfolder);
      if (overwrite || !StringUtil.fileExists(path + subfolder + emlId + ".eml")) {
        EmlWriter eml = new EmlWriter();
        eml.write(StringUtil.toBytes(imap.getHeaders() + "\r\n", "UTF-8"));
        eml.write(imap.getRawBytes());
        StringUtil.writeDataFile(config, eml.toBytes(), path + subfolder + emlId + ".eml");
      }
    }
  }

  /**
   * Returns the id of the first text/html part (html) or text/plain part (not html); a message
   * without an html part gives its text/plain part. It returns "" when there is none.
   */
  private static String firstTextPartId(MessageInfo info, boolean html) {
    String partId = "";
    for (MessagePart messagePart : (Vector<MessagePart>) info.parts) {
      if (html && StringUtil.matches(messagePart.contentType, "text/html")
          || !html && StringUtil.matches(messagePart.contentType, "text/plain")) {
        partId = messagePart.id;
        break;
      }
    }
    if (html && partId.equals("")) {
      return firstTextPartId(info, false);
    }

    return partId;
  }

  /**
   * Uses the file name PartInfo found; otherwise a Gmail message id plus _1, e.g. m7_1, or a new
   * id from StringUtil.newId.
   */
  private String attachmentName(MessageInfo info, PartInfo partInfo) {
    String partFilename;
    if (gmailMode && !StringUtil.isBlank(info.msgId)) {
      partFilename = StringUtil.valueOrDefault(partInfo.fileName, info.msgId + "_1");
    } else {
      partFilename = StringUtil.valueOrDefault(partInfo.fileName, StringUtil.newId());
    }
    return partFilename;
  }

  /**
   * Slashes and backslashes in the file name become underscores so the name cannot add directory
   * levels: a/b.txt becomes a_b.txt. The directory is created first; without overwrite the path
   * comes from StringUtil.uniqueFilePath for that name and directory, and its IOException is
   * wrapped.
   */
  private static String resolveAttachmentPath(String folderName, String attachmentSubFolder, String partFilename,
      boolean overwrite) throws ProcessingException {
    String targetDir = folderName + attachmentSubFolder;
    String outFilename = StringUtil.replace(partFilename, "/", "_");
    outFilename = StringUtil.replace(outFilename, "\\", "_");
    StringUtil.createDirectory(targetDir);
    String targetFile = targetDir + outFilename;
    if (!overwrite) {
      try {
        targetFile = StringUtil.uniqueFilePath(outFilename, targetDir);
      } catch (IOException e) {
        throw Errors.wrap(e);
      }
    }
    return targetFile;
  }

  /**
   * Columns are numbered by the order of the calls, and the index is written only for the first
   * message; every row must therefore be built with the same calls in the same order, or the index
   * no longer matches the rows.
   */
  private void addVectorValue(Boolean setIndex, Vector vector, String name, Object value) {
    // empty strings are stored as null
    if (value instanceof String && value.equals("")) {
      value = null;
    }
    if (setIndex) {
      vectorItemIndex.put(name, vector.size());
    }
    vector.add(value);
  }

  /**
   * Turns one MessageInfo into output: a row vector when usevectoritems is set, otherwise flat
   * config values. flush marks the last row of a batch.
   */
  private void addMessageOutput(MessageInfo info, boolean flush) throws ProcessingException {
    if (info == null) {
      return;
    }
    // strip the quotes around the mailbox name
    String location = "";
    if (listingMode) {
      location = imap.getMailboxName();
      if (location != null && location.length() >= 2 && location.startsWith("\"") && location.endsWith("\"")) {
        location = location.substring(1, location.length() - 1);
      }
    }
    Vector parts = info.parts;

    if (useVectorItems) {
      Boolean setIndex = false;

      // the column index is built once, with the first message
      if (vectorItemIndex == null) {
        setIndex = true;
        vectorItemIndex = new HashMap();
      }

      Vector vector = new Vector();
      addVectorValue(setIndex, vector, "id", info.id);
      addVectorValue(setIndex, vector, "from", decodeAddresses(info.from));
      addVectorValue(setIndex, vector, "fullfrom", info.from);
      addVectorValue(setIndex, vector, "to", decodeAddresses(info.to));
      addVectorValue(setIndex, vector, "fullto", info.to);
      addVectorValue(setIndex, vector, "cc", decodeAddresses(info.cc));
      addVectorValue(setIndex, vector, "fullcc", info.cc);
      addVectorValue(setIndex, vector, "bcc", decodeAddresses(info.bcc));
      addVectorValue(setIndex, vector, "fullbcc", info.bcc);
      addVectorValue(setIndex, vector, "location", location);
      addVectorValue(setIndex, vector, "subject", info.subject);
      addVectorValue(setIndex, vector, "date", info.date);
      addVectorValue(setIndex, vector, "size", "" + info.size);
      addVectorValue(setIndex, vector, "flags", info.flags);
      addVectorValue(setIndex, vector, "attachments", info.attachments);
      addVectorValue(setIndex, vector, "labels", info.labels);
      addVectorValue(setIndex, vector, "threadid", info.threadId);
      addVectorValue(setIndex, vector, "msgid", info.msgId);
      addVectorValue(setIndex, vector, "headers", info.body.headers);
      addVectorValue(setIndex, vector, "attachmentheaders", info.body.attachmentHeaders);
      addVectorValue(setIndex, vector, "contentids", info.body.contentIds);
      addVectorValue(setIndex, vector, "messagebody", info.body.content);
      contentTypes.setLength(0);
      partFileNames.setLength(0);
      partIds.setLength(0);
      partSizes.setLength(0);
      attachmentData.setLength(0);
      // Build/Append parts information into string-delimited list
      for (int i = 0; i < parts.size(); i++) {
        // The part lists are ';'-joined in part order: two parts give e.g. text/plain;image/png,
        // with ids 1;2.
        MessagePart part = (MessagePart) parts.get(i);
        if (i > 0) {
          contentTypes.append(";");
          partFileNames.append(";");
          partIds.append(";");
          partSizes.append(";");
          attachmentData.append(";");
        }
        contentTypes.append(part.contentType);
        partFileNames.append(part.fileName);
        partIds.append(part.id);
        partSizes.append(part.size);
        attachmentData.append(part.data);
      }
      addVectorValue(setIndex, vector, "partcontenttypes", contentTypes.toString());
      addVectorValue(setIndex, vector, "partfilenames", partFileNames.toString());
      addVectorValue(setIndex, vector, "partids", partIds.toString());
      addVectorValue(setIndex, vector, "partsizes", partSizes.toString());
      addVectorValue(setIndex, vector, "attachmentdata", attachmentData.toString());

      addVectorValue(setIndex, vector, "messagestolist", flush ? messagesToList : null);
      // Only the flushing row carries the page values; a last page, -1, gives null.
      addVectorValue(setIndex, vector, "nextpageindex", flush ? (nextPageIndex > -1 ? StringUtil.formatInt(nextPageIndex) : null) : null);
      addVectorValue(setIndex, vector, "rss:title", "");

      // Add entire message vector and its column index
      ((Vector) this.config.getObject("vectors")).add(vector);
      // The index is stored again with each row; it is the same map object each time.
      this.config.putObject("vectorindex", vectorItemIndex);
    } else {
      // Flat mode writes the values under fixed names; from, to, cc and bcc go out only when
      // non-blank, each as the bare addresses and as the full value.
      this.config.put("id", info.id);
      this.config.put("fromname", getDisplayName(info.from));
      this.config.put("fromemail", extractAddress(info.from));
      this.config.put("subject", info.subject);
      this.config.put("date", info.date);
      this.config.put("size", "" + info.size);
      this.config.put("flags", info.flags);
      this.config.put("toname", info.toName);
      this.config.put("toemail", info.toEmail);
      this.config.put("ccname", info.ccName);
      this.config.put("ccemail", info.ccEmail);
      this.config.put("attachments", info.attachments);
      if (!StringUtil.isBlank(info.from)) {
        this.config.put("from", decodeAddresses(info.from));
        this.config.put("fullfrom", info.from);
      }
      if (!StringUtil.isBlank(info.to)) {
        this.config.put("to", decodeAddresses(info.to));
        this.config.put("fullto", info.to);
      }
      if (!StringUtil.isBlank(info.cc)) {
        this.config.put("cc", decodeAddresses(info.cc));
        this.config.put("fullcc", info.cc);
      }
      if (!StringUtil.isBlank(info.bcc)) {
        this.config.put("bcc", decodeAddresses(info.bcc));
        this.config.put("fullbcc", info.bcc);
      }
      if (!listingMode) {
        ;
      } else {
        this.config.put("location", location);
      }
      // Gmail mode outputs each X-GM item its show flag allows; outside it msgid goes out only
      // with includeMsgId.
      if (gmailMode) {
        if (showLabels) {
          this.config.put("labels", info.labels);
        }
        if (showThreadId) {
          this.config.put("threadid", info.threadId);
        }
        if (showMsgId) {
          this.config.put("msgid", info.msgId);
        }
      } else if (includeMsgId) {
        this.config.put("msgid", info.msgId);
      }
      if (!StringUtil.isBlank(info.body.headers)) {
        this.config.put("headers", info.body.headers);
      }
      if (!StringUtil.isBlank(info.body.attachmentHeaders)) {
        this.config.put("attachmentheaders", info.body.attachmentHeaders);
      }
      if (!StringUtil.isBlank(info.body.contentIds)) {
        this.config.put("contentids", info.body.contentIds);
      }
      if (!StringUtil.isBlank(info.body.content)) {
        this.config.put("body", info.body.content);
      }
      if (!StringUtil.isBlank(info.body.displayText)) {
        this.config.put("messagedisplaytext", info.body.displayText);
      }
      // messagestolist goes out only when non-blank and nextpageindex only when above 0, so the
      // last page, -1, writes no nextpageindex.
      if (!StringUtil.isBlank(messagesToList)) {
        this.config.put("messagestolist", messagesToList);
      }
      if (nextPageIndex > 0) {
        this.config.put("nextpageindex", StringUtil.formatInt(nextPageIndex));
      }

      // Store message part information
      for (int i = 0; i < parts.size(); i++) {
        // Each part adds one value under every '#' name, so the part values keep part order.
        MessagePart part = (MessagePart) parts.get(i);
        this.config.put("part:contenttype#", part.contentType);
        this.config.put("part:filename#", part.fileName);
        this.config.put("part:id#", part.id);
        this.config.put("part:size#", "" + part.size);
        this.config.put("attachmentData#", part.data);
      }
    }
  }

  // Listener events
  @Override
  public void onHeader(String name, String original, String decoded) {
    // Records each header in both its original and decoded form.
    HeaderInfo header = new HeaderInfo(original, decoded);
    headerList.add(header);
  }

  @Override
  public void onFolder(String mailbox, String separator, String flags) {
    // Flags are stored under the mailbox's name, the same key that listMailboxes looks up.
    mailboxNames.add(mailbox);
    if (flags != null) {
      mailboxFlags.put(mailbox, flags);
    }
  }

  /**
   * Builds one MessageInfo from the parts, flags and addresses the session delivered for this
   * message, unless a body fetch is running or maxItems messages were already recorded; then only
   * the id is kept.
   */
  @Override
  public void onMessage(String id, String subject, String date, String to, String from, long size) {
    if (!attachmentFetchMode && (maxItems <= 0 || messageCounter < maxItems)) {
      Vector messageParts = new Vector();

      // Loop through parts and clone data since it will be erased later
      for (int i = 0; i < partList.size(); i++) {
        // partList is cleared at the end of this call, so its parts are copied into the message's
        // own list first.
        messageParts.add(partList.get(i));
      }
      String toName = "";
      String toEmail = "";
      String ccName = "";
      String ccEmail = "";
      String toStr = "";
      String ccStr = "";
      String bccStr = "";
      // Recipient type 0 goes to the to fields, 1 to the cc fields and 2 only to the bcc string.
      // Names and emails are joined with ', ', the full strings with '; ', and a name, when
      // present, is quoted before the address in angle brackets: recipients A <a1> and c3 give "A"
      // <a1>; c3.
      for (int i = 0; i < imap.getAddressCount(); i++) {
        // A separator goes only before another address of the same type.
        if (!toName.equals("") && imap.getRecipientType(i) == 0) {
          toName += ", ";
        }
        if (!toEmail.equals("") && imap.getRecipientType(i) == 0) {
          toEmail += ", ";
        }
        if (!ccName.equals("") && imap.getRecipientType(i) == 1) {
          ccName += ", ";
        }
        if (!ccEmail.equals("") && imap.getRecipientType(i) == 1) {
          ccEmail += ", ";
        }
        if (imap.getRecipientType(i) == 0) {
          toName += imap.getName(i);
          toEmail += imap.getAddress(i);
        } else if (imap.getRecipientType(i) == 1) {
          ccName += imap.getName(i);
          ccEmail += imap.getAddress(i);
        }

        switch (imap.getRecipientType(i)) {
          case 0:
            if (toStr.length() > 0) {
              toStr += "; ";
            }

            if (imap.getName(i).length() > 0) {
              toStr += "\"" + imap.getName(i) + "\" <" + imap.getAddress(i) + ">";
            } else {
              toStr += imap.getAddress(i);
            }
            break;
          case 1:
            if (ccStr.length() > 0) {
              ccStr += "; ";
            }

            if (imap.getName(i).length() > 0) {
              ccStr += "\"" + imap.getName(i) + "\" <" + imap.getAddress(i) + ">";
            } else {
              ccStr += imap.getAddress(i);
            }

            break;
          case 2:
            if (bccStr.length() > 0) {
              bccStr += "; ";
            }

            if (imap.getName(i).length() > 0) {
              bccStr += "\"" + imap.getName(i) + "\" <" + imap.getAddress(i) + ">";
            } else {
              bccStr += imap.getAddress(i);
            }
            break;
          default:
            break;
        }
      }
      MessageInfo info = new MessageInfo(id, subject, date, to, from, size, attachmentIds, messageParts, toName, toEmail, ccName, ccEmail, toStr,
          ccStr, bccStr);
      // messageFlags holds what the last onFlags call sent.
      info.flags = messageFlags;

      // The Gmail items are read at index messageCounter, so the counter must equal this message's
      // position in the fetch; the else branch increments it too, keeping skipped messages
      // counted.
      if (showMsgId) {
        info.setMsgId(imap.config("GmailId[" + messageCounter + "]"));
      } else if (includeMsgId) {
        info.setMsgId(imap.getMessageId());
      }

      if (showLabels) {
        info.setLabels(imap.config("GmailLabels[" + messageCounter + "]"));
      }

      if (showThreadId) {
        info.setThreadId(imap.config("GmailThreadId[" + messageCounter + "]"));
      }

      messages.add(info);

      // The per-message accumulators are reset so the next message starts with no parts and no
      // attachment ids.
      attachmentIds = "";
      partList.clear();
      messageCounter++;
    } else {
      // Just record the message id for later
      deferredUids.add(id);
      messageCounter++;
    }
  }

  @Override
  public void onPart(String id, long size, String contentType, String encodedFilename, String encoding, String width,
      String height, String contentId, String disposition) {
    // The content id is dropped, and disposition moves ahead of the file name in onPartDetail's
    // parameter order.
    onPartDetail(id, size, contentType, disposition, encodedFilename, encoding, width, height);
  }

  public void onPartDetail(String id, long size, String contentType, String disposition, String encodedFilename, String encoding, String width,
      String height) {
    // During a fetch every part is recorded; otherwise, outside partFetchMode, only a part whose
    // id or file name matches the request, ignoring case. A null partId or partFilename matches
    // nothing.
    if (inFetch || (!partFetchMode && (id.equalsIgnoreCase(partId) || encodedFilename.equalsIgnoreCase(partFilename)))) {
      // partId follows the last part recorded.
      partId = id;
      // A quoted disposition is taken from between its first pair of quotes and lowercased.
      String[] items = StringUtil.split(disposition, false, "\"");
      if (items.length > 1) {
        disposition = items[1].toLowerCase();
      }
      MessagePart part = new MessagePart(id, size, contentType, disposition, encodedFilename);
      // Add part info to internal list
      partList.add(part);
      // A part without a file name sets textPartId when its type is text/plain or text/html and
      // adds its id when it is an attachment; a named part adds its file name, '; '-separated, and
      // is counted in partCount.
      if (encodedFilename.equals("")) {
        if (contentType.toLowerCase().equals("text/plain") || contentType.toLowerCase().equals("text/html")) {
          textPartId = id;
        }
        if (disposition.equals("attachment")) {
          attachmentIds += id;
        }
      } else {
        attachmentIds += (!attachmentIds.equals("") ? "; " : "") + encodedFilename;
        partCount++;
      }
    }
  }

  private static void configureSession(MailRecord config, ImapSession session) throws ProcessingException {
    // Set common default values
    session.setSslMode(resolveSslMode(config));
    // Server and port come straight from config, and connect later fills in serverHost and
    // serverPort where these are blank; the timeout defaults to 60 when unset.
    session.setServer(config.get("server"));
    session.setPort((int) ValueParser.parseLongValue(config.get("port")));

    // Set simple mode
    session.setSimpleMode(true);

    // Set username
    if (!StringUtil.isBlank(config.get("email"))) {
      session.setUsername(config.get("email"));
    }

    // Set password
    if (!StringUtil.isBlank(config.get("password"))) {
      session.setPassword(config.get("password"));
    }
    // An OAuth token sets a bearer authorization identity and switches the auth method, after any
    // password was set.
    if (!StringUtil.isBlank(config.get("OAuthAccessToken"))) {
      session.config("AuthorizationIdentity=Bearer " + config.get("OAuthAccessToken"));
      session.setAuthMethod(7);
    }

    // Timeout for session
    session.setTimeout(StringUtil.parseInt(config.get("timeout"), 60));

    // Parse firewall parameters
    if (!StringUtil.isBlank(config.get("firewall_server"))) {
      // The firewall is set up only when firewall_server is given; the type maps none, tunnel,
      // socks4 and socks5 to 0, 1, 2 and 3, and any other word leaves the type unset.
      session.clearFirewall();
      session.setFirewallServer(config.get("firewall_server"));
      if (config.get("firewall_type").toLowerCase().equals("none")) {
        session.setFirewallType(0);
      } else if (config.get("firewall_type").toLowerCase().equals("tunnel")) {
        session.setFirewallType(1);
      } else if (config.get("firewall_type").toLowerCase().equals("socks4")) {
        session.setFirewallType(2);
      } else if (config.get("firewall_type").toLowerCase().equals("socks5")) {
        session.setFirewallType(3);
      }

      if (!StringUtil.isBlank(config.get("firewall_port"))) {
        session.setFirewallPort((int) ValueParser.parseLongValue(config.get("firewall_port")));
      }
      if (!StringUtil.isBlank(config.get("firewall_user"))) {
        session.setFirewallUser(config.get("firewall_user"));
      }
      if (!StringUtil.isBlank(config.get("firewall_password"))) {
        session.setFirewallPassword(config.get("firewall_password"));
      }
    }

    String recordFile = config.get("recordtofile");
    if (!StringUtil.isBlank(recordFile)) {
      session.config("RecordToFile=\"" + recordFile + "\"");
    }

    if (config.count("internalconfig") > 0) {
      for (int i = 0, l = config.count("internalconfig"); i < l; i++) {
        session.config(config.getItem("internalconfig", i));
      }
    }

    session.config("SynchronizeEvents=false");
    session.config("SSLIncludeCertChain=true");

    if (StringUtil.toBoolean(config.get("UseManagedSecurityAPI"), false)) {
      session.config("UseManagedSecurityAPI=true");
    } else {
      session.config("UseManagedSecurityAPI=false");
      session.setSslProvider(1);
    }
  }

  private static int resolveSslMode(MailRecord config) throws ProcessingException {
    String sslMode = config.get("sslmode");
    String port = config.get("port");
    // Port 993 gives 1, the same as implicit, whatever sslmode says; otherwise explicit, implicit
    // and none give 2, 1 and 3, an unset sslmode also gives 3, and an unrecognized word gives 0.
    // For example, sslmode none with port 993 gives 1.
    if ((port != null) && !port.equals("") && port.equals("993")) {
      return 1;
    } else if (sslMode != null) {
      if (sslMode.toLowerCase().equals("explicit")) {
        return 2;
      } else if (sslMode.toLowerCase().equals("implicit")) {
        return 1;
      } else if (sslMode.toLowerCase().equals("none")) {
        return 3;
      } else {
        return 0;
      }
    } else {
      return 3;
    }
  }

  /**
   * Status, count, code, text, level and progress events need no handling here and are ignored.
   */
  @Override
  public void onStatus(String status, int code, String text) {
  }

  @Override
  public void onCount(int items) {
  }

  @Override
  public void onCode(int code, String text) {
  }

  @Override
  public void onText(String section, String text) {
  }

  @Override
  public void onFlags(String flags, boolean[] states) {
    // The session sends each message's flags just before its onMessage.
    messageFlags = flags;
  }

  /**
   * Session log lines reach logProtocol with the session's mode as the type, so the client, server
   * and status prefixes for 0, 1 and 2 apply to them.
   */
  @Override
  public void onLog(int mode, String text) {
    logProtocol(config, mode, text);
  }

  @Override
  public void onLevel(int level) {
  }

  @Override
  public void onProgress(int code, long count, int total, String text) {
  }
}
