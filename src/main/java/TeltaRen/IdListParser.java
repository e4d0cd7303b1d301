package TeltaRen;

import java.util.ArrayList;
import java.util.List;

/** Reads the message ids that an id query, "SELECT Id FROM [table] WHERE …", yields. */
public class IdListParser {
  /**
   * Runs the query on the connection and gives the Id of each row it yields. The connection's log
   * gets the list (verbosity 3).
   */
  public static String[] parseIds(String idQuery, ConnectionContext connection) throws ProcessingException {
    List<String> list = new ArrayList<String>();
    try {
      // The query is parsed, prepared and run with an empty parameter list; every value of the
      // first column is turned into text.
      CacheResult rows = connection.execute(connection.prepare(SqlCommand.parse(idQuery, 1)), new SqlParameterList(), 0);
      while (rows.next()) list.add(String.valueOf(rows.getValue(0)));
    } catch (ProcessingException e) {
      // A ProcessingException is rethrown as it is, so its code and category survive; any other
      // failure is wrapped.
      throw e;
    } catch (Exception e) {
      throw Errors.wrap(e);
    }
    // Logged only after every row was read, so a failing query logs no ids.
    connection.getLogger().log(3, LogCategory.INFO, "Message ids: " + String.join(",", list));
    // A query that yields no rows gives an empty array, never null.
    return list.toArray(new String[0]);
  }
}
