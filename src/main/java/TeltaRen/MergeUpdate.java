package TeltaRen;

/** WHEN MATCHED THEN UPDATE SET …: each column carries its new value. */
public class MergeUpdate extends MergeAction
{
  private final ExpressionList columns;

  /**
   * The list is kept, not copied; getColumns returns that same list.
   */
  public MergeUpdate(ExpressionList columns)
  {
    this.columns = columns;
  }

  public ExpressionList getColumns()
  {
    return columns;
  }

  @Override
  public MergeActionType getType()
  {
    return MergeActionType.MERGE_UPDATE;
  }
}
