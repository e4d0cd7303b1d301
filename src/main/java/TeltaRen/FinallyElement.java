/*
 * Handles a finally tag. At construction it checks that its parent is a try, loop, call or script
 * tag. At request time it runs its child tags in order inside an enter/exit pair on the request
 * context.
 */
package TeltaRen;

import java.util.Enumeration;

public class FinallyElement implements Tag
{

    public FinallyElement(TagElement element)
        throws TagException
    {
        name = null;
        this.element = element;
        name = TAG_NAME.resolve(this.element);
        TagValidator.checkElement(this.element.getParent());
        // Any other parent tag throws, and the message names both tags.
        if(!TryElement.TAG_NAME.matches(this.element.getParent().getTagName()) && !LoopElement.TAG_NAME.matches(this.element.getParent().getTagName()) && !CallElement.TAG_NAME.matches(this.element.getParent().getTagName()) && !ScriptElement.TAG_NAME.matches(this.element.getParent().getTagName()))
            throw new TagException(getName(), getName() + " is not allowed as a child of " + this.element.getParent().getTagName() + ".", this.element);
        else
            return;
    }

    @Override
    public void process(RequestContext requestContext)
        throws ProcessingException
    {
        requestContext.setPosition(element.position);
        requestContext.enterTag(this);
        try
        {
            for(Enumeration enumeration = element.getChildren().elements(); enumeration.hasMoreElements();)
            {
                TagElement child = (TagElement)enumeration.nextElement();
                Tag tag = (Tag)child.handler;
                // Children without a handler are skipped.
                if(tag != null)
                    tag.process(requestContext);
            }
        }
        catch(ProcessingException pe)
        {
            // A failure is reported against this tag and then rethrown, so the caller still sees
            // it. exitTag runs on every path.
            requestContext.reportError(this, pe);
            throw pe;
        }
        finally
        {
            requestContext.exitTag(this);
        }
    }

    public String getName()
    {
        return name;
    }

    static final TagName TAG_NAME = new TagName("finally", "rsb:finally", "api:finally", "arc:finally");
    private String name;
    private TagElement element;

}
