package TeltaRen;

import jakarta.mail.AuthenticationFailedException;
import jakarta.mail.BodyPart;
import jakarta.mail.FetchProfile;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.FolderClosedException;
import jakarta.mail.FolderNotFoundException;
import jakarta.mail.Header;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Provider;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.StoreClosedException;
import jakarta.mail.UIDFolder;
import jakarta.mail.URLName;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimePart;
import jakarta.mail.internet.MimeUtility;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import org.eclipse.angus.mail.gimap.protocol.GmailProtocol;
import org.eclipse.angus.mail.iap.BadCommandException;
import org.eclipse.angus.mail.iap.CommandFailedException;
import org.eclipse.angus.mail.iap.ConnectionException;
import org.eclipse.angus.mail.iap.ProtocolException;
import org.eclipse.angus.mail.iap.Response;
import org.eclipse.angus.mail.imap.IMAPFolder;
import org.eclipse.angus.mail.imap.IMAPMessage;
import org.eclipse.angus.mail.imap.IMAPStore;
import org.eclipse.angus.mail.imap.protocol.BASE64MailboxEncoder;
import org.eclipse.angus.mail.imap.protocol.FetchResponse;
import org.eclipse.angus.mail.imap.protocol.IMAPProtocol;
import org.eclipse.angus.mail.imap.protocol.IMAPResponse;
import org.eclipse.angus.mail.util.MailConnectException;

/**
 * An IMAP client session over Angus Mail. The settings, the mailbox and the message set are kept as
 * properties that the calls act on: setMailbox names a mailbox, openMailbox selects it on the
 * server, and setMessageId names the messages (sequence numbers, or UIDs in uid mode) for the fetch,
 * store, copy and expunge calls. Message calls select the named mailbox first when another one is
 * open; copyMessages copies from the open mailbox to the named one. Results go to the ImapListener
 * and are kept for the getters. Server and connection failures are MailExceptions with the code 1
 * (the server answered NO), 2 (BAD), 3 (the connection failed) or 0 (found by the client).
 */
public class ImapSession {
  /**
   * The codes error() maps failures to; onStatus also reports NO and BAD with these values, and 0
   * for OK.
   */
  private static final int CLIENT = 0;
  private static final int NO = 1;
  private static final int BAD = 2;
  private static final int CONNECTION = 3;

  private ImapListener listener;
  private String server = "";
  /**
   * -1 leaves the default port of the protocol; only a positive port is put into the session
   * properties.
   */
  private int port = -1;
  // 0 automatic (STARTTLS when offered), 1 implicit, 2 explicit (STARTTLS required), 3 none
  private int sslMode = 3;
  private String userName = "";
  private String password = "";
  // 7 is XOAUTH2 with the access token of AuthorizationIdentity
  private int authMethod = 0;
  private String accessToken = "";
  /**
   * Seconds; connectSession turns them into milliseconds for both the connect and the read
   * timeouts.
   */
  private int timeout = 60;
  // 0 none, 1 tunnel (HTTP CONNECT), 2 SOCKS4, 3 SOCKS5
  private int firewallType = 0;
  private String firewallServer = "";
  private int firewallPort = 0;
  private String firewallUser = "";
  private String firewallPassword = "";

  private boolean uidMode = false;
  private boolean peekMode = false;
  private String sortCriteria = "";
  private boolean overwrite = false;
  private String localFile = "";
  private String charset = null;
  private boolean gmail = false;
  /**
   * On by default, so a search also fetches what it found unless FetchAfterSearch=false is set.
   */
  private boolean fetchAfterSearch = true;
  /**
   * Both decode settings are on by default and are turned off by any value other than "true".
   */
  private boolean autoDecodeHeaders = true;
  private boolean autoDecodeText = true;
  private String fetchOption = "";
  private String labels = "";
  private String flags = "";
  private String mailbox = "";
  private String messageSet = "";
  /**
   * Empty until setMessage is called; saveMessage parses whatever is held here.
   */
  private byte[] messageData = new byte[0];
  /**
   * Never reset, not even by connectSession, so a closed session stays closed.
   */
  private boolean closed = false;

  private Session mailSession;
  private Store store;
  /**
   * The selected mailbox or null; open() selects again whenever the named mailbox differs from
   * this one.
   */
  private IMAPFolder folder;

  /**
   * Full names from the last LIST or LSUB, in server order.
   */
  private List<String> mailboxes = new ArrayList<>();
  private int foundCount = 0;
  // one entry per recipient of the current message: type (0 to, 1 cc, 2 bcc), name, address
  private List<String[]> addresses = new ArrayList<>();
  private String messageIdHeader = "";
  /**
   * Filled only when Gmail items are fetched, one entry per message in fetch order, so index i
   * matches the i-th fetched message.
   */
  private List<String> gmailIds = new ArrayList<>();
  private List<String> gmailLabels = new ArrayList<>();
  private List<String> gmailThreadIds = new ArrayList<>();
  private String headers = "";
  /**
   * Set together by fetchFullBody and selectPart; getBody, getRawBytes and getDecodedBytes read
   * them as a set.
   */
  private byte[] rawBytes = new byte[0];
  private String encoding = null;
  private String contentCharset = null;

  // The whole body of the message last fetched; PartInfo reads these.
  String bodyType = "";
  String bodyFileName = "";
  String bodyEncoding = "";

  public ImapSession(ImapListener listener) {
    this.listener = listener;
  }

  /** Sends the events of the next calls to another listener, as when a pooled session is reused. */
  public void attach(ImapListener listener) {
    this.listener = listener;
  }

