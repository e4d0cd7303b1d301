package TeltaRen;

/** One attribute of a script element, its value as written (entities decoded). */
public class Attribute {
  private final String name;
  private final String value;

  /**
   * Created only within the package; the value is kept as decoded.
   */
  Attribute(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
