/*
 * Turns a parsed SQL statement into a request for a mail operation and turns the returned rows
 * back into table rows. execute reads the statement and connection settings, settles the option
 * values, picks an operation name and handler for IMAP or POP, and runs the request with this
 * object as the row handler. processResult then receives each returned row, rewrites it into the
 * table's columns and commits it. For UPDATE and DELETE, an id query run beforehand supplies the
 * message ids. The shared fields are set in execute and read by processResult, so execute must run
 * first.
 */
package TeltaRen;

import java.util.Iterator;

/** Runs SELECT, INSERT, UPDATE and DELETE statements against a mailbox. */
public class MailConnector extends BaseMailOperation implements MailOperation, RowHandler {
  /**
   * Paired by index with attachmentColumns: the key at position i holds one value per part, and
   * the column at the same position holds those values joined by semicolons.
   */
  protected static String[] attachmentKeys = { "attachment", "AttachmentData", "InlineImage", "InlineImageData",
      "part:contenttype", "part:filename", "part:id", "part:size" };
  protected static String[] attachmentColumns = { "Attachments", "AttachmentData", "InlineImage", "InlineImageData",
      "PartContentTypes", "PartFilenames", "PartIds", "PartSizes" };
  protected String mailbox = "";
  /**
   * Non-empty only for a count query; processResult then writes this count under countColumn
   * instead of message fields.
   */
  protected String countValue = "";
  protected String countColumn = "";
  protected boolean includeMessage = false;
  protected boolean downloadAttachments = false;
  protected ImapSearchBuilder criteria = null;
  protected StatementType action;
  protected boolean isWriteAction = false;
  protected boolean countOnly = false;
  /** The statement, the mailbox's columns, the input handed to the mail op, that op and its operation. */
  protected SqlCommand query;
  protected ColumnResolver tableInfo;
  protected MailRecord params;
  protected MailOperation handler = new MailCommandHandler();
  protected String operation;
  protected boolean imapMode;
  /** The message ids an UPDATE's or DELETE's WHERE found. */
  protected String[] ids = null;

  @Override
  public String getName() {
    return null;
  }

