package TeltaRen;

/** A step of query execution that reacts to events until it completes. */
abstract class BaseOperator
{
  /**
   * Only complete() writes this flag; being private, a subclass's reset cannot clear it.
   */
  private boolean completed;

  /** A fresh operator of the same kind. */
  protected abstract BaseOperator newInstance();

  /** Clears the state of the step. */
  protected abstract void reset();

  /**
   * @param rightTuple whether the event comes from the right input of a join
   */
  public abstract void onEvent(int eventType, boolean rightTuple, ExecutionContext queryContext);

  protected void complete()
  {
    completed = true;
  }
}
