package TeltaRen;

import java.util.List;

/** Named objects (the procedures) with their catalog and schema, by position. */
class ReferenceList
{
	private final List<ProcedureInfo> items;

	ReferenceList(List<ProcedureInfo> items)
	{
		// The list is kept, not copied; i must be 0 to getCount() - 1, or get throws.
		this.items = items;
	}

	public int getCount() { return items.size(); }

	public String getName(int i) { return items.get(i).getProcedureName(); }

	public String getCatalogName(int i) { return items.get(i).getCatalogName(); }

	public String getSchemaName(int i) { return items.get(i).getSchemaName(); }
}
