package TeltaRen;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Words of SQL that name no column: reserved words, aggregates, functions and special values. */
public class SqlKeywords
{
  /**
   * Words here never parse as plain names or aliases. Every set holds upper case and each lookup
   * upper-cases its input, so case never matters.
   */
  private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
    "SELECT", "FROM", "WHERE", "AND", "OR", "NOT", "IN", "IS", "NULL", "LIKE", "EXISTS", "AS", "ON", "JOIN",
    "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "ORDER", "ASC", "DESC", "LIMIT", "OFFSET", "GROUP", "HAVING",
    "INSERT", "VALUES", "UPDATE", "SET", "DELETE", "MERGE", "USING", "WHEN", "THEN", "ELSE", "END", "CASE",
    "TRUE", "FALSE", "UNION"));
  // Words the databases under the cache reserve that are still column names here, e.g. a mail's To.
  private static final Set<String> DATABASE_RESERVED = new HashSet<String>(Arrays.asList(
    "ALL", "ANY", "ARRAY", "BETWEEN", "BOTH", "CAST", "CHECK", "CONSTRAINT", "CROSS", "DAY", "DEFAULT",
    "DISTINCT", "EXCEPT", "FETCH", "FOR", "FOREIGN", "HOUR", "IF", "INTERSECT", "INTERVAL", "KEY",
    "LEADING", "MINUS", "MINUTE", "MONTH", "NATURAL", "PRIMARY", "ROW", "ROWS", "SECOND", "TABLE", "TO",
    "TOP", "TRAILING", "UNIQUE", "UNKNOWN", "USER", "VALUE", "WITH", "YEAR"));
  private static final Set<String> AGGREGATES = new HashSet<String>(Arrays.asList("COUNT", "SUM", "AVG", "MIN", "MAX"));
  private static final Set<String> SPECIAL = new HashSet<String>(Arrays.asList("CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP", "CURRENT_USER"));
  /**
   * isFunctionName asks this one shared context, so a function counts only if it is registered
   * there.
   */
  private static final ExecutionContext FUNCTIONS = new ExecutionContext();

  public static boolean isReserved(String word)
  {
    // A null word is never reserved.
    return word != null && RESERVED.contains(word.toUpperCase());
  }

  /** A word that must be quoted to stand as a name in SQL written for a database. */
  public static boolean isReservedName(String word)
  {
    // Also true for DATABASE_RESERVED words, so SqlWriter writes a column To as [To] while the
    // parser still reads To bare.
    return isReserved(word) || (word != null && DATABASE_RESERVED.contains(word.toUpperCase()));
  }

  public static boolean isAggregateName(String name)
  {
    return name != null && AGGREGATES.contains(name.toUpperCase());
  }

  /** A name of a function registered in an ExecutionContext. */
  public static boolean isFunctionName(String name)
  {
    return FUNCTIONS.getFunction(name) != null;
  }

  /** A name that stands for a value the engine gives, such as CURRENT_DATE. */
  public static boolean isSpecialName(String name)
  {
    return name != null && SPECIAL.contains(name.toUpperCase());
  }
}
