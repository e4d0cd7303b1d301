/*
 * Parses and holds a DELETE statement: a target table, an optional FROM source, and either a plain
 * WHERE condition or a WHERE EXISTS subquery. The parsing constructor fills these fields, and
 * visitors walk the table, the condition and the subquery. Cloning copies the parsed parts through
 * copyFrom by cloning each one.
 */
package TeltaRen;

public class DeleteStatement extends SelectStatement 
{

    private Subquery whereClause;
    private Condition condition;
    private TableSource fromClause;
    private SelectStatement select;

    @Override
    public void accept(StatementVisitor visitor)
        throws Exception
    {
        // The condition is passed to the visitor even when it is null.
        visitor.visitTable(table);
        visitor.visitCondition(condition);
        if(whereClause != null)
            whereClause.accept(visitor);
    }

    /** A DELETE, however it was made. */
    @Override
    public StatementType getType()
    {
        return StatementType.DELETE;
    }

    public TableSource getFromClause()
    {
        return fromClause;
    }

    @Override
    public Condition getWhere()
    {
        return condition;
    }

    @Override
    public void setWhere(Condition condition)
    {
        this.condition = condition;
    }

    @Override
    public void addCondition(Condition condition)
    {
        // A new condition is ANDed onto an existing one, so adding A and then B yields (A AND B).
        if(this.condition == null)
        {
            this.condition = condition;
            return;
        } else
        {
            this.condition = new CompoundCondition(this.condition, LogicalOperator.And, condition);
            return;
        }
    }

    public DeleteStatement(StatementContext context)
    {
        super(context);
    }

    public DeleteStatement(SqlTokenizer parser, StatementContext context)
        throws Exception
    {
        super(context);
        parser.expect("DELETE");
        parseFrom(parser);
        // Two tokens are read ahead to look for WHERE EXISTS. When that fails, the position is
        // restored so parseWhere sees the WHERE again.
        int mark = parser.getPosition();
        if(parser.next().is("WHERE") && parser.next().is("EXISTS"))
        {
            // In the EXISTS form only the subquery is kept, so condition stays null and trailing
            // clauses are not parsed.
            whereClause = SqlParser.parseExistsQuery(parser, context);
        } else
        {
            parser.setPosition(mark);
            condition = SqlParser.parseWhere(parser, this);
            SqlParser.parseTrailingClauses(this, parser);
        }
    }

    public Subquery getWhereClause()
    {
        return whereClause;
    }

    public void setWhereClause(Subquery whereClause)
    {
        this.whereClause = whereClause;
    }

    /** The rows to delete are those whose values of the query's columns the query gives. */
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
        // Built with a null context, after which copyFrom fills the fields.
        DeleteStatement copy = new DeleteStatement(null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(SelectStatement source)
    {
        super.copyFrom(source);
        DeleteStatement s = (DeleteStatement)source;
        whereClause = s.whereClause != null ? (Subquery)s.whereClause.clone() : null;
        condition = s.condition != null ? (Condition)s.condition.clone() : null;
        fromClause = s.fromClause != null ? (TableSource)s.fromClause.clone() : null;
    }

    private void parseFrom(SqlTokenizer parser)
        throws Exception
    {
        // FROM is optional, so both DELETE FROM t and DELETE t parse.
        if(parser.peek().is("FROM"))
            parser.expect("FROM");
        TableName name = SqlParser.parseTableName(parser, context);
        // An empty table name means the statement ran out before a table.
        if(StringUtil.isNullOrEmpty(name.getName()))
            throw parser.error(Messages.format("Expected table name but statement ended prematurely."));
        tableName = name.getName();
        // The table is built from the parsed catalog, schema and name, and fromClause then parses
        // from the current position.
        table = TableName.of(name.getCatalog(), name.getSchema(), tableName).build();
        fromClause = SqlParser.parseFromClause(parser, this);
    }
}
