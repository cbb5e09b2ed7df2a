package EvnoTo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The socket under a connection engine. setConnected(true, ...) connects on a thread of its own
 * and reports through onConnect; a reader thread then hands the data in to onDataIn, cut at the
 * line end (eol) when one is set (a line longer than lineLength is handed in unfinished), else as
 * it comes, in pieces of at most lineLength bytes.
 * The reader pauses while suspended (an SSL handshake owns the socket) or when autoRead is off.
 * The end of the connection is reported through onDisconnect.
 */
public class SocketEngine {

  public volatile Socket socket = null;
  public boolean socketOpen = false;
  public boolean readyToClose = false;
  public boolean tcpNoDelay = false;
  public int inBufferSize = 65536;
  public int outBufferSize = 16384;

  private final Object owner;
  private String remoteHost = "";
  private int remotePort = 0;
  private String localHost = "";
  private int localPort = 0;
  private boolean useIPv6 = false;
  private boolean reuseAddress = false;
  private boolean keepAlive = false;
  private boolean linger = true;
  private byte[] eol = ByteConstants.EMPTY;
  private int lineLength = 0;
  private boolean singleLineMode = false;
  private volatile boolean autoRead = true;
  private volatile boolean suspended = false;
  private Socket negotiating = null;
  private long byteCount = 0;
  private final ByteBuilder pending = new ByteBuilder();
  private final Object readLock = new Object();
  private final Object state = new Object();
  private Thread reader = null;
  /** Counts the connections, so a reader left from an earlier one stops. */
  private volatile int generation = 0;

  /** The owner's lock: events are handed to the owner holding it, as its actions hold it. */
  private Object ownerLock() {
    return owner instanceof ByteConstants ? ((ByteConstants) owner).lock : this;
  }

  public SocketEngine(Object owner, Socket attach, Object context) {
    this.owner = owner;
    if (attach != null) attach((Object) attach);
  }

  // ------------------------------------------------------------ events (the engine overrides them)

  public void onConnect(ControlException e) {
  }

  public void onDisconnect(ControlException e) {
  }

  public void onDataIn(byte[] data, boolean eol) {
  }

  public void onError(ControlException e) {
  }

  public void onReadyToSend() {
  }

  public void onNotify(int code, byte[] text) {
  }

  // ------------------------------------------------------------ settings

  public void setRemoteHost(String host) { remoteHost = StringUtil.nullToEmpty(host); }
  public void setRemotePort(int port) { remotePort = port; }
  public void setLocalHost(String host) { localHost = StringUtil.nullToEmpty(host); }
  public void setLocalPort(int port) { localPort = port; }

  public String getLocalHost() {
    Socket s = socket;
    if (s != null && socketOpen && s.getLocalAddress() != null) return s.getLocalAddress().getHostAddress();
    return localHost;
  }

  public int getLocalPort() {
    Socket s = socket;
    return s != null && socketOpen ? s.getLocalPort() : localPort; // a closed socket's port is taken
  }

  public void setUseIPv6(boolean v) { useIPv6 = v; }
  public boolean isUseIPv6() { return useIPv6; }
  public void setReuseAddress(boolean v) { reuseAddress = v; }
  public boolean isReuseAddress() { return reuseAddress; }
  public void setInBufferSize(int size) { inBufferSize = size; }
  public void setOutBufferSize(int size) { outBufferSize = size; }

  public void setKeepAlive(boolean v) {
    keepAlive = v;
    try {
      if (socket != null) socket.setKeepAlive(v);
    } catch (IOException e) {
    }
  }

  public void setTcpNoDelay(boolean v) {
    tcpNoDelay = v;
    try {
      if (socket != null) socket.setTcpNoDelay(v);
    } catch (IOException e) {
    }
  }

  public boolean isKeepAlive() {
    return keepAlive;
  }

  public boolean isLinger() {
    return linger;
  }

  /** Linger on close (true: unsent data is still sent). */
  public void setSocketFlag(boolean v) {
    linger = v;
  }

  public void setEol(byte[] eol) {
    synchronized (pending) {
      this.eol = eol == null ? ByteConstants.EMPTY : eol;
    }
    wakeReader();
  }

  public void setLineLength(int length) {
    synchronized (pending) {
      lineLength = length;
    }
    wakeReader();
  }

