package TeltaRen;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte array helpers.
 */
public class ByteUtil
{
	/** A copy of length bytes of data from offset on. */
	public static byte[] copyOfRange(byte[] data, int offset, int length)
	{
		// Throws when offset is negative or past the end; an end past data pads the copy with zero
		// bytes.
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	/**
	 * A shallow copy; null data throws.
	 */
	public static byte[] copy(byte[] data)
	{
		return data.clone();
	}

	/** The UTF-8 bytes of text. */
	public static byte[] getBytes(String text)
	{
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
