package TeltaRen;

/** Turns a parameter value into the form an input takes. */
interface ValueConverter {
  /**
   * May throw any exception. The caller decides how a failed conversion is reported.
   */
  Object convert(Object value, RequestContext context) throws Exception;
}
