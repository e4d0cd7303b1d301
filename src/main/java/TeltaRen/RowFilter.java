/*
 * Listener callback that receives a from/to row range and a selection array.
 */
package TeltaRen;

public interface RowFilter extends java.util.EventListener
{
  void filterRows(int from, int to, boolean[] selected);
}
