/*
 * Holds one ORDER BY item: the expression sorted on and its sort order, both fixed at
 * construction.
 */
package TeltaRen;

/** One item of ORDER BY. */
public class OrderItem
{
  private final Expression expression;
  private final SortOrder order;

  public OrderItem(Expression expression, SortOrder order)
  {
    this.expression = expression;
    this.order = order;
  }

  public Expression getExpression()
  {
    return expression;
  }

  public SortOrder getOrder()
  {
    return order;
  }
}
