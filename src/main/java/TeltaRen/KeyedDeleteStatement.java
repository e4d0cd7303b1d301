package TeltaRen;

/**
 * DELETE statement.
 */

public class KeyedDeleteStatement extends ModificationStatement
{
	/**
	 * Stays null until getKeyColumns first resolves the keys.
	 */
	private ExpressionList<ColumnExpression> cachedKeys = null;

	public KeyedDeleteStatement()
	{
		super();
		// Picks the option that governs how deletes are optimized.
		optimizationOption = OptionKey.DeleteOptimizationBehavior;
	}
	
	@Override
	protected TableName getSourceTable()
	{
		// The source table exists only when the statement has both a source and a source query;
		// otherwise this is null.
		if (statementNode != null &&
			statementNode.getSource() != null &&
			statementNode.getSource().getQuery() != null)
		{
			return statementNode.getSource().getQuery().getTable();
		}
		
		return null;
	}

	/**
	 * @return true if the statement provides a source query.
	 */
	@Override
	protected boolean hasDeleteSource()
	{
		return statementNode != null &&
			   statementNode.getSource() != null && 
			   statementNode.getSource().getQuery() != null;
	}
	
	/**
	 * Returns true if the records should be deleted in bulk.
	 */
	@Override
	protected boolean isBulkDelete()
	{
		// Bulk when BatchOperationMode is "General" or the statement's hints contain BULK_DELETE.
		// Case is ignored in both checks.
		return StringUtil.equalsIgnoreCase("General", options.getString(OptionKey.BatchOperationMode)) ||
			   StringUtil.containsIgnoreCase(
					options.getHints(this.statementNode.getStatement()),
					"BULK_DELETE");
	}
	
	@Override
	protected int getBatchLimit()
	{
		return this.batchSize;
	}
	/**
	 * Returns the key columns resolved for the current table.
	 */
	@Override
	protected ExpressionList<ColumnExpression> getKeyColumns() throws Exception
	{
		// The resolver runs once per statement. An empty list is not null, so it stays cached too.
		if (cachedKeys == null)
		{
			cachedKeys = ((KeyColumnResolver)context.getService(KeyColumnResolver.class)).resolve(context, getTableName(), getStatementNode().getStatement());
		}
		return cachedKeys;
	}
	
	/**
	 * Sends the statement to the table's script as it is when it has no WHERE clause and deleting all rows is supported.
	 */
	@Override
	protected int executeModification(ConnectionContext session, SelectStatement select) throws Exception
	{
		// Both conditions must hold: there is no WHERE, and SupportDeleteAll is on (it is off when
		// unset). Otherwise the base class deletes row by row.
		if (statementNode.getStatement().getWhere() == null &&
			options.getBoolean(
				OptionKey.SupportDeleteAll,
				false))
		{
			return new QueryProvider(context).change(statementNode, settings);
		}
		
		return super.executeModification(session, select);
	}
	
	/**
	 * Returns a delete statement for the records listed in the temp table.
	 */
	@Override
	protected String buildTempTableSql(ExpressionList<ColumnExpression> keyColumns, ColumnInfo[] columnArray) throws Exception
	{
		ExpressionList<ColumnExpression> columns = new ExpressionList<ColumnExpression>();
		
		for (ColumnInfo col: columnArray)
		{
			// The alias wins over the name, so the temp columns carry the names the select
			// produced.
			columns.add(new ColumnExpression(StringUtil.isNullOrEmpty(col.getAlias()) ? col.getName() : col.getAlias()));				
		}

		SelectCommand selectStmt = new SelectCommand(null);
		// The temp table shares the catalog and schema, with "#Temp" after the name: Orders
		// becomes Orders#Temp.
		String tempTableName = this.table.getName() + "#Temp";
		selectStmt.setTable(
			TableName.of(
				this.table.getCatalog(), 
				this.table.getSchema(), 
				tempTableName).build());
		selectStmt.setColumns( columns);
		
		DeleteStatement deleteStmt = new DeleteStatement(null);
		deleteStmt.setTable(this.table);
		deleteStmt.setSelect(selectStmt);

		SqlWriter exprFormatter = SqlWriter.create();
		exprFormatter.format(deleteStmt);

		return exprFormatter.getSql();
	}
	
	/**
	 * Returns a delete statement for all the rows of the table.
	 */
	@Override
	protected String buildDeleteSql(ExpressionList<ColumnExpression> keyColumns) throws Exception
	{
		// There is no WHERE clause, so every row of the table is deleted.
		String destTable = SqlWriter.create().formatTable(this.table);

        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ").append(destTable);
		return sb.toString();
	}	
	
	@Override
	public void initialize() throws Exception
	{
		super.initialize();
		
    	// Registered only when caching is on and the statement has a source.
    	if (cacheEnabled && statementNode.getSource() != null)
		{
       		registerOperation(
				16, "DELETE");
		}
	}
}
