package TeltaRen;

/** Options a statement reads from the connection, each a property of its name. */
enum OptionKey
{
	/** CHECKCACHE matches the rows by the parent key of the first key column that has one. */
	CheckCacheUseParentId
}
