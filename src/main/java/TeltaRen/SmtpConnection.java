package TeltaRen;

import java.net.Socket;

/**
 * SmtpConnection is derived from SocketSessionServer and manages the
 * socket session used to talk to an SMTP server.
 *
 */
class SmtpConnection extends SocketSessionServer {

    private SocketServer connection   = null;
    private boolean connected  = false;

    /**
     * Constructs a new SmtpConnection object
     *
     * @param socketServer The SocketServer class that handles the network operations for this session
     * @param owner The owning / calling object
     */
    public SmtpConnection(final SocketServer socketServer, final Object owner){
        super(socketServer, owner);

        // This reference is kept because disconnect polls it with doEvents and logEvent forwards
        // to it.
        this.connection = socketServer;
        setKeepAlive(true);
        // The buffer size is 65536 bytes (64 KiB).
        setBufferSize(65536);
    }


    public void setConnected(final boolean connected) {
        this.connected = connected;
    }

    public boolean getConnected() {
        return this.connected;
    }

    public void connect(final String host, final int port) throws MailException {
        // Any earlier session is torn down first, so connect can be called again on the same
        // object.
        disconnect();

        reset();

        // For a null or empty host, setRemoteHost is skipped and only the port is set.
        if (!StringUtil.isNullOrEmpty(host)) {
            setRemoteHost(host);
        }
        setRemotePort(port);
        setSingleSession(true);
        setActive(true);

        setListening(true);
    }

    /**
     * Disconnects from the SMTP server. Note that this doesn't send a QUIT message to the server
     *
     * @throws MailException -
     */
    public void disconnect() throws MailException {
        // connected is cleared first so that deliverData stops sending while the sessions close.
        this.connected = false;

        setListening(false);

        closeAll(false, false);

        // ensure the session is closed
        while (!isClosed()) {
            // There is no time limit on this loop: it polls every 20 ms and returns only once
            // isClosed reports true.
            this.connection.doEvents();
            pause(20);
        }

        setActive(false);
    }

    /**
     * Allows an SMTP command connection to log an event to the SocketServer's log
     *
     * @param eventType The type of event
     * @param host The host associated with this event
     * @param message The log message
     */
    public void logEvent(final String eventType, final String host,
            final String message) {
        this.connection.logEvent(eventType, host, message);
    }

    /**
     * This method is called when an open connection is created to get the SMTP
     * session object.
     *
     * @param socket The open socket object
     * @param receivedPacket Any data received on the socket when it connects
     *
     * @return a new SmtpSession object
     */
    @Override
    protected SocketSession newSession(
            final Socket socket, final String receivedPacket) {
        return new SmtpSession(this, socket, this.owner,
                receivedPacket);
    }

    /**
     * Locks the synchronization object, then tells the Session to close.
     *
     * @param object SmtpSession object that uniquely identifies the
     *               session to close
     */
    @Override
    protected void closeSession(final Object object) {
        final SmtpSession session = (SmtpSession)object;
        // Closing under the session's own lock keeps the close from running alongside other code
        // that holds that lock.
        synchronized (session.getLock()) {
            session.close(true, false);
        }
    }

    /**
     * Delivers the data to the mail server.
     *
     * @param serverAndPort server:port string that uniquely identifies the session
     * @param packet Data to deliver
     * @param xmlFormat Flag passed on with the packet
     */
    @Override
    protected void deliverData(final String serverAndPort, final byte[] packet, final boolean xmlFormat) {
        // While not connected, packets are dropped without any error.
        if (this.connected) {
            getSession(serverAndPort).send(packet, xmlFormat);
        }
    }

    /**
     * Always enabled.
     *
     * @return true
     */
    @Override
    protected boolean isEnabled() {
        return true;
    }

    /**
     * Doesn't perform any validation. Sends back valid=true
     *
     * @param server The IP address or host name of the client
     * @param port The port number that the client is sending data on
     * @param valid An array that contains TRUE if the client is valid
     */
    @Override
    protected void validate(final String server, final int port,
            final boolean[] valid) {
        valid[0] = true;
    }

    /**
     * Finds the SmtpSession for the given key.
     *
     * @param object A String that contains the server and port concatenated together (host:port)
     *
     * @return The SmtpSession for this object
     */
    private SmtpSession getSession(final Object object) {
        return (SmtpSession)findSession(object);
    }

}
