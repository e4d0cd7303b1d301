package TeltaRen;

/** WHEN NOT MATCHED THEN INSERT (…) VALUES (…): each column carries its value. */
public class MergeInsert extends MergeAction
{
  private final ExpressionList columns;

  /**
   * The list is kept, not copied; getColumns returns that same list.
   */
  public MergeInsert(ExpressionList columns)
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
    return MergeActionType.MERGE_INSERT;
  }
}
