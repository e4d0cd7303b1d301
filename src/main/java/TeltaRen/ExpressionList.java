package TeltaRen;

import java.util.ArrayList;

/** A list of parse nodes (columns, values, tables, merge actions); clone copies the list, not the nodes. */
public class ExpressionList<T> extends ArrayList<T>
{
  /**
   * Starts empty; nothing here restricts what may be added.
   */
  public ExpressionList()
  {
  }
}
