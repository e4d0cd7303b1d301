package TeltaRen;

/** The names of the try tag, a parent that finally accepts. */
class TryElement {
  /**
   * Matching ignores case. resolve falls back to "try", the first name.
   */
  static final TagName TAG_NAME = new TagName("try", "rsb:try", "api:try", "arc:try");
}
