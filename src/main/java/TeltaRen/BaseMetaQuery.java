package TeltaRen;

/**
 * A SELECT answered from the metadata (SystemTablesMetaQuery): prepare builds the SQL to run and
 * execute runs it. resultHandle is the handle of the statement run, kept open for its result.
 */
abstract class BaseMetaQuery extends StatementExecutor
{
	protected ResultHandle resultHandle;
}
