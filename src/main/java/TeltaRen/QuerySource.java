package TeltaRen;

public class QuerySource implements QueryNode {
    private final ExpressionList<Expression> source;
    private QueryParameters parameters;

    public QuerySource(ExpressionList<Expression> source) {
        this(source, null);
    }

    public QuerySource(ExpressionList<Expression> source, QueryParameters parameters) {
        this.source = source;
        this.parameters = parameters;
    }

    public ExpressionList<Expression> getSource() {
        return source;
    }

    public QueryParameters getParameters() {
        return parameters;
    }

    @Override
    public Object clone() {
        // The parameters are cloned only when present. The cloned source is built through the
        // one-argument constructor.
        QuerySource clone = new QuerySource((ExpressionList)source.clone());
        if (parameters != null) {
            clone.parameters = (QueryParameters)parameters.clone();
        }
        return clone;
    }

}
