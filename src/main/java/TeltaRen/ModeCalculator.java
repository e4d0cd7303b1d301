/*
 * Returns the mode of the given values as a formatted number, or an empty string. It counts how
 * often each string occurs and keeps every string that reaches the highest count. Those strings
 * are converted to decimals and sorted ascending, and options[0] picks a 1-based rank among them.
 * For example, "3","1","3","1","2" gives modes 1 and 3; rank 1 gives 1, rank 2 gives 3, and rank 3
 * gives "".
 */
package TeltaRen;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

public class ModeCalculator implements StringFunction {
   @Override
   public String evaluate(String[] values, String[] options) throws ProcessingException {
      ArrayList modes = new ArrayList();
      int rank = 1;
      if(options != null && options.length > 0) {
         // An unparseable rank falls back to 1, and ranks below 1 are raised to 1.
         rank = StringUtil.parseInt(options[0], 1);
         if(rank < 1) {
            rank = 1;
         }
      }

      Hashtable counts = new Hashtable();
      int maxCount = 0;

      int index;
      for(index = 0; values != null && index < values.length; ++index) {
         String value = values[index];
         int count = 1;
         if(counts.containsKey(value)) {
            // Counts are stored as boxed integers and read back through their string form.
            count = StringUtil.parseInt(counts.get(value).toString(), 0) + 1;
         }
         counts.put(value, count);
         if(count > maxCount) {
            maxCount = count;
         }

      }

      Enumeration keys = counts.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         // Several distinct strings can share the top count, so all of them are kept.
         if(maxCount == StringUtil.toInt(counts.get(key).toString())) {
            modes.add(key);
         }
      }

      BigDecimal[] decimals = new BigDecimal[modes.size()];
      for(index = 0; index < modes.size(); ++index) {
         // A mode that is not numeric becomes zero, so it sorts as zero.
         decimals[index] = NumericHelper.toDecimal(modes.get(index).toString(), BigDecimal.ZERO);
      }

      Arrays.sort(decimals);
      // The result is empty for null input, for input where every value is distinct (including an
      // empty array, where both sizes are 0), or when the rank exceeds the number of modes.
      return values != null && counts.size() != values.length && decimals.length >= rank?NumericHelper.format(decimals[rank - 1]):"";
   }
}
