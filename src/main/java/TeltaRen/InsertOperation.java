package TeltaRen;

public class InsertOperation extends DataOperation {
    /** Creates a new InsertOperation object.
     */
    public InsertOperation(StatementContext c) {
        super(c);
        operationName = "INSERT";
    }

    /** Creates a new InsertOperation object.
     */
    public InsertOperation(SqlTokenizer state, StatementContext c) throws Exception {
        super(state, c);
        operationName = "INSERT";
    }

    /** Returns a copy of the insert operation.
     * @return a clone of the current insert operation
     */
    @Override
    public Object clone() {
        // Starts from a null context and copyFrom fills the state, so the clone does not go
        // through the parser constructor.
        InsertOperation iOp = new InsertOperation(null);
        iOp.copyFrom(this);
        return iOp;
    }
}
