/*
 * Exercises the email JDBC driver end to end against an embedded GreenMail server running SMTP,
 * POP3 and IMAP on dynamic ports. Before each test the setup creates one mailbox user and delivers
 * three messages in a fixed order. connect builds a jdbc:email URL from the live IMAP and SMTP
 * ports, and rows and error turn a query's result or failure into plain strings. Tests read,
 * search, change and send mail through SQL, then check the outcome in the result rows or directly
 * in GreenMail's mailbox state. Message Ids in the assertions follow delivery order, so every test
 * relies on that setup having run first.
 */
package TeltaRen;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

/** Mailbox tables through DriverManager against GreenMail: MailConnector and ImapSearchBuilder on the statement route. */
class MailTableTest {
  /**
   * dynamicPort picks free ports, so URLs must read the actual ports from the running server
   * rather than the ServerSetupTest defaults.
   */
  @RegisterExtension
  static GreenMailExtension greenMail = new GreenMailExtension(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3_IMAP));

  /**
   * A temporary directory per test, used for script files, attachment and EML output, and files to
   * append.
   */
  @TempDir
  Path dir;
  /**
   * Set by the setup and used both by the delivering helper and by tests that create mailboxes for
   * the same user.
   */
  GreenMailUser bob;

  /** Three messages: "Alpha" from ann (2024-03-01), "Beta" from carl with notes.txt (2024-03-02), "Alpha two" from ann (2024-03-03). */
  @BeforeEach
  void deliver() throws Exception {
    // The login and password here must match User and Password in connect's URL.
    bob = greenMail.setUser("bob@localhost", "bob", "secret");
    // Delivery order fixes the message numbers: this one becomes Id 1, the next Id 2, the last Id
    // 3, and every assertion on Id relies on that.
    deliver("Alpha", "ann@localhost", "2024-03-01", null);
    deliver("Beta", "carl@localhost", "2024-03-02", "notes.txt");
    deliver("Alpha two", "ann@localhost", "2024-03-03", null);
  }

  /**
   * Builds a message and puts it straight into the user's inbox without SMTP; with a file name the
   * body is multipart, text first and attachment second, so the attachment is part 2.
   */
  void deliver(String subject, String from, String day, String file) throws Exception {
    MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
    m.setSubject(subject);
    m.setFrom(from);
    m.setRecipients(jakarta.mail.Message.RecipientType.TO, "bob@localhost");
    // A fixed hour on each day keeps the three sent dates a full day apart, which the day-only
    // Date comparisons in searchKeys rely on.
    m.setSentDate(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day + " 10:00"));
    MimeBodyPart text = new MimeBodyPart();
    text.setText("Body of " + subject);
    if (file == null) {
      m.setText("Body of " + subject);
    } else {
      MimeBodyPart attached = new MimeBodyPart();
      attached.setText("hello file");
      // The file name is what the driver reports in the Attachments column and uses for the saved
      // file.
      attached.setFileName(file);
      m.setContent(new MimeMultipart(text, attached));
    }
    bob.deliver(m);
  }

  /**
   * more is appended as is, so it must start with ';' when not empty; the IMAP port serves reads
   * and the SMTP port serves sends through INSERT and SendMailMessage.
   */
  Connection connect(String more) throws Exception {
    return DriverManager.getConnection("jdbc:email:Server=localhost;Port=" + greenMail.getImap().getServerSetup().getPort()
        + ";User=bob;Password=secret;Protocol=IMAP;SMTPServer=localhost;SMTPPort=" + greenMail.getSmtp().getServerSetup().getPort() + more);
  }

  /**
   * Joins the named columns of each row with '|', so Id 3 with Subject Alpha two becomes '3|Alpha
   * two'; a SQL NULL appends the text null.
   */
  static List<String> rows(Connection c, String sql, String... columns) throws Exception {
    List<String> rows = new ArrayList<String>();
    try (ResultSet rs = c.createStatement().executeQuery(sql)) {
      while (rs.next()) {
        StringBuilder row = new StringBuilder();
        // With Id first the row already holds text, so an empty Labels value still yields '3|' as
        // in labels.
        for (String column : columns) row.append(row.length() == 0 ? "" : "|").append(rs.getString(column));
        rows.add(row.toString());
      }
    }
    return rows;
  }

  /**
   * Returns the driver's message so tests can compare exact text; assertThrows fails the test if
   * the statement succeeds.
   */
  static String error(Connection c, String sql) {
    return assertThrows(java.sql.SQLException.class, () -> c.createStatement().execute(sql)).getMessage();
  }

  /** WHERE on Subject and From, ORDER BY Date, LIMIT and OFFSET, the pages of ItemsPerPage, COUNT(*); Digest.rsd in Location reads its Table input's INBOX. */
  @Test
  void select() throws Exception {
    // The script declares two columns and sets Table to INBOX before calling the message
    // operation, so the Digest table lists inbox rows with those columns.
    java.nio.file.Files.writeString(dir.resolve("Digest.rsd"), "<rsb:script><rsb:info title='Digest'><attr name='Id' xs:type='string'/><attr name='Subject' xs:type='string'/></rsb:info>"
        + "<rsb:set attr='Table' value='INBOX'/><rsb:call op='emailadoMailMessages' out='m'><rsb:push item='m'/></rsb:call></rsb:script>");
    // Location points the driver at the temp directory, where the Digest script is found as a
    // table.
    try (Connection c = connect(";Location=" + dir)) {
      assertEquals(List.of("3|Alpha two"), rows(c, "SELECT Id, Subject FROM Digest WHERE Subject = 'Alpha two'", "Id", "Subject"));
      // Two messages match From, but only Id 1 also matches Subject exactly, so the ORDER BY sorts
      // a single row.
      assertEquals(List.of("1|Alpha|ann@localhost"), rows(c, "SELECT Id, Subject, [From] FROM [INBOX] WHERE Subject = 'Alpha' AND [From] = 'ann@localhost' ORDER BY Date DESC", "Id", "Subject", "From"));
      // Ascending by date gives delivery order, and LIMIT 2 keeps the first two.
      assertEquals(List.of("1", "2"), rows(c, "SELECT Id FROM [INBOX] ORDER BY Date LIMIT 2", "Id"));
      // Without ORDER BY the listing runs newest first, 3, 2, 1, so skipping one and taking one
      // yields 2.
      assertEquals(List.of("2"), rows(c, "SELECT Id FROM [INBOX] LIMIT 1 OFFSET 1", "Id"));
      // ItemsPerPage is a paging input, not a filter: with a page size of 1 every message still
      // comes back across pages, newest first.
      assertEquals(List.of("3", "2", "1"), rows(c, "SELECT Id FROM [INBOX] WHERE ItemsPerPage = '1'", "Id"));
      // The count comes back in a column named COUNT(*), read by that name.
      assertEquals(List.of("3"), rows(c, "SELECT COUNT(*) FROM [INBOX]", "COUNT(*)"));
      assertEquals(List.of("2"), rows(c, "SELECT COUNT(*) AS n FROM [INBOX] WHERE [From] = 'ann@localhost'", "n"));
    }
    // UIDMode: the listing takes the UIDs, so a mail after a delete shows too.
    try (Connection c = connect(";UIDMode=true")) {
      // Removing message 2 makes sequence numbers and UIDs part ways.
      assertEquals(1, c.createStatement().executeUpdate("DELETE FROM [INBOX] WHERE Id = 2"));
      // The new message gets UID 4 while its sequence number would be 3, so seeing Id 4 shows the
      // listing uses UIDs.
      deliver("Delta", "ann@localhost", "2024-03-04", null);
      assertEquals(List.of("4", "3", "1"), rows(c, "SELECT Id FROM [INBOX]", "Id"));
    }
  }

  /** Date and Size become SEARCH keys: the sent date, sizes in bytes; a COUNT with WHERE counts what the search finds; SearchCriteria joins them. */
  @Test
  void searchKeys() throws Exception {
    try (Connection c = connect("")) {
      // Only the first message was sent before that day.
      assertEquals(List.of("1"), rows(c, "SELECT Id FROM [INBOX] WHERE Date < '2024-03-02'", "Id"));
      // >= includes the message sent on the day itself; results come newest first.
      assertEquals(List.of("3", "2"), rows(c, "SELECT Id FROM [INBOX] WHERE Date >= '2024-03-02'", "Id"));
      // Only the multipart message with the attachment is larger than 300 bytes.
      assertEquals(List.of("2"), rows(c, "SELECT Id FROM [INBOX] WHERE Size > 300", "Id"));
      // The count reflects the search result, 1, not the mailbox total of 3.
      assertEquals(List.of("1"), rows(c, "SELECT COUNT(*) AS n FROM [INBOX] WHERE Size > 300", "n"));
      // The raw SEARCH text matches messages 1 and 3 by subject, and the date key then drops
      // message 1.
      assertEquals(List.of("3"), rows(c, "SELECT Id FROM [INBOX] WHERE SearchCriteria = 'SUBJECT \"Alpha\"' AND Date >= '2024-03-02'", "Id"));
    }
  }

  /** IncludeMessage gives the text; DownloadAttachments with AttachmentFolder and EMLFolder writes the files. */
  @Test
  void messageAndFiles() throws Exception {
    try (Connection c = connect("")) {
      // IncludeMessage asks for the body, so the plain text set when delivering comes back as
      // MessageDisplayText.
      assertEquals(List.of("1|Body of Alpha"), rows(c, "SELECT Id, MessageDisplayText FROM [INBOX] WHERE IncludeMessage = 'true' AND Subject = 'Alpha' AND Id = 1", "Id", "MessageDisplayText"));
      // Attachments are saved under AttachmentFolder and the whole message under EMLFolder, each
      // in a subfolder named by the message Id, as the next checks read.
      assertEquals(List.of("2|notes.txt"), rows(c, "SELECT Id, Attachments FROM [INBOX] WHERE Id = 2 AND DownloadAttachments = 'true' AND AttachmentFolder = '"
          + dir.resolve("att") + "' AND EMLFolder = '" + dir.resolve("eml") + "'", "Id", "Attachments"));
      // The saved file holds the decoded attachment text.
      assertEquals("hello file", java.nio.file.Files.readString(dir.resolve("att/2/notes.txt")));
      // AttachmentData returns the attachment bytes Base64 encoded, without any folder given.
      assertEquals(List.of("aGVsbG8gZmlsZQ=="), rows(c, "SELECT AttachmentData FROM [INBOX] WHERE Id = 2 AND DownloadAttachments = 'true'", "AttachmentData"));
      // The EML file is named after the Id and keeps the message headers.
      assertTrue(java.nio.file.Files.readString(dir.resolve("eml/2/2.eml")).contains("Subject: Beta"));
      // A long file name folds the part's header onto a second line.
      deliver("Gamma", "ann@localhost", "2024-03-04", "minutes-of-the-quarterly-meeting-of-the-board-of-directors.txt");
      assertEquals(List.of("4|minutes-of-the-quarterly-meeting-of-the-board-of-directors.txt"),
          rows(c, "SELECT Id, Attachments FROM [INBOX] WHERE Id = 4 AND DownloadAttachments = 'true'", "Id", "Attachments"));
    }
  }

  /** INSERT appends (no Subject), UPDATE sets Flags and moves, DELETE removes; the errors a user meets. */
  @Test
  void changes() throws Exception {
    // Created directly on the server so the table Reports exists for the move below.
    greenMail.getManagers().getImapHostManager().createMailbox(bob, "Reports");
    // A mailbox whose name carries brackets, used by the last UPDATE to show how the table Work
    // resolves.
    greenMail.getManagers().getImapHostManager().createMailbox(bob, "[Work]");
    try (Connection c = connect("")) {
      // Without Subject the row is appended over IMAP instead of sent, so the server count checked
      // next goes from 3 to 4.
      assertEquals(1, c.createStatement().executeUpdate("INSERT INTO [INBOX] ([To], [From], MessageBody) VALUES ('bob@localhost', 'ann@localhost', 'Appended')"));
      assertEquals(4, greenMail.getManagers().getImapHostManager().getInbox(bob).getMessageCount());
      assertEquals(1, c.createStatement().executeUpdate("UPDATE [INBOX] SET Flags = 'Flagged' WHERE Id = 1"));
      // A WHERE that matches nothing reports 0 instead of failing.
      assertEquals(0, c.createStatement().executeUpdate("UPDATE [INBOX] SET Flags = 'Seen' WHERE Subject = 'No such subject'"));
      // What the server's search does not carry is still matched to the rows.
      assertEquals(List.of("1"), rows(c, "SELECT Id FROM [INBOX] WHERE Flags = '\\Flagged'", "Id"));
      // With no labels set on any message, a label filter matches nothing.
      assertEquals(List.of(), rows(c, "SELECT Id FROM [INBOX] WHERE Labels = 'Work'", "Id"));
      // The Flags column gives the system flag with its backslash.
      assertEquals(List.of("\\Flagged"), rows(c, "SELECT Flags FROM [INBOX] WHERE Id = 1", "Flags"));
      // The filter matches the flag without the backslash as well.
      assertEquals(List.of("1"), rows(c, "SELECT Id FROM [INBOX] WHERE Flags = 'Flagged'", "Id"));
      // Any WHERE changes the messages it finds, and counts them; two kinds of change are refused;
      // neither finding a change's ids nor a range of Ids reads a body, so message 2 stays unseen.
      assertEquals(2, c.createStatement().executeUpdate("UPDATE [INBOX] SET Flags = 'Seen' WHERE Id IN (3, 4)"));
      // Id 4 is the appended message; both now show only the Seen flag.
      assertEquals(List.of("4|\\Seen", "3|\\Seen"), rows(c, "SELECT Id, Flags FROM [INBOX] WHERE Id > 2", "Id", "Flags"));
      // The refused UPDATE changes nothing, so message 2 stays unseen, as checked below.
      assertEquals("You cannot update multiple Labels, Flags, or Mailboxes at the same time.", error(c, "UPDATE [INBOX] SET Flags = 'Seen', Mailbox = 'Reports' WHERE Id = 2"));
      // Results come newest first.
      assertEquals(List.of("Beta", "Alpha"), rows(c, "SELECT Subject FROM [INBOX] WHERE Id >= 1 AND Id <= 2", "Subject"));
      // Index 1 of the server's zero-based list is message 2.
      assertFalse(greenMail.getManagers().getImapHostManager().getInbox(bob).getMessages().get(1).isSet(jakarta.mail.Flags.Flag.SEEN));
      // Moves message 2 out of the inbox into Reports.
      assertEquals(1, c.createStatement().executeUpdate("UPDATE [INBOX] SET Mailbox = 'Reports' WHERE Id = 2"));
      assertEquals(List.of("Beta"), rows(c, "SELECT Subject FROM [Reports]", "Subject"));
      // Without UIDMode Ids are sequence numbers, so after the move the inbox renumbers and Id 3
      // is now the appended message.
      assertEquals(1, c.createStatement().executeUpdate("DELETE FROM [INBOX] WHERE Id = 3"));
      // The two original Alpha messages remain, now Ids 2 and 1.
      assertEquals(List.of("Alpha two", "Alpha"), rows(c, "SELECT Subject FROM [INBOX] WHERE Id <= 3", "Subject"));
      // Any WHERE: the messages it matches are deleted by their Id (KeyedDeleteStatement).
      assertEquals(1, c.createStatement().executeUpdate("DELETE FROM [INBOX] WHERE Subject = 'Alpha'"));
      assertEquals(List.of("Alpha two"), rows(c, "SELECT Subject FROM [INBOX] WHERE Id <= 3", "Subject"));
      // A move without a WHERE naming the Id is refused.
      assertEquals("You must specify both the Mailbox and the Message Id of the message you want to move.", error(c, "UPDATE [INBOX] SET Mailbox = 'Reports'"));
      // An unknown mailbox is reported by name.
      assertEquals("A table could not be found that matches Nowhere.", error(c, "SELECT * FROM [Nowhere]"));
      // In Reports the moved message is Id 1, and part 2 of its body is the attachment, returned
      // Base64 encoded like AttachmentData.
      assertEquals(List.of("aGVsbG8gZmlsZQ=="), rows(c, "EXEC GetPartIMAP Id = '1', Mailbox = 'Reports', PartId = '2'", "Content"));
      // Appended attachments hold the named file's content, or the decoded AttachmentData.
      java.nio.file.Files.writeString(dir.resolve("a.txt"), "from file");
      // Shared prefix; each INSERT below adds its own Attachments and AttachmentData values.
      String insert = "INSERT INTO [INBOX] ([To], [From], MessageBody, Attachments, AttachmentData) VALUES ('bob@localhost', 'ann@localhost', 'Files', ";
      // A full path with empty data, so the file's content is attached under its base name.
      c.createStatement().executeUpdate(insert + "'" + dir.resolve("a.txt") + "', '')");
      // A bare name with Base64 data, so the decoded data is attached under that name.
      c.createStatement().executeUpdate(insert + "'d.txt', 'ZGF0YQ==')");
      // With only Alpha two left at Id 1, the two appends are Ids 2 and 3; their data comes back
      // re-encoded.
      assertEquals(List.of("a.txt|ZnJvbSBmaWxl"), rows(c, "SELECT Attachments, AttachmentData FROM [INBOX] WHERE Id = 2 AND DownloadAttachments = 'true'", "Attachments", "AttachmentData"));
      assertEquals(List.of("d.txt|ZGF0YQ=="), rows(c, "SELECT Attachments, AttachmentData FROM [INBOX] WHERE Id = 3 AND DownloadAttachments = 'true'", "Attachments", "AttachmentData"));
      // The table Work is the mailbox [Work].
      assertEquals(1, c.createStatement().executeUpdate("UPDATE [INBOX] SET Mailbox = 'Work' WHERE Id = 1"));
      assertEquals(1, greenMail.getManagers().getImapHostManager().getFolder(bob, "[Work]").getMessageCount());
    }
    // A read-only connection neither deletes nor appends.
    try (Connection c = connect(";Readonly=true")) {
      // The refusal message names the operation that was blocked.
      assertEquals("The connection is read-only: imapDelete is not allowed.", error(c, "DELETE FROM [INBOX] WHERE Id = 1"));
      assertEquals("The connection is read-only: imapPut is not allowed.", error(c, "INSERT INTO [INBOX] ([To], [From], MessageBody) VALUES ('bob@localhost', 'ann@localhost', 'Appended')"));
    }
  }

  /** INSERT with To and Subject sends; SendMailMessage sends with ? in the order of its inputs and gives the MessageId; To is required. */
  @Test
  void send() throws Exception {
    try (Connection c = connect("")) {
      // With To and Subject the INSERT sends over SMTP; the semicolon splits two recipients and
      // the tagged body travels as given.
      assertEquals(1, c.createStatement().executeUpdate("INSERT INTO [INBOX] ([To], Subject, MessageBody) VALUES ('ann@localhost; carl@localhost', 'Sent', '<b>Hi</b>')"));
      // Eight positional markers bind SendMailMessage's inputs in their declared order, which is
      // the order of values.
      java.sql.PreparedStatement ps = c.prepareStatement("EXEC SendMailMessage ?, ?, ?, ?, ?, ?, ?, ?");
      // Two empty strings leave middle inputs blank; the last value is the attachment's content in
      // Base64.
      String[] values = { "ann@localhost", "Proc", "bob@localhost", "Plain", "", "", "a.txt", java.util.Base64.getEncoder().encodeToString("data".getBytes()) };
      for (int i = 0; i < values.length; i++) ps.setString(i + 1, values[i]);
      try (ResultSet rs = ps.executeQuery()) {
        // The result row carries the sent message's MessageId, which holds an '@'.
        assertTrue(rs.next() && rs.getString("MessageId").contains("@"));
      }
      // A call without To fails with a message naming the missing input.
      assertTrue(error(c, "EXEC SendMailMessage Subject = 'NoTo', MessageBody = 'x'").contains("'To'"));
    }
    // The setup's three messages come first, so the INSERT's message is expected at index 3 and
    // the procedure's at the end.
    MimeMessage[] got = greenMail.getReceivedMessages();
    MimeMessage sent = got[3], proc = got[got.length - 1];
    assertEquals("Sent", sent.getSubject());
    // Both recipients from the semicolon list arrive.
    assertEquals(2, sent.getAllRecipients().length);
    assertTrue(new String(sent.getInputStream().readAllBytes()).contains("<b>Hi</b>"));
    assertEquals("Proc", proc.getSubject());
    // The raw stream keeps the MIME headers and the attachment body as sent, so the filename
    // parameter and the attachment text at a line start both show.
    String raw = new String(proc.getRawInputStream().readAllBytes());
    assertTrue(raw.contains("filename=a.txt") && raw.contains("\ndata"), raw);
  }

  /** Protocol=POP: the listing, newest first from the top of the mailbox, and DELETE by Id, done when the statement ends. */
  @Test
  void pop() throws Exception {
    // Connects to the POP3 port, with no SMTP settings.
    try (Connection c = DriverManager.getConnection("jdbc:email:Server=localhost;Port=" + greenMail.getPop3().getServerSetup().getPort() + ";User=bob;Password=secret;Protocol=POP")) {
      assertEquals(List.of("Alpha two", "Beta", "Alpha"), rows(c, "SELECT Subject FROM [INBOX]", "Subject"));
      // LIMIT takes from the top of that newest-first order.
      assertEquals(List.of("3", "2"), rows(c, "SELECT Id FROM [INBOX] LIMIT 2", "Id"));
      // The server count read next is already 2, so the deletion is done by the time the statement
      // has run.
      assertEquals(1, c.createStatement().executeUpdate("DELETE FROM [INBOX] WHERE Id = 1"));
      assertEquals(2, greenMail.getManagers().getImapHostManager().getInbox(bob).getMessageCount());
    }
  }

  /** Labels over the Gmail stand-in: UPDATE SET Labels, EXEC SetLabels (ADD), the Labels column and a WHERE on it. */
  @Test
  void labels() throws Exception {
    // The connection goes to GmailLabelServer's own port, not to GreenMail, with
    // EmailService=Gmail; that server is given GreenMail's IMAP port.
    try (GmailLabelServer gmail = new GmailLabelServer("localhost", greenMail.getImap().getServerSetup().getPort());
        Connection c = DriverManager.getConnection("jdbc:email:Server=127.0.0.1;Port=" + gmail.getPort() + ";User=bob;Password=secret;Protocol=IMAP;EmailService=Gmail")) {
      // A comma list sets two labels; the space after the comma is dropped.
      assertEquals(1, c.createStatement().executeUpdate("UPDATE [INBOX] SET Labels = 'Work, My Label' WHERE Id = 2"));
      assertEquals(java.util.Set.of("Work", "My Label"), gmail.getLabels("INBOX", 2));
      // ADD sets Home on message 1.
      c.createStatement().execute("EXEC SetLabels Mailbox = 'INBOX', Id = '1', Labels = 'Home', OperationType = 'ADD'");
      assertEquals(java.util.Set.of("Home"), gmail.getLabels("INBOX", 1));
      // Message 3 has no labels and shows an empty value; message 2's labels come back joined by a
      // comma without a space.
      assertEquals(List.of("3|", "2|Work,My Label", "1|Home"), rows(c, "SELECT Id, Labels FROM [INBOX]", "Id", "Labels"));
      assertEquals(List.of("1"), rows(c, "SELECT Id FROM [INBOX] WHERE Labels = 'Home'", "Id"));
      // A filter on one label matches a message that holds it among others.
      assertEquals(List.of("2"), rows(c, "SELECT Id FROM [INBOX] WHERE Labels = 'Work'", "Id"));
      // Each call works on its own labels: the remove takes only Work.
      c.createStatement().execute("EXEC SetLabels Mailbox = 'INBOX', Id = '2', Labels = 'Urgent', OperationType = 'ADD'");
      c.createStatement().execute("EXEC SetLabels Mailbox = 'INBOX', Id = '2', Labels = 'Work', OperationType = 'REMOVE'");
      // My Label stays, Urgent was added and only Work is gone.
      assertEquals(java.util.Set.of("My Label", "Urgent"), gmail.getLabels("INBOX", 2));
    }
  }
}
