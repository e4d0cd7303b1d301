/*
 * Callback for a status code with its message, and for named blocks of byte data.
 */
package TeltaRen;

public interface ResponseHandler
{
    public abstract void handleStatus(int status, String message);

    public abstract void handleData(String name, byte data[]);
}
