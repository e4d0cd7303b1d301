package TeltaRen;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Range Decoder class.
 *
 */
public final class RangeDecoder extends RangeDecoderBase {

    /**
     * The buffer holding the input bytes.
     */
    private final byte[] buffer;

    /**
     * The position of the next byte in the buffer.
     */
    private     int position = 0;

    /**
     * The limit of the range of valid data in the buffer.
     */
    private     int limit = 0;

    /**
     * The current range decoding value.
     */
    private     int range = 0;

    /**
     * The current range decoding code.
     */
    private     int code = 0;

    /**
     * The constructor of the range decoder.
     * @param maxInputSize - the maximum size of the input data
     */
    public RangeDecoder(final int maxInputSize) {
        // A maxInputSize below 5 gives a negative array size, so the constructor throws
        // NegativeArraySizeException.
        super();

        // The first 5 input bytes are not stored in the buffer
        this.buffer = new byte[maxInputSize - 5];
    }

    /**
     * Init the Range Decoder class.
     *
     * @param in - the input stream
     * @param inputSize - the size of the input stream
     * @throws java.io.IOException -
     */
    public void init(final DataInputStream in, final int inputSize) throws IOException {

        // The input holds at least the 5 header bytes
        if (inputSize < 5) {
            throw new CorruptInputException();
        }

        // The first byte is always 0
        if (in.readUnsignedByte() != 0) {
            throw new CorruptInputException();
        }

        // The four bytes after the zero byte form the initial code, read big-endian by readInt.
        this.code = in.readInt();
        // As an int this is -1; range is treated as an unsigned 32-bit value throughout.
        this.range = 0xFFFFFFFF;

        this.position = 0;
        // The limit counts the bytes after the 5 header bytes. inputSize must not exceed the
        // constructor's maxInputSize, or readFully throws IndexOutOfBoundsException.
        this.limit = inputSize - 5;

        in.readFully(this.buffer, 0, this.limit);
    }

    /**
     * Check if there is still more data to decode.
     *
     * @return true if there is still more data, false otherwise
     */
    public boolean hasRemaining() {
        return (this.position <= this.limit);
    }

    /**
     * Return true if the decoding process is complete.
     *
     * @return true if the decoding process is complete, false otherwise
     */
    public boolean isFinished() {
        // We check if the input data was totally consumed.
        return ((this.position == this.limit) && (this.code == 0));
    }

    /**
     * Normalize the data stream.
     *
     * Shifts the next input byte into the code once the range has dropped
     * below 2^24.
     *
     * @throws IOException -
     */
    public void normalize() throws IOException {
        // Only the top byte is tested, so a byte is shifted in only once range has fallen below
        // 2^24.
        if ((this.range & 0xFF000000) == 0) {
            try {
                this.code = (this.code << 8) | (this.buffer[this.position++] & 0xFF);
                this.range <<= 8;
            } catch (final ArrayIndexOutOfBoundsException err) {
                // Reading past the end of the buffer means the input ran out, so it is reported as
                // corrupt.
                throw new CorruptInputException();
            }
        }
    }

    /**
     * Decode a single bit (0 or 1).
     *
     * @param probs - probability model
     * @param index - The index of the value in the array
     * @return - the decoded bit
     * @throws IOException -
     */
    public int decodeBit(final short[] probs, final int index) throws IOException {
        this.normalize();

        final short prob  = probs[index];
        // prob is fixed point with 2048 as 1.0, so bound is range scaled by prob/2048. For
        // example, range 0x80000000 and prob 1024 give bound 0x40000000. The product can exceed
        // 2^31, which is why the comparison is unsigned.
        final int   bound = (this.range >>> 11) * prob;
        final int   bit;

        // Compare bound and code as unsigned int
        if ((this.code ^ 0x80000000) < (bound ^ 0x80000000)) {
            // [0, bound[
            this.range    = bound;
            // Moves prob 1/32 of the way toward 2048; for example, 1024 becomes 1056.
            probs[index] = (short)(prob + ((2048 - prob) >>> 5));
            bit           = 0;
        } else {
            // [bound, range[
            this.range   -= bound;
            this.code    -= bound;
            // Moves prob 1/32 of the way toward 0; for example, 1024 becomes 992.
            probs[index] = (short)(prob - (prob >>> 5));
            bit           = 1;
        }

        return bit;
    }

    /**
     * The MSB is first.
     *
     * @param probs the array of probabilities
     * @return the decoded number
     * @throws IOException -
     */
    public int decodeTree(final short[] probs) throws IOException {
        // The array index should be 1
        int index = 1;

        while (true) {
            // The index walks a heap-ordered tree in which node i has children 2i and 2i+1, so
            // each bit selects a child.
            index = (index << 1) | this.decodeBit(probs, index);

            if (index >= probs.length) {
                break;
            }
        }

        // With probs.length equal to 2^n, n bits are decoded and the leading 1 is removed. For
        // example, length 8 and final index 13 return 5.
        return (index - probs.length);
    }

    /**
     * The LSB is first.
     *
     * @param probs the array of probabilities
     * @return the decoded number
     * @throws IOException -
     */
    public int decodeReverseTree(final short[] probs) throws IOException {
        // The array index should be 1
        int index = 1;
        // The code
        int value = 0;

        int i = 0;
        do {
            final int bit = this.decodeBit(probs, index);
            index = (index << 1) | bit;
            // The i-th decoded bit becomes bit i, so the first bit is the least significant. For
            // example, bits 1, 0, 1, 1 give 13.
            value |=  bit << i++;
        } while (index < probs.length);
        return value;
    }

    /**
     * Decode the value as if the probability is 0.50.
     *
     * @param numBits - the number of bits to decode
     * @return the first numBits bits of the value from the decoder
     * @throws IOException -
     */
    public int decodeDirect(final int numBits) throws IOException {
        int result = 0;
        int i = numBits;
        // numBits must be at least 1, because the do-while decodes a bit before it tests the
        // counter.
        do {
            this.normalize();

            this.range    >>>= 1;
            // v is 1 when code is below the halved range, which gives bit 0. The mask range & (v -
            // 1) subtracts range only for bit 1.
            final int v = (this.code - this.range) >>> 31;
            this.code    -= this.range & (v - 1);
            result        <<= 1;
            result         |= 1 - v;
        } while (--i != 0);
        return result;
    }
}
