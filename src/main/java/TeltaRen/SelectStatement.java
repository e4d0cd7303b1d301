package TeltaRen;

/**
 * A parsed statement. As it stands it is a SELECT: its columns, FROM (tables and joins), WHERE, ORDER BY,
 * LIMIT and OFFSET; the other statements extend it and keep their main table in table.
 */
public class SelectStatement extends Statement implements Cloneable
{
  protected StatementContext context;
  protected StatementType type = StatementType.SELECT;
  protected String tableName;
  protected String fullTableName;
  protected TableName table;
  protected ExpressionList<Expression> columns = new ExpressionList<Expression>();
  protected TableSource from;
  protected Condition where;
  protected ExpressionList<OrderItem> orderBy = new ExpressionList<OrderItem>();
  /**
   * -1 means the clause is absent.
   */
  protected int limit = -1;
  protected int offset = -1;
  /** The arguments of a procedure call. */
  protected ExpressionList<ParameterExpression> parameters = new ExpressionList<ParameterExpression>();

  public SelectStatement(StatementContext context)
  {
    this.context = context;
  }

  public StatementContext getContext()
  {
    return context;
  }

  public StatementType getType()
  {
    return type;
  }

  public String getTableName()
  {
    return tableName;
  }

  public String getFullTableName()
  {
    return fullTableName;
  }

  public TableName getTable()
  {
    return table;
  }

  public void setTable(TableName table)
  {
    this.table = table;
    // tableName and fullTableName are taken from table. Set them only through setTable, so that
    // the three stay in step.
    this.tableName = table.getName();
    this.fullTableName = table.getFullName();
  }

  public ExpressionList<Expression> getColumns()
  {
    return columns;
  }

  public void setColumns(ExpressionList columns)
  {
    this.columns = columns;
  }

  public TableSource getFrom()
  {
    return from;
  }

  /** The tables of FROM in their order; the main table alone when there is no FROM clause. */
  public ExpressionList<TableName> getTables()
  {
    // With a FROM clause the tables come from it, and table is not added even when it is set.
    if (from != null)
      return from.getTables();
    // A new list is made on each call, so adding to it does not change the statement.
    ExpressionList<TableName> tables = new ExpressionList<TableName>();
    if (table != null)
      tables.add(table);
    return tables;
  }

  public Condition getWhere()
  {
    return where;
  }

  public void setWhere(Condition condition)
  {
    this.where = condition;
  }

  /** Joins condition to the WHERE clause with AND. */
  public void addCondition(Condition condition)
  {
    // Adding a then b gives (a AND b). Adding c after that gives ((a AND b) AND c).
    this.where = this.where == null ? condition : new CompoundCondition(this.where, LogicalOperator.And, condition);
  }

  public ExpressionList<OrderItem> getOrderBy()
  {
    return orderBy;
  }

  /** LIMIT, or -1 when none. */
  public int getLimit()
  {
    return limit;
  }

  /** OFFSET, or -1 when none. */
  public int getOffset()
  {
    return offset;
  }

  /** The arguments of a procedure call; the parameters to bind are those of getContext(). */
  public ExpressionList<ParameterExpression> getParameters()
  {
    return parameters;
  }

  /** The table whose alias, else whose name, is name. */
  public TableName findTable(String name)
  {
    // Aliases are searched before names, so an alias equal to another table's name finds the
    // aliased table.
    for (TableName t : getTables())
      if (StringUtil.matches(t.getAlias(), name))
        return t;
    for (TableName t : getTables())
      if (StringUtil.matches(t.getName(), name))
        return t;
    return null;
  }

  public void accept(StatementVisitor visitor) throws Exception
  {
    // Visit order is tables, then columns, then WHERE.
    for (TableName t : getTables())
      t.accept(visitor);
    for (Expression e : columns)
      e.accept(visitor);
    // visitCondition is called even when there is no WHERE clause, in which case it receives null.
    visitor.visitCondition(getWhere());
  }

  /** Checks the statement before it runs; nothing to check here. */
  public void prepare(ExecutionContext context) throws Exception
  {
  }

  /** Runs a statement that needs no data source; the others run through their executors. */
  public void execute(ExecutionContext context) throws Exception
  {
  }

  public void write(SqlWriter writer) throws Exception
  {
    writer.writeStatement(this);
  }

  @Override
  public Object clone()
  {
    // The null context is replaced by copyFrom.
    SelectStatement copy = new SelectStatement(null);
    copy.copyFrom(this);
    return copy;
  }

  @SuppressWarnings("unchecked")
  protected void copyFrom(SelectStatement other)
  {
    // context, table and where are the same objects as in the original. The lists and FROM are
    // replaced by their clone().
    context = other.context;
    type = other.type;
    tableName = other.tableName;
    fullTableName = other.fullTableName;
    table = other.table;
    columns = (ExpressionList<Expression>)other.columns.clone();
    from = other.from == null ? null : (TableSource)other.from.clone();
    where = other.where;
    orderBy = (ExpressionList<OrderItem>)other.orderBy.clone();
    limit = other.limit;
    offset = other.offset;
    parameters = (ExpressionList<ParameterExpression>)other.parameters.clone();
  }
}
