package TeltaRen;

/** One header value of a message as sent and as decoded. */
public class HeaderInfo {
  public String original;
  public String decoded;

  /**
   * Public mutable fields; nothing here checks either value for null.
   */
  public HeaderInfo(String original, String decoded) {
    this.original = original;
    this.decoded = decoded;
  }
}
