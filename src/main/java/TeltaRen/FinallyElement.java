package TeltaRen;

import java.util.Enumeration;

/**
 * Finally block that may only appear directly inside try, loop, call or script tags.
 */
public class FinallyElement implements Tag
{

    public FinallyElement(TagElement element)
        throws TagException
    {
        name = null;
        this.element = element;
        name = TAG_NAME.resolve(this.element);
        TagValidator.checkElement(this.element.getParent());
        if(!TryElement.TAG_NAME.matches(this.element.getParent().getTagName()) && !LoopElement.TAG_NAME.matches(this.element.getParent().getTagName()) && !CallElement.TAG_NAME.matches(this.element.getParent().getTagName()) && !ScriptElement.TAG_NAME.matches(this.element.getParent().getTagName()))
            throw new TagException(getName(), getName() + " is not allowed as a child of " + this.element.getParent().getName() + ".", this.element);
        else
            return;
    }

    @Override
    public void execute(RequestContext requestContext)
        throws ProcessingException
    {
        requestContext.setLocation(element.location);
        requestContext.enter(this);
        // On failure the error is reported to the context and rethrown; exit runs either way so
        // enter and exit stay paired.
        try
        {
            for(Enumeration enumeration = element.getChildren().elements(); enumeration.hasMoreElements();)
            {
                TagElement child = (TagElement)enumeration.nextElement();
                Tag tag = (Tag)child.handler;
                // Children with no handler are skipped.
                if(tag != null)
                    tag.execute(requestContext);
            }
        }
        catch(ProcessingException pe)
        {
            requestContext.handleError(this, pe);
            throw pe;
        }
        finally
        {
            requestContext.exit(this);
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
