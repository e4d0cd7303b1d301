package TeltaRen;

/** Builds the text of a statement for a ScriptGenerator: the statement written back as SQL. */
public class ScriptBuilder
{
  private final ScriptGenerator generator;
  private ConnectionSettings settings;
  private SelectStatement statement;

  /**
   * Instances come only from create.
   */
  private ScriptBuilder(ScriptGenerator generator)
  {
    this.generator = generator;
  }

  public static ScriptBuilder create(ScriptGenerator generator)
  {
    return new ScriptBuilder(generator);
  }

  public void setSettings(ConnectionSettings settings)
  {
    this.settings = settings;
  }

  public void setStatement(SelectStatement statement)
  {
    this.statement = statement;
  }

  public String build() throws Exception
  {
    // Each call formats the statement last given to setStatement, using a new SqlWriter.
    return SqlWriter.create().format(statement);
  }
}
