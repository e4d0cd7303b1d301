package TeltaRen;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that can tell whether any byte is left to read.
 */
public abstract class ByteSource extends InputStream
{
	/**
	 * True while at least one more byte can still be read.
	 */
	public abstract boolean hasMore() throws IOException;
}
