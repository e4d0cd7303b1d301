package TeltaRen;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a mailbox table as sys_tablecolumns lists them, each with the attributes of its row
 * (other:defaultparams, other:pseudoflag, IsPseudoColumn, Values, …) as properties.
 */
public class ColumnResolver
{
  private final String table;
  private final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

  public ColumnResolver(String table, List<MailRecord> rows)
  {
    this.table = table;
    for (MailRecord row : rows)
    {
      // Every column starts as VARCHAR with size 0. The name the source gives its type is kept in
      // typeName.
      ColumnInfo column = new ColumnInfo(row.get("ColumnName"), row.get("DataTypeName"), Types.VARCHAR, 0);
      column.tableName = table;
      column.key = StringUtil.toBoolean(row.get("IsKey"), false);
      // Names are lowered to match getProperty. Null values are left out, so getProperty gives
      // null for them as for absent names.
      for (String name : row.getNames())
        if (row.get(name) != null)
          column.properties.put(name.toLowerCase(), row.get(name));
      columns.add(column);
    }
  }

  /** The column of that name, ignoring case; an unknown name is an error. */
  public ColumnInfo resolveColumn(String name) throws ProcessingException
  {
    // The name is passed as both name and alias, so only that one name is matched.
    int index = indexOfColumn(name, name);
    if (index < 0)
      throw ErrorMessages.newError(393220, ErrorCategory.SQL, "The column [{0}] does not exist.", name);
    return columns.get(index);
  }

  /** The position of the column named name (or alias), -1 when the table has none. */
  public int indexOfColumn(String name, String alias)
  {
    // When two columns match, the first wins.
    for (int i = 0; i < columns.size(); i++)
      if (StringUtil.matches(columns.get(i).getName(), name) || StringUtil.matches(columns.get(i).getName(), alias))
        return i;
    return -1;
  }
}
