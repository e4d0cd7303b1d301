package TeltaRen;

/** Options a statement reads from the connection, each a property of its name. */
enum OptionKey
{
	/** CHECKCACHE matches the rows by the parent key of the first key column that has one. */
	CheckCacheUseParentId,
	/** None: a DELETE goes to the table's script as it is, not row by row by its keys. */
	DeleteOptimizationBehavior,
	/** General: the rows a DELETE without WHERE removes are removed from the cache in one statement. */
	BatchOperationMode,
	/** True: a DELETE without WHERE goes to the table's script as it is. */
	SupportDeleteAll
}
