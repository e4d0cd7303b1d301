package TeltaRen;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Helpers between the JDBC classes and the rest of the driver.
 */
public class JdbcSupport
{
	/**
	 * Decodes %XX escapes in a URL body, so "Password=a%3Bb" reads "a;b". A '%' not followed by
	 * two hex digits stays as it is, as in "%APPDATA%"; '+' is not a space here.
	 */
	public static String decodeConnectionString(String urlBody)
	{
		// Without a '%' there is nothing to decode, so the same string (or null) comes back.
		if (urlBody == null || urlBody.indexOf('%') < 0) return urlBody;
		StringBuilder text = new StringBuilder();
		// Escapes in a row collect here as bytes, so a multi-byte UTF-8 sequence such as "%C3%A9"
		// decodes to one character.
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < urlBody.length(); i++) {
			char c = urlBody.charAt(i);
			// Both characters after '%' must be hex digits, so "%4" at the end or "%ZZ" is copied
			// as written.
			if (c == '%' && i + 2 < urlBody.length() && Character.digit(urlBody.charAt(i + 1), 16) >= 0 && Character.digit(urlBody.charAt(i + 2), 16) >= 0) {
				bytes.write(Integer.parseInt(urlBody.substring(i + 1, i + 3), 16));
				i += 2;
				continue;
			}
			// Pending bytes are turned into text before a plain character, keeping the characters
			// in order.
			text.append(new String(bytes.toByteArray(), java.nio.charset.StandardCharsets.UTF_8)).append(c);
			bytes.reset();
		}
		// A string that ends in escapes still has bytes waiting here.
		return text.append(new String(bytes.toByteArray(), java.nio.charset.StandardCharsets.UTF_8)).toString();
	}

	/** The context of a connection the driver opened. */
	public static ConnectionContext unwrap(Connection connection) throws SQLException
	{
		// By the JDBC unwrap contract, a connection that is not the driver's throws SQLException
		// here.
		return connection.unwrap(DriverConnection.class).getContext();
	}

	/**
	 * The exception as an SQLException: one already is passed through, a driver error keeps its
	 * code as the vendor code. Null gives null.
	 */
	public static SQLException toSQLException(Exception ex)
	{
		if (ex == null) return null;
		// An SQLException comes back as the same object and is not wrapped again.
		if (ex instanceof SQLException) return (SQLException)ex;
		int code = 0;
		if (ex instanceof ProcessingException) code = ((ProcessingException)ex).getCode();
		else if (ex instanceof MailException) code = ((MailException)ex).getCode();
		// The message is never null: an exception without one gives its toString.
		String message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
		// SQLState is left null; any other exception gets vendor code 0.
		return new SQLException(message, null, code, ex);
	}
}
