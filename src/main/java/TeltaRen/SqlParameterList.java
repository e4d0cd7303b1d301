package TeltaRen;

import java.util.ArrayList;

/** The parameters given to an SQL statement. */
public class SqlParameterList extends ArrayList<SqlParameter>
{
  public SqlParameterList()
  {
  }

  /**
   * The capacity only presizes storage; the list starts empty.
   */
  public SqlParameterList(int capacity)
  {
    super(capacity);
  }
}
