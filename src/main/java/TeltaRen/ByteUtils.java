package TeltaRen;

import java.util.Arrays;

class ByteUtils {
  static byte[] copyRange(byte[] bytes, int offset, int length) {
    return Arrays.copyOfRange(bytes, offset, offset + length);
  }
}
