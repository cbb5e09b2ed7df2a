/*
 * Sends and receives UDP datagrams through a MulticastSocket that exists only while the control is
 * active. setActive(true) calls open, which resolves the hosts, creates and configures the socket,
 * builds one reusable outgoing packet addressed to remoteHost and remotePort, and starts a
 * ReceiveThread that hands each datagram to dataIn. setActive(false) stops that thread and closes
 * the socket. Setters store their value and, while active, usually apply it to the live socket or
 * packet; a few refuse to change while active. The shared lock guards state, the outgoing packet
 * and the thread's pause and resume signalling.
 */
package MiteRex;

/**
 Base control for UDP over a multicast socket. Opening the control binds the socket,
 starts a thread that reports each received packet through dataIn, and prepares a
 packet addressed to RemoteHost/RemotePort for sending.
 */
public class UdpControl extends ParserBase {

// Errors
  public final static int alreadyActiveError = 104;
  public final static int localPortLockedError = 106;
  public final static int socketChangeError = 107;
  public final static int notActiveError = 109;
  public final static int maxPacketSizeError = 112;
  public final static int shareLocalPortError = 113;
  public final static int multicastError = 114;
  public final static int optionError = 115;
  public final static int bufferError = 117;

// States
  private final static int stopped = 1;
  private final static int started = 2;

  /**
   * Becomes started only at the end of a successful open and returns to stopped in close; most
   * setters branch on it.
   */
  private int state = stopped;
  public java.net.MulticastSocket socket = null;
  /**
   * One packet is reused for every send. open creates it, setRemoteHost and setRemotePort retarget
   * it, sendSlice swaps its data, and close drops it.
   */
  private java.net.DatagramPacket packet = null;
  private ReceiveThread receiveThread = null;

  public String groupAddress = "";
  public String remoteHost = "";
  /** The address remoteHost resolves to (remoteHost itself when it does not resolve). */
  public String hostAddress = "";
  public int remotePort = 0;
  public String label = "";
  private String localInterface = "";
  private int localPort = 0;
  private int inBufferSize = 2048;
  private int outBufferSize = 2048;
  /**
   * Whether the receive thread delivers packets. If false when open runs, the new thread starts
   * paused.
   */
  public boolean receiveEnabled = true;
  private int trafficClass = 7;
  /**
   * Receive buffer size that each new ReceiveThread reads once, which is why it cannot change
   * while active.
   */
  private int maxPacketSize = 2048;
  public boolean shareLocalPort = false;
  /** The DontRoute setting; stored only, Java sockets have no SO_DONTROUTE. */
  public boolean dontRoute = false;
  
  // events
  private DataListener listener = null;

  /**
   * Only a DataListener is kept. With any other object, dataIn, fireError and readyToSend deliver
   * nothing.
   */
  public UdpControl(Object listener, Object owner) {
    super(owner);
    if (listener instanceof DataListener) 
      this.listener = (DataListener)listener;
  }
  
  /**
   * A pair without a value returns the current setting as text. A pair with a value applies it
   * through the matching setter and returns an empty string. Any other name is passed to the
   * parent class.
   */
  public String readHeader(NameValuePair nvp) throws ControlException {
    if (nvp.matchesName("QOSFlags")) {
      if (!nvp.valueless){
        setQOSFlags(nvp.asInt());
        return "";
      }
      return ""+getQOSFlags();
    }else if (nvp.matchesName("ShareLocalPort")) {
      if (!nvp.valueless){
        setShareLocalPort(nvp.asBoolean());
        return "";
      }
      return ""+shareLocalPort;
    }else if (nvp.matchesName("InBufferSize")) {
      if (!nvp.valueless){
        setInBufferSize(nvp.asInt());
        return "";
      }
      return ""+getInBufferSize();
    }else if (nvp.matchesName("OutBufferSize")) {
      if (!nvp.valueless){
        setOutBufferSize(nvp.asInt());
        return "";
      }
      return ""+getOutBufferSize();
    }else if (nvp.matchesName("SocketHandle")) {
      if (!nvp.valueless){
      	setSocket(nvp.value);
        return "";
      }
      return ""+socket;
    }else
      return super.readHeader(nvp);
  }
  
