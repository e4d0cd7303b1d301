package TeltaRen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cache database: an H2 file in CacheLocation, here a temporary folder, or the database
 * CacheDriver and CacheConnection name. The metadata comes from GreenMail; the mailbox's rows,
 * as the mailbox op is not built yet, from a test op.
 */
class CacheTest {
  @RegisterExtension
  static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.IMAP.dynamicPort());

  @TempDir Path cache;

  /** The messages of INBOX: Id and Subject. */
  static final List<String[]> inbox = new ArrayList<String[]>();

  public static class Mailbox implements MailOperation {
    public String getName() { return null; }

    public void execute(MailRecord input) throws ProcessingException {
      for (String[] m : inbox) {
        input.currentRow().put("Id", m[0]);
        input.currentRow().put("Subject", m[1]);
        input.currentRow().put("To", "bob@localhost");
        input.commitRow();
      }
    }
  }

  /** The values of a column of a table of the cache database the CacheConnection names. */
  private List<String> cached(String sql) throws Exception {
    List<String> values = new ArrayList<String>();
    try (Connection h2 = DriverManager.getConnection("jdbc:h2:file:" + cache.resolve("Other"));
         ResultSet rs = h2.createStatement().executeQuery(sql)) {
      while (rs.next()) values.add(rs.getString(1));
    }
    return values;
  }

  private String url(String more) {
    return "jdbc:email:Server=127.0.0.1;Port=" + greenMail.getImap().getPort() + ";User=bob;Password=secret;Protocol=IMAP;CacheLocation=" + cache + ";" + more;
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

  @Test
  void autoCacheCopiesTheRowsOfASelectAndCheckCacheRepairsThem() throws Exception {
    OperationRegistry.register("emailadoMailMessages", Mailbox.class.getName());
    greenMail.setUser("bob@localhost", "bob", "secret");
    inbox.clear();
    inbox.add(new String[] { "1", "Hello" });
    inbox.add(new String[] { "2", "Report" });
    String other = "CacheDriver=org.h2.Driver;CacheConnection=jdbc:h2:file:" + cache.resolve("Other");
    try (Connection c = DriverManager.getConnection(url("AutoCache=true;" + other))) {
      ResultSet rs = c.createStatement().executeQuery("SELECT Subject FROM INBOX WHERE Id = '2'");
      assertTrue(rs.next());
      assertEquals("Report", rs.getString(1));
      // The whole rows the mailbox gave are cached, those WHERE left out too; a second read replaces them.
      c.createStatement().executeQuery("SELECT * FROM INBOX").close();
      assertEquals(List.of("1 Hello", "2 Report"), cached("SELECT Id || ' ' || Subject FROM INBOX ORDER BY Id"));
    }
    // A new message and one gone, seen by a connection that does not cache what it reads: CHECKCACHE
    // without REPAIR changes nothing, WITH REPAIR adds the new row and removes the gone one.
    inbox.add(new String[] { "3", "Lunch" });
    inbox.remove(0);
    try (Connection c = DriverManager.getConnection(url(other))) {
      assertEquals(0, c.createStatement().executeUpdate("CHECKCACHE INBOX"));
      assertEquals(2, c.createStatement().executeUpdate("CHECKCACHE INBOX AGAINST INBOX WITH REPAIR"));
      assertEquals(List.of("2 Report", "3 Lunch"), cached("SELECT Id || ' ' || Subject FROM INBOX ORDER BY Id"));
    }
  }

  /** The mailbox a DELETE changes: the Delete action removes the message of its Id. */
  public static class DeletingMailbox extends Mailbox {
    public void execute(MailRecord input) throws ProcessingException {
      if (!"Delete".equals(input.get("action"))) {
        super.execute(input);
        return;
      }
      inbox.removeIf(m -> m[0].equals(input.get("Id")));
      input.currentRow().put("@affectedrows", "1");
      input.commitRow();
    }
  }

  @Test
  void deleteRemovesTheMatchedRowsByTheirKeysOnTheServerAndInTheCache() throws Exception {
    OperationRegistry.register("emailadoMailMessages", DeletingMailbox.class.getName());
    greenMail.setUser("bob@localhost", "bob", "secret");
    inbox.clear();
    inbox.add(new String[] { "1", "Hello" });
    inbox.add(new String[] { "2", "Report" });
    inbox.add(new String[] { "3", "Lunch" });
    String other = "CacheDriver=org.h2.Driver;CacheConnection=jdbc:h2:file:" + cache.resolve("Other");
    try (Connection c = DriverManager.getConnection(url("AutoCache=true;BatchSize=1;" + other))) {
      c.createStatement().executeQuery("SELECT * FROM INBOX").close();
      // The op is given one Id at a time; the cache loses the same keys, one batch of BatchSize each.
      assertEquals(2, c.createStatement().executeUpdate("DELETE FROM INBOX WHERE Id = '1' OR Subject = 'Lunch'"));
    }
    assertEquals(1, inbox.size());
    assertEquals(List.of("2 Report"), cached("SELECT Id || ' ' || Subject FROM INBOX ORDER BY Id"));
    assertEquals(List.of("0"), cached("SELECT COUNT(*) FROM \"INBOX#Temp\""));
  }

  @AfterEach
  void realOps() {
    OperationRegistry.register("emailadoMailMessages", "TeltaRen.MailConnector");
    OperationRegistry.register("emailadoSysTableColumns", "TeltaRen.MessageColumns");
  }

  @Test
  void metadataIsReadFromTheCacheUntilCleared() throws Exception {
    greenMail.setUser("bob@localhost", "bob", "secret");
    String url = "jdbc:email:Server=localhost;Port=" + greenMail.getImap().getServerSetup().getPort()
      + ";User=bob;Password=secret;Protocol=IMAP;CacheMetadata=true;CacheLocation=" + cache;
    List<String> inboxColumns;
    try (Connection c = DriverManager.getConnection(url)) {
      inboxColumns = columns(c, "INBOX");
      assertTrue(inboxColumns.containsAll(List.of("Id", "Subject", "From")), inboxColumns.toString());
    }
    // The server is down: the columns stored in the cache still answer, on a new connection too.
    greenMail.stop();
    try (Connection c = DriverManager.getConnection(url)) {
      assertEquals(inboxColumns, columns(c, "INBOX"));
      c.createStatement().execute("EXEC SYS_CLEARMETADATACACHE CacheType = 'TableColumns', Name = 'INBOX'");
      assertThrows(SQLException.class, () -> columns(c, "INBOX"));
      assertEquals(1, tables(c), "the mailbox is still known");
      c.createStatement().execute("EXEC SYS_CLEARMETADATACACHE");
      assertThrows(SQLException.class, () -> tables(c));
    }
  }
}
