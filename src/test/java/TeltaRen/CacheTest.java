package TeltaRen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cache database: an H2 file in CacheLocation, here a temporary folder, or the database
 * CacheDriver and CacheConnection name. The mailbox's rows and metadata come from GreenMail.
 */
class CacheTest {
  @RegisterExtension
  static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.IMAP.dynamicPort());

  /**
   * JUnit gives each test a fresh folder, so cached rows and metadata never carry over between
   * tests.
   */
  @TempDir Path cache;

  /** The messages of INBOX, Id 1, 2, … in this order. */
  private void deliver(String... subjects) throws Exception {
    GreenMailUser bob = greenMail.setUser("bob@localhost", "bob", "secret");
    for (String subject : subjects) {
      MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
      m.setSubject(subject);
      m.setText("Body of " + subject);
      bob.deliver(m);
    }
  }

  /** The values of a column of a table of the cache database the CacheConnection names; or runs a change. */
  private List<String> cached(String sql) throws Exception {
    List<String> values = new ArrayList<String>();
    // This is the same file path as url()'s CacheConnection, so it sees exactly what the driver
    // cached.
    try (Connection h2 = DriverManager.getConnection("jdbc:h2:file:" + cache.resolve("Other"))) {
      // Anything not starting with SELECT runs as an update and returns an empty list.
      if (!sql.startsWith("SELECT")) h2.createStatement().executeUpdate(sql);
      else try (ResultSet rs = h2.createStatement().executeQuery(sql)) {
        while (rs.next()) values.add(rs.getString(1));
      }
    }
    return values;
  }

  private String url(String more) {
    // dynamicPort lets GreenMail choose a free port, so the URL reads the port from the running
    // server.
    return "jdbc:email:Server=localhost;Port=" + greenMail.getImap().getServerSetup().getPort() + ";User=bob;Password=secret;Protocol=IMAP;"
      + "CacheDriver=org.h2.Driver;CacheConnection=jdbc:h2:file:" + cache.resolve("Other") + ";" + more;
  }

  private static List<String> columns(Connection c, String table) throws Exception {
    List<String> names = new ArrayList<String>();
    try (ResultSet rs = c.getMetaData().getColumns(null, null, table, null)) {
      while (rs.next()) names.add(rs.getString("COLUMN_NAME"));
    }
    return names;
  }

  private static int tables(Connection c) throws Exception {
    int n = 0;
    try (ResultSet rs = c.getMetaData().getTables(null, null, null, new String[] { "TABLE" })) {
      while (rs.next()) n++;
    }
    return n;
  }

  private static String first(Connection c, String sql) throws Exception {
    try (ResultSet rs = c.createStatement().executeQuery(sql)) {
      assertTrue(rs.next(), sql);
      return rs.getString(1);
    }
  }

  @Test
  void autoCacheCopiesTheRowsOfASelectCheckCacheRepairsThemAndOfflineReadsThem() throws Exception {
    deliver("Hello", "Report");
    String rows = "SELECT Id || ' ' || Subject FROM INBOX ORDER BY Id";
    try (Connection c = DriverManager.getConnection(url("AutoCache=true"))) {
      assertEquals("Report", first(c, "SELECT Subject FROM INBOX WHERE Id = '2'"));
      // The whole rows the mailbox gave are cached, those WHERE left out too; a second read replaces them.
      c.createStatement().executeQuery("SELECT * FROM INBOX").close();
      assertEquals(List.of("1 Hello", "2 Report"), cached(rows));
      // A count copies nothing.
      assertEquals("2", first(c, "SELECT COUNT(*) FROM INBOX"));
      assertEquals(List.of("1 Hello", "2 Report"), cached(rows));
      // A row missing from the cache and one gone from the server: CHECKCACHE without REPAIR changes
      // nothing (its read of the mailbox is not cached), WITH REPAIR adds the one and removes the other.
      cached("DELETE FROM INBOX WHERE Id = 1");
      cached("INSERT INTO INBOX (Id, Subject) VALUES (3, 'Gone')");
      // Without REPAIR the check reports 0 changed rows.
      assertEquals(0, c.createStatement().executeUpdate("CHECKCACHE INBOX"));
      assertEquals(List.of("2 Report", "3 Gone"), cached(rows));
      // 2 counts the row added back (Id 1) and the row removed (Id 3).
      assertEquals(2, c.createStatement().executeUpdate("CHECKCACHE INBOX AGAINST INBOX WITH REPAIR"));
      assertEquals(List.of("1 Hello", "2 Report"), cached(rows));
    }
    // Offline: the server is not asked; the statement applies to the cached rows.
    String offline = url("Offline=true");
    // The URL is built above because its port is read from the server while it still runs.
    greenMail.stop();
    try (Connection c = DriverManager.getConnection(offline)) {
      // Only cached rows answer. Report is the one subject starting with R.
      assertEquals("Report", first(c, "SELECT Subject FROM INBOX WHERE Subject LIKE 'R%' ORDER BY Id DESC"));
      // The repair above left exactly Ids 1 and 2.
      assertEquals("2", first(c, "SELECT COUNT(*) FROM INBOX"));
    }
  }

  @Test
  void deleteRemovesTheMatchedRowsByTheirKeysOnTheServerAndInTheCache() throws Exception {
    deliver("Hello", "Report", "Lunch");
    try (Connection c = DriverManager.getConnection(url("AutoCache=true;BatchSize=1"))) {
      // Fills the cache first, so the delete has cached rows to remove as well.
      c.createStatement().executeQuery("SELECT * FROM INBOX").close();
      // The op is given one Id at a time; the cache loses the same keys, one batch of BatchSize each.
      assertEquals(2, c.createStatement().executeUpdate("DELETE FROM INBOX WHERE Subject = 'Hello' OR Subject = 'Lunch'"));
    }
    // SupportDeleteAll: a DELETE without WHERE goes to the mailbox's script as it is, which wants an Id.
    try (Connection c = DriverManager.getConnection(url("Other=SupportDeleteAll=true"))) {
      assertEquals("You must specify the Id of the mail item to delete.", assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("DELETE FROM INBOX")).getMessage());
    }
    // Of three messages only Report is left. The DELETE without an Id removed none.
    assertEquals(1, greenMail.getReceivedMessages().length);
    assertEquals("Report", greenMail.getReceivedMessages()[0].getSubject());
    assertEquals(List.of("2 Report"), cached("SELECT Id || ' ' || Subject FROM INBOX ORDER BY Id"));
    // Quoted so H2 keeps the exact name, case and # included.
    assertEquals(List.of("0"), cached("SELECT COUNT(*) FROM \"INBOX#Temp\""));
  }

  @Test
  void metadataIsReadFromTheCacheUntilCleared() throws Exception {
    // Only the user is needed, since this test reads metadata and no messages.
    greenMail.setUser("bob@localhost", "bob", "secret");
    String url = "jdbc:email:Server=localhost;Port=" + greenMail.getImap().getServerSetup().getPort()
      + ";User=bob;Password=secret;Protocol=IMAP;CacheMetadata=true;CacheLocation=" + cache;
    List<String> inboxColumns;
    try (Connection c = DriverManager.getConnection(url)) {
      inboxColumns = columns(c, "INBOX");
      // containsAll, because the exact list is kept and compared again once the server is down.
      assertTrue(inboxColumns.containsAll(List.of("Id", "Subject", "From")), inboxColumns.toString());
    }
    // CacheOptions=Indexes: indexes not cached yet are read from the scripts and stored.
    try (Connection c = DriverManager.getConnection(url + ";CacheOptions=Indexes"); ResultSet rs = c.getMetaData().getPrimaryKeys(null, null, "INBOX")) {
      // The first key column is Id.
      assertTrue(rs.next());
      assertEquals("Id", rs.getString("COLUMN_NAME"));
    }
    // The server is down: the columns stored in the cache still answer, on a new connection too.
    greenMail.stop();
    // A new connection with no server must still list the same columns, from the cache.
    try (Connection c = DriverManager.getConnection(url)) {
      assertEquals(inboxColumns, columns(c, "INBOX"));
      // Clears only INBOX's columns. The table list stays, as the next two asserts show.
      c.createStatement().execute("EXEC SYS_CLEARMETADATACACHE CacheType = 'TableColumns', Name = 'INBOX'");
      // With the columns cleared and no server to ask, reading them fails.
      assertThrows(SQLException.class, () -> columns(c, "INBOX"));
      assertEquals(1, tables(c), "the mailbox is still known");
      // Without arguments every cached kind is cleared, so even listing tables needs the server
      // and fails.
      c.createStatement().execute("EXEC SYS_CLEARMETADATACACHE");
      assertThrows(SQLException.class, () -> tables(c));
    }
  }
}
