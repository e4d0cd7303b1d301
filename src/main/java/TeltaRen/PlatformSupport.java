/*
 * Declares the socket, datagram and file operations whose implementation varies by platform.
 * Callers can then set buffer sizes, create and connect datagram sockets, set packet data, make
 * temp files, list file-system roots and open a file of a given length through one interface.
 */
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
 * The socket and file operations that differ between platforms.
 */
interface PlatformSupport {
    boolean supportsReuse(DatagramSocket socket);

    void setSocketReceiveBuffer(Socket socket, int bufferSize) throws SocketException;

    void setSocketSendBuffer(Socket socket, int bufferSize) throws SocketException;

    DatagramSocket createDatagramSocket(InetAddress localAddress, int localPort, boolean useReuse) throws IOException;

    void connectDatagramSocket(DatagramSocket socket, InetAddress remoteAddress, int remotePort);

    void setDatagramReceiveBuffer(DatagramSocket socket, int bufferSize) throws SocketException;

    void setDatagramSendBuffer(DatagramSocket socket, int bufferSize) throws SocketException;

    void setPacketData(DatagramPacket packet, byte[] buffer, int offset, int length);

    /**
     * Both temp-file methods report failure as DataException, while the socket and file-open
     * methods use IOException or SocketException.
     */
    File createTempFile() throws DataException;

    File createTempFileIn(String tempFileDirectory) throws DataException;

    File[] listRoots();

    RandomAccessFile openFileWithLength(String filename, long length) throws IOException;
}
