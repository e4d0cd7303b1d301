package TeltaRen;

/**
 * rsb:script: the whole script, or with method="GET|POST|MERGE|DELETE" a part that runs only for
 * those methods. A break stops it.
 */
class ScriptElement implements Tag {
  static final TagName TAG_NAME = new TagName("script", "rsb:script", "api:script", "arc:script");
  private final TagElement element;
  private final String method;

  ScriptElement(TagElement element) {
    this.element = element;
    this.method = element.getAttribute("method");
  }

  @Override
  public void process(RequestContext context) throws ProcessingException {
    // Without a method attribute the script runs for every method. With one, it runs only when the
    // request's method is listed.
    if (method != null && !runsFor(context.getMethod())) return;
    context.setPosition(element.position);
    context.enterTag(this);
    // A break ends this script without an error. Any other failure is reported with this tag and
    // then passed on. exitTag runs on every path.
    try {
      element.processChildren(context);
    } catch (BreakSignal b) {
      // break ends the script
    } catch (ProcessingException e) {
      context.reportError(this, e);
      throw e;
    } finally {
      context.exitTag(this);
    }
  }

  private boolean runsFor(String requested) {
    // Methods may be separated by '|' or ','. They are matched ignoring case and surrounding
    // spaces, so "get, POST" matches POST.
    for (String m : method.split("[|,]")) {
      if (m.trim().equalsIgnoreCase(requested)) return true;
    }
    return false;
  }
}
