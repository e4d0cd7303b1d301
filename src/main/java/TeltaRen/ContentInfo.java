package TeltaRen;

/**
 * CMS ContentInfo: the content type and the [0] EXPLICIT content.
 */
public class ContentInfo extends Asn1Value
{
	public final ObjectId contentType = new ObjectId();
	public final Explicit content = new Explicit();

	@Override
	void write(Output out)
	{
		// 0x30 is the SEQUENCE tag; the type is written before the content, as ContentInfo orders
		// them.
		out.begin(0x30);
		contentType.write(out);
		content.write(out);
		out.end();
	}

	public EncodedContent encode()
	{
		Output out = new Output();
		write(out);
		return out.toEncoded();
	}
}
