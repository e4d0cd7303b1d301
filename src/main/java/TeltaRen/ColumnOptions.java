package TeltaRen;

/** What a listing of a table's columns gives. */
class ColumnOptions
{
	/** Marks the key columns; without it no column is a key. */
	boolean includePrimaryKeys;
	/** Reads the columns again, not from the metadata cache. */
	boolean forceRefresh;
	/** Keeps the columns the data source fills itself (read-only ones). */
	boolean includeGeneratedColumns;
	/** Keeps the pseudo columns that are an op's inputs. */
	boolean showApiCallColumn;
}
