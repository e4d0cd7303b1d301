package TeltaRen;

/**
 * Decrypts AES-GCM and checks its tag.
 */
public class DecryptingEngine extends CipherEngine
{
    public DecryptingEngine(byte key[], byte salt[], int mode, int padding, int macSize)
        throws CryptoException
    {
        // The first argument, false, is the only thing that sets this engine apart as decrypting.
        super(false, key, salt, mode, padding, macSize);
    }
}
