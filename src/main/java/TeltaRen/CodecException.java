package TeltaRen;

/**
 * An I/O failure inside a compressor or decompressor, unchecked so codec calls can throw it freely.
 */
public class CodecException extends RuntimeException
{
    public CodecException(Throwable cause)
    {
        // cause must not be null, since its message is read here; that message itself may be null.
        super(cause.getMessage(), cause);
    }
}
