package TeltaRen;

/** What a rewrite rule is given: the tables it requires (a TablePair for a 2-table join). */
class RewriteContext
{
  private final Object requiredTables;

  RewriteContext(Object requiredTables)
  {
    // Kept as given, null included; readers cast it to the type they expect.
    this.requiredTables = requiredTables;
  }

  public Object getRequiredTables()
  {
    return requiredTables;
  }
}
