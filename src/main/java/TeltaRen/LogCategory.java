package TeltaRen;

/** The module a log line belongs to; LogModules names the ones to keep. */
public enum LogCategory {
  /**
   * Logger compares these names with the upper-cased LogModules.
   */
  GENERAL, CLIENT, SERVER, ERROR, INFO, DETAIL, QUERY, CACHE
}
