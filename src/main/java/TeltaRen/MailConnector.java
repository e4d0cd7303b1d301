package TeltaRen;

import java.util.Iterator;

/** Runs SELECT, INSERT, UPDATE and DELETE statements against a mailbox. */
public class MailConnector extends BaseMailOperation implements MailOperation, RowHandler {
  protected static String[] attachmentKeys = { "attachment", "AttachmentData", "InlineImage", "InlineImageData",
      "part:contenttype", "part:filename", "part:id", "part:size" };
  protected static String[] attachmentColumns = { "Attachments", "AttachmentData", "InlineImage", "InlineImageData",
      "PartContentTypes", "PartFilenames", "PartIds", "PartSizes" };
  protected String mailbox = "";
  protected String nextPageIndex = "";
  protected String countColumn = "";
  protected boolean includeMessage = false;
  protected boolean downloadAttachments = false;
  protected ImapSearchBuilder criteria = null;
  protected StatementType action;
  protected boolean isWriteAction = false;
  protected boolean countOnly = false;

  @Override
  public String describe() {
    return null;
  }

  @Override
  public void execute(OperationContext context) throws ProcessingException {
    initialize(context);
    mailbox = query.getStatement().getTableName();
    action = query.getStatementType();
    isWriteAction = action != StatementType.SELECT;
    boolean isGmail = CommonUtils.equalsIgnoreCase(CommonUtils.coalesce(config.getProperty("EmailService"), "Gmail"), "Gmail");
    criteria = new ImapSearchBuilder(isGmail);
    if (!query.isProcedure())
      tableInfo = ConnectionStringParser.getTable(session, mailbox);
    criteria.setTable(tableInfo);
    criteria.setQuery(query);
    includeMessage = action == StatementType.SELECT && CommonUtils.toBoolean(params.getValue("IncludeMessage"), false);
    if (action == StatementType.UPDATE || action == StatementType.DELETE) {
      String id = fetchMessageIds(query.getStatement());
      // UPDATE and DELETE stop quietly when the WHERE clause yields no message ids, so no write
      // runs against the whole mailbox.
      if (IdListParser.parseIds(id, (ConnectionContext) config).length == 0) {
        return;
      }
    }

    String[] optionNames = new String[] { "IncludeMessage", "DownloadAttachments", "IsHTML" };
    SqlExpression where = query.getStatement().getWhere();
    String[] names = optionNames;
    int count = optionNames.length;

    String option;
    // Each option's value comes from the connection parameters, is overridden by a matching WHERE
    // criterion on SELECT, and defaults to "false", or to "true" for IsHTML, when still empty.
    for (int index = 0; index < count; ++index) {
      option = names[index];

      String value = params.getValue(option);
      String defaultValue = "false";
      if (CommonUtils.equalsIgnoreCase(option, "IsHTML")) {
        defaultValue = "true";
      }

      if (action == StatementType.SELECT && where != null) {
        String criteriaValue = ConnectionStringParser.getCriteriaValue((SqlCondition) where, option);
        if (!CommonUtils.isNullOrEmpty(criteriaValue)) {
          value = criteriaValue;
        }
      }

      params.setValue(option, CommonUtils.isNullOrEmpty(value) ? defaultValue : value);
      // The flags are checked against the raw value, not the stored default, so an unset option
      // never turns them on.
      if (CommonUtils.equalsIgnoreCase(value, "true")) {
        if (CommonUtils.equalsIgnoreCase(option, "IncludeMessage")) {
          includeMessage = true;
        } else if (CommonUtils.equalsIgnoreCase(option, "DownloadAttachments")) {
          downloadAttachments = true;
        }
      }
    }

    countColumn = criteria.getCountColumn();
    nextPageIndex = criteria.getCountValue();
    // A non-empty count value puts the query in count-only mode, where rows carry message counts
    // instead of message data.
    countOnly = !CommonUtils.isNullOrEmpty(nextPageIndex);
    option = ConnectionStringParser.getCriteriaValue((SqlCondition) query.getStatement().getWhere(), "AttachmentFolder");
    boolean savesAttachments = downloadAttachments && !CommonUtils.isNullOrEmpty(option);
    // Attachments are saved only when DownloadAttachments is set and an AttachmentFolder criterion
    // is given; in that case every filter must be evaluable server-side, otherwise the statement
    // is rejected before anything runs.
    if (savesAttachments && criteria.getUnsupportedFilters().size() > 0) {
      throw ErrorMessages.create(393220, ErrorSource.SQL,
          "Filters that can't be supported server-side should not be included in the criteria when downloading attachments.");
    } else {
      // The order matters: paging and mailbox options must be in params before dispatch reads
      // them, and dispatch may replace the handler or operation that the later steps inspect.
      setPagingOptions();
      setMailboxOptions();
      setTableNames();
      if (imapMode)
        dispatchAction(params);
      else
        preparePopSelect(params);

      copyPartValues(params, attachmentKeys, attachmentColumns);
      applyMessageLimits();
      params.setValue("operation", operation);
      // Part requests get extra per-row processing in processResult.
      partRequest = CommonUtils.equalsIgnoreCase(operation, "popGetPart");
      if (handler instanceof SmtpSendMessage)
        setDefaultOptions();

      session.execute(handler, params, this);
    }
  }

