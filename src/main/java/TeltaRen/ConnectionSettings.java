package TeltaRen;

import java.util.LinkedHashMap;
import java.util.Map;

/** The settings an op takes from its connection (ConnectionSettingsLoader); names ignore case. */
public class ConnectionSettings {
  private final Map<String, String> names = new LinkedHashMap<String, String>();
  private final Map<String, String> values = new LinkedHashMap<String, String>();

  public void set(String name, String value) {
    // Keys are lower-cased, so "User" and "user" share one entry, and getNames returns the
    // spelling of the last set.
    names.put(name.toLowerCase(), name);
    values.put(name.toLowerCase(), value);
  }

  public String get(String name) {
    // Lookup lower-cases too, so any spelling finds the entry; an unset name gives null.
    return values.get(name.toLowerCase());
  }

  public String[] getNames() {
    return names.values().toArray(new String[0]);
  }

  // ScriptEvaluator: the settings of no connection, and a copy that later changes do not reach.

  public static final ConnectionSettings DEFAULT = new ConnectionSettings();

  public ConnectionSettings copy() {
    ConnectionSettings copy = new ConnectionSettings();
    copy.names.putAll(names);
    copy.values.putAll(values);
    return copy;
  }
}
