package TeltaRen;

/**
 * A chained processor implementation that passes each processed row
 * on to a sink connection.
 *
 */
final class ChainedProcessor extends RowProcessor
{
    /**
     * The connection that receives the rows.
     */
    private ConnectionContext sink;

    /**
     * Constructor
     *
     * @param inner the processor to wrap
     * @param sink the final sink to receive the rows
     */
    public ChainedProcessor(final RowProcessor inner, final ConnectionContext sink)
    {
        super(inner);
        this.sink = sink;
    }

    /**
     * A new writer and a one-row batch are built for every row, so each row reaches the sink in
     * its own write.
     */
    @Override
    protected void process(Row row) throws Exception
    {
        // create a writer for the sink
        BatchWriter writer = new BatchWriter(this.sink);

        // send the row along as a batch
        RowBatch batch = new RowBatch(row);
        writer.write(batch);
    }
}
