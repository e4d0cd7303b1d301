/*
 * Evaluates a call by finding the function by name in the execution context. Each argument is
 * evaluated against the same row, and the function receives the resulting objects. Its result is
 * wrapped with the function's declared type. write renders the call back as name(args).
 */
package TeltaRen;

import java.util.List;

/** A function call, name(arguments); the function is found by name in the ExecutionContext. */
public class FunctionExpression extends NamedExpression
{
  private final ExpressionList<Expression> arguments;
  private ExecutionContext executionContext;

  public FunctionExpression(String name, ExpressionList<Expression> arguments)
  {
    super(name, false);
    this.arguments = arguments;
  }

  public List<Expression> getArguments()
  {
    return arguments;
  }

  protected ExecutionContext getExecutionContext()
  {
    return executionContext;
  }

  @Override
  public Value evaluate(EvaluationRow row, ExecutionContext context) throws Exception
  {
    // The context is kept in a field for evaluateOperand and subclasses. A null context is
    // replaced with a fresh one that holds only its constructor's registrations.
    executionContext = context != null ? context : new ExecutionContext();
    return evaluate(row, ResultType.ANY, true);
  }

  protected Value evaluate(EvaluationRow row, ResultType resultType, boolean forValue) throws Exception
  {
    SqlFunction function = executionContext.getFunction(name);
    // Lookup ignores case. An unknown name raises an SQL-category syntax error.
    if (function == null)
      throw ErrorMessages.newError(SqlTokenizer.SYNTAX_ERROR, ErrorCategory.SQL, "Unknown function: {0}.", name);
    Object[] args = new Object[arguments.size()];
    // Arguments are evaluated left to right, and each is reduced to its plain object.
    for (int i = 0; i < args.length; i++)
      args[i] = evaluateOperand(arguments.get(i), row, forValue).getObject();
    return new Value(function.evaluate(executionContext, args), function.getType());
  }

  protected Value evaluateOperand(Expression operand, EvaluationRow row, boolean forValue) throws Exception
  {
    return operand.evaluate(row, executionContext);
  }

  @Override
  public void write(SqlWriter writer) throws Exception
  {
    writer.append(name);
    writer.append("(");
    writer.writeList(arguments);
    writer.append(")");
  }
}
