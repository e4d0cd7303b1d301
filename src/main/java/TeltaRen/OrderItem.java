package TeltaRen;

/** One item of ORDER BY. */
public class OrderItem
{
  private final Expression expression;
  private final boolean descending;

  public OrderItem(Expression expression, boolean descending)
  {
    this.expression = expression;
    this.descending = descending;
  }

  public Expression getExpression()
  {
    return expression;
  }

  public boolean isDescending()
  {
    return descending;
  }
}
