package TeltaRen;

/** The names one tag is known by, with and without its prefixes. */
class TagName {
  private final String[] names;

  /**
   * Give at least one name, since resolve falls back to names[0].
   */
  TagName(String... names) {
    this.names = names;
  }

  boolean matches(String tagName) {
    for (String name : names) {
      if (name.equalsIgnoreCase(tagName)) return true;
    }
    return false;
  }

  /** The name the element uses, when it is one of these; else the first name. */
  String resolve(TagElement element) {
    // Keeps the element's own spelling, so "RSB:TRY" stays "RSB:TRY", because matching ignores
    // case.
    return matches(element.getTagName()) ? element.getTagName() : names[0];
  }
}
