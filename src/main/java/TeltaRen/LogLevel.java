package TeltaRen;

/** The level of a rewrite log message. */
enum LogLevel
{
  /**
   * The only level a rewrite message can have.
   */
  WARNING
}
