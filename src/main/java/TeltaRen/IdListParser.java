package TeltaRen;

import java.util.ArrayList;
import java.util.List;

/** Reads the message ids of an Id value: "3", or "1:5,7,10" as in the procedures' Id input. */
public class IdListParser {
  /**
   * The ids one by one, a range of two numbers expanded ("1:3" gives 1, 2, 3), other items trimmed
   * as given ("5:*"); empty items are left out. The connection's log gets the list (verbosity 3).
   */
  public static String[] parseIds(String ids, ConnectionContext connection) throws ProcessingException {
    List<String> list = new ArrayList<String>();
    for (String item : StringUtil.splitList(ids, ",")) {
      int colon = item.indexOf(':');
      if (colon > 0 && StringUtil.isNumeric(item.substring(0, colon)) && StringUtil.isNumeric(item.substring(colon + 1))) {
        int first = Integer.parseInt(item.substring(0, colon).trim());
        int last = Integer.parseInt(item.substring(colon + 1).trim());
        for (int i = Math.min(first, last); i <= Math.max(first, last); i++) list.add(Integer.toString(i));
      } else {
        list.add(item);
      }
    }
    if (connection != null) connection.getLogger().log(3, LogCategory.INFO, "Message ids: " + String.join(",", list));
    return list.toArray(new String[0]);
  }
}
