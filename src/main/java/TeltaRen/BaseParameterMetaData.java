/*
 * Answers JDBC parameter questions from a list of SqlParameter, one per mark. parameter maps a
 * 1-based index to its entry and throws when the index is out of range. Type, sign, type name and
 * class come from each entry's current type or value. Nullability, precision, scale and mode are
 * fixed answers given after the range check.
 */
package TeltaRen;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * Describes the parameters of a prepared statement, in the order of its '?' and @name marks: each an
 * input whose type is that of the value bound to it so far, text when none is.
 */
public class BaseParameterMetaData implements ParameterMetaData
{
	/**
	 * The list is kept as given, not copied, so each answer reads the parameter objects at the
	 * time of the call.
	 */
	protected final List<SqlParameter> parameters;
	protected final SqlCommand command;

	public BaseParameterMetaData(List<SqlParameter> parameters, SqlCommand command) throws SQLException
	{
		this.parameters = parameters;
		this.command = command;
	}

	protected SqlParameter parameter(int param) throws SQLException
	{
		// Indexes are 1-based: with three parameters, 1 to 3 are valid, while 0 or 4 throw.
		if (param < 1 || param > parameters.size()) throw new SQLException("Parameter index " + param + " is out of range.");
		return parameters.get(param - 1);
	}

	public int getParameterCount() throws SQLException { return parameters.size(); }

	/**
	 * parameter is called only for its range check; nullability is always reported as unknown.
	 */
	public int isNullable(int param) throws SQLException { parameter(param); return parameterNullableUnknown; }

	public boolean isSigned(int param) throws SQLException
	{
		int type = parameter(param).getType();
		// Only the four numeric types count as signed; BOOLEAN, TIMESTAMP and text answer false.
		return type == Types.INTEGER || type == Types.BIGINT || type == Types.DOUBLE || type == Types.DECIMAL;
	}

	public int getPrecision(int param) throws SQLException { parameter(param); return 0; }

	public int getScale(int param) throws SQLException { parameter(param); return 0; }

	public int getParameterType(int param) throws SQLException { return parameter(param).getType(); }

	public String getParameterTypeName(int param) throws SQLException
	{
		switch (parameter(param).getType()) {
			case Types.INTEGER: return "INTEGER";
			case Types.BIGINT: return "BIGINT";
			case Types.DOUBLE: return "DOUBLE";
			case Types.DECIMAL: return "DECIMAL";
			case Types.BOOLEAN: return "BOOLEAN";
			case Types.TIMESTAMP: return "TIMESTAMP";
			// Any type not listed above is named VARCHAR.
			default: return "VARCHAR";
		}
	}

	public String getParameterClassName(int param) throws SQLException
	{
		Object value = parameter(param).getValue();
		// A parameter with no value bound is reported as String.
		return value == null ? String.class.getName() : value.getClass().getName();
	}

	public int getParameterMode(int param) throws SQLException { parameter(param); return parameterModeIn; }

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this)) return iface.cast(this);
		throw new SQLException("The metadata does not wrap " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
}
