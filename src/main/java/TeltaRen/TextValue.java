package TeltaRen;

/**
 * A mutable text field, empty until set.
 */
public class TextValue
{
  /**
   * Never null: the value starts empty, and clear() resets it to empty.
   */
  private String value = "";

  public String get()
  {
    return this.value;
  }

  public void clear()
  {
    this.value = "";
  }
}
