/*
 * Builds an equals test from a tag's attributes. attr and value are required, item is optional,
 * and any other attribute is rejected. test passes the stored values to the shared check, with the
 * check type "equals".
 */
package TeltaRen;

/** rsb:equals attr="name" value="text" [item="item"]: runs its children when the attribute has that value. */
class EqualsElement extends ConditionalTag {
  static final TagName TAG_NAME = new TagName("equals", "rsb:equals", "api:equals", "arc:equals");
  private final String name;

  EqualsElement(TagElement element) throws TagException {
    this.element = element;
    // The resolved tag name is used in every error message and is returned by getName.
    name = TAG_NAME.resolve(element);
    checkType = "equals";
    // Attribute names match case-insensitively. A repeated attribute overwrites the earlier one.
    for (Attribute attribute : element.attributes) {
      if (attribute.getName().equalsIgnoreCase("attr")) attr = new AttributeValue(attribute.getValue(), element);
      else if (attribute.getName().equalsIgnoreCase("item")) item = new AttributeValue(attribute.getValue(), element);
      else if (attribute.getName().equalsIgnoreCase("value")) operand = new AttributeValue(attribute.getValue(), element);
      else throw new TagException(name, "Unknown attribute " + attribute.getName() + ".", element);
    }
    if (attr == null || operand == null) throw new TagException(name, "Attributes 'attr' and 'value' must be specified for " + name + ".", element);
  }

  @Override
  protected boolean test(RequestContext context) throws ProcessingException {
    return check(this, context);
  }

  @Override
  public String getName() {
    return name;
  }
}
