/*
 * Parses an INSERT or UPDATE from the token stream into the fields it inherits from
 * SelectStatement: the table, the columns (each holding the value it is set to) and, for UPDATE,
 * the WHERE clause. An INSERT … SELECT keeps the parsed query in select, and its columns hold only
 * the names. The upper-cased verb in operationName alone decides getType. clone builds an empty
 * instance and fills it through copyFrom, which also clones the nested query.
 */
package TeltaRen;

/**
 * INSERT [INTO] table [(columns)] VALUES (values) | SELECT …, or UPDATE table SET column = value, … [WHERE …].
 * Each column carries its value; an INSERT … SELECT keeps the query in select.
 */
public class DataOperation extends SelectStatement
{
  /**
   * The first token upper-cased; any verb other than UPDATE makes getType report INSERT.
   */
  protected String operationName;
  protected SelectStatement select;

  /**
   * clone calls this with a null context, and copyFrom then fills in every field.
   */
  public DataOperation(StatementContext context)
  {
    super(context);
  }

  public DataOperation(SqlTokenizer tokens, StatementContext context) throws Exception
  {
    super(context);
    SqlToken verb = tokens.next();
    operationName = verb.text.toUpperCase();
    if (verb.is("INSERT"))
    {
      if (tokens.peek().is("INTO"))
        tokens.next();
      readTable(tokens);
      ExpressionList<Expression> names = new ExpressionList<Expression>();
      if (tokens.peek().is("("))
      {
        tokens.next();
        names = SqlParser.parseColumnList(tokens, this);
        tokens.expect(")");
      }
      // In this form the names get no values, since values are paired with names only after
      // VALUES.
      if (tokens.peek().is("SELECT"))
      {
        select = SqlParser.parseSelect(tokens, context);
        columns = names;
        return;
      }
      tokens.expect("VALUES");
      tokens.expect("(");
      ExpressionList<Expression> values = SqlParser.parseList(tokens, this);
      tokens.expect(")");
      // For example, "INSERT INTO t (a, b) VALUES (1)" stops here: one value for two names.
      if (values.size() != names.size())
        throw tokens.error(Messages.format("VALUES clause does not match with columns list."));
      for (int i = 0; i < names.size(); i++)
        columns.add(new ColumnExpression(((ColumnExpression)names.get(i)).getQualifier(), names.get(i).getName(), values.get(i)));
    }
    else if (verb.is("UPDATE"))
    {
      readTable(tokens);
      tokens.expect("SET");
      do
      {
        // column = value reads as an equality comparison.
        SqlToken at = tokens.peek();
        // Each SET item is parsed as an ordinary expression, so "a = 1" becomes column a with
        // value 1, while "a > 1" or "1 = a" throws with the position where the item starts.
        Expression e = SqlParser.parseExpression(tokens, this);
        if (!(e instanceof ComparisonCondition) || ((ComparisonCondition)e).getOperator() != ComparisonOperator.EQUAL
          || !(((ComparisonCondition)e).getLeft() instanceof ColumnExpression))
          throw tokens.error(Messages.format("Expected column = value at position {0}.", Integer.valueOf(at.position)));
        ColumnExpression column = (ColumnExpression)((ComparisonCondition)e).getLeft();
        columns.add(new ColumnExpression(column.getQualifier(), column.getName(), ((ComparisonCondition)e).getRight()));
      } while (tokens.peek().is(",") && tokens.next() != null);
      where = SqlParser.parseWhere(tokens, this);
    }
    else
    {
      throw tokens.error(Messages.format("Expected INSERT or UPDATE but found '{0}'.", verb.toString()));
    }
  }

  private void readTable(SqlTokenizer tokens) throws Exception
  {
    table = SqlParser.parseTableName(tokens, context);
    // An empty name means the tokens ran out before a table was given.
    if (StringUtil.isNullOrEmpty(table.getName()))
      throw tokens.error(Messages.format("Expected table name but statement ended prematurely."));
    tableName = table.getName();
    fullTableName = table.getFullName();
  }

  /** UPDATE for an UPDATE, else INSERT. */
  @Override
  public StatementType getType()
  {
    return "UPDATE".equals(operationName) ? StatementType.UPDATE : StatementType.INSERT;
  }

  /** The query of INSERT … SELECT, or null. */
  public SelectStatement getSelect()
  {
    return select;
  }

  public void setSelect(SelectStatement select)
  {
    this.select = select;
  }

  @Override
  public Object clone()
  {
    DataOperation copy = new DataOperation(null);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected void copyFrom(SelectStatement other)
  {
    super.copyFrom(other);
    operationName = ((DataOperation)other).operationName;
    // Clones the INSERT … SELECT query instead of copying the reference; a null query stays null.
    select = ((DataOperation)other).select == null ? null : (SelectStatement)((DataOperation)other).select.clone();
  }
}
