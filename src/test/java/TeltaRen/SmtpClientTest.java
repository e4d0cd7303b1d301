/*
 * Sends mail through SmtpClient to an in-process GreenMail SMTP server and checks what the server
 * stored. Each test builds a client with newClient, sets the message, calls send and then
 * disconnect. The first test walks the MIME tree of the stored message. The second test covers a
 * token login that succeeds and a password login that the server refuses.
 */
package TeltaRen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.BodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

class SmtpClientTest {

  /**
   * The server listens on a free port and knows one account, sender with password secret; both
   * logins in the second test are checked against it.
   */
  @RegisterExtension
  static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
      .withConfiguration(GreenMailConfiguration.aConfig().withUser("sender@localhost", "sender", "secret"));

  private final List<String> errors = new ArrayList<>();

  private SmtpClient newClient() {
    SmtpClient client = new SmtpClient(new SmtpEventListener() {
      // Only event type 2 is recorded, so the refused login can be counted as exactly one entry.
      public void log(int eventType, String message) { if (eventType == 2) errors.add(message); }
      public void onBytes(int type, long timestamp, int size, byte[] data) { }
    });
    client.setSslStartMode(3);
    client.setMailServer("localhost");
    client.setMailPort(greenMail.getSmtp().getServerSetup().getPort());
    client.setFrom("sender@localhost");
    return client;
  }

  @Test
  void imageNamedByCidGoesInlineAndHeadersAreSet() throws Exception {
    SmtpClient client = newClient();
    client.setSendTo("to@localhost");
    client.setSubject("Logo");
    client.setMessageHtml("<img src='cid:logo.png'>");
    client.setReadReceiptTo("sender@localhost");
    client.setOtherHeaders("X-Batch: 7\r\n");
    int slot = client.addAttachmentSlot();
    client.setAttachmentName(slot, "logo.png");
    client.setAttachmentData(slot, new byte[] { 1, 2, 3 });
    client.send();
    client.disconnect();

    MimeMessage m = greenMail.getReceivedMessages()[0];
    assertEquals("sender@localhost", m.getHeader("Disposition-Notification-To", null));
    assertEquals("7", m.getHeader("X-Batch", null));
    // The top part is multipart/alternative, and its second part (index 1) is multipart/related.
    // The HTML and the image are grouped there because the body refers to cid:logo.png, which
    // matches the attachment's name.
    MimeMultipart alternative = (MimeMultipart) m.getContent();
    MimeMultipart related = (MimeMultipart) alternative.getBodyPart(1).getContent();
    assertTrue(related.getContentType().startsWith("multipart/related"));
    BodyPart image = related.getBodyPart(1);
    // The Content-ID is the attachment name in angle brackets, and the type image/png comes with
    // the .png name.
    assertEquals("<logo.png>", image.getHeader("Content-ID")[0]);
    assertTrue(image.isMimeType("image/png"));
  }

  @Test
  void tokenLoginSendsAndRefusedLoginGivesServerCode() throws Exception {
    SmtpClient client = newClient();
    client.setUser("sender");
    // No password is set; the bearer value comes in through config together with mechanism 7, and
    // the message is still stored.
    client.config("AuthorizationIdentity=Bearer secret");
    client.setAuthMechanism(7);
    client.setSendTo("to@localhost");
    client.setSubject("x");
    client.setMessageText("x");
    client.send();
    client.disconnect();
    assertEquals(1, greenMail.getReceivedMessages().length);

    client = newClient();
    client.setUser("sender");
    client.setPassword("wrong");
    client.setSendTo("to@localhost");
    client.setSubject("x");
    client.setMessageText("x");
    // The wrong password makes send throw with the server's reply code 535. The listener logs that
    // once, and no second message is stored.
    MailException e = assertThrows(MailException.class, client::send);
    assertEquals(535, e.getCode());
    assertEquals(1, errors.size());
    assertEquals(1, greenMail.getReceivedMessages().length);
  }
}
