package TeltaRen;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for Gmail's IMAP label extension (X-GM-LABELS, X-GM-MSGID, X-GM-THRID), which no local
 * mail server has. A plain IMAP server on 127.0.0.1 in front of a real one (GreenMail): it answers
 * FETCH of the X-GM items, STORE [+|-]X-GM-LABELS, SEARCH X-GM-LABELS and ENABLE (UTF8=ACCEPT, which
 * the driver asks of Gmail) itself, keeping the labels
 * of each message (mailbox and message number) in memory, and passes every other line (LOGIN,
 * CAPABILITY, LIST, SELECT, FETCH, LOGOUT, ...) to the server behind it. A message's X-GM-MSGID and
 * X-GM-THRID are 1000 plus its number.
 */
public class GmailLabelServer implements Closeable {
  private static final Pattern FETCH = Pattern.compile("(\\S+) FETCH (\\d+) \\(((?:X-GM-\\w+ ?)+)\\)", Pattern.CASE_INSENSITIVE);
  private static final Pattern STORE = Pattern.compile("(\\S+) STORE (\\S+) ([+-]?)X-GM-LABELS \\((.*)\\)", Pattern.CASE_INSENSITIVE);
  private static final Pattern SEARCH = Pattern.compile("(\\S+) SEARCH (?:CHARSET \\S+ )?X-GM-LABELS (\\S+)", Pattern.CASE_INSENSITIVE);
  private static final Pattern ENABLE = Pattern.compile("(\\S+) ENABLE (.+)", Pattern.CASE_INSENSITIVE);
  private static final Pattern SELECT = Pattern.compile("\\S+ (?:SELECT|EXAMINE) (.+)", Pattern.CASE_INSENSITIVE);
  private static final Pattern LABEL = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|([^\\s\"]+)");

  private final ServerSocket server;
  private final String host;
  private final int port;
  private final Map<String, Set<String>> labels = new ConcurrentHashMap<String, Set<String>>();

  /** Listens on a free port of 127.0.0.1 and relays to the IMAP server at host:port. */
  public GmailLabelServer(String host, int port) throws IOException {
    this(host, port, 0);
  }

  /** Listens on the given port of 127.0.0.1 (0: a free one) and relays to the IMAP server at host:port. */
  public GmailLabelServer(String host, int port, int listenPort) throws IOException {
    this.host = host;
    this.port = port;
    server = new ServerSocket(listenPort, 50, InetAddress.getByName("127.0.0.1"));
    Thread accept = new Thread(() -> {
      while (!server.isClosed()) {
        try {
          Socket client = server.accept();
          new Thread(() -> serve(client)).start();
        } catch (IOException e) {
          return;
        }
      }
    });
    accept.setDaemon(true);
    accept.start();
  }

  /** start.sh: java TeltaRen.GmailLabelServer host port listenPort, until the process is stopped. */
  public static void main(String[] args) throws Exception {
    new GmailLabelServer(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]));
    Thread.sleep(Long.MAX_VALUE);
  }

  public int getPort() {
    return server.getLocalPort();
  }

  /** The labels of a message. */
  public Set<String> getLabels(String mailbox, int message) {
    return labels.computeIfAbsent(mailbox.toUpperCase() + ":" + message, k -> new LinkedHashSet<String>());
  }

  public void close() throws IOException {
    server.close();
  }

  private void serve(Socket client) {
    String mailbox = "INBOX";
    try (Socket c = client; Socket upstream = new Socket(host, port)) {
      OutputStream out = c.getOutputStream();
      InputStream back = upstream.getInputStream();
      Thread relay = new Thread(() -> {
        byte[] buffer = new byte[8192];
        try {
          for (int n; (n = back.read(buffer)) > 0;) {
            synchronized (out) {
              out.write(buffer, 0, n);
              out.flush();
            }
          }
        } catch (IOException e) {
          // the client or the server went away
        }
      });
      relay.setDaemon(true);
      relay.start();
      InputStream in = c.getInputStream();
      for (byte[] line; (line = readLine(in)) != null;) {
        String text = new String(line, StandardCharsets.UTF_8).trim();
        Matcher m;
        if ((m = SELECT.matcher(text)).matches()) {
          mailbox = m.group(1).replace("\"", "");
        }
        if ((m = FETCH.matcher(text)).matches()) {
          int n = Integer.parseInt(m.group(2));
          // Gmail gives a message an X-GM-MSGID that stays the same in every folder, and one
          // X-GM-THRID for a whole thread. This stub derives both from the sequence number, so
          // they change with the folder and no two messages share a thread.
          answer(out, "* " + n + " FETCH (X-GM-MSGID " + (1000 + n) + " X-GM-THRID " + (1000 + n) + " X-GM-LABELS (" + list(getLabels(mailbox, n)) + "))",
              m.group(1) + " OK FETCH completed.");
        } else if ((m = STORE.matcher(text)).matches()) {
          List<String> given = new ArrayList<String>();
          for (Matcher l = LABEL.matcher(m.group(4)); l.find();) given.add(l.group(1) != null ? l.group(1).replace("\\\"", "\"") : l.group(2));
          StringBuilder response = new StringBuilder();
          for (int n : numbers(m.group(2))) {
            Set<String> set = getLabels(mailbox, n);
            if (m.group(3).isEmpty()) set.clear();
            if (m.group(3).equals("-")) set.removeAll(given);
            else set.addAll(given);
            response.append("* ").append(n).append(" FETCH (X-GM-LABELS (").append(list(set)).append("))\r\n");
          }
          answer(out, response.toString().trim(), m.group(1) + " OK STORE completed.");
        } else if ((m = ENABLE.matcher(text)).matches()) {
          // An IMAP server answers ENABLED only with the extensions it enabled; this stub echoes
          // whatever was asked.
          answer(out, "* ENABLED " + m.group(2), m.group(1) + " OK ENABLE completed.");
        } else if ((m = SEARCH.matcher(text)).matches()) {
          String label = m.group(2).replace("\"", "");
          StringBuilder found = new StringBuilder("* SEARCH");
          for (Map.Entry<String, Set<String>> e : labels.entrySet()) {
            if (e.getKey().startsWith(mailbox.toUpperCase() + ":") && e.getValue().contains(label)) found.append(' ').append(e.getKey().substring(mailbox.length() + 1));
          }
          answer(out, found.toString(), m.group(1) + " OK SEARCH completed.");
        } else {
          upstream.getOutputStream().write(line);
          upstream.getOutputStream().flush();
        }
      }
    } catch (IOException e) {
      // the client or the server went away
    }
  }

  private static void answer(OutputStream out, String untagged, String tagged) throws IOException {
    synchronized (out) {
      out.write((untagged + "\r\n" + tagged + "\r\n").getBytes(StandardCharsets.UTF_8));
      out.flush();
    }
  }

  private static String list(Set<String> set) {
    StringBuilder sb = new StringBuilder();
    for (String label : set) sb.append(sb.length() == 0 ? "" : " ").append('"').append(label.replace("\"", "\\\"")).append('"');
    return sb.toString();
  }

  /** The numbers of a message set: 3, 1:4, 2,5. */
  private static List<Integer> numbers(String set) {
    List<Integer> list = new ArrayList<Integer>();
    for (String item : set.split(",")) {
      String[] range = item.split(":");
      for (int i = Integer.parseInt(range[0]); i <= Integer.parseInt(range[range.length - 1]); i++) list.add(i);
    }
    return list;
  }

  /** One line with its CRLF, as bytes; null at the end. */
  private static byte[] readLine(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    for (int b; (b = in.read()) >= 0;) {
      line.write(b);
      if (b == '\n') return line.toByteArray();
    }
    return line.size() > 0 ? line.toByteArray() : null;
  }
}
