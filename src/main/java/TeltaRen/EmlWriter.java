package TeltaRen;

import java.io.ByteArrayOutputStream;

/** Collects the bytes of an .eml file: the header, then the message as the server sent it. */
public class EmlWriter {
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  public void write(byte[] data) {
    // Appends the whole array; a null array throws NullPointerException.
    out.write(data, 0, data.length);
  }

  public byte[] toBytes() {
    // Each call returns a new copy of everything written so far.
    return out.toByteArray();
  }
}
