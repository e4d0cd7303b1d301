/*
 * Sends SQL through DriverManager on a jdbc:email URL after three operations in OperationRegistry
 * are swapped for the test ops below, and puts the real class names back when the tests are done.
 * Every expected value follows from the fixed rows in MailboxOp, the echo of OperationOp and the
 * column list of ColumnsOp. Tests cover filtering, ordering, paging, joins, bound parameters,
 * UPDATE and MERGE, procedures, local views, settings and statements that return no rows. calls is
 * static and shared, so a test that inspects it clears it first.
 */
package TeltaRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The route of a statement, through DriverManager: the mailbox op is a test op that answers the
 * way the op does (rows for a Table on GET, @affectedrows on a change); procedures and system
 * tables run their real scripts.
 */
class RouteTest {
  /** Each call of the mailbox op: action, table and the inputs it was given. */
  static final List<String> calls = new ArrayList<String>();

  /** Two mailboxes: INBOX with three messages and Archive with two. */
  public static class MailboxOp implements MailOperation {
    public String getName() { return "emailadoMailMessages"; }

    public void execute(MailRecord input) throws ProcessingException {
      String table = input.get("Table");
      // Every call, reads included, must carry the parsed SqlCommand under "query".
      assertNotNull(input.getObject("query"));
      calls.add(input.get("action") + " " + table + " Id=" + input.get("Id") + " Flags=" + input.get("Flags") + " Subject=" + input.get("Subject"));
      // Every action other than Get, such as Merge or Post, reports one affected row and returns
      // no data.
      if (!"Get".equals(input.get("action"))) {
        input.currentRow().put("@affectedrows", "1");
        input.commitRow();
        return;
      }
      SelectStatement query = ((SqlCommand)input.getObject("query")).getStatement();
      if (query.getColumns().size() == 1 && "COUNT".equals(query.getColumns().get(0).getName()) && query.getWhere() == null) {
        // Counts the mailbox itself, as the op does for COUNT(*) without conditions.
        input.currentRow().put(query.getColumns().get(0).getAlias(), "42");
        input.commitRow();
        return;
      }
      // Archive comes in two pages: the first row asks for the page after it with rows@next.
      String[][] rows = "INBOX".equalsIgnoreCase(table)
        ? new String[][] { { "1", "Hello", "a@x", "300" }, { "2", "Report", "b@x", "1200" }, { "3", "Lunch", "a@x", "50" } }
        : input.get("rows@next") == null ? new String[][] { { "7", "Report", "c@x", "10", "2" } } : new String[][] { { "8", "Old", "a@x", "20" } };
      // Only Archive's first-page row 7 has a fifth value, and that value becomes its rows@next.
      for (String[] r : rows) {
        MailRecord row = input.currentRow();
        row.put("Id", r[0]);
        row.put("Subject", r[1]);
        row.put("From", r[2]);
        row.put("Size", r[3]);
        if (r.length > 4) row.put("rows@next", r[4]);
        input.commitRow();
      }
    }
  }

  /** The IMAP operations of the procedures: each answers Success with the inputs it got. */
  public static class OperationOp implements MailOperation {
    public String getName() { return "emailadoExecuteOperation"; }

    public void execute(MailRecord input) throws ProcessingException {
      MailRecord row = input.currentRow();
      row.put("Success", "true");
      // Got echoes Operation, Mailbox, Id and Flags so a test can see which procedure inputs
      // reached the op.
      row.put("Got", input.get("Operation") + " " + input.get("Mailbox") + " " + input.get("Id") + " " + input.get("Flags"));
      input.commitRow();
    }
  }

  /** sys_tablecolumns of a mailbox: four columns and a pseudo column. */
  public static class ColumnsOp implements MailOperation {
    public String getName() { return "emailadoSysTableColumns"; }

    public void execute(MailRecord input) throws ProcessingException {
      for (String column : new String[] { "Id:string", "Subject:string", "From:string", "Size:int", "IncludeMessage:string:true" }) {
        String[] c = column.split(":");
        MailRecord row = input.currentRow();
        row.put("ColumnName", c[0]);
        row.put("DataTypeName", c[1]);
        row.put("IsPseudoColumn", c.length > 2 ? c[2] : "false");
        input.commitRow();
      }
    }
  }

