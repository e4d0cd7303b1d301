/*
 * Builds a CipherEngine for encryption by passing true with the caller's settings.
 */
package TeltaRen;

/**
 * Encrypts with AES-GCM.
 */
public class EncryptingEngine extends CipherEngine
{
    public EncryptingEngine(byte key[], byte salt[], int mode, int padding, int macSize)
        throws CryptoException
    {
        super(true, key, salt, mode, padding, macSize);
    }
}
