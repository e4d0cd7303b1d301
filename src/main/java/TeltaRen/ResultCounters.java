/*
 * Holds nine Counter objects and one int counter. reset zeroes the int and calls reset on each
 * Counter.
 */
package TeltaRen;

public class ResultCounters implements Cloneable
{

    public ResultCounters()
    {
        counterA = new Counter();
        counterB = new Counter();
        counterC = new Counter();
        counterD = new Counter();
        counterE = 0;
        counterF = new Counter();
        counterG = new Counter();
        counterH = new Counter();
        counterI = new Counter();
        counterJ = new Counter();
    }

    public void reset()
    {
        counterA.reset();
        counterB.reset();
        counterC.reset();
        counterD.reset();
        counterE = 0;
        counterF.reset();
        counterG.reset();
        counterH.reset();
        counterI.reset();
        counterJ.reset();
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        // Object.clone copies field by field, so a clone shares the same Counter objects as the
        // original. Resetting either one resets the shared Counters, and only the int is separate.
        return super.clone();
    }

    private Counter counterA;
    private Counter counterB;
    private Counter counterC;
    private Counter counterD;
    private int counterE;
    private Counter counterF;
    private Counter counterG;
    private Counter counterH;
    private Counter counterI;
    private Counter counterJ;
}