  @BeforeAll
  static void registerOps() {
    OperationRegistry.register("emailadoSysTableColumns", ColumnsOp.class.getName());
    OperationRegistry.register("emailadoMailMessages", MailboxOp.class.getName());
    OperationRegistry.register("emailadoExecuteOperation:IMAP", OperationOp.class.getName());
  }

  @AfterAll
  static void restoreOps() {
    // The real class names go back after all tests, so later users of OperationRegistry in the
    // same JVM get the real ops.
    OperationRegistry.register("emailadoMailMessages", "TeltaRen.MailConnector");
    OperationRegistry.register("emailadoExecuteOperation:IMAP", "TeltaRen.ImapCommandHandler");
    OperationRegistry.register("emailadoSysTableColumns", "TeltaRen.MessageColumns");
  }

  private static Connection connect(String extra) throws SQLException {
    // extra is appended to the property list, e.g. ";MaxRows=1" or ";UserDefinedViews=...".
    return DriverManager.getConnection("jdbc:email:Server=127.0.0.1;Port=3143;User=bob;Password=secret;Protocol=IMAP" + extra);
  }

  private static List<String> column(ResultSet rs, String name) throws SQLException {
    List<String> values = new ArrayList<String>();
    while (rs.next()) values.add(rs.getString(name));
    // Values are read by label, and rs is consumed to its end.
    return values;
  }

