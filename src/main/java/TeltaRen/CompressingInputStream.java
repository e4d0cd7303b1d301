/*
 * Turns the bytes of a source stream into an encoded compressed-data object that callers read like
 * any other stream. The object's header bytes come first, then an optional chunk made from the
 * name, then compressed chunks of the source, then the trailer bytes. Each chunk is framed with a
 * tag byte and a length. Reads pull from one buffer, and fill() refills it by stepping through the
 * stages in order; the state field records which stage comes next.
 */
package TeltaRen;

import java.io.IOException;
import java.io.InputStream;

public class CompressingInputStream extends InputStream
{
	private InputStream	source		= null;
	/**
	 * Holds the current chunk; bufferPos is the next byte to hand out and bufferLength how many
	 * are valid, with -1 marking the end of the stream.
	 */
	private byte[]		buffer		= new byte[0];
	private int			bufferLength;
	private int			bufferPos	= 0;
	/**
	 * Header and trailer are the encoded object's bytes split at the content offset, so the
	 * compressed chunks can be placed between them.
	 */
	private byte[]		header		= null;
	private byte[]		trailer		= null;
	/**
	 * Stage of fill(): 0 header, 1 name chunk, 2 compressed data, 3 trailer, 4 end. Each stage
	 * only moves forward.
	 */
	private int			state		= 0;
	private String		name		= "";
	private Compressor	compressor	= null;
	private LogListener					listener	= null;

	CompressingInputStream(InputStream stream, String name, LogListener listener)
	{
		super();
		source = stream;
		this.name = name;
		this.listener = listener;

		//
		// S/Mime Compressed-Data object
		//
		CompressedData comp = new CompressedData();
		// The compression algorithm is left without parameters, and the payload is a placeholder,
		// so encoding yields the surrounding header and trailer with no content bytes.
		comp.compressionAlgorithm.algorithm.id = "1.2.840.113549.1.9.16.3.8";
		comp.compressionAlgorithm.parameters.setPresent(false);
		comp.encapContentInfo.content.value = new ContentPlaceholder();
		comp.encapContentInfo.contentType.id = "1.2.840.113549.1.7.1"; // Data
		//
		// Create the encoded compressed data header and trailer
		//
		ContentInfo ci = new ContentInfo();
		ci.content.value = comp;
		ci.contentType.id = "1.2.840.113549.1.9.16.1.9";

		EncodedContent enc = ci.encode();
		// The encoding up to contentOffset becomes the header and the rest becomes the trailer, as
		// ByteUtil.copyOfRange returns them.
		header = ByteUtil.copyOfRange(enc.data, 0, enc.contentOffset);
		trailer = ByteUtil.copyOfRange(enc.data, enc.contentOffset, enc.data.length - enc.contentOffset);

		compressor = new Compressor();
	}

	@Override
	public int read() throws IOException
	{
		// A refill may produce an empty chunk when the compressor returns nothing yet, so this
		// loops until bytes are available or end of stream is signalled.
		while (bufferPos >= bufferLength)
		{
			fill();
			if (bufferLength < 0)
				return -1;
		}

		return buffer[bufferPos++ ] & 0xFF;
	}

	@Override
	public int read(byte[] b) throws IOException
	{
		return (read(b, 0, b.length));
	}

	@Override
	public int read(byte[] b, int offset, int len) throws IOException
	{
		int count = 0;
		// Keeps refilling until len bytes are copied or the stream ends, so a call returns fewer
		// than len bytes only at the end.
		while (count < len)
		{
			if (bufferPos >= bufferLength)
				fill();
			if (bufferLength < 0)
				break;

			int left = len - count;
			int bytes = bufferLength - bufferPos;
			int avail = Math.min(left, bytes);

			System.arraycopy(buffer, bufferPos, b, offset + count, avail);
			count += avail;
			bufferPos += avail;
		}
		// report end of stream once everything has been delivered
		return (count == 0 && len > 0 && bufferLength < 0) ? -1 : count;
	}

