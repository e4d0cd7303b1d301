/*
 * Drives ImapSession directly against GreenMail's SMTP and IMAP servers, with Recorder collecting
 * the listener callbacks. Each test logs in through login, sets the mailbox or sort criteria
 * before each command, and then reads the results from what Recorder captured. The second test
 * checks that wrong credentials and an absent mailbox surface as MailException with code 1.
 */
package TeltaRen;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class ImapSessionTest {
  @RegisterExtension
  static GreenMailExtension greenMail = new GreenMailExtension(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));

  /** Records what the session reports. */
  static class Recorder implements ImapListener {
    /**
     * Only folders, messages, parts and the last flags string are kept; every other callback is
     * ignored.
     */
    List<String> folders = new ArrayList<>();
    List<String> messages = new ArrayList<>();
    List<String> parts = new ArrayList<>();
    String flags = "";

    public void onHeader(String name, String original, String decoded) {}
    public void onFolder(String mailbox, String separator, String flags) { folders.add(mailbox); }
    /**
     * Each message is stored as id|subject|from, so one list comparison checks both order and
     * content.
     */
    public void onMessage(String id, String subject, String date, String to, String from, long size) { messages.add(id + "|" + subject + "|" + from); }
    public void onPart(String id, long size, String contentType, String fileName, String encoding, String width, String height,
        String contentId, String disposition) { parts.add(id + " " + contentType + " " + fileName + " " + disposition); }
    public void onStatus(String status, int code, String text) {}
    public void onCount(int items) {}
    public void onCode(int code, String text) {}
    public void onText(String section, String text) {}
    public void onFlags(String flags, boolean[] states) { this.flags = flags; }
    public void onLog(int mode, String text) {}
    public void onLevel(int level) {}
    public void onProgress(int code, long count, int total, String text) {}
  }

  /** Logs in with the password, or with XOAUTH2 when a token is given. */
  private ImapSession login(Recorder recorder, String password, String token) throws Exception {
    ImapSession imap = new ImapSession(recorder);
    imap.setServer("localhost");
    imap.setPort(greenMail.getImap().getPort());
    imap.setSslMode(3);
    imap.setUsername("joe@localhost");
    imap.setPassword(password);
    // With a token, AuthorizationIdentity is set to a Bearer value and the auth method to 7 before
    // connecting; otherwise the password alone is used.
    if (token != null) {
      imap.config("AuthorizationIdentity=Bearer " + token);
      imap.setAuthMethod(7);
    }
    // connectSession runs last, after server, port, credentials and auth settings are in place.
    imap.connectSession();
    return imap;
  }

  /** What no statement test reaches: a created mailbox in the listing, SORT order, the To address. */
  @Test
  void createsListsAndSorts() throws Exception {
    greenMail.setUser("joe@localhost", "joe@localhost", "secret");
    GreenMailUtil.sendTextEmail("joe@localhost", "ann@localhost", "Hello", "Hi Joe", greenMail.getSmtp().getServerSetup());
    GreenMailUtil.sendTextEmail("joe@localhost", "bob@localhost", "Report", "See", greenMail.getSmtp().getServerSetup());
    Recorder recorder = new Recorder();
    ImapSession imap = login(recorder, "secret", null);

    // Mailbox names are passed with their quotes. "*" as the mailbox makes listMailboxes report
    // every folder, including the one just created.
    imap.setMailbox("\"Archive\"");
    imap.createMailbox();
    imap.setMailbox("*");
    imap.listMailboxes();
    assertTrue(recorder.folders.containsAll(List.of("INBOX", "Archive")), recorder.folders.toString());

    imap.setMailbox("\"INBOX\"");
    imap.openMailbox();
    // Sort criteria must be set before selectAllMessages, whose results the two fetches then read.
    // REVERSE SUBJECT puts Report before Hello, so ids 2 then 1 are reported.
    imap.setSortCriteria("REVERSE SUBJECT");
    imap.selectAllMessages();
    imap.fetchSearchResults();
    imap.fetchMessageInfo();
    assertEquals(List.of("2|Report|bob@localhost", "1|Hello|ann@localhost"), recorder.messages);
    // getAddress(0) gives joe@localhost, the recipient both messages were sent to.
    assertEquals("joe@localhost", imap.getAddress(0));
    imap.disconnectSession();
  }

  @Test
  void oauthLoginAndServerErrors() throws Exception {
    greenMail.setUser("joe@localhost", "joe@localhost", "secret");
    MailException e = assertThrows(MailException.class, () -> login(new Recorder(), "wrong", null));
    assertEquals(1, e.getCode());
    e = assertThrows(MailException.class, () -> login(new Recorder(), "secret", "wrong"));
    assertEquals(1, e.getCode());

    // The token "secret" logs in where "wrong" failed, so the server checks the bearer token as it
    // checks the password, with an empty password.
    ImapSession imap = login(new Recorder(), "", "secret");
    imap.setMailbox("\"Nowhere\"");
    e = assertThrows(MailException.class, imap::openMailbox);
    assertEquals(1, e.getCode());
  }
}
