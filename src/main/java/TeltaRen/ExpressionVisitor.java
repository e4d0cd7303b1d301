/*
 * Walks an expression tree depth first. It calls visitIdentifier on each named node and recurses
 * into function arguments, both sides of comparisons, compound conditions and IN lists. The walk
 * discards what the recursive calls return, so a replacement node returned by an override never
 * reaches its parent.
 */
package TeltaRen;

/**
 * Walks an expression tree: visitExpression sees every node, visitIdentifier every named node (column or
 * function); a node returned without the base visit is not walked further.
 */
public class ExpressionVisitor
{
  public Expression visit(Expression expression) throws Exception
  {
    return visitExpression(expression);
  }

  protected Expression visitExpression(Expression expression) throws Exception
  {
    if (expression instanceof NamedExpression)
      visitIdentifier((NamedExpression)expression);
    // A function node is named and also has children, so it gets visitIdentifier and then each
    // argument.
    if (expression instanceof FunctionExpression)
      for (Expression e : ((FunctionExpression)expression).getArguments())
        visitExpression(e);
    else if (expression instanceof ComparisonCondition)
    {
      visitExpression(((ComparisonCondition)expression).getLeft());
      visitExpression(((ComparisonCondition)expression).getRight());
    }
    else if (expression instanceof CompoundCondition)
    {
      // A compound condition may lack a left operand, so the left is visited only when present;
      // the right is always visited.
      if (((CompoundCondition)expression).getLeft() != null)
        visitExpression(((CompoundCondition)expression).getLeft());
      visitExpression(((CompoundCondition)expression).getRight());
    }
    else if (expression instanceof InCondition)
    {
      visitExpression(((InCondition)expression).getLeft());
      for (Expression e : ((InCondition)expression).getValues())
        visitExpression(e);
    }
    // Other node kinds, such as constants, have no children here and are returned as they are.
    return expression;
  }

  protected NamedExpression visitIdentifier(NamedExpression identifier) throws Exception
  {
    return identifier;
  }
}
