package TeltaRen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeUtility;

/**
 * One part of a MIME message being built: its data, content type, transfer encoding (0 7bit, 1
 * quoted-printable, 2 base64, 3 8bit, 4 binary: the data is already in its final form), charset,
 * disposition and names. setBody gives the part's header lines instead of the ones built here.
 */
public class MimePart {
  /**
   * Indexed by the encoding code; a code outside 0–4 fails in toBytes.
   */
  private static final String[] ENCODINGS = { "7bit", "quoted-printable", "base64", "8bit", "binary" };
  private byte[] data = new byte[0];
  private String type;
  /**
   * -1 means the encoding is picked from the type in toBytes.
   */
  private int encoding = -1;
  private String charset;
  private String headers;
  private String name;
  private String fileName;
  private String disposition;

  public void setData(byte[] data) {
    this.data = data;
  }

  public void setData(String text) {
    // Text is stored as UTF-8 bytes; null gives no data.
    this.data = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setEncoding(int encoding) {
    this.encoding = encoding;
  }

  /** The charset parameter as written, e.g. charset="UTF-8". */
  public void setCharset(String charset) {
    this.charset = charset;
  }

  /**
   * These lines replace the built ones and are written as given; toBytes adds the blank line after
   * them.
   */
  public void setBody(String headers) {
    this.headers = headers;
  }

  public void setName(String name) {
    this.name = name;
  }

  /** A file to attach: when it exists its content is the part's data and its name the file name. */
  public void setFileName(String path) throws ProcessingException {
    this.fileName = path;
    // A path that is not a regular file is kept as the label as given, and the data is left as it
    // was. When the file exists, dir/report.pdf gives the file name report.pdf.
    if (path != null && Files.isRegularFile(Paths.get(path))) {
      try {
        data = Files.readAllBytes(Paths.get(path));
        fileName = Paths.get(path).getFileName().toString();
      } catch (IOException e) {
        throw new ProcessingException("MimePart", "Unable to read " + path + ": " + StringUtil.getMessage(e));
      }
    }
  }

  public void setDisposition(String disposition) {
    this.disposition = disposition;
  }

  /** The part as it stands in its multipart: header lines, a blank line, the encoded data. */
  byte[] toBytes() throws ProcessingException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int enc = encoding >= 0 ? encoding : (type != null && type.startsWith("text/") ? 1 : 2);
    String head = headers;
    if (head == null) {
      // The file name wins over the name when both are set.
      String label = fileName != null ? fileName : name;
      head = "Content-Type: " + (type != null ? type : "application/octet-stream") + (charset != null ? "; " + charset : "")
          + (label != null ? "; name=\"" + label + "\"" : "") + "\r\n" + "Content-Transfer-Encoding: " + ENCODINGS[enc] + "\r\n"
          + (disposition != null ? "Content-Disposition: " + disposition + (label != null ? "; filename=\"" + label + "\"" : "") + "\r\n" : "");
    }
    try {
      out.write(head.getBytes(StandardCharsets.ISO_8859_1));
      out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
      // 7bit, 8bit and binary write the data unchanged.
      if (enc == 0 || enc >= 3) {
        out.write(data);
      } else {
        // Closing the encoder flushes its last bytes, such as base64 padding, into out. Closing a
        // ByteArrayOutputStream has no effect, so out can still be read below.
        try (OutputStream encoder = MimeUtility.encode(out, ENCODINGS[enc])) {
          encoder.write(data);
        }
      }
    } catch (IOException | MessagingException e) {
      throw new ProcessingException("MimePart", StringUtil.getMessage(e));
    }
    return out.toByteArray();
  }
}
