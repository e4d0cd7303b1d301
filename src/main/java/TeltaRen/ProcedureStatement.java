/*
 * Parses a stored procedure call into a SelectStatement whose table is the procedure name. After
 * the leading token it reads a possibly qualified name, then an optional parenthesised list where
 * each argument must be a '?' parameter. Visitors see only the procedure's table name.
 */
package TeltaRen;

/**
 * Represents a stored procedure call statement.
 */
public class ProcedureStatement extends SelectStatement
{
	public ProcedureStatement(SqlTokenizer tokenStream, StatementContext context) throws Exception
	{
		super(context);

		// Skips the current token so parsing starts at the procedure name.
		tokenStream.next();
		parseProcedureName(tokenStream);

		if (tokenStream.peek().is(Tokens.OPEN_PAREN.text))
		{
			tokenStream.next();
			parseParameters(tokenStream);
		}
	}

	/**
	 * Initializes an empty statement.
	 */
	public ProcedureStatement(StatementContext context)
	{
		super(context);
	}

	private void parseProcedureName(SqlTokenizer tokenStream) throws Exception 
	{
    	TableName procedureNameSymbol = 
    		SqlParser.parseTableName(tokenStream, this.context);
	
		if (StringUtil.isNullOrEmpty(procedureNameSymbol.getName()))
		{
			throw tokenStream.error(
				Messages.format(
					"Expected stored procedure name but statement ended prematurely."));
		}
		// The name is stored as both the table name and a qualified table, so the inherited
		// statement code handles it like a table.
		this.tableName = procedureNameSymbol.getName();
		this.table = 
			TableName.of(
				procedureNameSymbol.getCatalog(),
				procedureNameSymbol.getSchema(),
				this.tableName).build();
	}
	
	private void parseParameters(SqlTokenizer tokenStream) throws Exception 
	{
		Expression parameter;
		
		// For "(?, ?)" this adds two parameters; the loop stops at a null expression or at any
		// token other than a comma.
		while ((parameter = 
			SqlParser.parseExpression(tokenStream, this)) != null)
		{
			// Separators are skipped; every other argument must be a parameter, or parsing fails.
			if (!SqlParser.isSeparator(parameter))
			{
				if (!(parameter instanceof ParameterExpression))				
				{
					throw tokenStream.error(
						Messages.format(
							"Expected '?' but found: {0}.",
							new Object[] {tokenStream.peek().text}));
				}
				this.parameters.add((ParameterExpression)parameter);
			}

			if (!tokenStream.peek().is(","))
			{
				break;				
			}
			tokenStream.next();
		}
		// The list must end with a closing parenthesis even when it holds no arguments.
		tokenStream.expect(Tokens.CLOSE_PAREN.text);
	}

	@Override
	public void accept(StatementVisitor visitor) throws Exception
	{
		this.table.accept(visitor);
	}
	
	public String getProcedureName()
	{
		return this.tableName;
	}
	
	/**
	 * Returns a copy of the entire fragment, including the syntax tree.
	 */
	@Override
	public Object clone()
	{
		// Built with a null context, with all state then taken from this statement by copyFrom.
		ProcedureStatement duplicate = new ProcedureStatement(null);
		duplicate.copyFrom(this);
		return duplicate;
	}
	
	@Override
	protected void copyFrom(SelectStatement fragment) 
	{
		super.copyFrom(fragment);
	}
}
