/*
 * Base of a scalar SQL function. A subclass supplies evaluate and may call checkArgs, which
 * rejects a call whose argument count lies outside the minArgs to maxArgs range given to the
 * constructor.
 */
package TeltaRen;

/** A scalar function of SQL, found by name in the ExecutionContext. */
public abstract class SqlFunction
{
  private final String name;
  private final int type;
  /**
   * minArgs and maxArgs are both inclusive bounds, so equal values demand an exact count.
   */
  private final int minArgs;
  private final int maxArgs;

  /**
   * @param type the java.sql.Types code of the result
   */
  protected SqlFunction(String name, int type, int minArgs, int maxArgs)
  {
    this.name = name;
    this.type = type;
    this.minArgs = minArgs;
    this.maxArgs = maxArgs;
  }

  public String getName()
  {
    return name;
  }

  public int getType()
  {
    return type;
  }

  public abstract Object evaluate(ExecutionContext context, Object[] args) throws Exception;

  protected void checkArgs(Object[] args) throws ProcessingException
  {
    // A null array counts as zero arguments, so a function with minArgs 0 accepts it.
    int count = args == null ? 0 : args.length;
    if (count < minArgs || count > maxArgs)
      throw ErrorMessages.newError(SqlTokenizer.SYNTAX_ERROR, ErrorCategory.SQL, "Wrong number of arguments for the function {0}: {1}.", name, Integer.valueOf(count));
  }

  protected static boolean isNull(Object value)
  {
    return value == null;
  }
}
