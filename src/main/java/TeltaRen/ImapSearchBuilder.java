/*
 * Turns a parsed SQL statement into IMAP SEARCH criteria and related settings. parseStatement
 * sends SELECTs to parseSelect and only checks the columns of INSERT and UPDATE statements.
 * parseSelect resolves columns, then translate walks the WHERE tree recursively into bodyQuery,
 * key-column comparisons go through addUidTerm into uidList, and conditions that cannot be
 * expressed are added to the unsupported list. After that, findCountValue reads the equality terms
 * that translate recorded, so translation has to run first. setResolver must be called before
 * parsing, because fieldResolver is used without a null check.
 */
package TeltaRen;

import java.util.Hashtable;

public class ImapSearchBuilder
{
  /**
   * Operator texts each column family accepts; translate checks the comparison's operator text
   * against these lists before building a search key.
   */
  private static String[] textOps = new String[]  { "=", "!=", "CONTAINS" };
  private static String[] labelOps = new String[]  { "=", "!=" };
  private static String[] attachmentOps = new String[]  { "=", "CONTAINS" };
  private static String[] idOps = new String[]  { "=", "!=" };
  private static String[] dateOps = new String[]  { "=", "<", "<=", ">", ">=" };
  private static String[] sizeOps = new String[]  { "<", ">" };

  /**
   * Filled only with EQUAL terms, keyed by lowercased column name; if it holds any entry,
   * findCountValue gives no count.
   */
  private Hashtable<String, SearchTerm> searchTerms = new Hashtable<String, SearchTerm>();
  private ColumnResolver fieldResolver = null;
  private String bodyQuery = null;
  /**
   * Copied from the statement, or widened by the offset in parseSelect; a negative statement limit
   * passes through unchanged.
   */
  private int limit = -1;
  private String sortSpec = null;
  private String countValue = null;
  private String countAlias = null;
  private boolean gmailExtensions;
  /**
   * Pending bounds of a key range, with -1 meaning unset; they persist across addUidTerm calls
   * until both are known and are then cleared.
   */
  private int rangeStart = -1, rangeEnd = -1;

  /**
   * Comma-separated UIDs and start:end ranges built by addUidTerm.
   */
  private StringBuilder uidList = new StringBuilder();

  /**
   * Expressions that could not be translated, in the order they were found.
   */
  private java.util.ArrayList unsupported = new java.util.ArrayList();
  private boolean attachmentFolderRequested = false;

  public ImapSearchBuilder(boolean gmail)
  {
    gmailExtensions = gmail;
  }

  public void setResolver(ColumnResolver resolver)
  {
    fieldResolver = resolver;
  }

  public int getLimit()
  {
    return limit;
  }

  public String getSortSpec()
  {
    return sortSpec;
  }

  public String getCountValue()
  {
    return countValue;
  }

  public String getCountAlias()
  {
    return countAlias;
  }

  public String getBodyQuery()
  {
    return bodyQuery;
  }

  public String getUidList()
  {
    return uidList.toString();
  }

  public java.util.ArrayList getUnsupported()
  {
    return unsupported;
  }

  public boolean isAttachmentFolderRequested()
  {
    return attachmentFolderRequested;
  }

  public void parseStatement(SqlCommand stmt)
    throws ProcessingException
  {
    // Any statement type other than SELECT, INSERT or UPDATE leaves every result untouched.
    StatementType cmd = stmt.getStatementType();
    if (cmd == StatementType.SELECT)
      parseSelect(stmt.getStatement());
    else if ((cmd == StatementType.INSERT) || (cmd == StatementType.UPDATE))
    {
      ExpressionList<Expression> columns = stmt.
        getStatement().getColumns();
      String table = stmt.
        getStatement().getTableName();
      for (Expression expr : columns) {
        // Each assigned column is validated against the target table, and an invalid one stops
        // processing with the validator's exception.
        ConnectionStringParser.validateColumn(table, expr.getName(), fieldResolver);
      }

    }

  }