  @Override
  protected void applyMessageLimits() {
    if (handler instanceof MailCommandHandler && imapMode)
      handler = wrapHandler(new ImapCommandHandler());

  }

  private void setDefaultOptions() throws ProcessingException {
    setOption("importance", "UNSPECIFIED");
    setOption("priority", "UNSPECIFIED");
    setOption("sensitivity", "UNSPECIFIED");
    setOption("useipv6", "false");
    setOption("charset", "UTF-8");
  }

  private void setOption(String name, String defaultValue) throws ProcessingException {
    params.setValue(name, CommonUtils.coalesce(params.getValue(name), defaultValue));
  }

  private void setPagingOptions() throws ProcessingException {
    String itemsPerPage = null;
    itemsPerPage = CommonUtils.coalesce(params.getValue("ItemsPerPage"), itemsPerPage);
    if (CommonUtils.isNullOrEmpty(itemsPerPage))
      itemsPerPage = CommonUtils.coalesce(ConnectionStringParser.getCriteriaValue((SqlCondition) query.getStatement().getWhere(), "ItemsPerPage"), "1000");

    // Fetching message bodies or attachments forces pages of 25, overriding ItemsPerPage, to keep
    // each page small.
    if (CommonUtils.toBoolean(params.getValue("IncludeMessage"), false) || CommonUtils.toBoolean(params.getValue("DownloadAttachments"), false))
      itemsPerPage = "25";

    params.setValue("ItemsPerPage", itemsPerPage);
    String nextRows = params.getValue("rows@next");
    // The continuation token is "startIndex;messageIds", or a bare start index; for "40;7,8,9"
    // paging resumes at 40 with messages "7,8,9". processResult builds the same format.
    if (!CommonUtils.isNullOrEmpty(nextRows)) {
      if (nextRows.contains(";")) {
        params.setValue("startpageindex", nextRows.substring(0, nextRows.indexOf(";")));
        params.setValue("messagestolist", nextRows.substring(nextRows.indexOf(";") + 1));
      } else {
        params.setValue("startpageindex", nextRows);
      }
    }

  }

  private void setMailboxOptions() throws ProcessingException {
    String service = params.getValue("EmailService");
    // Only Gmail keeps label and thread-id columns; Outlook and other services turn them off, and
    // other services also turn off the message id.
    if (CommonUtils.equalsIgnoreCase(service, "gmail")) {
      params.setValue("isgmailspecial", "true");
    } else if (CommonUtils.equalsIgnoreCase(service, "outlook")) {
      params.setValue("isoutlookspecial", "true");
      params.setValue("ShowLabels", "FALSE");
      params.setValue("ShowThreadId", "FALSE");
    } else {
      params.setValue("ShowLabels", "FALSE");
      params.setValue("ShowThreadId", "FALSE");
      params.setValue("ShowMsgID", "FALSE");
    }

    params.setValue("Mailbox", mailbox);
    // Each flag is normalised to "true" or "false" so later consumers see a definite value.
    params.setValue("uidmode", CommonUtils.toBoolean(params.getValue("uidmode"), false) + "");
    params.setValue("IsHTML", CommonUtils.toBoolean(params.getValue("IsHTML"), true) + "");
    params.setValue("ShowLabels", CommonUtils.toBoolean(params.getValue("ShowLabels"), true) + "");
    params.setValue("ShowThreadId", CommonUtils.toBoolean(params.getValue("ShowThreadId"), true) + "");
    params.setValue("ShowMsgId", CommonUtils.toBoolean(params.getValue("ShowMsgId"), true) + "");
    params.setValue("Overwrite", CommonUtils.toBoolean(params.getValue("Overwrite"), false) + "");
    // A max item count of zero or less leaves "maxitems" unset.
    if (criteria.getMaxItems() > 0)
      params.setValue("maxitems", CommonUtils.intToString(criteria.getMaxItems()));

    if (imapMode) {
      params.setValue("sortcriteria", criteria.getSortCriteria());
      params.setValue("searchcriteria", criteria.getSearchCriteria());
    }

    String id = ConnectionStringParser.getCriteriaValue((SqlCondition) query.getStatement().getWhere(), "id");
    params.setValue("id", id);
  }

