/*
 * Wraps a SELECT as an EXISTS condition: visitors go straight into the inner query, clone builds a
 * new Subquery around the query's own clone, and write wraps the query's SQL in EXISTS ( ).
 */
package TeltaRen;

/** EXISTS (SELECT …): true when the query gives a row, which only the data source can tell. */
public class Subquery extends Condition
{
  private final SelectStatement query;

  public Subquery(SelectStatement query)
  {
    this.query = query;
  }

  public SelectStatement getQuery()
  {
    return query;
  }

  @Override
  public Value evaluate(EvaluationRow row, ExecutionContext context) throws Exception
  {
    // This always throws, so any path that evaluates conditions row by row must deal with this
    // node before it gets here.
    throw ErrorMessages.newError(SqlTokenizer.SYNTAX_ERROR, ErrorCategory.SQL, "EXISTS is not evaluated row by row.");
  }

  @Override
  public void accept(StatementVisitor visitor) throws Exception
  {
    query.accept(visitor);
  }

  @Override
  public Object clone()
  {
    return new Subquery((SelectStatement)query.clone());
  }

  @Override
  public void write(SqlWriter writer) throws Exception
  {
    writer.append("EXISTS (");
    query.write(writer);
    writer.append(")");
  }
}
