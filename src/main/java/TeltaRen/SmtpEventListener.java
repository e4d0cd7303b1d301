package TeltaRen;

/**
 * Receives the events of an SmtpClient while it talks to the server.
 */
public interface SmtpEventListener {

    /**
     * A log event of the SMTP session.
     *
     * @param eventType 0 for the commands and replies of the session, 1 for other details, 2 for errors
     * @param message The log message
     */
    void log(int eventType, String message);

    /**
     * Raw data of the session: each line of its trace, as bytes.
     *
     * @param type 0 for a line of the session's trace
     * @param timestamp The time of the event, in milliseconds
     * @param size The number of bytes
     * @param data The bytes
     */
    void onBytes(int type, long timestamp, int size, byte[] data);
}
