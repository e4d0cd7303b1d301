/*
 * Splits one request string into a name, an optional index and an optional value, and converts the
 * value on demand. Parse errors from ValueParser come out as an unchecked DataException with the
 * same code.
 */
package TeltaRen;

/**
 * One configuration request, "Name" or "Name[index]" to read a setting, "Name=value" or
 * "Name[index]=value" to set it.
 */
public class ConfigRequest
{
  private final String name;
  private final int index;
  private final String value;

  public ConfigRequest(String request)
  {
    int eq = request.indexOf('=');
    String key = (eq < 0 ? request : request.substring(0, eq)).trim();
    // Only the key is trimmed, so the value keeps its spaces. 'A=' gives an empty value that is
    // not null, so isGet is false.
    value = eq < 0 ? null : request.substring(eq + 1);
    int bracket = key.indexOf('[');
    if (bracket < 0) {
      name = key;
      index = -1;
    }
    else {
      name = key.substring(0, bracket).trim();
      // For example, 'Items[ 2 ]' gives index 2; an index of -1 means none was given.
      index = Integer.parseInt(key.substring(bracket + 1, key.indexOf(']', bracket)).trim());
    }
  }

  /** The setting's name, compared ignoring case. */
  public boolean is(String settingName)
  {
    return name.equalsIgnoreCase(settingName);
  }

  public boolean isGet()
  {
    return value == null;
  }

  public int getIndex()
  {
    return index;
  }

  public String getValue()
  {
    return value;
  }

  public boolean getBoolValue()
  {
    try {
      return ValueParser.parseBooleanValue(value);
    }
    catch (ProcessingException ex) {
      throw new DataException(ex.getCode(), ex.getMessage());
    }
  }

  public int getIntValue()
  {
    try {
      return ValueParser.parseIntValue(value);
    }
    catch (ProcessingException ex) {
      throw new DataException(ex.getCode(), ex.getMessage());
    }
  }
}
