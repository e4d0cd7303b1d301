/*
 * Configures a cipher algorithm with a single allowed key size of 128 bits and IV size of 64 bits,
 * a 64-bit MAC size and fixed mode and padding codes, and passes those settings to each new
 * encrypting or decrypting engine. Key and IV generation draw random bytes sized from these bit
 * counts.
 */
package TeltaRen;

public class AesGcmParameters extends CipherAlgorithm
{

    public AesGcmParameters()
    {
        keySizes = (new KeySizeRange[] {
            new KeySizeRange(128, 128, 0)
        });
        ivSizes = (new KeySizeRange[] {
            new KeySizeRange(64, 64, 0)
        });
        ivSize = 64;
        macSize = 64;
        keySize = 128;
        mode = 1;
        padding = 1;
    }

    @Override
    public CipherEngine createDecryptor(byte key[], byte salt[])
        throws CryptoException
    {
        return new DecryptingEngine(key, salt, mode, padding, macSize);
    }

    @Override
    public CipherEngine createEncryptor(byte key[], byte salt[])
        throws CryptoException
    {
        return new EncryptingEngine(key, salt, mode, padding, macSize);
    }

    @Override
    public void generateKey()
        throws CryptoException
    {
        // Dividing the 128-bit key size by 8 gives a 16-byte key.
        byte keyData[] = RandomBytes.generate(keySize / 8);
        setKey(keyData);
    }

    @Override
    public void generateIv()
        throws CryptoException
    {
        byte ivData[] = RandomBytes.generate(ivSize / 8);
        setIv(ivData);
    }

    @Override
    public void setKey(byte keyData[])
        throws CryptoException
    {
        super.setKey(keyData);
    }
}
