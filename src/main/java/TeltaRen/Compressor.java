package TeltaRen;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * Zlib compressor fed in pieces: each call returns the compressed bytes ready so far (possibly
 * none), and finish returns the rest of the stream.
 */
public class Compressor
{
	private final Deflater deflater = new Deflater();
	private final byte[] chunk = new byte[8192];

	public byte[] compress(byte[] data)
	{
		return compress(data, 0, data.length);
	}

	public byte[] compress(byte[] data, int offset, int length)
	{
		deflater.setInput(data, offset, length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Deflates until all input is taken. Bytes the deflater holds back come out in later calls
		// or in finish.
		while (!deflater.needsInput())
			out.write(chunk, 0, deflater.deflate(chunk));
		return out.toByteArray();
	}

	public byte[] finish()
	{
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (!deflater.finished())
			out.write(chunk, 0, deflater.deflate(chunk));
		// end frees the deflater, so this object cannot be used after finish.
		deflater.end();
		return out.toByteArray();
	}
}
