package TeltaRen;

/** An expression known by a name: a column or a function call. */
public abstract class NamedExpression extends Expression
{
  protected final String name;
  private final boolean quoted;

  /**
   * The name is kept as given; quoted only records how it was written.
   */
  protected NamedExpression(String name, boolean quoted)
  {
    this.name = name;
    this.quoted = quoted;
  }

  @Override
  public String getName()
  {
    return name;
  }

  /** True when the name was written [bracketed] or in quotes. */
  public boolean isQuoted()
  {
    return quoted;
  }

  /** True when a table name comes before the name. */
  public boolean isQualified()
  {
    return false;
  }
}
