package TeltaRen;

import java.util.List;

/** One side of a comparison as ConnectionStringParser.resolveComparison reads it: a column, or a value. */
public class OperandInfo
{
  /** The value as given; null for the column side. */
  public String rawValue;
  private String text;
  private ColumnInfo column;
  private List<String> values;

  /** The column's name, or the value's text. */
  public String getText()
  {
    return text;
  }

  public ColumnInfo getColumn()
  {
    return column;
  }

  /** The values of a list; null for a single value. */
  public List<String> getValues()
  {
    return values;
  }

  /**
   * Package-private, so only classes in this package fill an operand.
   */
  void set(String text, ColumnInfo column)
  {
    this.text = text;
    this.column = column;
  }
}
