/*
 * Writes SQL text into one buffer. format clears the buffer and calls the statement's write, which
 * comes back to writeStatement. writeStatement picks DELETE, MERGE, EXEC, COMMIT, CREATE, UPDATE,
 * INSERT or SELECT by the statement's class and type, and writes each clause in order. Expressions
 * and conditions write themselves through callbacks into append, writeName, writeValue, writeCase
 * and writeOperand, so they all share the same buffer and options. Names are bracketed unless they
 * are plain words that are not reserved.
 */
package TeltaRen;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Writes statements and expressions back as SQL text. */
public class SqlWriter
{
  public static class Options
  {
    /**
     * False until set.
     */
    private boolean inlineValues;

    /** When true, bound parameters are written as their values. */
    public void setInlineValues(boolean inlineValues)
    {
      this.inlineValues = inlineValues;
    }

    public boolean isInlineValues()
    {
      return inlineValues;
    }
  }

  private final StringBuilder out = new StringBuilder();
  /**
   * Each writer has its own options, so the helper writer made in formatTable starts with the
   * defaults.
   */
  private final Options options = new Options();

  public static SqlWriter create()
  {
    return new SqlWriter();
  }

  public Options getOptions()
  {
    return options;
  }

  /** Writes the statement; the text is returned and kept for getSql. */
  public String format(SelectStatement statement) throws Exception
  {
    // Clearing first makes a reused writer return only this statement; without it, earlier text
    // would come before it.
    out.setLength(0);
    statement.write(this);
    return out.toString();
  }

  /** The text written so far. */
  public String getSql()
  {
    return out.toString();
  }

  /** The text of a table name with its alias. */
  public String formatTable(TableName table)
  {
    // A separate writer keeps the table text out of this writer's buffer.
    SqlWriter writer = new SqlWriter();
    writer.writeTable(table);
    return writer.getSql();
  }

  public SqlWriter append(String text)
  {
    out.append(text);
    return this;
  }

  /** A name as it is when it is a plain word, else [bracketed]. */
  public void writeName(String name)
  {
    // For example, Orders stays as it is, while Sent Mail becomes [Sent Mail] and 1st becomes
    // [1st]; a plain word that SqlKeywords reports as reserved is also bracketed.
    if (name.matches("[A-Za-z_][A-Za-z0-9_]*") && !SqlKeywords.isReservedName(name))
      out.append(name);
    else
      out.append('[').append(name).append(']');
  }

  public void writeTable(TableName table)
  {
    // Catalog and schema each get a trailing dot only when non-empty, so catalog null, schema dbo,
    // name T and alias t give dbo.T AS t.
    for (String part : new String[] { table.getCatalog(), table.getSchema() })
      if (!StringUtil.isNullOrEmpty(part))
      {
        writeName(part);
        out.append('.');
      }
    writeName(table.getName());
    if (!StringUtil.isNullOrEmpty(table.getAlias()))
    {
      out.append(" AS ");
      writeName(table.getAlias());
    }
  }

