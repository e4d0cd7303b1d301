/*
 * Holds an error's code, category, message and string properties. They are set either by a
 * constructor or step by step through Builder. Builder returns its single instance from build, so
 * setter calls made after build still change that object.
 */
package TeltaRen;

import java.text.MessageFormat;
import java.util.Hashtable;

/** What an error says: its code, category, message and named properties. */
public class ErrorInfo {
  private int code;
  /**
   * Stays DATA_SOURCE unless the category constructor or Builder sets another category.
   */
  private ErrorCategory category = ErrorCategory.DATA_SOURCE;
  private String source;
  private String message;
  private final Hashtable<String, String> properties = new Hashtable<String, String>();

  public ErrorInfo(String message) {
    this.message = message;
  }

  public ErrorInfo(ErrorCategory category, int code, String message) {
    this.category = category;
    this.code = code;
    this.message = message;
  }

  ErrorInfo(String source, String message) {
    this.source = source;
    this.message = message;
  }

  public int getCode() { return code; }
  public ErrorCategory getCategory() { return category; }
  public String getMessage() { return message; }
  public String getProperty(String name) { return properties.get(name); }

  public static class Builder {
    private final ErrorInfo info = new ErrorInfo(null);

    public Builder setCode(int code) { info.code = code; return this; }
    public Builder setCategory(ErrorCategory category) { info.category = category; return this; }

    /** Translates msg into the default language, then puts args into its {0}, {1}, … places. */
    public Builder setMessage(MessageTranslator translator, String msg, Object... args) {
      String text = translator == null ? msg : translator.translate(Languages.DEFAULT, msg);
      // Quotes are doubled so MessageFormat prints them literally. For example, "can't open {0}"
      // with "x.txt" gives "can't open x.txt". With no args, the text is used unchanged.
      info.message = (args == null || args.length == 0) ? text : MessageFormat.format(text.replace("'", "''"), args);
      return this;
    }

    public Builder addProperty(String name, String value) {
      // Null values are skipped because Hashtable rejects them.
      if (value != null) info.properties.put(name, value);
      return this;
    }

    public ErrorInfo build() { return info; }
  }
}
