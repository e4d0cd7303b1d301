package TeltaRen;

import java.util.TreeMap;

/** The headers of a response by name (names ignore case). */
public class ResponseHeaders extends TreeMap<String, String> {
	public ResponseHeaders() {
		// "Content-Type" and "content-type" are one key; the later set replaces the earlier value.
		super(String.CASE_INSENSITIVE_ORDER);
	}

	public void setHeader(String name, String value) {
		put(name, value);
	}
}
