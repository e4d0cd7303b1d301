/*
 * Builds a mail node with four children and checks XPathNode path lookups by name, by position, by
 * last() arithmetic and by wildcard. Names match ignoring case, so the children to, TO and to (a,
 * c, d) form one group. selectPath starts with the root's own name, while selectNode starts below
 * the root.
 */
package TeltaRen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.StringTokenizer;

import org.junit.jupiter.api.Test;

class XPathNodeTest {

  private static XPathNode child(XPathNode parent, String name, String text) {
    XPathNode node = new XPathNode(parent, name, 1);
    node.setText(text);
    parent.addChild(node);
    return node;
  }

  @Test
  void selectsChildrenByNameAndPosition() {
    XPathNode root = new XPathNode(null, "mail", 0);
    child(root, "to", "a");
    child(root, "cc", "b");
    child(root, "TO", "c");
    child(root, "to", "d");

    // With the last argument false, positions count from one: the second to-child is c.
    assertEquals("c", root.selectPath(new StringTokenizer("mail/to[2]", "/"), true, false).getText());
    // With the last argument true, positions count from zero, so [1] is again c.
    assertEquals("c", root.selectPath(new StringTokenizer("mail/to[1]", "/"), true, true).getText());
    // There are three to-children, so last() is 3 and 3-1 picks the second one, c.
    assertEquals("c", root.selectPath(new StringTokenizer("mail/to[last()-1]", "/"), true, false).getText());
    assertEquals("b", root.selectPath(new StringTokenizer("mail/*[2]", "/"), true, false).getText());
    // Here $ stands for the root, and to without an index takes the first match, a.
    assertEquals("a", root.selectNode(new StringTokenizer("$/to", "/")).getText());
    assertEquals("c", root.selectNode(new StringTokenizer("to[1]", "/")).getText());
    assertNull(root.selectNode(new StringTokenizer("to[4]", "/")));
    // There is only one cc, so [2] is out of range, and last()-1 is 0, which selects nothing.
    assertNull(root.selectPath(new StringTokenizer("mail/cc[2]", "/"), true, false));
    assertNull(root.selectPath(new StringTokenizer("mail/cc[last()-1]", "/"), true, false));
    assertNull(root.selectNode(new StringTokenizer("cc[1]", "/")));
    assertNull(root.selectNode(new StringTokenizer("cc[last()-1]", "/")));
    // Lookups never add nodes: the root still has the four children it was given.
    assertEquals(4, root.getChildCount());
  }
}
