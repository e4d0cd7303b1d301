/*
 * Compresses and decompresses byte chunks in raw streaming form. One compressor and one
 * decompressor stay alive across calls, so each chunk continues the same stream. Encoding writes
 * through the compressor into a reusable buffer. Decoding appends input to a growing stream and
 * drains whatever the decompressor can produce.
 */
package TeltaRen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class ByteStreamCodec
{

    public ByteStreamCodec()
    {
        output = null;
        input = null;
        encoder = null;
        decoder = null;
        compressionLevel = 4;
    }

    public byte[] encode(byte bytes[])
        throws CodecException
    {
        return encode(bytes, 0, bytes.length);
    }

    public byte[] encode(byte bytes[], int offset, int length)
        throws CodecException
    {
        try
        {
            // The compressor is made on first use, so a compression level set after the first
            // encode has no effect.
            if(output == null)
            {
                output = new ByteArrayOutputStream();
                encoder = new CompressorStream(output);
                encoder.setRaw(true);
                encoder.setLevel(compressionLevel);
            }
            encoder.write(bytes, offset, length);
            // Flushing pushes out the compressed bytes for this chunk, and resetting the buffer
            // afterwards makes each call return only the bytes it produced.
            encoder.flush();
            byte result[] = output.toByteArray();
            output.reset();
            return result;
        }
        catch(IOException ex)
        {
            throw new CodecException(ex);
        }
    }

    public byte[] decode(byte bytes[], int offset, int length)
        throws CodecException
    {
        feedInput(bytes, offset, length);
        byte buf[] = new byte[2000];
        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        // Reads in 2000-byte steps and stops once a read yields zero or fewer bytes.
        for(int rlen = 0; (rlen = readOutput(buf, 0, buf.length)) > 0;)
            decoded.write(buf, 0, rlen);

        return decoded.toByteArray();
    }

    public void feedInput(byte data[], int offset, int length)
    {
        try
        {
            // The first call creates the input stream and the decompressor, and later calls append
            // to that same stream.
            if(input == null)
            {
                input = new AppendableInputStream(ByteUtil.copyOfRange(data, offset, length));
                decoder = new DecompressorStream(input);
                decoder.setStreaming(true);
                decoder.setRaw(true);
            } else
            {
                input.append(data, offset, length);
            }
        }
        catch(IOException ex)
        {
            throw new CodecException(ex);
        }
    }

    /**
     * Needs a prior feedInput, since feedInput is where the decoder is created.
     */
    public int readOutput(byte buf[], int offset, int length)
    {
        int rlen;
        try
        {
            rlen = decoder.read(buf, offset, length);
        }
        catch(IOException ex)
        {
            throw new CodecException(ex);
        }
        return rlen;
    }

    public void close()
    {
        try
        {
            if(encoder != null)
                encoder.close();
            if(decoder != null)
                decoder.close();
        }
        catch(IOException ex)
        {
            throw new CodecException(ex);
        }
    }

    public void setCompressionLevel(int level)
    {
        compressionLevel = level;
    }

    private ByteArrayOutputStream output;
    private AppendableInputStream input;
    private CompressorStream encoder;
    private DecompressorStream decoder;
    private int compressionLevel;
}
