package TeltaRen;

/** The plain text of an HTML body: tags dropped, line breaks kept, common entities decoded. */
public class TextBuilder {
  private String text = "";

  /** Settings of the client's thread handling; they change nothing here. */
  public String config(String setting) {
    return "";
  }

  public void setText(String html) {
    String s = html == null ? "" : html;
    // Script and style blocks are removed with their contents first, so their text never survives
    // the general tag strip.
    s = s.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "");
    // Breaks and closing block tags become CRLF before the tags are dropped, so the line structure
    // survives.
    s = s.replaceAll("(?i)<br\\s*/?>", "\r\n").replaceAll("(?i)</(p|div|tr|h[1-6]|li)>", "\r\n");
    s = s.replaceAll("<[^>]*>", "");
    // &amp; is decoded last, so "&amp;lt;" ends as "&lt;" and not "<".
    s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    text = s.trim();
  }

  public String getText() {
    return text;
  }
}
