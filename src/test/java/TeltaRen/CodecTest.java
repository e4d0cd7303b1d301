/*
 * Exercises four byte-level helpers in isolation, each on input built in memory: ByteStreamCodec
 * chunk encoding, CompressingInputStream's compressed-data wrapper, RangeDecoder against the XZ
 * library's range encoder, and ByteArrayInput's read rules. Results are checked value by value, so
 * no file or server is involved.
 */
package TeltaRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Inflater;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.junit.jupiter.api.Test;
import org.tukaani.xz.ArrayCache;
import org.tukaani.xz.rangecoder.RangeCoder;
import org.tukaani.xz.rangecoder.RangeEncoderToBuffer;

class CodecTest {

  private static byte[] bytes(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  @Test
  void byteStreamCodecChunksDecodeInOrderAsOneStream() {
    // Two separate codecs stand for the two ends. Both chunks come from one sender and go in the
    // same order through one receiver, as parts of a single stream.
    ByteStreamCodec sender = new ByteStreamCodec();
    ByteStreamCodec receiver = new ByteStreamCodec();
    byte[] first = sender.encode(bytes("hello hello hello "));
    byte[] second = sender.encode(bytes("world"));
    assertEquals("hello hello hello ", new String(receiver.decode(first, 0, first.length), StandardCharsets.UTF_8));
    assertEquals("world", new String(receiver.decode(second, 0, second.length), StandardCharsets.UTF_8));
    sender.close();
    receiver.close();
  }

  @Test
  void compressingInputStreamWrapsNameAndContentInCompressedData() throws Exception {
    CompressingInputStream in = new CompressingInputStream(new ByteArrayInputStream(bytes("the content")), "a.txt", null);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // A seven-byte buffer forces several short reads, so the stream must hand out its wrapped
    // output across calls until read returns -1.
    byte[] buf = new byte[7];
    for (int n; (n = in.read(buf)) != -1; )
      out.write(buf, 0, n);
    in.close();

    // The output is parsed as a CMS ContentInfo. Element 0 is the content-type OID and element 1
    // is an explicitly tagged CompressedData. Its element 1 names the compression algorithm, and
    // its element 2 wraps the zlib bytes in a tagged octet string.
    ASN1Sequence info = ASN1Sequence.getInstance(new ASN1InputStream(out.toByteArray()).readObject());
    assertEquals("1.2.840.113549.1.9.16.1.9", ((ASN1ObjectIdentifier) info.getObjectAt(0)).getId());
    ASN1Sequence comp = ASN1Sequence.getInstance(((ASN1TaggedObject) info.getObjectAt(1)).getExplicitBaseObject());
    assertEquals("1.2.840.113549.1.9.16.3.8",
        ((ASN1ObjectIdentifier) ASN1Sequence.getInstance(comp.getObjectAt(1)).getObjectAt(0)).getId());
    ASN1Sequence encap = ASN1Sequence.getInstance(comp.getObjectAt(2));
    byte[] zlib = ASN1OctetString.getInstance(((ASN1TaggedObject) encap.getObjectAt(1)).getExplicitBaseObject()).getOctets();

    Inflater inflater = new Inflater();
    inflater.setInput(zlib);
    byte[] plain = new byte[100];
    int n = inflater.inflate(plain);
    assertTrue(inflater.finished());
    // The inflated data is the file name directly followed by the content, with no separator:
    // "a.txt" plus "the content" gives "a.txtthe content".
    assertEquals("a.txtthe content", new String(plain, 0, n, StandardCharsets.UTF_8));
  }

  @Test
  void rangeDecoderDecodesWhatTheLzmaEncoderWrote() throws Exception {
    // Each probability array is sized for its call: one slot for a single bit, 256 for an 8-bit
    // tree and 16 for a 4-bit reverse tree. initProbs runs again before decoding, so both sides
    // start from the same model.
    short[] bit = new short[1], tree = new short[256], reverse = new short[16];
    RangeCoder.initProbs(bit);
    RangeCoder.initProbs(tree);
    RangeCoder.initProbs(reverse);
    RangeEncoderToBuffer enc = new RangeEncoderToBuffer(64, ArrayCache.getDummyCache());
    enc.encodeBit(bit, 0, 1);
    enc.encodeBitTree(tree, 0xA5);
    enc.encodeReverseBitTree(reverse, 6);
    enc.encodeDirectBits(0x1234, 16);
    // finish returns the number of bytes encoded, and init later takes that as the length of input
    // it may read.
    int size = enc.finish();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    enc.write(out);

    RangeCoder.initProbs(bit);
    RangeCoder.initProbs(tree);
    RangeCoder.initProbs(reverse);
    RangeDecoder dec = new RangeDecoder(64);
    dec.init(new DataInputStream(new ByteArrayInputStream(out.toByteArray())), size);
    assertEquals(1, dec.decodeBit(bit, 0));
    assertEquals(0xA5, dec.decodeTree(tree));
    assertEquals(6, dec.decodeReverseTree(reverse));
    assertEquals(0x1234, dec.decodeDirect(16));
    assertTrue(dec.isFinished());

    byte[] bad = out.toByteArray();
    // An LZMA range-coded stream starts with a zero byte, so setting it to 1 makes init itself
    // reject the input.
    bad[0] = 1;
    assertThrows(CorruptInputException.class,
        () -> new RangeDecoder(64).init(new DataInputStream(new ByteArrayInputStream(bad)), size));
  }

  @Test
  void byteArrayInputReadsUntilNothingIsLeft() throws Exception {
    // 0xFF comes back as 255, not -1, so single reads return unsigned values and -1 is left to
    // mark the end.
    ByteArrayInput in = new ByteArrayInput(new byte[] { 1, (byte) 0xFF, 3, 4 });
    assertEquals(1, in.read());
    assertEquals(255, in.read());
    byte[] rest = new byte[2];
    assertEquals(2, in.read(rest, 0, 2));
    assertArrayEquals(new byte[] { 3, 4 }, rest);
    assertEquals(0, in.available());
    assertFalse(in.hasMore());
    assertEquals(-1, in.read());
    // Once every byte is consumed, both read forms return -1; a null array behaves as an empty
    // input.
    assertEquals(-1, in.read(rest, 0, 2));
    assertArrayEquals(new byte[] { 1, 2, 3 }, new ByteArrayInput(new byte[] { 1, 2, 3 }).readAllBytes());
    assertFalse(new ByteArrayInput(null).hasMore());
  }
}
