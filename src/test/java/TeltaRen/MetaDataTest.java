/*
 * Checks the email JDBC driver's DatabaseMetaData and system tables against a GreenMail IMAP
 * server on a dynamic port. Setup gives the user an INBOX with one message and a second mailbox
 * named Sent, and stores a jdbc:email URL that tests extend with their own options. The tests read
 * result sets through the column helper, which collects one column and closes the set, and compare
 * them to the mailboxes, script-defined tables and procedures, keys, indexes, catalog and schema.
 * The last test points the URL at an unreachable port to separate what needs the server from what
 * the scripts alone answer.
 */
package TeltaRen;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

/**
 * DatabaseMetaData through DriverManager against GreenMail, where bob has the mailboxes INBOX, with
 * one message, and Sent: MailboxTables and MessageColumns answer sys_tables and sys_tablecolumns.
 */
class MetaDataTest {
  /**
   * Only IMAP runs, on a free port read back in the setup.
   */
  @RegisterExtension
  static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.IMAP.dynamicPort());
  /**
   * Rebuilt before each test from the live port; tests add options after it, each starting with
   * ';'.
   */
  String url;

  @BeforeEach
  void mailboxes() throws Exception {
    GreenMailUser bob = greenMail.setUser("bob@localhost", "bob", "secret");
    // A second mailbox, so table listings hold two mailbox tables.
    greenMail.getManagers().getImapHostManager().createMailbox(bob, "Sent");
    // One message, so a SELECT on INBOX returns exactly one row with a Date.
    bob.deliver(GreenMailUtil.newMimeMessage("Subject: Hi\r\n\r\nHello"));
    url = "jdbc:email:Server=127.0.0.1;Port=" + greenMail.getImap().getPort() + ";User=bob;Password=secret;Protocol=IMAP";
  }

  /**
   * Reads one column from every remaining row and closes the set, so callers must not use it
   * afterwards; an empty set gives an empty list.
   */
  private static List<String> column(ResultSet rs, String name) throws Exception {
    List<String> values = new ArrayList<String>();
    while (rs.next()) values.add(rs.getString(name));
    rs.close();
    return values;
  }

  /**
   * CacheLocation points at the temp directory; the asys_ tables then answer ordinary SQL with
   * WHERE, JOIN and ORDER BY.
   */
  @Test
  void aSelectOverTheMetaTablesRunsOnTheAsysTablesFilledInTheCache(@TempDir Path cache) throws Exception {
    try (Connection c = DriverManager.getConnection(url + ";CacheLocation=" + cache)) {
      // ParentId names a table as bracketed catalog, schema and table; ordered by Ordinal, the
      // first three columns are Id, Mailbox and Subject.
      ResultSet rs = c.createStatement().executeQuery("SELECT ColumnName, IsNullable FROM asys_tablecolumns WHERE ParentId = '[Email][Email][INBOX]' ORDER BY Ordinal");
      assertEquals(List.of("Id", "Mailbox", "Subject"), column(rs, "ColumnName").subList(0, 3));
      // Joins a constraint to its columns to find the primary key column of INBOX, named by the
      // same bracketed path plus the column.
      rs = c.createStatement().executeQuery("SELECT k.ColumnId FROM asys_constraints c JOIN asys_constraintcolumns k ON k.ConstraintId = c.Id WHERE c.ConstraintType = 'PRIMARY KEY' AND c.TableName = '[Email][Email][INBOX]'");
      assertEquals(List.of("[Email][Email][INBOX][Id]"), column(rs, "ColumnId"));
      // Procedure inputs are rows too; To is an IN parameter of SendMailMessage.
      rs = c.createStatement().executeQuery("SELECT ParameterName FROM asys_procedureparameters WHERE ProcedureName = 'SendMailMessage' AND Direction = 'IN' AND ParameterName = 'To'");
      assertEquals(List.of("To"), column(rs, "ParameterName"));
    }
    // NativeMetadata: the same query runs on the connection's own system tables, the cache database not opened.
    try (Connection c = DriverManager.getConnection(url + ";CacheConnection=jdbc:none;Other=NativeMetadata=true")) {
      // Other carries NativeMetadata=true; the user tables are exactly the two mailboxes, in name
      // order.
      assertEquals(List.of("INBOX", "Sent"), column(c.createStatement().executeQuery("SELECT TableName FROM asys_tables WHERE TableType = 'TABLE'"), "TableName"));
    }
  }

  @Test
  void tablesAreTheMailboxesAndTheTablesOfTheScripts(@TempDir Path location) throws Exception {
    // The script's rsb:info declares two typed columns, which define a table of that title.
    Files.write(location.resolve("Contacts.rsd"), ("<rsb:script><rsb:info title=\"Contacts\">"
      + "<attr name=\"Name\" xs:type=\"string\" /><attr name=\"Age\" xs:type=\"int\" /></rsb:info></rsb:script>").getBytes(StandardCharsets.UTF_8));
    try (Connection c = DriverManager.getConnection(url + ";Location=" + location)) {
      DatabaseMetaData md = c.getMetaData();
      // A null types array lists every type, system tables included.
      List<String> all = column(md.getTables(null, null, "%", null), "TABLE_NAME");
      assertTrue(all.containsAll(List.of("INBOX", "Sent", "Contacts", "Sys_Connect", "Sys_Indexes", "sys_tables")), all.toString());
      assertFalse(all.contains("sys_extensionColumns"), "an internal script is no table");
      // Only user tables, in name order: the script's table and both mailboxes.
      assertEquals(List.of("Contacts", "INBOX", "Sent"), column(md.getTables(null, null, null, new String[] { "TABLE" }), "TABLE_NAME"));
      // The pattern sys_con% matches Sys_Connect, so matching ignores case, and nothing else in
      // the schema Email.
      ResultSet rs = md.getTables(null, "Email", "sys_con%", new String[] { "SYSTEM TABLE" });
      assertTrue(rs.next());
      assertEquals("Email", rs.getString("TABLE_CAT"));
      assertEquals("Sys_Connect", rs.getString("TABLE_NAME"));
      assertFalse(rs.next());
      // An unknown schema gives no tables.
      assertTrue(column(md.getTables(null, "Other", "%", null), "TABLE_NAME").isEmpty());

      // A table of a script takes its columns from rsb:info.
      rs = md.getColumns(null, null, "Contacts", "%");
      // Columns come in rsb:info order: string maps to VARCHAR and int to INTEGER.
      assertTrue(rs.next());
      assertEquals("Name", rs.getString("COLUMN_NAME"));
      assertEquals(Types.VARCHAR, rs.getInt("DATA_TYPE"));
      assertTrue(rs.next());
      assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
      assertFalse(rs.next());
      // A null column pattern matches all; sys_tables has these six columns in this order.
      assertEquals(List.of("Id", "SchemaName", "CatalogName", "Type", "TableName", "TableType"), column(md.getColumns(null, null, "sys_tables", null), "COLUMN_NAME"));
    }
  }

  @Test
  void columnsKeysAndIndexesOfAMailbox() throws Exception {
    try (Connection c = DriverManager.getConnection(url)) {
      DatabaseMetaData md = c.getMetaData();
      // Mailbox columns are fixed; the first is the key Id, which is not nullable.
      ResultSet rs = md.getColumns(null, null, "INBOX", null);
      assertTrue(rs.next());
      assertEquals("INBOX", rs.getString("TABLE_NAME"));
      assertEquals("Id", rs.getString("COLUMN_NAME"));
      assertEquals("NO", rs.getString("IS_NULLABLE"));
      assertTrue(rs.next());
      assertEquals("Mailbox", rs.getString("COLUMN_NAME"));
      assertEquals(Types.VARCHAR, rs.getInt("DATA_TYPE"));
      assertEquals(2, rs.getInt("ORDINAL_POSITION"));
      // Patterns work on both table and column names; exactly one column matches, with size 65536.
      rs = md.getColumns(null, null, "IN%", "MessageB%");
      assertTrue(rs.next());
      assertEquals(65536, rs.getInt("COLUMN_SIZE"));
      assertFalse(rs.next());
      assertEquals(List.of("Date", "DeliveryNotification", "DownloadAttachments"), column(md.getColumns(null, null, "IN%", "D%"), "COLUMN_NAME"));
      rs = md.getColumns(null, null, "INBOX", "Date");
      assertTrue(rs.next());
      assertEquals("TIMESTAMP", rs.getString("TYPE_NAME"));
      // The Date value is the Timestamp ResultSetMetaData names.
      rs = c.createStatement().executeQuery("SELECT Date FROM INBOX");
      assertTrue(rs.next());
      assertEquals(rs.getMetaData().getColumnClassName(1), rs.getObject(1).getClass().getName());
      // getString gives the same text as Timestamp.toString.
      assertEquals(rs.getTimestamp(1).toString(), rs.getString(1));

      // The key has one column, Id, at position 1.
      rs = md.getPrimaryKeys(null, null, "INBOX");
      assertTrue(rs.next());
      assertEquals("Id", rs.getString("COLUMN_NAME"));
      assertEquals(1, rs.getShort("KEY_SEQ"));
      assertFalse(rs.next());

      // With unique set to true the primary key index is still listed, named PK_ plus table plus
      // column.
      rs = md.getIndexInfo(null, null, "INBOX", true, false);
      assertTrue(rs.next());
      assertEquals("PK_INBOX_Id", rs.getString("INDEX_NAME"));
      assertEquals("Id", rs.getString("COLUMN_NAME"));
      assertFalse(rs.getBoolean("NON_UNIQUE"));
      assertFalse(rs.next());
      assertTrue(column(md.getPrimaryKeys(null, null, "Sys_Connect"), "COLUMN_NAME").isEmpty(), "a script table has no index");
      // Sys_Indexes gives the same index as SQL rows, with IsPrimary typed BOOLEAN.
      rs = c.createStatement().executeQuery("SELECT IndexName, IsPrimary FROM Sys_Indexes WHERE TableName = 'INBOX'");
      assertTrue(rs.next());
      assertEquals("PK_INBOX_Id", rs.getString(1));
      assertEquals(Types.BOOLEAN, rs.getMetaData().getColumnType(2));
      assertTrue(rs.getBoolean(2));
      // A table that does not exist has no index.
      assertFalse(c.createStatement().executeQuery("SELECT * FROM Sys_Indexes WHERE TableName = 'NoSuchBox'").next());
      assertFalse(md.getPrimaryKeys(null, null, "NoSuchBox").next());
      assertFalse(md.getIndexInfo(null, null, "NoSuchBox", false, false).next());

      // Mailboxes have no foreign keys, so all three key lookups are empty.
      assertFalse(md.getImportedKeys(null, null, "INBOX").next());
      assertFalse(md.getExportedKeys(null, null, "INBOX").next());
      assertFalse(md.getCrossReference(null, null, "INBOX", null, null, "Sent").next());
    }
  }

  @Test
  void proceduresAndTheirParametersComeFromTheScripts() throws Exception {
    try (Connection c = DriverManager.getConnection(url)) {
      DatabaseMetaData md = c.getMetaData();
      List<String> procedures = column(md.getProcedures(null, null, "%"), "PROCEDURE_NAME");
      assertTrue(procedures.containsAll(List.of("SendMailMessage", "MoveEmails", "GetPartIMAP")), procedures.toString());
      // Hidden procedures stay out of the listing.
      assertFalse(procedures.contains("SYS_ACTIVATELICENSE") || procedures.contains("SYS_CLEARMETADATACACHE"), "hidden procedures are left out");

      // Parameters start with To, a required IN parameter at position 1.
      ResultSet rs = md.getProcedureColumns(null, null, "SendMailMessage", "%");
      assertTrue(rs.next());
      assertEquals("To", rs.getString("COLUMN_NAME"));
      assertEquals(DatabaseMetaData.procedureColumnIn, rs.getShort("COLUMN_TYPE"));
      assertEquals(DatabaseMetaData.procedureNoNulls, rs.getShort("NULLABLE"));
      assertEquals(1, rs.getInt("ORDINAL_POSITION"));
      String last = null;
      // Walks the rest: Charset defaults to UTF-8, and the last row is the MessageId output, typed
      // as a result column.
      while (rs.next()) {
        if ("Charset".equals(rs.getString("COLUMN_NAME"))) assertEquals("UTF-8", rs.getString("COLUMN_DEF"));
        last = rs.getString("COLUMN_NAME");
        if (last.equals("MessageId")) assertEquals(DatabaseMetaData.procedureColumnResult, rs.getShort("COLUMN_TYPE"));
      }
      assertEquals("MessageId", last);
      // A hidden procedure also yields no parameters.
      assertFalse(md.getProcedureColumns(null, null, "SYS_ACTIVATELICENSE", null).next());
    }
  }

  @Test
  void theConnectionHasOneCatalogAndSchema() throws Exception {
    // CustomizedDefaultSchemaName renames the reported schema, while the catalog stays Email.
    try (Connection c = DriverManager.getConnection(url + ";CustomizedDefaultSchemaName=Mail")) {
      DatabaseMetaData md = c.getMetaData();
      assertEquals(List.of("Email"), column(md.getCatalogs(), "TABLE_CAT"));
      assertEquals(List.of("Mail"), column(md.getSchemas(), "TABLE_SCHEM"));
      // Two table types, in this order.
      assertEquals(List.of("SYSTEM TABLE", "TABLE"), column(md.getTableTypes(), "TABLE_TYPE"));
      assertTrue(column(md.getTypeInfo(), "TYPE_NAME").containsAll(List.of("VARCHAR", "TIMESTAMP", "INTEGER")));
    }
  }

  @Test
  void anUnreachableServerFailsTheTablesButNotTheProcedures() throws Exception {
    // Port 1 replaces the real port, so no mail server answers.
    try (Connection c = DriverManager.getConnection(url.replaceAll("Port=\\d+", "Port=1"))) {
      DatabaseMetaData md = c.getMetaData();
      // Listing tables reads the mailboxes and so needs the server; the error says the connection
      // failed.
      java.sql.SQLException e = assertThrows(java.sql.SQLException.class, () -> md.getTables(null, null, "%", null));
      assertTrue(e.getMessage().contains("Couldn't connect"), e.getMessage());
      // Procedures come from the scripts and still list without the server.
      assertTrue(md.getProcedures(null, null, "SendMailMessage").next());
    }
  }
}
