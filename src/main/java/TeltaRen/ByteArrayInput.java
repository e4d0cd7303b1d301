/*
 * Reads bytes singly or in blocks from an array it holds, treating a null array as empty.
 */
package TeltaRen;

import java.io.IOException;

public class ByteArrayInput extends ByteSource
{
	private static byte[] EMPTY_BYTES = new byte[0];
	private byte[] buffer;
    /**
     * Index of the last byte returned, so the next byte is at position + 1; with length 5 it
     * starts at -1 and available() gives 5.
     */
    private int position = -1;
    private int length;
    private int markPosition = -1;

    public ByteArrayInput(byte[] input)
	{
		if (input != null)
		{
			this.buffer = input;
	        this.length = input.length;
		}
		else
		{
			this.buffer = EMPTY_BYTES;
			this.length = 0;
		}
	}
 
    @Override
	public int available() throws IOException 
	{
		return length - (1 + position);
	}

    @Override
	public boolean hasMore() throws IOException 
	{
		return (1 + position) < length;
	}

    @Override
	public int read() throws IOException 
	{
		if (!hasMore()) return -1;
		return 0xFF & buffer[++position];
	}

    @Override
	public int read(byte[] buffer, int offset, int length) throws IOException 
	{
		if (!hasMore()) return -1;
		// Clamps the request to the bytes left, so a short tail yields a short count rather than
		// an error.
		length = Math.min(length, available());
		System.arraycopy(this.buffer, 1 + position, buffer, offset, length);
		position += length;
		return length;
	}
}