  @Override
  public void processResult(MailRecord row) throws ProcessingException {
    String value;
    // In count-only mode the message count is placed in the requested count column, falling back
    // to the unread count when the total is missing.
    if (countOnly) {
      value = row.getValue("messagecount");
      String unreadCount = row.getValue("unreadmessagecount");
      row.setValue(countColumn, CommonUtils.coalesce(value, unreadCount));
    } else if (query.isProcedure()) {
      value = row.getValue("messageid");
      session.getCurrentRow().resetColumns(null);
      session.setColumn("messageid", value);
    } else {
      row.setValue("Mailbox", mailbox);
      // Without a body the message column gets an explanatory text unless IncludeMessage was
      // requested.
      if (CommonUtils.isNullOrEmpty(row.getValue("body")) && !includeMessage)
        row.setValue("MessageBody", "Available when specifying only a single message Id or setting IncludeMessage connection property to true.");
      else
        row.setValue("MessageBody", row.getValue("body"));

      if (CommonUtils.isNullOrEmpty(row.getValue("headers")) && !includeMessage)
        row.setValue("Headers", "Available when specifying only a single message Id or setting IncludeMessage connection property to true.");

      if (row.getCount("AttachmentData") == 0 && (!downloadAttachments || !includeMessage))
        row.setValue("AttachmentData", "Available when specifying only a single message Id and DownloadAttachments=true.");

      if (!CommonUtils.isNullOrEmpty(row.getValue("nextpageindex"))) {
        if (!CommonUtils.isNullOrEmpty(row.getValue("messagestolist")))
          row.setValue("rows@next", row.getValue("nextpageindex") + ";" + row.getValue("messagestolist"));
        else
          row.setValue("rows@next", row.getValue("nextpageindex"));
      }

      joinPartValues(row, attachmentKeys, attachmentColumns);
      if (partRequest)
        processPart(row);

      // Write statements report affected rows instead of the message row and return before the
      // shared emit.
      if (isWriteAction) {
        updateAffectedRows(row);
        return;
      }

      if (!CommonUtils.isNullOrEmpty(row.getValue("date")))
        row.setValue("date", trimSpaces(row.getValue("date")));
    }

    session.emitRow();
  }

  /** Collapses runs of spaces into a single space. */
  private String trimSpaces(String text) throws ProcessingException {
    char[] chars = text.toCharArray();
    StringBuilder builder = new StringBuilder();

    for (int index = 0; index < chars.length; ++index) {
      // A space is kept only when the builder is empty or its last character is not a space, so
      // "Mon,  1   Jan" becomes "Mon, 1 Jan"; one leading space survives and other whitespace is
      // not touched.
      if (chars[index] != ' ' || builder.length() == 0 || builder.charAt(builder.length() - 1) != ' ')
        builder.append(chars[index]);
    }

    return builder.toString();
  }

  private void updateAffectedRows(MailRecord row) throws ProcessingException {
    MailRecord saved = session.createRow();
    // The last-row marker is carried over so the restored row still ends the result set when the
    // source row did.
    if (row.isLast())
      saved.setLast(true);

    CommonUtils.copyRow(session.getCurrentRow(), saved, false);
    session.getCurrentRow().resetColumns("*");
    session.setColumn("@affectedrows", "1");
    session.emitRow();
    CommonUtils.copyRow(saved, session.getCurrentRow(), false);
  }

