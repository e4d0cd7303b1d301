/*
 * Models one node of a parsed script tree. The constructor links each new element into its
 * parent's children in the order the elements are created. processChildren runs the Tag handlers
 * of the children in that order, and holds back those that are FinallyElement handlers until the
 * others have finished or failed.
 */
package TeltaRen;

import java.util.Enumeration;
import java.util.Vector;

/** One element of a parsed script: its name, attributes, children and handler. */
public class TagElement {
  private final String tagName;
  private final TagElement parent;
  private final Vector<TagElement> children = new Vector<TagElement>();
  final Vector<Attribute> attributes = new Vector<Attribute>();
  final ScriptTemplate template;
  final int position;
  Object handler;

  TagElement(String tagName, TagElement parent, ScriptTemplate template, int position) {
    this.tagName = tagName;
    this.parent = parent;
    this.template = template;
    this.position = position;
    // Registering here makes the order of the children the order in which they were built, and
    // processBody relies on that order.
    if (parent != null) parent.children.add(this);
  }

  public String getTagName() {
    return tagName;
  }

  public TagElement getParent() {
    return parent;
  }

  public Vector<TagElement> getChildren() {
    return children;
  }

  public String getAttribute(String name) {
    for (Attribute a : attributes) {
      if (a.getName().equalsIgnoreCase(name)) return a.getValue();
    }
    return null;
  }

  /** Runs the children in order; finally children run afterwards, whatever happened. */
  void processChildren(RequestContext context) throws ProcessingException {
    try {
      processBody(context);
    } finally {
      processFinally(context);
    }
  }

  void processBody(RequestContext context) throws ProcessingException {
    for (Enumeration<TagElement> e = children.elements(); e.hasMoreElements();) {
      TagElement child = e.nextElement();
      // A child whose handler is not a Tag, null included, is skipped without error.
      if (child.handler instanceof Tag && !(child.handler instanceof FinallyElement)) ((Tag)child.handler).process(context);
    }
  }

  /**
   * This runs from the finally block, so an exception thrown here replaces one that the body
   * threw.
   */
  void processFinally(RequestContext context) throws ProcessingException {
    for (TagElement child : children) {
      if (child.handler instanceof FinallyElement) ((Tag)child.handler).process(context);
    }
  }
}
