package TeltaRen;

/**
 * A forward cursor over a flat property table of 19 fields per property. Field 0 is the name,
 * 3 the default value, 4 the choices, 5 the description, 6 "required" and 8 "common".
 */
public class PropertyDefinitionReader
{
	/**
	 * The table length must be a multiple of this; trailing fields that do not fill a whole row
	 * are never reached.
	 */
	private static final int FIELDS = 19;
	private final String[] table;
	private int row = -1;

	public PropertyDefinitionReader(String[] table)
	{
		this.table = table;
	}

	/** Moves to the next property; false once every property has been read. */
	public boolean next()
	{
		// Moves only if the next row ends inside the table. With 38 fields: row -1 to 0 (19 ≤ 38),
		// row 0 to 1 (38 ≤ 38), then 57 > 38 gives false.
		if ((row + 2) * FIELDS > table.length) return false;
		row++;
		return true;
	}

	public String getField(int index)
	{
		// Valid only after next() has returned true; before that row is -1 and the index falls
		// before the row.
		return table[row * FIELDS + index];
	}

	/** A common property is one every product of the driver offers. */
	public boolean isCommon()
	{
		// Only the text "true", in any case, marks a property common; null or anything else does
		// not.
		return "true".equalsIgnoreCase(getField(8));
	}
}
