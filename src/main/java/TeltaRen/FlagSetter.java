/*
 * Event listener that receives an array of boolean flags together with a start index and an
 * indices count.
 */
package TeltaRen;

public interface FlagSetter extends java.util.EventListener
{
	void setFlags(int startIndex, int indices, boolean[] flags);
}
