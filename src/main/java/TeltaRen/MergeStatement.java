/*
 * Parses and holds a MERGE statement: a target table after INTO, a source after USING, an ON
 * condition, and an ordered list of WHEN clauses that delete, update or insert. The parsing
 * constructor fills these in that order. Visitors walk the target, the source, the condition and
 * the clause columns, and clone rebuilds each clause by type. findTable resolves a name against
 * the source and target before deferring to the base lookup.
 */
package TeltaRen;

public class MergeStatement extends SelectStatement
{

    public MergeStatement(StatementContext context)
    {
        super(context);
        mergeClauses = new ExpressionList();
        sourceTable = null;
    }

    public MergeStatement(SqlTokenizer parser, StatementContext context)
        throws Exception
    {
        super(context);
        mergeClauses = new ExpressionList();
        sourceTable = null;
        // An empty token stream throws before anything is read.
        if(parser.isEmpty())
            throw parser.error(Messages.format("Empty statement.", Boolean.valueOf(parser.isEmpty())));
        // The first token is consumed without a check, and INTO must come right after it.
        parser.next();
        parser.expect("INTO");
        // A scratch SelectStatement parses the target, and only its table name and table are kept.
        SelectStatement fromClause = new SelectStatement(this.context);
        SqlParser.parseFrom(this.context, fromClause, parser);
        tableName = fromClause.getTableName();
        table = fromClause.getTable();
        if(table == null || StringUtil.isNullOrEmpty(table.getName()))
            throw parser.error(Messages.format("Expected table name but statement ended prematurely."));
        parser.expect("USING");
        // The USING source goes to sourceTable and the INTO table to table; the source's columns
        // are added to this statement's columns.
        fromClause = new SelectStatement(this.context);
        SqlParser.parseFrom(this.context, fromClause, parser);
        sourceTable = fromClause.getTable();
        if(sourceTable == null || StringUtil.isNullOrEmpty(sourceTable.getName()))
            throw parser.error(Messages.format("Expected table name but statement ended prematurely."));
        ExpressionList columns = fromClause.getColumns();
        if(columns != null && columns.size() > 0)
            getColumns().addAll(columns);
        // The ON condition is parsed after the source, and parseClauses then reads WHEN clauses to
        // the end of the input.
        parser.expect("ON");
        mergeCondition = parseCondition(parser, this);
        parseClauses(parser);
    }

    public void setMergeClauses(ExpressionList<MergeAction> mergeClauses)
    {
        this.mergeClauses = mergeClauses;
    }

    public TableName getSourceTable()
    {
        return sourceTable;
    }

    /**
     * The ON condition.
     */
    public Condition getMergeCondition()
    {
        return mergeCondition;
    }

    public ExpressionList<MergeAction> getMergeClauses()
    {
        return mergeClauses;
    }

    @Override
    public void accept(StatementVisitor visitor)
        throws Exception
    {
        // The target, source and condition must be non-null here, and each is visited before the
        // clause columns.
        table.accept(visitor);
        sourceTable.accept(visitor);
        mergeCondition.accept(visitor);
        for(MergeAction mergeClause : mergeClauses)
        {
            ExpressionList columns = null;
            // Only update and insert clauses carry columns, so a delete clause contributes nothing
            // to the visit.
            if(mergeClause instanceof MergeUpdate)
                columns = ((MergeUpdate)mergeClause).getColumns();
            else
            if(mergeClause instanceof MergeInsert)
                columns = ((MergeInsert)mergeClause).getColumns();
            if(columns != null)
            {
                for(Expression expression : (ExpressionList<Expression>)columns)
                    expression.accept(visitor);
            }
        }
    }

    @Override
    public Object clone()
    {
        MergeStatement copy = new MergeStatement(null);
        copy.copyFrom(this);
        return copy;
    }

