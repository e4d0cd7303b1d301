/*
 * Lets subclasses rewrite a parsed SELECT in place: joins first, then the main table, then
 * rewriteStatement, whose answer is returned; table objects go through a per-object cache.
 */
package TeltaRen;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Rewrites a parsed SELECT in place: each table object once through rewriteTable, each join through
 * rewriteJoin, then the statement through rewriteStatement. The base rewrites nothing.
 */
abstract class QueryRewriter
{
  /**
   * Keyed by identity, so equal but distinct table objects are rewritten separately; entries
   * outlive one rewrite call.
   */
  private final Map<TableName, TableName> rewritten = new IdentityHashMap<TableName, TableName>();

  /** True when rewriteStatement changed the statement. */
  public boolean rewrite(SelectStatement statement) throws Exception
  {
    TableSource from = statement.getFrom();
    if (from != null)
    {
      ExpressionList<JoinCriteria> joins = from.getJoins();
      for (int i = 0; i < joins.size(); i++)
      {
        JoinCriteria join = rewriteJoin(joins.get(i));
        // A null from rewriteJoin is stored back into the list as null.
        if (join != null)
          join = new JoinCriteria(join.getLeftType(), join.getRightType(), join.getCondition(),
            table(join.getLeftOperand()), table(join.getRightOperand()));
        joins.set(i, join);
      }
    }
    if (statement.table != null)
    {
      statement.table = table(statement.table);
      // Name fields are refreshed so they match the rewritten table.
      statement.tableName = statement.table.getName();
      statement.fullTableName = statement.table.getFullName();
    }
    return rewriteStatement(statement);
  }

  private TableName table(TableName t) throws Exception
  {
    // Uses containsKey rather than a null check, so a null result is cached too.
    if (!rewritten.containsKey(t))
      rewritten.put(t, rewriteTable(t));
    return rewritten.get(t);
  }

  protected boolean rewriteStatement(SelectStatement statement) throws Exception
  {
    return false;
  }

  protected JoinCriteria rewriteJoin(JoinCriteria joinCriteria) throws Exception
  {
    return joinCriteria;
  }

  protected TableName rewriteTable(TableName table) throws Exception
  {
    return table;
  }
}