  private String fetchMessageIds(SelectStatement statement) throws ProcessingException {
    // Builds "SELECT Id FROM [table]" with the caller's WHERE clause and inlined values, so the
    // resulting text can be parsed for ids.
    SqlParser parser = SqlParser.parse("SELECT Id FROM [" + statement.getTableName() + "]");
    parser.getStatement().setWhere(statement.getWhere());

    try {
      SqlWriter writer = SqlWriter.create();
      writer.getOptions().setInlineValues(true);
      return writer.write(parser.getStatement());
    } catch (Exception ex) {
      throw ExceptionWrapper.wrap(ex);
    }
  }

  /**
   * INSERT and procedures go to prepareInsert; only SELECT, UPDATE and DELETE take their own paths
   * here.
   */
  private void dispatchAction(MailRecord request) throws ProcessingException {
    if (action == StatementType.SELECT)
      prepareSelect(request);
    else if (action != StatementType.INSERT && !query.isProcedure())
      if (action == StatementType.UPDATE)
        prepareUpdate(request);
      else if (action == StatementType.DELETE) {
        // DELETE requires an explicit Id criterion.
        if (CommonUtils.isNullOrEmpty(ConnectionStringParser.getCriteriaValue((SqlCondition) query.getStatement().getWhere(), "Id"))) {
          throw ErrorMessages.missingValue("You must specify the Id of the mail item to delete.", "Id", new Object[0]);
        }

        operation = "imapDelete";
      }
    else
      prepareInsert(request);

  }

  private void prepareUpdate(MailRecord request) throws ProcessingException {
    String labels = ConnectionStringParser.getColumnValue(query.getStatement().getColumns(), "Labels");
    String flags = ConnectionStringParser.getColumnValue(query.getStatement().getColumns(), "Flags");
    // Only one kind of change is allowed per UPDATE: labels, flags or a destination mailbox;
    // setting two of them is rejected.
    if (!(!CommonUtils.isNullOrEmpty(labels) && !CommonUtils.isNullOrEmpty(flags)
        || !CommonUtils.isNullOrEmpty(session.getProperty("DestinationMailbox")) && !CommonUtils.isNullOrEmpty(labels)
        || !CommonUtils.isNullOrEmpty(session.getProperty("DestinationMailbox")) && !CommonUtils.isNullOrEmpty(flags))) {
      if (!CommonUtils.isNullOrEmpty(labels)) {
        // Label changes are allowed only when setMailboxOptions marked the service as Gmail.
        if (!CommonUtils.toBoolean(request.getValue("isgmailspecial"), false)) {
          throw ErrorMessages.create(393220, ErrorSource.SQL, "This feature is limited to use with Google only.");
        }

        request.setValue("operationType", "replace");
        StringBuilder builder = new StringBuilder();
        String[] labelList = CommonUtils.split(ConnectionStringParser.getColumnValue(query.getStatement().getColumns(), "labels"), ",");

        for (int index = 0; index < labelList.length; ++index) {
          // Comma-separated labels are joined with single spaces, so "a,b,c" becomes "a b c".
          builder.append((builder.length() == 0 ? "" : " ") + labelList[index]);
        }

        request.setValue("labels", builder.toString());
        operation = "imapSetLabels";
      } else if (!CommonUtils.isNullOrEmpty(flags)) {
        request.setValue("operationType", "replace");
        request.setValue("flags", flags);
        operation = "imapSetFlags";
      } else {
        // Without a Mailbox column, an unknown column is reported first, and any other column is
        // rejected as not updatable.
        if (CommonUtils.isNullOrEmpty(ConnectionStringParser.getColumnValue(query.getStatement().getColumns(), "Mailbox"))) {
          Iterator columns = query.getStatement().getColumns().iterator();

          while (columns.hasNext()) {
            ColumnAssignment column = (ColumnAssignment) columns.next();
            if (tableInfo.indexOfColumn(column.getName(), column.getName()) == -1)
              throw ErrorMessages.create(393220, ErrorSource.SQL, "The column [{0}] does not exist.");
          }

          throw ErrorMessages.create(393220, ErrorSource.SQL, "You cannot update this column.");
        }

        operation = "imapMoveEmails";
        request.setValue("destination", ConnectionStringParser.getColumnValue(query.getStatement().getColumns(), "Mailbox"));
        // A move reads its source from "Table" and requires both a source mailbox and a message
        // Id.
        request.setValue("Mailbox", request.getValue("Table"));
        if (!CommonUtils.isNullOrEmpty(request.getValue("Mailbox")) && !CommonUtils.isNullOrEmpty(request.getValue("Id"))) {
          return;
        }

        throw ErrorMessages.missingValue("You must specify both the Mailbox and the Message Id of the message you want to move.", "Mailbox,Id", new Object[0]);
      }
    } else {
      throw ErrorMessages.create(393220, ErrorSource.SQL, "You cannot update multiple Labels, Flags, or Mailboxes at the same time.");
    }
  }

