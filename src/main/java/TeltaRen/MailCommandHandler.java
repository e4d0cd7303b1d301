package TeltaRen;

/**
 * The emailadoExecuteOperation op outside IMAP: the POP operations connect, popListMessages,
 * popDelete, popGetPart and popDisconnect through PopEmailProvider, and sendMailMessage through
 * SmtpSendMessage, whatever the Protocol.
 */
public class MailCommandHandler extends BaseMailOperation implements MailOperation {
  @Override
  public void execute(MailRecord request) throws ProcessingException {
    initialize(request);
    String operation = request.get("operation");
    // Sending is checked first, so sendMailMessage never creates a POP provider.
    if (StringUtil.matches(operation, "sendMailMessage")) {
      smtpOperation().execute(request);
      return;
    }
    PopEmailProvider pop = new PopEmailProvider(request);
    if (StringUtil.matches(operation, "connect")) {
      // The test session is closed again unless KeepAlive pools it: an open POP session holds
      // the mailbox.
      pop.open();
      pop.disconnect();
      request.currentRow().put("Status", "Successfully connected.");
      request.commitRow();
    } else if (StringUtil.matches(operation, "popListMessages")) {
      // With dateAfter set, only messages since that date are fetched; without it, all of them.
      if (!StringUtil.isNullOrEmpty(request.get("dateAfter"))) pop.fetchSinceDate();
      else pop.fetchMessages();
    } else if (StringUtil.matches(operation, "popDelete")) {
      pop.deleteMessage();
      request.currentRow().put("success", "true");
      request.commitRow();
    } else if (StringUtil.matches(operation, "popGetPart")) {
      pop.fetchPart();
    } else if (StringUtil.matches(operation, "popDisconnect")) {
      // The row's Status is whatever text disconnectSessions gives back.
      request.currentRow().put("Status", pop.disconnectSessions());
      request.commitRow();
    } else {
      // Any other name, including null, fails with code 393220.
      throw ErrorMessages.newError(393220, ErrorCategory.SQL, "The operation {0} is not supported over POP.", operation);
    }
  }

  /** The send, by class name: MailConnector makes the message of the inputs (html or text, To lists, From, attachments) for SmtpSendMessage. */
  private static MailOperation smtpOperation() throws ProcessingException {
    try {
      // Loaded by name when first needed. A missing class, a failing constructor or a class that
      // is not a MailOperation all end in ProcessingException.
      return (MailOperation) Class.forName("TeltaRen.MailConnector").getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      throw new ProcessingException("MailCommandHandler", "Unable to create the SMTP operation: " + StringUtil.getMessage(e));
    }
  }
}
