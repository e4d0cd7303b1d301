/*
 * Executes a query with nothing to prepare, keeps its prepared handles persistent and returns the
 * results unaltered.
 */
package TeltaRen;

public class QueryStatement extends StatementExecutor
{
	@Override
	public void prepare() throws Exception
	{
		// nothing to prepare
	}
	
	@Override
	protected ResultHandle prepareStatement(
		ConnectionContext dbCon, 
		SqlCommand command) throws Exception
	{
        ResultHandle resultHandle = super.prepareStatement(dbCon, command);
        if (resultHandle != null)
        {
            // A null handle is passed back without change.
            resultHandle.setPersistent(true);
        }
        
        return resultHandle;
	}
	
	@Override
	public CacheResult executeQuery() throws Exception
	{
		return this.execute();
	}
	
	@Override
	protected CacheResult processResult(CacheResult input) throws Exception
	{
		return input;
	}
}
