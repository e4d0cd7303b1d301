package TeltaRen;

/** A table a query reads and the query's WHERE, from which a system table takes its criteria. */
class TableRef
{
	private final String name;
	private final Condition where;

	TableRef(String name, Condition where)
	{
		this.name = name;
		this.where = where;
	}

	/** The table a statement reads, with its WHERE. */
	static TableRef of(SelectStatement statement)
	{
		return new TableRef(statement.getTable() == null ? null : statement.getTable().getName(), statement.getWhere());
	}

	public String getName() { return name; }

	public Condition getWhere() { return where; }
}