  @Override
  public void execute(MailRecord context) throws ProcessingException {
    initialize(context);
    query = (SqlCommand) config.getObject("query");
    params = new MailRecord();
    params.putAll(config);
    // Any Protocol other than one matching "POP" selects IMAP.
    imapMode = !StringUtil.matches(connection.getProperty("Protocol"), "POP");
    // The op reads the mailbox its Table input names (a schema file may name another than the statement's).
    mailbox = StringUtil.valueOrDefault(config.get("Table"), query.getStatement().getTableName());
    action = query.getStatementType();
    isWriteAction = action != StatementType.SELECT;
    // An unset EmailService counts as Gmail here.
    boolean isGmail = StringUtil.matches(StringUtil.valueOrDefault(connection.getProperty("EmailService"), "Gmail"), "Gmail");
    criteria = new ImapSearchBuilder(isGmail);
    // A procedure gets no table lookup, so tableInfo stays null when the resolver is set.
    if (!query.isProcedure())
      tableInfo = ConnectionStringParser.getTable(connection, mailbox);
    criteria.setResolver(tableInfo);
    criteria.parseStatement(query);
    includeMessage = action == StatementType.SELECT && StringUtil.toBoolean(params.get("IncludeMessage"), false);
    // A change first finds its targets by running the same WHERE as a SELECT of Id; with no match,
    // execute returns before any request is sent and no row is committed.
    if (action == StatementType.UPDATE || action == StatementType.DELETE) {
      String idQuery = buildIdQuery(query.getStatement());
      ids = IdListParser.parseIds(idQuery, connection);
      if (ids.length == 0) {
        return;
      }
    }

    String[] optionNames = new String[] { "IncludeMessage", "DownloadAttachments", "IsHTML" };
    Condition where = query.getStatement().getWhere();
    String[] names = optionNames;
    int count = optionNames.length;

    String option;
    // For each option, a value in a SELECT's WHERE overrides the configured one, and an empty
    // result falls back to "true" for IsHTML and "false" otherwise. The loop can turn
    // includeMessage or downloadAttachments on but never off.
    for (int index = 0; index < count; ++index) {
      option = names[index];

      String value = params.get(option);
      String defaultValue = "false";
      if (StringUtil.matches(option, "IsHTML")) {
        defaultValue = "true";
      }

      if (action == StatementType.SELECT && where != null) {
        String criteriaValue = ConnectionStringParser.getCriteriaValue(where, option);
        if (!StringUtil.isNullOrEmpty(criteriaValue)) {
          value = criteriaValue;
        }
      }

      params.put(option, StringUtil.isNullOrEmpty(value) ? defaultValue : value);
      // This tests the value before defaulting, so only an explicit "true" switches the flag on.
      if (StringUtil.matches(value, "true")) {
        if (StringUtil.matches(option, "IncludeMessage")) {
          includeMessage = true;
        } else if (StringUtil.matches(option, "DownloadAttachments")) {
          downloadAttachments = true;
        }
      }
    }

    countColumn = criteria.getCountAlias();
    countValue = criteria.getCountValue();
    countOnly = !StringUtil.isNullOrEmpty(countValue);
    option = ConnectionStringParser.getCriteriaValue(query.getStatement().getWhere(), "AttachmentFolder");
    // Saving attachments needs both DownloadAttachments and an AttachmentFolder in WHERE.
    boolean savesAttachments = downloadAttachments && !StringUtil.isNullOrEmpty(option);
    // When attachments are saved, every filter must be applied by the server, so any unsupported
    // filter stops the statement here.
    if (savesAttachments && criteria.getUnsupported().size() > 0) {
      throw ErrorMessages.newError(393220, ErrorCategory.SQL,
          "Filters that can't be supported server-side should not be included in the criteria when downloading attachments.");
    } else {
      // Paging and mailbox options come before dispatch because prepareUpdate checks
      // isgmailspecial and prepareSelect reads the mailbox value these steps store.
      setPagingOptions();
      setMailboxOptions();
      setTableNames();
      if (imapMode)
        dispatchAction(params);
      else
        preparePopSelect(params);

      // Splits any semicolon-separated part columns in the input into per-part values under the
      // matching keys.
      copyPartValues(params, attachmentKeys, attachmentColumns);
      useImapHandler();
      params.put("operation", operation);
      if (handler instanceof SmtpSendMessage)
        setDefaultOptions();

      // The handler delivers its result rows back to processResult, since this object is passed as
      // the row handler.
      params.execute(handler, this);
    }
  }

  /**
   * Replaces the handler only while it is still the default one, so an SMTP sender or mailbox list
   * handler chosen during dispatch is kept.
   */
  protected void useImapHandler() {
    if (handler instanceof MailCommandHandler && imapMode)
      handler = new ImapCommandHandler();

  }

  /**
   * Fills SMTP sending options only where the input leaves them empty.
   */
  private void setDefaultOptions() throws ProcessingException {
    setOption("importance", "UNSPECIFIED");
    setOption("priority", "UNSPECIFIED");
    setOption("sensitivity", "UNSPECIFIED");
    setOption("useipv6", "false");
    setOption("charset", "UTF-8");
  }

  private void setOption(String name, String defaultValue) throws ProcessingException {
    params.put(name, StringUtil.valueOrDefault(params.get(name), defaultValue));
  }

