package TeltaRen;

import java.util.Hashtable;
import java.util.Map;

/** What evaluating a query needs besides the rows: the functions by name and the parameter values. */
public class ExecutionContext
{
  private final Map<String, SqlFunction> functions = new Hashtable<String, SqlFunction>();
  private final Map<String, Object> parameters = new Hashtable<String, Object>();

  public ExecutionContext()
  {
    // Every context starts with CosineFunction registered.
    register(new CosineFunction());
  }

  public void register(SqlFunction function)
  {
    // Stored under the upper-cased name, so a later function of the same name replaces the earlier
    // one, whatever its case.
    functions.put(function.getName().toUpperCase(), function);
  }

  /** The function of that name, case ignored, or null. */
  public SqlFunction getFunction(String name)
  {
    return name == null ? null : functions.get(name.toUpperCase());
  }

  /** Gives a value to a parameter, named "@name", or by the index of a ? ("0" for the first). */
  public void setParameter(String name, Object value)
  {
    // Null is stored as the NULL marker because a Hashtable rejects null values.
    parameters.put(name.toUpperCase(), value == null ? NULL : value);
  }

  boolean hasParameter(String name)
  {
    return parameters.containsKey(name.toUpperCase());
  }

  Object getParameter(String name)
  {
    Object value = parameters.get(name.toUpperCase());
    // Both an unset parameter and one set to null give null here. hasParameter tells the two
    // apart.
    return value == NULL ? null : value;
  }

  private static final Object NULL = new Object();
}