  private void parseSelect(SelectStatement select)
    throws ProcessingException
  {
    StringBuilder sb = new StringBuilder();

    checkUnsupported(select.getColumns());

    if (select.getWhere() != null) {
      // topOp is true only for this outermost call, so the top-level criterion gets no leading
      // separator.
      translate(select.getWhere(), sb, true);
    }
    bodyQuery = sb.toString();

    // This runs after translate, because findCountValue checks the searchTerms that translate has
    // just filled.
    countValue = findCountValue(select);
    sortSpec = buildSortSpec(select);
    // The engine skips OFFSET rows itself, so the server lists them too.
    limit = select.getLimit() >= 0 && select.getOffset() > 0 ? select.getLimit() + select.getOffset() : select.getLimit();
  }

  private void checkUnsupported(ExpressionList<Expression> columns)
    throws ProcessingException
  {
    // Resolving each plain named column lets the resolver's ProcessingException stop the parse;
    // the resolved info itself is discarded.
    for (Expression expr : columns)
      if ((!(expr instanceof AllColumns)) && ((expr instanceof ColumnExpression)))
        fieldResolver.resolveColumn(expr.getName());
  }

  /**
   * Builds the SORT key list from ORDER BY. Only columns that resolve to one of the six sortable
   * names count; unresolvable or other columns are skipped silently, and null is returned if none
   * remain. For example, ORDER BY Date DESC, Subject gives "REVERSE DATE SUBJECT".
   */
  private String buildSortSpec(SelectStatement select)
  {
    String sort = null;
    String[] validCols = { "date", "to", "from", "cc", "subject", "size" };
    for (OrderItem order : select.getOrderBy())
      if ((order.getExpression() instanceof ColumnExpression))
      {
        ColumnExpression col = (ColumnExpression)order.getExpression();
        ColumnInfo info = null;
        try
        {
          info = fieldResolver.resolveColumn(col.getName());
        }
        catch (ProcessingException ignored) {
        }
        if (info != null)
        {
          String name = info.getName();
          for (int i = 0; i < validCols.length; i++) {
            if (StringUtil.matches(name, validCols[i])) {
              String dir = order.getOrder() == SortOrder.Asc ? "" : "REVERSE ";
              if (sort == null)
                sort = "";
              // The first key has no leading space; each later key is preceded by one.
              sort = sort + (sort.length() == 0 ? dir + name.toUpperCase() : new StringBuilder().
 append(" ").append(dir).append(name.toUpperCase()).toString());
              break;
            }
          }
        }
      }
    return sort;
  }

