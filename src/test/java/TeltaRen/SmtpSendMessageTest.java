/*
 * Sends mail through SmtpSendMessage into GreenMail, which serves plain SMTP and implicit-TLS
 * SMTPS on free ports. The first test reaches the operation through the SENDMAILMESSAGE.RSB
 * script, using a registry entry set before all tests and restored after them. The other tests
 * call execute directly on a MailRecord. Stored messages are flattened by parts into a map from
 * file name, or bare content type, to decoded text.
 */
package TeltaRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;
import javax.net.ssl.SSLSocket;

class SmtpSendMessageTest {

  /**
   * Both servers share one store, so received-message counts add up across SMTP and SMTPS.
   */
  @RegisterExtension
  static GreenMailExtension greenMail = new GreenMailExtension(ServerSetup.dynamicPort(new ServerSetup[] { ServerSetupTest.SMTP, ServerSetupTest.SMTPS }));

  // sendMailMessage goes to SmtpSendMessage (through MailCommandHandler once it is in the build)
  @BeforeAll
  static void sendOp() {
    // Points the operation name at SmtpSendMessage for this class only; realOp puts the other
    // handler back once all tests have run.
    OperationRegistry.register("emailadoExecuteOperation", SmtpSendMessage.class.getName());
  }

  @AfterAll
  static void realOp() {
    OperationRegistry.register("emailadoExecuteOperation", "TeltaRen.MailCommandHandler");
  }

  /**
   * Fills the server, the port and the sender that every test needs, then returns the same record
   * for chaining.
   */
  static MailRecord smtpInput(MailRecord input) {
    input.put("smtpserver", "localhost");
    input.put("smtpport", "" + greenMail.getSmtp().getPort());
    input.put("From", "sender@localhost");
    return input;
  }

