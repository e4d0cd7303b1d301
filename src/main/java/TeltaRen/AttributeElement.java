/*
 * Builds a conditional check tag from a parsed element and decides at request time whether it
 * passes. The constructor reads the element's attributes. At request time, evaluate either tests a
 * literal value or hands off to the inherited attribute check.
 */
package TeltaRen;

import java.util.Enumeration;

public class AttributeElement extends ConditionalTag
{
    public AttributeElement(TagElement element)
        throws TagException
    {
        name = null;
        valueAttr = null;
        this.element = element;
        name = TAG_NAME.resolve(this.element);
        operand = null;
        // Attribute names match case-insensitively, and any name other than attr, item, action or
        // value throws with the tag name.
        for(Enumeration e = this.element.attributes.elements(); e.hasMoreElements();)
        {
            Attribute attribute = (Attribute)e.nextElement();
            String attributeName = attribute.getName();
            String attributeValue = attribute.getValue();
            if(attributeName.equalsIgnoreCase("attr"))
            {
                attr = new AttributeValue(attributeValue, this.element);
            } else
            if(attributeName.equalsIgnoreCase("item"))
            {
                item = new AttributeValue(attributeValue, this.element);
            } else
            if(attributeName.equalsIgnoreCase("action"))
            {
                action = attributeValue;
            } else
            {
                if(!attributeName.equalsIgnoreCase("value"))
                    throw new TagException(name, "Unknown attribute " + attributeName + ".", this.element);
                valueAttr = new AttributeValue(attributeValue, this.element);
            }
        }

        // The check type is fixed here, and no attribute sets it.
        checkType = "hasvalue";
        // Exactly one of attr and value is required, so giving neither or both throws.
        if(attr == null && valueAttr == null)
            throw new TagException(name, "Attribute 'attr' or 'value' must be specified for " + name + ".", this.element);
        if(valueAttr != null && attr != null)
            throw new TagException(name, "If 'value' is specified 'attr' may not be specfied in " + name + ".", this.element);
        else
            return;
    }

    @Override
    protected boolean test(RequestContext context)
        throws ProcessingException
    {
        return evaluate(this, context);
    }

    public static boolean evaluate(AttributeElement element, RequestContext context)
        throws ProcessingException
    {
        // Without a value attribute, the decision goes to the shared ConditionalTag check.
        if(element.valueAttr == null)
            return ConditionalTag.check(element, context);
        String value = element.valueAttr.evaluate(context);
        // The evaluated value passes unless it is null, empty or 'false' in any case, so 'FALSE'
        // fails while '0' or 'no' pass.
        return value != null && !value.equals("") && !value.equalsIgnoreCase("false");
    }

    @Override
    public String getName()
    {
        return name;
    }

    static final TagName TAG_NAME = new TagName("check", "rsb:check", "api:check", "arc:check");
    private String name;
    private AttributeValue valueAttr;

}
