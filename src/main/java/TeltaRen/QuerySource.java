/*
 * Pairs a source expression list with an optional SQL parameter list, exposes both through getters
 * and clones them together.
 */
package TeltaRen;

public class QuerySource implements QueryNode {
    private final ExpressionList<Expression> source;
    private SqlParameterList parameters;

    public QuerySource(ExpressionList<Expression> source) {
        this(source, null);
    }

    public QuerySource(ExpressionList<Expression> source, SqlParameterList parameters) {
        this.source = source;
        this.parameters = parameters;
    }

    public ExpressionList<Expression> getSource() {
        return source;
    }

    public SqlParameterList getParameters() {
        return parameters;
    }

    @Override
    public Object clone() {
        // The source is cloned through ExpressionList.clone, but parameters are cloned only when
        // present, so a null parameter list stays null in the copy.
        QuerySource clone = new QuerySource((ExpressionList)source.clone());
        if (parameters != null) {
            clone.parameters = (SqlParameterList)parameters.clone();
        }
        return clone;
    }

}