  private String resolveValue(String name) throws ProcessingException {
    return CommonUtils.coalesce(ConnectionStringParser.getColumnValue(query.getStatement().getColumns(), name), params.getValue(name));
  }

  private void prepareInsert(MailRecord request) throws ProcessingException {
    String from = resolveValue("From");
    String to = resolveValue("To");
    String cc = resolveValue("cc");
    String bcc = resolveValue("bcc");
    String subject = resolveValue("Subject");
    String mailboxName = resolveValue("Mailbox");
    String body = resolveValue("MessageBody");
    request.setValue("Attachment", CommonUtils.coalesce(resolveValue("Attachments"), request.getValue("Attachment")));
    request.setValue("AttachmentData", CommonUtils.coalesce(resolveValue("AttachmentData"), request.getValue("AttachmentData")));
    boolean isHtml = CommonUtils.toBoolean(resolveValue("IsHTML"), false);
    boolean hasRecipients = !CommonUtils.isNullOrEmpty(to) || !CommonUtils.isNullOrEmpty(cc) || !CommonUtils.isNullOrEmpty(bcc);
    // A send needs a recipient and a subject; a put into a mailbox needs a recipient and a mailbox
    // name. Either way a body is required.
    if (hasRecipients && (!CommonUtils.isNullOrEmpty(subject) || !CommonUtils.isNullOrEmpty(mailboxName))) {
      if (CommonUtils.isNullOrEmpty(body))
        throw ErrorMessages.missingValue("You must specify a MessageBody.", "MessageBody", new Object[0]);

      if (CommonUtils.isNullOrEmpty(from))
        request.setValue("From", config.getProperty("User"));
      else
        request.setValue("From", from);

      // Recipient lists accept ";" as a separator, which is converted to ",".
      request.setValue("To", CommonUtils.replaceAll(to, ";", ","));
      request.setValue("cc", CommonUtils.replaceAll(cc, ";", ","));
      request.setValue("bcc", CommonUtils.replaceAll(bcc, ";", ","));
      request.setValue(isHtml ? "html" : "text", body);
      // A recipient with a subject, or any insert outside IMAP mode, sends mail by SMTP; otherwise
      // the message is appended to the mailbox.
      if (hasRecipients && !CommonUtils.isNullOrEmpty(subject) || !imapMode)
        handler = new SendMailHandler();
      else if (!CommonUtils.isNullOrEmpty(mailboxName))
        operation = "imapPut";

      request.setValue("subject", subject);
      String[] partKeys = new String[] { "attachment" };
      String[] partColumns = new String[] { "Attachment" };
      copyPartValues(request, partKeys, partColumns);
      String[] dataKeys = new String[] { "attachmentData" };
      String[] dataColumns = new String[] { "AttachmentData" };
      copyPartValues(request, dataKeys, dataColumns);
      int attachmentCount = request.getCount("Attachment");
      int dataCount = request.getCount("AttachmentData");
      // When attachment data is given, there must be exactly one data item for each attachment
      // name.
      if (attachmentCount != dataCount && dataCount > 0) {
        throw ErrorMessages.create(393220, ErrorSource.SQL,
            "Attachments and AttachmentData must contain the same number of items when specifying attachment data.");
      }
    } else {
      throw ErrorMessages.missingValue(
          "To send an email, you must specify the ToEmail and Subject.  To put an email, you must specify a mailbox.",
          "To,Subject,Mailbox", new Object[0]);
    }
  }

