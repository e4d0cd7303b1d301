package TeltaRen;

/**
 * The request a script answers: the format of the response (e.g. "csv") and its parameters, as
 * name=value pairs separated by tabs.
 */
public class HttpRequest {
	public String format = "csv";
	/**
	 * Empty by default, meaning no parameters rather than null.
	 */
	public String parameterString = "";
}