    /**
     * Requires sourceTable and mergeCondition to be set, since both are cloned without null
     * checks.
     */
    @Override
    protected void copyFrom(SelectStatement source)
    {
        super.copyFrom(source);
        MergeStatement s = (MergeStatement)source;
        sourceTable = (TableName)s.sourceTable.clone();
        mergeCondition = (Condition)s.mergeCondition.clone();
        for(MergeAction sourceClause : s.mergeClauses)
        {
            MergeAction clause = null;
            // Clauses are rebuilt by type with their column lists cloned. They are appended in the
            // source's order to the list the constructor made.
            if(sourceClause.getType() == MergeActionType.MERGE_UPDATE)
            {
                ExpressionList columns = ((MergeUpdate)sourceClause).getColumns();
                clause = new MergeUpdate((ExpressionList)columns.clone());
            } else
            if(sourceClause.getType() == MergeActionType.MERGE_INSERT)
            {
                ExpressionList columns = ((MergeInsert)sourceClause).getColumns();
                clause = new MergeInsert((ExpressionList)columns.clone());
            } else
            if(sourceClause.getType() == MergeActionType.MERGE_DELETE)
                clause = new MergeDelete();
            mergeClauses.add(clause);
        }

    }

    @Override
    public TableName findTable(String name)
    {
        // Aliases are tried before names, and the source before the target. So if the source's
        // alias is t and the target's name is t, findTable("t") returns the source.
        TableName sourceTable = getSourceTable();
        TableName targetTable = getTable();
        if(StringUtil.matches(sourceTable.getAlias(), name))
            return sourceTable;
        if(StringUtil.matches(targetTable.getAlias(), name))
            return targetTable;
        if(StringUtil.matches(sourceTable.getName(), name))
            return sourceTable;
        if(StringUtil.matches(targetTable.getName(), name))
            return targetTable;
        else
            return super.findTable(name);
    }

    private void parseClauses(SqlTokenizer parser)
        throws Exception
    {
        // Each pass must start a WHEN MATCHED THEN or WHEN NOT MATCHED THEN clause, and anything
        // else throws with the tokenizer position.
        while(!parser.peek().isEnd()) 
            if(isWhenMatchedThen(parser))
            {
                // The three lookahead tokens WHEN MATCHED THEN were already checked, so they are
                // skipped here.
                parser.next();
                parser.next();
                parser.next();
                SqlToken token = parser.next();
                // A matched clause allows only DELETE or UPDATE SET, and any other action throws.
                if(token.is("DELETE"))
                    mergeClauses.add(new MergeDelete());
                else
                if(token.is("UPDATE"))
                {
                    parser.expect("SET");
                    ExpressionList columns = parseUpdateAssignments(parser, this);
                    mergeClauses.add(new MergeUpdate(columns));
                } else
                {
                    throw parser.error(Messages.format("Syntax error near [{0}]", Integer.valueOf(parser.getPosition())));
                }
            } else
            if(isWhenNotMatchedThen(parser))
            {
                // Skips WHEN NOT MATCHED THEN, which the lookahead has already checked.
                parser.next();
                parser.next();
                parser.next();
                parser.next();
                parser.expect("INSERT");
                parser.expect("(");
                // The column list is parsed first and then filled in place with the VALUES
                // expressions, so the insert keeps one list of columns carrying values.
                ExpressionList insertValue = SqlParser.parseColumnList(parser, this);
                parser.expect(")");
                parser.expect("VALUES");
                parser.expect("(");
                parseValues(parser, insertValue, this);
                parser.expect(")");
                mergeClauses.add(new MergeInsert(insertValue));
            } else
            {
                throw parser.error(Messages.format("Syntax error near [{0}]", Integer.valueOf(parser.getPosition())));
            }
    }

    /**
     * Non-condition expressions become an IS TRUE comparison, a literal true among them; a literal
     * false becomes the shared always-false condition.
     */
    private static Condition parseCondition(SqlTokenizer parser, SelectStatement statement)
        throws Exception
    {
        // The ON text is read as one general expression, so a bare column or literal is accepted
        // and wrapped below.
        Expression condition = SqlParser.parseExpression(parser, statement);
        if(condition instanceof Literal && condition.getValue().getType() == java.sql.Types.BOOLEAN
            && !condition.getValue().toBoolean(true))
        {
            // a constant false condition collapses to the shared always-false condition
            condition = ComparisonCondition.ALWAYS_FALSE;
        } else
        if(!(condition instanceof Condition))
            condition = new ComparisonCondition(condition, ComparisonOperator.IS, "PREDICT TRUE", new Literal(Value.trueValue()));
        return (Condition)condition;
    }

