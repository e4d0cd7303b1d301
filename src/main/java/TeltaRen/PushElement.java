/*
 * Adds rows to the running script's results: with op, each row the operation named by op yields
 * for a new input; otherwise a copy of the named item.
 */
package TeltaRen;

/** rsb:push item="item" pushes that item as a row of the script; rsb:push op="name" pushes each row of the op. */
class PushElement implements Tag {
  static final TagName TAG_NAME = new TagName("push", "rsb:push", "api:push", "arc:push");
  private final TagElement element;
  private final String item;
  private final String op;

  PushElement(TagElement element) throws TagException {
    this.element = element;
    item = element.getAttribute("item");
    op = element.getAttribute("op");
    // At least one of the two attributes must be present; when both are, op is used and item is
    // ignored.
    if (item == null && op == null) throw new TagException(TAG_NAME.resolve(element), "Attribute 'item' or 'op' must be specified.", element);
  }

  @Override
  public void process(final RequestContext context) throws ProcessingException {
    context.setPosition(element.position);
    if (op != null) {
      MailRecord input = context.newOperationInput();
      // The operation is looked up by its name together with the connection's Protocol property.
      input.execute(OperationRegistry.find(op, context.getProperty("Protocol"), input), new RowHandler() {
        @Override
        public void processResult(MailRecord row) {
          context.pushRow(row);
        }
      });
    } else if (context.getItem(item) != null) {
      // A new record is filled, so the pushed row is separate from the item.
      MailRecord row = new MailRecord();
      row.putAll(context.getItem(item));
      context.pushRow(row);
    }
  }
}
