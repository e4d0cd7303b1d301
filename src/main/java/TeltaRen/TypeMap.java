package TeltaRen;

import java.sql.Types;

/** The java.sql.Types code of each type name the metadata gives (the xs types of the scripts). */
class TypeMap
{
	/**
	 * NAMES and TYPES are parallel arrays: the same index gives a name and its code, so change
	 * both together. Aliases such as int/integer share one code.
	 */
	private static final String[] NAMES = { "string", "int", "integer", "long", "double", "float", "decimal", "boolean", "bool", "date", "time", "datetime" };
	private static final int[] TYPES = { Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.DOUBLE, Types.DECIMAL, Types.BOOLEAN, Types.BOOLEAN, Types.DATE, Types.TIME, Types.TIMESTAMP };

	/** The code of the type name; text when it is not known. */
	public int getType(String typeName)
	{
		for (int i = 0; i < NAMES.length; i++)
			if (NAMES[i].equalsIgnoreCase(typeName))
				return TYPES[i];
		// A null or unknown name falls back to VARCHAR.
		return Types.VARCHAR;
	}

	/** The SQL name of the code. */
	static String typeName(int type)
	{
		// JDBCType.valueOf throws IllegalArgumentException for a code it does not know.
		return java.sql.JDBCType.valueOf(type).getName();
	}
}
