/*
 * The kinds of MERGE action; MergeUpdate, MergeInsert and MergeDelete each report theirs through
 * getType.
 */
package TeltaRen;

public enum MergeActionType
{
  MERGE_UPDATE, MERGE_INSERT, MERGE_DELETE
}
