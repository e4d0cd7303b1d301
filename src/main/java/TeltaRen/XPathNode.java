/*
 * Builds an ordered tree of named nodes carrying text, linking each child to its parent and to its
 * neighbouring siblings, and resolves paths against it. Children are appended through addChild,
 * which keeps the sibling links, the child count and lastChild that the lookups read. selectPath
 * and selectNode each consume one token per call and recurse into the found node for the next
 * token, returning null once a step finds nothing. They differ in the first step and in whether
 * numeric predicates count from one or from zero. A node reached through a predicate records its
 * position in index.
 */
package TeltaRen;

import java.util.StringTokenizer;
import java.util.Vector;

public class XPathNode extends BaseNode
{
  private XPathNode parent;
  private XPathNode previousSibling;
  private XPathNode nextSibling;
  private XPathNode firstChild;
  private XPathNode lastChild;
  /**
   * Kept as a mutable buffer so that setText overwrites it in place; clone gives each copy its own
   * buffer.
   */
  StringBuffer text = new StringBuffer();

  int depth;
  int position;
  int originalDepth;

  /**
   * Counts every child added, whatever its name; the numeric predicate bounds are checked against
   * this total.
   */
  private int childCount = 0;

  private String nodeName = "";
  /**
   * Written here only by the path lookups, with the position that a predicate selected.
   */
  private int index = 0;
  private int order = 0;
  public XPathNode()
  {
  }

  public XPathNode(XPathNode parent, int depth) {
    this(parent, "", depth);
  }

