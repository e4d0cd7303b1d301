package TeltaRen;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Configures a mail client from its connection: with an OAuthAccessToken the client logs in with
 * XOAUTH2, and the socket factory its TLS sockets come from.
 */
public class ConnectionFactory {
  public static void configure(Object client, ConnectionContext connection) {
    // With no connection or an empty token the client is left unchanged, and a client of neither
    // type is never changed.
    String token = connection == null ? null : connection.getProperty("OAuthAccessToken");
    if (StringUtil.isNullOrEmpty(token)) return;
    if (client instanceof ImapSession) {
      ((ImapSession) client).config("AuthorizationIdentity=Bearer " + token);
      ((ImapSession) client).setAuthMethod(7);
    } else if (client instanceof PopClient) {
      ((PopClient) client).config("AuthorizationIdentity=Bearer " + token);
    }
  }

  public static SocketFactory create(ConnectionContext connection) {
    // The connection is not read; every call returns the platform's default TLS socket factory.
    return SSLSocketFactory.getDefault();
  }
}
