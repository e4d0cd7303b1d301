package TeltaRen;

/**
 * The mailbox list (emailadoMailboxes; MailboxTables' MailboxOperation): one row per mailbox, with
 * its Mailbox name and mailboxFlags. Over IMAP the server lists them (LIST, or LSUB when
 * ListMailboxes is not All), with message counts unless the list is for SysTables; POP has the
 * INBOX alone.
 */
public class MailboxListHandler extends BaseMailOperation implements MailOperation {
  @Override
  public void execute(MailRecord request) throws ProcessingException {
    initialize(request);
    // POP has only the INBOX, so the server is not asked.
    if (StringUtil.matches(config.get("protocol"), "POP")) {
      config.currentRow().put("Mailbox", "INBOX");
      config.commitRow();
      return;
    }
    // SysTables asks for the names only, which leaves out the message counts.
    if (StringUtil.matches(config.get("Action"), "SysTables")) config.put("outputMailboxOnly", "true");
    new ImapConnector(config).listMailboxes();
  }
}
