/*
 * Walks an expression tree and records whether it contains an unquoted, unqualified function or
 * aggregate name, or any named expression with a special name. isClean is true only when neither
 * has been seen. Both flags only ever switch on, so one instance reports across every tree it
 * visits.
 */
package TeltaRen;

class SpecialTokenDetector extends ExpressionVisitor
{
  private boolean foundFunction = false;
  private boolean foundSpecial = false;

  public boolean isClean()
  {
    return (!this.foundFunction) && (!this.foundSpecial);
  }

  @Override
  protected NamedExpression visitIdentifier(NamedExpression identifier)
    throws Exception
  {
    if ((identifier != null) && (!identifier.isQuoted()) && (!identifier.isQualified())) {
      String name = identifier.getName();

      if ((SqlKeywords.isFunctionName(name)) || (SqlKeywords.isAggregateName(name))) {
        this.foundFunction = true;

        return identifier;
      }
    }

    return super.visitIdentifier(identifier);
  }

  @Override
  protected Expression visitExpression(Expression expression) throws Exception
  {
    if ((expression instanceof NamedExpression))
    {
      NamedExpression named = (NamedExpression)expression;

      if (SqlKeywords.isSpecialName(named.getName())) {
        this.foundSpecial = true;

        return expression;
      }
    }

    return super.visitExpression(expression);
  }
}
