/*
 * Runs the mail operations end to end against GreenMail's SMTP, POP3 and IMAP servers. Each test
 * starts from the two messages deliverTwo stores for bob and from OPERATION.RSD written into the
 * temp folder. request builds a ConnectionContext from driver properties and returns a
 * RequestContext whose run executes a named script and returns its MailRecord rows. Other checks
 * go through DriverManager and SQL with column, and folder reads GreenMail's store directly to
 * confirm changes on the server.
 */
package TeltaRen;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.Flags;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mail ops against GreenMail's IMAP and POP3 servers, through the script engine: the built-in
 * scripts, and OPERATION.RSD in Location, which runs emailadoExecuteOperation with the input's
 * Operation.
 */
class MailOpsTest {
  /**
   * Dynamic ports keep the three servers off fixed ports, so request and the URLs read each port
   * from the server setup.
   */
  @RegisterExtension
  static GreenMailExtension greenMail = new GreenMailExtension(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3_IMAP));

  @TempDir
  Path dir;
  /**
   * bob is set by deliverTwo and connection by every request call, so connection holds the context
   * of the most recent request.
   */
  GreenMailUser bob;
  ConnectionContext connection;

  /** Message 1: "First" from ann, plain text; message 2: "Second" from carl, UTF-8 text, report.csv and notes.txt. */
  @BeforeEach
  void deliverTwo() throws Exception {
    bob = greenMail.setUser("bob@localhost", "bob", "secret");
    MimeMessage first = new MimeMessage(Session.getInstance(new Properties()));
    first.setSubject("First");
    first.setFrom("ann@localhost");
    first.setText("One");
    bob.deliver(first);
    MimeBodyPart text = new MimeBodyPart();
    text.setText("Zwö", "utf-8");
    MimeBodyPart file = new MimeBodyPart();
    file.setContent("a,b", "text/csv");
    file.setFileName("report.csv");
    // The csv part is stored base64-encoded, so reading part 2 must decode it. The POP check
    // expects "a,b" with a Size of 3.
    file.setHeader("Content-Transfer-Encoding", "base64");
    MimeBodyPart notes = new MimeBodyPart();
    notes.setText("n");
    notes.setFileName("notes.txt");
    MimeMessage second = new MimeMessage(Session.getInstance(new Properties()));
    second.setSubject("Second");
    second.setFrom("carl@localhost");
    second.setContent(new MimeMultipart(text, file, notes));
    bob.deliver(second);
    // OPERATION.RSD calls emailadoExecuteOperation and pushes each item of its output as a row. A
    // test thus picks any operation through the input's Operation and gets its items back.
    Files.writeString(dir.resolve("OPERATION.RSD"), "<rsb:script>"
        + "<rsb:call op=\"emailadoExecuteOperation\" out=\"toout\" ignoreprefix=\"pop\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>");
  }

  RequestContext request(String protocol, String... properties) {
    Hashtable<String, Object> p = new Hashtable<String, Object>();
    p.put("Protocol", protocol);
    p.put("Server", "localhost");
    // The port follows the protocol: the IMAP port for "IMAP", the POP3 port for anything else.
    p.put("Port", "" + (protocol.equals("IMAP") ? greenMail.getImap() : greenMail.getPop3()).getServerSetup().getPort());
    p.put("User", "bob");
    p.put("Password", "secret");
    p.put("Location", dir.toString());
    // Extra properties come as name, value pairs and replace a default of the same name, e.g.
    // ("KeepAlive", "true").
    for (int i = 0; i < properties.length; i += 2) p.put(properties[i], properties[i + 1]);
    Map<String, String> props = new HashMap<String, String>();
    // props is a String copy of the same values for the request; every value must be a String or
    // the cast throws.
    for (String name : p.keySet()) props.put(name, (String) p.get(name));
    connection = new ConnectionContext(new DriverConfiguration("", p));
    // methodFor("SELECT") makes the request run as a SELECT, which the scripts use to pick their
    // read path.
    return new RequestContext(props, connection, RequestContext.methodFor("SELECT"));
  }

  static List<String> values(List<MailRecord> rows, String name) {
    List<String> values = new ArrayList<String>();
    // A row without the column adds null, so positions stay aligned with rows.
    for (MailRecord row : rows) values.add(row.get(name));
    return values;
  }

  MailFolder folder(String name) {
    return greenMail.getManagers().getImapHostManager().getFolder(bob, name);
  }

  static List<String> column(Connection c, String sql) throws SQLException {
    List<String> values = new ArrayList<String>();
    try (ResultSet rs = c.createStatement().executeQuery(sql)) {
      while (rs.next()) values.add(rs.getString(1));
    }
    return values;
  }

  /** Statements through DriverManager, as a user types them in sqlline. */
  @Test
  void imapConnectTablesAndColumns() throws Exception {
    // A second mailbox makes sys_tables list more than INBOX, and the test checks that both
    // appear.
    greenMail.getManagers().getImapHostManager().createMailbox(bob, "Reports");
    String url = "jdbc:email:Server=localhost;Port=" + greenMail.getImap().getServerSetup().getPort() + ";User=bob;Password=";
    try (Connection c = DriverManager.getConnection(url + "secret;Protocol=IMAP")) {
      // Sys_Connect and Sys_Disconnect are queried as tables; each returns one Status row
      // describing the session step.
      assertEquals(List.of("Successfully connected."), column(c, "SELECT Status FROM Sys_Connect"));
      List<String> tables = column(c, "SELECT TableName FROM sys_tables");
      assertTrue(tables.contains("INBOX") && tables.contains("Reports"), tables.toString());
      assertEquals(List.of(), column(c, "SELECT TableName FROM sys_tables WHERE TableName = 'NoSuchBox'"));
      List<String> names = column(c, "SELECT ColumnName FROM sys_tablecolumns WHERE TableName='INBOX'");
      assertEquals("Id", names.get(0));
      assertTrue(names.contains("Subject") && names.contains("MessageBody") && names.contains("Flags"), names.toString());
      // An unknown table makes the sys_tablecolumns query throw, and the message names the table.
      assertTrue(assertThrows(SQLException.class, () -> column(c, "SELECT ColumnName FROM sys_tablecolumns WHERE TableName='Nowhere'"))
          .getMessage().contains("Nowhere"));
      assertEquals(List.of("Disconnected: localhost for user: bob "), column(c, "SELECT Status FROM Sys_Disconnect"));
    }
    // A wrong password still opens the connection, because the server is first contacted when a
    // statement runs, and the login error comes from there.
    try (Connection c = DriverManager.getConnection(url + "wrong;Protocol=IMAP")) {
      SQLException e = assertThrows(SQLException.class, () -> column(c, "SELECT * FROM Sys_Connect"));
      assertTrue(e.getMessage().contains("Invalid login"), e.getMessage());
    }
    // KeepAlive=False: Sys_Connect's session logs out again.
    RequestContext connect = request("IMAP", "KeepAlive", "false");
    Hashtable<Class<?>, Object> made = new Hashtable<Class<?>, Object>();
    // MockClasses maps ImapSession to itself, so the real class is used while the instance made is
    // recorded in CreatedMocks. The test can then check that SYS_CONNECT with KeepAlive false left
    // it disconnected.
    connection.setObjectValue("MockClasses", new Hashtable<Class<?>, Class<?>>(Map.of(ImapSession.class, ImapSession.class)));
    connection.setObjectValue("CreatedMocks", made);
    assertEquals("Successfully connected.", connect.run("SYS_CONNECT.RSD").get(0).get("Status"));
    assertFalse(((ImapSession) made.get(ImapSession.class)).isConnected());
  }

  @Test
  void imapPartAndFlags() throws Exception {
    // SETFLAGS with OperationType ADD sets Flagged on message 2, which GreenMail's folder holds at
    // index 1.
    RequestContext flags = request("IMAP");
    flags.getInput().put("Id", "2");
    flags.getInput().put("Mailbox", "INBOX");
    flags.getInput().put("Flags", "Flagged");
    flags.getInput().put("OperationType", "ADD");
    assertEquals("true", flags.run("SETFLAGS.RSB").get(0).get("Success"));
    assertTrue(folder("INBOX").getMessages().get(1).getFlags().contains(Flags.Flag.FLAGGED));

    // A LocalFile holds for its own call only, on the shared kept-alive session; Content is base64 of the decoded part.
    RequestContext file = request("IMAP", "KeepAlive", "true");
    file.getInput().put("Id", "2");
    file.getInput().put("PartId", "1");
    file.getInput().put("Mailbox", "INBOX");
    file.getInput().put("LocalFile", dir.resolve("part.txt").toString());
    assertEquals(dir.resolve("part.txt").toString(), file.run("GETPARTIMAP.RSB").get(0).get("Content"));
    assertEquals("Zwö", Files.readString(dir.resolve("part.txt")));
    RequestContext part = request("IMAP", "KeepAlive", "true");
    part.getInput().put("Id", "1");
    part.getInput().put("PartId", "1");
    part.getInput().put("Mailbox", "INBOX");
    assertEquals("T25l", part.run("GETPARTIMAP.RSB").get(0).get("Content"));
    // Kept-alive calls running at the same time each have a session of their own.
    List<String> got = java.util.Collections.synchronizedList(new ArrayList<String>());
    List<Thread> threads = new ArrayList<Thread>();
    for (String id : List.of("1", "2")) {
      RequestContext each = request("IMAP", "KeepAlive", "true");
      each.getInput().put("Id", id);
      each.getInput().put("PartId", "1");
      each.getInput().put("Mailbox", "INBOX");
      threads.add(new Thread(() -> {
        for (int i = 0; i < 10; i++) {
          try {
            got.add(id + ":" + each.run("GETPARTIMAP.RSB").get(0).get("Content"));
          } catch (Exception e) {
            got.add(id + ":" + e.getMessage());
          }
        }
      }));
    }
    for (Thread t : threads) t.start();
    for (Thread t : threads) t.join();
    assertEquals(java.util.Set.of("1:T25l", "2:WnfDtg=="), new java.util.HashSet<String>(got), got.toString());
    // Part 2 of message 2 is report.csv, read with the MIME decoder so line breaks in Content are
    // skipped. The Flags check depends on SETFLAGS earlier in this test.
    part = request("IMAP");
    part.getInput().put("Id", "2");
    part.getInput().put("PartId", "2");
    part.getInput().put("Mailbox", "INBOX");
    MailRecord row = part.run("GETPARTIMAP.RSB").get(0);
    assertEquals("a,b", new String(Base64.getMimeDecoder().decode(row.get("Content")), StandardCharsets.UTF_8));
    assertEquals("text/csv|report.csv", row.get("ContentType") + "|" + row.get("FileName"));
    // Size is only bounded, not matched exactly, since IMAP reports the part as stored.
    assertTrue(Integer.parseInt(row.get("Size")) < 300, row.get("Size"));
    assertEquals("Second", row.get("Subject"));
    assertTrue(row.get("Flags").contains("\\Flagged"), row.get("Flags"));
  }

  @Test
  void imapListingDecodesText() throws Exception {
    // imapListMessages returns the newest message first. messagedisplaytext carries the decoded
    // UTF-8 text, and body the plain body.
    RequestContext list = request("IMAP");
    list.getInput().put("Operation", "imapListMessages");
    list.getInput().put("Mailbox", "INBOX");
    list.getInput().put("IncludeMessage", "true");
    List<MailRecord> rows = list.run("OPERATION.RSD");
    assertEquals(List.of("Second", "First"), values(rows, "subject"));
    assertEquals(List.of("Zwö", "One"), values(rows, "messagedisplaytext"));
    assertEquals("One", rows.get(1).get("body"));
    // A search of all mailboxes without a MaxItems lists each one's messages, a larger one after a smaller, with or without IncludeMessage.
    MailFolder reports = greenMail.getManagers().getImapHostManager().createMailbox(bob, "Reports");
    for (String subject : List.of("R1", "R2", "R3")) {
      MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
      m.setSubject(subject);
      m.setText(subject);
      reports.store(m);
    }
    for (String include : List.of("false", "true")) {
      RequestContext search = request("IMAP", "MaxItems", "0");
      search.getInput().put("Operation", "imapSearch");
      search.getInput().put("Mailbox", "*");
      search.getInput().put("IncludeMessage", include);
      List<MailRecord> found = search.run("OPERATION.RSD");
      assertEquals(List.of("Second", "First", "R3", "R2", "R1"), values(found, "subject"), include);
      // The location column names the mailbox each row came from: INBOX's two rows, then Reports's
      // three, each newest first.
      assertEquals(List.of("INBOX", "INBOX", "Reports", "Reports", "Reports"), values(found, "location"), include);
    }
  }

  @Test
  void popListPageAndAttachment() throws Exception {
    // POP exposes a single mailbox, so sys_tables returns INBOX alone.
    assertEquals("Successfully connected.", request("POP").run("SYS_CONNECT.RSD").get(0).get("Status"));
    assertEquals(List.of("INBOX"), values(request("POP").run("SYS_TABLES.RSD"), "TableName"));

    // With one item per page, page index 1 returns one row, message 1.
    RequestContext page = request("POP");
    page.getInput().put("Operation", "popListMessages");
    page.getInput().put("ItemsPerPage", "1");
    page.getInput().put("StartPageIndex", "1");
    assertEquals(List.of("1"), values(page.run("OPERATION.RSD"), "Id"));

    // Message 3, a multipart in a multipart: the nested text is the body, part ids carry every
    // level, and the .eml file is the whole message.
    MimeBodyPart plain = new MimeBodyPart();
    plain.setText("Drei", "utf-8");
    MimeBodyPart html = new MimeBodyPart();
    html.setText("<b>Drei</b>", "utf-8", "html");
    MimeBodyPart alternative = new MimeBodyPart();
    alternative.setContent(new MimeMultipart("alternative", plain, html));
    MimeBodyPart nested = new MimeBodyPart();
    nested.setContent(new MimeMultipart(alternative));
    MimeMessage third = new MimeMessage(Session.getInstance(new Properties()));
    third.setSubject("Third");
    third.setContent(new MimeMultipart(nested));
    bob.deliver(third);
    RequestContext files = request("POP");
    files.getInput().put("Operation", "popListMessages");
    files.getInput().put("IncludeMessage", "true");
    files.getInput().put("DownloadAttachments", "true");
    files.getInput().put("AttachmentFolder", dir.resolve("files").toString());
    files.getInput().put("Overwrite", "true");
    files.getInput().put("EMLFolder", dir.resolve("eml").toString());
    List<MailRecord> listed = files.run("OPERATION.RSD");
    // Rows come newest first, so index 1 is message 2 and index 0 the third message.
    MailRecord second = listed.get(1);
    assertEquals("Zwö", second.get("body"));
    assertEquals("a,b", Files.readString(dir.resolve("files/2/report.csv")));
    assertTrue(Files.readString(dir.resolve("eml/2/2.eml")).contains("Subject: Second"));
    // Both names reach the Attachments column, joined by MailConnector.
    try (Connection c = DriverManager.getConnection("jdbc:email:Server=localhost;Port=" + greenMail.getPop3().getServerSetup().getPort() + ";User=bob;Password=secret;Protocol=POP;KeepAlive=false")) {
      // DownloadAttachments goes in the WHERE clause as an input, and the bracketed table name is
      // read as INBOX.
      assertEquals(List.of("report.csv; notes.txt"), column(c, "SELECT Attachments FROM [INBOX] WHERE Id = 2 AND DownloadAttachments = 'true'"));
    }

    MailRecord row = listed.get(0);
    assertEquals("Drei", row.get("body"));
    // Part ids name every nesting level: plain and html inside the alternative, inside the nested
    // part, inside the message.
    assertEquals(List.of("1.1.1", "1.1.2"), List.of(row.getItem("part:id", 0), row.getItem("part:id", 1)));
    assertTrue(Files.readString(dir.resolve("eml/3/3.eml")).contains("Subject: Third"));
  }

  @Test
  void popPartDeleteAndDisconnect() throws Exception {
    RequestContext part = request("POP");
    // ID and PartID in upper case are still found. POP decodes the part with the basic decoder,
    // and Size 3 is the decoded length of "a,b".
    part.getInput().put("ID", "2");
    part.getInput().put("PartID", "2");
    MailRecord row = part.run("GETPARTPOP.RSB").get(0);
    assertEquals("a,b", new String(Base64.getDecoder().decode(row.get("Content")), StandardCharsets.UTF_8));
    assertEquals("2", row.get("Id"));
    assertEquals("text/csv|report.csv|3", row.get("ContentType") + "|" + row.get("FileName") + "|" + row.get("Size"));

    RequestContext delete = request("POP");
    delete.getInput().put("Operation", "popDelete");
    delete.getInput().put("Id", "1");
    // popDelete removes message 1 on the server, leaving one message in GreenMail's INBOX.
    delete.run("OPERATION.RSD");
    assertEquals(1, folder("INBOX").getMessageCount());

    // A kept-alive listing after the delete sees only Second.
    RequestContext list = request("POP", "KeepAlive", "true");
    list.getInput().put("Operation", "popListMessages");
    assertEquals(List.of("Second"), values(list.run("OPERATION.RSD"), "Subject"));
    // The first SYS_DISCONNECT closes the kept-alive session and reports it. The second finds no
    // session to close and returns an empty Status.
    String status = request("POP", "KeepAlive", "true").run("SYS_DISCONNECT.RSD").get(0).get("Status");
    assertEquals("Disconnected: localhost for user: bob ", status);
    assertEquals("", request("POP", "KeepAlive", "true").run("SYS_DISCONNECT.RSD").get(0).get("Status"));
  }
}
