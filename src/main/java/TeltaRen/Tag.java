package TeltaRen;

/** The handler of one script element. */
public interface Tag {
  /**
   * Failures surface as ProcessingException. TagException is one kind.
   */
  void process(RequestContext context) throws ProcessingException;
}
