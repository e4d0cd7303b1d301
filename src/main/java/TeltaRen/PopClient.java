package TeltaRen;

import jakarta.mail.FetchProfile;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.UIDFolder;
import jakarta.mail.internet.InternetHeaders;
import jakarta.mail.internet.MimeUtility;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import org.eclipse.angus.mail.pop3.POP3Folder;
import org.eclipse.angus.mail.pop3.POP3Message;

/**
 * A POP3 client over Angus Mail: one session on the INBOX. selectMessage picks a message by index,
 * retrieveHeaders (TOP) or retrieve (RETR) reads it, and the getters answer from what was read.
 * Message text holds one char per byte (ISO-8859-1): getMessageHeaders() (ending in the blank line)
 * followed by getMessageText() is the message as the server sent it. Deletions take effect when
 * disconnect ends the session.
 */
public class PopClient {
  private PopListener listener;
  private String server = "";
  private int port = 110;
  private String user = "";
  private String password = "";
  private String accessToken = "";
  private int sslMode;          // 0 automatic, 1 implicit, 2 explicit (STLS), 3 none
  private int timeout = 60;     // seconds; 0 waits forever
  private int firewallType;     // 0 none, 1 tunnel, 2 socks4, 3 socks5
  private String firewallHost = "";
  private int firewallPort;
  private String firewallUser = "";
  private String firewallPassword = "";
  private String recordFile = "";

  private PrintStream record;
  private Store store;
  private POP3Folder folder;
  private int messageCount;
  private int[] sizes;
  /**
   * volatile, so isIdle can be read from another thread while a command runs.
   */
  private volatile boolean busy;

  private int index;
  private String headers = "";
  private String text = "";
  private InternetHeaders parsed = new InternetHeaders();
  private int size;
  private String uid = "";

  public PopClient(PopListener listener) {
    this.listener = listener;
  }

  public void setListener(PopListener listener) { this.listener = listener; }
  public void setServer(String server) { this.server = server; }
  public String getServer() { return server; }
  public void setPort(int port) { this.port = port; }
  public void setUser(String user) { this.user = user; }
  public String getUser() { return user; }
  public void setPassword(String password) { this.password = password; }
  public void setSslMode(int sslMode) { this.sslMode = sslMode; }
  public void setTimeout(int seconds) { this.timeout = seconds; }

  public void initFirewall() {
    firewallType = 0;
    firewallHost = "";
    firewallPort = 0;
    firewallUser = "";
    firewallPassword = "";
  }

  public void setFirewallType(int type) { this.firewallType = type; }
  public void setFirewallHost(String host) { this.firewallHost = host; }
  public void setFirewallPort(int port) { this.firewallPort = port; }
  public void setFirewallUser(String user) { this.firewallUser = user; }
  public void setFirewallPassword(String password) { this.firewallPassword = password; }

  /** Angus Mail uses the JVM's security providers; the choice has no effect. */
  public void setSecurityProvider(int provider) {
  }

