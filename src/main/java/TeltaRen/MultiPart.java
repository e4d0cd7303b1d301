/*
 * Builds a multipart MIME body from the given parts. It produces a header text carrying
 * MIME-Version and the Content-Type with a fresh boundary, and content in which each part's bytes
 * follow a boundary line.
 */
package TeltaRen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** A multipart body made by MimeFactory: its Content-Type header line and its content. */
public class MultiPart {
  private final String headers;
  private final byte[] content;

  MultiPart(MimePart[] parts, String type) throws ProcessingException {
    String boundary = "----=_Part_" + StringUtil.newId();
    headers = "MIME-Version: 1.0\r\nContent-Type: " + type + "; boundary=\"" + boundary + "\"\r\n";
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      for (MimePart part : parts) {
        out.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(part.toBytes());
        out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
      }
      // The closing delimiter adds two dashes after the boundary. For boundary B and two parts,
      // the content reads --B, part one, --B, part two, --B--, with each line ending in CRLF.
      out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
    } catch (IOException e) {
      throw new ProcessingException("MultiPart", StringUtil.getMessage(e));
    }
    content = out.toByteArray();
  }

  public String getHeaders() {
    return headers;
  }

  public byte[] getContent() {
    return content;
  }
}
