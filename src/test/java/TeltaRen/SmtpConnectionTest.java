/*
 * Drives a bare SmtpConnection against GreenMail. The listener appends every logged line, so lines
 * holds the greeting, the echoed command and the reply, in that order. connect returns with the
 * greeting already logged. The HELO reply is pumped in by polling the SocketServer's doEvents. The
 * Logger behind it writes to a file in a temporary folder.
 */
package TeltaRen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

class SmtpConnectionTest {

  @RegisterExtension
  static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

  @Test
  void connectionTalksToTheServerAndDisconnects(@TempDir Path dir) throws Exception {
    List<String> lines = new ArrayList<String>();
    SmtpEventListener listener = new SmtpEventListener() {
      public void log(int eventType, String message) { lines.add(message); }
      public void onBytes(int type, long timestamp, int size, byte[] data) { }
    };
    Path log = dir.resolve("smtp.log");
    SocketServer events = new SocketServer(new Logger(log.toString(), 3, null));
    SmtpConnection connection = new SmtpConnection(events, listener);
    int port = greenMail.getSmtp().getPort();

    connection.connect("localhost", port);
    assertTrue(lines.get(0).startsWith("220"), lines.toString());
    connection.setConnected(true);
    connection.deliver("localhost:" + port, "HELO me\r\n".getBytes(), false);
    // Polls at most 250 times with 20 ms sleeps, about five seconds, and stops as soon as the echo
    // and the reply are in.
    for (int i = 0; i < 250 && lines.size() < 3; i++) {
      events.doEvents();
      Thread.sleep(20);
    }
    // The sent command is logged without its CRLF.
    assertEquals("HELO me", lines.get(1));
    assertTrue(lines.get(2).startsWith("250"), lines.toString());

    connection.disconnect();
    assertTrue(connection.isClosed());
    assertFalse(connection.getConnected());
    // Once the connection is closed, deliver logs nothing, so the count stays at three.
    connection.deliver("localhost:" + port, "NOOP\r\n".getBytes(), false);
    assertEquals(3, lines.size());
    // The Logger file records the server's reply, tagged with the host.
    assertTrue(Files.readString(log).contains("Data In [localhost] 250"));
  }
}
