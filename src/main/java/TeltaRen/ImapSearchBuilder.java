package TeltaRen;

import java.util.Hashtable;

public class ImapSearchBuilder extends QueryTranslatorBase
{
  private static String[] textOps = new String[]  { "=", "!=", "CONTAINS" };
  private static String[] labelOps = new String[]  { "=", "!=" };
  private static String[] attachmentOps = new String[]  { "=", "CONTAINS" };
  private static String[] idOps = new String[]  { "=", "!=" };
  private static String[] dateOps = new String[]  { "=", "<", "<=", ">", ">=" };
  private static String[] sizeOps = new String[]  { "<", ">" };

  private Hashtable<String, SearchTerm> searchTerms = new Hashtable<String, SearchTerm>();
  private ColumnResolver fieldResolver = null;
  private String bodyQuery = null;
  private int limit = -1;
  private String sortSpec = null;
  private String folder = null;
  private String countAlias = null;
  private boolean gmailExtensions;
  private int rangeStart = -1, rangeEnd = -1;

  private StringBuilder uidList = new StringBuilder();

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

  public String getFolder()
  {
    return folder;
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

  public void parseStatement(ParsedStatement stmt)
    throws ProcessingException
  {
    StatementType cmd = stmt.getType();
    if (cmd == StatementType.SELECT)
      parseSelect(stmt.getSelect());
    else if ((cmd == StatementType.INSERT) || (cmd == StatementType.UPDATE))
    {
      ExpressionList<SqlExpression> columns = stmt.
        getTarget().getColumns();
      String table = stmt.
        getTarget().getTableName();
      for (SqlExpression expr : columns) {
        ConnectionStringParser.validateColumn(table, expr.getName(), fieldResolver);
      }

    }

  }

  private void parseSelect(SelectQuery select)
    throws ProcessingException
  {
    StringBuilder sb = new StringBuilder();

    checkUnsupported(select.getColumns());

    if (select.getWhere() != null) {
      translate(select.getWhere(), sb, true);
    }
    bodyQuery = sb.toString();

    folder = findFolder(select);
    sortSpec = buildSortSpec(select);
    limit = select.getLimit();
  }

  private void checkUnsupported(ExpressionList<SqlExpression> columns)
    throws ProcessingException
  {
    for (SqlExpression expr : columns)
      if ((!(expr instanceof WildcardExpression)) && ((expr instanceof ColumnReference)))
        fieldResolver.resolveColumn(expr.getName());
  }

  private String buildSortSpec(SelectQuery select)
  {
    String sort = null;
    String[] validCols = { "date", "to", "from", "cc", "subject", "size" };
    for (OrderItem order : select.getOrderBy())
      if ((order.getExpression() instanceof ColumnReference))
      {
        ColumnReference col = (ColumnReference)order.getExpression();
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
            if (StringUtil.equalsIgnoreCase(name, validCols[i])) {
              String dir = order.getOrder() == SortOrder.Asc ? "" : "REVERSE ";
              if (sort == null)
                sort = "";
              sort = sort + (sort.length() == 0 ? dir + name.toUpperCase() : new StringBuilder().
 append(" ").append(dir).append(name.toUpperCase()).toString());
              break;
            }
          }
        }
      }
    return sort;
  }

  public boolean translate(ExpressionNode expr, StringBuilder sb, boolean topOp)
    throws ProcessingException
  {
    if ((expr instanceof LogicalExpression)) {
      LogicalExpression op = (LogicalExpression)expr;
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
    if ((expr instanceof FunctionCall))
      return translateContains((FunctionCall)expr, sb);
    if ((expr instanceof UnaryExpression))
    {
      UnaryExpression op = (UnaryExpression)expr;
      if ((op.getOperand() instanceof GroupExpression)) {
        unsupported.add(((GroupExpression)op.getOperand()).getInner());
      } else {
        unsupported.add(expr);
      }
      return false;
    }
    if ((expr instanceof ComparisonExpression))
    {
      ComparisonExpression op = (ComparisonExpression)expr;

      if ((op.getOperator() == ComparisonOperator.IS) && ((op.getRight() instanceof FunctionCall)) && 
        (StringUtil.equalsIgnoreCase(((FunctionCall)op.getRight()).getName(), "CONTAINS"))) {
        return translateContains((FunctionCall)op.getRight(), sb);
      }
      OperandInfo c = new OperandInfo();
      OperandInfo v = new OperandInfo();
      if (ConnectionStringParser.resolveComparison(op, c, v, fieldResolver, op.getOperator(), null))
      {
        if ((StringUtil.isEmpty(v.rawValue)) && ((v.getValues() == null) || (v.getValues().size() == 0))) {
          unsupported.add(expr);
          return false;
        }

        SearchTerm term = new SearchTerm(c.getText(), v
          .getText(), c
          .getColumn(), op.getOperator());
        if (term.operator == ComparisonOperator.EQUAL) {
          searchTerms.put(term.name.toLowerCase(), term);
        }

        if (term.column.isUid()) {
          boolean valid = addUidTerm(term, v);
          if (!valid) {
            unsupported.add(expr);
          }
          return valid;
        }
        String query = "";
        String op1 = op.getOperatorText();

        boolean serverFilter = StringUtil.equalsIgnoreCase(term.column.getProperty(ColumnProperties.SEARCH_MODE), "imap");
        boolean canEvalClient = StringUtil.equalsIgnoreCase(term.column.getProperty(ColumnProperties.SEARCH_MODE), "basic");
        boolean requiresBody = StringUtil.toBoolean(
          term.column.getProperty(ColumnProperties.REQUIRES_BODY), false);

        if ((canEvalClient) || (serverFilter))
        {
          String[] values;
          if ((canEvalClient) && (StringUtil.contains(textOps, op1)) && (!requiresBody)) {
            query = buildTerm(term);
          } else if ((StringUtil.equalsIgnoreCase(term.name, "Flags")) && (StringUtil.contains(labelOps, op1))) {
            values = StringUtil.split(term.column.getProperty("values"), ",");
            if (StringUtil.containsValue(values, term.value, true)) {
              term.value = term.value.toUpperCase();
              buildTerm(term);
            }
          } else if ((StringUtil.equalsIgnoreCase(term.name, "Labels")) && (StringUtil.contains(labelOps, op1)) && (gmailExtensions))
          {
            if (term.operator == ComparisonOperator.NOT_EQUAL)
              query = query + "NOT ";
            query = query + "X-GM-LABELS \"" + term
              .value + "\"";
          } else if ((StringUtil.equalsIgnoreCase(term.name, "Date")) && (StringUtil.contains(dateOps, op1))) {
            String strDate = DateValue.parse(term.value, false, true).format("dd-MMM-yyyy");
            if (term.operator == ComparisonOperator.NOT_EQUAL)
              query = query + "NOT ON \"" + strDate + "\"";
            else if (op1.equals("="))
              query = query + "ON \"" + strDate + "\"";
            else if ((op1.contains("<")) || (op1.contains("<=")))
              query = query + "OR (BEFORE \"" + strDate + "\") (ON \"" + strDate + "\")";
            else if ((op1.contains(">")) || (op1.contains(">="))) {
              query = query + "OR (SINCE \"" + strDate + "\") (ON \"" + strDate + "\")";
            }
          } else if ((StringUtil.equalsIgnoreCase(term.name, "Size")) && (StringUtil.contains(sizeOps, op1))) {
            if (op1.equals("<"))
              query = query + "SMALLER " + StringUtil.toInt(term.value, 0) * 8;
            else
              query = query + "LARGER " + StringUtil.toInt(term.value, 0) * 8;
          } else if ((StringUtil.equalsIgnoreCase(term.name, "HasAttachments")) && (term.operator == ComparisonOperator.EQUAL) && (gmailExtensions))
          {
            if (StringUtil.toBoolean(term.value, false))
              query = query + "X-GM-RAW \"has:attachment\"";
            else
              query = query + "X-GM-RAW \"-has:attachment\"";
          } else if ((StringUtil.equalsIgnoreCase(term.name, "Attachments")) && (StringUtil.contains(attachmentOps, op1)) && (gmailExtensions))
          {
            if (term.operator == ComparisonOperator.NOT_EQUAL)
              query = query + "X-GM-RAW \"-filename:" + term
                .value + "\"";
            else
              query = query + "X-GM-RAW \"filename:" + term
                .value + "\"";
          } else if ((StringUtil.equalsIgnoreCase(term.name, "ThreadId")) && (StringUtil.contains(idOps, op1)) && (gmailExtensions))
          {
            if (term.operator == ComparisonOperator.NOT_EQUAL)
              query = query + "NOT ";
            query = query + "X-GM-THRID \"" + term
              .value + "\"";
          } else if ((StringUtil.equalsIgnoreCase(term.name, "MsgId")) && (StringUtil.contains(idOps, op1)) && (gmailExtensions))
          {
            if (term.operator == ComparisonOperator.NOT_EQUAL)
              query = query + "NOT ";
            query = query + "X-GM-MSGID \"" + term
              .value + "\"";
          } else if ((StringUtil.equalsIgnoreCase(term.name, "AttachmentFolder")) && (!StringUtil.isEmpty(term.value))) {
            attachmentFolderRequested = true;
          } else {
            if (!requiresBody) {
              unsupported.add(expr);
              return false;
            }
          }
        } else {
          unsupported.add(expr);
          return false;
        }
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

  private boolean translateContains(FunctionCall op, StringBuilder sb) {
    boolean contains = StringUtil.equalsIgnoreCase(op.getName(), "CONTAINS");
    if (contains)
    {
      ColumnReference col = (ColumnReference)op.getArguments().get(0);
      LiteralExpression value = (LiteralExpression)op.getArguments().get(1);
      sb.append(col.getName().toUpperCase()).append(" ");
      sb.append(StringUtil.quote(value.getValue().toString()));
    }
    return contains;
  }

  private String buildTerm(SearchTerm st)
    throws ProcessingException
  {
    String query = "";
    if (st.operator == ComparisonOperator.NOT_EQUAL)
      query = query + "NOT ";
    if (StringUtil.equalsIgnoreCase(st.name, "MessageBody")) {
      query = query + "BODY ";
    } else {
      query = query + st.name.toUpperCase() + " ";
    }
    if (StringUtil.toBoolean(st.column.getProperty(ColumnProperties.MULTI_VALUE), false))
      st.value = joinTerms(st.value, query);
    else
      st.value = StringUtil.quote(st.value);
    query = query + st.value;
    return query;
  }

  private boolean addUidTerm(SearchTerm st, OperandInfo val)
    throws ProcessingException
  {
    if (!ConnectionStringParser.isOperatorAllowed("=,IN,>=,<=,>,<", st.operator)) {
      return false;
    }
    if ((val.getValues() != null) && (val.getValues().size() > 0)) {
      for (String uid : val.getValues())
        uidList.append(uidList.length() == 0 ? uid : new StringBuilder().
          append(",").append(uid).toString());
    }
    else if (!StringUtil.isEmpty(st.value)) {
      if (st.operator == ComparisonOperator.EQUAL)
        uidList.append(uidList.length() == 0 ? st.value : new StringBuilder().
          append(",").append(st.value).toString());
      else if (st.operator == ComparisonOperator.BIGGER_EQUAL)
        rangeStart = StringUtil.toInt(st.value, -1);
      else if (st.operator == ComparisonOperator.SMALLER_EQUAL)
        rangeEnd = StringUtil.toInt(st.value, -1);
      else if (st.operator == ComparisonOperator.BIGGER)
        rangeStart = (StringUtil.toInt(st.value, -2) + 1);
      else if (st.operator == ComparisonOperator.SMALLER)
        rangeEnd = (StringUtil.toInt(st.value, -2) - 1);
    }
    // once both bounds are known, add the range to the UID list as an IMAP sequence range
    if ((rangeStart > -1) && (rangeEnd > -1)) {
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
    for (String item : StringUtil.split(val, "; "))
    {
      if (sb.length() > 0) sb.append(" " + name);
      sb.append(StringUtil.quote(item));
    }
    return sb.toString();
  }

  private String findFolder(SelectQuery query)
  {
    String folder = null;
    if (searchTerms.size() > 0) return null;

    for (SqlExpression op : query.getColumns()) {
      if ((op instanceof FunctionCall))
      {
        FunctionCall sfc = (FunctionCall)op;
        if ((!StringUtil.equalsIgnoreCase("COUNT", op.getName())) || (sfc.getArguments().size() != 1))
          continue;
        ExpressionNode arg = (ExpressionNode)sfc.getArguments().get(0);
        if (((arg instanceof ColumnReference)) && (StringUtil.equalsIgnoreCase(((ColumnReference)arg).getName(), "Id")) || ((arg instanceof WildcardExpression))) {
          countAlias = op.getAlias();
          if (this.bodyQuery == null) folder = "ALLMAIL"; else
            folder = "UNREAD";
          return folder;
        }

      }

    }

    return folder;
  }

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