  private void prepareSelect(MailRecord request) throws ProcessingException {
    // Count queries list the mailbox itself through a mailbox handler and leave IMAP mode.
    if (countOnly) {
      request.setValue("Id", mailbox);
      operation = "emailadoMailboxes";
      imapMode = false;
      handler = new MailboxListHandler();
    } else if (CommonUtils.isNullOrEmpty(criteria.getMessageIds()) && CommonUtils.isNullOrEmpty(request.getValue("SearchCriteria"))) {
      operation = "imapListMessages";
    } else {
      String messageIds = criteria.getMessageIds();
      // A single message id without a comma implies IncludeMessage, so the body is fetched for one
      // message.
      if (!includeMessage)
        includeMessage = !CommonUtils.isNullOrEmpty(messageIds) && !CommonUtils.contains(messageIds, ",", false);

      if (includeMessage)
        request.setValue("IncludeMessage", "TRUE");

      request.setValue("messagestolist", messageIds);
      operation = "imapSearch";
    }

  }

  private void preparePopSelect(MailRecord request) throws ProcessingException {
    if (action == StatementType.SELECT) {
      String messageIds = criteria.getMessageIds();
      // In POP mode a single id becomes a one-item listing that starts at that id and includes the
      // message.
      if (!CommonUtils.isNullOrEmpty(messageIds) && !CommonUtils.contains(messageIds, ",", false)) {
        request.setValue("startid", messageIds);
        request.setValue("maxitems", "1");
        request.setValue("IncludeMessage", "TRUE");
        includeMessage = true;
      }

      operation = "popListMessages";
    } else if (action == StatementType.DELETE) {
      if (CommonUtils.isNullOrEmpty(ConnectionStringParser.getCriteriaValue((SqlCondition) query.getStatement().getWhere(), "Id"))) {
        throw ErrorMessages.missingValue("You must specify the Id of the mail item to delete.", "Id", new Object[0]);
      }

      operation = "popDelete";
    } else {
      if (action != StatementType.INSERT && !query.isProcedure()) {
        throw SqlErrors.create(393220, ErrorSource.SQL, "Action not supported. You must execute SELECT, INSERT, or DELETE.");
      }

      prepareInsert(request);
    }

  }

  protected void copyPartValues(MailRecord record, String[] keys, String[] columns) throws ProcessingException {
    for (int column = 0; column < keys.length; ++column) {
      int count = record.getCount(columns[column]);
      int target = 0;

      for (int index = 0; index < count; ++index) {
        // Each stored value may hold several entries separated by ";", and they are spread over
        // consecutive indexes of the key, so "a.txt; b.pdf" plus "c.doc" fill indexes 0, 1 and 2
        // with trimmed names.
        String[] parts = record.getValueAt(columns[column], index).split(";");

        for (int part = 0; part < parts.length; ++part) {
          String value = parts[part].trim();
          // Filenames arrive quoted by joinPartValues, so the quotes are stripped to recover the
          // bare name.
          if (columns[column].equals("PartFilenames"))
            record.setValueAt(keys[column], CommonUtils.replaceAll(value, "\"", ""), target);
          else
            record.setValueAt(keys[column], value, target);

          ++target;
        }
      }
    }

  }

  /**
   * Reverses copyPartValues for output: all indexed values of a key become one "; "-separated
   * column, with filenames wrapped in double quotes, so two files give "\"a.txt\"; \"b.pdf\"".
   */
  protected void joinPartValues(MailRecord record, String[] keys, String[] columns) throws ProcessingException {
    for (int column = 0; column < keys.length; ++column) {
      int count = record.getCount(keys[column]);
      String joined = "";
      // A key with no values leaves its column untouched rather than overwriting it with an empty
      // string.
      if (count > 0) {
        for (int index = 0; index < count; ++index) {
          if (joined.length() > 0)
            joined = joined + "; ";

          if (columns[column].equals("PartFilenames"))
            joined = joined + "\"" + record.getValueAt(keys[column], index) + "\"";
          else
            joined = joined + record.getValueAt(keys[column], index);
        }

        record.setValue(columns[column], joined);
      }
    }

  }

  protected void setTableNames() throws ProcessingException {
    if (query.isProcedure())
      return;

    // Mailbox names are replaced by their full table names from metadata, including a destination
    // when one is set.
    String fullName = ConnectionStringParser.getTableMetadata(session, mailbox, true).getAttribute("other:FullTableName");
    params.setValue("mailbox", fullName);
    String destination = params.getValue("destination");
    if (!CommonUtils.isNullOrEmpty(destination)) {
      String destinationName = ConnectionStringParser.getTableMetadata(session, destination, true).getAttribute("other:FullTableName");
      params.setValue("destination", destinationName);
    }

  }
}