  /**
   * A "Name=Value" setting. "AuthorizationIdentity=Bearer token" logs in with XOAUTH2 and the token;
   * "RecordToFile=file" writes the session's protocol log to the file. Other settings have no
   * counterpart in Angus Mail and are accepted without effect.
   */
  public void config(String setting) {
    int eq = setting.indexOf('=');
    if (eq < 0) return;
    String name = setting.substring(0, eq).trim();
    String value = setting.substring(eq + 1).trim();
    // Strips one pair of surrounding quotes: "x" becomes x, while a lone quote stays as it is.
    if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) value = value.substring(1, value.length() - 1);
    if (name.equalsIgnoreCase("AuthorizationIdentity")) {
      // The "Bearer " prefix is matched over 7 characters, ignoring case. Without it, the whole
      // value is the token.
      accessToken = value.regionMatches(true, 0, "Bearer ", 0, 7) ? value.substring(7).trim() : value;
    } else if (name.equalsIgnoreCase("RecordToFile")) {
      recordFile = value;
    }
  }

  /** Logs in and opens the INBOX, reading the message count. */
  public void connect() throws MailException {
    busy = true;
    try {
      String p = "mail.pop3.";
      Properties props = new Properties();
      props.put(p + "host", server);
      props.put(p + "port", String.valueOf(port));
      // Mode 1, or automatic on port 995, uses implicit TLS. Automatic on other ports uses
      // STARTTLS if the server offers it, mode 2 requires STARTTLS, and mode 3 sets neither.
      if (sslMode == 1 || (sslMode == 0 && port == 995)) {
        props.put(p + "ssl.enable", "true");
      } else if (sslMode == 2 || sslMode == 0) {
        props.put(p + "starttls.enable", "true");
        props.put(p + "starttls.required", String.valueOf(sslMode == 2));
      }
      if (timeout > 0) {
        // Seconds become milliseconds, so 60 gives 60000. With 0, no timeout property is set.
        props.put(p + "connectiontimeout", String.valueOf(timeout * 1000));
        props.put(p + "timeout", String.valueOf(timeout * 1000));
      }
      if (firewallType == 1) {
        props.put(p + "proxy.host", firewallHost);
        if (firewallPort > 0) props.put(p + "proxy.port", String.valueOf(firewallPort));
        if (!firewallUser.isEmpty()) props.put(p + "proxy.user", firewallUser);
        if (!firewallPassword.isEmpty()) props.put(p + "proxy.password", firewallPassword);
      } else if (firewallType == 2 || firewallType == 3) {
        // SOCKS4 and SOCKS5 set the same properties.
        props.put(p + "socks.host", firewallHost);
        if (firewallPort > 0) props.put(p + "socks.port", String.valueOf(firewallPort));
      }
      // With a token, XOAUTH2 is the only mechanism, and the token is passed where the password
      // would go.
      if (!accessToken.isEmpty()) props.put(p + "auth.mechanisms", "XOAUTH2");
      Session session = Session.getInstance(props);
      if (!recordFile.isEmpty()) {
        // Appends to the file and flushes on every write.
        record = new PrintStream(new FileOutputStream(recordFile, true), true, "ISO-8859-1");
        session.setDebugOut(record);
        session.setDebug(true);
      }
      store = session.getStore("pop3");
      store.connect(server, port, user, accessToken.isEmpty() ? password : accessToken);
      folder = (POP3Folder) store.getFolder("INBOX");
      folder.open(Folder.READ_WRITE);
      messageCount = folder.getMessageCount();
    } catch (MessagingException | IOException e) {
      // Resets all session state before throwing, so a failed connect leaves nothing open.
      close();
      throw new MailException(0, e.getMessage(), e);
    } finally {
      busy = false;
    }
  }

  /** True while the INBOX is open and the server still answers (a NOOP). */
  public boolean isConnected() {
    return folder != null && folder.isOpen();
  }

  /** False while a command is under way. */
  public boolean isIdle() {
    return !busy;
  }

  /** Ends the session (QUIT), which carries out the deletions. A failed QUIT is thrown unchecked. */
  public void disconnect() {
    busy = true;
    try {
      // close(true) expunges, so the messages deleteMessage marked are removed here.
      if (folder != null && folder.isOpen()) folder.close(true);
    } catch (MessagingException e) {
      throw new IllegalStateException(e.getMessage(), new MailException(0, e.getMessage(), e));
    } finally {
      // Runs even when QUIT fails, so the store is closed and the state reset.
      close();
      busy = false;
    }
  }

  private void close() {
    try {
      // A failed store close is only logged as a client note, so the fields below are still
      // cleared.
      if (store != null) store.close();
    } catch (MessagingException e) {
      listener.logMessage(2, e.getMessage());
    }
    if (record != null) record.close();
    record = null;
    store = null;
    folder = null;
    messageCount = 0;
    // Clearing sizes makes the next session read LIST again.
    sizes = null;
  }

  /** The number of messages when the session began. */
  public int getMessageCount() {
    return messageCount;
  }

  /** Picks the message the next retrieve, retrieveHeaders or deleteMessage works on, and forgets the last one read. */
  public void selectMessage(int index) {
    // Clears what was read last, so the getters return empty values until the next read.
    this.index = index;
    headers = "";
    text = "";
    parsed = new InternetHeaders();
    size = 0;
    uid = "";
  }

  /** Reads the selected message's headers (TOP n 0), size and UID. */
  public void retrieveHeaders() throws MailException {
    read(false);
  }

  /** Reads the whole selected message (RETR), its size and UID. */
  public void retrieve() throws MailException {
    read(true);
  }

  private void read(boolean whole) throws MailException {
    busy = true;
    try {
      POP3Message m = message();
      byte[] raw;
      try (InputStream in = whole ? m.getMimeStream() : m.top(0)) {
        raw = in.readAllBytes();
      }
      String all = new String(raw, StandardCharsets.ISO_8859_1);
      // Example: "A: b\r\n\r\nbody" gives end 8, so the headers keep the blank line and the text
      // is "body". A message starting with "\r\n" gives end 2. With no blank line, everything is
      // headers.
      int end = all.startsWith("\r\n") ? 0 : all.indexOf("\r\n\r\n");
      end = end < 0 ? all.length() : end + (end == 0 ? 2 : 4);
      headers = all.substring(0, end);
      text = whole ? all.substring(end) : "";
      // Under ISO-8859-1 a char offset equals a byte offset, so end also bounds the header bytes.
      parsed = new InternetHeaders(new ByteArrayInputStream(raw, 0, end));
      // index counts from 1; the array counts from 0.
      size = sizes()[index - 1];
      uid = folder.getUID(m);
    } catch (MessagingException | IOException e) {
      throw new MailException(0, "Could not read message " + index + ": " + e.getMessage(), e);
    } finally {
      busy = false;
    }
  }

  /** The sizes of all messages (LIST), read once a session. */
  private int[] sizes() throws MessagingException {
    if (sizes == null) sizes = folder.getSizes();
    return sizes;
  }

  private POP3Message message() throws MailException, MessagingException {
    if (folder == null) throw new MailException(0, "Not connected to the POP server.", null);
    // Valid indexes run from 1 to the count read at connect.
    if (index < 1 || index > messageCount) throw new MailException(0, "There is no message " + index + ".", null);
    return (POP3Message) folder.getMessage(index);
  }

  /** Marks the selected message deleted; the server removes it when the session ends. */
  public void deleteMessage() throws MailException {
    try {
      message().setFlag(Flags.Flag.DELETED, true);
    } catch (MessagingException e) {
      throw new MailException(0, e.getMessage(), e);
    }
  }

  /** Sends onMessageUid for every message (UIDL and LIST). A server error is thrown unchecked. */
  public void listMessageUids() {
    busy = true;
    try {
      Message[] all = folder.getMessages();
      FetchProfile fp = new FetchProfile();
      fp.add(UIDFolder.FetchProfileItem.UID);
      // Fetches all UIDs in one request before the loop asks for each one.
      folder.fetch(all, fp);
      int[] sizes = sizes();
      for (int i = 0; i < all.length; i++) {
        listener.onMessageUid(i + 1, folder.getUID(all[i]), sizes[i]);
      }
    } catch (MessagingException e) {
      throw new IllegalStateException(e.getMessage(), new MailException(0, e.getMessage(), e));
    } finally {
      busy = false;
    }
  }

  public String getMessageHeaders() { return headers; }
  public String getMessageText() { return text; }
  public int getMessageSize() { return size; }
  public String getMessageUid() { return uid; }
  public String getMessageDate() { return header("Date", false); }
  public String getMessageSubject() { return header("Subject", true); }
  public String getMessageFrom() { return header("From", true); }
  public String getMessageTo() { return header("To", true); }
  public String getMessageCc() { return header("Cc", true); }

  private String header(String name, boolean decode) {
    // Repeated headers are joined with ", ".
    String value = parsed.getHeader(name, ", ");
    if (value == null) return "";
    // Folded lines are joined first. Date is returned as sent, the others have encoded words
    // decoded, and a value that fails to decode is returned unchanged.
    value = MimeUtility.unfold(value).trim();
    try {
      return decode ? MimeUtility.decodeText(value) : value;
    } catch (IOException e) {
      return value;
    }
  }
}
