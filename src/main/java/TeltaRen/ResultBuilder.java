package TeltaRen;

import java.util.Vector;

/** Builds the CacheResult of a statement: rows with their columns, or a count of affected rows. */
public class ResultBuilder
{
  private ColumnInfo[] columns;
  private Vector<Vector> rows;
  /**
   * -1 means no count was set.
   */
  private int updateCount = -1;

  /** statement: the statement the result is for, or null. */
  public ResultBuilder(ConnectionContext context, SelectStatement statement)
  {
  }

  public ResultBuilder setData(ColumnInfo[] columns, Vector<Vector> rows)
  {
    this.columns = columns;
    this.rows = rows;
    return this;
  }

  public ResultBuilder setUpdateCount(int count)
  {
    this.updateCount = count;
    return this;
  }

  public CacheResult build()
  {
    // Columns win over a count; with neither set, the -1 becomes a count of 0.
    return columns != null ? new CacheResult(columns, rows) : new CacheResult(Math.max(updateCount, 0));
  }
}