  @Test
  void selectAppliesWhereOrderByLimitAndTheSelectList() throws Exception {
    try (Connection c = connect(""); Statement s = c.createStatement()) {
      // All three rows pass the OR (1 and 3 are from a@x, 2 is over 1000). Subject DESC orders
      // them Report(2), Lunch(3), Hello(1), and OFFSET 1 LIMIT 2 keeps Lunch(3, size 50, small)
      // then Hello(1, size 300, big).
      ResultSet rs = s.executeQuery("SELECT Id, Subject AS s, CASE WHEN Size > 100 THEN 'big' ELSE 'small' END AS kind FROM INBOX WHERE [From] = 'a@x' OR Size > 1000 ORDER BY Subject DESC LIMIT 2 OFFSET 1");
      assertEquals(3, rs.getMetaData().getColumnCount());
      assertEquals("s", rs.getMetaData().getColumnLabel(2));
      assertTrue(rs.next());
      assertEquals("3", rs.getString(1));
      assertEquals("small", rs.getString("kind"));
      assertTrue(rs.next());
      assertEquals("Hello", rs.getString("s"));
      assertEquals("big", rs.getString("kind"));
      assertFalse(rs.next());
      rs = s.executeQuery("SELECT COUNT(*), COUNT(Subject) FROM INBOX WHERE Size < 500");
      assertTrue(rs.next());
      assertEquals(2, rs.getInt(1));
      assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(1));
      // The mailbox's columns come from sys_tablecolumns; a condition on a pseudo column is the op's.
      rs = s.executeQuery("SELECT * FROM INBOX WHERE IncludeMessage = 'true' AND Size < 500");
      assertEquals(4, rs.getMetaData().getColumnCount());
      assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(4));
      assertEquals(List.of("1", "3"), column(rs, "Id"));
      // MaxRows 1 keeps only the first row, and setting it back to 0 removes the cap for the COUNT
      // that follows.
      s.setMaxRows(1);
      assertEquals(List.of("1"), column(s.executeQuery("SELECT * FROM INBOX"), "Id"));
      s.setMaxRows(0);
      // With no WHERE the op answers the COUNT itself, so 42 comes back instead of 3.
      rs = s.executeQuery("SELECT COUNT(*) AS n FROM INBOX");
      assertTrue(rs.next());
      assertEquals(42, rs.getInt("n"));
    }
    // The MaxRows property is a statement's max rows; a SET gives the settings of the statements after it.
    try (Connection c = connect(";MaxRows=1"); Statement s = c.createStatement()) {
      assertEquals(List.of("1"), column(s.executeQuery("SELECT * FROM INBOX"), "Id"));
      s.execute("SET MaxRows = -1");
      assertEquals(List.of("1", "2", "3"), column(c.createStatement().executeQuery("SELECT * FROM INBOX"), "Id"));
      // A SET rules the Statement that ran it too; a value in quotes is the same setting as the bare one.
      s.execute("SET MaxRows = '2'");
      assertEquals(List.of("1", "2"), column(s.executeQuery("SELECT * FROM INBOX"), "Id"));
    }
  }

  @Test
  void joinsTwoMailboxes() throws Exception {
    try (Connection c = connect(""); Statement s = c.createStatement()) {
      // Only Report appears in both mailboxes (INBOX 2, Archive 7). Archive's second-page row,
      // Old, matches nothing, so one row comes back.
      ResultSet rs = s.executeQuery("SELECT i.Id, a.Id AS other FROM INBOX i INNER JOIN Archive a ON i.Subject = a.Subject");
      assertTrue(rs.next());
      assertEquals("2", rs.getString(1));
      assertEquals("7", rs.getString("other"));
      assertFalse(rs.next());
      // A LEFT JOIN keeps all three INBOX rows. Both columns are labelled Id, and under JDBC
      // getString by label returns the first match, i.Id.
      rs = s.executeQuery("SELECT i.Id, a.Id FROM INBOX i LEFT JOIN Archive a ON i.Subject = a.Subject ORDER BY i.Id");
      assertEquals(List.of("1", "2", "3"), column(rs, "Id"));
      // SELECT * puts INBOX's four columns first, so column 5 is a.Id. Row 7 pairs with INBOX 2,
      // and row 8 (Old) has no INBOX match, so its INBOX side is null.
      rs = s.executeQuery("SELECT * FROM INBOX i RIGHT JOIN Archive a ON i.Subject = a.Subject ORDER BY a.Id");
      List<String> rows = new ArrayList<String>();
      while (rs.next()) rows.add(rs.getString(1) + "/" + rs.getString(5));
      assertEquals(List.of("2/7", "null/8"), rows);
    }
  }

  @Test
  void preparedSelectBindsParametersAndDescribesThem() throws Exception {
    // Only rows 1 (300) and 3 (50) are from a@x, and only row 1 passes Size > 100. Rebinding to 10
    // and running the same prepared text again lets both rows through.
    try (Connection c = connect(""); PreparedStatement ps = c.prepareStatement("SELECT Id, Size FROM INBOX WHERE [From] = ? AND Size > ?")) {
      ps.setString(1, "a@x");
      ps.setInt(2, 100);
      ParameterMetaData pm = ps.getParameterMetaData();
      assertEquals(2, pm.getParameterCount());
      assertEquals(Types.INTEGER, pm.getParameterType(2));
      ResultSet rs = ps.executeQuery();
      ResultSetMetaData md = rs.getMetaData();
      assertEquals("Size", md.getColumnName(2));
      assertEquals("INBOX", md.getTableName(1));
      assertEquals(List.of("1"), column(rs, "Id"));
      ps.setInt(2, 10);
      assertEquals(List.of("1", "3"), column(ps.executeQuery(), "Id"));
    }
  }

  @Test
  void changesRunTheMailboxScriptWithTheirMethod() throws Exception {
    // calls may hold entries from earlier tests, so it is emptied before the count.
    calls.clear();
    try (Connection c = connect(""); Statement s = c.createStatement()) {
      try (PreparedStatement ps = c.prepareStatement("UPDATE INBOX SET Flags = ? WHERE Id = ?")) {
        ps.setString(1, "SEEN");
        ps.setString(2, "2");
        // The UPDATE reaches the op as a Merge carrying only Id and the SET column, and its
        // @affectedrows of 1 is the update count.
        assertEquals(1, ps.executeUpdate());
      }
      assertEquals(List.of("Merge INBOX Id=2 Flags=SEEN Subject=null"), calls);
      calls.clear();
      // Archive's Report matches INBOX 2: it is flagged; Old matches nothing: it is inserted.
      assertEquals(2, s.executeUpdate("MERGE INTO INBOX USING Archive AS a ON INBOX.Subject = a.Subject WHEN MATCHED THEN UPDATE SET Flags = 'FLAGGED' WHEN NOT MATCHED THEN INSERT (Subject) VALUES (a.Subject)"));
      assertTrue(calls.contains("Merge INBOX Id=2 Flags=FLAGGED Subject=null"), calls.toString());
      assertTrue(calls.contains("Post INBOX Id=null Flags=null Subject=Old"), calls.toString());
    }
  }

  @Test
  void procedureThroughPrepareCall() throws Exception {
    try (Connection c = connect(""); CallableStatement cs = c.prepareCall("{call SetFlags(?, ?, ?)}")) {
      cs.setString(1, "INBOX");
      cs.setString(2, "1:3");
      cs.setString(3, "Flagged");
      ResultSet rs = cs.executeQuery();
      assertEquals("EmailSPResultSet", rs.getClass().getSimpleName());
      assertEquals("Success", rs.getMetaData().getColumnName(1));
      assertTrue(rs.next());
      assertTrue(rs.getBoolean("Success"));
      assertEquals("imapSetFlags INBOX 1:3 Flagged", rs.getString("Got"));
      // EXEC names its inputs with or without @; replace only splices 'Seen' into the text.
      rs = c.createStatement().executeQuery("EXEC SetFlags Id = '5', Flags = @f, @Mailbox = 'Sent'".replace("@f", "'Seen'"));
      assertTrue(rs.next());
      assertEquals("imapSetFlags Sent 5 Seen", rs.getString("Got"));
      // ValidateStoredProcedureParameters (default True) refuses an input the script does not declare.
      assertTrue(assertThrows(SQLException.class, () -> c.createStatement().executeQuery("EXEC SetFlags Id = '5', @Destination = 'Work'")).getMessage().contains("Destination"));
      // With validation off, the undeclared Destination input passes and the procedure still
      // returns a row.
      try (Connection v = connect(";ValidateStoredProcedureParameters=false")) { assertTrue(v.createStatement().executeQuery("EXEC SetFlags Id = '5', @Destination = 'Work'").next()); }
    }
  }

  @Test
  void localViewIsCreatedQueriedAndDropped(@TempDir Path dir) throws Exception {
    // The views file lives in a fresh temp folder, so each run starts with no views.
    String views = new File(dir.toFile(), "views.json").getPath();
    try (Connection c = connect(";UserDefinedViews=" + views); Statement s = c.createStatement()) {
      // Creating a LOCAL view reports 0 rows, while a view without LOCAL is refused with an
      // SQLException.
      assertEquals(0, s.executeUpdate("CREATE LOCAL VIEW Big AS SELECT Id, Size FROM INBOX WHERE Size > 100"));
      assertThrows(SQLException.class, () -> s.executeUpdate("CREATE VIEW Plain AS SELECT Id FROM INBOX"));
      // The view keeps rows 1 (300) and 2 (1200), and the outer Size > 1000 keeps only 2. This
      // works because the view exposes Size.
      assertEquals(List.of("2"), column(s.executeQuery("SELECT Id FROM Big WHERE Size > 1000"), "Id"));
      // ALTER replaces the definition, so the view now holds only row 3 (size 50).
      s.executeUpdate("ALTER LOCAL VIEW Big AS SELECT Id FROM INBOX WHERE Size < 100");
      assertEquals(List.of("3"), column(s.executeQuery("SELECT * FROM Big"), "Id"));
      s.executeUpdate("DROP LOCAL VIEW Big");
      // Dropping a view that is gone throws, while IF EXISTS makes the same drop report 0.
      assertThrows(SQLException.class, () -> s.executeUpdate("DROP LOCAL VIEW Big"));
      assertEquals(0, s.executeUpdate("DROP LOCAL VIEW IF EXISTS Big"));
    }
  }

  @Test
  void ignoredAndSelfContainedStatementsReportNoRows() throws Exception {
    try (Connection c = connect(""); Statement s = c.createStatement()) {
      // SET returns no result set and an update count of 0. COMMIT, CREATE TABLE IF NOT EXISTS and
      // CREATE SCHEMA likewise report 0.
      assertFalse(s.execute("SET Autocommit = 1"));
      assertEquals(0, s.getUpdateCount());
      assertEquals(0, s.executeUpdate("COMMIT"));
      assertEquals(0, s.executeUpdate("CREATE TABLE IF NOT EXISTS T1"));
      assertEquals(0, s.executeUpdate("CREATE SCHEMA S1"));
      // A SELECT with no FROM is answered by evaluating the expression, and COS(0) gives 1.0.
      ResultSet rs = s.executeQuery("SELECT COS(0) AS one");
      assertTrue(rs.next());
      assertEquals(1.0, rs.getDouble("one"));
    }
  }
}
