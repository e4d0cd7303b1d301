package TeltaRen;

import java.util.logging.Level;

/** Records exceptions that a part catches and goes on from, in the JDK's log. */
public class Log {
  private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("TeltaRen");

  public static void error(Exception e) {
    // A null message is allowed; the exception is still logged with its stack trace.
    LOG.log(Level.SEVERE, e.getMessage(), e);
  }

  public static void warn(Exception e) {
    LOG.log(Level.WARNING, e.getMessage(), e);
  }
}
