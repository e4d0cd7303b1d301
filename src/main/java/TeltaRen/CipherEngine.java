package TeltaRen;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.GCMModeCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * One AES-GCM operation over a key and IV (BouncyCastle's GCM, which also takes the short tags the
 * JDK refuses). The mode (1, GCM) and padding (1, none) are those of AesGcmParameters.
 */
public abstract class CipherEngine
{
    private final GCMModeCipher cipher;

    protected CipherEngine(boolean encrypt, byte key[], byte salt[], int mode, int padding, int macSize)
        throws CryptoException
    {
        cipher = GCMBlockCipher.newInstance(AESEngine.newInstance());
        try
        {
            // macSize is the tag length in bits; salt is the GCM nonce.
            cipher.init(encrypt, new AEADParameters(new KeyParameter(key), macSize, salt));
        }
        catch (IllegalArgumentException ex)
        {
            // A bad key length or tag size comes out as CryptoException, not an unchecked error.
            throw new CryptoException(ex.getMessage(), ex);
        }
    }

    /**
     * Encrypts (the result ends with the tag) or decrypts (the tag is checked) the whole input.
     */
    public byte[] process(byte data[])
        throws CryptoException
    {
        // getOutputSize allows for the tag: encrypting adds it, decrypting removes it.
        byte out[] = new byte[cipher.getOutputSize(data.length)];
        int len = cipher.processBytes(data, 0, data.length, out, 0);
        try
        {
            // doFinal writes the tag when encrypting and checks it when decrypting; a mismatch
            // throws.
            len += cipher.doFinal(out, len);
        }
        catch (InvalidCipherTextException ex)
        {
            throw new CryptoException(ex.getMessage(), ex);
        }
        // Trimmed when fewer bytes came out than were reserved.
        return len == out.length ? out : java.util.Arrays.copyOf(out, len);
    }
}
