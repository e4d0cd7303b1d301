package TeltaRen;

/** A parameter of a procedure as the metadata cache stores it: the schema source's item (ColumnName, Direction, DataTypeName, ColumnSize, IsRequired, Default), with ProcedureName and its Position. */
final class ProcedureParamInfo
{
	private final MailRecord item;

	ProcedureParamInfo(MailRecord item)
	{
		this.item = item;
	}

	/** The item as the schema source gives it. */
	public MailRecord getItem() { return item; }

	public String getCatalogName() { return item.get("CatalogName"); }

	public String getSchemaName() { return item.get("SchemaName"); }

	public String getProcedureName() { return item.get("ProcedureName"); }

	/**
	 * 0 is the fallback for a missing Position, and ProcedureParameters.getOrdinal replaces it
	 * with the place in the list.
	 */
	public int getOrdinalPosition() { return StringUtil.parseInt(item.get("Position"), 0); }

	public String getParameterName() { return item.get("ColumnName"); }

	public String getParameterMode() { return item.get("Direction"); }

	/**
	 * Always VARCHAR, whatever DataTypeName says. ProcedureParameters maps the type name itself.
	 */
	public int getDataType() { return java.sql.Types.VARCHAR; }

	/**
	 * Precision is the column size, and scale is always 0.
	 */
	public int getPrecision() { return getLength(); }

	public int getScale() { return 0; }

	public int getLength() { return StringUtil.parseInt(item.get("ColumnSize"), 0); }

	public int getRadix() { return 10; }

	/**
	 * A parameter is nullable unless IsRequired reads true.
	 */
	public boolean isNullable() { return !StringUtil.toBoolean(item.get("IsRequired"), false); }

	public boolean isReturnValue() { return false; }

	public String getTypeName() { return item.get("DataTypeName"); }

	public String getDefaultValue() { return item.get("Default"); }
}
