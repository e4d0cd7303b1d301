package TeltaRen;

/** The body of a fetched message: its content, the text shown for it, its headers and those of its attachments, and their Content-IDs. */
public class BodyInfo {
  public String content;
  public String displayText;
  public String headers;
  public String attachmentHeaders;
  public String contentIds;

  /**
   * Stores each argument as given, without checks, so any field may be null.
   */
  public BodyInfo(String content, String displayText, String headers, String attachmentHeaders, String contentIds) {
    this.content = content;
    this.displayText = displayText;
    this.headers = headers;
    this.attachmentHeaders = attachmentHeaders;
    this.contentIds = contentIds;
  }
}
