package TeltaRen;

/** Turns a parsed statement into the text of a script. */
public abstract class ScriptGenerator
{
  /**
   * Returns the script text for the statement. Any failure surfaces as an exception.
   */
  public abstract String evaluate(Statement statement) throws Exception;
}
