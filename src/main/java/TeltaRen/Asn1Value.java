package TeltaRen;

import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;

/**
 * A value of the CMS structures, written in BER: constructed values with indefinite lengths, so
 * content can be streamed into them, and primitive values with definite lengths.
 */
public abstract class Asn1Value
{
	abstract void write(Output out);

	/** Builds the encoding and remembers where the content placeholder stood. */
	static class Output
	{
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private int contentOffset = -1;

		void begin(int tag)
		{
			bytes.write(tag);
			// Length byte 0x80 marks an indefinite length; end() writes the two zero bytes that
			// close it, so every begin needs exactly one end.
			bytes.write(0x80);
		}

		void end()
		{
			bytes.write(0);
			bytes.write(0);
		}

		void primitive(int tag, byte[] value)
		{
			bytes.write(tag);
			int length = value.length;
			if (length < 128)
				bytes.write(length);
			else
			{
				// Number of bytes the length needs: 300 has 9 bits, (9 + 7) / 8 = 2, written 0x82
				// 0x01 0x2C.
				int size = (32 - Integer.numberOfLeadingZeros(length) + 7) / 8;
				bytes.write(0x80 | size);
				for (int i = size; i > 0; i--)
					bytes.write(length >>> ((i - 1) * 8));
			}
			bytes.write(value, 0, value.length);
		}

		void markContent()
		{
			// Offset at which the streamed content goes; it stays -1 when never marked.
			contentOffset = bytes.size();
		}

		EncodedContent toEncoded()
		{
			return new EncodedContent(bytes.toByteArray(), contentOffset);
		}
	}

	/** An OBJECT IDENTIFIER in dotted form. */
	public static class ObjectId extends Asn1Value
	{
		public String id = "";

		@Override
		void write(Output out)
		{
			StringTokenizer arcs = new StringTokenizer(id, ".");
			ByteArrayOutputStream value = new ByteArrayOutputStream();
			// The first two arcs share one value, first * 40 + second (1.2.840 gives 42, then
			// 840); an id needs at least two arcs.
			long first = Long.parseLong(arcs.nextToken());
			writeArc(value, first * 40 + Long.parseLong(arcs.nextToken()));
			while (arcs.hasMoreTokens())
				writeArc(value, Long.parseLong(arcs.nextToken()));
			out.primitive(0x06, value.toByteArray());
		}

		private static void writeArc(ByteArrayOutputStream value, long arc)
		{
			int groups = 1;
			// Base 128, most significant group first, high bit on all but the last: 840 gives 0x86
			// 0x48.
			while ((arc >>> (7 * groups)) != 0)
				groups++;
			for (int i = groups - 1; i >= 0; i--)
				value.write((int) ((arc >>> (7 * i)) & 0x7F) | (i > 0 ? 0x80 : 0));
		}
	}

	/** An explicitly tagged [0] value; nothing is written while the value is null. */
	public static class Explicit extends Asn1Value
	{
		public Asn1Value value;

		@Override
		void write(Output out)
		{
			if (value == null)
				return;
			// 0xA0 is the constructed, context-specific tag [0].
			out.begin(0xA0);
			value.write(out);
			out.end();
		}
	}

	/** Algorithm parameters: NULL when present. */
	public static class Parameters extends Asn1Value
	{
		private boolean present = true;

		public void setPresent(boolean present)
		{
			this.present = present;
		}

		@Override
		void write(Output out)
		{
			// When present this writes NULL (05 00); otherwise the optional field is left out
			// entirely.
			if (present)
				out.primitive(0x05, new byte[0]);
		}
	}

	/** AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL } */
	public static class AlgorithmIdentifier extends Asn1Value
	{
		public final ObjectId algorithm = new ObjectId();
		public final Parameters parameters = new Parameters();

		@Override
		void write(Output out)
		{
			out.begin(0x30);
			algorithm.write(out);
			parameters.write(out);
			out.end();
		}
	}
}
