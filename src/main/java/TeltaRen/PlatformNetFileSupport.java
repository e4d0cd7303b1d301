package TeltaRen;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Plain-JDK implementation: no port reuse, and buffer sizes only raised above 2048 bytes.
 */
class PlatformNetFileSupport implements PlatformSupport {
    // UDP support

    /**
     * Indicates whether port reuse is supported for the specified socket.
     * 
     * @param socket The socket to check.
     * @return Always false for this implementation.
     */
    @Override
    public boolean supportsReuse(DatagramSocket socket) {
        return false;
    }

    /**
     * Sets the receive buffer size for the specified socket. Sizes of
     * 2048 bytes or less are ignored.
     * 
     * @param socket The socket to set.
     * @param bufferSize The buffer size.
     * 
     * @exception SocketException Thrown if there is an Error setting the buffers.
     */
    @Override
    public void setSocketReceiveBuffer(Socket socket,int bufferSize) throws SocketException {
        if (bufferSize > 2048)
            socket.setReceiveBufferSize(bufferSize);
    }
    /**
     * Sets the send buffer size for the specified socket. Sizes of
     * 2048 bytes or less are ignored.
     * 
     * @param socket The socket to set.
     * @param bufferSize The buffer size.
     * 
     * @exception SocketException Thrown if there is an Error setting the buffers.
     */
    @Override
    public void setSocketSendBuffer(Socket socket,int bufferSize) throws SocketException {
        if (bufferSize > 2048)
            socket.setSendBufferSize(bufferSize);
    }
    /**
     * Creates a new datagram socket.
     * 
     * @param localAddress The local address to bind to.
     * @param localPort The local port to bind to.
     * @param useReuse Not used by this implementation.
     *              
     * @return The new datagram socket.
     * 
     * @exception IOException A networking Error occured. 
     */
    @Override
    public DatagramSocket createDatagramSocket(InetAddress localAddress,int localPort,
        boolean useReuse) throws IOException {
        // The reuse flag is ignored; the socket is bound at once by the constructor.
        return new DatagramSocket(localPort,localAddress);
    }

    /**
     * Connects the datagram socket to the specified remote target.
     * 
     * @param socket The socket to connect.
     * @param remoteAddress The remote address to connect to.
     * @param remotePort The remote port to connect to.
     *
     * @exception IllegalArgumentException Thrown if the remoteAddress is null, 
     *               or if the remotePort has an illegal value.
     * @exception SecurityException Thrown if the caller is not allowed to connect to this target.
     */
    @Override
    public void connectDatagramSocket(DatagramSocket socket, InetAddress remoteAddress,int remotePort)
        throws IllegalArgumentException,SecurityException {  
        socket.connect(remoteAddress,remotePort);
    }
    /**
     * Sets the receive buffer size for the specified socket. Sizes of
     * 2048 bytes or less are ignored.
     * 
     * @param socket The socket to set.
     * @param bufferSize The buffer size.
     * 
     * @exception SocketException Thrown if there is an Error setting the buffers.
     */
    @Override
    public void setDatagramReceiveBuffer(DatagramSocket socket,int bufferSize) throws SocketException {
        if (bufferSize > 2048)
            socket.setReceiveBufferSize(bufferSize);
    }
    /**
     * Sets the send buffer size for the specified socket. Sizes of
     * 2048 bytes or less are ignored.
     * 
     * @param socket The socket to set.
     * @param bufferSize The buffer size.
     * 
     * @exception SocketException Thrown if there is an Error setting the buffers.
     */
    @Override
    public void setDatagramSendBuffer(DatagramSocket socket,int bufferSize) throws SocketException {
        if (bufferSize > 2048)
            socket.setSendBufferSize(bufferSize);
    }
    /**
     * Sets the buffer of a datagram packet.
     * 
     * @param packet The packet to be modified.
     * @param buffer The buffer to set.
     * @param offset The offset at which to start using the data buffer.
     * @param length The length of the data in the buffer.
     */
    @Override
    public void setPacketData(DatagramPacket packet, byte[] buffer, int offset, int length) {   
        packet.setData(buffer,offset,length);
    }

    // ------------------------------------------
    // Other file helpers
    // ------------------------------------------
    /**
     * Creates a temporary file.
     * 
     * @return File in temp directory.
     * 
     * @exception DataException Thrown if error creating file.
     */
    @Override
    public File createTempFile()
        throws DataException {
        return createTempFileIn(null);
    }

    /**
     * Creates a temporary file in the specified directory.
     * 
     * @param tempFileDirectory Absolute path name of directory in which to place file.
     * 
     * @return File in temp directory.
     * 
     * @exception DataException Thrown if error creating file.
     */
    @Override
    public File createTempFileIn(String tempFileDirectory)
        throws DataException {
        File tempDir = null;
        try {
            // A null, empty or nonexistent directory all fall back to the system default temp
            // location instead of failing.
            if (tempFileDirectory != null && tempFileDirectory.length() > 0) {
                tempDir = new File(tempFileDirectory);
                if (! tempDir.exists()) {
                    // use default temp location if doesn't exist
                    tempDir = null;
                }
            }

            // Prefix must be at least three characters for File.createTempFile; a null suffix
            // yields ".tmp".
            return File.createTempFile("ipw", null /* extension */, tempDir);
        }
        catch (IOException ex) {
            String errMsg = "Error creating temporary file: " + DataException.describe(ex);
            // Every IO failure is reported as error code 285 with the cause folded into the
            // message.
            throw new DataException(285, errMsg);
        }
    }

    @Override
    public File[] listRoots() {
        return File.listRoots();
    }

    @Override
    public RandomAccessFile openFileWithLength(String filename, long length) throws IOException {
        // Opens read-write, creating the file if absent.
        RandomAccessFile file = new RandomAccessFile(filename, "rw");
        // Seeking before truncating leaves the file pointer at the end; setLength then grows or
        // shrinks the file to exactly length bytes.
        // If either fails, the file is closed again before the error goes on.
        try {
            file.seek(length);
            file.setLength(length);
        } catch (IOException ex) {
            file.close();
            throw ex;
        }
        return file;
    }
}
