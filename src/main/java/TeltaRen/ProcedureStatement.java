package TeltaRen;

/**
 * Represents a stored procedure call statement.
 */
public class ProcedureStatement extends SelectStatement
{
	public ProcedureStatement(TokenStream tokenStream, ParseContext cmd) throws Exception
	{
		super(cmd);

		tokenStream.next();
		parseProcedureName(tokenStream);

		if (tokenStream.peek().matches(Tokens.OPEN_PAREN.text))
		{
			tokenStream.next();
			parseParameters(tokenStream);
		}
	}

	/**
	 * Initializes an empty statement.
	 */
	public ProcedureStatement(ParseContext cmd)
	{
		super(cmd);
	}

	private void parseProcedureName(TokenStream tokenStream) throws Exception 
	{
    	TableName procedureNameSymbol = 
    		SqlParser.parseTableName(tokenStream, this.parseContext);
	
		if (StringUtil.isNullOrEmpty(procedureNameSymbol.getName()))
		{
			throw tokenStream.error(
				MessageFormatter.format(
					"Expected stored procedure name but statement ended prematurely."));
		}
		this.objectName = procedureNameSymbol.getName();
		this.target = 
			TableName.of(
				procedureNameSymbol.getCatalog(),
				procedureNameSymbol.getSchema(),
				this.objectName).build();
	}
	
	private void parseParameters(TokenStream tokenStream) throws Exception 
	{
		Expression parameter;
		
		while ((parameter = 
			SqlParser.parseExpression(tokenStream, this)) != null)
		{
			if (!SqlParser.isSeparator(parameter))
			{
				if (!(parameter instanceof ParameterExpression))				
				{
					throw tokenStream.error(
						MessageFormatter.format(
							"Expected '?' but found: {0}.",
							new Object[] {tokenStream.current().text}));
				}
				this.parameters.add((ParameterExpression)parameter);
			}

			if (!tokenStream.peek().matches(","))
			{
				break;				
			}
			tokenStream.next();
		}
		tokenStream.expect(Tokens.CLOSE_PAREN.text);
	}

	@Override
	public void accept(StatementVisitor visitor) throws Exception
	{
		this.target.accept(visitor);
	}
	
	public String getProcedureName()
	{
		return this.objectName;
	}
	
	/**
	 * Returns a copy of the entire fragment, including the syntax tree.
	 */
	@Override
	public Object clone()
	{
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
