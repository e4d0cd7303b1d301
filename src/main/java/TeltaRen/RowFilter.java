package TeltaRen;

/**
 * Callback given a row range and a selection array for its rows.
 */
public abstract interface RowFilter extends ListenerBase
{
  public abstract void filterRows(int from, int to, boolean[] selected);
}