  /**
   * Replaces the socket field only; state, the packet and the receive thread are untouched. An
   * argument that is not a MulticastSocket throws ClassCastException.
   */
  public void setSocket(Object s) throws ControlException {
  	this.socket = (java.net.MulticastSocket)s;
  }
  
  public void sendData(byte[] data) throws ControlException {
    sendBytes(data);
  }
  
  public int getQOSFlags() {return 0;}
  
  /**
   * Always throws code 702, so QOSFlags can only be read, and it always reads as 0.
   */
  public void setQOSFlags(int flags) throws ControlException {
    throw new ControlException(702,"SetQOSFlags not yet implemented.");  
  }

  
  /**
   * Holds the lock throughout. Passing true while already started fails with alreadyActiveError.
   * Passing false while stopped does nothing.
   */
  public void setActive(boolean b) throws ControlException {
    synchronized (lock) {
      if (b) {
        if (state == started)
          throw new ControlException(alreadyActiveError,"Control is already Active.");
        open();
      }
      else {
        if (state == started) {
          // Setting stopReceive before close matters: once the socket closes, the thread's blocked
          // receive fails, and the thread sees stopReceive and exits instead of reporting an
          // error.
          receiveThread.requestStop();
          close();
        }
      }
    }
  }
  
  public boolean isActive() {
    synchronized (lock) {return (state == started);}
  }
  
  /**
   * Called with the lock held when reached from setActive. An empty localInterface means no
   * specific local address, and the local host is used as the multicast interface. Any
   * IOException, including an unresolvable host, closes whatever was opened and is rethrown with
   * code 700.
   */
  public void open() throws ControlException {
    try {
      java.net.InetAddress address = (localInterface.length() == 0) ? null : java.net.InetAddress.getByName(localInterface);
      java.net.InetAddress remote = java.net.InetAddress.getByName(remoteHost);
      
      socket = socketHelper.createMulticastSocket(address,localPort,shareLocalPort);
      
      // shareLocalPort is overwritten here with socketHelper.isBroadcast's result for the new
      // socket.
      shareLocalPort = socketHelper.isBroadcast((java.net.DatagramSocket)socket);
      
      socket.setInterface((address == null) ? java.net.InetAddress.getLocalHost() : address);
      // The 100 ms timeout makes receive return regularly with SocketTimeoutException, an
      // InterruptedIOException, so the thread re-checks its state.
      socket.setSoTimeout(100);
      
      socketHelper.setMulticastTtl(socket,this.trafficClass);
      socketHelper.setDatagramBufferSize(socket,outBufferSize);
      socketHelper.setDatagramTimeout((java.net.DatagramSocket)socket,inBufferSize);
      // The one-byte buffer is only a placeholder; sendSlice supplies the real data for each send.
      packet = new java.net.DatagramPacket(new byte[1],1,remote,remotePort);

      receiveThread = new ReceiveThread();

      // A paused thread still receives, but then blocks in handlePacket until it is resumed or
      // stopped.
      if (!receiveEnabled)
        receiveThread.pauseReceive();
      receiveThread.start();

      state = started;
      // Fires only after state is started, so the listener may send at once.
      readyToSend();
    }
    catch(java.io.IOException e) {
      close();
      throw new ControlException(e);
    }
  }

  /* receiveThread */
  private class ReceiveThread extends Thread {

    final static private int receiving = 1;
    final static private int stopReceive = 2;
    final static private int paused = 3;

