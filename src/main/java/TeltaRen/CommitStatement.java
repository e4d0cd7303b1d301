/*
 * Represents a COMMIT statement with an optional name. The tokenizer constructor requires the
 * COMMIT keyword, takes one optional following token as the name and rejects any further token.
 * Execution does nothing.
 */
package TeltaRen;

public class CommitStatement extends SelectStatement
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

  public CommitStatement(SqlTokenizer tokenizer, StatementContext context)
    throws Exception
  {
    super(context);

    tokenizer.expect("COMMIT");

    SqlToken token = tokenizer.next();

    if (!token.isEnd())
    {
      this.name = token.text;

      token = tokenizer.next();

      // A token after the name raises the tokenizer error, so "COMMIT a b" fails while "COMMIT"
      // and "COMMIT a" parse.
      if (!token.isEnd())
      {
        throw tokenizer.error(Messages.format("Unexpected token encountered: [{0}].", token.text));
      }

    }

  }

  public String getName()
  {
    return this.name;
  }

  public Object clone() {
    CommitStatement copy = new CommitStatement(null);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected void copyFrom(SelectStatement other)
  {
    super.copyFrom(other);
    // The cast requires other to be a CommitStatement; clone passes a CommitStatement, so its call
    // meets this.
    this.name = ((CommitStatement)other).getName();
  }
}
