package TeltaRen;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the socket sessions of a connection, each under its "host:port". Active and listening, it
 * opens the session to the remote host, after validate has accepted it; the subclass makes the
 * session (newSession), closes it (closeSession) and delivers data through it (deliverData).
 */
public abstract class SocketSessionServer {

    /** How long to wait, in milliseconds, for data the other side sends when the socket opens. */
    private static final int FIRST_DATA_WAIT = 5000;

    protected final Object owner;
    private final SocketServer socketServer;
    /**
     * Keeps sessions in the order they were opened; every access locks the map itself.
     */
    private final Map<String, SocketSession> sessions = new LinkedHashMap<String, SocketSession>();

    private boolean keepAlive;
    private int bufferSize;
    private String remoteHost;
    private int remotePort;
    private boolean singleSession;
    private boolean active;
    private boolean listening;

    /**
     * @param socketServer The SocketServer that runs the sessions' network events
     * @param owner The owning / calling object
     */
    protected SocketSessionServer(final SocketServer socketServer, final Object owner) {
        this.socketServer = socketServer;
        this.owner = owner;
        // reset leaves keepAlive, bufferSize and listening as they are.
        reset();
    }

    /** Sets the remote host, port and the modes back to their defaults. */
    public void reset() {
        this.remoteHost = "localhost";
        this.remotePort = 25;
        this.singleSession = false;
        this.active = false;
    }

    public void setKeepAlive(final boolean keepAlive) { this.keepAlive = keepAlive; }

    public void setBufferSize(final int bufferSize) { this.bufferSize = bufferSize; }

    public void setRemoteHost(final String remoteHost) { this.remoteHost = remoteHost; }

    public void setRemotePort(final int remotePort) { this.remotePort = remotePort; }

    /** Whether opening a session closes the others. */
    public void setSingleSession(final boolean singleSession) { this.singleSession = singleSession; }

    /** Whether the server opens its session to the remote host itself. */
    public void setActive(final boolean active) { this.active = active; }

    /**
     * Starts or stops the server; an active server starts by opening its session to the remote
     * host, when it is enabled.
     *
     * @throws MailException when the session cannot be opened
     */
    public void setListening(final boolean listening) throws MailException {
        this.listening = listening;
        // Setting false only clears the flag; open sessions stay open.
        if (listening && this.active && isEnabled()) {
            open(this.remoteHost, this.remotePort);
        }
    }

    /** True when no session is open. */
    public boolean isClosed() {
        synchronized (this.sessions) {
            return this.sessions.isEmpty();
        }
    }

    /**
     * Sends data through the session of a host, when the server is enabled.
     *
     * @param serverAndPort The "host:port" of the session
     * @param packet The data
     * @param xmlFormat Flag passed on with the packet
     */
    public void deliver(final String serverAndPort, final byte[] packet, final boolean xmlFormat) {
        if (isEnabled()) {
            deliverData(serverAndPort, packet, xmlFormat);
        }
    }

    /**
     * Closes all sessions; they leave the server when their end has been handled by doEvents.
     *
     * @param immediately true closes them through closeSession now, false ends what this side sends
     * @param wait true waits until their readers have ended
     */
    public void closeAll(final boolean immediately, final boolean wait) {
        final List<SocketSession> open;
        synchronized (this.sessions) {
            // Copied under the lock so closeSession and sessionClosed can change the map while the
            // loop runs.
            open = new ArrayList<SocketSession>(this.sessions.values());
        }
        for (SocketSession session : open) {
            if (immediately) {
                closeSession(session);
            } else {
                session.close(false, wait);
            }
        }
    }

    /** The session of a "host:port", or null. */
    protected SocketSession findSession(final Object key) {
        synchronized (this.sessions) {
            // Any key is looked up by its string form; a null key looks up "null".
            return this.sessions.get(String.valueOf(key));
        }
    }

    protected static void pause(final int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected abstract SocketSession newSession(Socket socket, String receivedPacket);

    protected abstract void closeSession(Object session);

    protected abstract void deliverData(String serverAndPort, byte[] packet, boolean xmlFormat);

    protected abstract boolean isEnabled();

    protected abstract void validate(String server, int port, boolean[] valid);

    /** Called by a session's reader (through doEvents) when its socket has closed. */
    void sessionClosed(final SocketSession session) {
        synchronized (this.sessions) {
            // Removes the entry holding this very session; if a newer session replaced it under
            // the same "host:port", nothing is removed.
            this.sessions.values().remove(session);
        }
    }

    private void open(final String host, final int port) throws MailException {
        // Starts true, so a validate that leaves it untouched accepts the session.
        final boolean[] valid = { true };
        validate(host, port, valid);
        if (!valid[0]) {
            throw new MailException(0, "The session to " + host + ":" + port + " was refused.", null);
        }
        if (this.singleSession) {
            // The immediate close does not pass on wait; doEvents then handles only the ends the
            // readers have posted so far.
            closeAll(true, true);
            this.socketServer.doEvents();
        }
        final Socket socket = new Socket();
        try {
            socket.setKeepAlive(this.keepAlive);
            // A size of 0 or less leaves the socket's own buffer sizes.
            if (this.bufferSize > 0) {
                socket.setReceiveBufferSize(this.bufferSize);
                socket.setSendBufferSize(this.bufferSize);
            }
            // No connect timeout is given, so this waits as long as the system allows.
            socket.connect(new InetSocketAddress(host, port));
            this.socketServer.logEvent("Connected", host, "Connected to " + host + ":" + port + ".");
            // The first data is read here, before the reader thread starts, so it reaches
            // newSession and not received.
            final SocketSession session = newSession(socket, readFirstData(socket));
            synchronized (this.sessions) {
                // A second session to the same "host:port" replaces the first in the map.
                this.sessions.put(host + ":" + port, session);
            }
            // 8192 bytes when no buffer size is set.
            session.start(this.socketServer, this.bufferSize > 0 ? this.bufferSize : 8192);
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // not open
            }
            throw new MailException(0, "Unable to connect to " + host + ":" + port + ": " + StringUtil.getMessage(e), e);
        }
    }

    /** What the other side sends first (e.g. a greeting), or "" when it sends nothing in time. */
    private static String readFirstData(final Socket socket) throws IOException {
        final byte[] buffer = new byte[4096];
        // The timeout covers only this first read; it is set back to 0, no timeout, so the reader
        // thread blocks until data or close.
        socket.setSoTimeout(FIRST_DATA_WAIT);
        try {
            final InputStream in = socket.getInputStream();
            // One read of at most 4096 bytes: a greeting that arrives in several parts returns
            // only the first, and the rest comes through the reader.
            final int count = in.read(buffer);
            // -1 at end of stream gives "".
            return count > 0 ? new String(buffer, 0, count, java.nio.charset.StandardCharsets.ISO_8859_1) : "";
        } catch (SocketTimeoutException e) {
            return "";
        } finally {
            socket.setSoTimeout(0);
        }
    }
}
