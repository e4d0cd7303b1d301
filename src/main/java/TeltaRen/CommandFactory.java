package TeltaRen;

/** Makes the command of a statement: INSERT INTO a table of the cache SELECT … FROM the mailbox is a CachedCommand. */
class CommandFactory
{
	public Command create(ConnectionContext context, int kind, String sql) throws Exception
	{
		// Parsing here only picks the class; the command parses the SQL again when it runs.
		SelectStatement statement = SqlCommand.parse(sql, kind).getStatement();
		// INSERT … VALUES and every other statement stay a plain Command.
		if (statement instanceof InsertOperation && ((InsertOperation)statement).getSelect() != null)
			return new CachedCommand(context, kind, sql, (InsertOperation)statement);
		return new Command(context, kind, sql);
	}
}
