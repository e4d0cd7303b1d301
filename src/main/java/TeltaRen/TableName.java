/*
 * Holds a table reference that cannot change, and is made only through its Builder. of() starts a
 * builder from the three name parts, and the Builder copy constructor seeds one from an existing
 * name. alias and joinType are then set in a chain before build(). The static fullName gives the
 * bracketed, dotted form used by toString and by both getFullName methods. normalize and clone
 * each return a new instance, and normalize drops the alias and join type.
 */
package TeltaRen;

/** A table or procedure name, [catalog.][schema.]name, with its alias and the type of join it takes part in. */
public class TableName implements Cloneable
{
  private final String catalog;
  private final String schema;
  private final String name;
  private final String alias;
  private final JoinType joinType;

  private TableName(Builder b)
  {
    this.catalog = b.catalog;
    this.schema = b.schema;
    this.name = b.name;
    this.alias = b.alias;
    this.joinType = b.joinType;
  }

  public static Builder of(String catalog, String schema, String name)
  {
    Builder b = new Builder();
    b.catalog = catalog;
    b.schema = schema;
    b.name = name;
    return b;
  }

  /** Reads [catalog.][schema.]name from text. */
  public static TableName parse(String text) throws Exception
  {
    return SqlParser.parseTableName(new SqlTokenizer(text), null);
  }

  /** The name without its alias or join, each part as it is. */
  public TableName normalize()
  {
    return TableName.of(getCatalog(), getSchema(), getName()).build();
  }

  public String getCatalog()
  {
    return catalog;
  }

  public String getSchema()
  {
    return schema;
  }

  public String getName()
  {
    return name;
  }

  public String getAlias()
  {
    return alias;
  }

  public JoinType getJoinType()
  {
    return joinType;
  }

  /** The name with its catalog and schema, each part [bracketed]. */
  public String getFullName()
  {
    return fullName(catalog, schema, name);
  }

  /**
   * A null or empty catalog or schema is skipped along with its dot: catalog null, schema "dbo"
   * and name "T" give [dbo].[T], while all three set give [c].[dbo].[T].
   */
  static String fullName(String catalog, String schema, String name)
  {
    StringBuilder sb = new StringBuilder();
    for (String part : new String[] { catalog, schema })
      if (!StringUtil.isNullOrEmpty(part))
        sb.append('[').append(part).append("].");
    return sb.append('[').append(name).append(']').toString();
  }

  public void accept(StatementVisitor visitor) throws Exception
  {
    visitor.visitTable(this);
  }

  @Override
  public Object clone()
  {
    // Copies every field, alias and join type included, whereas normalize keeps only the three
    // name parts.
    return new Builder(this).build();
  }

  @Override
  public String toString()
  {
    return getFullName();
  }

  public static class Builder
  {
    private String catalog, schema, name, alias;
    private JoinType joinType;

    /**
     * This is package-private, so code outside the package starts a builder through of() or from
     * an existing TableName.
     */
    Builder()
    {
    }

    public Builder(TableName t)
    {
      catalog = t.catalog;
      schema = t.schema;
      name = t.name;
      alias = t.alias;
      joinType = t.joinType;
    }

    public Builder alias(String alias)
    {
      this.alias = alias;
      return this;
    }

    public Builder joinType(JoinType joinType)
    {
      this.joinType = joinType;
      return this;
    }

    public String getFullName()
    {
      return fullName(catalog, schema, name);
    }

    public TableName build()
    {
      return new TableName(this);
    }
  }
}
