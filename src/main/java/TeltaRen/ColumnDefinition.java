package TeltaRen;

/** A column of CREATE TABLE: name, SQL type, size (none when null) and whether it takes NULL. */
class ColumnDefinition
{
	String name;
	String sqlType;
	/**
	 * False by default, so a column takes NULL only when set.
	 */
	boolean nullable;
	String size;
}
