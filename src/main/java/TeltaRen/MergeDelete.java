package TeltaRen;

/** WHEN MATCHED THEN DELETE. */
public class MergeDelete extends MergeAction
{
  @Override
  public MergeActionType getType()
  {
    return MergeActionType.MERGE_DELETE;
  }
}
