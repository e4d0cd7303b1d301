package TeltaRen;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The header of a message being built: From, To, Cc, Date and the Importance (1 high, 2 normal,
 * 3 low), Priority (1 normal, 2 urgent, 3 non-urgent) and Sensitivity (1 personal, 2 private,
 * 3 company-confidential) headers; 0 leaves a header out.
 */
public class MessageBuilder {
  /**
   * Empty by default, so a header that was never set is left out. A null set here makes getHeaders
   * throw on length().
   */
  private String from = "";
  private String to = "";
  private String cc = "";
  private int importance;
  private int priority;
  private int sensitivity;

  /** Settings of the client's socket layer; a builder opens no socket, so they change nothing. */
  public String config(String setting) {
    // Every setting gives "".
    return "";
  }

  public void setFrom(String from) {
    this.from = from;
  }

  public void setTo(String to) {
    this.to = to;
  }

  public void setCc(String cc) {
    this.cc = cc;
  }

  public void setImportance(int importance) {
    this.importance = importance;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public void setSensitivity(int sensitivity) {
    this.sensitivity = sensitivity;
  }

  /** The header lines, each ended by CRLF; address lists given with ';' are written with ','. */
  public String getHeaders() {
    StringBuilder h = new StringBuilder();
    if (from.length() > 0) h.append("From: ").append(from).append("\r\n");
    // "a@x;b@y" becomes "a@x,b@y".
    if (to.length() > 0) h.append("To: ").append(to.replace(';', ',')).append("\r\n");
    if (cc.length() > 0) h.append("Cc: ").append(cc.replace(';', ',')).append("\r\n");
    // Locale.US keeps the day and month names in English, as the Date header requires. Z writes
    // the offset, e.g. +0100.
    h.append("Date: ").append(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date())).append("\r\n");
    // The code indexes the table: 1 to 3 name a value, 0 or below leaves the header out, and above
    // 3 throws.
    if (importance > 0) h.append("Importance: ").append(new String[] { "", "High", "Normal", "Low" }[importance]).append("\r\n");
    if (priority > 0) h.append("Priority: ").append(new String[] { "", "normal", "urgent", "non-urgent" }[priority]).append("\r\n");
    if (sensitivity > 0) h.append("Sensitivity: ").append(new String[] { "", "Personal", "Private", "Company-Confidential" }[sensitivity]).append("\r\n");
    return h.toString();
  }
}