  /**
   * Appends criteria for expr to sb and returns true only if the whole expression was expressed.
   * AND simply puts both sides next to each other, because IMAP treats adjacent keys as AND. OR
   * uses the prefix form, so a OR b becomes OR (a) (b), and it is only possible when both sides
   * produced text. With AND, a side that failed contributes nothing while the other side's text
   * stays, and the false result tells the caller the criteria are partial.
   */
  public boolean translate(Expression expr, StringBuilder sb, boolean topOp)
    throws ProcessingException
  {
    if ((expr instanceof CompoundCondition) && ((CompoundCondition)expr).getOperator() != LogicalOperator.Not) {
      CompoundCondition op = (CompoundCondition)expr;
      StringBuilder sb1 = new StringBuilder();
      StringBuilder sb2 = new StringBuilder();
      boolean q1 = translate(op.getLeft(), sb1, false);
      boolean q2 = translate(op.getRight(), sb2, false);
      if (op.getOperator() == LogicalOperator.Or) {
        if ((sb1.length() > 0) && (sb2.length() > 0)) {
          if (sb.length() > 0) {
            sb.append(" ");
          }
          sb.append("OR (" + sb1.toString() + ") (" + sb2.toString() + ")");
        } else {
          // An OR with one empty side cannot be narrowed on the server, so the whole OR is
          // recorded, not just the failing side.
          unsupported.add(expr);
          return false;
        }
      } else {
        sb.append(sb1.toString());
        if ((sb1.length() > 0) && (sb2.length() > 0)) {
          sb.append(" ");
        }
        sb.append(sb2.toString());
      }
      return (q1) && (q2);
    }
    if ((expr instanceof FunctionExpression))
      return translateContains((FunctionExpression)expr, sb);
    if ((expr instanceof CompoundCondition))
    {
      // Only NOT reaches this point, since all other compound operators were handled above.
      unsupported.add(expr);
      return false;
    }
    if ((expr instanceof ComparisonCondition))
    {
      ComparisonCondition op = (ComparisonCondition)expr;

      // Handles the form "column IS CONTAINS(...)" the same way as a bare CONTAINS call.
      if ((op.getOperator() == ComparisonOperator.IS) && ((op.getRight() instanceof FunctionExpression)) && 
        (StringUtil.matches(((FunctionExpression)op.getRight()).getName(), "CONTAINS"))) {
        return translateContains((FunctionExpression)op.getRight(), sb);
      }
      OperandInfo c = new OperandInfo();
      OperandInfo v = new OperandInfo();
      if (ConnectionStringParser.resolveComparison(op, c, v, fieldResolver, op.getOperator(), null))
      {
        // A comparison with neither a raw value nor a value list cannot form a search key.
        if ((StringUtil.isNullOrEmpty(v.rawValue)) && ((v.getValues() == null) || (v.getValues().size() == 0))) {
          unsupported.add(expr);
          return false;
        }

        SearchTerm term = new SearchTerm(c.getText(), v
          .getText(), c
          .getColumn(), op.getOperator());
        if (term.operator == ComparisonOperator.EQUAL) {
          searchTerms.put(term.name.toLowerCase(), term);
        }

        // Key-column comparisons never produce search text; they only feed uidList.
        if (term.column.isKey()) {
          boolean valid = addUidTerm(term, v);
          if (!valid) {
            unsupported.add(expr);
          }
          return valid;
        }
        String query = "";
        String op1 = op.getOperatorText();

        // The column's base-name property decides whether it can be filtered on the server
        // ("imap") or is a basic text column ("basic"); pseudo columns marked as requiring the
        // body are handled separately.
        boolean serverFilter = StringUtil.matches(term.column.getProperty(BaseMailOperation.BASE_NAME_COLUMN), "imap");
        boolean canEvalClient = StringUtil.matches(term.column.getProperty(BaseMailOperation.BASE_NAME_COLUMN), "basic");
        boolean requiresBody = StringUtil.toBoolean(
          term.column.getProperty("IsPseudoColumn"), false);

        if ((canEvalClient) || (serverFilter))
        {
          String[] values;
          if ((canEvalClient) && (StringUtil.contains(textOps, op1)) && (!requiresBody)) {
            query = buildTerm(term);
          } else if ((StringUtil.matches(term.name, "Flags")) && (StringUtil.contains(labelOps, op1))) {
            values = StringUtil.splitList(term.column.getProperty("values"), ",");
            // A value missing from the column's allowed list leaves query empty, so nothing is
            // appended but the condition still counts as translated.
            if (StringUtil.contains(values, term.value)) {
              // A flag name is an IMAP search key of its own: SEEN, UNSEEN, FLAGGED, ...
              query = (term.operator == ComparisonOperator.NOT_EQUAL ? "NOT " : "") + term.value.toUpperCase();
            }
          } else if ((StringUtil.matches(term.name, "Labels")) && (StringUtil.contains(labelOps, op1)) && (gmailExtensions))
          {
            if (term.operator == ComparisonOperator.NOT_EQUAL)
              query = query + "NOT ";
            query = query + "X-GM-LABELS " + StringUtil.quote(term
              .value);
          } else if ((StringUtil.matches(term.name, "Date")) && (StringUtil.contains(dateOps, op1))) {
            // The value is reformatted into the day-month-year form that IMAP date keys use.
            String strDate = DateValue.parse(term.value).format("dd-MMM-yyyy");
            // Date is when the message was sent (its Date header), so the SENT keys; they compare days, so
            // the day itself stays in and the engine compares the time of day.
            if (term.operator == ComparisonOperator.NOT_EQUAL)
              query = query + "NOT SENTON \"" + strDate + "\"";
            else if (op1.equals("="))
              query = query + "SENTON \"" + strDate + "\"";
            else if ((op1.contains("<")) || (op1.contains("<=")))
              query = query + "OR (SENTBEFORE \"" + strDate + "\") (SENTON \"" + strDate + "\")";
            else if ((op1.contains(">")) || (op1.contains(">="))) {
              query = query + "OR (SENTSINCE \"" + strDate + "\") (SENTON \"" + strDate + "\")";
            }
          } else if ((StringUtil.matches(term.name, "Size")) && (StringUtil.contains(sizeOps, op1))) {
            if (op1.equals("<"))
              query = query + "SMALLER " + StringUtil.parseInt(term.value, 0);
            else
              query = query + "LARGER " + StringUtil.parseInt(term.value, 0);
          } else if ((StringUtil.matches(term.name, "HasAttachments")) && (term.operator == ComparisonOperator.EQUAL) && (gmailExtensions))
          {
            if (StringUtil.toBoolean(term.value, false))
              query = query + "X-GM-RAW \"has:attachment\"";
            else
              query = query + "X-GM-RAW \"-has:attachment\"";
          } else if ((StringUtil.matches(term.name, "Attachments")) && (StringUtil.contains(attachmentOps, op1)) && (gmailExtensions))
          {
            if (term.operator == ComparisonOperator.NOT_EQUAL)
              query = query + "X-GM-RAW " + StringUtil.quote("-filename:" + term
                .value);
            else
              query = query + "X-GM-RAW " + StringUtil.quote("filename:" + term
                .value);
          } else if ((StringUtil.matches(term.name, "ThreadId")) && (StringUtil.contains(idOps, op1)) && (gmailExtensions))
          {
            if (term.operator == ComparisonOperator.NOT_EQUAL)
              query = query + "NOT ";
            query = query + "X-GM-THRID " + StringUtil.quote(term
              .value);
          } else if ((StringUtil.matches(term.name, "MsgId")) && (StringUtil.contains(idOps, op1)) && (gmailExtensions))
          {
            if (term.operator == ComparisonOperator.NOT_EQUAL)
              query = query + "NOT ";
            query = query + "X-GM-MSGID " + StringUtil.quote(term
              .value);
          } else if ((StringUtil.matches(term.name, "AttachmentFolder")) && (!StringUtil.isNullOrEmpty(term.value))) {
            // This condition only sets the flag and adds no search text.
            attachmentFolderRequested = true;
          } else {
            // A body-requiring column that matched no case falls through with an empty query and
            // still returns true.
            if (!requiresBody) {
              unsupported.add(expr);
              return false;
            }
          }
        } else {
          unsupported.add(expr);
          return false;
        }
        // A space separates this key from earlier text unless that text ends with an opening
        // parenthesis or a space.
        if ((sb.length() > 0) && (sb.charAt(sb.length() - 1) != '(') && (sb.charAt(sb.length() - 1) != ' ') && (!topOp)) {
          sb.append(" ");
        }
        sb.append(query);
        return true;
      }
      unsupported.add(expr);
    }
    else {
      unsupported.add(expr);
    }
    return false;
  }

