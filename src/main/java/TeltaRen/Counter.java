package TeltaRen;

/**
 * A running count that can be put back to zero.
 */
public class Counter
{
    private long count;

    public void reset()
    {
        // Zero is also the count a new Counter starts with.
        count = 0;
    }
}