  private void setPagingOptions() throws ProcessingException {
    String itemsPerPage = null;
    // A configured ItemsPerPage wins; otherwise the WHERE value is used, and otherwise 1000.
    itemsPerPage = StringUtil.valueOrDefault(params.get("ItemsPerPage"), itemsPerPage);
    if (StringUtil.isNullOrEmpty(itemsPerPage))
      itemsPerPage = StringUtil.valueOrDefault(ConnectionStringParser.getCriteriaValue(query.getStatement().getWhere(), "ItemsPerPage"), "1000");

    // Fetching bodies or attachments caps the page at 25 messages, whatever size was asked for.
    if (StringUtil.toBoolean(params.get("IncludeMessage"), false) || StringUtil.toBoolean(params.get("DownloadAttachments"), false))
      itemsPerPage = "25";

    params.put("ItemsPerPage", itemsPerPage);
    // Resumes paging from the token processResult builds: "3;5,6" gives startpageindex "3" and
    // messagestolist "5,6", and a token without a semicolon is only a page index.
    String nextRows = params.get("rows@next");
    if (!StringUtil.isNullOrEmpty(nextRows)) {
      if (nextRows.contains(";")) {
        params.put("startpageindex", nextRows.substring(0, nextRows.indexOf(";")));
        params.put("messagestolist", nextRows.substring(nextRows.indexOf(";") + 1));
      } else {
        params.put("startpageindex", nextRows);
      }
    }

  }

  private void setMailboxOptions() throws ProcessingException {
    String service = params.get("EmailService");
    // Gmail gets its own flag, and Outlook turns off labels and thread ids; any other service also
    // turns off message ids.
    if (StringUtil.matches(service, "gmail")) {
      params.put("isgmailspecial", "true");
    } else if (StringUtil.matches(service, "outlook")) {
      params.put("isoutlookspecial", "true");
      params.put("ShowLabels", "FALSE");
      params.put("ShowThreadId", "FALSE");
    } else {
      params.put("ShowLabels", "FALSE");
      params.put("ShowThreadId", "FALSE");
      params.put("ShowMsgID", "FALSE");
    }

    params.put("Mailbox", mailbox);
    // Each flag is rewritten as "true" or "false", with an unparsable or missing value taking the
    // default given here.
    params.put("uidmode", StringUtil.toBoolean(params.get("uidmode"), false) + "");
    params.put("IsHTML", StringUtil.toBoolean(params.get("IsHTML"), true) + "");
    params.put("ShowLabels", StringUtil.toBoolean(params.get("ShowLabels"), true) + "");
    params.put("ShowThreadId", StringUtil.toBoolean(params.get("ShowThreadId"), true) + "");
    params.put("ShowMsgId", StringUtil.toBoolean(params.get("ShowMsgId"), true) + "");
    params.put("Overwrite", StringUtil.toBoolean(params.get("Overwrite"), false) + "");
    // A max item count of zero or less leaves "maxitems" unset, and so does ORDER BY: the listing
    // takes the newest messages before any sort, and the engine sorts and limits.
    if (criteria.getLimit() > 0 && criteria.getSortSpec() == null)
      params.put("maxitems", StringUtil.formatInt(criteria.getLimit()));

    if (imapMode) {
      params.put("sortcriteria", criteria.getSortSpec());
      // The user's SearchCriteria reaches the server together with the search the rest of WHERE gives.
      params.put("searchcriteria", (StringUtil.valueOrDefault(params.get("SearchCriteria"), "") + " " + StringUtil.valueOrDefault(criteria.getBodyQuery(), "")).trim());
    }

    // A WHERE id is used by default; a change with a WHERE then replaces it with the found ids, so
    // {"5","7"} becomes "5,7".
    String id = ConnectionStringParser.getCriteriaValue(query.getStatement().getWhere(), "id");
    params.put("id", id);
    // A change with a WHERE hands on the message ids that WHERE found.
    if (ids != null && query.getStatement().getWhere() != null)
      params.put("id", String.join(",", ids));
  }

