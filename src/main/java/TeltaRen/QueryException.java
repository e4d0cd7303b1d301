package TeltaRen;

/** A fault in handling a parsed query. */
public class QueryException extends Exception
{
  /**
   * Carries only a message, with no cause.
   */
  public QueryException(String message)
  {
    super(message);
  }
}
