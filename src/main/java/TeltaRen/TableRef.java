package TeltaRen;

/** The WHERE of a query over a table, from which a system table takes its criteria. */
class TableRef
{
	private final Condition where;

	TableRef(Condition where)
	{
		this.where = where;
	}

	/** The WHERE of the statement. */
	static TableRef of(SelectStatement statement)
	{
		// Takes the WHERE as getWhere returns it, including null when the statement has none.
		return new TableRef(statement.getWhere());
	}

	public Condition getWhere() { return where; }
}
