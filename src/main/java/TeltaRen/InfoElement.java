package TeltaRen;

import java.util.ArrayList;
import java.util.List;

/**
 * rsb:info: the title and description of a script, its columns (attr), inputs and outputs, each
 * an item of the element's attributes (name, desc, xs:type, required, default, ...). When it
 * runs it gives missing inputs their defaults, refuses a missing required input, and turns a
 * Blob or stream given to a streaminput input into the stream object "stream:" + name.
 */
public class InfoElement implements Tag {
  static final TagName TAG_NAME = new TagName("info", "rsb:info", "api:info", "arc:info");
  private final TagElement element;
  private final List<MailRecord> columns = new ArrayList<MailRecord>();
  private final List<MailRecord> inputs = new ArrayList<MailRecord>();
  private final List<MailRecord> outputs = new ArrayList<MailRecord>();

  InfoElement(TagElement element) {
    this.element = element;
    for (TagElement child : element.getChildren()) {
      MailRecord record = new MailRecord();
      for (Attribute a : child.attributes) record.put(a.getName(), a.getValue());
      // Tag names match in any case. Children other than attr, input and output are dropped.
      String kind = child.getTagName().toLowerCase();
      if (kind.equals("attr")) columns.add(record);
      else if (kind.equals("input")) inputs.add(record);
      else if (kind.equals("output")) outputs.add(record);
    }
  }

  public String getTitle() {
    return element.getAttribute("title");
  }

  public String getDescription() {
    // description wins when both description and desc are set.
    return element.getAttribute("description") != null ? element.getAttribute("description") : element.getAttribute("desc");
  }

  /** Another attribute of the info element, e.g. other:ishidden. */
  public String getAttribute(String name) {
    return element.getAttribute(name);
  }

  public List<MailRecord> getColumns() {
    return columns;
  }

  public List<MailRecord> getInputs() {
    return inputs;
  }

  public List<MailRecord> getOutputs() {
    return outputs;
  }

  @Override
  public void process(RequestContext context) throws ProcessingException {
    context.setPosition(element.position);
    MailRecord input = context.getInput();
    for (MailRecord in : inputs) {
      String name = in.get("name");
      // An unnamed input or the wildcard * names no single value, so it gets no default, stream or
      // required check.
      if (name == null || name.equals("*")) continue;
      // A default replaces an empty value as well as a missing one.
      if (StringUtil.isNullOrEmpty(input.get(name)) && in.get("default") != null) input.put(name, in.get("default"));
      // Runs after the default is applied and only when an object is present under the input's
      // name.
      if (StringUtil.toBoolean(in.get("streaminput"), false) && input.getObject(name) != null) {
        try {
          input.putObject("stream:" + name, new BlobToStreamConverter().convert(input.getObject(name), context));
        } catch (ProcessingException e) {
          throw e;
        } catch (Exception e) {
          throw new ProcessingException(name, StringUtil.getMessage(e));
        }
      }
      // Checked last, so a default can satisfy a required input before it fails.
      if (StringUtil.toBoolean(in.get("required"), false) && StringUtil.isNullOrEmpty(input.get(name)))
        throw ErrorMessages.newMissingColumnsError("The input '{0}' is required.", name, name);
    }
  }
}
