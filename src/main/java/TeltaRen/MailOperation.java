package TeltaRen;

/** An op that a script runs by name (rsb:call, rsb:push op=). */
public interface MailOperation {
  /**
   * The name a script calls the op by.
   */
  String getName();

  /** Reads its inputs from the context and writes its rows through context.commitRow(). */
  void execute(MailRecord context) throws ProcessingException;
}
