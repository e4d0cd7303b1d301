package TeltaRen;

import java.util.List;

/** The parameters of a procedure, by position: inputs (direction 1) and outputs (4). */
class ProcedureParameters
{
	private final List<ProcedureParamInfo> items;

	ProcedureParameters(List<ProcedureParamInfo> items)
	{
		this.items = items;
	}

	public int getCount() { return items.size(); }

	/** The parameter's name, which tells it from the others. */
	public String getParameterId(int i) { return items.get(i).getParameterName(); }

	public String getParameterName(int i) { return items.get(i).getParameterName(); }

	/** 1 for an input, 4 for an output, as java.sql.DatabaseMetaData counts them. */
	public int getDirection(int i) { return "IN".equalsIgnoreCase(items.get(i).getParameterMode()) ? 1 : 4; }

	public String getCatalogName(int i) { return items.get(i).getCatalogName(); }

	public String getSchemaName(int i) { return items.get(i).getSchemaName(); }

	public String getProcedureName(int i) { return items.get(i).getProcedureName(); }

	/** The position the metadata gives, else the place in the list, from 1. */
	public int getOrdinal(int i) { return items.get(i).getOrdinalPosition() > 0 ? items.get(i).getOrdinalPosition() : i + 1; }

	/**
	 * Uses the type name, not ProcedureParamInfo.getDataType, so the real type is kept.
	 */
	public int getDataType(int i) { return new TypeMap().getType(items.get(i).getTypeName()); }
}