  private boolean translateContains(FunctionExpression op, StringBuilder sb) {
    // Only CONTAINS(column, literal) with exactly two arguments is accepted; any other shape
    // appends nothing and returns false.
    boolean contains = StringUtil.matches(op.getName(), "CONTAINS") && op.getArguments().size() == 2
      && op.getArguments().get(0) instanceof ColumnExpression && op.getArguments().get(1) instanceof Literal;
    if (contains)
    {
      ColumnExpression col = (ColumnExpression)op.getArguments().get(0);
      Literal value = (Literal)op.getArguments().get(1);
      // The search key of the column (MessageBody searches BODY), after a space from what came before.
      sb.append(sb.length() > 0 ? " " : "").append(StringUtil.matches(col.getName(), "MessageBody") ? "BODY" : col.getName().toUpperCase()).append(" ");
      // For example, CONTAINS(Subject, 'x') appends SUBJECT followed by the quoted literal.
      sb.append(StringUtil.quote(value.getValue().getObject().toString()));
    }
    return contains;
  }

  /**
   * Builds one key for a basic text column: an optional NOT, the key name, then the value.
   * st.value is overwritten with the quoted or joined form. For a pseudo-flag column, a value like
   * "a; b" with EQUAL on To becomes TO "a" TO "b", with the whole prefix, including any NOT,
   * repeated before each item.
   */
  private String buildTerm(SearchTerm st)
    throws ProcessingException
  {
    String query = "";
    if (st.operator == ComparisonOperator.NOT_EQUAL)
      query = query + "NOT ";
    if (StringUtil.matches(st.name, "MessageBody")) {
      query = query + "BODY ";
    } else {
      query = query + st.name.toUpperCase() + " ";
    }
    if (StringUtil.toBoolean(st.column.getProperty(BaseMailOperation.PSEUDO_FLAG_COLUMN), false))
      st.value = joinTerms(st.value, query);
    else
      st.value = StringUtil.quote(st.value);
    query = query + st.value;
    return query;
  }

