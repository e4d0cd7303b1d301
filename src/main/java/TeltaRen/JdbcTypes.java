package TeltaRen;

import java.sql.Types;

/** Facts of the java.sql.Types codes. */
final class JdbcTypes
{
	/** The digits after the point a value of the type has unless its column says otherwise: the milliseconds of a time, none else. */
	static int getDefaultScale(int sqlType)
	{
		// TIME and TIMESTAMP get 3, as in 12:00:00.123; every other type, DECIMAL included, gets
		// 0.
		return sqlType == Types.TIMESTAMP || sqlType == Types.TIME ? 3 : 0;
	}
}
