package TeltaRen;

/** Base of the ops: keeps the input item and the connection object the script passed in. */
public abstract class BaseMailOperation implements MailOperation {
  protected MailRecord config;
  protected Object connection;

  @Override
  public String getName() {
    return "";
  }

  protected void initialize(MailRecord context) throws ProcessingException {
    this.config = context;
    this.connection = context.getObject("connection");
  }
}
