package TeltaRen;

/**
 * A prepared statement on a connection: the executor picked for it, run again with each set of
 * parameter values. A persistent handle stays open after a run; the others close with their result.
 */
public class ResultHandle
{
  private final StatementExecutor executor;
  private boolean persistent;

  public ResultHandle(StatementExecutor executor)
  {
    // The executor is fixed for the handle's life; persistent starts false.
    this.executor = executor;
  }

  public StatementExecutor getExecutor()
  {
    return executor;
  }

  public boolean isPersistent()
  {
    return persistent;
  }

  public void setPersistent(boolean persistent)
  {
    this.persistent = persistent;
  }

  /** Nothing is held open between runs; the executor is kept for the next. */
  public void close()
  {
  }
}
