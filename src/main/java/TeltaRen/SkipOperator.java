/*
 * Stateless operator that completes on any event of nonzero type and ignores events of type 0.
 */
package TeltaRen;

class SkipOperator extends BaseOperator
{
	@Override
	protected BaseOperator newInstance() 
	{
		return new SkipOperator();
	}
	
	@Override
	protected void reset() 
	{
    }
	
	@Override
	public void onEvent(int eventType,boolean rightTuple,ExecutionContext queryContext)
	{
		if (eventType != 0)
		{
			complete();
		}
    }
}
