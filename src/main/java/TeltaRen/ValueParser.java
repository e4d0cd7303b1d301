package TeltaRen;

/** Utility class to encapsulate value parsing.
 *
 */
public class ValueParser {

    /** Parses an integer value. 
     * @param t the text to parse
     * @return the parsed value, or 0 if the text is null
     * @exception ProcessingException if the text is not a valid integer */
    public static int parseIntValue(String t) throws ProcessingException {
        // A null value gives 0, which makes a missing value look the same as an explicit "0".
        if (t == null) {
            return 0;
        }

        try {
            // Surrounding whitespace is accepted, but values outside the int range, signs with
            // spaces after them, or decimals all raise an error.
            return Integer.parseInt(t.trim());
        } catch (Exception e) {
            throw new ProcessingException("rsb:StrFormat", "Error parsing integer value [" + t + "]");
        }
    }

    /** Parses a long value. 
     * @param t the text to parse
     * @return the parsed value, or 0 if the text is null
     * @exception ProcessingException if the text is not a valid long */
    public static long parseLongValue(String t) throws ProcessingException {
        if (t == null) {
            return 0L;
        }

        try {
            return Long.parseLong(t.trim());
        } catch (Exception e) {
            throw new ProcessingException("rsb:StrFormat", "Error parsing long value [" + t + "]");
        }
    }

    /** Parses a boolean value.
     * @param t the text to parse
     * @return the parsed value, or false if the text is null
     * @exception ProcessingException if the text is not a valid boolean */
    public static boolean parseBooleanValue(String t) throws ProcessingException {
        if (t == null) {
            return false;
        }

        t = t.trim();
        // Matching ignores case for the words but the digits must be exact: "1", "yes" and "true"
        // are true; "0", "no" and "false" are false.
        if (t.equals("1") || t.toLowerCase().equals("yes") || t.toLowerCase().equals("true")) {
            return true;
        } else if (t.equals("0") || t.toLowerCase().equals("no") || t.toLowerCase().equals("false")) {
            return false;
        } else {
            // The message shows the trimmed text, not the original input.
            throw new ProcessingException("rsb:StrFormat", "Error parsing boolean value [" + t + "]");
        }
    }
}
