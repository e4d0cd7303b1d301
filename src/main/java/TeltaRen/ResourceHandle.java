package TeltaRen;

/** An opened script: its text and where it lives. */
interface ResourceHandle {
  ResourceInfo getInfo();

  /**
   * loadTemplate calls this even when parsing the text fails.
   */
  void close(RequestContext context) throws ProcessingException;
}
