/*
 * A SELECT statement; clone builds one with a null context, then copyFrom copies every field
 * across.
 */
package TeltaRen;

/** A SELECT statement. */
public class SelectCommand extends SelectStatement
{
  public SelectCommand(StatementContext context)
  {
    super(context);
  }

  @Override
  public Object clone()
  {
    SelectCommand copy = new SelectCommand(null);
    copy.copyFrom(this);
    return copy;
  }
}
