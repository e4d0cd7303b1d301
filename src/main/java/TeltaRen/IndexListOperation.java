/*
 * Answers the index-listing operation with one primary-key row on the Id column for a named table
 * that the connection lists, and with no row otherwise.
 */
package TeltaRen;

/** coreListIndexes: every mailbox table has one index, its primary key Id. */
class IndexListOperation implements MailOperation {
  @Override
  public String getName() {
    return "coreListIndexes";
  }

  @Override
  public void execute(MailRecord context) throws ProcessingException {
    String table = context.get("TableName");
    if (StringUtil.isNullOrEmpty(table)) return;
    // A table name the connection does not list commits no row.
    if (((ConnectionContext)context.getObject("connection")).listTables(null, null, table, false).getNames().length == 0) return;
    MailRecord row = context.currentRow();
    row.put("IndexName", "PK_" + table + "_Id");
    row.put("ColumnName", "Id");
    row.put("TableName", table);
    row.put("IsUnique", "true");
    row.put("IsPrimary", "true");
    row.put("Type", "3");
    row.put("SortOrder", "A");
    context.commitRow();
  }
}
