/*
 * Interface gathering socket, datagram-packet and file operations behind one object, so callers
 * never touch those platform classes directly. It covers opening datagram and multicast sockets,
 * connecting, timeouts, buffer sizes and time to live. It also covers filling a packet's data and
 * resolving, listing, reading and opening files. Implementations supply the behaviour. The file
 * lookups getDefaultFile and getFile report failure as SnmpException, while the readers throw
 * IOException.
 */
package EvdeRia;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;

public interface SocketOps {
	
	// sockets
	
	public boolean isBroadcast(DatagramSocket socket);
	public void setReceiveBuffer(Socket socket, int value) throws SocketException;
	public int getReceiveBuffer(Socket socket) throws SocketException;
	public void setSendBuffer(Socket socket, int value) throws SocketException;
	public int getSendBuffer(Socket socket) throws SocketException;
	/**
	 * The broadcast flag is passed at open time rather than set afterwards.
	 */
	public DatagramSocket openDatagram(InetAddress ip, int port, boolean broadcast) throws IOException;
	public void connectSocket(DatagramSocket socket, InetAddress address, int port) throws SecurityException, IllegalArgumentException;
	public void setSoTimeout(DatagramSocket socket, int value) throws SocketException;
	/**
	 * Buffer-size accessors are overloaded for both Socket and DatagramSocket.
	 */
	public int getSendBuffer(DatagramSocket socket) throws SocketException;
	public void setSendBuffer(DatagramSocket socket, int value) throws SocketException;
	public int getReceiveBuffer(DatagramSocket socket) throws SocketException;
	public MulticastSocket openMulticast(InetAddress address, int value, boolean broadcast) throws IOException;
	public void setTimeToLive(MulticastSocket socket, int value) throws IOException;
	public int getTimeToLive(MulticastSocket socket) throws IOException;

	// datagram packet
	
	public void setPacketData(DatagramPacket packet, byte[] data, int offset, int length);
	
	// file paths
	
	public File getDefaultFile() throws SnmpException;
	public File getFile(String path) throws SnmpException;
	public String readText(String fileName) throws IOException;
	public String formatPath(String data, String fileName, String fileSpec) ;
	public File[] listFiles();
	/**
	 * The buffer size is given together with the path when the file is opened.
	 */
	public RandomAccessFile openRandomAccess(String path, long bufferSize) throws IOException;
}
