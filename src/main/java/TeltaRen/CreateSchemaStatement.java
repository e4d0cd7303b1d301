package TeltaRen;

public class CreateSchemaStatement extends SelectStatement
{
  private boolean ifNotExists = false;
  private String schemaName = "";

  public CreateSchemaStatement(ParserContext op)
  {
    super(op);
  }

  public CreateSchemaStatement(SqlTokenizer reader, ParserContext op)
    throws Exception
  {
    super(op);
    reader.advance();
    reader.expect("SCHEMA");
    SqlToken tok = reader.current();
    if (tok.is("IF"))
    {
      reader.advance();
      reader.expect("EXISTS");
      ifNotExists = true;
      tok = reader.current();
    }
    if (tok.isEnd())
      throw reader.error(Messages.get("Expected schema name but statement ended prematurely."));
    schemaName = tok.text;
    reader.advance();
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