	@Override
	public int available() throws IOException
	{
		// After end of stream bufferLength is -1, so the sum can go negative and is clamped to
		// zero; the source's count is of bytes not yet compressed.
		int len = bufferLength - bufferPos + source.available();
		return (len > 0) ? len : 0;
	}

	@Override
	public void close() throws IOException
	{
		source.close();
	}

	private void fill() throws IOException
	{
		// Resetting both first means a stage that produces nothing leaves a zero-length chunk, and
		// read() then simply calls fill() again.
		bufferPos = 0;
		bufferLength = 0;
		byte[] outBuffer;
		switch (state)
		{
			case 0:
			{
				buffer = ByteUtil.copy(header);
				bufferLength = buffer.length;
				// The name stage is skipped when the name is empty.
				if (name.length() > 0)
					state = 1;
				else
					state = 2;
				break;
			}
			case 1:
			{
				state = 2;
				outBuffer = compressor.compress(ByteUtil.getBytes(name));
				if (outBuffer.length > 0)
				{
					// The six extra bytes cover the tag byte plus the longest length field
					// writeLength emits, one prefix byte and up to four length bytes.
					buffer = new byte[outBuffer.length + 6];

					int pos = writeLength(buffer, outBuffer.length);
					System.arraycopy(outBuffer, 0, buffer, pos, outBuffer.length);
					bufferLength = pos + outBuffer.length;
				}
				break;
			}
			case 2:
			{
				byte[] inBuffer = new byte[65536];
				outBuffer = null;
				// A read returning zero or fewer bytes is treated as the end of input, so the
				// compressor is flushed and the trailer follows.
				int len = source.read(inBuffer);
				if (len > 0)
				{
					outBuffer = compressor.compress(inBuffer, 0, len);
				}
				else
				{
					outBuffer = compressor.finish();
					state = 3;
				}
				if (outBuffer.length > 0)
				{
					buffer = new byte[outBuffer.length + 6];

					int pos = writeLength(buffer, outBuffer.length);
					System.arraycopy(outBuffer, 0, buffer, pos, outBuffer.length);
					bufferLength = pos + outBuffer.length;
				}
				break;
			}
			case 3:
			{
				buffer = ByteUtil.copy(trailer);
				bufferLength = buffer.length;
				state = 4;
				break;
			}
			case 4:
			{
				buffer = new byte[0];
				// A length of -1 makes both read methods report end of stream. Each later read
				// calls fill() again in this state and logs again.
				bufferLength = -1;
				log(listener, 1, "Compression complete", "INFO");
				break;
			}
		}
	}

	/**
	 * Writes tag byte 4 and a length, returning the offset where the data goes. Lengths below 128
	 * take one byte, so 100 gives 04 64 and returns 2. Longer lengths give a byte of 0x80 plus the
	 * count of length bytes, then the bytes most significant first.
	 */
	private static int writeLength(byte[] buffer, int length)
	{
		int pos = 0;
		buffer[pos++ ] = 4;
		if (length < 128)
		{
			buffer[pos++ ] = (byte) (length);
		}
		else
		{
			int size = 0;
			// Finds the number of significant bytes. For 300 (0x012C), shifting by 0 and 8 is
			// nonzero and by 16 is zero, so size is 2 and the output is 04 82 01 2C, returning 4.
			for (int i = 0; i < 4; i++)
			{
				if ((length >>> (i * 8)) != 0)
				{
					size = i + 1;
				}
			}

			buffer[pos++ ] = (byte) (0x80 | size);
			for (int i = size; i > 0; i--)
			{
				buffer[pos++ ] = (byte) ((length >>> ((i * 8) - 8)) & 0xff);
			}
		}
		return pos;
	}

	private static void log(LogListener lst, int lvl, String msg, String typ)
	{
		// Logs only when a listener is present, its level is at least lvl, and logging is enabled.
		if ((lst != null) && (lst.getLogLevel() >= lvl) && lst.isLogEnabled())
		{
			lst.log(lvl, msg, typ);
		}
	}
}
