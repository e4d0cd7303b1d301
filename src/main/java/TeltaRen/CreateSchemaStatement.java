/*
 * Parses a schema-creation statement from a token reader into a schema name and an if-not-exists
 * flag, and copies both through copyFrom when cloned; write emits nothing for it.
 */
package TeltaRen;

public class CreateSchemaStatement extends SelectStatement
{
  private boolean ifNotExists = false;
  private String schemaName = "";

  public CreateSchemaStatement(StatementContext context)
  {
    super(context);
  }

  public CreateSchemaStatement(SqlTokenizer reader, StatementContext context)
    throws Exception
  {
    super(context);
    // Skips the current leading token, then requires SCHEMA, an optional IF NOT EXISTS, and one
    // more token whose text becomes the schema name, which is taken as it stands.
    reader.next();
    reader.expect("SCHEMA");
    SqlToken tok = reader.peek();
    if (tok.is("IF"))
    {
      reader.next();
      reader.expect("NOT");
      reader.expect("EXISTS");
      ifNotExists = true;
      tok = reader.peek();
    }
    if (tok.isEnd())
      throw reader.error(Messages.format("Expected schema name but statement ended prematurely."));
    schemaName = tok.text;
    reader.next();
  }

  public boolean isIfNotExists()
  {
    return ifNotExists;
  }

  public String getSchemaName()
  {
    return schemaName;
  }

  @Override
  public void write(SqlWriter output)
    throws Exception
  {
  }

  @Override
  public Object clone()
  {
    // The copy gets a null context, and every field comes from copyFrom, which casts its argument,
    // so it only accepts another CreateSchemaStatement.
    CreateSchemaStatement st = new CreateSchemaStatement(null);
    st.copyFrom(this);
    return st;
  }

  @Override
  protected void copyFrom(SelectStatement stmt)
  {
    super.copyFrom(stmt);

    CreateSchemaStatement create = (CreateSchemaStatement)stmt;
    ifNotExists = create.ifNotExists;
    schemaName = create.schemaName;
  }
}
