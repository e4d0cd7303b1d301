package TeltaRen;

/** The type (java.sql.Types) and size a value is converted to; Types.OTHER keeps it as it is. */
public class ResultType
{
  /**
   * Size 0 with Types.OTHER, so values pass unconverted.
   */
  public static final ResultType ANY = new ResultType(java.sql.Types.OTHER, 0);

  private final int type;
  private final int size;

  public ResultType(int type, int size)
  {
    this.type = type;
    this.size = size;
  }

  public int getType()
  {
    return type;
  }

  public int getSize()
  {
    return size;
  }
}
