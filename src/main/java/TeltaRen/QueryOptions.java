package TeltaRen;

import java.util.LinkedHashMap;
import java.util.Map;

/** The options a SET statement names, with their values. */
public class QueryOptions
{
  /**
   * Keeps the options in the order the SET statement gave them.
   */
  private final Map<String, String> values = new LinkedHashMap<String, String>();

  public Map<String, String> getValues()
  {
    return values;
  }

  /** The value of the option, by its name ignoring case; null when it is not given. */
  public String getString(OptionKey option)
  {
    // Null whenever the option is absent, whatever the case of its stored name.
    return ConnectionStringParser.find(values, option.name());
  }

  public boolean getBoolean(OptionKey option, boolean defaultValue)
  {
    // An absent option gives defaultValue.
    return StringUtil.toBoolean(getString(option), defaultValue);
  }

  /** The hints given for the statements, the value of the option Hints (such as BULK_DELETE); null when none. */
  public String getHints(SelectStatement statement)
  {
    return ConnectionStringParser.find(values, "Hints");
  }
}
