package TeltaRen;

public class CommitStatement extends SqlStatement
{
  private String name;

  public CommitStatement(StatementContext context)
  {
    super(context);
  }

  @Override
  public void execute(ExecutionContext executionContext) throws Exception
  {
  }

  /**
   * Parses "COMMIT" plus one optional name token; any second token after the name raises an error.
   */
  public CommitStatement(SqlTokenizer tokenizer, StatementContext context)
    throws Exception
  {
    super(context);

    tokenizer.expectKeyword("COMMIT");

    SqlToken token = tokenizer.nextToken();

    if (!token.isEndOfInput())
    {
      this.name = token.value;

      token = tokenizer.nextToken();

      if (!token.isEndOfInput())
      {
        throw ExceptionFactory.create("Unexpected token encountered: [{0}].", token.value);
      }

    }

  }

  public String getName()
  {
    return this.name;
  }

  /**
   * Built through the context-free constructor and then filled by copyFrom, so the name is carried
   * over without parsing again.
   */
  public Object clone() {
    CommitStatement copy = new CommitStatement(null);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected void copyFrom(SqlStatement other)
  {
    super.copyFrom(other);
    this.name = ((CommitStatement)other).getName();
  }
}