    /**
     * Separate from the control's own state. requestStop and resumeReceive call lock.notify, so
     * their caller must hold lock or IllegalMonitorStateException is thrown.
     */
    private int state = receiving;
    private java.net.MulticastSocket socket = null;

    private java.net.DatagramPacket packet = null;
    private int bufferSize = 0;
    
    {
      // Copied once at construction, so later changes to the control's socket or maximum packet
      // size do not reach a running thread.
      socket = UdpControl.this.socket;
      bufferSize = getMaxPacketSize();
      packet = new java.net.DatagramPacket(new byte[bufferSize],bufferSize);
    }

    public void requestStop() {
      state = stopReceive;
      lock.notify();
    }
    
    public void pauseReceive() {
      state = paused;
    }
    
    public void resumeReceive() {
      state = receiving;
      lock.notify();
    }
    
    private void handlePacket() {
      // create data based on packet size
      int size = packet.getLength();
      byte[] data = new byte[size];
      // copy data from packet buffer to avoid conflict
      java.lang.System.arraycopy(packet.getData(),0,data,0,size);
      // Runs before the pause check, so it is also called for packets that end up not delivered.
      onBytesProcessed(size);
      // wait while paused; deliver only while receiving
      synchronized (lock) {
        // The wait sits in a loop because a wake-up may be spurious or come from requestStop;
        // after a stop the packet is dropped.
        while (state == paused) {
          try {
            lock.wait();
          }
          catch(InterruptedException e){}
        }
        // dataIn runs on the receive thread while holding lock, so a slow override delays every
        // other user of the lock.
        if (state == receiving)
          dataIn(data, packet.getAddress().getHostAddress(), packet.getPort());
      }
    }

    /**
     * Each pass first delivers the packet from the previous receive, then receives again. Timeouts
     * just repeat the loop. Other IOExceptions are reported while running, and end the thread once
     * a stop was requested.
     */
    public void run() {
      boolean packetAvailable = false;
      while (state != stopReceive) {
        if (packetAvailable) {
          handlePacket();
          // prepare to receive the next packet
          packet.setLength(bufferSize);
          packetAvailable = false;
        }
        try {
          socket.receive(packet);
          packetAvailable = true;
        }
        catch (java.io.InterruptedIOException e) {
          continue;
        }
        catch (java.io.IOException e) {
          synchronized (lock) {
            if (state != stopReceive) {
              ControlException ce = new ControlException(e);
              // The failure is wrapped with code 700 and passed to reportError, and the loop keeps
              // receiving.
              UdpControl.this.reportError(ce);
              continue;
            }
          }
          break;
        }
      }
    }
  }
  
  /**
   * Does not stop the receive thread; setActive(false) stops it first. Also undoes a failed open,
   * where socket may still be null.
   */
  public void close() {
    state = stopped;
    if (socket != null) {
      socket.close();
    }
    socket = null;
    packet = null;
  }
  
  /**
   * While started, going from disabled to enabled resumes the thread and the reverse pauses it.
   * While stopped, the flag only decides whether the next open starts paused.
   */
  public void setReceiving(boolean b) {
    synchronized (lock) {
      if (state == started) {
        if ((b) && !(receiveEnabled))
          receiveThread.resumeReceive();
        else if ((!b) && receiveEnabled)
          receiveThread.pauseReceive();
      }
      receiveEnabled = b;
    }
  }
  
  /**
   * Takes effect at the next open, when a new ReceiveThread reads it.
   */
  public void setMaxPacketSize(int size) throws ControlException {
    synchronized (lock) {
      if (state == started) 
        throw new ControlException(maxPacketSizeError,"Cannot change the MaxPacketSize while control is Active.");
      maxPacketSize = size;
    }
  }

  public int getMaxPacketSize() {
    synchronized (lock) {return maxPacketSize;}
  }

