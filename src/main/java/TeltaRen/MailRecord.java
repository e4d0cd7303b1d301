package TeltaRen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An item: named attributes, each holding one or more text values, compared case-insensitively,
 * plus named objects. It is the script's input and out items, an op's input and the rows an op
 * writes; a name ending in '#' adds a value instead of replacing.
 */
public class MailRecord {
  /**
   * All three maps are keyed by the lower-cased name. This one maps that key to the name as it was
   * given.
   */
  private final Map<String, String> names = new LinkedHashMap<String, String>();
  private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
  private final Map<String, Object> objects = new LinkedHashMap<String, Object>();
  private RowHandler rowHandler;
  private MailRecord row;
  /**
   * Null until trackWrites is called; put records names only after that.
   */
  private java.util.Set<String> writes;

  public String get(String name) {
    List<String> list = values.get(key(name));
    // Only the first value; null when the name is missing or has no values.
    return list == null || list.isEmpty() ? null : list.get(0);
  }

  public void put(String name, String value) {
    // put("To#","a") then put("To#","b") gives two values; a later put("To","c") leaves "c" alone.
    boolean add = name.endsWith("#");
    if (add) name = name.substring(0, name.length() - 1);
    List<String> list = values.get(key(name));
    if (list == null || !add) {
      list = new ArrayList<String>();
      values.put(key(name), list);
      // A replace stores the new spelling of the name; an add keeps the spelling already stored.
      names.put(key(name), name);
    }
    list.add(value);
    // Records the stored name, so "To#" is recorded as "To".
    if (writes != null) writes.add(names.get(key(name)));
  }

  public int count(String name) {
    List<String> list = values.get(key(name));
    return list == null ? 0 : list.size();
  }

  public String getItem(String name, int index) {
    List<String> list = values.get(key(name));
    // An index past the end gives null; a negative index throws.
    return list == null || index >= list.size() ? null : list.get(index);
  }

  public String[] getValues(String name) {
    List<String> list = values.get(key(name));
    // A missing name gives an empty array, never null.
    return list == null ? new String[0] : list.toArray(new String[0]);
  }

  public void remove(String name) {
    // An object stored under the same name is left in place.
    values.remove(key(name));
    names.remove(key(name));
  }

  /** The attribute names in the order they were first set, in the case they were first given. */
  public String[] getNames() {
    return names.values().toArray(new String[0]);
  }

  public Object getObject(String name) {
    return objects.get(key(name));
  }

  public void putObject(String name, Object value) {
    objects.put(key(name), value);
  }

  /** Copies the attributes and objects of another item into this one, replacing same names. */
  public void putAll(MailRecord other) {
    for (String name : other.getNames()) {
      // The list is copied, so later adds on either item do not reach the other.
      values.put(key(name), new ArrayList<String>(other.values.get(key(name))));
      names.put(key(name), name);
    }
    // Only the map entries are copied; the objects themselves are shared.
    objects.putAll(other.objects);
  }

  /** The output row being filled; commitRow hands it on and starts the next. */
  public MailRecord currentRow() {
    // Created on first use, so an op that commits nothing creates no row.
    if (row == null) row = new MailRecord();
    return row;
  }

  public void commitRow() throws ProcessingException {
    MailRecord done = currentRow();
    // Cleared before the handler runs, so the next row starts empty even if the handler throws.
    row = null;
    if (rowHandler != null) rowHandler.processResult(done);
  }

  /** Runs an op with this item as its input; the rows it commits go to the handler. */
  public void execute(MailOperation op, RowHandler handler) throws ProcessingException {
    // The outer handler is saved and restored, so an op run inside another op sends its rows to
    // its own handler.
    RowHandler saved = rowHandler;
    rowHandler = handler;
    try {
      op.execute(this);
    } finally {
      rowHandler = saved;
      // A row that was filled but never committed is dropped.
      row = null;
    }
  }

  /** From now on, remembers the names that put writes. */
  public void trackWrites() {
    writes = new java.util.LinkedHashSet<String>();
  }

  /** The names written since trackWrites or the last call, forgetting them. */
  public String[] takeWrites() {
    if (writes == null) return new String[0];
    // Copied before clearing, so each name is given out only once.
    String[] names = writes.toArray(new String[0]);
    writes.clear();
    return names;
  }

  private static String key(String name) {
    return name.toLowerCase();
  }

  // Rows written by a response writer (CsvResponseWriter)

  /** The attribute names as getNames gives them, those of one prefix ("rss" for rss:title) when one is given; sorted when sort is set. */
  public java.util.Vector<String> getColumnNames(String prefix, boolean sort) {
    java.util.Vector<String> list = new java.util.Vector<String>();
    for (String name : getNames()) {
      // The prefix is matched whatever its case and must end in ':': "rss" matches "RSS:title" but
      // not "rssfeed".
      if (prefix == null || name.toLowerCase().startsWith(prefix.toLowerCase() + ":")) list.add(name);
    }
    if (sort) java.util.Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
    return list;
  }

  /** The values of an attribute as one text, several joined by commas; none is null, or "" when emptyIfNone is set. */
  public String getValues(String name, boolean emptyIfNone) {
    List<String> list = values.get(key(name));
    if (list == null || list.isEmpty()) return emptyIfNone ? "" : null;
    // Commas inside values are not escaped, and a null value appears as "null".
    return String.join(",", list);
  }

  // Mailbox tables (MailConnector): one value of several

  /** Sets the value at index of the name, adding values up to it. */
  public void setValueAt(String name, String value, int index) {
    while (count(name) <= index) put(name + "#", null);
    // Calling setValueAt("To","x",2) on an empty name gives [null, null, "x"].
    values.get(key(name)).set(index, value);
  }
}
