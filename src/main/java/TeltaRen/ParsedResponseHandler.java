/*
 * Callback that receives all the parts of one parsed response in a single call.
 */
package TeltaRen;

import java.util.Vector;

interface ParsedResponseHandler {
	void handle(ResponseToken op, ResponseToken args, String cwd, String target, Vector<String> payload, byte[] literal, Vector<byte[]> extraLiterals);
}
