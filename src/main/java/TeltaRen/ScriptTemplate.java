/*
 * Parses script text into a tree of TagElements with a hand-written scanner, then attaches a Tag
 * handler to each recognized element. process runs the root's handler against a RequestContext,
 * and getInfo looks for the info element among the root's children. Both read root, so they work
 * only on a template returned by parse. While scanning, the reader keeps the element currently
 * open and a running line count, which is passed to each new element.
 */
package TeltaRen;

/**
 * A parsed script. The parser is lenient: attribute values may be unquoted and prefixes need no
 * declaration; text between elements, comments and processing instructions are skipped.
 */
public class ScriptTemplate {
  final String directory;
  private TagElement root;

  private ScriptTemplate(String directory) {
    this.directory = directory;
  }

  public static ScriptTemplate parse(String text, String directory) throws ProcessingException {
    ScriptTemplate template = new ScriptTemplate(directory);
    template.root = template.read(text);
    // Text with no element outside comments and declarations leaves top null and is rejected here.
    if (template.root == null) throw new ProcessingException("script", "The script has no element.");
    createHandlers(template.root);
    return template;
  }

  /** The info element's handler, or null when the script has none. */
  public InfoElement getInfo() {
    // Only the root's direct children are searched, so an info element nested deeper is not found.
    for (TagElement child : root.getChildren()) {
      if (child.handler instanceof InfoElement) return (InfoElement)child.handler;
    }
    return null;
  }

  public void process(RequestContext context) throws ProcessingException {
    ((Tag)root.handler).process(context);
  }

  /**
   * Only the first element opened is returned. An element opened after that one has closed gets a
   * null parent, so it is not part of the returned tree.
   */
  private TagElement read(String s) throws ProcessingException {
    TagElement top = null;
    TagElement current = null;
    int line = 1;
    int i = 0;
    while (i < s.length()) {
      int lt = s.indexOf('<', i);
      if (lt < 0) break;
      // Adds the newlines between the previous stopping point and this '<'.
      line += count(s, i, lt);
      if (s.startsWith("<!--", lt)) {
        // An unterminated comment or declaration runs to the end of the text, because end maps a
        // missing terminator to s.length().
        i = end(s, s.indexOf("-->", lt), 3);
      } else if (s.startsWith("<?", lt) || s.startsWith("<!", lt)) {
        i = end(s, s.indexOf('>', lt), 1);
      } else if (s.startsWith("</", lt)) {
        int gt = s.indexOf('>', lt);
        String name = s.substring(lt + 2, gt < 0 ? s.length() : gt).trim();
        // A close tag returns to the parent of the nearest open ancestor with that name, ignoring
        // case, which also closes any elements left open in between. For example, in <a><b></a>
        // both are closed and current becomes a's parent. A name that matches no open element
        // changes nothing.
        for (TagElement e = current; e != null; e = e.getParent()) {
          if (e.getTagName().equalsIgnoreCase(name)) {
            current = e.getParent();
            break;
          }
        }
        i = end(s, gt, 1);
      } else {
        int p = lt + 1;
        int start = p;
        while (p < s.length() && !Character.isWhitespace(s.charAt(p)) && s.charAt(p) != '>' && s.charAt(p) != '/') p++;
        TagElement element = new TagElement(s.substring(start, p), current, this, line);
        if (top == null) top = element;
        // A '/' anywhere among the attributes marks the element self-closing, so it never becomes
        // current and takes no children.
        boolean closed = false;
        while (p < s.length()) {
          char c = s.charAt(p);
          if (Character.isWhitespace(c)) {
            if (c == '\n') line++;
            p++;
          } else if (c == '>') {
            p++;
            break;
          } else if (c == '/') {
            closed = true;
            p++;
          } else {
            int n = p;
            while (p < s.length() && "=>/".indexOf(s.charAt(p)) < 0 && !Character.isWhitespace(s.charAt(p))) p++;
            String name = s.substring(n, p);
            while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
            String value = "";
            // An attribute with no '=' keeps the empty value; for example, <x flag> gives flag="".
            if (p < s.length() && s.charAt(p) == '=') {
              p++;
              while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
              char q = p < s.length() ? s.charAt(p) : ' ';
              int v;
              // Quoted values may span lines and hold '>' or '/'. A missing closing quote takes
              // the rest of the text.
              if (q == '"' || q == '\'') {
                v = ++p;
                while (p < s.length() && s.charAt(p) != q) p++;
                value = s.substring(v, Math.min(p, s.length()));
                // The whitespace loop never sees newlines inside a quoted value, so they are
                // counted here.
                line += count(s, v, Math.min(p, s.length()));
                p++;
              } else {
                v = p;
                // An unquoted value stops at whitespace, at '>', or at a '/' directly before '>'.
                // So a/b stays whole, while v/> ends before the slash.
                while (p < s.length() && s.charAt(p) != '>' && !Character.isWhitespace(s.charAt(p))
                    && !(s.charAt(p) == '/' && p + 1 < s.length() && s.charAt(p + 1) == '>')) p++;
                value = s.substring(v, p);
              }
            }
            // Values are entity-decoded; names are kept as written, and a repeated name is added
            // again.
            element.attributes.add(new Attribute(name, decode(value)));
          }
        }
        if (!closed) current = element;
        i = p;
      }
    }
    return top;
  }

  private static int end(String s, int found, int length) {
    return found < 0 ? s.length() : found + length;
  }

  private static int count(String s, int from, int to) {
    int lines = 0;
    for (int k = from; k < to; k++) {
      if (s.charAt(k) == '\n') lines++;
    }
    return lines;
  }

  private static String decode(String value) {
    if (value.indexOf('&') < 0) return value;
    // &amp; is replaced last so that &amp;lt; decodes to &lt; and not to <.
    return value.replace("&quot;", "\"").replace("&apos;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
  }

  /** Gives each element its handler, parents first; elements that are no tag keep none. */
  private static void createHandlers(TagElement element) throws ProcessingException {
    String name = element.getTagName();
    // The checks run in a fixed order and the first match wins. Only an unmatched name starting
    // with rsb: aborts parsing; any other unknown element keeps no handler, but its children are
    // still visited.
    if (ScriptElement.TAG_NAME.matches(name)) element.handler = new ScriptElement(element);
    else if (InfoElement.TAG_NAME.matches(name)) element.handler = new InfoElement(element);
    else if (SetElement.TAG_NAME.matches(name)) element.handler = new SetElement(element);
    else if (CallElement.TAG_NAME.matches(name)) element.handler = new CallElement(element);
    else if (PushElement.TAG_NAME.matches(name)) element.handler = new PushElement(element);
    else if (EqualsElement.TAG_NAME.matches(name)) element.handler = new EqualsElement(element);
    else if (AttributeElement.TAG_NAME.matches(name)) element.handler = new AttributeElement(element);
    else if (BreakTag.tagInfo.matches(name)) element.handler = new BreakTag(element);
    else if (FinallyElement.TAG_NAME.matches(name)) element.handler = new FinallyElement(element);
    else if (IncludeFile.tagInfo.matches(name)) element.handler = new IncludeFile(element);
    else if (name.toLowerCase().startsWith("rsb:")) throw new TagException(name, "Unknown tag " + name + ".", element);
    // The elements inside info are read by info itself.
    if (element.handler instanceof InfoElement) return;
    // Every handler is built before anything runs, so an unknown rsb: tag outside info fails the
    // whole parse up front.
    for (TagElement child : element.getChildren()) createHandlers(child);
  }
}
