package TeltaRen;

/** An ImapSession kept in ImapConnector's pool while KeepAlive is on. */
public class PooledSession {
  public ImapSession session;

  public PooledSession(ImapSession session) {
    this.session = session;
  }
}