  public void setServer(String server) {
    this.server = server;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public void setSslMode(int sslMode) {
    this.sslMode = sslMode;
  }

  public void setUsername(String userName) {
    this.userName = userName;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setAuthMethod(int authMethod) {
    this.authMethod = authMethod;
  }

  /** Seconds for connecting and for each server answer; 0 waits without limit. */
  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public void clearFirewall() {
    firewallType = 0;
    firewallServer = "";
    firewallPort = 0;
    firewallUser = "";
    firewallPassword = "";
  }

  public void setFirewallServer(String firewallServer) {
    this.firewallServer = firewallServer;
  }

  public void setFirewallType(int firewallType) {
    this.firewallType = firewallType;
  }

  public void setFirewallPort(int firewallPort) {
    this.firewallPort = firewallPort;
  }

  public void setFirewallUser(String firewallUser) {
    this.firewallUser = firewallUser;
  }

  public void setFirewallPassword(String firewallPassword) {
    this.firewallPassword = firewallPassword;
  }

  /** Angus Mail uses the JDK's TLS, so the choice of provider changes nothing. */
  public void setSslProvider(int provider) {
  }

  /** Events are always sent in one form, so the mode changes nothing. */
  public void setSimpleMode(boolean simple) {
  }

  public void setUidMode(boolean uidMode) {
    this.uidMode = uidMode;
  }

  /** In peek mode, reading a body leaves the message's \Seen flag as it is. */
  public void setPeekMode(boolean peekMode) {
    this.peekMode = peekMode;
  }

  /** RFC 5256 sort keys, e.g. "REVERSE DATE SUBJECT"; searches use SORT when the server has it. */
  public void setSortCriteria(String sortCriteria) {
    this.sortCriteria = sortCriteria == null ? "" : sortCriteria;
  }

  public void setOverwrite(boolean overwrite) {
    this.overwrite = overwrite;
  }

  /** A file that selectPart writes the decoded part to; "" keeps the part in memory only. */
  public void setLocalFile(String localFile) {
    this.localFile = localFile == null ? "" : localFile;
  }

  /**
   * Settings and Gmail commands as text. "Name=value" sets Charset, Profile (gmail),
   * AuthorizationIdentity ("Bearer token"), FetchOption, FetchAfterSearch, AutoDecodeHeaders or
   * AutoDecodeText, or GmailMessageLabels (the working label list). GmailAddMessageLabels=labels
   * adds labels to the messages and makes them the working list, GmailResetMessageLabels replaces
   * the messages' labels with the working list and GmailUnsetMessageLabels removes it from them.
   * GmailId[i], GmailLabels[i] and GmailThreadId[i] return the values of the i-th message of the
   * last fetch. Settings of other clients' socket layers are accepted and change nothing. Returns
   * "" for all but the reads.
   */
  public String config(String setting) {
    String name = setting;
    String value = "";
    // Split at the first '=', so a value may itself contain '='.
    int eq = setting.indexOf('=');
    if (eq >= 0) {
      name = setting.substring(0, eq).trim();
      value = setting.substring(eq + 1).trim();
    } else if (setting.endsWith("]") && setting.indexOf('[') > 0) {
      name = setting.substring(0, setting.indexOf('[')).trim();
      // A non-numeric index throws NumberFormatException to the caller.
      int index = Integer.parseInt(setting.substring(setting.indexOf('[') + 1, setting.length() - 1).trim());
      List<String> values = name.equalsIgnoreCase("GmailId") ? gmailIds
          : name.equalsIgnoreCase("GmailLabels") ? gmailLabels : name.equalsIgnoreCase("GmailThreadId") ? gmailThreadIds : null;
      // An unknown list name or an index outside the list gives "".
      return values != null && index >= 0 && index < values.size() ? values.get(index) : "";
    }
    switch (name.toLowerCase(Locale.ROOT)) {
      case "charset":
        charset = value;
        break;
      case "profile":
        gmail = value.equalsIgnoreCase("gmail");
        break;
      case "authorizationidentity":
        // A leading "Bearer " in any case is dropped; a bare token, or one shorter than the
        // prefix, is kept as given.
        accessToken = value.regionMatches(true, 0, "Bearer ", 0, 7) ? value.substring(7).trim() : value;
        break;
      case "fetchoption":
        // Upper-cased so that the X-GM checks in fetchMessageInfo and fetchGmailItems match in any
        // case.
        fetchOption = value.toUpperCase(Locale.ROOT);
        break;
      case "fetchaftersearch":
        // Only "true", in any case, turns a setting on; any other text turns it off.
        fetchAfterSearch = value.equalsIgnoreCase("true");
        break;
      case "autodecodeheaders":
        autoDecodeHeaders = value.equalsIgnoreCase("true");
        break;
      case "autodecodetext":
        autoDecodeText = value.equalsIgnoreCase("true");
        break;
      case "gmailmessagelabels":
        labels = labelList(value);
        break;
      case "gmailaddmessagelabels":
        // The new list becomes the working list before the STORE, so it stays set even if the
        // STORE fails.
        labels = value = labelList(value);
        // Sent as a STORE with the label item in place of FLAGS, over the current message set and
        // in uid mode when set.
        storeLabels("+X-GM-LABELS", value);
        break;
      case "gmailresetmessagelabels":
        storeLabels("X-GM-LABELS", labels);
        break;
      case "gmailunsetmessagelabels":
        storeLabels("-X-GM-LABELS", labels);
        break;
      // Unknown settings are accepted and change nothing.
      default:
        break;
    }
    return "";
  }

  /** Sends a raw command, e.g. "ENABLE UTF8=ACCEPT". */
  public void sendExtension(String command) throws MailException {
    try {
      // Runs on the default folder, so no mailbox needs to be selected; a NO or BAD answer comes
      // back as a MailException.
      command((IMAPFolder) store().getDefaultFolder(), p -> run(p, command));
    } catch (MessagingException e) {
      throw error(e);
    }
  }

  /** Connects and logs in: LOGIN or AUTHENTICATE with the password, or XOAUTH2 with auth method 7. */
  public void connectSession() throws MailException {
    // Only implicit SSL (mode 1) uses imaps; the STARTTLS modes start on plain imap.
    String protocol = sslMode == 1 ? "imaps" : "imap";
    String prefix = "mail." + protocol + ".";
    Properties props = new Properties();
    props.put(prefix + "host", server);
    // Without a positive port the protocol's default port applies.
    if (port > 0) {
      props.put(prefix + "port", String.valueOf(port));
    }
    // Seconds become milliseconds, e.g. 60 gives 60000; with 0 neither property is set and the
    // library waits without limit.
    if (timeout > 0) {
      props.put(prefix + "connectiontimeout", String.valueOf(timeout * 1000));
      props.put(prefix + "timeout", String.valueOf(timeout * 1000));
    }
    if (sslMode == 0 || sslMode == 2) {
      props.put(prefix + "starttls.enable", "true");
      // Mode 0 tries STARTTLS and goes on in clear when the server does not offer it; mode 2 fails
      // the connect instead.
      props.put(prefix + "starttls.required", String.valueOf(sslMode == 2));
    }
    if (authMethod == 7) {
      // Limits the login to XOAUTH2; the access token is then handed to connect in the password's
      // place.
      props.put(prefix + "auth.mechanisms", "XOAUTH2");
    }
    // Only the tunnel proxy gets credentials; SOCKS types 2 and 3 share one host and port and are
    // given no user or password.
    if (firewallType == 1) {
      props.put(prefix + "proxy.host", firewallServer);
      props.put(prefix + "proxy.port", String.valueOf(firewallPort));
      props.put(prefix + "proxy.user", firewallUser);
      props.put(prefix + "proxy.password", firewallPassword);
    } else if (firewallType > 1) {
      props.put(prefix + "socks.host", firewallServer);
      props.put(prefix + "socks.port", String.valueOf(firewallPort));
    }
    // A new Session on each connect, so settings changed since the last connect take effect.
    mailSession = Session.getInstance(props);
    if (listener != null) {
      // The trace goes to the listener; the output is set first so setDebug's own line does not reach stdout.
      mailSession.setDebugOut(new PrintStream(new LogStream(), true));
      mailSession.setDebug(true);
    }
    try {
      // The Gmail store is registered under the same protocol name, so SSL follows sslMode as it
      // does for the plain store.
      store = gmail ? mailSession.getStore(new Provider(Provider.Type.STORE, protocol, GmailStore.class.getName(), "", ""))
          : mailSession.getStore(protocol);
      store.connect(server, port, userName, authMethod == 7 ? accessToken : password);
    } catch (MessagingException e) {
      // A failed connect leaves no store, so isConnected is false and the next calls fail with
      // CLIENT.
      store = null;
      throw error(e);
    }
  }

  public boolean isConnected() {
    return store != null && store.isConnected();
  }

  /** False once close() was called; a closed session is not taken from a pool again. */
  public boolean isOpen() {
    return !closed;
  }

  /** Closes the open mailbox and logs out. Failures while leaving are ignored. */
  public void disconnectSession() {
    try {
      if (folder != null && folder.isOpen()) {
        // false: messages marked \Deleted are not expunged when the mailbox closes.
        folder.close(false);
      }
    } catch (MessagingException e) {
    }
    try {
      if (store != null) {
        store.close();
      }
    } catch (MessagingException e) {
    }
    // Cleared even when closing failed, so the next call finds the session unconnected.
    folder = null;
    store = null;
  }

  public void close() {
    disconnectSession();
    // Set after disconnecting, so the session is both unconnected and marked closed.
    closed = true;
  }

  public String getServerName() {
    return server;
  }

  public String getUserName() {
    return userName;
  }

  /** Names the mailbox (or LIST pattern) for the next calls; surrounding quotes are dropped on use. */
  public void setMailbox(String mailbox) {
    this.mailbox = mailbox == null ? "" : mailbox;
  }

  /** The mailbox as given to setMailbox. */
  public String getMailboxName() {
    return mailbox;
  }

  /** SELECT: opens the named mailbox for reading and writing, closing the one open before. */
  public void openMailbox() throws MailException {
    try {
      if (folder != null && folder.isOpen()) {
        folder.close(false);
      }
      // Cleared before the new SELECT, so a failed open leaves no mailbox open rather than the
      // previous one.
      folder = null;
      IMAPFolder f = (IMAPFolder) store().getFolder(name());
      // Always read-write, so the flag, expunge and copy calls can act on the selected mailbox.
      f.open(Folder.READ_WRITE);
      folder = f;
    } catch (MessagingException e) {
      throw error(e);
    }
  }

  public int getMessageCount() throws MailException {
    try {
      return open().getMessageCount();
    } catch (MessagingException e) {
      throw error(e);
    }
  }

  public int getUnreadCount() throws MailException {
    try {
      return open().getUnreadMessageCount();
    } catch (MessagingException e) {
      throw error(e);
    }
  }

  /** The flags the selected mailbox keeps, e.g. "\Answered \Flagged \Seen". */
  public String getMailboxFlags() throws MailException {
    return flagsText(open().getPermanentFlags());
  }

  /** LIST with the named mailbox as pattern ("*" when none). */
  public void listMailboxes() {
    try {
      list(false);
    } catch (MailException e) {
      // Rethrown unchecked, so this method declares no MailException even though listSubscribed
      // does.
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /** LSUB with the named mailbox as pattern ("*" when none). */
  public void listSubscribed() throws MailException {
    list(true);
  }

  public int getMailboxCount() {
    return mailboxes.size();
  }

  public String getMailbox(int index) {
    return mailboxes.get(index);
  }

  public void createMailbox() throws MailException {
    try {
      // A false result from create is reported with code NO, like a refusal by the server.
      if (!store().getFolder(name()).create(Folder.HOLDS_MESSAGES)) {
        throw new MailException(NO, "Mailbox " + name() + " could not be created.", null);
      }
    } catch (MessagingException e) {
      throw error(e);
    }
  }

  public void deleteMailbox() throws MailException {
    try {
      // The mailbox is closed first when it is the selected one, since an open folder cannot be
      // deleted or renamed.
      closeIfOpen(name());
      // false: only this mailbox is deleted, not the mailboxes below it.
      if (!store().getFolder(name()).delete(false)) {
        throw new MailException(NO, "Mailbox " + name() + " could not be deleted.", null);
      }
    } catch (MessagingException e) {
      throw error(e);
    }
  }

  public void renameTo(String newName) throws MailException {
    try {
      closeIfOpen(name());
      // The new name has surrounding quotes dropped, as the current name does.
      if (!store().getFolder(name()).renameTo(store().getFolder(unquote(newName)))) {
        throw new MailException(NO, "Mailbox " + name() + " could not be renamed.", null);
      }
    } catch (MessagingException e) {
      throw error(e);
    }
  }

  /** The message set, e.g. "5", "3,7,9" or "1:10", of sequence numbers or, in uid mode, UIDs. */
  public void setMessageId(String messageSet) {
    this.messageSet = messageSet == null ? "" : messageSet.trim();
  }

  /** The Message-ID header of the message being reported by onMessage. */
  public String getMessageId() {
    return messageIdHeader;
  }

  public void selectAllMessages() {
    // search treats "1:*" as no restriction; resolve reads it as message 1 through the last.
    messageSet = "1:*";
  }

  /**
   * SEARCH (SORT with sort criteria) with raw IMAP criteria within the message set. The found
   * messages become the message set. With FetchAfterSearch they are fetched as by fetchMessageInfo,
   * otherwise onMessage reports each id alone.
   */
  public void searchCommand(String criteria) throws MailException {
    List<String> ids = search(criteria);
    // The found ids become the set, so the fetch below and later calls act on exactly these (UIDs
    // in uid mode); an empty result gives an empty set, which resolve treats as no messages but
    // search as the whole mailbox.
    messageSet = String.join(",", ids);
    foundCount = ids.size();
    if (listener != null) {
      listener.onCount(foundCount);
    }
    if (fetchAfterSearch) {
      fetchMessageInfo();
    } else {
      for (String id : ids) {
        // Only the id is known here, so the addresses and Message-ID of an earlier message are
        // cleared first.
        clearMessage();
        if (listener != null) {
          listener.onMessage(id, "", "", "", "", 0);
        }
      }
    }
  }

  /**
   * Narrows the message set to the messages that exist, in the order of the sort criteria when
   * set, so that fetchMessageInfo reports them in that order.
   */
  public void fetchSearchResults() throws MailException {
    // search(null) searches ALL within the current set, so the set shrinks to the messages that
    // still exist, in sort order when sort criteria are set.
    List<String> ids = search(null);
    messageSet = String.join(",", ids);
    foundCount = ids.size();
  }

  /**
   * FETCH of envelope, flags, size, UID and body structure (and the Gmail items of FetchOption) for
   * the message set. For each message: onPart for its parts, onFlags, then onMessage.
   */
  public void fetchMessageInfo() throws MailException {
    try {
      IMAPFolder f = open();
      Message[] messages = resolve(f);
      // One FETCH for all messages brings in the envelope, flags, structure and UIDs up front,
      // rather than one round trip per message and item.
      FetchProfile fp = new FetchProfile();
      fp.add(FetchProfile.Item.ENVELOPE);
      fp.add(FetchProfile.Item.FLAGS);
      fp.add(FetchProfile.Item.CONTENT_INFO);
      fp.add(UIDFolder.FetchProfileItem.UID);
      f.fetch(messages, fp);
      // The resolved count; sequence numbers past the end of the mailbox were already dropped by
      // resolve.
      foundCount = messages.length;
      // Restarted on each fetch so that GmailId[i] and the others refer to this fetch's i-th
      // message.
      gmailIds.clear();
      gmailLabels.clear();
      gmailThreadIds.clear();
      for (Message m : messages) {
        IMAPMessage message = (IMAPMessage) m;
        // Set before any body access, so that peek mode leaves \Seen as it is.
        message.setPeek(peekMode);
        clearMessage();
        // The body fields are overwritten per message and end up describing the last message of
        // the set.
        readBodyInfo(message);
        messageIdHeader = orEmpty(message.getMessageID());
        addRecipients(0, message.getRecipients(Message.RecipientType.TO));
        addRecipients(1, message.getRecipients(Message.RecipientType.CC));
        addRecipients(2, message.getRecipients(Message.RecipientType.BCC));
        // Gmail items need both the Gmail profile and an X-GM item in FetchOption; each costs one
        // more FETCH per message.
        if (gmail && fetchOption.contains("X-GM")) {
          fetchGmailItems(f, message);
        }
        // Without a listener the state is still collected for the getters, but nothing is
        // reported.
        if (listener == null) {
          continue;
        }
        if (message.isMimeType("multipart/*")) {
          reportParts((Multipart) message.getContent(), "");
        } else {
          // A message that is not multipart is its own part 1.
          listener.onPart("1", message.getSize(), baseType(message.getContentType()), fileName(message), orEmpty(message.getEncoding()), "", "",
              orEmpty(message.getContentID()), orEmpty(message.getDisposition()).toLowerCase(Locale.ROOT));
        }
        Flags messageFlags = message.getFlags();
        listener.onFlags(flagsText(messageFlags), new boolean[] {messageFlags.contains(Flags.Flag.ANSWERED),
            messageFlags.contains(Flags.Flag.DELETED), messageFlags.contains(Flags.Flag.DRAFT), messageFlags.contains(Flags.Flag.FLAGGED),
            messageFlags.contains(Flags.Flag.RECENT), messageFlags.contains(Flags.Flag.SEEN)});
        // The internal date is used when the Date header is missing; with neither, the date is "".
        Date date = message.getSentDate() != null ? message.getSentDate() : message.getReceivedDate();
        // The date is written in US English with a numeric zone offset, in the JVM's default time
        // zone.
        listener.onMessage(id(f, message), orEmpty(message.getSubject()),
            date == null ? "" : new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(date),
            addressText(message.getRecipients(Message.RecipientType.TO)), addressText(message.getFrom()), message.getSizeLong());
      }
    } catch (MessagingException | IOException e) {
      throw error(e);
    }
  }

  /** The number of messages the last search or fetch found. */
  public int getFoundCount() {
    return foundCount;
  }

  /** The recipients of the message being reported by onMessage. */
  public int getAddressCount() {
    return addresses.size();
  }

  /** 0 for To, 1 for Cc, 2 for Bcc. */
  public int getRecipientType(int index) {
    return Integer.parseInt(addresses.get(index)[0]);
  }

  public String getName(int index) {
    return addresses.get(index)[1];
  }

  public String getAddress(int index) {
    return addresses.get(index)[2];
  }

  /** Fetches the header of the first message of the set, for getHeaders; onHeader reports each header. */
  public void fetchHeaders() throws MailException {
    try {
      IMAPMessage message = message();
      readBodyInfo(message);
      headers = headerText(message);
    } catch (MessagingException e) {
      throw error(e);
    }
  }

  /** Fetches the text of the first message of the set (all below its header), for getBody and getRawBytes. */
  public void fetchFullBody() throws MailException {
    try {
      IMAPMessage message = message();
      readBodyInfo(message);
      try (InputStream in = message.getRawInputStream()) {
        // The raw stream gives the text still transfer-encoded; getBody and getDecodedBytes decode
        // it later.
        rawBytes = in.readAllBytes();
      }
      // The encoding and charset are kept with the bytes so that they can be decoded later.
      encoding = message.getEncoding();
      contentCharset = charsetOf(message.getContentType());
    } catch (MessagingException | IOException e) {
      throw error(e);
    }
  }

  /** The header text of the last fetchHeaders or fetchPartHeaders, one "Name: value" line each, CRLF-ended. */
  public String getHeaders() {
    return headers;
  }

  /** The last fetched text or part as text; with AutoDecodeText its transfer encoding is undone. */
  public String getBody() {
    byte[] data = rawBytes;
    // With AutoDecodeText off or no transfer encoding known, the raw bytes are turned into text as
    // they are.
    if (autoDecodeText && encoding != null) {
      // If decoding fails, the raw bytes are used instead.
      try (InputStream in = MimeUtility.decode(new ByteArrayInputStream(rawBytes), encoding)) {
        data = in.readAllBytes();
      } catch (MessagingException | IOException e) {
      }
    }
    // A missing or unknown charset falls back to UTF-8; MIME charset names are mapped to Java
    // names first.
    return new String(data, charsetFor(contentCharset));
  }

  /** The last fetched text or part as the server sent it, still transfer-encoded. */
  public byte[] getRawBytes() {
    return rawBytes;
  }

  /** The last fetched text or part with its transfer encoding undone. */
  public byte[] getDecodedBytes() throws MailException {
    // Unlike getBody, this ignores AutoDecodeText and throws when decoding fails.
    try (InputStream in = encoding == null ? new ByteArrayInputStream(rawBytes) : MimeUtility.decode(new ByteArrayInputStream(rawBytes), encoding)) {
      return in.readAllBytes();
    } catch (MessagingException | IOException e) {
      throw error(e);
    }
  }

  /** The UIDs of the messages with these sequence numbers, e.g. "3,2,1"; outside uid mode the numbers. */
  public String getUids(String numbers) throws MailException {
    // The set is cleared so that the search is not narrowed and the numbers become the search
    // keys; it stays empty afterwards.
    messageSet = "";
    return String.join(",", search(numbers));
  }

  /**
   * Fetches one part of the first message of the set: "1", "2.1" as in onPart; "0", or "1" of a
   * message that is not multipart, is its whole text. With a local file the decoded part is also
   * written there; an existing file is kept and refused unless overwrite is set.
   */
  public void selectPart(String partId) throws MailException {
    try {
      MimePart part = findPart(message(), partId);
      // A body part or the whole message, read in either case still transfer-encoded.
      try (InputStream in = part instanceof MimeBodyPart ? ((MimeBodyPart) part).getRawInputStream() : ((MimeMessage) part).getRawInputStream()) {
        rawBytes = in.readAllBytes();
      }
      encoding = part.getEncoding();
      contentCharset = charsetOf(part.getContentType());
      if (!localFile.isEmpty()) {
        Path path = Paths.get(localFile);
        // Checked before writing; with overwrite set, an existing file is replaced.
        if (Files.exists(path) && !overwrite) {
          throw new MailException(CLIENT, "The file " + localFile + " already exists.", null);
        }
        // The file gets the decoded bytes, while getRawBytes still gives the encoded ones.
        Files.write(path, getDecodedBytes());
      }
    } catch (MessagingException | IOException e) {
      throw error(e);
    }
  }

  /** Fetches the MIME header of one part of the first message of the set, for getHeaders. */
  public void fetchPartHeaders(String partId) throws MailException {
    try {
      headers = headerText(findPart(message(), partId));
    } catch (MessagingException | IOException e) {
      throw error(e);
    }
  }

  /** STORE +FLAGS: adds the flags, e.g. "\Seen \Flagged", to the message set. */
  public void applyFlags(String flagList) throws MailException {
    storeFlags("+FLAGS", flagList);
  }

  /** STORE FLAGS: replaces the flags of the message set with the flag list set by setFlagList. */
  public void commitFlags() throws MailException {
    storeFlags("FLAGS", flags);
  }

  /** Sets the flag list that commitFlags and clearFlags store and that saveMessage gives the new message. */
  public void setFlagList(String flagList) {
    this.flags = flagList == null ? "" : flagList;
  }

  /** STORE -FLAGS: removes the flag list set by setFlagList from the message set. */
  public void clearFlags() throws MailException {
    storeFlags("-FLAGS", flags);
  }

  public void markDeleted() throws MailException {
    // Only marks the messages; they leave the mailbox at the next expunge.
    storeFlags("+FLAGS", "\\Deleted");
  }

  /** EXPUNGE of the named mailbox. */
  public void expunge() throws MailException {
    try {
      // Selects the named mailbox first when another one is open.
      open().expunge();
    } catch (MessagingException e) {
      throw error(e);
    }
  }

  /** COPY of the message set from the open mailbox to the named one. */
  public void copyMessages() throws MailException {
    // The open mailbox is the source even when another one is named; the named one is selected
    // only when none is open.
    IMAPFolder source = folder != null && folder.isOpen() ? folder : open();
    // The target name is encoded as modified UTF-7, and backslashes and quotes are escaped inside
    // the quotes.
    command(source, p -> run(p, (uidMode ? "UID " : "") + "COPY " + messageSet + " " + quote(name())));
  }

  /** The whole message, header and body, that saveMessage appends. */
  public void setMessage(String data) {
    // Held as UTF-8 bytes; a null message is held as an empty one.
    messageData = data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8);
  }

  /** APPEND of the message of setMessage to the named mailbox, with the flags of setFlagList. */
  public void saveMessage() throws MailException {
    try {
      // Parsed from the stored bytes, so the appended message keeps the headers as given.
      MimeMessage message = new MimeMessage(mailSession, new ByteArrayInputStream(messageData));
      // The flags go with the APPEND; an empty flag list gives no flags.
      message.setFlags(toFlags(flags), true);
      // Appends without selecting the target mailbox.
      store().getFolder(name()).appendMessages(new Message[] {message});
    } catch (MessagingException e) {
      throw error(e);
    }
  }

  private void list(boolean subscribed) throws MailException {
    try {
      // Cleared first, so a failed LIST leaves an empty list rather than the previous result.
      mailboxes.clear();
      String pattern = name().isEmpty() ? "*" : name();
      Folder root = store().getDefaultFolder();
      for (Folder f : subscribed ? root.listSubscribed(pattern) : root.list(pattern)) {
        IMAPFolder found = (IMAPFolder) f;
        mailboxes.add(found.getFullName());
        if (listener != null) {
          // The hierarchy separator is one character, sent as a string.
          listener.onFolder(found.getFullName(), String.valueOf(found.getSeparator()), String.join(" ", found.getAttributes()));
        }
      }
    } catch (MessagingException e) {
      throw error(e);
    }
  }

  private List<String> search(String criteria) throws MailException {
    // No criteria means searching ALL.
    String keys = StringUtil.isNullOrEmpty(criteria) ? "ALL" : criteria;
    // A set other than "1:*" becomes a leading search key: in uid mode, set "5:9" and criteria
    // "UNSEEN" give keys "UID 5:9 UNSEEN".
    if (!messageSet.isEmpty() && !messageSet.equals("1:*")) {
      keys = (uidMode ? "UID " : "") + messageSet + " " + keys;
    }
    // Copied to a local the lambda can capture, since keys is reassigned above.
    String searchKeys = keys;
    return command(open(), p -> {
      // SORT only when sort criteria are set and the server offers it; otherwise a plain SEARCH in
      // the server's order.
      boolean sort = !sortCriteria.isEmpty() && p.hasCapability("SORT");
      // SORT must name a charset, so UTF-8 is used when none is set; SEARCH names one only when it
      // is set.
      String cmd = sort ? "SORT (" + sortCriteria + ") " + (StringUtil.isNullOrEmpty(charset) ? "UTF-8" : charset)
          : "SEARCH" + (StringUtil.isNullOrEmpty(charset) ? "" : " CHARSET " + charset);
      List<String> ids = new ArrayList<>();
      for (Response r : run(p, (uidMode ? "UID " : "") + cmd + " " + searchKeys)) {
        // Only the untagged SEARCH or SORT lines carry ids; all other responses are skipped.
        if (r instanceof IMAPResponse && ((IMAPResponse) r).keyEquals(sort ? "SORT" : "SEARCH")) {
          // readAtom gives null or "" at the end of the line.
          for (String id = r.readAtom(); id != null && !id.isEmpty(); id = r.readAtom()) {
            ids.add(id);
          }
        }
      }
      return ids;
    });
  }

  /** FETCH of the X-GM items of FetchOption for one message; a missing item gives "". */
  private void fetchGmailItems(IMAPFolder f, Message message) throws MailException {
    // The items go out in this fixed order whatever FetchOption's order: "X-GM-LABELS,X-GM-MSGID"
    // gives " X-GM-MSGID X-GM-LABELS", trimmed below.
    String items = (fetchOption.contains("X-GM-MSGID") ? " X-GM-MSGID" : "") + (fetchOption.contains("X-GM-LABELS") ? " X-GM-LABELS" : "")
        + (fetchOption.contains("X-GM-THRID") ? " X-GM-THRID" : "");
    // Fetched by sequence number even in uid mode, since the number is taken from the message
    // itself.
    Response[] responses = command(f, p -> run(p, "FETCH " + message.getMessageNumber() + " (" + items.trim() + ")"));
    // Items from all FETCH responses are merged; an item that comes twice keeps the later value.
    Map<String, Object> values = new HashMap<>();
    for (Response r : responses) {
      if (r instanceof FetchResponse && ((FetchResponse) r).getExtensionItems() != null) {
        values.putAll(((FetchResponse) r).getExtensionItems());
      }
    }
    Object labelValues = values.get("X-GM-LABELS");
    // One entry is added per call even when items are missing, which keeps the three lists aligned
    // with the messages.
    gmailIds.add(values.containsKey("X-GM-MSGID") ? String.valueOf(values.get("X-GM-MSGID")) : "");
    // Labels are joined with commas.
    gmailLabels.add(labelValues instanceof String[] ? String.join(",", (String[]) labelValues) : "");
    gmailThreadIds.add(values.containsKey("X-GM-THRID") ? String.valueOf(values.get("X-GM-THRID")) : "");
  }

  private void storeFlags(String item, String flagList) throws MailException {
    // E.g. in uid mode, set "4:6", item "+FLAGS" and list "\Seen" send "UID STORE 4:6 +FLAGS
    // (\Seen)".
    command(open(), p -> run(p, (uidMode ? "UID " : "") + "STORE " + messageSet + " " + item + " (" + flagList + ")"));
  }

  private void storeLabels(String item, String labelList) {
    try {
      storeFlags(item, labelList);
    } catch (MailException e) {
      // config declares no MailException, so failures come back unchecked.
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /** Runs one raw command; its responses also reach the folder, and NO or BAD throws. */
  private Response[] run(IMAPProtocol p, String command) throws ProtocolException {
    // The command goes out byte by byte, so non-ASCII text is sent as its UTF-8 bytes.
    Response[] responses = p.command(new String(command.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1), null);
    // The last response is the tagged status of the command.
    Response status = responses[responses.length - 1];
    // Untagged responses are passed to the handlers, so the folder keeps its own state up to date
    // with them.
    p.notifyResponseHandlers(responses);
    if (listener != null) {
      // onStatus runs before the check below, so a NO or BAD is reported before it throws.
      listener.onStatus(status.isOK() ? "OK" : status.isNO() ? "NO" : "BAD", status.isOK() ? 0 : status.isNO() ? NO : BAD, status.getRest());
    }
    // A NO throws CommandFailedException and a BAD throws BadCommandException; error() maps these
    // to codes 1 and 2 through the cause.
    p.handleResult(status);
    return responses;
  }

  @SuppressWarnings("unchecked")
  private <T> T command(IMAPFolder f, IMAPFolder.ProtocolCommand command) throws MailException {
    try {
      // The folder's protocol wraps a ProtocolException in a MessagingException with the original
      // as cause, which error() inspects.
      return (T) f.doCommand(command);
    } catch (MessagingException e) {
      throw error(e);
    }
  }

  private Store store() throws MailException {
    if (store == null) {
      throw new MailException(CLIENT, "The session is not connected.", null);
    }
    return store;
  }

  /** The open mailbox, after selecting the named one if another is open. */
  private IMAPFolder open() throws MailException {
    // Selects again when another mailbox is named, or when the folder was closed, e.g. by the
    // server.
    if (folder == null || !folder.isOpen() || !folder.getFullName().equals(name())) {
      openMailbox();
    }
    return folder;
  }

  private void closeIfOpen(String name) throws MessagingException {
    if (folder != null && folder.isOpen() && folder.getFullName().equals(name)) {
      folder.close(false);
      folder = null;
    }
  }

  private String name() {
    return unquote(mailbox);
  }

  private static String unquote(String name) {
    name = name == null ? "" : name.trim();
    // Only one pair of quotes around the whole name is removed: "Sent Items" in quotes gives Sent
    // Items; a lone quote is kept.
    return name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"") ? name.substring(1, name.length() - 1) : name;
  }

  private static String quote(String name) {
    // Modified UTF-7 first, then backslashes and quotes escaped for an IMAP quoted string.
    return "\"" + BASE64MailboxEncoder.encode(name).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  private Message[] resolve(IMAPFolder f) throws MessagingException {
    List<Message> found = new ArrayList<>();
    try {
      // Sequence ranges are clipped to this count.
      int count = f.getMessageCount();
      for (String item : messageSet.split(",")) {
        item = item.trim();
        if (item.isEmpty()) {
          continue;
        }
        int colon = item.indexOf(':');
        String first = colon < 0 ? item : item.substring(0, colon);
        String last = colon < 0 ? item : item.substring(colon + 1);
        if (uidMode) {
          // In uid mode "*" stands for the highest UID; null entries are skipped.
          for (Message m : f.getMessagesByUID(Long.parseLong(first), last.equals("*") ? UIDFolder.LASTUID : Long.parseLong(last))) {
            if (m != null) {
              found.add(m);
            }
          }
        } else {
          // With 10 messages: "3:*" gives 3 to 10, "0:2" starts at 1, and "12" or a reversed range
          // such as "5:3" gives nothing.
          for (int n = Math.max(1, Integer.parseInt(first)); n <= (last.equals("*") ? count : Math.min(count, Integer.parseInt(last))); n++) {
            found.add(f.getMessage(n));
          }
        }
      }
    } catch (NumberFormatException e) {
      // A non-numeric item becomes a MessagingException, which error() reports with code CLIENT.
      throw new MessagingException("Invalid message id: " + messageSet, e);
    }
    // Messages keep the order of the set items, duplicates included: "3,3" gives message 3 twice.
    return found.toArray(new Message[0]);
  }

  /** The first message of the set. */
  private IMAPMessage message() throws MessagingException, MailException {
    Message[] messages = resolve(open());
    // An empty set, or one with no existing message, is reported with code NO.
    if (messages.length == 0) {
      throw new MailException(NO, "Message " + messageSet + " was not found.", null);
    }
    IMAPMessage message = (IMAPMessage) messages[0];
    message.setPeek(peekMode);
    return message;
  }

  private String id(IMAPFolder f, Message m) throws MessagingException {
    return uidMode ? Long.toString(f.getUID(m)) : Integer.toString(m.getMessageNumber());
  }

  private void clearMessage() {
    addresses.clear();
    messageIdHeader = "";
  }

  private void readBodyInfo(MimeMessage message) throws MessagingException {
    bodyType = baseType(message.getContentType());
    bodyFileName = fileName(message);
    bodyEncoding = orEmpty(message.getEncoding());
  }

  private void addRecipients(int type, jakarta.mail.Address[] list) {
    if (list == null) {
      return;
    }
    for (jakarta.mail.Address a : list) {
      // Only internet addresses are kept; other address types are dropped.
      if (a instanceof InternetAddress) {
        InternetAddress ia = (InternetAddress) a;
        addresses.add(new String[] {Integer.toString(type), orEmpty(ia.getPersonal()), orEmpty(ia.getAddress())});
      }
    }
  }

  private static String addressText(jakarta.mail.Address[] list) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; list != null && i < list.length; i++) {
      // Joined with "; ", each in its Unicode form.
      sb.append(i > 0 ? "; " : "").append(list[i] instanceof InternetAddress ? ((InternetAddress) list[i]).toUnicodeString() : list[i].toString());
    }
    return sb.toString();
  }

  private void reportParts(Multipart multipart, String prefix) throws MessagingException, IOException {
    for (int i = 0; i < multipart.getCount(); i++) {
      BodyPart part = multipart.getBodyPart(i);
      // Ids follow IMAP part numbers: the children of a nested multipart at position 1 get "1.1",
      // "1.2", and the container itself is not reported.
      String id = prefix + (i + 1);
      if (part.isMimeType("multipart/*")) {
        reportParts((Multipart) part.getContent(), id + ".");
      } else {
        MimeBodyPart mime = (MimeBodyPart) part;
        listener.onPart(id, part.getSize(), baseType(part.getContentType()), fileName(part), orEmpty(mime.getEncoding()), "", "",
            orEmpty(mime.getContentID()), orEmpty(part.getDisposition()).toLowerCase(Locale.ROOT));
      }
    }
  }

  private MimePart findPart(IMAPMessage message, String partId) throws MessagingException, IOException {
    if (partId == null || partId.isEmpty()) {
      throw new MessagingException("No message part was named.");
    }
    // "0" is always the whole message; "1" is too when the message is not multipart.
    if (partId.equals("0") || (partId.equals("1") && !message.isMimeType("multipart/*"))) {
      return message;
    }
    Part part = message;
    for (String n : partId.split("\\.")) {
      // Part numbers start at 1; a non-numeric segment throws NumberFormatException to the caller.
      int index = Integer.parseInt(n) - 1;
      Multipart multipart = part.isMimeType("multipart/*") ? (Multipart) part.getContent() : null;
      // Stepping into a part that is not multipart, or past its last part, fails with the full id
      // in the message.
      if (multipart == null || index < 0 || index >= multipart.getCount()) {
        throw new MessagingException("The message has no part " + partId + ".");
      }
      part = multipart.getBodyPart(index);
    }
    return (MimePart) part;
  }

  private String headerText(MimePart part) throws MessagingException {
    StringBuilder sb = new StringBuilder();
    for (Enumeration<Header> e = part.getAllHeaders(); e.hasMoreElements();) {
      Header h = e.nextElement();
      // Decoded once and reported both ways; the text below keeps the encoded form when
      // AutoDecodeHeaders is off.
      String decoded = decode(h.getValue());
      if (listener != null) {
        listener.onHeader(h.getName(), h.getValue(), decoded);
      }
      sb.append(h.getName()).append(": ").append(autoDecodeHeaders ? decoded : h.getValue()).append("\r\n");
    }
    return sb.toString();
  }

  private static String decode(String value) {
    try {
      return MimeUtility.decodeText(value);
    } catch (IOException e) {
      // Text that cannot be decoded is kept as it is.
      return value;
    }
  }

  private static String fileName(Part part) throws MessagingException {
    return decode(orEmpty(part.getFileName()));
  }

  private static String baseType(String contentType) {
    try {
      return new ContentType(contentType).getBaseType().toLowerCase(Locale.ROOT);
    } catch (Exception e) {
      // An unparsable type is kept whole, lower-cased; null gives "".
      return orEmpty(contentType).toLowerCase(Locale.ROOT);
    }
  }

  private static String charsetOf(String contentType) {
    try {
      return new ContentType(contentType).getParameter("charset");
    } catch (Exception e) {
      return null;
    }
  }

  private static Charset charsetFor(String name) {
    try {
      // null and unknown charset names both fall back to UTF-8.
      return name == null ? StandardCharsets.UTF_8 : Charset.forName(MimeUtility.javaCharset(name));
    } catch (Exception e) {
      return StandardCharsets.UTF_8;
    }
  }

  private static String flagsText(Flags flags) {
    StringBuilder sb = new StringBuilder();
    for (Flags.Flag f : flags.getSystemFlags()) {
      String name = f == Flags.Flag.ANSWERED ? "\\Answered" : f == Flags.Flag.DELETED ? "\\Deleted" : f == Flags.Flag.DRAFT ? "\\Draft"
          : f == Flags.Flag.FLAGGED ? "\\Flagged" : f == Flags.Flag.RECENT ? "\\Recent" : f == Flags.Flag.SEEN ? "\\Seen" : "\\*";
      sb.append(sb.length() > 0 ? " " : "").append(name);
    }
    for (String f : flags.getUserFlags()) {
      sb.append(sb.length() > 0 ? " " : "").append(f);
    }
    return sb.toString();
  }

  private static Flags toFlags(String flagList) {
    Flags flags = new Flags();
    // An empty list splits into one empty name, which is skipped below.
    for (String f : flagList.trim().split("\\s+")) {
      // The leading backslash is optional and case is ignored; names that are not system flags
      // become keywords.
      String name = f.startsWith("\\") ? f.substring(1) : f;
      Flags.Flag system = name.equalsIgnoreCase("Answered") ? Flags.Flag.ANSWERED : name.equalsIgnoreCase("Deleted") ? Flags.Flag.DELETED
          : name.equalsIgnoreCase("Draft") ? Flags.Flag.DRAFT : name.equalsIgnoreCase("Flagged") ? Flags.Flag.FLAGGED
          : name.equalsIgnoreCase("Seen") ? Flags.Flag.SEEN : null;
      if (system != null) {
        flags.add(system);
      } else if (!name.isEmpty()) {
        flags.add(name);
      }
    }
    return flags;
  }

  /** "a,b" or "(a b)" as the inside of an IMAP label list: "\"a\" \"b\"". */
  private static String labelList(String value) {
    value = value.trim();
    if (value.startsWith("(") && value.endsWith(")")) {
      // A list in parentheses is used as written, without quoting.
      return value.substring(1, value.length() - 1).trim();
    }
    StringBuilder sb = new StringBuilder();
    for (String label : value.split(",")) {
      label = label.trim();
      if (!label.isEmpty()) {
        // A label already starting with a quote is kept; others are quoted with inner quotes
        // escaped, so Work, To do gives "Work" "To do".
        sb.append(sb.length() > 0 ? " " : "").append(label.startsWith("\"") ? label : "\"" + label.replace("\"", "\\\"") + "\"");
      }
    }
    return sb.toString();
  }

  private static String orEmpty(String s) {
    return s == null ? "" : s;
  }

  private static MailException error(Exception e) {
    if (e instanceof MailException) {
      // An error already mapped passes through with its code.
      return (MailException) e;
    }
    Throwable cause = e.getCause();
    int code = CLIENT;
    // Failed logins and unknown mailboxes count as NO, like a tagged NO; this check comes before
    // the connection check, so it wins.
    if (e instanceof AuthenticationFailedException || e instanceof FolderNotFoundException || cause instanceof CommandFailedException) {
      code = NO;
    } else if (cause instanceof BadCommandException) {
      code = BAD;
    } else if (e instanceof IOException || cause instanceof IOException || cause instanceof ConnectionException || e instanceof MailConnectException
        || e instanceof StoreClosedException || e instanceof FolderClosedException) {
      // Anything that matches none of these stays CLIENT.
      code = CONNECTION;
    }
    return new MailException(code, e.getMessage(), e);
  }

  /**
   * The store of the Gmail profile: IMAP, with or without SSL as set, whose protocol also reads the
   * X-GM-MSGID, X-GM-LABELS and X-GM-THRID items of FETCH responses.
   */
  public static class GmailStore extends IMAPStore {
    public GmailStore(Session session, URLName url) {
      // SSL follows the protocol name, as it does for the plain IMAP store.
      super(session, url, url.getProtocol(), url.getProtocol().equals("imaps"));
    }

    @Override
    protected IMAPProtocol newIMAPProtocol(String host, int port) throws IOException, ProtocolException {
      // GmailProtocol reads the X-GM items of FETCH responses into the extension items that
      // fetchGmailItems reads.
      return new GmailProtocol(name, host, port, session.getProperties(), isSSL, logger);
    }
  }

  /** Hands Angus Mail's protocol trace to the listener line by line. */
  private class LogStream extends OutputStream {
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    @Override
    public void write(int b) {
      // Bytes gather until a newline, so each trace line reaches the listener whole.
      if (b != '\n') {
        line.write(b);
        return;
      }
      // Decoded as UTF-8 with CRs dropped, so CRLF-ended lines arrive without a trailing CR.
      String text = new String(line.toByteArray(), StandardCharsets.UTF_8).replace("\r", "");
      line.reset();
      // Empty lines are not sent.
      if (listener != null && !text.isEmpty()) {
        // Client lines start with a tag and a command; tagged OK/NO/BAD, "*" and "+" lines come from the server.
        int mode = text.startsWith("DEBUG") ? 2 : text.matches("[A-Z]+\\d+ (?!OK|NO|BAD).*") ? 0 : 1;
        // E.g. "A3 SELECT INBOX" is mode 0, "A3 OK done" and "* 5 EXISTS" are mode 1, and a line
        // starting with "DEBUG" is mode 2.
        listener.onLog(mode, text);
      }
    }
  }
}
