package TeltaRen;

/** A tag that runs its children only when its test holds. */
public abstract class ConditionalTag implements Tag {
  protected TagElement element;
  protected AttributeValue attr;
  protected AttributeValue item;
  protected AttributeValue operand;
  protected String action;
  protected String checkType;

  protected abstract boolean test(RequestContext context) throws ProcessingException;

  public abstract String getName();

  @Override
  public void process(RequestContext context) throws ProcessingException {
    // The position is set before the test, so an error raised by it points at this tag.
    context.setPosition(element.position);
    context.enterTag(this);
    try {
      if (test(context)) element.processChildren(context);
    } catch (ProcessingException e) {
      context.reportError(this, e);
      // The error is reported and rethrown. exitTag runs whether the test or the children fail.
      throw e;
    } finally {
      context.exitTag(this);
    }
  }

  /**
   * The attribute named by attr, in the item named by item (or "item.attr", or the input item):
   * "hasvalue" holds when it has a non-empty value, "equals" when its value equals the operand,
   * ignoring case.
   */
  static boolean check(ConditionalTag tag, RequestContext context) throws ProcessingException {
    String name = tag.attr.evaluate(context);
    // Without item, the attribute name is looked up as given. With item "msg" and attr "from",
    // "msg.from" is read.
    String[] values = context.getValues(tag.item == null ? name : tag.item.evaluate(context) + "." + name);
    // Only the first value counts; no value fails both checks.
    String value = values.length == 0 ? null : values[0];
    // Any checkType other than "equals" works as "hasvalue".
    if ("equals".equals(tag.checkType)) return value != null && value.equalsIgnoreCase(tag.operand.evaluate(context));
    return value != null && value.length() > 0;
  }
}