  public void writeValue(Object value)
  {
    // BigDecimal goes through toPlainString so that 1E+3 is written as 1000, not in exponent form.
    if (value == null)
      out.append("NULL");
    else if (value instanceof Boolean)
      out.append(((Boolean)value).booleanValue() ? "TRUE" : "FALSE");
    else if (value instanceof BigDecimal)
      out.append(((BigDecimal)value).toPlainString());
    else if (value instanceof Number)
      out.append(value);
    else
    {
      // A Date is written as a quoted yyyy-MM-dd HH:mm:ss text in the default time zone; in any
      // quoted text each quote is doubled, so O'Brien becomes 'O''Brien'.
      String text = value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date)value) : value.toString();
      out.append('\'').append(text.replace("'", "''")).append('\'');
    }
  }

  /** Expressions separated by commas, each with its alias. */
  public void writeList(List<? extends Expression> list) throws Exception
  {
    for (int i = 0; i < list.size(); i++)
    {
      if (i > 0)
        out.append(", ");
      Expression e = list.get(i);
      e.write(this);
      if (e.getAlias() != null)
      {
        out.append(" AS ");
        writeName(e.getAlias());
      }
    }
  }

  /** CASE [input] WHEN value THEN result … [ELSE result] END from the operands of a CaseExpression. */
  public void writeCase(List<Expression> operands) throws Exception
  {
    out.append("CASE");
    // Operand 0 is the input, and a Literal holding Value.EMPTY marks a CASE with no input; the
    // remaining operands are WHEN/THEN pairs. For [EMPTY, c1, r1, r2], the loop writes WHEN c1
    // THEN r1 and stops at i = 3, because 4 < 4 fails; i = 3 is left over, so r2 becomes the ELSE.
    Expression input = operands.get(0);
    if (!(input instanceof Literal && input.getValue() == Value.EMPTY))
    {
      out.append(' ');
      input.write(this);
    }
    int i = 1;
    for (; i + 1 < operands.size(); i += 2)
    {
      out.append(" WHEN ");
      operands.get(i).write(this);
      out.append(" THEN ");
      operands.get(i + 1).write(this);
    }
    if (i < operands.size())
    {
      out.append(" ELSE ");
      operands.get(i).write(this);
    }
    out.append(" END");
  }

  /** A condition inside AND, OR or NOT, in parentheses when it is AND or OR under another operator. */
  public void writeOperand(Condition condition, LogicalOperator parent) throws Exception
  {
    LogicalOperator op = condition instanceof CompoundCondition ? ((CompoundCondition)condition).getOperator() : null;
    // An OR under AND gives (a OR b); an AND under AND stays flat; NOT is not grouped. With a null
    // parent, any AND or OR is grouped.
    boolean group = op != null && op != LogicalOperator.Not && op != parent;
    if (group)
      out.append('(');
    condition.write(this);
    if (group)
      out.append(')');
  }

  /** Writes a statement of any kind; SelectStatement.write comes here. */
  void writeStatement(SelectStatement s) throws Exception
  {
    if (s instanceof DeleteStatement)
    {
      out.append("DELETE FROM ");
      writeTable(s.getTable());
      // The statement's own WHERE clause takes precedence over the inherited getWhere.
      Condition where = ((DeleteStatement)s).getWhereClause() != null ? ((DeleteStatement)s).getWhereClause() : s.getWhere();
      SelectStatement select = ((DeleteStatement)s).getSelect();
      // When a key select is present, the where found above is not written; the select's columns
      // form the tuple matched against it.
      if (select != null)
      {
        // DELETE FROM t WHERE (k1, k2) IN (SELECT k1, k2 FROM …)
        out.append(" WHERE (");
        writeList(select.getColumns());
        out.append(") IN (");
        select.write(this);
        out.append(')');
      }
      else
        writeWhere(where);
      writeTrailing(s);
    }
    else if (s instanceof MergeStatement)
      writeMerge((MergeStatement)s);
    else if (s instanceof ProcedureStatement)
    {
      out.append("EXEC ");
      writeTable(s.getTable());
      List<ParameterExpression> args = s.getParameters();
      // Only the first argument decides the form: if it has a value expression, the arguments
      // follow a space; otherwise they go in parentheses. With no arguments, only EXEC and the
      // name are written.
      boolean named = !args.isEmpty() && args.get(0).getValueExpression() != null;
      if (named)
        out.append(' ');
      else if (!args.isEmpty())
        out.append('(');
      writeList(args);
      if (!named && !args.isEmpty())
        out.append(')');
    }
    else if (s instanceof CommitStatement)
    {
      out.append("COMMIT");
      if (((CommitStatement)s).getName() != null)
        out.append(' ').append(((CommitStatement)s).getName());
    }
    else if (s instanceof CreateTableStatement)
    {
      out.append("CREATE ").append(((CreateTableStatement)s).getTableType());
      if (((CreateTableStatement)s).isIfNotExists())
        out.append(" IF NOT EXISTS");
      // The full table name is appended as it is, without writeName bracketing and without an
      // alias.
      out.append(' ').append(s.getFullTableName());
      for (int i = 0; i < s.getColumns().size(); i++)
      {
        // The cast goes through Object because the column list is typed as expressions, yet each
        // entry here is a ColumnDefinition.
        ColumnDefinition column = (ColumnDefinition)(Object)s.getColumns().get(i);
        out.append(i == 0 ? " (" : ", ");
        writeName(column.name);
        out.append(' ').append(column.sqlType);
        // A size is written for the types that take one.
        if (column.size != null && column.sqlType.toUpperCase().matches("VARCHAR|CHAR|DECIMAL|NUMERIC|VARBINARY|BINARY"))
          out.append('(').append(column.size).append(')');
        // The closing parenthesis is added only after the last column. Id INTEGER not nullable
        // plus Name VARCHAR of size 50 give (Id INTEGER NOT NULL, Name VARCHAR(50)); with no
        // columns, no parentheses are written at all.
        out.append(column.nullable ? "" : " NOT NULL").append(i == s.getColumns().size() - 1 ? ")" : "");
      }
    }
    else if (s instanceof DataOperation && s.getType() == StatementType.UPDATE)
    {
      // This branch must come before the general DataOperation branch, which writes an INSERT.
      out.append("UPDATE ");
      writeTable(s.getTable());
      out.append(" SET ");
      writeAssignments(s.getColumns());
      writeWhere(s.getWhere());
    }
    else if (s instanceof DataOperation)
    {
      out.append("INSERT INTO ");
      writeTable(s.getTable());
      ExpressionList<Expression> columns = s.getColumns();
      if (!columns.isEmpty())
      {
        out.append(" (");
        for (int i = 0; i < columns.size(); i++)
          out.append(i > 0 ? ", " : "").append(columns.get(i).toString());
        out.append(')');
      }
      // Either the select gives the rows, or VALUES takes each column's value expression, which
      // needs every column to be a ColumnExpression.
      if (((DataOperation)s).getSelect() != null)
      {
        out.append(' ');
        ((DataOperation)s).getSelect().write(this);
      }
      else
      {
        out.append(" VALUES (");
        for (int i = 0; i < columns.size(); i++)
        {
          out.append(i > 0 ? ", " : "");
          ((ColumnExpression)columns.get(i)).getValueExpression().write(this);
        }
        out.append(')');
      }
    }
    else
      writeSelect(s);
  }

  private void writeSelect(SelectStatement s) throws Exception
  {
    out.append("SELECT ");
    writeList(s.getColumns());
    if (s.getTable() != null)
    {
      out.append(" FROM ");
      ExpressionList<TableName> tables = s.getTables();
      // Table i is paired with join i - 1, and the join type's enum name is written before JOIN,
      // for example INNER gives INNER JOIN.
      writeTable(tables.get(0));
      for (int i = 1; i < tables.size(); i++)
      {
        JoinCriteria join = s.getFrom().getJoins().get(i - 1);
        out.append(' ').append(join.getRightType().name()).append(" JOIN ");
        writeTable(tables.get(i));
        out.append(" ON ");
        join.getCondition().write(this);
      }
    }
    writeWhere(s.getWhere());
    writeTrailing(s);
  }

  private void writeWhere(Condition where) throws Exception
  {
    if (where != null)
    {
      out.append(" WHERE ");
      where.write(this);
    }
  }

  private void writeTrailing(SelectStatement s) throws Exception
  {
    for (int i = 0; i < s.getOrderBy().size(); i++)
    {
      OrderItem item = s.getOrderBy().get(i);
      out.append(i == 0 ? " ORDER BY " : ", ");
      item.getExpression().write(this);
      if (item.getOrder() == SortOrder.Desc)
        out.append(" DESC");
    }
    // A negative limit or offset means none; 0 is still written, as LIMIT 0.
    if (s.getLimit() >= 0)
      out.append(" LIMIT ").append(s.getLimit());
    if (s.getOffset() >= 0)
      out.append(" OFFSET ").append(s.getOffset());
  }

  /** column = value, …. */
  private void writeAssignments(List<?> columns) throws Exception
  {
    for (int i = 0; i < columns.size(); i++)
    {
      // Each entry must be a ColumnExpression carrying its value expression; the result reads as
      // name = value.
      ColumnExpression column = (ColumnExpression)columns.get(i);
      out.append(i > 0 ? ", " : "");
      column.write(this);
      out.append(" = ");
      column.getValueExpression().write(this);
    }
  }

  private void writeMerge(MergeStatement m) throws Exception
  {
    out.append("MERGE INTO ");
    writeTable(m.getTable());
    out.append(" USING ");
    writeTable(m.getSourceTable());
    out.append(" ON ");
    m.getMergeCondition().write(this);
    // Clauses are written in list order; any action that is neither a delete nor an update is cast
    // to MergeInsert.
    for (MergeAction action : m.getMergeClauses())
    {
      if (action instanceof MergeDelete)
        out.append(" WHEN MATCHED THEN DELETE");
      else if (action instanceof MergeUpdate)
      {
        out.append(" WHEN MATCHED THEN UPDATE SET ");
        writeAssignments(((MergeUpdate)action).getColumns());
      }
      else
      {
        List<?> columns = ((MergeInsert)action).getColumns();
        out.append(" WHEN NOT MATCHED THEN INSERT (");
        for (int i = 0; i < columns.size(); i++)
          out.append(i > 0 ? ", " : "").append(columns.get(i).toString());
        out.append(") VALUES (");
        for (int i = 0; i < columns.size(); i++)
        {
          out.append(i > 0 ? ", " : "");
          ((ColumnExpression)columns.get(i)).getValueExpression().write(this);
        }
        out.append(')');
      }
    }
  }

  @Override
  public String toString()
  {
    return out.toString();
  }
}
