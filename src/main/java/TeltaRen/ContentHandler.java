/*
 * Declares a receiver of possibly compressed bytes with stream lifecycle calls.
 */
package TeltaRen;

interface ContentHandler
{
	boolean isOpen();
	void setCompressed(boolean compressed);
	void writeData(byte[] bytes);
	void endStream();
	void reset();
    void release();
}
