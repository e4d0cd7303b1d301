/*
 * Runs PopClient against an in-process GreenMail POP3 server, into which setup delivers two
 * messages for bob before each test: a plain one, then a multipart/mixed one. The tests log in
 * through the connect helper, retrieve the second message and hand its headers and text to
 * MimeParser. They then feed one part's headers and data to a second MimeParser to reach the parts
 * nested inside it. They also cover a refused login, a login through a bearer authorization
 * identity, and text that decode refuses.
 */
package TeltaRen;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class PopClientTest {
  @RegisterExtension
  static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.POP3.dynamicPort());

  /**
   * Every callback is empty because the tests read results from the client's getters, not from
   * events.
   */
  private final PopListener listener = new PopListener() {
    public void onMessageUid(int index, String uid, int size) {}
    public void onPartData(int bytesTotal, long lastModified, int percentDone, byte[] buff, boolean hasMore) {}
    public void onStatus(String desc, String status) {}
    public void logMessage(int mode, String message) {}
  };

  @BeforeEach
  void deliverTwo() throws Exception {
    GreenMailUser bob = greenMail.setUser("bob@localhost", "bob", "secret");
    MimeMessage first = new MimeMessage(Session.getInstance(new Properties()));
    first.setSubject("First");
    first.setFrom("ann@localhost");
    first.setText("One");
    bob.deliver(first);

    // The second message is mixed[ alternative[ text/plain, text/html ], text/csv file ].
    // Top-level part 0 is therefore the alternative, and the csv file is part 1.
    MimeMultipart alternative = new MimeMultipart("alternative");
    MimeBodyPart plain = new MimeBodyPart();
    plain.setText("Hello", "utf-8");
    MimeBodyPart html = new MimeBodyPart();
    html.setContent("<b>Hello</b>", "text/html");
    alternative.addBodyPart(plain);
    alternative.addBodyPart(html);
    MimeBodyPart body = new MimeBodyPart();
    body.setContent(alternative);
    MimeBodyPart file = new MimeBodyPart();
    file.setContent("a,b", "text/csv");
    file.setFileName("report.csv");
    file.setHeader("Content-Transfer-Encoding", "base64");
    MimeMultipart mixed = new MimeMultipart();
    mixed.addBodyPart(body);
    mixed.addBodyPart(file);
    MimeMessage second = new MimeMessage(Session.getInstance(new Properties()));
    second.setSubject("=?utf-8?Q?Gr=C3=BC=C3=9Fe?=");
    second.setFrom("Carl <carl@localhost>");
    second.setContent(mixed);
    bob.deliver(second);
  }

  /**
   * connect throws MailException when the login is refused, which loginWithPasswordOrBearerToken
   * relies on for the wrong password.
   */
  private PopClient connect(String password) throws MailException {
    PopClient client = new PopClient(listener);
    client.setServer("localhost");
    client.setPort(greenMail.getPop3().getPort());
    client.setSslMode(3);
    client.setUser("bob");
    client.setPassword(password);
    client.connect();
    return client;
  }

  @Test
  void decodesSubjectAndNestedParts() throws Exception {
    PopClient client = connect("secret");
    // Two messages were delivered and 2 picks the second, so numbering starts at 1.
    client.selectMessage(2);
    client.retrieve();
    assertEquals("Grüße", client.getMessageSubject());
    assertEquals("Carl <carl@localhost>", client.getMessageFrom());

    MimeParser msg = new MimeParser();
    msg.setMessageHeaders(client.getMessageHeaders());
    msg.setMessageText(client.getMessageText());
    msg.decode();
    assertEquals("multipart/alternative", msg.getPartContentType(0));

    // A nested multipart part parses again from its own headers and data.
    MimeParser nested = new MimeParser();
    nested.setMessageHeaders(msg.getPartHeaders(0));
    // ISO-8859-1 maps each byte to one char, so the part's bytes reach setMessageText unchanged.
    nested.setMessageText(new String(msg.getPartData(0), StandardCharsets.ISO_8859_1));
    nested.decode();
    assertEquals("text/plain", nested.getPartContentType(0));
    // A part with no filename gives an empty string, not null.
    assertEquals("", nested.getPartFilename(0));
    assertEquals("Hello", new String(nested.getPartData(0), StandardCharsets.ISO_8859_1));

    // A number outside the mailbox (as a page past the end would ask for) is a MailException.
    client.selectMessage(-1);
    assertThrows(MailException.class, client::retrieveHeaders);
    client.disconnect();
    assertFalse(client.isConnected());
  }

  @Test
  void loginWithPasswordOrBearerToken() throws Exception {
    assertThrows(MailException.class, () -> connect("wrong"));
    PopClient client = new PopClient(listener);
    client.setServer("localhost");
    client.setPort(greenMail.getPop3().getPort());
    client.setUser("bob");
    // The password is never set here; the Bearer identity carrying bob's password alone gets the
    // login through, which the message count of 2 shows.
    client.config("AuthorizationIdentity=Bearer secret");
    client.connect();
    assertEquals(2, client.getMessageCount());
    client.disconnect();
  }

  @Test
  void textWithoutContentTypeIsNotMime() {
    MimeParser msg = new MimeParser();
    // The headers end with their blank line but have no Content-Type, so decode throws
    // MailException with code 282.
    msg.setMessageHeaders("Subject: plain\r\n\r\n");
    msg.setMessageText("hi\r\n");
    MailException e = assertThrows(MailException.class, msg::decode);
    assertEquals(282, e.getCode());
  }
}
