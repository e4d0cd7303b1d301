package TeltaRen;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * One open socket of a SocketSessionServer. A reader thread posts the data it receives, and the
 * end of the session, to the server's SocketServer, where doEvents hands them to received and
 * to the server.
 */
public class SocketSession {

    protected final SocketSessionServer server;
    protected final Socket socket;
    protected final Object owner;
    private final Object lock = new Object();
    private Thread reader;

    /**
     * @param server The server the session belongs to
     * @param socket The open socket
     * @param owner The owning / calling object
     */
    public SocketSession(final SocketSessionServer server, final Socket socket, final Object owner) {
        this.server = server;
        this.socket = socket;
        this.owner = owner;
    }

    /** The object to lock while the session is changed. */
    public Object getLock() {
        return this.lock;
    }

    /**
     * Writes the data to the socket.
     *
     * @param packet The data
     * @param xmlFormat Passed on with the packet; the bytes are written as they are
     */
    public void send(final byte[] packet, final boolean xmlFormat) {
        try {
            this.socket.getOutputStream().write(packet);
            this.socket.getOutputStream().flush();
        } catch (IOException e) {
            // A failed write closes the socket at once without waiting for the reader; the reader
            // then ends and posts sessionClosed.
            close(true, false);
        }
    }

    /**
     * Closes the session.
     *
     * @param immediately true closes the socket now; false ends what this side sends, and the
     *                    socket closes when the other side has ended too
     * @param wait true waits until the reader thread has ended
     */
    public void close(final boolean immediately, final boolean wait) {
        try {
            if (immediately) {
                this.socket.close();
            } else if (!this.socket.isClosed()) {
                this.socket.shutdownOutput();
            }
        } catch (IOException e) {
            // If shutting down the output fails, the socket is closed outright.
            try {
                this.socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        // Joining the reader from its own thread would never return; before start there is no
        // reader to wait for.
        if (wait && this.reader != null && this.reader != Thread.currentThread()) {
            try {
                this.reader.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Called (from doEvents) with data received on the socket.
     *
     * @param data The bytes received
     */
    protected void received(final byte[] data) {
    }

    /** Starts reading the socket. */
    void start(final SocketServer events, final int bufferSize) {
        this.reader = new Thread(() -> {
            final byte[] buffer = new byte[bufferSize];
            try {
                final InputStream in = this.socket.getInputStream();
                int count;
                // read returns -1 at end of stream; it returns 0 only for a zero-length buffer,
                // which would end the loop at once.
                while ((count = in.read(buffer)) > 0) {
                    // The buffer is reused by the next read before the posted event runs, so each
                    // event gets its own copy.
                    final byte[] data = java.util.Arrays.copyOf(buffer, count);
                    events.post(() -> received(data));
                }
            } catch (IOException e) {
                // the socket was closed
            }
            // Reached on end of stream and on failure alike, so the socket is closed before the
            // server hears of the end.
            try {
                this.socket.close();
            } catch (IOException ignored) {
                // already closed
            }
            // Posted after all data events, so doEvents hands every received byte to received
            // before the session leaves the server.
            events.post(() -> this.server.sessionClosed(this));
        }, "SocketSession " + this.socket.getRemoteSocketAddress());
        // A daemon reader does not keep the JVM running.
        this.reader.setDaemon(true);
        this.reader.start();
    }
}
