package TeltaRen;

import java.util.Hashtable;

/**
 * Describes one column of a table or result: its names, its SQL type and its flags. Extra
 * attributes of the column (from the schema files) are kept by name.
 */
public class ColumnInfo
{
	/**
	 * Name is the column's name in its table; alias is what a result shows it as, when different.
	 */
	public String name;
	public String alias;
	/** The namespace prefix the schema gives the column, e.g. "rss". */
	public String prefix;
	public String catalogName;
	public String schemaName;
	public String tableName;
	/** A java.sql.Types value. */
	public int dataType;
	public String typeName;
	public int columnSize;
	public int precision;
	public int scale;
	/**
	 * Columns are nullable and searchable until the source says otherwise.
	 */
	public boolean nullable = true;
	public boolean autoIncrement;
	public boolean key;
	public boolean readOnly;
	public boolean searchable = true;
	public boolean caseSensitive;
	public String parentId;
	/**
	 * Keys must be stored in lower case. getProperty lowers the name it looks up, so a mixed-case
	 * key is never found.
	 */
	public Hashtable<String, String> properties = new Hashtable<String, String>();

	public ColumnInfo(String name, String typeName, int dataType, int columnSize)
	{
		this.name = name;
		this.typeName = typeName;
		this.dataType = dataType;
		this.columnSize = columnSize;
		// Precision starts equal to the column size; scale stays 0 until set.
		this.precision = columnSize;
	}

	public String getName() { return name; }

	public String getAlias() { return alias; }

	public String getCatalogName() { return catalogName; }

	public String getSchemaName() { return schemaName; }

	public String getTableName() { return tableName; }

	public int getDataType() { return dataType; }

	public String getTypeName() { return typeName; }

	public int getColumnSize() { return columnSize; }

	public int getPrecision() { return precision; }

	public int getScale() { return scale; }

	public boolean isNullable() { return nullable; }

	public boolean isAutoIncrement() { return autoIncrement; }

	public boolean isKey() { return key; }

	public boolean isReadOnly() { return readOnly; }

	public boolean isSearchable() { return searchable; }

	public boolean isCaseSensitive() { return caseSensitive; }

	/** The column of the parent table this key column refers to, if any. */
	public String getParentId() { return parentId; }

	/** An extra attribute of the column, or null. Names ignore case. */
	public String getProperty(String name)
	{
		// A null name throws NullPointerException.
		return properties.get(name.toLowerCase());
	}

	// What the column's properties say.

	/** The column's place in its table, from 1; 0 when not known. */
	public int getOrdinalPosition() { return StringUtil.parseInt(getProperty("position"), 0); }

	/**
	 * False is the default when the property is absent.
	 */
	public boolean isUnique() { return StringUtil.toBoolean(getProperty("isunique"), false); }

	public String getDefaultValue() { return getProperty("default"); }
}
