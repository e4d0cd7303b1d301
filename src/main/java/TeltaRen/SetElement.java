/*
 * Sets one attribute of the input item, or of a named item, each time the element runs. The attr,
 * value and item attributes are read once at construction and evaluated again on every run.
 */
package TeltaRen;

/** rsb:set attr="name" value="text" [item="item"]: sets an attribute; a name ending in '#' adds a value. */
class SetElement implements Tag {
  static final TagName TAG_NAME = new TagName("set", "rsb:set", "api:set", "arc:set");
  private final TagElement element;
  private final AttributeValue attr;
  private final AttributeValue value;
  private final AttributeValue item;

  SetElement(TagElement element) throws TagException {
    this.element = element;
    String name = element.getAttribute("attr");
    if (name == null) throw new TagException(TAG_NAME.resolve(element), "Attribute 'attr' must be specified.", element);
    attr = new AttributeValue(name, element);
    // A missing value attribute sets the empty string.
    value = new AttributeValue(element.getAttribute("value") == null ? "" : element.getAttribute("value"), element);
    item = element.getAttribute("item") == null ? null : new AttributeValue(element.getAttribute("item"), element);
  }

  @Override
  public void process(RequestContext context) throws ProcessingException {
    context.setPosition(element.position);
    String name = attr.evaluate(context);
    if (item != null) {
      String itemName = item.evaluate(context);
      // A missing item is created empty first. Without it, setValue's itemOf would not find the
      // prefix and would write "item.attr" into the input item.
      if (context.getItem(itemName) == null) context.setItem(itemName, new MailRecord());
      name = itemName + "." + name;
    }
    context.setValue(name, value.evaluate(context));
  }
}
