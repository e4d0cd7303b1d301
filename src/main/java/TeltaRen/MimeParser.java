package TeltaRen;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.InternetHeaders;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimePartDataSource;
import jakarta.mail.internet.MimeUtility;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Splits a MIME message, given as its header text and body text (one char per byte, as PopClient
 * gives them), into its parts with Angus Mail. A multipart message gives its top-level parts (a
 * nested multipart part is one part whose headers and data can be parsed again); any other MIME
 * message is one part. Part data is transfer-decoded.
 */
public class MimeParser {
  private String messageHeaders = "";
  private String messageText = "";
  private final List<Part> parts = new ArrayList<Part>();

  private static class Part {
    String contentType;
    String filename;
    String headers;
    byte[] data;
  }

  public void setMessageHeaders(String headers) { this.messageHeaders = headers; }
  public void setMessageText(String text) { this.messageText = text; }

  /** Parses the message. Code 282: the headers name no Content-Type, so the text is not MIME. */
  public void decode() throws MailException {
    // Cleared first, so a second decode does not add to the parts of the first one.
    parts.clear();
    try {
      // ISO-8859-1 turns each char 0–255 back into the one byte it stands for, so the bytes reach
      // the parser unchanged.
      InternetHeaders headers = new InternetHeaders(new ByteArrayInputStream(messageHeaders.getBytes(StandardCharsets.ISO_8859_1)));
      if (headers.getHeader("Content-Type") == null) {
        throw new MailException(282, "The message is not a MIME message: it has no Content-Type header.", null);
      }
      MimeBodyPart whole = new MimeBodyPart(headers, messageText.getBytes(StandardCharsets.ISO_8859_1));
      // Any multipart subtype is split; everything else becomes a single part.
      if (whole.isMimeType("multipart/*")) {
        MimeMultipart multipart = new MimeMultipart(new MimePartDataSource(whole));
        for (int i = 0; i < multipart.getCount(); i++) {
          parts.add(part((MimeBodyPart) multipart.getBodyPart(i)));
        }
      } else {
        parts.add(part(whole));
      }
    } catch (MessagingException | IOException e) {
      // Parse and read failures keep the library's message, under code 0.
      throw new MailException(0, e.getMessage(), e);
    }
  }

  private static Part part(MimeBodyPart p) throws MessagingException, IOException {
    Part part = new Part();
    String type = p.getContentType();
    // A Content-Type the parser rejects falls back to the text before the first ';': "text/plain;
    // bad" gives "text/plain".
    try {
      part.contentType = new ContentType(type).getBaseType();
    } catch (MessagingException e) {
      part.contentType = type.split(";")[0].trim();
    }
    String name = p.getFileName();
    // Encoded-word names (RFC 2047) are decoded; a part with no name gives "".
    part.filename = name == null ? "" : MimeUtility.decodeText(name);
    StringBuilder sb = new StringBuilder();
    // Header lines are rebuilt with CRLF and closed by a blank line, so the headers plus the data
    // form a part that can be parsed again.
    for (Enumeration<String> e = p.getAllHeaderLines(); e.hasMoreElements();) {
      sb.append(e.nextElement()).append("\r\n");
    }
    part.headers = sb.append("\r\n").toString();
    // getInputStream undoes the transfer encoding, so base64 and quoted-printable parts are stored
    // decoded.
    try (InputStream in = p.getInputStream()) {
      part.data = in.readAllBytes();
    }
    return part;
  }

  /**
   * 0 until decode has run.
   */
  public int getPartCount() { return parts.size(); }
  /** The type without parameters, such as "text/plain". */
  public String getPartContentType(int i) { return parts.get(i).contentType; }
  /** The attachment's file name, or "" when the part has none. */
  public String getPartFilename(int i) { return parts.get(i).filename; }
  /** The part's header lines, ending in the blank line. */
  public String getPartHeaders(int i) { return parts.get(i).headers; }
  /** The decoded content; for a multipart part, its body text, which can be parsed again. */
  public byte[] getPartData(int i) { return parts.get(i).data; }
  /** The size of the decoded content in bytes. */
  public int getPartSize(int i) { return parts.get(i).data.length; }
}
