package TeltaRen;

/**
 * Base of the LZMA range decoders; a decoder keeps its own range and code.
 */
public abstract class RangeDecoderBase {
}
