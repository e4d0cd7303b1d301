package TeltaRen;

/**
 *  Returns an empty string for an empty value, otherwise the normalized value.
 */
public class NullToEmptyFunction extends BaseFunction implements StringFunction {

	@Override
	public String evaluate(String value, String[] parameters) throws ProcessingException {
		// Null and empty both give "". Anything else is normalized, not returned as is.
		if (StringUtil.isNullOrEmpty(value)) return "";
		return StringUtil.normalize(value);
	}
}
