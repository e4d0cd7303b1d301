package TeltaRen;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Deflate output stream, zlib-wrapped unless set raw. The deflater is made on the first write,
 * so setRaw and setLevel take effect only before it; flush emits every byte written so far.
 */
class CompressorStream extends FilterOutputStream
{
    private boolean raw = false;
    private int level = Deflater.DEFAULT_COMPRESSION;
    private DeflaterOutputStream deflater;

    public CompressorStream(OutputStream out)
    {
        super(out);
    }

    public void setRaw(boolean raw)
    {
        this.raw = raw;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    private DeflaterOutputStream deflater()
    {
        if (deflater == null)
            deflater = new DeflaterOutputStream(out, new Deflater(level, raw), true);
        return deflater;
    }

    @Override
    public void write(int b) throws IOException
    {
        deflater().write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        deflater().write(b, off, len);
    }

    @Override
    public void flush() throws IOException
    {
        // Flushing before any write also creates the deflater, which fixes raw and level from then
        // on.
        deflater().flush();
    }

    @Override
    public void close() throws IOException
    {
        // Finishes the deflate stream and closes the underlying one. With no prior write this
        // still writes a complete, empty deflate stream.
        deflater().close();
    }
}
