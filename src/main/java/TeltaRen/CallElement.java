package TeltaRen;

import java.util.ArrayList;
import java.util.List;

/**
 * rsb:call op="name" out="item" ignoreprefix="p1,p2": runs the op with the input item; for each
 * row it gives, the row becomes the out item (names with a listed prefix lose it) and the
 * children run. A break stops the rows; finally children run once at the end.
 */
class CallElement implements Tag {
  static final TagName TAG_NAME = new TagName("call", "rsb:call", "api:call", "arc:call");
  private final TagElement element;
  private final String op;
  private final String out;
  private final String[] prefixes;

  CallElement(TagElement element) throws TagException {
    this.element = element;
    op = element.getAttribute("op");
    if (op == null) throw new TagException(TAG_NAME.resolve(element), "Attribute 'op' must be specified.", element);
    // Without out, rows go to the item _out.
    out = element.getAttribute("out") == null ? "_out" : element.getAttribute("out");
    String ignore = element.getAttribute("ignoreprefix");
    // Each prefix is trimmed when compared, so "p1, p2" matches as "p1,p2" does.
    prefixes = ignore == null ? new String[0] : ignore.split(",");
  }

  @Override
  public void process(RequestContext context) throws ProcessingException {
    context.setPosition(element.position);
    context.enterTag(this);
    try {
      // All rows are collected before any child runs, so the children run after the op has
      // finished.
      final List<MailRecord> rows = new ArrayList<MailRecord>();
      MailRecord input = context.newOperationInput();
      input.execute(OperationRegistry.find(op, context.getProperty("Protocol"), input), new RowHandler() {
        @Override
        public void processResult(MailRecord row) {
          rows.add(row);
        }
      });
      for (MailRecord row : rows) {
        context.setItem(out, withoutPrefixes(row));
        try {
          element.processBody(context);
        } catch (BreakSignal b) {
          // A break ends the rows of this call only; it is not passed on.
          break;
        }
      }
    } catch (ProcessingException e) {
      // The error is reported here and still thrown on.
      context.reportError(this, e);
      throw e;
    } finally {
      // Nested so exitTag runs even when the finally children throw.
      try {
        element.processFinally(context);
      } finally {
        context.exitTag(this);
      }
    }
  }

  private MailRecord withoutPrefixes(MailRecord row) {
    MailRecord item = new MailRecord();
    item.putAll(row);
    // Loops over row, not item, since item loses names inside the loop.
    for (String name : row.getNames()) {
      int colon = name.indexOf(':');
      for (String prefix : prefixes) {
        // Only a name with text before its colon can match: with prefix p1, p1:id becomes id#.
        if (colon > 0 && name.substring(0, colon).equalsIgnoreCase(prefix.trim())) {
          item.remove(name);
          // Every value of the name moves to the new name.
          for (String value : row.getValues(name)) item.put(name.substring(colon + 1) + "#", value);
        }
      }
    }
    return item;
  }
}
