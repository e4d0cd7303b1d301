package TeltaRen;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * One run of a script: its items (the input item "_input", "_connection" with the connection
 * properties, and the out items of rsb:call), the method (GET, POST, MERGE or DELETE) and the
 * rows the script pushes.
 */
public class RequestContext {
  /**
   * Keys are lowercased by getItem and setItem; Hashtable rejects null names and items with
   * NullPointerException.
   */
  private final Hashtable<String, MailRecord> items = new Hashtable<String, MailRecord>();
  private final MailRecord input = new MailRecord();
  private final Object connection;
  private final String method;
  private final List<MailRecord> rows = new ArrayList<MailRecord>();
  private final Vector<Tag> tags = new Vector<Tag>();
  /** The stream the response is written to, if any. */
  public OutputStream output;
  private int position;
  private ProcessingException error;

  /**
   * @param properties the connection properties; Location names the folder of schema files
   * @param connection the connection object, handed to the ops as "connection"
   * @param method GET, POST, MERGE or DELETE (SELECT, INSERT, UPDATE, DELETE)
   */
  public RequestContext(Map<String, String> properties, Object connection, String method) {
    MailRecord connectionItem = new MailRecord();
    if (properties != null) {
      // Null properties leave the connection item empty.
      for (Map.Entry<String, String> p : properties.entrySet()) connectionItem.put(p.getKey(), p.getValue());
    }
    items.put("_input", input);
    items.put("_connection", connectionItem);
    this.connection = connection;
    this.method = method;
  }

  /** The method a statement runs its script with: SELECT GET, INSERT POST, UPDATE MERGE, DELETE DELETE. */
  public static String methodFor(String statementKind) {
    if ("SELECT".equalsIgnoreCase(statementKind)) return "GET";
    if ("INSERT".equalsIgnoreCase(statementKind)) return "POST";
    if ("UPDATE".equalsIgnoreCase(statementKind)) return "MERGE";
    if ("DELETE".equalsIgnoreCase(statementKind)) return "DELETE";
    // Any other kind, null included, has no method.
    return null;
  }

  public MailRecord getInput() {
    return input;
  }

  public MailRecord getItem(String name) {
    // Lowercased, so "_Connection" and "_connection" name the same item; a null name throws.
    return items.get(name.toLowerCase());
  }

  public void setItem(String name, MailRecord item) {
    items.put(name.toLowerCase(), item);
  }

  public String getMethod() {
    return method;
  }

  /** A connection property. */
  public String getProperty(String name) {
    return getItem("_connection").get(name);
  }

  /** The values of "attr" in the input item, or of "item.attr" in that item. */
  public String[] getValues(String reference) {
    MailRecord item = itemOf(reference);
    return item == null ? new String[0] : item.getValues(attributeOf(reference));
  }

  public void setValue(String reference, String value) {
    // attributeOf strips a trailing "#" and it is added back here, so setValue("a#") writes "a#"
    // while getValues("a#") reads "a".
    itemOf(reference).put(attributeOf(reference) + (reference.endsWith("#") ? "#" : ""), value);
  }

  private MailRecord itemOf(String reference) {
    int dot = reference.indexOf('.');
    // The prefix counts only before a real dot (dot > 0) and when it names an item: "orders.id"
    // reads item "orders" attribute "id", but with no item "orders" it reads "orders.id" of the
    // input item.
    if (dot > 0 && getItem(reference.substring(0, dot)) != null) return getItem(reference.substring(0, dot));
    return input;
  }

  private String attributeOf(String reference) {
    int dot = reference.indexOf('.');
    if (dot > 0 && getItem(reference.substring(0, dot)) != null) reference = reference.substring(dot + 1);
    return reference.endsWith("#") ? reference.substring(0, reference.length() - 1) : reference;
  }

  /** The input of an op: the input item as the script has set it, and the connection. */
  MailRecord newOperationInput() {
    MailRecord record = new MailRecord();
    // A new record on each call, taking the input values as they stand now.
    record.putAll(input);
    record.putObject("connection", connection);
    return record;
  }

  void pushRow(MailRecord row) {
    rows.add(row);
  }

  /** The rows the script pushed. */
  public List<MailRecord> getRows() {
    return rows;
  }

  public OutputStream getOutputStream() {
    return output;
  }

  public void setOutputStream(OutputStream outputStream) {
    this.output = outputStream;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void enterTag(Tag tag) {
    tags.add(tag);
  }

  public void exitTag(Tag tag) {
    // Vector.remove drops the first equal occurrence only.
    tags.remove(tag);
  }

  /** Keeps the first error with the line it came from; the tag rethrows it. */
  public void reportError(Tag tag, ProcessingException e) {
    // Only the first error is kept; later ones and any BreakSignal are ignored.
    if (error == null && !(e instanceof BreakSignal)) error = e;
  }

  /**
   * A script by file name (e.g. "SYS_DATA.RSD"): a file of that name, in any case, in the Location
   * folder, or else the built-in script.
   */
  public ResourceHandle openResource(String name) throws ProcessingException {
    String location = getProperty("Location");
    // With no Location, or a folder listFiles cannot read, the built-in script is used.
    File[] files = StringUtil.isNullOrEmpty(location) ? null : new File(location).listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      // The first match in listFiles order wins, and that order is unspecified.
      if (files[i].getName().equalsIgnoreCase(name)) {
        try {
          return new TextResource(files[i].getPath(), new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
          // A matching file that fails to read is an error; there is no fallback to the built-in
          // script.
          throw new ProcessingException(name, "Unable to read " + files[i] + ": " + StringUtil.getMessage(e));
        }
      }
    }
    String script = TableDefinitions.getEmailDefinition().getScript(name);
    if (script == null) throw new ProcessingException(name, "No script named " + name + " was found.");
    return new TextResource(name, script);
  }

  public ScriptTemplate loadTemplate(String name) throws ProcessingException {
    FileResource resource = new FileResource(name, getProperty("Location"));
    // Opened outside the try, so a failed open is not closed; a failed parse still closes.
    resource.open(this);
    try {
      return ScriptTemplate.parse(resource.getInfo().getText(), resource.getInfo().getDirectory());
    } finally {
      resource.close(this);
    }
  }

  /** Runs a script and returns the rows it pushed. */
  public List<MailRecord> run(String name) throws ProcessingException {
    loadTemplate(name).process(this);
    // The list is never cleared, so a second run returns the rows of both runs.
    return rows;
  }

  // Response writers (CsvResponseWriter): the request, the feed's info (e.g. rss:title) and the
  // response headers, the object "_httpheaders".

  public HttpRequest request = new HttpRequest();
  private final MailRecord feedInfo = new MailRecord();
  private final ResponseHeaders headers = new ResponseHeaders();

  public MailRecord getFeedInfo() {
    return feedInfo;
  }

  /** An object of the response by name: "_httpheaders" the headers; others are null. */
  public ResponseHeaders getObject(String name) {
    // Compared ignoring case; every other name gives null.
    return "_httpheaders".equalsIgnoreCase(name) ? headers : null;
  }

  private static class TextResource implements ResourceHandle {
    private final ResourceInfo info;

    TextResource(String path, String text) {
      info = new ResourceInfo(path, text);
    }

    @Override
    public ResourceInfo getInfo() {
      return info;
    }

    @Override
    public void close(RequestContext context) {
    }
  }
}
