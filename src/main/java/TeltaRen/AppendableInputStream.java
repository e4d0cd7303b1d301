package TeltaRen;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream over bytes that can be added to after reading has begun; it reports the end
 * whenever everything added so far has been read. Nothing can be added once it is closed.
 */
class AppendableInputStream extends InputStream
{
    private byte[] data;
    private int position = 0;
    private int count;
    private boolean closed = false;

    public AppendableInputStream(byte[] data)
    {
        this.data = data;
        this.count = data.length;
    }

    public void append(byte[] bytes, int offset, int length)
        throws IOException
    {
        if (closed)
            throw new IOException("Stream closed");
        // Grow only when the new bytes do not fit after count.
        if (count + length > data.length)
        {
            // Doubling keeps repeated appends cheap; the max covers one chunk larger than the
            // doubled buffer (10-byte buffer, 25 more bytes: 35, not 20).
            byte[] grown = new byte[Math.max(data.length * 2, count + length)];
            // Only the unread bytes move, so bytes already read are dropped and reading restarts
            // at 0.
            System.arraycopy(data, position, grown, 0, count - position);
            count -= position;
            position = 0;
            data = grown;
        }
        System.arraycopy(bytes, offset, data, count, length);
        count += length;
    }

    @Override
    public int available()
    {
        return count - position;
    }

    @Override
    public int read()
    {
        // The & 0xFF makes byte 0xFF read as 255, so it cannot be taken for -1, the end.
        return position < count ? data[position++] & 0xFF : -1;
    }

    @Override
    public int read(byte[] b, int off, int len)
    {
        if (position >= count)
            return len == 0 ? 0 : -1;
        int n = Math.min(len, count - position);
        System.arraycopy(data, position, b, off, n);
        position += n;
        return n;
    }

    @Override
    public void close()
    {
        // Reading what was added still works after close; only append is refused.
        closed = true;
    }
}
