/*
 * Checks how connections are opened through DriverManager, DriverPropertyInfo and EmailDataSource.
 * It covers parsing the URL and Properties into a ConnectionContext, defaults, refusal of unknown
 * names, ConnectOnOpen, and pooled handles sharing one physical connection. The context helper
 * unwraps a JDBC connection to read the properties the driver kept.
 */
package TeltaRen;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.jupiter.api.Test;

/** Opening connections needs no mail server: the driver contacts it only when a statement runs, or ConnectOnOpen is true. */
class ConnectTest {

  /**
   * JdbcSupport.unwrap gives the driver's ConnectionContext, whose getProperty the tests call with
   * names in any letter case.
   */
  private static ConnectionContext context(Connection c) throws SQLException {
    return JdbcSupport.unwrap(c);
  }

  @Test
  void connectsThroughDriverManagerWithUrlAndDefaults() throws Exception {
    // %40 in the user is percent-decoded to @, and the single quotes let the password hold a
    // semicolon, which otherwise separates properties.
    try (Connection c = DriverManager.getConnection("jdbc:email:Server=127.0.0.1;Port=3143;User=bob%40test;Password='a;b';Protocol=POP")) {
      ConnectionContext cx = context(c);
      assertEquals("127.0.0.1", cx.getProperty("SERVER"));
      assertEquals("a;b", cx.getProperty("password"));
      assertEquals("POP", cx.getProperty("Protocol"));
      // SMTPPort is absent from the URL, so "25" comes from a default; AllowNormalizeBitAsBool has
      // no default and reads as null.
      assertEquals("25", cx.getProperty("SMTPPort"));
      assertNull(cx.getProperty("AllowNormalizeBitAsBool"));
      assertEquals("bob@test", c.getMetaData().getUserName());
      assertFalse(c.isClosed());
    }
  }

  @Test
  void propertiesAreNormalizedAndTheUrlWins() throws Exception {
    Properties p = new Properties();
    // "Max_Rows" is found as "maxrows", so names are matched without underscores and case. Server
    // is set here and in the URL, and the URL value wins.
    p.setProperty("Max_Rows", "5");
    p.setProperty("Server", "from-properties");
    p.setProperty("User", "ann");
    try (Connection c = DriverManager.getConnection("jdbc:email:Server=from-url", p)) {
      ConnectionContext cx = context(c);
      assertEquals("5", cx.getProperty("maxrows"));
      assertEquals("from-url", cx.getProperty("server"));
      assertEquals("ann", cx.getProperty("user"));
    }
    // The novalidation: prefix turns off the name check, so an unknown property such as Whatever
    // is kept.
    try (Connection c = DriverManager.getConnection("jdbc:email:novalidation:Whatever=1")) {
      assertEquals("1", context(c).getProperty("whatever"));
    }
  }

  @Test
  void unknownPropertyNamesAreRefused() {
    assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:email:Server=x;Colour=red"));
    Properties p = new Properties();
    p.setProperty("Colour", "red");
    assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:email:Server=x", p));
  }

  @Test
  void connectOnOpenConnectsAndFailsTheOpening() throws Exception {
    String url = "jdbc:email:Server=127.0.0.1;Port=1;User=bob;Password=x;Protocol=IMAP";
    // Nothing is expected to listen on port 1. Without ConnectOnOpen the connection opens and
    // closes fine; with it the opening itself fails.
    DriverManager.getConnection(url).close();
    SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url + ";ConnectOnOpen=True"));
    assertTrue(e.getMessage().contains("Couldn't connect"), e.getMessage());
  }

  @Test
  void propertyInfoShowsTheUrlValues() throws Exception {
    // getPropertyInfo parses the given URL and reports the values it holds for each named
    // property.
    DriverPropertyInfo[] infos = DriverManager.getDriver("jdbc:email:").getPropertyInfo("jdbc:email:Server=mail.test;Protocol=POP", null);
    String server = null, protocol = null, user = null;
    for (DriverPropertyInfo i : infos) {
      if (i.name.equals("Server")) server = i.value;
      if (i.name.equals("Protocol")) protocol = i.value;
      if (i.name.equals("User ")) user = i.value;
    }
    assertEquals("mail.test", server);
    assertEquals("POP", protocol);
    assertEquals("", user);
  }

  @Test
  void dataSourceGivesConnectionsAndPooledConnections() throws Exception {
    EmailDataSource ds = new EmailDataSource();
    ds.setURL("jdbc:email:Server=127.0.0.1;Protocol=IMAP");
    // The user and password passed to getConnection join the URL's properties, as the Password
    // lookup shows.
    try (Connection c = ds.getConnection("bob", "secret")) {
      assertEquals("secret", context(c).getProperty("Password"));
    }

    PooledConnection pc = ds.getPooledConnection();
    List<ConnectionEvent> closed = new ArrayList<ConnectionEvent>();
    pc.addConnectionEventListener(new ConnectionEventListener() {
      public void connectionClosed(ConnectionEvent e) { closed.add(e); }
      public void connectionErrorOccurred(ConnectionEvent e) { fail(); }
    });
    // Closing a pooled handle fires connectionClosed with the PooledConnection as source and
    // closes only the handle. The physical DriverConnection stays open and is handed out again by
    // the next getConnection, until pc.close closes it.
    Connection handle = pc.getConnection();
    DriverConnection physical = handle.unwrap(DriverConnection.class);
    handle.close();
    assertEquals(1, closed.size());
    assertSame(pc, closed.get(0).getSource());
    assertTrue(handle.isClosed());
    assertFalse(physical.isClosed());
    Connection next = pc.getConnection();
    assertFalse(next.isClosed());
    assertSame(physical, next.unwrap(DriverConnection.class));
    pc.close();
    assertTrue(physical.isClosed());
  }
}
