package TeltaRen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The cache database: an H2 file in CacheLocation, here a temporary folder. */
class CacheTest {
  @TempDir Path cache;

  private String url(String more) {
    return MetaDataTest.URL + ";CacheLocation=" + cache + ";" + more;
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

  @AfterEach
  void realOps() {
    OperationRegistry.register("emailadoSysTables", "TeltaRen.MailboxTables");
    OperationRegistry.register("emailadoSysTableColumns", "TeltaRen.MessageColumns");
  }

  @Test
  void metadataIsReadFromTheCacheUntilCleared() throws Exception {
    OperationRegistry.register("emailadoSysTables", MetaDataTest.Mailboxes.class.getName());
    OperationRegistry.register("emailadoSysTableColumns", MetaDataTest.MailboxColumns.class.getName());
    List<String> expected = List.of("Id", "Subject", "Date", "MessageBody");
    try (Connection c = DriverManager.getConnection(url("CacheMetadata=true"))) {
      assertEquals(expected, columns(c, "INBOX"));
    }
    // The server is down: the columns stored in the cache still answer, on a new connection too.
    OperationRegistry.register("emailadoSysTables", MetaDataTest.Unreachable.class.getName());
    OperationRegistry.register("emailadoSysTableColumns", MetaDataTest.Unreachable.class.getName());
    try (Connection c = DriverManager.getConnection(url("CacheMetadata=true"))) {
      assertEquals(expected, columns(c, "INBOX"));
      c.createStatement().execute("EXEC SYS_CLEARMETADATACACHE CacheType = 'TableColumns', Name = 'INBOX'");
      assertThrows(SQLException.class, () -> columns(c, "INBOX"));
      assertEquals(2, tables(c), "the mailboxes are still known");
      c.createStatement().execute("EXEC SYS_CLEARMETADATACACHE");
      assertThrows(SQLException.class, () -> tables(c));
    }
  }
}