  public XPathNode(XPathNode parent, String name, int depth) {
    this.nodeName = name;
    this.parent = parent;
    this.depth = depth;
    // originalDepth starts equal to depth.
    this.originalDepth = depth;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public String getNodeName() {
    return this.nodeName;
  }

  public void setNodeName(String name) {
    this.nodeName = name;
  }

  public XPathNode getParent() {
    return this.parent;
  }

  public int getChildCount() {
    return this.childCount;
  }

  public Vector getChildren()
  {
    // Returns detached copies that hold only name, depth and text; their parent is null and they
    // have no children, so changing them leaves this tree unchanged.
    Vector children = new Vector(this.childCount);

    XPathNode child = this.firstChild;
    while (child != null) {
      XPathNode copy = new XPathNode(null, child.nodeName, child.depth);
      copy.setText(child.getText());
      children.add(copy);
      child = child.nextSibling;
    }

    return children;
  }

  // Walks the path tokens; a step may carry a numeric predicate or a last() / last()-n predicate.
  public XPathNode selectPath(StringTokenizer tokenizer, boolean includeSelf, boolean zeroBased)
  {
    int bracketPos = 0;
    int remaining = 0;

    XPathNode node = null;
    // Each call consumes exactly one token; an exhausted tokenizer makes nextToken throw.
    String step = tokenizer.nextToken();

    if (step.equals(".")) {
      node = this;
    }
    else if (step.equals("..")) {
      node = this.parent;
    }
    else {
      String predicate = "";

      if ((bracketPos = step.indexOf('[')) > -1) {
        // A '[' with no later ']' makes the whole path resolve to null.
        if (step.indexOf(']', bracketPos) < 0) return null;
        predicate = step.substring(bracketPos + 1, step.indexOf(']', bracketPos)).trim();

        step = step.substring(0, bracketPos).trim();
      }

      // With no predicate, or when there are no children, the first child with a matching name is
      // taken. With includeSelf the child search is skipped, and only this node is tried below.
      if ((predicate.length() <= 0) || (this.firstChild == null))
      {
        if (!includeSelf) {
          node = this.firstChild;

          while ((node != null) && (!node.matchesName(step)))
          {
            node = node.nextSibling;
          }
        }
      }
      else
      {
        if (!isDigits(predicate))
        {
          int dashPos;
          if (predicate.startsWith("last()"))
          {
            // "last()-2" skips two matching siblings counted from the end. "last()-" acts like
            // last() because an empty offset counts as digits and parses to 0.
            if ((dashPos = predicate.indexOf('-')) > -1) {
              String offsetText = predicate.substring(dashPos + 1).trim();

              if (!isDigits(offsetText))
              {
                return null;
              }

              remaining = parseIndex(offsetText);
            }

            node = this.lastChild;

            // index receives the total child count minus the offset, for example 5 children with
            // last()-1 give 4, whichever sibling matched.
            int lastPosition = node.parent.childCount - remaining;

            while (node != null)
            {
              if (node.matchesName(step))
              {
                if (remaining == 0)
                {
                  break;
                }

                remaining--;
              }

              node = node.previousSibling;
            }

            if (node != null) node.index = lastPosition;
          }
          else
          {
            return null;
          }
        }
        else
        {
          remaining = parseIndex(predicate);

          if (zeroBased)
          {
            // zeroBased moves the count to one-based, so item[0] becomes the first match.
            remaining++;
          }

          // The bound counts all children, not only matching ones. With 3 children, [4] fails
          // here, while [3] may still find no third match and yield null.
          if ((remaining < 1) || (remaining > this.childCount))
          {
            return null;
          }

          if (!includeSelf) {
            for (node = this.firstChild; node != null; node = node.nextSibling)
            {
              if (node.matchesName(step))
              {
                remaining--;
              }

              // For item[2] the loop stops at the second child named item; children with other
              // names are passed without counting.
              if (remaining == 0)
              {
                break;
              }

            }

            // index records the predicate as written, before any zeroBased shift.
            if (node != null) node.index = parseIndex(predicate);
          }
          else if (remaining != 1)
          {
            return null;
          }

        }

      }

    }

    // With includeSelf, a step that names this node resolves to this node, overriding any child
    // found above.
    if ((includeSelf) && (matchesName(step)))
    {
      node = this;
    }

    if ((tokenizer.hasMoreTokens()) && (node != null))
    {
      // Later steps pass false, so they always search children and never this node.
      node = node.selectPath(tokenizer, false, zeroBased);
    }

    return node;
  }

  // Resolves the next step of the path relative to this node; numeric predicates are zero-based here.
  public XPathNode selectNode(StringTokenizer path)
  {
    int bracketPos = 0;
    int remaining = 0;

    XPathNode node = null;
    String step = path.nextToken();
    // "@" and "$" both mean this node; ".." gives null, which ends the lookup.
    if ((step.equals("@")) || (step.equals("$"))) {
      node = this;
    }
    else if (step.equals(".."))
    {
      node = null;
    }
    else
    {
      String predicate = "";

      if ((bracketPos = step.indexOf("[")) > -1) {
        if (step.indexOf("]", bracketPos) < 0) return null;
        predicate = step.substring(bracketPos + 1, step.indexOf("]", bracketPos)).trim();

        step = step.substring(0, bracketPos).trim();
      }

      if ((predicate.length() <= 0) || (this.firstChild == null))
      {
        node = this.firstChild;

        while ((node != null) && (!node.matchesName(step)))
        {
          node = node.nextSibling;
        }
      }
      else
      {
        if (!isDigits(predicate))
        {
          int dashPos;
          if (predicate.startsWith("last()"))
          {
            if ((dashPos = predicate.indexOf("-")) > -1) {
              String offsetText = predicate.substring(dashPos + 1).trim();

              if (!isDigits(offsetText))
              {
                return null;
              }

              remaining = parseIndex(offsetText);
            }

            node = this.lastChild;

            int lastPosition = node.parent.childCount - remaining;

            while (node != null)
            {
              if (node.matchesName(step))
              {
                if (remaining == 0)
                {
                  break;
                }

                remaining--;
              }

              node = node.previousSibling;
            }

            if (node != null) node.index = lastPosition;
          }
          else
          {
            return null;
          }
        }
        else
        {
          remaining = parseIndex(predicate);

          // Valid positions run from 0 to childCount - 1, counted over all children.
          if ((remaining < 0) || (remaining >= this.childCount))
          {
            return null;
          }

          node = this.firstChild;
          while (node != null)
          {
            if (node.matchesName(step))
            {
              remaining--;
            }

            // Stopping below zero makes [0] the first match: for item[1], the count reaches 0 at
            // the first item and -1 at the second, where the loop stops.
            if (remaining < 0)
            {
              break;
            }

            node = node.nextSibling;
          }

          if (node != null) node.index = parseIndex(predicate);
        }

      }

    }

    if ((path.hasMoreTokens()) && (node != null))
    {
      node = node.selectNode(path);
    }

    return node;
  }

  public boolean matchesName(String name)
  {
    // An empty name or "*" matches any node; otherwise names compare ignoring case, so "Item"
    // matches "ITEM".
    if ((name.length() == 0) || (name.equals("*")))
    {
      return true;
    }

    return this.nodeName.equalsIgnoreCase(name);
  }

  private static boolean isDigits(String value)
  {
    // An empty string counts as digits.
    boolean digits = true;

    for (int j = 0; j < value.length(); j++) {
      char c = value.charAt(j);

      if (!Character.isDigit(c)) {
        digits = false;
        break;
      }
    }

    return digits;
  }

  private static int parseIndex(String value) {
    // Builds the value digit by digit, so "42" gives 4 and then 42; values beyond the int range
    // wrap around.
    int result = 0;

    for (int k = 0; k < value.length(); k++) {
      int digit = value.charAt(k) - '0';

      result = result * 10 + digit;
    }

    return result;
  }

  public void addChild(XPathNode child) {
    child.parent = this;

    // Passing the current lastChild as the anchor makes addChild append at the end, or fall
    // through to prependChild when the list is empty.
    insertAfter(this.lastChild, child);
  }

  private void insertAfter(XPathNode previous, XPathNode node)
  {
    // The count rises before linking, whichever branch runs.
    this.childCount += 1;

    // An empty list or a null anchor sends the node to prependChild, which puts it at the front.
    if ((this.firstChild == null) || (this.lastChild == null) || (previous == null))
    {
      prependChild(node);
    }
    else {
      // The old follower is read before previous.nextSibling is overwritten; otherwise it would be
      // lost.
      XPathNode following = previous.nextSibling;

      previous.nextSibling = node;
      node.previousSibling = previous;
      node.nextSibling = following;

      if (following == null)
      {
        this.lastChild = node;
      }
    }
  }

  /**
   * Links the node as the first child; only an empty list sets both ends to
   * it.
   */
  private void prependChild(XPathNode node)
  {
    if (this.firstChild == null) {
      this.firstChild = (this.lastChild = node);
      node.nextSibling = (node.previousSibling = null);
    }
    else {
      node.nextSibling = this.firstChild;
      this.firstChild.previousSibling = node;
      this.firstChild = node;
    }
  }

  public String getText()
  {
    return this.text.toString();
  }

  public void setText(String value)
  {
    // Clearing and then appending replaces any earlier text; StringBuffer appends a null value as
    // the text "null".
    this.text.setLength(0);
    this.text.append(value);
  }

  public Object clone() throws CloneNotSupportedException {
    XPathNode copy = (XPathNode) super.clone();
    // Giving the copy its own buffer means setText on either node leaves the other's text
    // unchanged.
    copy.text = new StringBuffer(this.text);
    return copy;
  }
}