  /**
   * Sends count bytes from start as one datagram to the current remote address and port; a null
   * array or zero count sends nothing. Holding lock keeps the shared packet's data and destination
   * fixed until send returns.
   */
  public void sendSlice(byte[] data, int start, int count) throws ControlException {
    if (data == null || count == 0) return;
    synchronized (lock) {
      if (state != started)
        throw new ControlException(notActiveError,"Control must be Active for this operation.");
      socketHelper.setPacketData(packet,data,start,count);
      onBytesProcessed(count);
      try {
        socket.send(packet);
      }
      catch (java.io.IOException e) {
        throw new ControlException(e);
      }
    }
  }
  
  public void sendBytes(byte[] data) throws ControlException {
    if (data == null || data.length == 0) return;
    this.sendSlice(data,0,data.length);
  }
  
  /**
   * While active the value goes to the socket first; if that fails, the stored value stays
   * unchanged.
   */
  public void setTrafficClass(int b) throws ControlException {
    synchronized (lock) {
      if (state == started) {
        try {
          socketHelper.setMulticastTtl(socket,b);
        }
        catch (java.io.IOException e) {
          throw new ControlException(e);
        }
      }
      trafficClass = b;
    }
  }

  /**
   * While active, reports the socket's live value and falls back to the stored one if reading it
   * fails.
   */
  public int getTrafficClass() {
    synchronized (lock) {
      if (state == started) {
        try {
          return socketHelper.getMulticastTtl(socket);
        }
        catch(java.io.IOException e) {}
      }
      return trafficClass;
    }
  }
  
  /**
   * While active the size is applied to the socket first; an exception there leaves the stored
   * size unchanged.
   */
  public void setInBufferSize(int size) throws ControlException {  
    synchronized (lock) {
      if (state == started) {
        try {
          socketHelper.setDatagramTimeout((java.net.DatagramSocket)socket,size);
        }
        catch (java.net.SocketException e) {
          throw new ControlException(e);
        }
      }
      inBufferSize = size;
    }
  }
  
  public int getInBufferSize() {
    synchronized (lock) {return inBufferSize;}
  }
  
  public void setOutBufferSize(int size) throws ControlException {  
    synchronized (lock) {
      if (state == started) {
        try {
          socketHelper.setDatagramBufferSize(socket,size);
        }
        catch (java.net.SocketException e) {
          throw new ControlException(e);
        }
      }
      outBufferSize = size;
    }
  }
  
  public int getOutBufferSize() {
    synchronized (lock) {return outBufferSize;}
  }
  
  // a leading '-' leaves the group, a leading '+' or none joins it
  public void joinGroup(String s) throws ControlException {
    synchronized (lock) {
      if (state != started)
        throw new ControlException(notActiveError,"Control must be Active for this operation.");
      // The active check comes first, so even an empty string throws notActiveError while stopped.
      if (s == null || s.length() == 0) return;
      int start = 0;
      int operation = 1;
      char c = s.charAt(0);
      if (c == '-') {
        start = 1;
        operation = 2;
      }
      else if (c == '+') {
        start = 1;
        operation = 1;
      }
      else {
        start = 0;
        operation = 1;
      }
      String ga = s.substring(start);
      try {
        if (operation == 1) {
          socket.joinGroup(java.net.InetAddress.getByName(ga));
        }
        else {
          socket.leaveGroup(java.net.InetAddress.getByName(ga));
        }
      }
      catch (java.io.IOException e) {
        throw new ControlException(e);
      }
      // Recorded only after the join or leave succeeded, so it holds the last group acted on.
      groupAddress = ga;
    }
  }

  /**
   * Null becomes empty. While active, a non-empty interface is applied at once; an empty one only
   * changes the value the next open uses.
   */
  public void setLocalInterface(String s) throws ControlException {
    synchronized (lock) {
      if (s == null) s = "";
      if ((state == started) && (s.length() > 0)) {
        try {
          socket.setInterface(java.net.InetAddress.getByName(s));
        }
        catch (java.io.IOException e) {
          throw new ControlException(e);
        }
      }
      localInterface = s;
    }
  }
  