    private static ExpressionList<Expression> parseUpdateAssignments(SqlTokenizer parser, SelectStatement statement)
        throws Exception
    {
        ExpressionList assignments = new ExpressionList();
        do
        {
            // The token is peeked before parsing so that an error can quote where the bad
            // assignment began.
            SqlToken token = parser.peek();
            Expression expr = SqlParser.parseExpression(parser, statement);
            // Each assignment must parse as a comparison whose left side is a column, so SET 1 = x
            // throws.
            if(!(expr instanceof ComparisonCondition) || !(((ComparisonCondition)expr).getLeft() instanceof ColumnExpression))
                throw parser.error(Messages.format("Expected a column name or ','. Found '{0}' instead.", new Object[] {
                    token.text
                }));
            // Operators other than = throw, as in SET x > 1.
            if(((ComparisonCondition)expr).getOperator() != ComparisonOperator.EQUAL)
                throw parser.error(Messages.format("Expected '=' but found '{0}'.", new Object[] {
                    ((ComparisonCondition)expr).getOperatorText()
                }));
            ColumnExpression e = (ColumnExpression)((ComparisonCondition)expr).getLeft();
            Expression x = ((ComparisonCondition)expr).getRight();
            // For SET x = y + 1, this stores column x with the expression y + 1 as its value.
            e = new ColumnExpression(e.getQualifier(), e.getName(), x);
            assignments.add(e);
            // A comma continues the list and anything else ends it, so SET a = 1, b = 2 yields two
            // assignments.
            if(parser.peek().is(","))
                parser.next();
            else
                return assignments;
        } while(true);
    }

    /**
     * Attaches each value to the column at the same position; more or fewer values than columns
     * throws.
     */
    private static void parseValues(SqlTokenizer parser, ExpressionList<Expression> insertValues, SelectStatement statement)
        throws Exception
    {
        int count = 0;
        do
        {
            // Checked before each value is parsed, this catches extra values: with columns (a, b),
            // VALUES (1, 2, 3) throws on the third value.
            if(count >= insertValues.size())
                throw parser.error(Messages.format("VALUES clause does not match with columns list."));
            Expression value = SqlParser.parseExpression(parser, statement);
            // A null from parseExpression fails the instanceof test.
            if(!(value instanceof Expression))
                throw parser.error(Messages.format("Expected value but statement ended prematurely."));
            if(insertValues.size() > 0)
            {
                ColumnExpression e = (ColumnExpression)insertValues.get(count);
                e = new ColumnExpression(e.getQualifier(), e.getName(), value);
                insertValues.set(count, e);
            }
            count++;
            // A comma asks for another value. Otherwise the count must equal the column count, so
            // columns (a, b) with VALUES (1) ends at count 1 and throws.
            if(parser.peek().is(","))
                parser.next();
            else
            if(count < insertValues.size())
                throw parser.error(Messages.format("VALUES clause does not match with columns list."));
            else
                return;
        } while(true);
    }

    private static boolean isWhenMatchedThen(SqlTokenizer parser)
        throws Exception
    {
        boolean result = false;
        if(parser != null && !parser.isEmpty())
        {
            // The position is saved and always restored, so the lookahead consumes nothing whether
            // or not it matches.
            int savedPos = parser.getPosition();
            // The && chain stops at the first mismatch. WHEN NOT MATCHED fails here at NOT, so the
            // two lookaheads never both match.
            if(parser.next().is("WHEN") && parser.next().is("MATCHED") && parser.next().is("THEN"))
                result = true;
            parser.setPosition(savedPos);
        }
        return result;
    }

    private static boolean isWhenNotMatchedThen(SqlTokenizer parser)
        throws Exception
    {
        boolean result = false;
        if(parser != null && !parser.isEmpty())
        {
            // The same save-and-restore lookahead, over four tokens.
            int savedPos = parser.getPosition();
            if(parser.next().is("WHEN") && parser.next().is("NOT") && parser.next().is("MATCHED") && parser.next().is("THEN"))
                result = true;
            parser.setPosition(savedPos);
        }
        return result;
    }

    /**
     * Filled in clause order by parseClauses or copyFrom, and both constructors start it empty.
     */
    private ExpressionList<MergeAction> mergeClauses;
    /**
     * Null until the USING clause is parsed.
     */
    private TableName sourceTable;
    private Condition mergeCondition;
}
