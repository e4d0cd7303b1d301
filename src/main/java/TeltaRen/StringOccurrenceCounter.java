/*
 * Counts non-overlapping occurrences of the first parameter within the input and returns the count
 * as text.
 */
package TeltaRen;

public class StringOccurrenceCounter extends BaseFunction implements StringFunction {

    @Override
    public String evaluate(String input, String[] parameters) throws ProcessingException
    {
        if(parameters.length < 1)
            throw new ProcessingException(StringUtil.typeName(this), "You must set at least one parameter.");
        String searchString = parameters[0];
        int occurrences = 0;
        int startIndex = 0;
        // Searching resumes after each match, so 'aa' in 'aaaa' counts 2, not 3. An empty or null
        // search string gives 0.
        while(!StringUtil.isNullOrEmpty(searchString) && (startIndex = input.indexOf(searchString, startIndex)) != -1) 
        {
            startIndex += searchString.length();
            occurrences++;
        }
        return StringUtil.formatInt(occurrences);
    }
}
