package TeltaRen;

/** The names of the loop tag, a parent that finally accepts. */
class LoopElement {
  /**
   * Any of the four spellings names the same tag.
   */
  static final TagName TAG_NAME = new TagName("loop", "rsb:loop", "api:loop", "arc:loop");
}
