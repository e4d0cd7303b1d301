/*
 * Produces one table-description row per mailbox. execute checks the request, initializes, then
 * caches the schema, the catalog and an updatable flag taken from the negated Readonly property.
 * Rows come either from configured table names or from a SysTables call, whose result rows arrive
 * in processResult. processResult asks resolveTableName to mark the row as standard or not and to
 * supply the name. It skips a missing name and the "[Gmail]" container, then fills the remaining
 * columns and commits the row. newRowWriter supplies the handler for that call and can be
 * overridden.
 */
package TeltaRen;

public class MailboxTables extends BaseMailOperation
  implements MailOperation, RowHandler
{
  protected String schemaName;
  protected String catalogName;
  protected boolean updatable;
  protected MailRecord parameters = new MailRecord();

  @Override
  public String getName()
  {
    return "";
  }

  @Override
  public void execute(MailRecord request) throws ProcessingException
  {
    // An invalid request returns before initialize, so no row is written and the cached fields
    // keep their earlier values.
    if (!ConnectionStringParser.isValid(request))
    {
      return;
    }

    initialize(request);

    this.schemaName = this.connection.getSchema();
    this.catalogName = this.connection.getCatalog();
    this.updatable = !StringUtil.toBoolean(this.connection.getProperty("Readonly"), false);

    // An explicit TableName gives one row, and a Tables list gives one row each; only when neither
    // is set is the server asked, with each result row coming back through processResult.
    if (this.config.count("TableName") > 0) {
      this.config.currentRow().put("TableName", this.config.get("TableName"));

      this.config.commitRow();
    }
    else if (this.config.count("Tables") > 0) {
      for (int i = 0; i < this.config.count("Tables"); i++) {
        this.config.currentRow().put("TableName", this.config.getItem("Tables", i));

        this.config.commitRow();
      }
    }
    else {
      // The call receives every config entry, with Action replaced by SysTables.
      this.parameters.putAll(this.config);
      this.parameters.put("Action", "SysTables");

      this.parameters.execute(newRowWriter(), this);
    }

  }

  @Override
  public void processResult(MailRecord row) throws ProcessingException
  {
    String fullName = resolveTableName(row);

    // A null name, or "[Gmail]" in any letter case, is skipped with no commit.
    if ((fullName == null) || (fullName.equalsIgnoreCase("[Gmail]"))) {
      return;
    }

    // Square brackets are removed for TableName: "[Gmail]/Sent Mail" becomes "Gmail/Sent Mail",
    // while other:FullTableName keeps the name as given.
    String tableName = StringUtil.replace(StringUtil.replace(fullName, "[", ""), "]", "");

    this.config.currentRow().put("TableName", tableName);
    this.config.currentRow().put("other:FullTableName", fullName);
    this.config.currentRow().put("TableType", "TABLE");

    this.config.currentRow().put("BaseSchemaName", this.schemaName);
    this.config.currentRow().put("BaseCatalogName", this.catalogName);
    this.config.currentRow().put("IsInsertable", "true");
    // Insert and delete are always reported as allowed; only update follows the Readonly property.
    this.config.currentRow().put("IsUpdateable", String.valueOf(this.updatable));
    this.config.currentRow().put("IsDeletable", "true");

    this.config.commitRow();
  }

  protected String resolveTableName(MailRecord row)
    throws ProcessingException
  {
    String flags = row.get("mailboxFlags");

    boolean standard = StringUtil.matches(row.get("mailbox"), "INBOX");

    // A mailbox counts as standard when it matches INBOX or when its flags contain any of the
    // listed names, from \All to \Important; otherwise it is non-standard.
    if ((!standard) && (!StringUtil.contains(flags, "\\All", true)) && (!StringUtil.contains(flags, "\\Archive", true)) && (!StringUtil.contains(flags, "\\Drafts", true)) && (!StringUtil.contains(flags, "\\Sent", true)) && (!StringUtil.contains(flags, "\\Junk", true)) && (!StringUtil.contains(flags, "\\Trash", true)) && (!StringUtil.contains(flags, "\\Flagged", true)) && (!StringUtil.contains(flags, "\\Important", true))) {
      standard = false;
    }
    else {
      standard = true;
    }

    // IsStandardTable is written here, before processResult adds its other columns, so it lands in the
    // same row.
    this.config.currentRow().put("IsStandardTable", standard ? "true" : "false");

    return row.get("Mailbox");
  }

  protected MailOperation newRowWriter() throws ProcessingException
  {
    // Default row handler for the SysTables call; subclasses may return another one.
    return new MailboxListHandler();
  }
}