  public void setLineLength(byte length) {
    setLineLength((int) length);
  }

  public void setSingleLineMode(boolean v) {
    singleLineMode = v;
  }

  public void setAutoRead(boolean v) {
    autoRead = v;
    wakeReader();
  }

  /** Suspending waits until the reader is out of the socket, so a handshake can take it over. */
  public void setSuspended(boolean v) {
    suspended = v;
    if (v) {
      synchronized (readLock) {
      }
    }
    wakeReader();
  }

  public void setNegotiating(Socket s, boolean v) {
    negotiating = v ? s : null;
  }

  /** Replaces the socket the engine reads and writes (the SSL socket after a handshake). */
  public void setSocket(Socket s) {
    socket = s;
    wakeReader();
  }

  public Socket currentSocket() {
    return socket;
  }

  /** Takes over a connected socket (one accepted by a server); setConnected(true) then reports it. */
  public void attach(Object s) {
    generation++;
    reader = null; // setConnected(true) starts this connection's reader, as for the first
    pending.clear();
    socket = (Socket) s;
    socketOpen = true;
    readyToClose = false;
  }

  public int getByteCount() {
    return (int) byteCount;
  }

  private void wakeReader() {
    synchronized (state) {
      state.notifyAll();
    }
  }

  // ------------------------------------------------------------ connecting

  /** Connects (on a thread) or closes the connection. */
  public void setConnected(boolean connect, boolean timeouts) throws ControlException {
    if (!connect) {
      close(null);
      return;
    }
    if (socketOpen) {
      if (reader == null) {
        Thread t = new Thread("EvnoTo accepted") {
          public void run() {
            synchronized (ownerLock()) {
              onConnect(null);
            }
            startReader();
            synchronized (ownerLock()) {
              onReadyToSend();
            }
          }
        };
        t.setDaemon(true);
        t.start();
      }
      return;
    }
    if (remoteHost.length() == 0) throw new ControlException(SSLFirewallControl.ERROR_CODE_1120, "RemoteHost is not set.");
    readyToClose = false;
    Thread t = new Thread("EvnoTo connect " + remoteHost + ":" + remotePort) {
      public void run() {
        Socket s = new Socket();
        try {
          s.setReuseAddress(reuseAddress);
          if (localHost.length() > 0 || localPort != 0) {
            s.bind(new InetSocketAddress(localHost.length() > 0 ? InetAddress.getByName(localHost) : null, localPort));
          }
          InetAddress address = InetAddress.getByName(ConnectionLock.resolve(remoteHost, useIPv6));
          s.connect(new InetSocketAddress(address, remotePort), 60000);
          s.setTcpNoDelay(tcpNoDelay);
          s.setKeepAlive(keepAlive);
          s.setReceiveBufferSize(inBufferSize);
          s.setSendBufferSize(outBufferSize);
        } catch (Exception e) {
          try {
            s.close();
          } catch (IOException x) {
          }
          synchronized (ownerLock()) {
            onConnect(new ControlException(10061, "Could not connect to " + remoteHost + ":" + remotePort + ": " + e.getMessage()));
          }
          return;
        }
        generation++;
        pending.clear();
        socket = s;
        socketOpen = true;
        synchronized (ownerLock()) {
          onConnect(null);
        }
        startReader();
        synchronized (ownerLock()) {
          onReadyToSend();
        }
      }
    };
    t.setDaemon(true);
    t.start();
  }

  private void close(ControlException why) {
    Socket s;
    synchronized (state) {
      if (!socketOpen) return;
      socketOpen = false;
      readyToClose = true;
      s = socket;
      state.notifyAll();
    }
    try {
      if (s != null) {
        if (!linger) s.setSoLinger(true, 0);
        s.close();
      }
    } catch (IOException e) {
    }
    synchronized (ownerLock()) {
      onDisconnect(why);
    }
  }

  // ------------------------------------------------------------ reading

  private void startReader() {
    final int mine = generation;
    reader = new Thread("EvnoTo reader") {
      public void run() {
        readLoop(mine);
      }
    };
    reader.setDaemon(true);
    reader.start();
  }

