/*
 * Runs local-view statements. prepare logs which view operation is present, and executeQuery hands
 * the statement to a provider for preparing and executing.
 */
package TeltaRen;

class LocalViewStatement extends StatementExecutor
{
    @Override
    public void prepare()
        throws Exception
    {
        super.prepare();
        if(logEnabled)
        {
            String operation = "Unknown";
            // The label is chosen by checking for a create, then an alter, then a drop whose
            // object type is LOCAL VIEW, and anything else logs Unknown.
            if(statement.getCreateView() != null)
                operation = "CREATE LOCAL VIEW";
            else
            if(statement.getAlterView() != null)
                operation = "ALTER LOCAL VIEW";
            else
            if(statement.getDropStatement() != null && StringUtil.matches(statement.getDropStatement().getObjectType(), "LOCAL VIEW"))
                operation = "DROP LOCAL VIEW";
            logger.log(4096, operation);
        }
    }

    @Override
    public CacheResult executeQuery()
        throws Exception
    {
        QueryRequest query = new QueryRequest(statement, parameters, null, null);
        QueryProvider provider = getProvider();
        // The prepared query is kept in a field before execution.
        preparedQuery = provider.prepare(query);
        return provider.execute(preparedQuery);
    }
    
    LocalViewStatement() {
	}
}
