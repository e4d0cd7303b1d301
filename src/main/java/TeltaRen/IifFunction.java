package TeltaRen;

import java.math.BigDecimal;

/**
 * Returns the second argument when the function name and the first argument compare equal as
 * numbers, otherwise the third.
 */
public class IifFunction extends BaseFunction implements StringFunction 
{
	@Override
	public String evaluate(String functionName, String[] values) throws ProcessingException 
	{
		if (values.length < 1) 
		{
			throw new ProcessingException(StringUtil.typeName(this), "You must set one parameter.");
		} 
		else 
		{
			// Missing result arguments default to the literals "true" and "false".
			String trueValue = (values != null && values.length > 1) ? values[1] : "true";
			String falseValue = (values != null && values.length > 2) ? values[2] : "false";
			// Both sides fall back to zero when not numeric, so two non-numeric texts compare
			// equal; "1.0" and "1" also match.
			return (NumericHelper.toDecimal(functionName, BigDecimal.ZERO)).compareTo(NumericHelper.toDecimal(values[0], BigDecimal.ZERO)) == 0 ? trueValue : falseValue;
		}
	}
}