  private boolean addUidTerm(SearchTerm st, OperandInfo val)
    throws ProcessingException
  {
    // NOT_EQUAL and any other operator outside this list cannot be turned into a UID set, so the
    // caller records the condition as unsupported.
    if (!ConnectionStringParser.isOperatorAllowed("=,IN,>=,<=,>,<", st.operator)) {
      return false;
    }
    if ((val.getValues() != null) && (val.getValues().size() > 0)) {
      for (String uid : val.getValues())
        uidList.append(uidList.length() == 0 ? uid : new StringBuilder().
          append(",").append(uid).toString());
    }
    else if (!StringUtil.isNullOrEmpty(st.value)) {
      if (st.operator == ComparisonOperator.EQUAL)
        uidList.append(uidList.length() == 0 ? st.value : new StringBuilder().
          append(",").append(st.value).toString());
      else if (st.operator == ComparisonOperator.BIGGER_EQUAL)
        rangeStart = StringUtil.parseInt(st.value, -1);
      else if (st.operator == ComparisonOperator.SMALLER_EQUAL)
        rangeEnd = StringUtil.parseInt(st.value, -1);
      else if (st.operator == ComparisonOperator.BIGGER)
        rangeStart = (StringUtil.parseInt(st.value, -2) + 1);
      else if (st.operator == ComparisonOperator.SMALLER)
        rangeEnd = (StringUtil.parseInt(st.value, -2) - 1);
    }
    // once both bounds are known, add the range to the UID list as an IMAP sequence range
    if ((rangeStart > -1) && (rangeEnd > -1)) {
      // An empty range (start after end) adds nothing, but the bounds are still cleared. A lone
      // bound that never gets its partner is never written to uidList.
      if (rangeStart <= rangeEnd) {
        uidList.append(new StringBuilder().
          append(uidList.length() == 0 ? "" : ",").append(rangeStart).append(":").append(rangeEnd).toString());
      }
      rangeStart = (rangeEnd = -1);
    }
    return true;
  }

  private String joinTerms(String val, String name) {
    StringBuffer sb = new StringBuffer();
    // Items are quoted one by one, and each item after the first is preceded by a space and the
    // key prefix.
    for (String item : StringUtil.splitList(val, "; "))
    {
      if (sb.length() > 0) sb.append(" " + name);
      sb.append(StringUtil.quote(item));
    }
    return sb.toString();
  }

  private String findCountValue(SelectStatement query)
  {
    String countValue = null;
    // Any recorded equality term rules out the mailbox-wide count.
    if (searchTerms.size() > 0) return null;

    for (Expression op : query.getColumns()) {
      if ((op instanceof FunctionExpression))
      {
        FunctionExpression sfc = (FunctionExpression)op;
        if ((!StringUtil.matches("COUNT", op.getName())) || (sfc.getArguments().size() != 1))
          continue;
        Expression arg = sfc.getArguments().get(0);
        // Matches COUNT(Id) or COUNT(*) with exactly one argument. countAlias falls back to the
        // expression's text when there is no alias, and only the first matching COUNT is
        // considered.
        if (((arg instanceof ColumnExpression)) && (StringUtil.matches(((ColumnExpression)arg).getName(), "Id")) || ((arg instanceof AllColumns))) {
          countAlias = op.getAlias() != null ? op.getAlias() : op.toString();
          // The mailbox's own count answers COUNT only without WHERE; with one the listing is counted.
          if (query.getWhere() == null) countValue = "ALLMAIL"; else
            countValue = null;
          return countValue;
        }

      }

    }

    return countValue;
  }

  /**
   * Inner class holding one comparison: column text, value text, resolved column and operator.
   * buildTerm rewrites value in place.
   */
  public class SearchTerm {
    public String name;
    public String value;
    public ColumnInfo column;
    public ComparisonOperator operator;

    public SearchTerm(String n, String v, ColumnInfo col, ComparisonOperator op) { this.name = n;
      this.value = v;
      this.column = col;
      this.operator = op;
    }
  }
}
