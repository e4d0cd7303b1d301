/*
 * Expands a script value by scanning its text once. Each [ ... ] is cut out by closing, resolved
 * by expression to a first value or a quoted literal, then passed left to right through the
 * pipe-separated formatters looked up in the static FORMATTERS table. split and unquote keep
 * quoted text intact, so a | , or ] inside quotes does not end a part. Formatters are shared by
 * every instance and registered once, when the class loads.
 */
package TeltaRen;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A script value: literal text in which [name] stands for the value of an attribute (name or
 * item.name; a quoted name is a literal), optionally passed through formatters:
 * [name | iif(1, yes, no) | nulltoempty].
 */
public class AttributeValue {
  /** The formatters, by the name a script calls them. */
  static final Hashtable<String, StringFunction> FORMATTERS = new Hashtable<String, StringFunction>();

  static {
    FORMATTERS.put("iif", new IifFunction());
    FORMATTERS.put("nulltoempty", new NullToEmptyFunction());
    FORMATTERS.put("occurrences", new StringOccurrenceCounter());
    FORMATTERS.put("mode", new ModeCalculator());
  }

  private final String text;
  private final TagElement element;

  public AttributeValue(String text, TagElement element) {
    this.text = text;
    this.element = element;
  }

  public String evaluate(RequestContext context) throws ProcessingException {
    // Text that is null or has no [ is returned as is, without being scanned.
    if (text == null || text.indexOf('[') < 0) return text;
    StringBuilder out = new StringBuilder();
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      // Only \[ and \] are escapes; any other backslash is copied through unchanged.
      if (c == '\\' && i + 1 < text.length() && (text.charAt(i + 1) == '[' || text.charAt(i + 1) == ']')) {
        out.append(text.charAt(i + 1));
        i += 2;
      } else if (c == '[') {
        // close is the first ] outside quotes, so [a | iif(1, ']', x)] ends at the last bracket. A
        // null result adds nothing to the output.
        int close = closing(i);
        String value = expression(text.substring(i + 1, close).trim(), context);
        if (value != null) out.append(value);
        i = close + 1;
      } else {
        out.append(c);
        i++;
      }
    }
    return out.toString();
  }

  private int closing(int open) throws TagException {
    char quote = 0;
    for (int k = open + 1; k < text.length(); k++) {
      char c = text.charAt(k);
      if (quote != 0) {
        if (c == quote) quote = 0;
      } else if (c == '\'' || c == '"') {
        quote = c;
      } else if (c == ']') {
        return k;
      }
    }
    // An unclosed [ fails the whole value rather than being copied as text.
    throw new TagException(element == null ? "value" : element.getTagName(), "Missing ] in " + text + ".", element);
  }

  private String expression(String expr, RequestContext context) throws ProcessingException {
    List<String> parts = split(expr, '|');
    String first = parts.get(0).trim();
    String[] values;
    // A part starting with a quote is a literal: its first and last characters are dropped without
    // checking that they match.
    if (first.length() > 1 && (first.charAt(0) == '\'' || first.charAt(0) == '"')) {
      values = new String[] { first.substring(1, first.length() - 1) };
    } else {
      values = context.getValues(first);
    }
    // Only the first value is kept for output; it is null when the attribute has none.
    String value = values.length == 0 ? null : values[0];
    for (int k = 1; k < parts.size(); k++) {
      String call = parts.get(k).trim();
      int paren = call.indexOf('(');
      String name = (paren < 0 ? call : call.substring(0, paren)).trim();
      String[] args = new String[0];
      if (paren >= 0) {
        // Arguments run from the ( to the last ), or to the end when no ) follows. For iif(1, yes,
        // no) this gives the three arguments 1, yes and no.
        String inner = call.substring(paren + 1, call.lastIndexOf(')') < paren ? call.length() : call.lastIndexOf(')'));
        List<String> list = inner.trim().length() == 0 ? new ArrayList<String>() : split(inner, ',');
        args = new String[list.size()];
        for (int a = 0; a < args.length; a++) args[a] = unquote(list.get(a).trim());
      }
      // Names are lowercased before lookup, so IIF and iif both find the formatter.
      StringFunction formatter = FORMATTERS.get(name.toLowerCase());
      if (formatter == null) throw new TagException(element == null ? "value" : element.getTagName(), "Unknown formatter " + name + ".", element);
      // The first formatter receives every value of the attribute; each later one receives only
      // the previous formatter's result.
      value = formatter.evaluate(k == 1 ? values : new String[] { value }, args);
    }
    return value;
  }

  private static String unquote(String s) {
    // Quotes are removed only when the first and last characters are the same quote.
    if (s.length() > 1 && (s.charAt(0) == '\'' || s.charAt(0) == '"') && s.charAt(s.length() - 1) == s.charAt(0)) return s.substring(1, s.length() - 1);
    return s;
  }

  /** Splits at the separator outside quotes. */
  private static List<String> split(String s, char separator) {
    // A separator inside quotes is kept as text. There is always at least one part, so splitting
    // an empty string gives one empty part.
    List<String> parts = new ArrayList<String>();
    char quote = 0;
    int start = 0;
    for (int k = 0; k < s.length(); k++) {
      char c = s.charAt(k);
      if (quote != 0) {
        if (c == quote) quote = 0;
      } else if (c == '\'' || c == '"') {
        quote = c;
      } else if (c == separator) {
        parts.add(s.substring(start, k));
        start = k + 1;
      }
    }
    parts.add(s.substring(start));
    return parts;
  }
}