  @Override
  public void processResult(MailRecord row) throws ProcessingException {
    String value;
    if (countOnly) {
      // A count row takes its value from "messages" and falls back to "recent" when that is empty.
      value = row.get("messages");
      String unreadCount = row.get("recent");
      row.put(countColumn, StringUtil.valueOrDefault(value, unreadCount));
    } else if (query.isProcedure()) {
      value = row.get("messageid");
      row = new MailRecord();
      row.put("messageid", value);
    } else {
      row.put("Mailbox", mailbox);
      // Listings without IncludeMessage carry no body, so a fixed notice fills MessageBody and
      // Headers in place of the content.
      if (StringUtil.isNullOrEmpty(row.get("body")) && !includeMessage)
        row.put("MessageBody", "Available when specifying only a single message Id or setting IncludeMessage connection property to true.");
      else
        row.put("MessageBody", row.get("body"));

      if (StringUtil.isNullOrEmpty(row.get("headers")) && !includeMessage)
        row.put("Headers", "Available when specifying only a single message Id or setting IncludeMessage connection property to true.");

      if (row.count("AttachmentData") == 0 && (!downloadAttachments || !includeMessage))
        row.put("AttachmentData", "Available when specifying only a single message Id and DownloadAttachments=true.");

      // Builds the paging token that setPagingOptions splits on the next call: page "4" with
      // messagestolist "9,10" gives "4;9,10".
      if (!StringUtil.isNullOrEmpty(row.get("nextpageindex"))) {
        if (!StringUtil.isNullOrEmpty(row.get("messagestolist")))
          row.put("rows@next", row.get("nextpageindex") + ";" + row.get("messagestolist"));
        else
          row.put("rows@next", row.get("nextpageindex"));
      }

      // Joins the per-part values back into the table's semicolon-separated columns.
      joinPartValues(row, attachmentKeys, attachmentColumns);
      // A change commits one affected-rows count instead of the message row.
      if (isWriteAction) {
        updateAffectedRows(row);
        return;
      }

      if (!StringUtil.isNullOrEmpty(row.get("date")))
        row.put("date", trimSpaces(row.get("date")));
    }

    config.currentRow().putAll(row);
    config.commitRow();
  }

  /** Collapses runs of spaces into a single space. */
  private String trimSpaces(String text) throws ProcessingException {
    char[] chars = text.toCharArray();
    StringBuilder builder = new StringBuilder();

    for (int index = 0; index < chars.length; ++index) {
      if (chars[index] != ' ' || builder.length() == 0 || builder.charAt(builder.length() - 1) != ' ')
        builder.append(chars[index]);
    }

    return builder.toString();
  }

  /**
   * An INSERT, which has no ids, reports 1; an UPDATE or DELETE reports how many ids its WHERE
   * found, such as 3 for three ids.
   */
  private void updateAffectedRows(MailRecord row) throws ProcessingException {
    config.currentRow().put("@affectedrows", ids == null ? "1" : String.valueOf(ids.length));
    config.commitRow();
  }

  /**
   * Yields text of the form SELECT Id FROM [table] with the statement's own WHERE and its values
   * written inline, for IdListParser to run.
   */
  private String buildIdQuery(SelectStatement statement) throws ProcessingException {
    SqlParser parser = SqlParser.parse("SELECT Id FROM [" + statement.getTableName() + "]");
    parser.getStatement().setWhere(statement.getWhere());

    try {
      SqlWriter writer = SqlWriter.create();
      writer.getOptions().setInlineValues(true);
      return writer.format(parser.getStatement());
    } catch (Exception ex) {
      // Any formatting failure is rethrown as a ProcessingException.
      throw Errors.wrap(ex);
    }
  }

  /**
   * SELECT goes to prepareSelect, UPDATE to prepareUpdate, and DELETE needs an Id in WHERE; INSERT
   * and procedures both become sends or puts through prepareInsert.
   */
  private void dispatchAction(MailRecord request) throws ProcessingException {
    if (action == StatementType.SELECT)
      prepareSelect(request);
    else if (action != StatementType.INSERT && !query.isProcedure()) {
      if (action == StatementType.UPDATE)
        prepareUpdate(request);
      else if (action == StatementType.DELETE) {
        if (StringUtil.isNullOrEmpty(ConnectionStringParser.getCriteriaValue(query.getStatement().getWhere(), "Id"))) {
          throw ErrorMessages.newMissingColumnsError("You must specify the Id of the mail item to delete.", "Id", new Object[0]);
        }

        operation = "imapDelete";
      }
    } else
      prepareInsert(request);

  }

