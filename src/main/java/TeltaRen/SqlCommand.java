package TeltaRen;

/**
 * A statement to run: its text, its parse, and how it came, 1 from a prepared statement, 2 from a
 * plain one. A SET or USE statement is not parsed: it runs as an ignored statement.
 */
public class SqlCommand
{
  private final String text;
  private final SelectStatement statement;
  private final String definition;
  private final int kind;

  public SqlCommand(SqlParser parsed, int kind)
  {
    this.text = parsed.getText();
    this.statement = parsed.getStatement();
    this.definition = parsed.getDefinition();
    this.kind = kind;
  }

  /** A statement inside another, such as the query of INSERT … SELECT. */
  SqlCommand(SelectStatement statement, SqlCommand outer)
  {
    // Shares the outer text and kind; an inner statement has no view definition.
    this.text = outer.text;
    this.statement = statement;
    this.definition = null;
    this.kind = outer.kind;
  }

  private SqlCommand(String text, int kind)
  {
    this.text = text;
    this.statement = null;
    this.definition = null;
    this.kind = kind;
  }

  /** Parses sql; the JDBC escape {call name(…)} reads as CALL name(…). */
  public static SqlCommand parse(String sql, int kind) throws ProcessingException
  {
    // Braces are taken off only when the trimmed text both starts and ends with them.
    if (sql != null && sql.trim().startsWith("{") && sql.trim().endsWith("}"))
      sql = sql.trim().substring(1, sql.trim().length() - 1);
    // Null sql gives an empty head, so it goes on to SqlParser.parse(null).
    String head = sql == null ? "" : sql.trim().split("\\s+", 2)[0];
    // Checked after the braces are taken off, so "{SET …}" is ignored too.
    if (head.equalsIgnoreCase("SET") || head.equalsIgnoreCase("USE"))
      return new SqlCommand(sql.trim(), kind);
    return new SqlCommand(SqlParser.parse(sql), kind);
  }

  public String getText()
  {
    return text;
  }

  /** The parsed statement; null for an ignored statement. */
  public SelectStatement getStatement()
  {
    return statement;
  }

  /** The EXISTS query of DELETE … WHERE EXISTS (SELECT …), or null. */
  public Subquery getSource()
  {
    return statement instanceof DeleteStatement ? ((DeleteStatement)statement).getWhereClause() : null;
  }

  public StatementType getStatementType()
  {
    return statement == null ? null : statement.getType();
  }

  public int getKind()
  {
    return kind;
  }

  public boolean isIgnorable()
  {
    return statement == null;
  }

  public boolean isProcedure()
  {
    return statement instanceof ProcedureStatement;
  }

  /** CREATE LOCAL VIEW, or null. */
  public CreateTableStatement getCreateView()
  {
    return localView("CREATE");
  }

  /** ALTER LOCAL VIEW, or null. */
  public CreateTableStatement getAlterView()
  {
    return localView("ALTER");
  }

  private CreateTableStatement localView(String verb)
  {
    // CREATE and ALTER of a local view parse to the same CreateTableStatement, so the verb is read
    // from the text.
    if (statement instanceof CreateTableStatement && StringUtil.matches(((CreateTableStatement)statement).getTableType(), "LOCAL VIEW")
      && text.trim().toUpperCase().startsWith(verb))
      return (CreateTableStatement)statement;
    return null;
  }

  public DropStatement getDropStatement()
  {
    return statement instanceof DropStatement ? (DropStatement)statement : null;
  }

  /** The query of a view, what follows AS. */
  public String getDefinition()
  {
    return definition;
  }

  /** The name = value pairs of SET; null for other statements. */
  public QueryOptions getOptions()
  {
    // Text starting with SET in any case; substring(3) drops those letters.
    if (!text.toUpperCase().startsWith("SET"))
      return null;
    QueryOptions options = new QueryOptions();
    // E.g. "SET a = 'it''s', b=2" gives a → it's and b → 2.
    for (String pair : text.substring(3).split(","))
    {
      int eq = pair.indexOf('=');
      String value = eq > 0 ? pair.substring(eq + 1).trim() : "";
      // A value in quotes is the same setting as the bare one.
      if (value.length() > 1 && value.startsWith("'") && value.endsWith("'"))
        value = value.substring(1, value.length() - 1).replace("''", "'");
      // A pair with no "=", or with "=" first, has no name and is skipped.
      if (eq > 0)
        options.getValues().put(pair.substring(0, eq).trim(), value);
    }
    return options;
  }
}
