package TeltaRen;

/** A row that expressions are evaluated against. */
public interface EvaluationRow
{
  /**
   * The value of a column; table is the qualifier written before the column (a table name or alias),
   * or null.
   */
  Object getValue(String table, String column) throws Exception;
}
