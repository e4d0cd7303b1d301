package TeltaRen;

/** An ImapSession kept in ImapConnector's pool while KeepAlive is on. */
public class PooledSession {
  public ImapSession session;
  /** True while a connector runs an operation on the session. */
  public boolean inUse;

  /**
   * A new entry starts out not in use.
   */
  public PooledSession(ImapSession session) {
    this.session = session;
  }
}
