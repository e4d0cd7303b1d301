package TeltaRen;

/**
 * The whole body of the message a session fetched last, for a message without a matching text part:
 * its content type, file name, whether it is text (text/...) and whether it is base64-encoded.
 */
public class PartInfo {
  public String contentType;
  public String fileName;
  public boolean isText;
  public boolean isEncoded;

  public static PartInfo of(ImapSession session) {
    PartInfo info = new PartInfo();
    info.contentType = session.bodyType;
    info.fileName = session.bodyFileName;
    // Both tests need bodyType and bodyEncoding to be non-null. The type test is case-sensitive;
    // the encoding test is not.
    info.isText = session.bodyType.startsWith("text/");
    info.isEncoded = session.bodyEncoding.equalsIgnoreCase("base64");
    return info;
  }
}
