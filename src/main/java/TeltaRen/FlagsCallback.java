/*
 * Listener callback that is handed a flag array with an index and count.
 */
package TeltaRen;

public abstract interface FlagsCallback extends java.util.EventListener
{
  public abstract void applyFlags(int index, int count, boolean[] flags);
}
