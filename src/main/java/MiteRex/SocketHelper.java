/*
 * Declares socket, datagram, multicast, packet, store-file and random-access file operations
 * behind one interface, so callers reach these java.net and java.io calls through an
 * implementation. Methods are grouped by the type they act on, and each passes that object as its
 * first argument.
 */
package MiteRex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;

public interface SocketHelper
{
	boolean isBroadcast(DatagramSocket p0);

	void setSendBufferSize(Socket p0, int p1) throws SocketException;

	int getSendBufferSize(Socket p0) throws SocketException;

	void setReceiveBufferSize(Socket p0, int p1) throws SocketException;

	int getReceiveBufferSize(Socket p0) throws SocketException;

	// DatagramSocket
	DatagramSocket createDatagramSocket(InetAddress p0, int p1, boolean p2)
			throws IOException;

	/**
	 * Lists unchecked SecurityException and IllegalArgumentException in its throws clause, so they
	 * show in the signature although Java does not force callers to catch them.
	 */
	void connectDatagramSocket(DatagramSocket p0, InetAddress p1, int p2)
			throws java.lang.SecurityException, java.lang.IllegalArgumentException;

	void setDatagramTimeout(DatagramSocket p0, int p1) throws SocketException;

	int getDatagramBufferSize(DatagramSocket p0) throws SocketException;

	void setDatagramBufferSize(DatagramSocket p0, int p1) throws SocketException;

	int getDatagramTrafficClass(DatagramSocket p0) throws SocketException;

	// MulticastSocket
	MulticastSocket createMulticastSocket(InetAddress p0, int p1, boolean p2)
			throws IOException;

	void setMulticastTtl(MulticastSocket p0, int p1) throws IOException;

	int getMulticastTtl(MulticastSocket p0) throws IOException;

	// DatagramPacket
	void setPacketData(DatagramPacket p0, byte[] p1, int p2, int p3);

	// Filesystem
	File getDefaultStoreFile() throws ControlException;

	File getStoreFile(String p0) throws ControlException;

	String readFileText(String p0) throws IOException;

	String wrapPemBlock(String p0, String p1, String p2);

	File[] listStoreFiles();

	// IO
	RandomAccessFile openRandomAccessFile(String p0, long p1) throws IOException;
}
