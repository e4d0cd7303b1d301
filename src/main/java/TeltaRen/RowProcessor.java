package TeltaRen;

/** A step that each row read passes through, then hands on to the processor it wraps. */
abstract class RowProcessor
{
	private final RowProcessor inner;

	protected RowProcessor(RowProcessor inner)
	{
		this.inner = inner;
	}

	public void add(Row row) throws Exception
	{
		// This step runs before the inner one; if it throws, the inner never sees the row.
		process(row);
		if (inner != null) inner.add(row);
	}

	protected abstract void process(Row row) throws Exception;
}
