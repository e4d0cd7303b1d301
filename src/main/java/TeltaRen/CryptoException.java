package TeltaRen;

/**
 * A key, IV or cipher text that the cipher cannot use.
 */
public class CryptoException extends Exception
{
    public CryptoException(String message)
    {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace is not lost.
     */
    public CryptoException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
