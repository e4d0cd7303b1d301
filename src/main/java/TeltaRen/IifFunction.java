package TeltaRen;

import java.math.BigDecimal;

/**
 * Returns the second argument when the value and the first argument compare equal as
 * numbers, otherwise the third.
 */
public class IifFunction extends BaseFunction implements StringFunction 
{
	@Override
	public String evaluate(String value, String[] parameters) throws ProcessingException 
	{
		if (parameters.length < 1) 
		{
			throw new ProcessingException(StringUtil.typeName(this), "You must set one parameter.");
		} 
		else 
		{
			// Missing result arguments default to the literals "true" and "false".
			String trueValue = (parameters != null && parameters.length > 1) ? parameters[1] : "true";
			String falseValue = (parameters != null && parameters.length > 2) ? parameters[2] : "false";
			// Both sides fall back to zero when not numeric, so two non-numeric texts compare
			// equal; "1.0" and "1" also match.
			return (NumericHelper.toDecimal(value, BigDecimal.ZERO)).compareTo(NumericHelper.toDecimal(parameters[0], BigDecimal.ZERO)) == 0 ? trueValue : falseValue;
		}
	}
}
