package TeltaRen;

/**
 * An encoded object and the offset in it where its streamed content goes.
 */
public class EncodedContent
{
	public final byte[] data;
	public final int contentOffset;

	EncodedContent(byte[] data, int contentOffset)
	{
		// The array is stored as given, not copied.
		this.data = data;
		this.contentOffset = contentOffset;
	}
}
