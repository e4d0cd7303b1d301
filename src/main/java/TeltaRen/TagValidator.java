package TeltaRen;

class TagValidator {
  /** A tag that must sit inside another one refuses to stand at the top. */
  static void checkElement(TagElement parent) throws TagException {
    // A null parent means the element stands at the top of the script. No element is passed, so
    // the message carries no line.
    if (parent == null) throw new TagException("script", "The tag must be inside another tag.", null);
  }
}