  /**
   * An update sets exactly one of Labels, Flags or Mailbox; setting any two of them is rejected.
   */
  private void prepareUpdate(MailRecord request) throws ProcessingException {
    String labels = ConnectionStringParser.getColumnValue(query.getStatement().getColumns(), "Labels");
    String flags = ConnectionStringParser.getColumnValue(query.getStatement().getColumns(), "Flags");
    String destination = ConnectionStringParser.getColumnValue(query.getStatement().getColumns(), "Mailbox");
    if (!(!StringUtil.isNullOrEmpty(labels) && !StringUtil.isNullOrEmpty(flags)
        || !StringUtil.isNullOrEmpty(destination) && !StringUtil.isNullOrEmpty(labels)
        || !StringUtil.isNullOrEmpty(destination) && !StringUtil.isNullOrEmpty(flags))) {
      if (!StringUtil.isNullOrEmpty(labels)) {
        // Labels depend on the Gmail flag that setMailboxOptions has already set.
        if (!StringUtil.toBoolean(request.get("isgmailspecial"), false)) {
          throw ErrorMessages.newError(393220, ErrorCategory.SQL, "This feature is limited to use with Google only.");
        }

        // Labels and flags both replace the message's existing set rather than add to it.
        request.put("operationType", "replace");
        StringBuilder builder = new StringBuilder();
        String[] labelList = StringUtil.splitList(ConnectionStringParser.getColumnValue(query.getStatement().getColumns(), "labels"), ",");

        for (int index = 0; index < labelList.length; ++index) {
          // The labels are trimmed and stay comma-separated, as SetLabels takes them: "a, b" becomes "a,b"
          // (a label may hold a space).
          builder.append((builder.length() == 0 ? "" : ",") + labelList[index]);
        }

        request.put("labels", builder.toString());
        operation = "imapSetLabels";
      } else if (!StringUtil.isNullOrEmpty(flags)) {
        request.put("operationType", "replace");
        request.put("flags", flags);
        operation = "imapSetFlags";
      } else {
        // Without a Mailbox column nothing else can be updated, so an unknown column is reported
        // first and any known column gets the general error.
        if (StringUtil.isNullOrEmpty(ConnectionStringParser.getColumnValue(query.getStatement().getColumns(), "Mailbox"))) {
          Iterator columns = query.getStatement().getColumns().iterator();

          while (columns.hasNext()) {
            ColumnExpression column = (ColumnExpression) columns.next();
            if (tableInfo.indexOfColumn(column.getName(), column.getName()) == -1)
              throw ErrorMessages.newError(393220, ErrorCategory.SQL, "The column [{0}] does not exist.", column.getName());
          }

          throw ErrorMessages.newError(393220, ErrorCategory.SQL, "You cannot update this column.");
        }

        operation = "imapMoveEmails";
        request.put("destination", ConnectionStringParser.getColumnValue(query.getStatement().getColumns(), "Mailbox"));
        // The source mailbox comes from the Table input, and the move needs both it and an Id in
        // the request.
        request.put("Mailbox", request.get("Table"));
        if (!StringUtil.isNullOrEmpty(request.get("Mailbox")) && !StringUtil.isNullOrEmpty(request.get("Id"))) {
          // The destination is known only now, so the mailbox names take their full table names here.
          setTableNames();
          return;
        }

        throw ErrorMessages.newMissingColumnsError("You must specify both the Mailbox and the Message Id of the message you want to move.", "Mailbox,Id", new Object[0]);
      }
    } else {
      throw ErrorMessages.newError(393220, ErrorCategory.SQL, "You cannot update multiple Labels, Flags, or Mailboxes at the same time.");
    }
  }

  /**
   * A value from the statement's columns comes first and the configured input is the fallback.
   */
  private String resolveValue(String name) throws ProcessingException {
    return StringUtil.valueOrDefault(ConnectionStringParser.getColumnValue(query.getStatement().getColumns(), name), params.get(name));
  }

