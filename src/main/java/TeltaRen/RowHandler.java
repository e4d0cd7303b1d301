package TeltaRen;

/** Receives each row an op commits. */
public interface RowHandler {
  /**
   * Called once for each row an op commits.
   */
  void processResult(MailRecord row) throws ProcessingException;
}
