package TeltaRen;

import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The socket session of an SmtpConnection. Each reply line of the server (the greeting first) is
 * logged to the connection and, when the owner is an SmtpEventListener, handed to it.
 */
class SmtpSession extends SocketSession {

    private final SmtpConnection connection;
    private final String host;
    /**
     * Holds the text after the last "\n" until the rest of its line arrives, so a reply split
     * across reads is logged once, whole.
     */
    private final StringBuilder line = new StringBuilder();

    /**
     * @param connection The SmtpConnection the session belongs to
     * @param socket The open socket
     * @param owner The owning / calling object
     * @param receivedPacket The data the server sent when the socket opened
     */
    public SmtpSession(final SmtpConnection connection, final Socket socket, final Object owner,
            final String receivedPacket) {
        super(connection, socket, owner);
        this.connection = connection;
        this.host = socket.getInetAddress().getHostName();
        // The greeting read before this session existed goes through the same path as later data,
        // so the listener and the log see it first, in order.
        replies(receivedPacket.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Override
    public void send(final byte[] packet, final boolean xmlFormat) {
        final String text = new String(packet, StandardCharsets.ISO_8859_1).trim();
        this.connection.logEvent("Data Out", this.host, text);
        if (this.owner instanceof SmtpEventListener) {
            ((SmtpEventListener)this.owner).log(0, text);
        }
        super.send(packet, xmlFormat);
    }

    @Override
    protected void received(final byte[] data) {
        replies(data);
    }

    private void replies(final byte[] data) {
        if (this.owner instanceof SmtpEventListener && data.length > 0) {
            ((SmtpEventListener)this.owner).onBytes(0, System.currentTimeMillis(), data.length, data);
        }
        // ISO-8859-1 maps each byte to one char, so a read that ends mid-line loses and merges no
        // bytes.
        this.line.append(new String(data, StandardCharsets.ISO_8859_1));
        int end;
        while ((end = this.line.indexOf("\n")) >= 0) {
            // trim also drops the "\r" of a CRLF line end.
            final String reply = this.line.substring(0, end).trim();
            this.line.delete(0, end + 1);
            this.connection.logEvent("Data In", this.host, reply);
            if (this.owner instanceof SmtpEventListener) {
                ((SmtpEventListener)this.owner).log(0, reply);
            }
        }
    }
}