  /**
   * Checks that the message can be sent or stored and fills the request with its fields.
   */
  private void prepareInsert(MailRecord request) throws ProcessingException {
    String from = resolveValue("From");
    String to = resolveValue("To");
    String cc = resolveValue("cc");
    String bcc = resolveValue("bcc");
    String subject = resolveValue("Subject");
    String mailboxName = resolveValue("Mailbox");
    String body = resolveValue("MessageBody");
    if (!StringUtil.isNullOrEmpty(resolveValue("Attachments"))) request.put("Attachment", resolveValue("Attachments"));
    if (!StringUtil.isNullOrEmpty(resolveValue("AttachmentData"))) request.put("AttachmentData", resolveValue("AttachmentData"));
    boolean isHtml = StringUtil.toBoolean(resolveValue("IsHTML"), false);
    // Any one of To, cc or bcc counts as a recipient, and a subject or a target mailbox must go
    // with it.
    boolean hasRecipients = !StringUtil.isNullOrEmpty(to) || !StringUtil.isNullOrEmpty(cc) || !StringUtil.isNullOrEmpty(bcc);
    if (hasRecipients && (!StringUtil.isNullOrEmpty(subject) || !StringUtil.isNullOrEmpty(mailboxName))) {
      if (StringUtil.isNullOrEmpty(body))
        throw ErrorMessages.newMissingColumnsError("You must specify a MessageBody.", "MessageBody", new Object[0]);

      // An empty From falls back to the connection's User property.
      if (StringUtil.isNullOrEmpty(from))
        request.put("From", connection.getProperty("User"));
      else
        request.put("From", from);

      // Recipient lists may use semicolons, which become commas: "a;b" becomes "a,b".
      request.put("To", StringUtil.replace(to, ";", ","));
      request.put("cc", StringUtil.replace(cc, ";", ","));
      request.put("bcc", StringUtil.replace(bcc, ";", ","));
      request.put(isHtml ? "html" : "text", body);
      // A message with a subject is sent over SMTP, and under POP every insert is sent; only an
      // IMAP insert without a subject is put into the mailbox.
      if (hasRecipients && !StringUtil.isNullOrEmpty(subject) || !imapMode)
        handler = new SmtpSendMessage();
      else if (!StringUtil.isNullOrEmpty(mailboxName))
        operation = "imapPut";

      request.put("subject", subject);
      String[] partKeys = new String[] { "attachment" };
      String[] partColumns = new String[] { "Attachment" };
      // Splits semicolon-separated file names and data into per-part values so the two counts can
      // be compared.
      copyPartValues(request, partKeys, partColumns);
      String[] dataKeys = new String[] { "attachmentData" };
      String[] dataColumns = new String[] { "AttachmentData" };
      copyPartValues(request, dataKeys, dataColumns);
      int attachmentCount = request.count("Attachment");
      int dataCount = request.count("AttachmentData");
      // Data must pair one-to-one with file names when given: two files with one data item fail,
      // while two files with no data pass.
      if (attachmentCount != dataCount && dataCount > 0) {
        throw ErrorMessages.newError(393220, ErrorCategory.SQL,
            "Attachments and AttachmentData must contain the same number of items when specifying attachment data.");
      }
    } else {
      throw ErrorMessages.newMissingColumnsError(
          "To send an email, you must specify the ToEmail and Subject.  To put an email, you must specify a mailbox.",
          "To,Subject,Mailbox", new Object[0]);
    }
  }

  /**
   * Chooses among counting a mailbox, listing it, or searching it by ids or SearchCriteria.
   */
  private void prepareSelect(MailRecord request) throws ProcessingException {
    if (countOnly) {
      request.put("Id", mailbox);
      request.put("searchcriteria", request.get("mailbox"));
      operation = "emailadoMailboxes";
      // Counting lists mailboxes instead of messages, and clearing imapMode keeps useImapHandler
      // from replacing the MailboxListHandler.
      imapMode = false;
      handler = new MailboxListHandler();
    } else if (StringUtil.isNullOrEmpty(criteria.getUidList()) && StringUtil.isNullOrEmpty(request.get("SearchCriteria"))) {
      operation = "imapListMessages";
    } else {
      String messageIds = criteria.getUidList();
      // A single message id, without a comma or a range, implies IncludeMessage, so the body is fetched
      // for one message; a SELECT of Id alone, as a change's id query, reads no body.
      ExpressionList<Expression> columns = query.getStatement().getColumns();
      boolean idOnly = columns.size() == 1 && columns.get(0) instanceof ColumnExpression && StringUtil.matches(columns.get(0).getName(), "Id");
      // Ids "42" fetch the body, while "42,43" or a range such as "1:10" do not.
      if (!includeMessage && !idOnly && !StringUtil.contains(messageIds, ":", false))
        includeMessage = !StringUtil.isNullOrEmpty(messageIds) && !StringUtil.contains(messageIds, ",", false);

      if (includeMessage)
        request.put("IncludeMessage", "TRUE");

      request.put("messagestolist", messageIds);
      operation = "imapSearch";
    }

  }

