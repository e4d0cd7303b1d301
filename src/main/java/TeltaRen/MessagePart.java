package TeltaRen;

/**
 * One part of a message: its IMAP part id, size, content type, disposition ("attachment", "inline"
 * or "") and file name, and the data kept for it (a content or where it was saved).
 */
public class MessagePart {
  /**
   * Every text field starts as "" rather than null, and size starts at 0 until it is set.
   */
  public String id = "";
  public long size;
  public String contentType = "";
  public String disposition = "";
  public String fileName = "";
  public String data = "";

  public MessagePart() {
  }

  /**
   * data stays "" until setData is called.
   */
  public MessagePart(String id, long size, String contentType, String disposition, String fileName) {
    this.id = id;
    this.size = size;
    this.contentType = contentType;
    this.disposition = disposition;
    this.fileName = fileName;
  }

  public void setData(String data) {
    this.data = data;
  }
}