  private void readLoop(int mine) {
    byte[] buf = new byte[8192];
    while (socketOpen && generation == mine) {
      synchronized (state) {
        while (socketOpen && (suspended || !autoRead)) {
          try {
            state.wait(100);
          } catch (InterruptedException e) {
            return;
          }
        }
      }
      if (!socketOpen) return;
      if (pending.length > 0) {
        deliver(buf, 0);
        if (!autoRead) continue;
      }
      int n;
      synchronized (readLock) {
        if (suspended || !autoRead) continue;
        Socket s = socket;
        if (generation != mine) return; // a reader left from an earlier connection must not read the new socket
        try {
          if (s.getSoTimeout() == 0 || s.getSoTimeout() > 200) s.setSoTimeout(200);
          InputStream in = s.getInputStream();
          n = in.read(buf, 0, buf.length);
        } catch (SocketTimeoutException e) {
          continue;
        } catch (IOException e) {
          if (socketOpen && generation == mine) close(s == socket ? new ControlException(SSLFirewallControl.CONNECTION_CLOSED, e.getMessage()) : null);
          return;
        }
      }
      if (generation != mine) return;
      if (n < 0) {
        drainPending(buf);
        if (generation == mine) close(null);
        return;
      }
      deliver(buf, n);
    }
  }

  /** At the end of the data, hands in what is left as the reader asks for it, before the close. */
  private void drainPending(byte[] buf) {
    while (socketOpen && pending.length > 0) {
      synchronized (state) {
        while (socketOpen && (suspended || !autoRead)) {
          try {
            state.wait(100);
          } catch (InterruptedException e) {
            return;
          }
        }
      }
      int before = pending.length;
      deliver(buf, 0);
      if (pending.length == before) {
        // a last piece with no line end
        byte[] rest;
        synchronized (pending) {
          rest = pending.toByteArray();
          pending.clear();
        }
        synchronized (ownerLock()) {
          onDataIn(rest, false);
        }
      }
    }
  }

  /** Hands data in, cut at the line end or line length. */
  private void deliver(byte[] buf, int n) {
    pending.append(buf, 0, n);
    while (true) {
      // Checked under the owner's lock (which setAutoRead takes): data read while the owner turned
      // reading off stays pending for the next read it asks for.
      synchronized (ownerLock()) {
        if (!autoRead) return;
        byte[] piece = null;
        boolean isLine = false;
        synchronized (pending) {
          if (pending.length == 0) return;
          byte[] data = pending.toByteArray();
          if (eol.length > 0) {
            int at = indexOf(data, eol);
            if (at >= 0) {
              piece = StringUtil.subArray(data, 0, at);
              isLine = true;
              consume(data, at + eol.length);
            } else if (lineLength > 0 && data.length >= lineLength) {
              piece = StringUtil.subArray(data, 0, lineLength);
              consume(data, lineLength);
            } else {
              return;
            }
          } else if (lineLength > 0 && data.length > lineLength) {
            piece = StringUtil.subArray(data, 0, lineLength);
            consume(data, lineLength);
          } else {
            piece = data;
            pending.clear();
          }
        }
        onDataIn(piece, isLine);
      }
    }
  }

  private void consume(byte[] data, int count) {
    pending.clear();
    pending.append(data, count, data.length - count);
  }

  private static int indexOf(byte[] data, byte[] pattern) {
    outer:
    for (int i = 0; i + pattern.length <= data.length; i++) {
      for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
      return i;
    }
    return -1;
  }

  // ------------------------------------------------------------ writing

  public void send(byte[] b, int offset, int count) throws ControlException {
    Socket s = socket;
    if (s == null || !socketOpen) throw new ControlException(SSLFirewallControl.NOT_CONNECTED, "Action impossible while not connected.");
    try {
      OutputStream out = s.getOutputStream();
      out.write(b, offset, count);
      out.flush();
      byteCount += count;
    } catch (IOException e) {
      ControlException x = new ControlException(SSLFirewallControl.CONNECTION_CLOSED, "Cannot send data: " + e.getMessage());
      close(x);
      throw x;
    }
  }

  public void sendImmediate(byte[] b) throws ControlException {
    send(b, 0, b.length);
  }

  public void sendPacket(byte[] b) throws ControlException {
    send(b, 0, b.length);
  }

  public void sendWithFlags(byte[] b, int offset, int count, int flags) throws ControlException {
    send(b, offset, count);
  }
}