  public String getLocalInterface() {
    synchronized (lock) {
      if (state == started) {
        try {
          return socket.getInterface().getHostAddress();
        }
        catch (java.io.IOException e) {
          return "";
        }
      }
      return localInterface;
    }
  }

  public void setLabel(String s) {
    synchronized (lock) {
      label = s;
    }
  }

  /**
   * While active, the socket's bound address. Otherwise the local host's address, or an empty
   * string if it cannot be resolved.
   */
  public String getLocalHost() {
    synchronized (lock) {
      if (state == started) {
        return socket.getLocalAddress().getHostAddress();
      }
      else {
        try {
          return java.net.InetAddress.getLocalHost().getHostAddress();
        }
        catch (java.net.UnknownHostException e) {
          return "";
        }
      }
    }
  }

  /**
   * Always throws code 702, as setLoopback does.
   */
  public void setLocalHost(String s) throws ControlException {
    throw new ControlException(702,"SetLocalHost not yet implemented.");
  }
  
  public boolean isLoopback() {return false;}
  public void setLoopback(boolean b) throws ControlException {
    throw new ControlException(702,"SetLoopback not yet implemented.");
  }

  public void setDontRoute(boolean b) {
    dontRoute = b;
  }

  /**
   * Refused while active, because only open reads it when creating the socket.
   */
  public void setShareLocalPort(boolean b) throws ControlException {
    synchronized (lock) {
      if (state == started)
        throw new ControlException(shareLocalPortError,"Cannot change ShareLocalPort option while the control is Active.");
      shareLocalPort = b;
    }
  }

  public void setLocalPort(int i) throws ControlException {
    synchronized (lock) {
      if (state == started)
        throw new ControlException(localPortLockedError,"Cannot change the LocalPort while control is Active.");
      localPort = i;
    }
  }
  
  /**
   * While active, the port actually bound; for example, after setLocalPort(0) it returns the port
   * the system chose.
   */
  public int getLocalPort() {
    synchronized (lock) {
      return (state == started) ? socket.getLocalPort() : localPort;
    }
  }
  
  /**
   * Null becomes empty. While active, an unresolvable name fails before any field changes. While
   * stopped, the name is still stored, and hostAddress falls back to the raw name when it cannot
   * be resolved.
   */
  public void setRemoteHost(String s) throws ControlException {
    synchronized (lock) {
      if (s == null) s = "";
      try {
        if (state == started) {
          packet.setAddress(java.net.InetAddress.getByName(s));
        }
      }
      catch(java.net.UnknownHostException e) {
        throw new ControlException(e);
      }
      remoteHost = s;
      try {
        hostAddress = (s.length() == 0) ? "" : java.net.InetAddress.getByName(s).getHostAddress();
      }
      catch(java.net.UnknownHostException e) {
        hostAddress = s;
      }
    }
  }
  
  /**
   * Applied to the live packet at once while active; otherwise used by the next open.
   */
  public void setRemotePort(int i) throws ControlException {
    synchronized (lock) {
      if (state == started) {
        packet.setPort(i);
      }
      remotePort = i;
    }
  }
  
  public void dataIn(byte[] data, String addr, int port) {
    if (listener != null) listener.fireDataIn(data, addr, port);
  }

  public void fireError(int code, String message) {
    if (listener != null) listener.fireError(code, message);
  }

  public void readyToSend() {
    if (listener != null) listener.fireReadyToSend();
  }

  /**
   * Marks the parent as closing, then deactivates under the lock, ignoring any ControlException
   * from setActive(false).
   */
  public void closeControl() {
    synchronized (lock) {
      super.setClosing(true);
      try {
        setActive(false);
      }
      catch (ControlException e) {}
    }
  }
  
  public static java.net.MulticastSocket getSocket(UdpControl s) {return s.socket;}
}
