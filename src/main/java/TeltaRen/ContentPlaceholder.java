package TeltaRen;

/**
 * Stands for content streamed later: a constructed OCTET STRING whose pieces go at the marked
 * offset.
 */
public class ContentPlaceholder extends Asn1Value
{
	@Override
	void write(Output out)
	{
		// 0x24 is a constructed OCTET STRING, left empty around the mark.
		out.begin(0x24);
		out.markContent();
		out.end();
	}
}
