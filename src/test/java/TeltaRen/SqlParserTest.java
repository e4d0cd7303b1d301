/*
 * Checks SqlParser, SqlWriter and the expression tree they share. Most statements are parsed and
 * then written back, and the text must come out unchanged or in a set normal form. Expressions are
 * also evaluated against rows from the row helper, with parameters inlined. Parse errors carry
 * positions, JoinInversionRule rewrites a join, and SpecialTokenDetector looks for function calls.
 */
package TeltaRen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class SqlParserTest {
  private static String roundTrip(String sql) throws Exception {
    // Parses, takes the single statement and formats it again with the default writer options.
    return SqlWriter.create().format(SqlParser.parse(sql).getStatement());
  }

  /**
   * Builds a row from name/value pairs. Names are stored in upper case and looked up in upper
   * case, and the table argument is ignored, so the lookup is case-insensitive.
   */
  private static EvaluationRow row(Object... pairs) {
    Map<String, Object> values = new HashMap<String, Object>();
    for (int i = 0; i < pairs.length; i += 2)
      values.put(((String)pairs[i]).toUpperCase(), pairs[i + 1]);
    // A column that is not in the map reads as null.
    return (table, column) -> values.get(column.toUpperCase());
  }

  @Test
  void eachStatementFormParsesAndWritesBack() throws Exception {
    // Each of these strings must come back exactly as given. This covers bracketed names with /
    // and ]], doubled quotes, ? and @ parameters, and three-part table names.
    String[] same = {
      "SELECT Id, Subject AS s, COUNT(*) FROM [Gmail/Sent] WHERE Date >= '2024-01-01' AND (Subject LIKE '%x%' OR Id IN (1, 2)) AND NOT [From] IS NULL ORDER BY Date DESC, Id LIMIT 10 OFFSET 5",
      "SELECT a.*, b.Name FROM INBOX AS a LEFT JOIN Other AS b ON a.Id = b.Id",
      "SELECT * FROM [[Gmail]/All Mail] WHERE Id = ? AND Subject = @subj",
      "SELECT CASE WHEN Size > 1 THEN 'a' ELSE 'b' END AS x, CASE Flag WHEN 'a' THEN 1 END, COS(Size) FROM cat.sch.T",
      "INSERT INTO INBOX ([To], Subject) VALUES ('a@b.c', 'it''s')",
      "INSERT INTO Copy (Id) SELECT Id FROM INBOX",
      "UPDATE INBOX SET Flags = 'Seen', Mailbox = 'Trash' WHERE Id = 5",
      "DELETE FROM INBOX WHERE Id = 5",
      "DELETE FROM INBOX WHERE EXISTS (SELECT Id FROM Trash WHERE Trash.Id = INBOX.Id)",
      "MERGE INTO INBOX USING Src ON INBOX.Id = Src.Id WHEN MATCHED THEN UPDATE SET Flags = 'x' WHEN NOT MATCHED THEN INSERT (Id) VALUES (1)",
      "EXEC SendMailMessage @To = 'a@b.c', @Subject = ?",
      "COMMIT",
    };
    for (String sql : same)
      assertEquals(sql, roundTrip(sql));
    // CALL is written back as EXEC.
    assertEquals("EXEC GetPart(?, ?)", roundTrip("CALL GetPart(?, ?)"));
    // The column list is dropped, and the table name is written in brackets.
    assertEquals("CREATE TABLE IF NOT EXISTS [T1]", roundTrip("CREATE TABLE IF NOT EXISTS T1 (Id INT)"));
    // Keywords come out in upper case, and the view's query is not written back.
    assertEquals("CREATE LOCAL VIEW [V1]", roundTrip("create local view V1 as select * from INBOX"));
    // MERGE … ON TRUE is an IS TRUE comparison, not a failed cast.
    assertEquals("MERGE INTO A USING B ON TRUE IS TRUE WHEN MATCHED THEN DELETE", roundTrip("MERGE INTO A USING B ON TRUE WHEN MATCHED THEN DELETE"));
    CreateSchemaStatement schema = (CreateSchemaStatement)SqlParser.parse("CREATE SCHEMA IF NOT EXISTS S1").getStatement();
    assertTrue(schema.isIfNotExists());
    assertEquals("S1", schema.getSchemaName());
  }

  @Test
  void inlinedParametersAndStatementKinds() throws Exception {
    SqlParser parser = SqlParser.parse("SELECT Id FROM INBOX WHERE Id IN (?, ?) AND Subject = @s");
    // Both ? markers and @s land in one list in their order of appearance, so index 2 is @s.
    ExpressionList<ParameterExpression> params = parser.getStatement().getContext().getParameters();
    params.get(0).setValue(Integer.valueOf(3));
    params.get(1).setValue(Integer.valueOf(4));
    params.get(2).setValue("O'Neil");
    SqlWriter writer = SqlWriter.create();
    writer.getOptions().setInlineValues(true);
    // With inlineValues on, numbers are written bare, and the quote in O'Neil is doubled inside
    // the string literal.
    assertEquals("SELECT Id FROM INBOX WHERE Id IN (3, 4) AND Subject = 'O''Neil'", writer.format(parser.getStatement()));
    assertEquals(StatementType.UPDATE, SqlParser.parse("UPDATE INBOX SET Flags = 'x'").getStatement().getType());
    // DELETE without FROM still parses, and INBOX is taken as the table.
    assertEquals(StatementType.DELETE, SqlParser.parse("DELETE INBOX").getStatement().getType());
    assertEquals("INBOX", SqlParser.parse("DELETE INBOX").getStatement().getTableName());
  }

  @Test
  void caseAndCosEvaluate() throws Exception {
    SelectStatement s = SqlParser.parse("SELECT CASE WHEN Size > 100 THEN 'big' ELSE 'small' END, "
        + "CASE Flag WHEN 'a' THEN 1 WHEN 'b' THEN 2 END, COS(Angle) FROM T").getStatement();
    ExecutionContext context = new ExecutionContext();
    // Size 150 > 100 gives 'big', Flag b matches the second WHEN and gives 2, and COS(0) is 1.0.
    EvaluationRow r = row("Size", 150, "Flag", "b", "Angle", 0);
    assertEquals("big", s.getColumns().get(0).evaluate(r, context).getObject());
    assertEquals(2, s.getColumns().get(1).evaluate(r, context).getObject());
    assertEquals(1.0, s.getColumns().get(2).evaluate(r, context).getObject());
    // Here Size 5 falls to ELSE. Flag c matches no WHEN, and with no ELSE that gives null. COS of
    // a null angle is null.
    EvaluationRow other = row("Size", 5, "Flag", "c", "Angle", null);
    assertEquals("small", s.getColumns().get(0).evaluate(other, context).getObject());
    assertNull(s.getColumns().get(1).evaluate(other, context).getObject());
    assertNull(s.getColumns().get(2).evaluate(other, context).getObject());
  }

  @Test
  void whereFiltersRows() throws Exception {
    Condition where = SqlParser.parse("SELECT * FROM INBOX WHERE Subject LIKE 're:%' AND (Size > 10 OR [From] IN ('x@y', 'z@w')) "
        + "AND NOT Flags = 'Deleted' AND Date < '2024-06-01'").getStatement().getWhere();
    List<Object[]> rows = new ArrayList<Object[]>();
    rows.add(new Object[] { 1, "RE: hello", 20, "a@b", "Seen", java.sql.Timestamp.valueOf("2024-05-01 10:00:00") });
    rows.add(new Object[] { 2, "RE: small", 5, "z@w", null, java.sql.Timestamp.valueOf("2024-05-02 10:00:00") });
    rows.add(new Object[] { 3, "RE: small", 5, "q@q", "Seen", java.sql.Timestamp.valueOf("2024-05-03 10:00:00") });
    rows.add(new Object[] { 4, "Hello", 50, "x@y", "Seen", java.sql.Timestamp.valueOf("2024-05-04 10:00:00") });
    rows.add(new Object[] { 5, "re: old", 50, "x@y", "Deleted", java.sql.Timestamp.valueOf("2024-05-05 10:00:00") });
    rows.add(new Object[] { 6, "re: late", 50, "x@y", "Seen", java.sql.Timestamp.valueOf("2024-07-01 10:00:00") });
    List<Integer> kept = new ArrayList<Integer>();
    ExecutionContext context = new ExecutionContext();
    // Row 1: 'RE: hello' matches 're:%' ignoring case, 20 > 10, Seen is not Deleted, and May is
    // before June, so it is kept. Row 3 fails on both size and sender, row 4 on the subject, row 5
    // on Flags and row 6 on the date.
    for (Object[] r : rows)
      if (where.isTrue(row("Id", r[0], "Subject", r[1], "Size", r[2], "From", r[3], "Flags", r[4], "Date", r[5]), context))
        kept.add((Integer)r[0]);
    // Row 2 has no Flags: NOT (NULL = 'Deleted') is unknown, so it is left out.
    assertEquals(List.of(1), kept);
  }

  @Test
  void syntaxErrorNamesItsPlace() {
    // Positions count from zero. The second = starts at offset 32 of the text.
    ProcessingException e = assertThrows(ProcessingException.class, () -> SqlParser.parse("SELECT Id FROM INBOX WHERE Id = = 5"));
    assertEquals("Syntax error near [=] at position 32.", e.getMessage());
    assertEquals(ErrorCategory.SQL, e.getCategory());
    // The open bracket sits at offset 15.
    e = assertThrows(ProcessingException.class, () -> SqlParser.parse("SELECT Id FROM [INBOX"));
    assertEquals("Unclosed name starting at position 15.", e.getMessage());
    // The token a after COMMIT is accepted, and only the extra b is rejected.
    e = assertThrows(ProcessingException.class, () -> SqlParser.parse("COMMIT a b"));
    assertEquals("Unexpected token encountered: [b].", e.getMessage());
    // Two columns but one value in the INSERT branch is rejected while parsing.
    e = assertThrows(ProcessingException.class, () -> SqlParser.parse("MERGE INTO A USING B ON A.Id = B.Id WHEN NOT MATCHED THEN INSERT (Id, Name) VALUES (1)"));
    assertEquals("VALUES clause does not match with columns list.", e.getMessage());
  }

  @Test
  void joinInversionSwapsBothTables() throws Exception {
    SelectStatement s = SqlParser.parse("SELECT * FROM A LEFT JOIN B ON A.Id = B.Id").getStatement();
    ExpressionList<TableName> tables = s.getTables();
    RewriteLog log = (message, level) -> { };
    // The rule is given the two tables of the join as a pair, and its log discards every message.
    JoinInversionRule rule = new JoinInversionRule(s, new RewriteContext(new TablePair(tables.get(0), tables.get(1))), log);
    assertTrue(rule.rewrite(s));
    JoinCriteria join = s.getFrom().getJoins().get(0);
    assertEquals("B", join.getLeftOperand().getName());
    assertEquals("A", join.getRightOperand().getName());
    // LEFT JOIN becomes RIGHT JOIN with the operands swapped. The ON condition stays as written,
    // and * is spelled out as A.*, B.* so that the column order of the result is kept.
    assertEquals("SELECT A.*, B.* FROM B RIGHT JOIN A ON A.Id = B.Id", SqlWriter.create().format(s));
  }

  @Test
  void specialTokenDetectorFindsFunctions() throws Exception {
    SpecialTokenDetector plain = new SpecialTokenDetector();
    plain.visit(SqlParser.parse("SELECT Id FROM T WHERE Id = 1").getStatement().getWhere());
    // A plain comparison leaves the detector clean, but the COS call in the second condition does
    // not.
    assertTrue(plain.isClean());
    SpecialTokenDetector function = new SpecialTokenDetector();
    function.visit(SqlParser.parse("SELECT Id FROM T WHERE COS(Id) = 1").getStatement().getWhere());
    assertFalse(function.isClean());
  }

  /** ScriptEvaluator gives the text of a SELECT; without settings it works on the defaults. */
  @Test
  void scriptEvaluator() throws Exception {
    SelectStatement select = SqlParser.parse("SELECT Subject FROM [INBOX] WHERE Id = 3").getStatement();
    assertEquals(SqlWriter.create().format(select), new ScriptEvaluator(null).evaluate(select));
  }
}
