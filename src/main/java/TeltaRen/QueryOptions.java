package TeltaRen;

import java.util.LinkedHashMap;
import java.util.Map;

/** The options a SET statement names, with their values. */
public class QueryOptions
{
  private final Map<String, String> values = new LinkedHashMap<String, String>();

  public Map<String, String> getValues()
  {
    return values;
  }
}
