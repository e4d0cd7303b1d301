package TeltaRen;

import java.util.List;

/**
 * Where the metadata comes from: the tables, their columns and indexes, and the procedures with
 * their parameters, each as items named the way the system tables name them (TableName,
 * TableType, ColumnName, DataTypeName, ColumnSize, IsKey, IndexName, ProcedureName, Direction, ...).
 */
interface SchemaSource
{
	/** The mailboxes (sys_tables) and the tables of the scripts: TableName, TableType, Description. */
	List<MailRecord> getTables() throws ProcessingException;

	/** The columns of one table, in order: ColumnName, DataTypeName, ColumnSize, IsKey, IsReadOnly, IsRequired, Description. */
	List<MailRecord> getColumns(String table) throws ProcessingException;

	/** The index columns of one table (Sys_Indexes): IndexName, ColumnName, IsUnique, IsPrimary, Type, SortOrder. */
	List<MailRecord> getIndexes(String table) throws ProcessingException;

	/** The procedures that are not hidden: ProcedureName, Description. */
	List<MailRecord> getProcedures() throws ProcessingException;

	/** The inputs (Direction IN) and outputs (Direction OUT) of one procedure, with the column items' names. */
	List<MailRecord> getProcedureParameters(String procedure) throws ProcessingException;
}
