package TeltaRen;

/** A named value given to an SQL statement, with its java.sql.Types code. */
public class SqlParameter implements Cloneable
{
  /**
   * Name and type are fixed at construction; only the value can change, so a parameter can be
   * bound again.
   */
  private final String name;
  private final int type;
  private Object value;

  public SqlParameter(String name, int type, Object value)
  {
    this.name = name;
    this.type = type;
    this.value = value;
  }

  public String getName()
  {
    return name;
  }

  public int getType()
  {
    return type;
  }

  public Object getValue()
  {
    return value;
  }

  public void setValue(Object value)
  {
    this.value = value;
  }
}
