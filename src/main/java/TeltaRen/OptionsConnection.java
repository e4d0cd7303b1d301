package TeltaRen;

import java.util.Map;

/** A connection that takes the options of a SET statement. */
public interface OptionsConnection
{
  /**
   * Receives the options of one SET statement as name and value pairs.
   */
  void applyOptions(Map<String, String> values) throws ProcessingException;
}
