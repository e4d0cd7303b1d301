package TeltaRen;

/** Rewrites a select statement with a 2-table join by inverting the join.
 *  The two tables of the join swap places and take each other's inverted join type
 *  (LEFT and RIGHT are exchanged). A bare "*" in the select list is expanded into one
 *  wildcard per table.
 */
class JoinInversionRule extends QueryRewriter {

  /**
   * The statement being rewritten. rewriteStatement expands wildcards only when it reaches this exact
   * object.
   */
  private SelectStatement joinNode;
  /**
   * Start as the two required tables. rewriteTable replaces each with the rebuilt swapped
   * reference, so matching after that uses the new objects.
   */
  private TableName leftTable, rightTable;
  /** The two required tables as given; rewriteTable builds the swapped references from these. */
  private TableName leftSource, rightSource;

  /**
   * Tables match by name only, compared with StringUtil.matches, not by object identity.
   */
  private static boolean sameSource(TableName t1, TableName t2) {
    return StringUtil.matches(t1.getName(), t2.getName());
  }

  /**
   * Requires a select statement whose main table has the same name as the first required table,
   * and two non-null required tables. Anything else fails with a wrapped QueryException. The
   * warning is logged before these checks, so it is logged even when construction then fails.
   */
  public JoinInversionRule(SelectStatement s, RewriteContext context, RewriteLog logCtx) throws Exception {
    logCtx.log("2-tables join inversion required to proceed with optimization.",
        LogLevel.WARNING);
    TablePair requiredTables = (TablePair) context.getRequiredTables();
    leftTable = requiredTables.getFirst();
    rightTable = requiredTables.getSecond();
    leftSource = leftTable;
    rightSource = rightTable;
    if (!(s instanceof SelectStatement) || leftTable == null || rightTable == null ||
        !sameSource(s.getTable(), leftTable)) {
      throw Errors.wrap(
          new QueryException("Internal join modification error."));
    }
    joinNode = s;
  }

  /**
   * LEFT and RIGHT swap; INNER and FULL stay as they are because swapping the tables does not
   * change them. Any other type, null included, fails with a wrapped QueryException.
   */
  private JoinType invertJoinType(JoinType jt) throws Exception {
    if(jt == JoinType.RIGHT) {
      return JoinType.LEFT;
    }
    if(jt == JoinType.LEFT) {
      return JoinType.RIGHT;
    }
    if(jt != JoinType.INNER && jt != JoinType.FULL) {
      throw Errors.wrap(
          new QueryException("Internal join modification error."));
    }
    return jt;
  }

  // Replaces the first unqualified "*" with the right table's wildcard followed by the left table's.
  private boolean expandWildcard(ExpressionList<Expression> fields) {
    for(int i = 0; i < fields.size(); i++) {
      Expression item = fields.get(i);
      if(item.getTable() == null && "*".equals(item.getName())) {
        AllColumns rightColumns = new AllColumns(rightTable);
        AllColumns leftColumns = new AllColumns(leftTable);
        fields.set(i, leftColumns);
        fields.add(i, rightColumns);
        return true;
      }
    }
    return false;
  }

  @Override
  protected boolean rewriteStatement(SelectStatement p) throws Exception {
    boolean found = false;
    if(p instanceof SelectStatement) {
      ExpressionList<TableName> t =
        p.getTables();
      // Swap the first two tables of the join.
      if(t.size() > 1) {
        TableName h = t.get(0);
        t.set(0, t.get(1));
        t.set(1, h);
        found = true;
      }
    }
    // Falls back to the base rewrite when no swap happened here.
    if(!found) {
      found = super.rewriteStatement(p);
    }
    if(found && p == joinNode) {
      ExpressionList<Expression> fields = joinNode.getColumns();
      // Each call turns one bare "*" into two qualified wildcards, which never match again, so the
      // loop always ends and expands every bare "*".
      while(expandWildcard(fields)) {}
    }
    return found;
  }

  @Override
  protected JoinCriteria rewriteJoin(JoinCriteria joinCriteria) throws Exception {
    // A join with no criteria passes through unchanged.
    if(joinCriteria == null) {
      return null;
    }
    Condition condition = joinCriteria.getCondition();
    // Both join types are inverted; the condition and the two operands keep their places.
    return new JoinCriteria(
        invertJoinType(joinCriteria.getLeftType()),
        invertJoinType(joinCriteria.getRightType()),
        condition,
        joinCriteria.getLeftOperand(),
        joinCriteria.getRightOperand());
  }

  @Override
  protected TableName rewriteTable(TableName s) throws Exception {
    // Matched by identity. The left table is rebuilt from the right table's data with the inverted
    // join type, and the field is updated to the new object.
    if(s == leftTable) {
      return leftTable =
        new TableName.Builder(rightSource).joinType(
            invertJoinType(s.getJoinType())).build();
    }
    if(s == rightTable) {
      return rightTable =
        new TableName.Builder(leftSource).joinType(
            invertJoinType(s.getJoinType())).build();
    }
    return s;
  }
}
