package TeltaRen;

/** Base of the ops: keeps the input item and the connection object the script passed in. */
public abstract class BaseMailOperation implements MailOperation {
  protected MailRecord config;
  protected ConnectionContext connection;
  /** The mail client of the call under way, and the socket factory it was configured with. */
  protected Object activeClient;
  protected Object socketFactory;
  /** The metadata columns of a column's default parameters and pseudo flag (MessageColumns). */
  public static final String BASE_NAME_COLUMN = "other:defaultparams";
  public static final String PSEUDO_FLAG_COLUMN = "other:pseudoflag";
  private MailRecord input;

  @Override
  public String getName() {
    return "";
  }

  /** A connector only initializes: its operations are called one by one. */
  @Override
  public void execute(MailRecord context) throws ProcessingException {
    initialize(context);
  }

  /**
   * Keeps the input and adds the connection's settings (ConnectionSettingsLoader) that it does
   * not give itself: a value given to the op wins over the connection's.
   */
  protected void initialize(MailRecord context) throws ProcessingException {
    this.config = context;
    // An object under "connection" that is not a ConnectionContext counts as none, so no settings
    // are merged and no logger is set.
    this.connection = context.getObject("connection") instanceof ConnectionContext ? (ConnectionContext) context.getObject("connection") : null;
    if (connection != null) {
      // The ops log through the "logger" object of their input: the connection's log.
      context.putObject("logger", connection.getLogger());
      ConnectionSettings settings = new ConnectionSettings();
      new ConnectionSettingsLoader().addProperties(context, settings);
      for (String name : settings.getNames()) {
        // Only names with no value are filled, so a value given to the op wins.
        if (context.count(name) == 0) context.put(name, settings.get(name));
      }
    }
    input = new MailRecord();
    // The copy is taken before tracking begins, keeping the input as it stood for addOutputValue
    // to restore from.
    input.putAll(context);
    // Tracking starts after the settings are merged, so merged values never count as the op's
    // writes.
    context.trackWrites();
  }

  /**
   * Gives the values the op wrote into its input since the last row as one row, with the title and
   * description of the row, and sets those values back to the input's own.
   */
  protected void addOutputValue(String title, String description) throws ProcessingException {
    MailRecord row = config.currentRow();
    for (String name : config.takeWrites()) {
      // Every written value goes into the row under the name with # appended.
      for (String value : config.getValues(name)) row.put(name + "#", value);
      config.remove(name);
      for (String value : input.getValues(name)) config.put(name + "#", value);
    }
    // The restoring puts above are tracked too; this drops them so they are not reported as writes
    // of the next row.
    config.takeWrites();
    if (title != null) row.put("rss:title", title);
    if (description != null) row.put("rss:description", description);
    config.commitRow();
  }
}
