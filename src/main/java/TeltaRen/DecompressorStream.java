package TeltaRen;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflating input stream, zlib-wrapped unless set raw. In streaming mode a read that runs out of
 * input before the compressed stream ends returns 0, so more input can be appended and read later;
 * otherwise that is an unexpected end of input.
 */
class DecompressorStream extends FilterInputStream
{
    private boolean raw = false;
    private boolean streaming = false;
    private Inflater inflater;
    private final byte[] input = new byte[2048];

    public DecompressorStream(InputStream in)
    {
        super(in);
    }

    public void setRaw(boolean raw)
    {
        this.raw = raw;
    }

    public void setStreaming(boolean streaming)
    {
        this.streaming = streaming;
    }

    @Override
    public int read() throws IOException
    {
        // A return of 0 (streaming, no input yet) also becomes -1. The mask keeps bytes 128 to 255
        // from turning negative.
        byte[] one = new byte[1];
        return read(one, 0, 1) > 0 ? one[0] & 0xFF : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        // Created on the first read, so setRaw must come before it. Later setRaw calls change
        // nothing.
        if (inflater == null)
            inflater = new Inflater(raw);
        try
        {
            while (true)
            {
                int n = inflater.inflate(b, off, len);
                // A zero-length request returns 0 at once and reads no input.
                if (n > 0 || len == 0)
                    return n;
                // No dictionary is ever set, so a stream that needs one ends as if finished.
                if (inflater.finished() || inflater.needsDictionary())
                    return -1;
                // More input is read only when the inflater has nothing left to give.
                int got = in.read(input, 0, input.length);
                // Ending up here means the compressed data is not finished but the input is.
                if (got <= 0)
                {
                    if (streaming)
                        return 0;
                    throw new EOFException("Unexpected end of compressed input");
                }
                inflater.setInput(input, 0, got);
            }
        }
        catch (DataFormatException ex)
        {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    @Override
    public void close() throws IOException
    {
        if (inflater != null)
            inflater.end();
        super.close();
    }
}
