package TeltaRen;

/**
 * Callback given a row range and a selection array for its rows.
 */
public abstract interface RowFilter extends java.util.EventListener
{
  public abstract void filterRows(int from, int to, boolean[] selected);
}
