/*
 * Keeps a cipher's allowed key and IV sizes, and checks every key or IV against them before
 * storing it. Subclasses make the encrypting and decrypting engines and generate keys and IVs.
 */
package TeltaRen;

/**
 * A symmetric cipher's settings: its allowed key and IV sizes (bits), its current key and IV, and
 * the engines that encrypt or decrypt with them.
 */
public abstract class CipherAlgorithm
{
    protected KeySizeRange keySizes[];
    protected KeySizeRange ivSizes[];
    protected int keySize;
    protected int ivSize;
    protected int macSize;
    protected int mode;
    protected int padding;
    private byte key[];
    private byte iv[];

    public abstract CipherEngine createEncryptor(byte key[], byte salt[])
        throws CryptoException;

    public abstract CipherEngine createDecryptor(byte key[], byte salt[])
        throws CryptoException;

    public abstract void generateKey()
        throws CryptoException;

    public abstract void generateIv()
        throws CryptoException;

    public void setKey(byte keyData[])
        throws CryptoException
    {
        check(keySizes, keyData, "key");
        key = keyData;
    }

    public void setIv(byte ivData[])
        throws CryptoException
    {
        check(ivSizes, ivData, "IV");
        iv = ivData;
    }

    public byte[] getKey()
    {
        return key;
    }

    public byte[] getIv()
    {
        return iv;
    }

    private static void check(KeySizeRange sizes[], byte data[], String what)
        throws CryptoException
    {
        for (KeySizeRange size : sizes)
        {
            // Sizes are compared in bits: a 16-byte key is 128 bits and passes if any range
            // contains 128.
            if (size.contains(data.length * 8))
                return;
        }
        // Reached when no range matches, and also when the array holds no ranges at all.
        throw new CryptoException("Invalid " + what + " size: " + (data.length * 8) + " bits.");
    }
}
