package TeltaRen;

/**
 * What the parse of one SQL text shares across its statement and subqueries: the parameters met, in
 * order; a ? parameter takes the next index.
 */
public class StatementContext
{
  private final ExpressionList<ParameterExpression> parameters = new ExpressionList<ParameterExpression>();
  private int positional;

  public ParameterExpression addParameter(ParameterExpression parameter)
  {
    // Only a bare "?" takes an index, counted from 0. Named parameters get none, so in "? , :a ,
    // ?" the two "?" get 0 and 1.
    if ("?".equals(parameter.getName()))
      parameter.setIndex(positional++);
    parameters.add(parameter);
    return parameter;
  }

  /** Every parameter of the text, in the order met. */
  public ExpressionList<ParameterExpression> getParameters()
  {
    return parameters;
  }
}
