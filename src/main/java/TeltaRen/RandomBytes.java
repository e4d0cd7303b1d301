/*
 * Fills a fresh array of the requested length from one shared SecureRandom.
 */
package TeltaRen;

import java.security.SecureRandom;

/**
 * Random bytes for keys and IVs.
 */
public class RandomBytes
{
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A negative count throws when the array is created.
     */
    public static byte[] generate(int count)
    {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
