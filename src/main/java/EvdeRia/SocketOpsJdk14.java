package EvdeRia;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.file.Files;

/**
 * Socket and file operations on JDK 1.4 and later: the JDK calls themselves.
 */
public class SocketOpsJdk14 implements SocketOps {

  public boolean isBroadcast(DatagramSocket socket) {
    try {
      return socket.getBroadcast();
    } catch (SocketException e) {
      return false;
    }
  }

  public void setReceiveBuffer(Socket socket, int value) throws SocketException {
    socket.setReceiveBufferSize(value);
  }

  public int getReceiveBuffer(Socket socket) throws SocketException {
    return socket.getReceiveBufferSize();
  }

  public void setSendBuffer(Socket socket, int value) throws SocketException {
    socket.setSendBufferSize(value);
  }

  public int getSendBuffer(Socket socket) throws SocketException {
    return socket.getSendBufferSize();
  }

  /**
   * A null ip binds every local address.
   */
  public DatagramSocket openDatagram(InetAddress ip, int port, boolean broadcast) throws IOException {
    DatagramSocket socket = new DatagramSocket(null);
    try {
      socket.setReuseAddress(false);
      socket.bind(new InetSocketAddress(ip, port));
      socket.setBroadcast(broadcast);
    } catch (IOException | RuntimeException e) {
      socket.close();
      throw e;
    }
    return socket;
  }

  public void connectSocket(DatagramSocket socket, InetAddress address, int port) {
    socket.connect(address, port);
  }

  public void setSoTimeout(DatagramSocket socket, int value) throws SocketException {
    socket.setSoTimeout(value);
  }

  public int getSendBuffer(DatagramSocket socket) throws SocketException {
    return socket.getSendBufferSize();
  }

  public void setSendBuffer(DatagramSocket socket, int value) throws SocketException {
    socket.setSendBufferSize(value);
  }

  public int getReceiveBuffer(DatagramSocket socket) throws SocketException {
    return socket.getReceiveBufferSize();
  }

  public MulticastSocket openMulticast(InetAddress address, int value, boolean broadcast) throws IOException {
    MulticastSocket socket = new MulticastSocket(new InetSocketAddress(address, value));
    socket.setBroadcast(broadcast);
    return socket;
  }

  public void setTimeToLive(MulticastSocket socket, int value) throws IOException {
    socket.setTimeToLive(value);
  }

  public int getTimeToLive(MulticastSocket socket) throws IOException {
    return socket.getTimeToLive();
  }

  public void setPacketData(DatagramPacket packet, byte[] data, int offset, int length) {
    packet.setData(data, offset, length);
  }

  public File getDefaultFile() throws SnmpException {
    return new File(System.getProperty("user.dir", "."));
  }

  public File getFile(String path) throws SnmpException {
    return new File(path);
  }

  public String readText(String fileName) throws IOException {
    return new String(Files.readAllBytes(new File(fileName).toPath()));
  }

  /**
   * Joins the folder data and the file name; fileSpec is not used here.
   */
  public String formatPath(String data, String fileName, String fileSpec) {
    return new File(data, fileName).getPath();
  }

  public File[] listFiles() {
    File[] files = new File(System.getProperty("user.dir", ".")).listFiles();
    return files == null ? new File[0] : files;
  }

  public RandomAccessFile openRandomAccess(String path, long bufferSize) throws IOException {
    return new RandomAccessFile(path, "rw");
  }
}
