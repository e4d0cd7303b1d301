package TeltaRen;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CheckCacheStatement
{
	private ConnectionContext context;
	private boolean timestampMode;
    private ArrayList<CacheEntry> insertCandidates = new ArrayList<CacheEntry>();
	private ArrayList<CacheEntry> deleteCandidates = new ArrayList<CacheEntry>();
	private ArrayList<CacheEntry> updateCandidates = new ArrayList<CacheEntry>();
	
	public CheckCacheStatement(ConnectionContext context)
	{
		this.context = context;
	}
	
	/**
	 * Executes a 'CHECKCACHE' statement.
	 * <br/>
	 * The records read through the given connection are compared with the cached records using their key values.
	 * Records which are missing from the cache or out of date in it are written to the cache and records which
	 * are missing from the source are removed from the cache, when the statement allows these changes.
	 * 
	 * @param dbCon connection used to read the source records.
	 * @param query 'CHECKCACHE' statement.
	 * @return result holding the number of modified records.
	 * @throws Exception
	 */
	public CacheResult execute(ConnectionContext dbCon, CheckCacheQuery query) throws Exception
	{
		Hashtable<String, CacheEntry> dsResult = null;
		Hashtable<String, CacheEntry> cacheResult = null;
		TableName tableName;
		ColumnInfo[] colInfo;
        int numModifiedRows = 0;
		ColumnInfo keyColumn;
        
        // get database properties
        timestampMode = DataSourceInfo.get(context.getPropertyValues(), null, null).timestampMode;
	
		tableName = query.getTable();
		colInfo = ConnectionStringParser.getColumns(context, tableName.getCatalog(), tableName.getSchema(), tableName.getName());
		ExpressionList<ColumnExpression> keyColumns = extractKeyColumns(colInfo);

		if (keyColumns == null || keyColumns.size() == 0)
		{
			throw ErrorMessages.newError(0, "The \"{0}\" table does not support CHECKCACHE statement, because \"{1}\" does not have a primary key.", 
					new Object[] {tableName.getName(), tableName.getName()});
		}
		
		// get timestamp column alias
		String timestampAlias = findTimestampAlias(colInfo, tableName);

		keyColumn = findParentIdColumn(colInfo);

		// select cached and DS records
		ExpressionList<ColumnExpression> cacheKeys;
		ExpressionList<ColumnExpression> dsKeys;
        if (context.isEnabled(OptionKey.CheckCacheUseParentId) && keyColumn != null)
		{
			dsKeys = new ExpressionList<ColumnExpression>();
			dsKeys.add(new ColumnExpression(keyColumn.getName()));

			String keyPart = StringUtil.split(keyColumn.getParentId(), true, ".")[1];

			cacheKeys = new ExpressionList<ColumnExpression>();
			cacheKeys.add(new ColumnExpression(keyPart));
		}
		else
		{
			cacheKeys = dsKeys = keyColumns;
		}
        
        SelectStatement cacheSelect = buildCacheSelect(query, cacheKeys, timestampAlias);
		SelectStatement dsSelect = buildSourceSelect(query, dsKeys, timestampAlias);

		// get data from both connections and compare
        boolean update = query.isApplyChanges() && !query.isNoUpdate();
		boolean delete = query.isApplyChanges() && !query.isNoDelete();
		cacheResult = findRecords(context.getConnection(false), dsSelect, timestampAlias, query.getMinTime(), query.getMaxTime());
		dsResult = findRecords(dbCon, cacheSelect, timestampAlias, query.getMinTime(), query.getMaxTime());
		
    	numModifiedRows = compareRecords(cacheResult, dsResult, cacheKeys, timestampAlias, update, delete);

		// make modifications
		if (update)
		{
			insertRecords(query.getTargetTable(), tableName, dsKeys, insertCandidates);
			insertRecords(query.getTargetTable(), tableName, dsKeys, updateCandidates);
		}
		if (delete)		
		{
			updateRecords(query.getTargetTable(), tableName, dsKeys, deleteCandidates);
		}
		if (insertCandidates.size() == 0 && updateCandidates.size() == 0 && deleteCandidates.size() == 0)
		{
			context.getLogger().log(1, LogCategory.GENERAL,  "No inconsistencies found. Database is in-sync.");
		}
		
		context.getLogger().log(1, LogCategory.GENERAL, "CheckCache complete.");

		ResultBuilder results = new ResultBuilder(this.context, null);
		return results.setUpdateCount(numModifiedRows).build();
	}
    
	/**
     * Finds all the records from the DB which match a SELECT statement.
     * The retrieved records are mapped into HashTable in which the key values, each followed by a
     * NUL separator so that ("1","23") and ("12","3") stay apart, are used as keys and the column
     * values and timestamps are used as data.
	 * @throws Exception 
     */
	private Hashtable<String, CacheEntry> findRecords(ConnectionContext dbCon, SelectStatement query, String timestampAlias, Expression minTimestamp, Expression maxTimestamp) throws Exception
	{
		CacheResult queriedRows = null;
		ResultHandle stmtHandle = null;
		int numColumns;
		boolean timestampSet = !StringUtil.isNullOrEmpty(timestampAlias);
		SqlParameterList parameters = new SqlParameterList();
		Condition timestampCond = null;
		
        // modify the SELECT so that it matches the time interval
		if (timestampSet)
		{
			DateValue minTime = evaluateValue(minTimestamp);
			DateValue maxTime = evaluateValue(maxTimestamp);
			
			if (minTime != null)
			{
    			Condition timestampCond1 = new ComparisonCondition(new ColumnExpression(timestampAlias), ComparisonOperator.BIGGER_EQUAL, new ParameterExpression("@1"));	
				parameters.add(new SqlParameter("1", java.sql.Types.TIMESTAMP, this.timestampMode ? minTime.toTimestamp() : minTime));

				if (maxTime != null)
				{
	    			Condition timestampCond2 = new ComparisonCondition(new ColumnExpression(timestampAlias), ComparisonOperator.SMALLER_EQUAL, new ParameterExpression("@2"));
	    			parameters.add(new SqlParameter("2", java.sql.Types.TIMESTAMP, this.timestampMode ? maxTime.toTimestamp() : maxTime));
					timestampCond = new CompoundCondition(timestampCond1, LogicalOperator.And, timestampCond2);
				}
				else
				{
					timestampCond = timestampCond1;
				}
			}
			else if (maxTime != null)
			{
				// a lone upper bound takes the first parameter
    			timestampCond = new ComparisonCondition(new ColumnExpression(timestampAlias), ComparisonOperator.SMALLER_EQUAL, new ParameterExpression("@1"));
    			parameters.add(new SqlParameter("1", java.sql.Types.TIMESTAMP, this.timestampMode ? maxTime.toTimestamp() : maxTime));
			}
			
			if (null != timestampCond)
			{
				if (query.getWhere() == null)
				{
					query.setWhere(timestampCond);
				}
				else
				{
					query.setWhere(new CompoundCondition(query.getWhere(),
							LogicalOperator.And,
							timestampCond));
				}
			}
			
		}

		SqlWriter exprFormatter = SqlWriter.create();
		exprFormatter.format(query);
		SqlParser cmd = SqlParser.parse(exprFormatter.getSql());
        
        try
		{
            SqlCommand prepareArgs = new SqlCommand(cmd, 1);
			stmtHandle = dbCon.prepare(prepareArgs);
			queriedRows = dbCon.execute(stmtHandle, parameters, 0);
		
            // store all records in a hashtable
			Hashtable<String, CacheEntry> cachedRecords = new Hashtable<String, CacheEntry>();
			String keyValue;
			CacheEntry recordContent;
			Object timestampObject;
			
			numColumns = queriedRows.getColumnCount();
			while (queriedRows.next())
			{
				keyValue = "";
				recordContent = new CacheEntry();

				recordContent.values = timestampSet ? new String[numColumns-1] : new String[numColumns];
				for (int i = 0; i < numColumns; i++)
				{
					if (timestampSet && i == numColumns-1)
					{
						timestampObject = queriedRows.getValue(i, java.sql.Types.TIMESTAMP);
						if (timestampObject instanceof Timestamp)
						{
							recordContent.timestamp = new DateValue((Timestamp)timestampObject);
						}
						else if (timestampObject instanceof DateValue)
						{
							recordContent.timestamp = (DateValue)timestampObject;
						}
					}
					else
					{
						recordContent.values[i] = (String)queriedRows.getValue(i, java.sql.Types.VARCHAR);
						keyValue += recordContent.values[i] + "\u0000";
					}
				}
				cachedRecords.put(keyValue, recordContent);
			}
			
			return cachedRecords;
		}
		finally
		{
			if (queriedRows != null)
			{
				queriedRows.close();
			}
			
			if (null != stmtHandle)
			{
				stmtHandle.close();
			}
		}
	}
	
	/**
	 * Generates a SELECT statement which performs:
	 * <br/>
	 * 1. The 'CHECKCACHE' query itself if a simple SELECT is provided in the 'CHECKCACHE' statement.
	 * <br/>
	 * or
	 * <br/>
	 * 2. A simple SELECT on the compared table.
	 */
	private SelectStatement buildCacheSelect(CheckCacheQuery query, ExpressionList<ColumnExpression> keyColumns, String timestampAlias)
	{
		SelectStatement selectCopy;
		
		// use the query as the CHECKCACHE query, when simple query is provided
		if (query.getSelect() != null && query.getSelect().isSimple())
		{
			selectCopy = query.getSelect().getStatement();
		}
		else
		{
			selectCopy = new SelectCommand(null);
			selectCopy.setTable(query.getTable());
		}
		
        // get the key values in the SELECT columns
		ExpressionList<ColumnExpression> selectColumns = (ExpressionList<ColumnExpression>)keyColumns.clone();
		if (!StringUtil.isNullOrEmpty(timestampAlias))
		{
            selectColumns.add(new ColumnExpression(timestampAlias));
		}
		selectCopy.setColumns(selectColumns);
		
		return selectCopy;
	}
	
	/**
	 * Generates a simple SELECT statement on the target table of the statement.
	 */
	private SelectStatement buildSourceSelect(CheckCacheQuery query, ExpressionList<ColumnExpression> keyColumns, String timestampAlias)
	{
		SelectStatement selectCopy;

		selectCopy = new SelectCommand(null);
		selectCopy.setTable(query.getTargetTable());
		
        // get the key values in the SELECT columns
		ExpressionList<ColumnExpression> selectColumns = (ExpressionList<ColumnExpression>)keyColumns.clone();
		if (!StringUtil.isNullOrEmpty(timestampAlias))
		{
            selectColumns.add(new ColumnExpression(timestampAlias));
		}
		selectCopy.setColumns(selectColumns);
		
		return selectCopy;
	}
	
	/**
	 * Extracts the key columns info from the table info array.
	 */
	private ExpressionList<ColumnExpression> extractKeyColumns(ColumnInfo[] colInfo)
	{
		ExpressionList<ColumnExpression> keyColumns = new ExpressionList<ColumnExpression>();
        String colName;
		
		for (ColumnInfo col : colInfo)
        {
         	colName = col.getName();
         	if (col.isKey())
         	{
         		keyColumns.add(new ColumnExpression(colName));
         	}
        }
		
		return keyColumns;
	}
	
	/**
	 * Returns the first key column which has a parent id.
	 */
	private ColumnInfo findParentIdColumn(ColumnInfo[] colInfo)
	{
		for (ColumnInfo col : colInfo)
        {
         	if (col.isKey() && !StringUtil.isNullOrEmpty(col.getParentId()))
         	{
         		return col;
         	}
        }
		
		return null;
	}
	
	/**
	 * Extracts the Timestamp column alias from the table info array.
	 * @throws ProcessingException 
	 */
	private String findTimestampAlias(ColumnInfo[] colInfo, TableName table) throws ProcessingException
	{
		String tsAlias = null;
		String[] keywords = ConnectionStringParser.getTimestampColumns(context, table, context.getLogger());
		
        if (null != keywords)
        {
        	for (String keyword : keywords)
        	{
        		for (ColumnInfo col : colInfo)
        		{
        			if (StringUtil.matches(keyword, col.getName()))
        			{
        				tsAlias = keyword;
        				break;
        			}
        		}
        		
        		if (!StringUtil.isNullOrEmpty(tsAlias))
        			break;
        	}
        }

		return tsAlias;
	}
	
	private int compareRecords(Hashtable<String, CacheEntry> cacheRecords, Hashtable<String, CacheEntry> dataSourceRecords, ExpressionList<ColumnExpression> keyColumns, String timestampAlias, boolean update, boolean delete) throws Exception
	{
		CacheEntry dsRecord;
		CacheEntry cacheRow;
		Enumeration dsRecordKeys = dataSourceRecords.keys();
		boolean timestampSet = !StringUtil.isNullOrEmpty(timestampAlias);
		String dsRecordKey;
		int numModifiedRows = 0;
		
		while (dsRecordKeys.hasMoreElements())
		{
			dsRecordKey = (String)dsRecordKeys.nextElement();
			dsRecord = dataSourceRecords.get(dsRecordKey);
			// if there's cached record matching DS record
			if (cacheRecords.containsKey(dsRecordKey))
			{
				if (timestampSet)
				{
					cacheRow = cacheRecords.get(dsRecordKey);
					if (cacheRow.timestamp == null || dsRecord.timestamp == null || !cacheRow.timestamp.isSameAs(dsRecord.timestamp))
					{
						updateCandidates.add(dsRecord);
			        	logRecord("Record from source with [{0}] = '{1}' is out of date in the cache.", 
									keyColumns,
									dsRecord,
									2);
						if (update)
						{
							numModifiedRows++;
						}
						else
						{
				        	logRecord("Skip update record from source with [{0}] = '{1}' in the cache.", 
										keyColumns,
										dsRecord,
										2);
						}
					}
				}
				cacheRecords.remove(dsRecordKey);
				continue;
			}
			else
			{
	        	logRecord("Record from source with [{0}] = '{1}' could not be found in the cache.", 
									keyColumns,
									dsRecord,
									2);
				insertCandidates.add(dsRecord);
				if (update)
				{
					numModifiedRows++;
				}
				else
				{
		        	logRecord("Skip insert record from source with [{0}] = '{1}' in the cache.", 
										keyColumns,
										dsRecord,
										2);
				}
			}
		}
		
		if (cacheRecords.size() > 0)
		{
			Enumeration cacheRecordKeys = cacheRecords.keys();
			while (cacheRecordKeys.hasMoreElements())
			{
				cacheRow = cacheRecords.get((String)cacheRecordKeys.nextElement());
				deleteCandidates.add(cacheRow);
	        	logRecord("Record from cache with [{0}] = '{1}' could not be found in the data source.", 
							keyColumns,
							cacheRow,
							2);
				if (delete)
				{
					numModifiedRows++;
				}
				else
				{
		        	logRecord("Skip delete record from cache with [{0}] = '{1}' in the cache.", 
										keyColumns,
										cacheRow,
										2);
				}
			}
		}
		
		return numModifiedRows;
	}
	
	/**
	 * Generates an INSERT statement which copies the record with the given key values:
	 * <i>
	 * INSERT INTO [destTable] SELECT * FROM [srcTable] WHERE [key1] = @p0 AND [key2] = @p1 ...
	 * </i>
	 */
	private String buildCopyQuery(TableName destTable, TableName srcTable, ExpressionList<ColumnExpression> keyColumns) throws Exception
	{
		SelectCommand query = new SelectCommand(null);
		query.setTable(srcTable);
		ExpressionList resultColumns = new ExpressionList<>();
		resultColumns.add(new AllColumns());
		query.setColumns(resultColumns);
		query.setWhere(buildKeyCondition(keyColumns));
		
		InsertOperation insertStatement = new InsertOperation(null);
		insertStatement.setTable(destTable);
		insertStatement.setSelect(query);

		SqlWriter exprFormatter = SqlWriter.create();
		exprFormatter.format(insertStatement);

		return exprFormatter.getSql();
	}
	
	/**
	 * Generates a DELETE statement with WHERE clause:
	 * <i>
	 * DELETE FROM [destTable] WHERE [key1] = @p0 AND [key2] = @p1 ...
	 * </i>
	 */
	private String buildDeleteQuery(TableName destTable, ExpressionList<ColumnExpression> keyColumns) throws Exception
	{
		DeleteStatement deleteCmd;
		
		deleteCmd = new DeleteStatement(null);
		deleteCmd.setTable(destTable);
		deleteCmd.setWhere(buildKeyCondition(keyColumns));

		SqlWriter exprFormatter = SqlWriter.create();
		exprFormatter.format(deleteCmd);

		return exprFormatter.getSql();
	}
	
	/**
	 * Copies the candidate records from srcTable into destTable, matching them by their key values.
	 * <br/>
	 * The commands are run with the "cdata_cc_temp" table setting.
	 */
	private int insertRecords(TableName destTable, TableName srcTable, 
							   ExpressionList<ColumnExpression> keyColumns, 
							   ArrayList<CacheEntry> candidates) throws Exception
	{
		CacheResult result;
		int count = 0;
		Command commandToExecute;
		SqlParameterList parameters = new SqlParameterList();

		String sql = buildCopyQuery(destTable, srcTable, keyColumns);
		for (int i = 0; i < keyColumns.size(); i++)
		{
			parameters.add(new SqlParameter("p"+i, java.sql.Types.VARCHAR, null));
		}
		
		for (int i = 0; i < candidates.size(); i++)
		{				
			CacheEntry record = candidates.get(i);
			
			for (int j = 0; j < parameters.size(); j++)
			{
				parameters.get(j).setValue(record.values[j]);
			}
			
			commandToExecute = new CommandFactory().create(context, 1, sql);
			if (commandToExecute instanceof CachedCommand)
			{
				((CachedCommand)commandToExecute).settings.tableName = "cdata_cc_temp";
			}
			result = null;
			try
			{
				result = commandToExecute.execute(parameters);
				count += result.getUpdateCount();
			}
			finally
			{
				if (result != null)
				{
					result.close();
				}
			}
		}
		return count;
	}
	
	/**
	 * Copies each candidate record from srcTable into destTable, matching it by its key values.
	 * <br/>
	 * If no row was copied, the record with the candidate's key values is deleted from destTable.
	 * <br/>
	 * The copy commands are run with the "cdata_cc_temp" table setting.
	 */
	private int updateRecords(TableName destTable, TableName srcTable, ExpressionList<ColumnExpression> keyColumns, ArrayList<CacheEntry> candidates) throws Exception
	{
		CacheResult result;
		int count = 0;
		int affectedRows = -1;
		Command commandToExecute;
		SqlParameterList parameters = new SqlParameterList();
		
		String copySql = buildCopyQuery(destTable, srcTable, keyColumns);
		String deleteSql = buildDeleteQuery(destTable, keyColumns);
		
		for (int i = 0; i < keyColumns.size(); i++)
		{
			parameters.add(new SqlParameter("p"+i, java.sql.Types.VARCHAR, null));
		}
		
		CommandFactory commandFactory = new CommandFactory();
		ConnectionContext dbCon = context.getConnection(false);
		for (int i = 0; i < candidates.size(); i++)
		{				
			CacheEntry record = candidates.get(i);
			
			for (int j = 0; j < parameters.size(); j++)
			{
				parameters.get(j).setValue(record.values[j]);
			}
			
			commandToExecute = commandFactory.create(context, 1, copySql);
			if (commandToExecute instanceof CachedCommand)
			{
				((CachedCommand)commandToExecute).settings.tableName = "cdata_cc_temp";
			}
			
			result = null;
			try
			{
				result = commandToExecute.execute(parameters);
				affectedRows = result.getUpdateCount();
			}
			finally
			{
				if (result != null)
				{
					result.close();
				}
			}
			
			if (affectedRows == 0)
			{
				ResultHandle stmtHandle = null;
				try
				{
					stmtHandle = dbCon.prepare(new SqlCommand(
							SqlParser.parse(deleteSql), 
							1));
					result =
						dbCon.execute(stmtHandle, parameters, 0);
				}
				finally
				{
					if (result != null)
					{
						result.close();
					}
					
					if (stmtHandle != null)
					{
						stmtHandle.close();
					}
				}
			}
		}
		
		return count;
	}
	
	private Condition buildKeyCondition(ExpressionList<ColumnExpression> keyColumns)
	{
		Condition condition = null;
		for (int i = 0; i < keyColumns.size(); i++)
		{
			ColumnExpression keyColumn = keyColumns.get(i);
			ComparisonCondition newCondition = new ComparisonCondition(keyColumn, ComparisonOperator.EQUAL, new ParameterExpression("@p"+i));
			
			if (condition == null)
			{
				condition = newCondition;
			}
			else
			{
				condition = new CompoundCondition(condition, LogicalOperator.And, newCondition);
			}
		}
		
		return condition;
	}
	
	private void logRecord(String message, ExpressionList<ColumnExpression> keyColumns, CacheEntry data, int messageLevel)
	{
		if (messageLevel != -1 &&
			messageLevel > context.getLogLevel())
		{
			return;
		}
		
		String keys = "";
		String values = "";
		
		for (int i = 0; i < keyColumns.size(); i++)
		{
			if (keys.length() > 0)
			{
				keys += ",";
				values += ",";
			}
			keys += keyColumns.get(i).getName();
			values += data.values[i];
		}
		
		context.getLogger().log(
				messageLevel, 
				LogCategory.GENERAL, 
				Messages.format(message, new String[] {keys, values}));
	}
	
	class CacheEntry
	{
		public String[] values = null;
		public DateValue timestamp = new DateValue(0L);
	}
    
    private DateValue evaluateValue(Expression expr) throws Exception
    {
    	if (expr == null)
    	{
    		return null;
    	}

		if (expr instanceof ParameterExpression)
    	{
    		return DateValue.parse(expr.getValue().getObject().toString());
    	}
    	else if (expr instanceof FunctionExpression)
    	{
    		FunctionExpression functionExpression = (FunctionExpression)expr;
    		EvaluationRow initialSchema;
    		Object result;
    		
    		initialSchema = null;
    		result = 
        		expr.evaluate(
        				initialSchema, 
        		    	null).getObject();
    		if (result instanceof java.util.Date)
    		{
    			return new DateValue(((java.util.Date)result).getTime());
    		}
    		else if (result instanceof DateValue)
    		{
    			return (DateValue)result;
    		}
    		else
        	{
        		throw ErrorMessages.newError(0, "The method '{0}' is not supported yet.", new Object[] {functionExpression.getName()});
        	}
        }
    	else
    	{
    		String errorToken = "";

			if (expr.getValue() != null)
    		{
    			errorToken = expr.getValue().getObject().toString();
    		}
    		throw ErrorMessages.newError(0, "Unexpected token encountered: [{0}].", new Object[] {errorToken});
    	}
    }
}