  /**
   * Recurses through every multipart level and records only the leaf parts. A part with no file
   * name is keyed by its content type with the parameters cut off, so text/plain; charset=...
   * becomes text/plain. A later leaf with the same key replaces an earlier one.
   */
  static Map<String, String> parts(Part part, Map<String, String> found) throws Exception {
    if (part.getContent() instanceof Multipart) {
      Multipart multipart = (Multipart) part.getContent();
      for (int i = 0; i < multipart.getCount(); i++) parts(multipart.getBodyPart(i), found);
    } else {
      found.put(part.getFileName() != null ? part.getFileName() : part.getContentType().replaceAll(";.*", ""),
          new String(part.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
    return found;
  }

  @Test
  void sendMailMessageScriptSendsWithAttachmentAndInlineImage() throws Exception {
    RequestContext c = new RequestContext(Map.of("Protocol", "IMAP"), null, null);
    smtpInput(c.getInput());
    c.getInput().put("To", "to@localhost,other@localhost");
    c.getInput().put("CC", "cc@localhost");
    c.getInput().put("Subject", "Report");
    // the caller sets html or text from MessageBody and IsHTML (MailConnector.prepareInsert)
    c.getInput().put("html", "<p>Rows attached</p><img src='cid:logo.png'>");
    c.getInput().put("Attachment", "rows.txt");
    c.getInput().put("AttachmentData", Base64.getEncoder().encodeToString("1,2,3".getBytes()));
    c.getInput().put("InlineImage", "logo.png");
    c.getInput().put("InlineImageData", Base64.getEncoder().encodeToString("PNG".getBytes()));
    // Attachment data and inline image data travel as Base64 text in the input.
    List<MailRecord> rows = c.run("SENDMAILMESSAGE.RSB");

    MimeMessage m = greenMail.getReceivedMessages()[0];
    // GreenMail stores one copy per recipient, so two To addresses plus one CC give three
    // messages.
    assertEquals(3, greenMail.getReceivedMessages().length);
    assertEquals("Report", m.getSubject());
    assertEquals("to@localhost", m.getRecipients(Message.RecipientType.TO)[0].toString());
    assertEquals("other@localhost", m.getRecipients(Message.RecipientType.TO)[1].toString());
    assertEquals("cc@localhost", m.getRecipients(Message.RecipientType.CC)[0].toString());
    assertEquals(m.getMessageID(), rows.get(0).get("MessageId"));
    Map<String, String> parts = parts(m, new HashMap<String, String>());
    // The plain-text part holds the HTML's text with the tags removed.
    assertEquals("Rows attached", parts.get("text/plain").trim());
    assertTrue(parts.get("text/html").contains("cid:logo.png"));
    assertEquals("1,2,3", parts.get("rows.txt"));
    assertEquals("PNG", parts.get("logo.png"));
  }

  @Test
  void streamGoesToOneAttachmentOnly(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("file.txt"), "from file");
    MailRecord input = smtpInput(new MailRecord());
    input.put("to", "to@localhost");
    input.put("subject", "Two");
    input.put("text", "Body");
    input.put("importance", "HIGH");
    input.put("priority", "UNSPECIFIED");
    input.put("sensitivity", "UNSPECIFIED");
    // Two attachment# values make two attachments. The stream goes only to the first one, named
    // stream.txt, and the second is read from the file at its path.
    input.put("attachment#", "stream.txt");
    input.put("attachment#", file.toString());
    input.putObject("stream:attachmentcontent", new ByteArrayInputStream("from stream".getBytes()));
    new SmtpSendMessage().execute(input);

    MimeMessage m = greenMail.getReceivedMessages()[0];
    // The header carries the importance in lower case.
    assertEquals("high", m.getHeader("Importance")[0]);
    Map<String, String> parts = parts(m, new HashMap<String, String>());
    assertEquals("Body", parts.get("text/plain"));
    assertEquals("from stream", parts.get("stream.txt"));
    assertEquals("from file", parts.get("file.txt"));
  }

  @Test
  void sendErrorsAreTheDriversErrors() throws Exception {
    // With neither a recipient nor a body, the operation fails with code 393219 before it sends.
    MailRecord input = smtpInput(new MailRecord());
    input.put("subject", "No one");
    input.put("importance", "UNSPECIFIED");
    input.put("priority", "UNSPECIFIED");
    input.put("sensitivity", "UNSPECIFIED");
    ProcessingException e = assertThrows(ProcessingException.class, () -> new SmtpSendMessage().execute(input));
    assertEquals(393219, e.getCode());

    // With a body but no recipient, the failure comes from the SMTP client and is wrapped as its
    // cause.
    input.put("text", "Body");
    e = assertThrows(ProcessingException.class, () -> new SmtpSendMessage().execute(input));
    assertInstanceOf(MailException.class, e.getCause());
    assertEquals(0, greenMail.getReceivedMessages().length);

    // Over TLS the server must show the certificate sslcert names, trusted or not (GreenMail's is self-signed).
    input.put("to", "to@localhost");
    input.put("smtpport", "" + greenMail.getSmtps().getPort());
    input.put("sslmode", "IMPLICIT");
    input.put("sslcert", "00:11:22:33:44:55:66:77:88:99:aa:bb:cc:dd:ee:ff");
    // The configured fingerprint does not match the server's certificate, so the send fails and
    // nothing is stored.
    assertThrows(ProcessingException.class, () -> new SmtpSendMessage().execute(input));
    assertEquals(0, greenMail.getReceivedMessages().length);
    byte[] certificate;
    // DummySSLSocketFactory accepts any certificate, which lets the test read the server's own
    // certificate in DER form.
    try (SSLSocket socket = (SSLSocket) new DummySSLSocketFactory().createSocket("localhost", greenMail.getSmtps().getPort())) {
      certificate = socket.getSession().getPeerCertificates()[0].getEncoded();
    }
    // The SHA-1 digest of that certificate, as lowercase hex without separators, is accepted as
    // sslcert, and the send then succeeds.
    input.put("sslcert", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(certificate)));
    new SmtpSendMessage().execute(input);
    assertEquals(1, greenMail.getReceivedMessages().length);

    input.remove("smtpserver");
    // Without smtpserver the operation fails with code 327683.
    assertEquals(327683, assertThrows(ProcessingException.class, () -> new SmtpSendMessage().execute(input)).getCode());
  }
}
