package TeltaRen;

/**
 * CMS CompressedData (RFC 3274): version 0, the compression algorithm and the encapsulated content (EncapsulatedContentInfo, the shape of a ContentInfo).
 */
public class CompressedData extends Asn1Value
{
	public final AlgorithmIdentifier compressionAlgorithm = new AlgorithmIdentifier();
	public final ContentInfo encapContentInfo = new ContentInfo();

	@Override
	void write(Output out)
	{
		// A SEQUENCE (0x30) of the INTEGER version 0, then the algorithm, then the content. The
		// order is fixed by the structure.
		out.begin(0x30);
		out.primitive(0x02, new byte[] { 0 });
		compressionAlgorithm.write(out);
		encapContentInfo.write(out);
		out.end();
	}
}
