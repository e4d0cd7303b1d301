package TeltaRen;

/** An error in a script element; the message names the element and its line. */
public class TagException extends ProcessingException {
  public TagException(String tagName, String message, TagElement element) {
    super(tagName, element == null ? message : message + " (" + tagName + ", line " + element.position + ")");
  }
}
