/*
 * Implements a break tag that takes no attributes: the constructor rejects any attribute, and
 * process always throws BreakSignal for an enclosing tag to catch.
 */
package TeltaRen;

public class BreakTag implements Tag{
	
	static final TagName tagInfo = new TagName("break", "rsb:break", "api:break" , "arc:break");

	private String label = null;

	private TagElement element;
	
	public BreakTag(TagElement element) throws TagException{
		this.element = element;
		label = tagInfo.resolve(element);
		if(element.attributes != null && element.attributes.size() != 0) {
			throw new TagException(getLabel(), getLabel()+" should not have any attributes.", this.element);
		}
	}

	@Override
	public void process(RequestContext c) throws ProcessingException{
		c.setPosition(element.position);
		c.enterTag(this);
		try {
			
			// The finally block still calls exitTag, so every enterTag above is matched by an exit
			// while the signal propagates.
			throw new BreakSignal(this.element);
		} finally {
			c.exitTag(this);
		}
	}
	
	public String getLabel(){
		return label;
	}
}
