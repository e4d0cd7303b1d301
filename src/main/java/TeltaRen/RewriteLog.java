package TeltaRen;

/** Where a rewrite rule logs. */
interface RewriteLog
{
  /**
   * Called by a rewrite rule for each message it reports.
   */
  void log(String message, LogLevel level);
}
