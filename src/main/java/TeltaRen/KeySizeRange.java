package TeltaRen;

/**
 * Allowed sizes in bits, from min to max in steps of step (0 when min is the only size).
 */
public class KeySizeRange
{
    private final int min;
    private final int max;
    private final int step;

    public KeySizeRange(int min, int max, int step)
    {
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public boolean contains(int bits)
    {
        if (bits < min || bits > max)
            return false;
        // With min 128, max 256 and step 64, the sizes 128, 192 and 256 pass and 160 fails. Step 0
        // allows min only.
        return step == 0 ? bits == min : (bits - min) % step == 0;
    }
}
