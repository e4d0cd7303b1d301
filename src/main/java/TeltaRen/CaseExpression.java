/*
 * Evaluates a SQL CASE over its argument list and writes it back out through SqlWriter.writeCase.
 * evaluate compares each WHEN value with the first operand and returns the THEN value of the first
 * match. When that first operand evaluates to Value.EMPTY, each WHEN value is instead compared
 * with true. With no match it falls back to a trailing ELSE, and it converts the result to the
 * requested type.
 */
package TeltaRen;

import java.util.List;

class CaseExpression extends FunctionExpression
{
  public CaseExpression(ExpressionList<Expression> operands)
  {
    super("CASE", operands);
  }
  
  // operands: the case input, then WHEN/THEN pairs, then an optional ELSE value
  @Override
  protected Value evaluate(EvaluationRow row, ResultType resultType, boolean forValue)
    throws Exception
  {
    List<Expression> operands = getArguments();
    int count = operands.size();
    
    int i = 0;
    boolean result = false;
    
    Expression operand = operands.get(i++);
    Value intermediate = evaluateOperand(operand, row, forValue);
    boolean skipIntermediateEvaluation = intermediate == Value.EMPTY;
    
    Object resultObj = null;
    
    ExecutionContext execContext = getExecutionContext();
    
    // The header and the body each advance i, so i steps by two per pair and, after a match,
    // points at the THEN value. With 5 operands (input, W1, T1, W2, T2) and no match, i ends at 5,
    // so no ELSE is read. With a sixth operand, i ends at 5 and that operand is used as the ELSE.
    for (; i < count - 1; 
      i++)
    {
	  operand = operands.get(i++);
      Value current = evaluateOperand(operand, row, forValue);
      
      if (skipIntermediateEvaluation)
      {
        result = current.compare(Value.trueValue(), execContext) == 0;
      }
      else
      {
        result = intermediate.compare(current, execContext) == 0;
      }
      
      if (result) {
    	operand = operands.get(i);
        Value res = evaluateOperand(operand, row, forValue);
        resultObj = res.getObject();
        break;
      }
    }
    
    if ((!result) && (i < count))
    {
      operand = operands.get(i);
      Value res = evaluateOperand(operand, row, forValue);
      resultObj = res.getObject();
    }
    
    // With no match and no ELSE the result stays null, skips conversion and yields a null Value of
    // the result type.
    if (resultObj != null)
    {
      resultObj = Value.convert(resultObj, resultType.getType(), resultType.getSize());
      
    }
    
    return new Value(resultObj, resultType.getType());
  }

  @Override
  public void write(SqlWriter writer) throws Exception
  {
    writer.writeCase(getArguments());
  }
}
