package TeltaRen;

import java.util.Vector;

/**
 * A fetched message as ImapConnector lists it: the envelope values, the recipients as full lists
 * ("\"Name\" <address>; ...") and as name and address lists, its parts, and the body once fetched
 * (empty until then).
 */
public class MessageInfo {
  public String id;
  public String subject;
  public String date;
  public String from;
  public String to;
  public String cc;
  public String bcc;
  public long size;
  /**
   * Flags, labels, threadId and msgId stay null until they are set.
   */
  public String flags;
  public String attachments;
  public Vector parts;
  public String toName;
  public String toEmail;
  public String ccName;
  public String ccEmail;
  public String labels;
  public String threadId;
  public String msgId;
  /**
   * Five empty strings, so the body can be read before setBody without a null check.
   */
  public BodyInfo body = new BodyInfo("", "", "", "", "");

  /** to is the To value of the fetch event; the to field takes toList, like cc and bcc. */
  public MessageInfo(String id, String subject, String date, String to, String from, long size, String attachments, Vector parts,
      String toName, String toEmail, String ccName, String ccEmail, String toList, String ccList, String bccList) {
    this.id = id;
    this.subject = subject;
    this.date = date;
    this.from = from;
    // to, cc and bcc all take the full lists, e.g. "\"Name\" <address>; ...".
    this.to = toList;
    this.size = size;
    this.attachments = attachments;
    this.parts = parts;
    this.toName = toName;
    this.toEmail = toEmail;
    this.ccName = ccName;
    this.ccEmail = ccEmail;
    this.cc = ccList;
    this.bcc = bccList;
  }

  /**
   * Stays null until this is called.
   */
  public void setMsgId(String msgId) {
    this.msgId = msgId;
  }

  public void setLabels(String labels) {
    this.labels = labels;
  }

  public void setThreadId(String threadId) {
    this.threadId = threadId;
  }

  public void setBody(BodyInfo body) {
    this.body = body;
  }
}