  /**
   * POP can only list, delete or send, so an UPDATE is rejected here.
   */
  private void preparePopSelect(MailRecord request) throws ProcessingException {
    if (action == StatementType.SELECT) {
      String messageIds = criteria.getUidList();
      // A single id starts the listing at that message and limits it to one item, with its body.
      if (!StringUtil.isNullOrEmpty(messageIds) && !StringUtil.contains(messageIds, ",", false)) {
        request.put("startid", messageIds);
        request.put("maxitems", "1");
        request.put("IncludeMessage", "TRUE");
        includeMessage = true;
      }

      operation = "popListMessages";
    } else if (action == StatementType.DELETE) {
      if (StringUtil.isNullOrEmpty(ConnectionStringParser.getCriteriaValue(query.getStatement().getWhere(), "Id"))) {
        throw ErrorMessages.newMissingColumnsError("You must specify the Id of the mail item to delete.", "Id", new Object[0]);
      }

      operation = "popDelete";
    } else {
      if (action != StatementType.INSERT && !query.isProcedure()) {
        throw ErrorMessages.newError(393220, ErrorCategory.SQL, "Action not supported. You must execute SELECT, INSERT, or DELETE.");
      }

      prepareInsert(request);
    }

  }

  /**
   * Splits each value of every column in columns on semicolons, trims each part and stores it at
   * the next index of the paired key: "a.txt; b.txt" gives indices 0 and 1. Quotes are removed
   * from file names.
   */
  protected void copyPartValues(MailRecord record, String[] keys, String[] columns) throws ProcessingException {
    for (int column = 0; column < keys.length; ++column) {
      int count = record.count(columns[column]);
      int target = 0;

      for (int index = 0; index < count; ++index) {
        String[] parts = record.getItem(columns[column], index).split(";");

        for (int part = 0; part < parts.length; ++part) {
          String value = parts[part].trim();
          if (columns[column].equals("PartFilenames"))
            record.setValueAt(keys[column], StringUtil.replace(value, "\"", ""), target);
          else
            record.setValueAt(keys[column], value, target);

          ++target;
        }
      }
    }

  }

  /**
   * The reverse of copyPartValues: joins a key's values with "; " into its column, quoting file
   * names, and leaves the column untouched when the key has no values.
   */
  protected void joinPartValues(MailRecord record, String[] keys, String[] columns) throws ProcessingException {
    for (int column = 0; column < keys.length; ++column) {
      int count = record.count(keys[column]);
      String joined = "";
      if (count > 0) {
        for (int index = 0; index < count; ++index) {
          if (joined.length() > 0)
            joined = joined + "; ";

          if (columns[column].equals("PartFilenames"))
            joined = joined + "\"" + record.getItem(keys[column], index) + "\"";
          else
            joined = joined + record.getItem(keys[column], index);
        }

        record.put(columns[column], joined);
      }
    }

  }

  /**
   * Resolves the mailbox, and any move destination, to the full table name that the mail operation
   * expects; procedures have no table and skip this step.
   */
  protected void setTableNames() throws ProcessingException {
    if (query.isProcedure())
      return;

    String fullName = ConnectionStringParser.getTableMetadata(connection, mailbox, true).get("other:FullTableName");
    params.put("mailbox", fullName);
    String destination = params.get("destination");
    if (!StringUtil.isNullOrEmpty(destination)) {
      String destinationName = ConnectionStringParser.getTableMetadata(connection, destination, true).get("other:FullTableName");
      params.put("destination", destinationName);
    }

  }
}
