package EvdeRia;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The UDP port of an SNMP session: binds the local address and port, sends packets to the remote
 * address and port, and hands each received packet to processIncomingPacket on a receiving
 * thread, under the sync lock.
 */
public class SnmpBase extends TimedOperation {

  public Object syncLock;
  public String address = EMPTY_STRING;
  public int port = 0;
  public String localHost = EMPTY_STRING;
  public int localPort = 0;
  public boolean acceptData = true;
  public int defaultMaxMessageSize = 16384;

  private DatagramSocket socket = null;
  private Thread receiver = null;

  /**
   * owner, when given, is the object the session locks; eventSource is the component.
   */
  public SnmpBase(Object owner, Object eventSource) {
    super(owner == null ? new Object() : owner);
    syncLock = syncObject;
  }

  public boolean isActive() {
    return socket != null;
  }

  public void setActive(boolean value) throws SnmpException {
    synchronized (syncLock) {
      if (value && socket == null) {
        try {
          InetAddress ip = localHost.length() == 0 ? null : InetAddress.getByName(localHost);
          socket = getPlatformSupport().openDatagram(ip, localPort, false);
        } catch (IOException e) {
          throw new SnmpException(ERROR_IO, "Cannot bind UDP port " + localPort + ": " + e.getMessage());
        }
        final DatagramSocket sock = socket;
        receiver = new Thread(new Runnable() {
          public void run() {
            receiveLoop(sock);
          }
        }, "snmp-udp-" + sock.getLocalPort());
        receiver.setDaemon(true);
        receiver.start();
      } else if (!value && socket != null) {
        socket.close();
        socket = null;
        receiver = null;
      }
    }
  }

  private void receiveLoop(DatagramSocket sock) {
    byte[] buf = new byte[65536];
    while (!sock.isClosed()) {
      DatagramPacket packet = new DatagramPacket(buf, buf.length);
      try {
        sock.receive(packet);
      } catch (IOException e) {
        break;
      }
      if (!acceptData) {
        continue;
      }
      byte[] data = ByteUtils.copyRange(packet.getData(), packet.getOffset(), packet.getLength());
      synchronized (syncLock) {
        processIncomingPacket(data, packet.getAddress().getHostAddress(), packet.getPort());
      }
    }
  }

  /**
   * Receives each incoming packet; sessions override it.
   */
  public void processIncomingPacket(byte[] pdu, String addr, int port) {
  }

  public void sendPacket(byte[] data) throws SnmpException {
    if (!isActive()) {
      setActive(true);
    }
    try {
      socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(address), port));
    } catch (IOException e) {
      throw new SnmpException(ERROR_IO, "Cannot send to " + address + ":" + port + ": " + e.getMessage());
    }
  }

  public void setAddress(String value) {
    address = ByteUtils.emptyIfNull(value);
  }

  public void setPort(int value) {
    port = value;
  }

  public void setLocalHost(String value) {
    localHost = ByteUtils.emptyIfNull(value);
  }

  /**
   * The configured local host, or this machine's address when none is set.
   */
  public String getLocalHost() {
    if (localHost.length() > 0) {
      return localHost;
    }
    try {
      return InetAddress.getLocalHost().getHostAddress();
    } catch (IOException e) {
      return "127.0.0.1";
    }
  }

  public void setLocalPort(int value) {
    localPort = value;
  }

  /**
   * The bound port while active, else the configured one.
   */
  public int getLocalPort() {
    DatagramSocket s = socket;
    return s != null ? s.getLocalPort() : localPort;
  }

  public void setAcceptData(boolean value) {
    acceptData = value;
  }

  /**
   * Seconds an operation may wait for its answer; 0 sends without waiting.
   */
  public void setTimeout(int value) {
    setWaitCount(value);
  }

  public int getTimeout() {
    return waitCount;
  }

  public void setLastError(Exception e) {
    recordError(e);
  }

  public void beginOperation() {
    resetTimeout();
  }

  public void endOperation() {
    if (synchronizeEvents && useMasterThread) {
      popThread();
    }
  }

  public void finishOperation() throws SnmpException {
    throwPendingError();
  }

  /**
   * Waits out the rest of the timeout, or until notified.
   */
  public void awaitResponse(int timeout) throws SnmpException {
    waitMillis(timeout);
  }

  public String getProperty(NameValuePair pair) throws SnmpException {
    return super.applyConfig(pair);
  }

  /**
   * Config names go through getProperty, so each session level sees its own names first.
   */
  public String applyConfig(NameValuePair pair) throws SnmpException {
    return getProperty(pair);
  }
}
