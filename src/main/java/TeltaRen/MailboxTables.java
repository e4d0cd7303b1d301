package TeltaRen;

public class MailboxTables extends OperationBase
  implements Operation, RowCallback
{
  protected String schemaName;
  protected String catalogName;

  @Override
  public String getName()
  {
    return "";
  }

  @Override
  public void run(OperationRequest request) throws ProcessingException
  {
    // An invalid request is dropped quietly, with no exception and no rows.
    if (!ConnectionStringParser.isValid(request))
    {
      return;
    }

    prepare(request);

    this.schemaName = this.connectionInfo.getSchema();
    this.catalogName = this.connectionInfo.getCatalog();

    // An explicit TableName gives one row, and a Tables list gives one row each; only when neither
    // is set is the server asked, with each result row coming back through onRow.
    if (this.parameters.count("TableName") > 0) {
      this.resultTable.put("TableName", this.parameters.get("TableName"));

      this.resultTable.addRow();
    }
    else if (this.parameters.count("Tables") > 0) {
      for (int i = 0; i < this.parameters.count("Tables"); i++) {
        this.resultTable.put("TableName", this.parameters.getAt("Tables", i));

        this.resultTable.addRow();
      }
    }
    else {
      this.parameters.set("Action", "SysTables");

      this.resultTable.execute(newRowWriter(), this.parameters, this);
    }

  }

  @Override
  public void onRow(ResultRow row) throws ProcessingException
  {
    String str = resolveTableName(row);

    // Rows without a name, and the "[Gmail]" mailbox itself, give no table.
    if ((str == null) || (str.equalsIgnoreCase("[Gmail]"))) {
      return;
    }

    // Square brackets are removed for TableName, while the full name keeps them: "[Gmail]/Sent"
    // becomes "Gmail/Sent".
    String tableName = StringUtil.replace(StringUtil.replace(str, "[", ""), "]", "");

    this.resultTable.put("TableName", tableName);
    this.resultTable.put("other:FullTableName", str);
    this.resultTable.put("TableType", "TABLE");

    this.resultTable.put("BaseSchemaName", this.schemaName);
    this.resultTable.put("BaseCatalogName", this.catalogName);
    this.resultTable.put("IsInsertable", "true");
    this.resultTable.put("IsUpdateable", StringUtil.valueOf(this.updatable));
    this.resultTable.put("IsDeletable", "true");

    this.resultTable.addRow();
  }

  protected String resolveTableName(ResultRow row)
    throws ProcessingException
  {
    // Flags are read from "mailboxFlags", but the returned name is read from "Mailbox"; the field
    // names differ in case.
    String flags = row.getValue("mailboxFlags");

    boolean standard = StringUtil.equalsIgnoreCase(row.getValue("mailbox"), "INBOX");

    // A mailbox counts as standard when it is INBOX or its flags contain any of the listed
    // special-use flags, matched ignoring case.
    if ((!standard) && (!StringUtil.contains(flags, "\\All", true)) && (!StringUtil.contains(flags, "\\Archive", true)) && (!StringUtil.contains(flags, "\\Drafts", true)) && (!StringUtil.contains(flags, "\\Sent", true)) && (!StringUtil.contains(flags, "\\Junk", true)) && (!StringUtil.contains(flags, "\\Trash", true)) && (!StringUtil.contains(flags, "\\Flagged", true)) && (!StringUtil.contains(flags, "\\Important", true))) {
      standard = false;
    }
    else {
      standard = true;
    }

    // IsStandardTable is written here, before onRow adds its other columns, so it lands in the
    // same row.
    this.resultTable.put("IsStandardTable", standard ? "true" : "false");

    String mailbox = row.getValue("Mailbox");

    return mailbox;
  }

  protected Operation newRowWriter() throws ProcessingException
  {
    return new MailboxOperation();
  }
}
