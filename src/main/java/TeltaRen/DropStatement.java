/*
 * Parses a DROP statement in its constructor, recording the object kind, whether IF EXISTS was
 * given and the target table name. The getters expose the kind and the flag.
 */
package TeltaRen;

/** DROP [LOCAL] VIEW | TABLE [IF EXISTS] name. */
public class DropStatement extends SelectStatement
{
  private String objectType;
  private boolean ifExists;

  public DropStatement(SqlTokenizer tokens, StatementContext context) throws Exception
  {
    super(context);
    tokens.expect("DROP");
    // LOCAL is accepted only before VIEW and is stored as "LOCAL VIEW"; any other word after LOCAL
    // fails at expect.
    if (tokens.peek().is("LOCAL"))
    {
      tokens.next();
      tokens.expect("VIEW");
      objectType = "LOCAL VIEW";
    }
    else if (tokens.peek().is("VIEW") || tokens.peek().is("TABLE"))
      objectType = tokens.next().text.toUpperCase();
    else
      throw tokens.error(Messages.format("Expected TABLE or VIEW but found '{0}'.", tokens.peek().toString()));
    if (tokens.peek().is("IF"))
    {
      tokens.next();
      tokens.expect("EXISTS");
      ifExists = true;
    }
    TableName name = SqlParser.parseTableName(tokens, context);
    // Rejects a name with null or empty text, as when nothing follows "DROP TABLE".
    if (StringUtil.isNullOrEmpty(name.getName()))
      throw tokens.error(Messages.format("Expected table name but statement ended prematurely."));
    setTable(name);
  }

  /** TABLE, VIEW or LOCAL VIEW. */
  public String getObjectType()
  {
    return objectType;
  }

  public boolean isIfExists()
  {
    return ifExists;
  }
}
