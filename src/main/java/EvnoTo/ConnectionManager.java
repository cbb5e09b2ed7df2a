/*
 * Server-side manager that accepts sockets through ListeningSocket, wraps each one in an
 * SSLFirewallControl under a decimal string ID, and forwards events for each connection to a
 * DaemonEventListener and an SslListener. handleConnection asks the listener whether to accept,
 * copies this manager's settings onto the new connection, stores it in connections and starts it
 * on its own thread. The public send and control methods look up the connection by ID under lock
 * and delegate to it, so an unknown ID fails with ERR_INVALID_CONNECTION. onConnected and
 * handleDisconnected keep connectionCount and the table in step, and sendSocks4aConnect stops
 * listening, closes every connection and waits for the table to drain.
 */
package EvnoTo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

public class ConnectionManager
  extends ListeningSocket
{
  /**
   * Code thrown by getConnection when an ID is not in connections.
   */
  public static final int ERR_INVALID_CONNECTION        = 126;
  public static final int ERR_NOT_CONNECTED             = 105;
  public static final int ERR_TIMEOUT                   = 108;

  //connections information
  public int maxConnections = 100000;
  /**
   * Counts connections whose onConnected reported error 0; handleDisconnected lowers it and
   * sendSocks4aConnect resets it to 0.
   */
  public int connectionCount = 0;
  /**
   * Read and written through isSecure and setSecure, and copied to each new connection by
   * handleConnection.
   */
  public boolean acceptingConnections = false;

  //properties
  public byte[] dataIn = ByteConstants.EMPTY_BYTES;

  //event listeners
  public SslListener sslListener = null;

  /**
   * Maps each decimal string ID built in handleConnection to its connection; the event callbacks
   * check containsKey, so events for IDs not in the table are ignored.
   */
  public Hashtable connections = new Hashtable();

  //configuration variables
  public boolean autoFlush = false;
  /**
   * Timeout handed to each accepted connection, separate from the manager's own timeout, which the
   * constructor sets to 0.
   */
  public int idleTimeout = 0;
  /**
   * Line length limit copied to each new connection, and read or set through the MaxLineLength and
   * DefaultMaxLineLength options.
   */
  public int maxLineLength2 = 2048;
  /**
   * Set only when the constructor's listener is a DaemonEventListener; every notify method does
   * nothing while it is null.
   */
  private DaemonEventListener eventListener2 = null;
  private boolean useSocks5 = false;
  private boolean sendSocks5Auth = false;

  /**
   * One listener object can supply the daemon callbacks and, if it is also an SslListener, the SSL
   * callbacks, which also put this manager into SSL server mode.
   */
  public ConnectionManager(Object listener, Object lockObject)
  {
    super(listener, lockObject);

    if (listener instanceof DaemonEventListener)
      eventListener2 = (DaemonEventListener)listener;

    setTimeoutSetting(0);

    // These 16384-byte sizes become the defaults that each accepted connection copies through
    // getInBufferSize and getOutBufferSize.
    setInBufferSize(16384);
    setOutBufferSize(16384);

    sendSocks5Auth = false;
    useSocks5 = true;

    if(listener instanceof SslListener)
    {
      sslListener = (SslListener)listener;
      sslClientMode = false;
      isSSLListener = true;
    }
  }


  /**
   * When an interrupt is requested and isLocalReuse is false, every connection is shut down
   * through sendSocks4aConnect before the superclass handles the interrupt.
   */
  public void interruptIfRequested(boolean interrupting)
  {
    if(interrupting && !isLocalReuse())
      sendSocks4aConnect();

    super.interruptIfRequested(interrupting);
  }

  //===============================================================================
  //                            Public Interface
  //===============================================================================

  public void setPropertyValue(Object connectionID, String dataOut)
    throws TelteTixException
  {
    // The string goes to the connection's sendFile; as with the other ID-based methods, an unknown
    // ID fails in getConnection before anything is sent.
    SSLFirewallControl connection = getConnection(connectionID);
    connection.sendFile(dataOut);
  }

  public void setOutputStream(Object connectionID, OutputStream dataOut)
    throws TelteTixException
  {
    SSLFirewallControl connection = getConnection(connectionID);
    // Replaces the connection's outputStream field directly, without taking lock.
    connection.outputStream = dataOut;
  }

  public void sendData(Object connectionID, byte[] dataOut)
    throws TelteTixException
  {
    SSLFirewallControl connection = getConnection(connectionID);
    connection.sendData(dataOut);
  }

  public void sendStream(Object connectionID, InputStream dataOut)
    throws TelteTixException
  {
    SSLFirewallControl connection = getConnection(connectionID);
    connection.sendStream(dataOut);
  }

  public void sendLine(Object connectionID, String line)
    throws TelteTixException
  {
    SSLFirewallControl connection = getConnection(connectionID);
    // CRLF is appended before encoding with textEncoding, so sendLine(id, "QUIT") sends the
    // encoded bytes of "QUIT\r\n".
    connection.sendData(textEncoding.encode(line+"\r\n"));
  }

  public void finishSending(Object connectionID)
    throws TelteTixException
  {
    SSLFirewallControl connection = getConnection(connectionID);
    // Finishing is delegated as open(false) on the looked-up connection.
    connection.open(false);
  }

  public void resetConnection(String connectionID)
  {
    SSLFirewallControl connection = getConnection(connectionID);
    connection.interrupt();
  }

  public void sendSocks4Connect()
    throws TelteTixException
  {
    // Behaves the same as sendSocks4aConnect apart from the declared exception.
    sendSocks4aConnect();
  }

  public void sendSocks4aConnect() {
    // Lock is held for the whole shutdown, so getConnection and the lock-guarded property
    // accessors wait until the table is empty.
    synchronized(lock) {
      //stop accepting connections and close all open connections
      try
      {
        // Listening stops first so no new connection joins while the existing ones close; a
        // failure to stop is ignored and shutdown goes on.
        startListening(false);
      }
      catch (TelteTixException ex1)
      {
      }

      // Iterating a clone keeps entries removed from connections during the loop from disturbing
      // the iteration; the containsKey check skips IDs already gone.
      Enumerator ps = ConnectionLock.toEnumerator((Hashtable) connections.clone());
      while(ps.advance()) {
        Object connectionID = ps.current();

        if (connections.containsKey(connectionID)){
          getConnection(connectionID).connectInternal(false, false);
        }
      }
      // Blocks through waitRemaining until the table is empty, so the method returns only after
      // every connection has left connections.
      while(ConnectionLock.sizeOf(connections) > 0)
      {
        waitRemaining();
      }
      // The count is forced to 0 after the drain, whatever value the callbacks left.
      connectionCount = 0;
    }
  }

  public void resumeReading(Object connectionID)
    throws TelteTixException
  {
    SSLFirewallControl connection = getConnection(connectionID);
    connection.setAutoRead(true);
  }

  public void flushConnection(Object connectionID)
    throws TelteTixException
  {
    SSLFirewallControl connection = getConnection(connectionID);
    connection.abortSSL();
  }

  /**
   * Stores the flag in acceptingConnections; handleConnection copies it to each new connection
   * with setSecure.
   */
  public void setSecure(boolean value) {
    acceptingConnections = value;
  }

  public boolean isSecure() {
    return acceptingConnections;
  }

  /**
   * A recognised option returns its value as a string when getter is set; otherwise it applies
   * option.value or its int or boolean form and returns an empty string. Unrecognised names go to
   * ListeningSocket.applyOption.
   */
  public String applyOption(ConfigProperty option) throws TelteTixException
  {
    if(option.is("MaxConnections"))
    {
      if(option.getter)
      {
        // MaxConnections is read through sendSocks5Greeting and written through isJdkAtLeast, and
        // both access maxConnections under lock.
        return Integer.toString(sendSocks5Greeting());
      }
      else
      {
        isJdkAtLeast(option.intValue());
      }
    }
    else if(option.is("MaxLineLength") || option.is("DefaultMaxLineLength"))
    {
      if(option.getter)
        return String.valueOf(maxLineLength2);
      else
        maxLineLength2 = option.intValue();
    }
    else if(option.is("SSLProvider"))
    {
      if(option.getter)
        return String.valueOf(getSSLProvider());
      else
        setSSLProvider(option.value);
    }
    else if(option.is("SSLCipherStrength"))
    {
      if(option.getter)
        return String.valueOf(getSSLCipherStrength());
      else
        setSSLCipherStrength(option.intValue());
    }
    else if(option.is("SSLEnabledProtocols"))
    {
      if(option.getter)
        return String.valueOf(getSSLEnabledProtocols());
      else
        setSSLEnabledProtocols(option.intValue());
    }
    else if(option.is("SSLEnabledCipherSuites"))
    {
      if(option.getter)
        return getSSLCipherSuites();
      else
        setSSLCipherSuites(option.value);
    }
    else if(option.is("SSLSecurityFlags"))
    {
      if(option.getter)
        return String.valueOf(getSSLSecurityFlags());
      else
        setSSLSecurityFlags(option.intValue());
    }
    else if(option.is("SSLClientMode"))
    {
      // This changes only the manager's flag; handleConnection always sets sslClientMode to false
      // on new connections.
      if(option.getter)
        return String.valueOf(isSSLClientMode());
      else
        sslClientMode = option.booleanValue();
    }
    else
    {
      return super.applyOption(option);
    }
    return "";
  }

  //================================== Events ======================================

  public boolean ensureSSLProvider() {
    // True while the table holds fewer than maxConnections entries, the same test handleConnection
    // uses for its default answer.
    return connections.size() < maxConnections;
  }

  public boolean handleConnection(Socket sock) throws TelteTixException {
    // The listener may overwrite accept[0]. It starts as whether the table is below
    // maxConnections, so with maxConnections 100 and 100 entries the default is to refuse.
    boolean[] accept = {connections.size() < maxConnections};
    notifyConnectionRequest(ConnectionLock.addressOf(sock), ConnectionLock.portOf(sock), accept);
    if(accept[0])
    {
      // The ID is the socket's hash code as a decimal string, raised by one while already in use.
      int idNumber = sock.hashCode();
      while(connections.containsKey(idNumber+"")) idNumber++;
      String connectionID = idNumber+"";

      // startConnection later casts this result to SslConnection.
      SSLFirewallControl connection = createConnection(sock, connectionID);

      // Each setting that follows is copied from this manager, so a change to a manager property
      // affects only connections accepted afterwards.
      connection.closeOnTransferEnd = false;
      connection.setTimeoutSetting(idleTimeout);
      connection.setSslSessionData(dataIn);
      connection.setSingleLineMode(autoFlush);
      connection.setMaxLineLength(maxLineLength2);
      connection.setReuseAddress(isSocketOpen());
      connection.setTcpNoDelay(isTcpNoDelay());
      connection.setSocketFlag(isReadyToClose());
      connection.setOutBufferSize(getOutBufferSize());
      connection.setInBufferSize(getInBufferSize());
      connection.closeStreamAfterTransfer = closeStreamAfterTransfer;
      connection.setSSLCipherSuites(getSSLCipherSuites());
      connection.setSSLProtocol(getSSLProtocol());
      connection.setSSLProvider(getSSLProvider());
      connection.setSSLCipherStrength(getSSLCipherStrength());
      connection.setSSLCipherSuites(getSSLCipherSuites());
      connection.setSSLEnabledProtocols(getSSLEnabledProtocols());
      connection.setSSLSecurityFlags(getSSLSecurityFlags());
      connection.reuseSSLSession = this.reuseSSLSession;
      connection.setWaitMode(this.waitMode);
      connection.setSSLProvider(getSSLProvider());
      connection.sslClientMode = false;
      connection.sslAuthenticateClients = sslAuthenticateClients;
      connection.setProgressListener(getProgressListener());
      connection.setSecure(isSecure());

      // The connection enters the table before its thread starts, so callbacks fired from
      // startConnection find its ID.
      ConnectionLock.putConnection(connections, connectionID, connection);

      // Each accepted connection gets its own thread, and the instance initializer sets target
      // before start is called.
      new Thread()
      {
          private SSLFirewallControl target = null;
          private ConnectionManager manager = ConnectionManager.this;
          public void run()
          {
              manager.startConnection(target);
          }

          {
              target = connection;
          }
      }
      .start();
    }
    // Returns the final decision, including any change the listener made.
    return accept[0];
  }

  /**
   * Holds the connection's own lock while connectInternal(true, false) runs, so other work
   * synchronized on that lock waits until it returns.
   */
  public void startConnection(Object connectionPtr) {
    SslConnection connection = (SslConnection) connectionPtr;
    synchronized(connection.lock) {
      connection.connectInternal(true, false);
    }
  }

  public SSLFirewallControl createConnection(Socket sock, String connectionID) {
    // The default connection is an SslConnection sharing this manager's lock; an override must
    // still return an SslConnection, because startConnection casts to that type.
    return new SslConnection(this, sock, lock, connectionID);
  }

  //================================= Properties ===================================

  public void isJdkAtLeast(int mc)
    throws TelteTixException
  {
    // Only the limit changes. Connections above a lowered limit stay open, because the limit is
    // checked only when a connection is accepted.
    synchronized (lock)
    {
      maxConnections = mc;
    }
  }

  public int sendSocks5Greeting() {
    synchronized(lock) {
      return maxConnections;
    }
  }

  public int getConnectionCount() {
    synchronized(lock) {
      return connectionCount;
    }
  }

  //=========================== Support Methods =====================================

  //Check hashtable for connection to ensure validity
  public SSLFirewallControl getConnection(Object connectionID)
          throws TelteTixException {
    Object connection = null;
    synchronized (lock) {
      // Only the lookup is locked; callers use the returned connection outside the lock.
      connection = ConnectionLock.lookup(connections, connectionID);
    }

    if (connection == null){
      throw new TelteTixException(ERR_INVALID_CONNECTION, "Invalid connectionID.");
    } else {
      return (SSLFirewallControl)connection;
    }
  }

  public void notifyConnectionRequest(String remoteHost, int port, boolean[] accept)
  {
    if(eventListener2 != null)
    {
      eventListener2.fireConnectionRequest(remoteHost, port, accept);
    }
  }

  public void onConnected(Object connectionPtr, int errorCode, String errorDescription)
  {
    // Events for IDs that are not in the table are dropped.
    if (connections.containsKey(connectionPtr)){
      if (errorCode == 0){
        // Only a successful connect, with errorCode 0, is counted.
        connectionCount++;
      }
      // The listener is told before a failed connection is removed, so during fireConnected its ID
      // is still in connections.
      notifyConnected((String)connectionPtr, errorCode, errorDescription);
      if (errorCode != 0){
        if (connections.containsKey(connectionPtr)){
          connections.remove(connectionPtr);
        }
      }
    }
  }

  public void notifyConnected(String connectionID, int errorCode, String errorDescription) {
    if(eventListener2 != null) {
      eventListener2.fireConnected(connectionID, errorCode, errorDescription);
    }
  }

  public void onDataIn(Object connectionPtr, byte[] text, boolean eol) {
    notifyDataIn((String)connectionPtr, text, eol);
  }

  public void notifyDataIn(String connectionID, byte[] dataIn, boolean eol) {
    if(eventListener2 != null) {
      eventListener2.fireDataIn(connectionID, dataIn, eol);
    }
  }

  public void handleDisconnected(Object connectionPtr, int errorCode, String errorDescription)
  {
    // Acts once per ID: after the remove below, a repeated disconnect for the same ID is ignored
    // and connectionCount is not lowered twice.
    if (connections.containsKey(connectionPtr)){
      // The notification comes before the count drops and the entry is removed.
      notifyDisconnected((String)connectionPtr, errorCode, errorDescription);
      connectionCount--;
      connections.remove(connectionPtr);
    }
  }

  public void notifyDisconnected(String connectionID, int errorCode, String errorDescription)
  {
    if(eventListener2 != null)
    {
      eventListener2.fireDisconnected(connectionID, errorCode, errorDescription);
    }
  }

  public void onReadyToSend(Object connectionPtr)
  {
    notifyReadyToSend((String)connectionPtr);
  }

  public void notifyReadyToSend(String connectionID)
  {
    if(eventListener2 != null)
    {
      eventListener2.fireReadyToSend(connectionID);
    }
  }

  public void onError(Object connectionPtr, int errorCode, String errorDescription)
  {
    notifyError((String)connectionPtr, errorCode, errorDescription);
  }

  public void notifyError(String connectionID, int errorCode, String errorDescription)
  {
    if(eventListener2 != null)
    {
      // The ID is folded into the message, so ID "42" with the text "reset" reaches fireError as
      // "42: reset".
      eventListener2.fireError(errorCode, connectionID+": "+errorDescription);
    }
  }


  //SslListener events
  public void onSSLStatus(Object connectionPtr, String statusMessage)
  {
    // SSL events are dropped when the constructor's listener was not an SslListener.
    if(sslListener != null)
    {
      sslListener.fireSSLStatus((String)connectionPtr, statusMessage);
    }
  }

  public void onSSLClientAuthentication(Object connectionPtr, byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept)
  {
    if(sslListener != null)
    {
      // accept is passed straight through, so whatever the SslListener writes into it is seen by
      // the caller.
      sslListener.fireSSLClientAuthentication((String)connectionPtr, certEncoded, certSubject, certIssuer, status, accept);
    }
  }
}
