package TeltaRen;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes a connection's log lines to its Logfile: a line is kept when its level is at most the
 * Verbosity, and its module is named in LogModules (or LogModules is empty).
 */
public class Logger {
  private final String file;
  private final int verbosity;
  private final String modules;

  public Logger(String file, int verbosity, String modules) {
    this.file = file;
    this.verbosity = verbosity;
    // Upper-cased once so "query" and "Query" match QUERY. Null counts as empty, which keeps every
    // module.
    this.modules = modules == null ? "" : modules.toUpperCase();
  }

  /** The connection's logger, from its Logfile, Verbosity and LogModules properties. */
  public static Logger forConnection(ConnectionContext connection) {
    // 1 is the fallback passed for Verbosity.
    return new Logger(connection.getProperty("Logfile"), StringUtil.parseInt(connection.getProperty("Verbosity"), 1), connection.getProperty("LogModules"));
  }

  public void log(int level, LogCategory category, String message, Object... args) {
    // Semicolons on both sides match whole names only: "CLIENT;QUERY" keeps QUERY but not CACHE.
    // Only this overload filters by module.
    if (modules.length() > 0 && !(";" + modules + ";").contains(";" + category.name() + ";")) return;
    // Quotes are doubled so an apostrophe, as in "can't {0}", prints instead of starting a quoted
    // part. A message without args is written as is.
    write(level, category.name(), args.length == 0 ? message : MessageFormat.format(message.replace("'", "''"), args));
  }

  public void log(int level, String message) {
    write(level, LogCategory.GENERAL.name(), message);
  }

  public void logMessage(int level, String message, String detail) {
    write(level, LogCategory.GENERAL.name(), detail == null ? message : message + " " + detail);
  }

  public void trace(String message) {
    write(5, LogCategory.DETAIL.name(), message);
  }

  /**
   * Synchronized so lines from several threads never interleave in the file.
   */
  private synchronized void write(int level, String category, String message) {
    // Without a Logfile nothing is written; a level above the Verbosity is dropped.
    if (StringUtil.isNullOrEmpty(file) || level > verbosity) return;
    // The file is opened in append mode and closed again for each line.
    try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
      // The fields are separated by tabs: time to the millisecond, level, [category], message.
      out.println(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t" + level + "\t[" + category + "]\t" + message);
    } catch (IOException e) {
      // A log that cannot be written does not stop the statement.
    }
  }
}
