/*
 * Runs one TCP client connection through idle, connecting, connected and disconnecting states, and
 * reports each outcome to a SocketEventListener and certificate checks to a CertSink. A connect
 * can first pass through an HTTP CONNECT proxy or a SOCKS 4, 4a or 5 server, and can then
 * negotiate SSL. Public calls store settings, push them to an inner TcpConnection and call
 * changeState, which either returns at once or pumps events until the state field moves. The
 * TcpConnection calls back into onConnectResult, handleDataIn and onCloseResult. During a connect,
 * handleDataIn sends proxy replies to parsers that advance the step field and finally call
 * finishFirewallConnect, which leads to SSL and setConnectResult. When a dispatch thread is set,
 * callbacks arriving on other threads are queued on the EventQueue while the calling thread waits.
 */
package MiteRex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * Implements ConnectionListener and CertSink itself, so certificate checks and log lines from its
 * SSL session arrive at onCertificateCheck and dispatchLog here before they reach any attached
 * sink.
 */
public class ConnectionBase extends ParserBase implements ConnectionListener, CertSink {

  //lifecycle

  public ConnectionBase(Object socketListener, Object lock) {
    // Delegates with no socket, so the control starts idle and is opened later with connect or
    // setConnected.
    this(socketListener, null, lock);
  }

  public ConnectionBase(Object socketListener, Socket s, Object lock) {
    // ParserBase keeps the lock; the synchronized blocks here use super.lock, and the
    // TcpConnection and SSL session are given the same lock object.
    super(lock);

    // The listener is tested by type, not declared, so one object may act as event listener,
    // certificate sink, both or neither.
    if (socketListener instanceof SocketEventListener) {
      this.socketListener = (SocketEventListener) socketListener;
    }

    // Created in the constructor, so queueLog, queueConnect and the other queue calls made from
    // non-dispatch threads always have a queue.
    eventQueue = new EventQueue(this);

    // A listener that also checks certificates sets sslWaitMode to SSL_WAIT_ALWAYS, which
    // prepareSslStart turns into SSL_IMPLICIT, so such a connection starts an SSL handshake as
    // soon as the TCP or proxy connection completes; setListeners does not do this.
    if (socketListener instanceof CertSink) {
      certSink = (CertSink) socketListener;
      sslWaitMode = SSL_WAIT_ALWAYS;
      sinkAttached = true;
    }

    // Anonymous TcpConnection that forwards each socket event to this object. Its onError carries
    // the outcome of a connect attempt and goes to onConnectResult, where null means success;
    // errors on a live socket come through raiseError and are kept only while connected.
    connection = new TcpConnection(this, s, lock) {

      private final ConnectionBase owner = ConnectionBase.this;

      public void onError(ControlException ex) {
        owner.onConnectResult(ex);
      }

      public void onErrorWhileClosing(ControlException ex) {
        owner.onCloseResult(ex);
      }

      public void onDataReceived(byte[] buffer, boolean isPartialLine) {
        owner.handleDataIn(buffer, isPartialLine);
      }

      public void raiseError(ControlException ex) {
        owner.onDisconnectError(ex);
      }

      public void onClosed() {
        owner.onClosed();
      }

      public void onPartialData(int length, byte[] data) {
        owner.onPartialData(length, data);
      }
    };

    // For an already accepted socket the remote host and port fields start out as its peer address
    // and port.
    if (s != null) {
      remoteHost = LockUtil.socketAddress(s);
      remotePort = LockUtil.socketPort(s);
    }
  }

  /**
   * Replaces the event listener and the certificate sink independently; an object of neither type
   * leaves both unchanged, and unlike the constructor this leaves sslWaitMode as it is.
   */
  public void setListeners(Object listener) {
    if (listener instanceof SocketEventListener) {
      socketListener = (SocketEventListener) listener;
    }

    if (listener instanceof CertSink) {
      certSink = (CertSink) listener;
    }
  }

  //base configuration

  public void setClosing(boolean closing) {
    // Closing while not stopped first tears the connection down; errors are swallowed so the base
    // class close still runs.
    if (closing && !super.stopped) {
      try {
        changeState(false, false);
      } catch (Exception ex) {
        //ignore exceptions
      }
    }

    super.setClosing(closing);
  }

  //property access

  public String readHeader(NameValuePair nvp) throws ControlException {
    // Reads or writes one named setting. A valueless pair returns the current value as text; a
    // pair with a value calls the setter and falls through to return an empty string. Example:
    // LocalPort with no value returns getLocalPort() as decimal text, while LocalPort=2000 calls
    // setLocalPort(2000), which throws while a connection is in progress.
    if (nvp.matchesName("LocalHost")) {
      if (nvp.valueless) {
        return getLocalHost();
      }
      else {
        setLocalHost(nvp.value);
      }
    }
    else if (nvp.matchesName("LocalPort")) {
      if (nvp.valueless) {
        return "" + getLocalPort();
      }
      else {
        setLocalPort(nvp.asInt());
      }
    }
    else if (nvp.matchesName("FirewallData")) {
      if (nvp.valueless) {
        return StringUtil.toText(firewallData);
      }
      else {
        setFirewallData(StringUtil.toBytes(nvp.value));
      }
    }
    else if (nvp.matchesName("FirewallListener")) {
      if (nvp.valueless) {
        return "" + firewallListener;
      }
      else {
        setFirewallListener(nvp.asBoolean());
      }
    }
    else if (nvp.matchesName("TcpNoDelay")) {
      if (nvp.valueless) {
        return "" + isTcpNoDelay();
      }
      else {
        setTcpNoDelay(nvp.asBoolean());
      }
    }
    else if (nvp.matchesName("InBufferSize")) {
      if (nvp.valueless) {
        return "" + getReceiveBufferSize();
      }
      else {
        setReceiveBufferSize(nvp.asInt());
      }
    }
    else if (nvp.matchesName("OutBufferSize")) {
      if (nvp.valueless) {
        return "" + getSendBufferSize();
      }
      else {
        setSendBufferSize(nvp.asInt());
      }
    }
    else if (nvp.matchesName("MaxLineLength")) {
      if (nvp.valueless) {
        return "" + maxLineLength;
      }
      else {
        setMaxLineLength(nvp.asInt());
      }
    }
    else if (nvp.matchesName("hf13FireConnectionStatusFromMainThread")) {
      if (nvp.valueless) {
        return "" + fireOnMainThread;
      }
      else {
        fireOnMainThread = nvp.asBoolean();
      }
    }
    else if (nvp.matchesName("HF12FireFromMasterThread")) {
      if (nvp.valueless) {
        return "" + fireFromMaster;
      }
      else {
        fireFromMaster = nvp.asBoolean();
      }
    }
    else if (nvp.matchesName("SSLProtocol") || nvp.matchesName("SSLContextProtocol")) {
      if (nvp.valueless) {
        return getSslProtocol();
      }
      else {
        setSslProtocol(nvp.value);
      }
    }
    else if (nvp.matchesName("SSLEnabledCipherSuites")) {
      if (nvp.valueless) {
        return getSslCipherSuites();
      }
      else {
        setSslCipherSuites(nvp.value);
      }
    }
    else if (nvp.matchesName("ReuseSSLSession")) {
      if (nvp.valueless) {
        return "" + reuseSslSession;
      }
      else {
        reuseSslSession = nvp.asBoolean();
      }
    }
    else if (nvp.matchesName("SSLProvider")) {
      // SSLProvider is the key store name of the SSL session.
      if (nvp.valueless) {
        return getSslKeyStoreName();
      }
      else {
        setSslKeyStore(nvp.value);
      }
    }
    else if (nvp.matchesName("SSLCipherStrength")) {
      if (nvp.valueless) {
        return "" + getSslCipherStrength();
      }
      else {
        setSslCipherStrength(nvp.asInt());
      }
    }
    else if (nvp.matchesName("SSLEnabledProtocols")) {
      if (nvp.valueless) {
        return "" + getSslEnabledProtocols();
      }
      else {
        setSslEnabledProtocols(nvp.asInt());
      }
    }
    else if (nvp.matchesName("SSLSecurityFlags")) {
      if (nvp.valueless) {
        return "" + getSslSecurityFlags();
      }
      else {
        setSslSecurityFlags(nvp.asInt());
      }
    }
    else if (nvp.matchesName("SSLClientMode")) {
      if (nvp.valueless) {
        return "" + isSslClientMode();
      }
      else {
        sslClientMode = nvp.asBoolean();
      }
    }
    else if (nvp.matchesName("UseDefaultCredentials")) {
      if (nvp.valueless) {
        return "" + isUseDefaultCredentials();
      }
      else {
        useDefaultCredentials = nvp.asBoolean();
      }
    }
    else if (nvp.matchesName("AcceptAnyServerCert")) {
      if (nvp.valueless) {
        return "" + acceptAnyServerCert;
      }
      else {
        acceptAnyServerCert = nvp.asBoolean();
      }
    }
    else if (nvp.matchesName("UseManagedSSL")) {
      if (nvp.valueless) {
        return "" + isUseManagedSSL();
      }
      else {
        setUseManagedSSL(nvp.asBoolean());
      }
    }
    else if (nvp.matchesName("FirewallAutoDetect")) {
      // Each firewall setting creates an Endpoint on demand, because setFirewall(null) can leave
      // the field null.
      if (firewall == null) {
        firewall = new Endpoint();
      }
      if (nvp.valueless) {
        return "" + firewall.autoDetect;
      }
      else {
        firewall.setAutoDetect(nvp.asBoolean());
      }
    }
    else if (nvp.matchesName("FirewallType")) {
      if (firewall == null) {
        firewall = new Endpoint();
      }
      if (nvp.valueless) {
        return "" + firewall.firewallType;
      }
      else {
        firewall.setFirewallType(nvp.asInt());
      }
    }
    else if (nvp.matchesName("FirewallHost")) {
      if (firewall == null) {
        firewall = new Endpoint();
      }
      if (nvp.valueless) {
        return firewall.host;
      }
      else {
        firewall.setHost(nvp.value);
      }
    }
    else if (nvp.matchesName("FirewallPort")) {
      if (firewall == null) {
        firewall = new Endpoint();
      }
      if (nvp.valueless) {
        return "" + firewall.port;
      }
      else {
        firewall.setPort(nvp.asInt());
      }
    }
    else if (nvp.matchesName("FirewallUser")) {
      if (firewall == null) {
        firewall = new Endpoint();
      }
      if (nvp.valueless) {
        return firewall.user;
      }
      else {
        firewall.setUser(nvp.value);
      }
    }
    else if (nvp.matchesName("FirewallPassword")) {
      if (firewall == null) {
        firewall = new Endpoint();
      }
      if (nvp.valueless) {
        return firewall.password;
      }
      else {
        firewall.setPassword(nvp.value);
      }
    }
    else if (nvp.matchesName("FirewallAuthorization")) {
      if (firewall == null) {
        firewall = new Endpoint();
      }
      if (nvp.valueless) {
        return firewall.authorization;
      }
      else {
        firewall.setAuthorization(nvp.value);
      }
    }
    else if (nvp.matchesName("CloseStreamAfterTransfer")) {
      if (nvp.valueless) {
        return "" + closeStreamAfterTransfer;
      }
      else {
        closeStreamAfterTransfer = nvp.asBoolean();
      }
    }
    else {
      // Names not matched here are handled by ParserBase, whose answer is returned as is.
      return super.readHeader(nvp);
    }

    // A successful write returns an empty string.
    return "";
  }

  //events

  public void resetEvents() {
    // The event queue is cleared here only when no dispatch thread exists; with one, waitTimeout
    // clears it on that thread.
    super.resetEvents();

    if (dispatchThread == null) {
      eventQueue.reset();
    }
  }

  public void waitTimeout(int timeout) throws ControlException {
    try {
      super.waitTimeout(timeout);
    }
    finally {
      // Whether the wait ends normally or by exception, the dispatch thread empties the event
      // queue and calls clearPending, so queued callbacks are not replayed on the next wait.
      if (LockUtil.currentThread() == dispatchThread) {
        eventQueue.reset();
        clearPending();
      }
    }
  }

  //public api

  public void setLineMode(boolean lineMode) {

    // The mode is stored in any state; while not connected it reaches the connection only when
    // onRemoteConnected finishes a connect.
    synchronized (super.lock) {
      this.lineMode = lineMode;
      // With autoPause, turning line mode on also stops event delivery until something enables it
      // again, such as readResponse or setAwaitingReply(true).
      if (lineMode && autoPause) {
        setEventsEnabled(false);
      }

      if (state == STATE_CONNECTED) {
        connection.setLineMode(lineMode);
      }
    }
  }

  public void setFirewallListener(boolean firewallListener) throws ControlException {
    synchronized (super.lock) {
      // Only allowed while idle or disconnecting, because the SOCKS 5 code reads firewallListener
      // during a connect to choose BIND over CONNECT.
      if (state != STATE_IDLE && state != STATE_DISCONNECTING) {
        throw new ControlException(ERR_ILLEGAL_STATE, "Action impossible in control's present state.");
      }

      this.firewallListener = firewallListener;
    }
  }

  public void initCertFilter() {
    // While a CertFilter exists, certificate checks go to it instead of certSink, and SSL log
    // lines go to both.
    certFilter = new CertFilter();
  }

  public String getFilterOutput() {
    // Needs initCertFilter to have run first, since certFilter starts out null.
    return certFilter.getOutput();
  }

  public void setSslWaitMode(int sslWaitMode) throws ControlException {
    synchronized (super.lock) {
      // The wait mode is read by prepareSslStart at the start of each connect, so it can only be
      // changed while idle or disconnecting.
      if (state == STATE_CONNECTING || state == STATE_CONNECTED) {
        throw new ControlException(ERR_CONNECTED, "Action impossible while connected.");
      }

      this.sslWaitMode = sslWaitMode;
    }
  }

  public void prepareSslStart() {
    // Maps the configured wait mode to the start mode for this connect: SSL_WAIT_ALWAYS (0)
    // becomes SSL_IMPLICIT (1), and the other values are used unchanged. With SSL_NONE,
    // onRemoteConnected matches no case and completes the connect without a handshake.
    sslStartMode = (sslWaitMode == SSL_WAIT_ALWAYS) ? SSL_IMPLICIT : sslWaitMode;
  }

  //sslsession methods

  public boolean isSslClientMode() {
    return sslClientMode;
  }

  public boolean isUseDefaultCredentials() {
    return useDefaultCredentials;
  }

  public boolean isUseManagedSSL() {
    // Reads as false in every case, and setUseManagedSSL ignores its value.
    return false;
  }

  public void setUseManagedSSL(boolean value) {
  }

  public void startSsl() throws ControlException {
    startSslDefault();
  }

  public void configureSslSocket() throws ControlException {
    // Swaps the SSL socket into the connection with reading enabled for the switch and disabled
    // after it, then gives the socket a 100 ms read timeout; failing to set the timeout is
    // ignored.
    connection.setReadEnabled(true);
    connection.setSocket(sslSession.socket);
    connection.setReadEnabled(false);
    try {
      sslSession.socket.setSoTimeout(100);
    }
    catch (Exception ex) {
      //ignore resulting exceptions
    }
    handshakeState = HANDSHAKE_DEFAULT;
  }

  public void startSslDefault() throws ControlException {
    // Uses the configured timeout only when flushTimer is non-zero, otherwise SSL_DEFAULT_TIMEOUT,
    // 20 seconds.
    startSsl((flushTimer != 0) ? timeout : SSL_DEFAULT_TIMEOUT);
  }

  public void startSsl(int timeout) throws ControlException {
    synchronized (super.lock) {

      // The handshake runs over the socket already connected, so there must be one.
      if (!isConnected()) {
        throw new ControlException(ERR_ILLEGAL_STATE, "StartSSL can only be invoked while the control is connected.");
      }

      try {
        waitHandshake(timeout);
      }
      catch (ControlException ex) {
        // A failed or timed-out handshake also ends the connection; errors from the close are
        // ignored and the handshake error is the one thrown.
        try {
          changeState(false, false);
        }
        catch (ControlException ex2) {
          //ignore resulting exceptions
        }
        throw ex;
      }
    }
  }

  private boolean ensureSslSession() throws ControlException {
    // Creates the SSL session on first use and reports whether SSL is available. With SSL disabled
    // in the base class it returns false and creates nothing, so the SSL setters keep their old
    // values.
    if (super.sslDisabled) {
      return false;
    }
    if (sslSession == null) {
      // DefaultSslSession is tried first; any Throwable while building it, including a class that
      // fails to load, falls through to FallbackSslSession, and ERR_NO_SSL_PROVIDER is thrown only
      // if that also fails.
      try {
        sslSession = new DefaultSslSession(this, super.lock) {

          public void onCertificate(byte[] certEncoded, String certEffectiveDate, String certExpirationDate, String certPublicKeyAlgorithm, boolean[] accept) {
            synchronized (lock) {
              // Certificate callbacks are dropped unless the control is connecting or connected,
              // so the accept flag then keeps the value it came with.
              if (stateOf(ConnectionBase.this) != STATE_CONNECTED && stateOf(ConnectionBase.this) != STATE_CONNECTING) {
                return;
              }

              ConnectionBase.this.onCertificate(certEncoded, certEffectiveDate, certExpirationDate, certPublicKeyAlgorithm, accept);
            }
          }

          // Log lines and session errors are forwarded under the shared lock in every state.
          public void log(String message) {
            synchronized (lock) {
              ConnectionBase.this.logMessage(message);
            }
          }

          public void onError(ControlException ex, Object connection, Object socket) {
            synchronized (lock) {
              ConnectionBase.this.onError(ex, connection, socket);
            }
          }
        };
      }
      catch (Throwable t) {
        //fall back to the next provider
      }
    }

    // Reached only when the default provider could not be built.
    if (sslSession == null) {
      try {
        sslSession = new FallbackSslSession(this, super.lock) {

          public void onCertificate(byte[] certEncoded, String certEffectiveDate, String certExpirationDate, String certPublicKeyAlgorithm, boolean[] accept) {
            synchronized (lock) {
              if (stateOf(ConnectionBase.this) != STATE_CONNECTED && stateOf(ConnectionBase.this) != STATE_CONNECTING) {
                return;
              }

              ConnectionBase.this.onCertificate(certEncoded, certEffectiveDate, certExpirationDate, certPublicKeyAlgorithm, accept);
            }
          }

          public void log(String message) {
            synchronized (lock) {
              ConnectionBase.this.logMessage(message);
            }
          }

          public void onError(ControlException ex, Object connection, Object socket) {
            synchronized (lock) {
              ConnectionBase.this.onError(ex, connection, socket);
            }
          }
        };
      }
      catch (Throwable t) {
        throw new ControlException(ERR_NO_SSL_PROVIDER, "Cannot find SSL security provider.");
      }
    }
    return true;
  }

  public String getSslKeyStoreName() {
    // Getters return empty or zero defaults rather than creating a session, so reading a setting
    // never loads an SSL provider.
    return (sslSession != null) ? sslSession.keyStoreName : "";
  }

  public void setSslCipherStrength(int sslCipherStrength) throws ControlException {
    if (ensureSslSession()) {
      sslSession.minStrength = sslCipherStrength;
    }
  }

  public int getSslCipherStrength() {
    return (sslSession != null) ? sslSession.minStrength : 0;
  }

  public void setSslProtocol(String sslProtocol) throws ControlException {
    if (ensureSslSession()) {
      sslSession.setProtocol(sslProtocol);
    }
  }

  public String getSslProtocol() {
    return (sslSession != null) ? sslSession.protocol : "";
  }

  public void setSslCipherSuites(String sslCipherSuites) throws ControlException {
    if (ensureSslSession()) {
      sslSession.setCipherSuites(sslCipherSuites);
    }
  }

  public String getSslCipherSuites() {
    return (sslSession != null) ? sslSession.getCipherSuites() : "";
  }

  public void setSslEnabledProtocols(int sslFlags) throws ControlException {
    if (ensureSslSession()) {
      sslSession.sslFlags = sslFlags;
    }
  }

  public int getSslEnabledProtocols() {
    return (sslSession != null) ? sslSession.sslFlags : 0;
  }

  public void setSslSecurityFlags(int sslSecurityFlags) {
  }

  public int getSslSecurityFlags() {
    return 0;
  }

  public void setSslLocalCert(CertificateInfo cert) throws ControlException {
    if (ensureSslSession()) {
      sslSession.localCert = cert;
    }
  }

  public CertificateInfo getSslLocalCert() {
    return (sslSession != null) ? sslSession.localCert : null;
  }

  public CertificateInfo getSslPeerCert() {
    return (sslSession != null) ? sslSession.peerCert : null;
  }

  public CertificateInfo getSslCertificate() {
    return (sslSession != null) ? sslSession.certificate : null;
  }

  public void setSslCertificate(CertificateInfo cert) {
    // A certificate without a private key cannot authenticate this side, so it is rejected before
    // any session is created; null passes the check.
    if (cert != null && !cert.hasPrivateKey()) {
      throw new ControlException(ERR_NO_PRIVATE_KEY, "SSLCert must have a private key.");
    }
    if (ensureSslSession()) {
      sslSession.setCertificate(cert);
    }
  }

  public void setSslKeyStore(String keyStoreName) throws ControlException {
    synchronized (super.lock) {
      // A non-empty name creates the session when needed; an empty or null name is passed only to
      // an existing session, so clearing never creates one.
      if (keyStoreName != null && keyStoreName.length() > 0) {
        if (ensureSslSession()) {
          sslSession.setKeyStoreName(keyStoreName);
        }
      }
      else if (sslSession != null) {
        sslSession.setKeyStoreName(keyStoreName);
      }
    }
  }

  public void setSslIgnored(boolean ignored) {
  }

  public boolean isSslPresent() {
    return false;
  }

  public void setSocketObject(Object socketObject) throws ControlException {
    synchronized (super.lock) {
      if (state != STATE_IDLE) {
        throw new ControlException(ERR_ILLEGAL_STATE, "Action impossible in control's present state.");
      }

      connection.setSocketObject(socketObject);
    }
  }

  public Object getSocketObject() {
    synchronized (super.lock) {
      // Outside the connected state no socket is handed out, even while a connect or proxy
      // exchange is under way.
      return (state == STATE_CONNECTED) ? connection.getSocket() : null;
    }
  }

  public void connect(String remoteHost, int remotePort) throws ControlException {
    // Both setters throw while a connection is in progress, so connect fails before open is
    // reached in that case.
    setRemoteHost(remoteHost);
    setRemotePort(remotePort);

    open(true);
  }

  public void disconnect() throws ControlException {
    open(false);
  }

  /** The components' Connected property: connects to remoteHost:remotePort, or disconnects. */
  public void setConnected(boolean connected) throws ControlException {
    open(connected);
  }

  public String readResponse() throws ControlException {
    synchronized (super.lock) {

      if (state != STATE_CONNECTED) {
        throw new ControlException(ERR_NOT_CONNECTED, "Action impossible while not connected.");
      }

      // Blocks until the next data chunk arrives: response is cleared, events are enabled, and
      // handleDataIn decodes the first chunk into response and turns events off, which ends the
      // loop.
      reset();

      response = null;
      try {
        setEventsEnabled(true);

        while (response == null) {
          if (!isConnected()) {
            // If the connection drops first, the recorded error is thrown, or
            // ERR_CONNECTION_CLOSED when none was recorded.
            throw (super.lastError == null) ? new ControlException(ERR_CONNECTION_CLOSED, "Connection closed.") : super.lastError;
          }

          pumpEvents();
        }

      }
      finally {
        // With autoReset, queued events are reset even when the wait throws.
        if (super.autoReset) {
          resetEvents();
        }
      }

      return response;
    }
  }

  public void sendBytes(byte[] buffer) throws ControlException {
    sendData(buffer);
  }

  public void sendLine(String line) throws ControlException {
    // CRLF is appended before encoding, so a line QUIT goes out as the codec's bytes for QUIT
    // followed by carriage return and line feed.
    sendData(super.codec.encode(line + "\r\n"));
  }

  //firewall related configuration

  public void setFirewall(Endpoint settings) throws ControlException {
    synchronized (super.lock) {

      if (state != STATE_IDLE && state != STATE_DISCONNECTING) {
        throw new ControlException(ERR_ILLEGAL_STATE, "Action impossible in control's present state.");
      }

      // When clone succeeds the field holds a copy rather than the given object; if clone throws,
      // the given object itself is kept. Either way active starts false until setConnectResult
      // marks a successful connect.
      if (settings != null) {
        try {
          firewall = (Endpoint) settings.clone();
        }
        catch (Exception ex) {
          firewall = settings;
        }
        firewall.active = false;
      }
      else {
        firewall = null;
      }
    }
  }

  public void setFirewallData(byte[] firewallData, int offset, int size) throws ControlException {
    synchronized (super.lock) {

      if (state != STATE_IDLE && state != STATE_DISCONNECTING) {
        throw new ControlException(ERR_ILLEGAL_STATE, "Action impossible in control's present state.");
      }

      // Stores size bytes starting at offset; a null array stores the shared empty array, which
      // buildConnectRequest treats as no extra data.
      if (firewallData == null) {
        this.firewallData = EMPTY_BYTES;
      }
      else {
        this.firewallData = new byte[size];
        System.arraycopy(firewallData, offset, this.firewallData, 0, size);
      }
    }
  }

  public void setFirewallData(byte[] firewallData) throws ControlException {
    // Whole-array form; a null array passes a size of 0.
    setFirewallData(firewallData, 0, (firewallData == null) ? 0 : firewallData.length);
  }

  //protected api

  public void setLocalHost(String localHost) throws ControlException {
    synchronized (super.lock) {
      if (state != STATE_IDLE && state != STATE_DISCONNECTING) {
        throw new ControlException(ERR_LOCAL_HOST, "Cannot change the LocalHost at this time. A connection is in progress.");
      }

      // The raw text is kept for getLocalHost while the connection receives the normalized form.
      this.localHost = localHost;
      connection.setLocalHost(StringUtil.normalize(localHost));
    }
  }

  public String getLocalHost() {
    synchronized (super.lock) {
      // While connected, a non-empty localHost field wins; a SOCKS 5 BIND reply stores the proxy's
      // listening address there. Otherwise the connection's local address is returned.
      return (state == STATE_CONNECTED && localHost.length() > 0) ? localHost : connection.getLocalHost();
    }
  }

  public void setLocalPort(int localPort) throws ControlException {
    synchronized (super.lock) {
      if (state != STATE_IDLE && state != STATE_DISCONNECTING) {
        throw new ControlException(ERR_LOCAL_PORT, "Cannot change the LocalPort at this time. A connection is in progress.");
      }

      connection.setLocalPort(localPort);
    }
  }

  public int getLocalPort() {
    synchronized (super.lock) {
      // Same rule as getLocalHost: a non-zero localPort set by a BIND reply wins while connected.
      return (state == STATE_CONNECTED && localPort != 0) ? localPort : connection.getLocalPort();
    }
  }

  public void setRemoteHost(String remoteHost) throws ControlException {
    synchronized (super.lock) {
      if (state != STATE_IDLE && state != STATE_DISCONNECTING) {
        throw new ControlException(ERR_REMOTE_HOST, "Cannot change the RemoteHost at this time. A connection is in progress.");
      }

      // Only the normalized form is kept.
      this.remoteHost = StringUtil.normalize(remoteHost);
    }
  }

  public void setRemotePort(int remotePort) throws ControlException {
    synchronized (super.lock) {
      if (state != STATE_IDLE && state != STATE_DISCONNECTING) {
        throw new ControlException(ERR_REMOTE_PORT, "Cannot change the RemotePort at this time. A connection is in progress.");
      }

      this.remotePort = remotePort;
    }
  }

  //internal methods

  public void reset() {
    super.reset();

    // Clears SSL handshake progress along with the base class state.
    handshakeState = HANDSHAKE_DEFAULT;
  }

  public void open(boolean doConnect) throws ControlException {
    synchronized (super.lock) {
      // autoClear holds when a timeout is set and flushTimer is zero: the base state is reset
      // before the change, and afterwards flushTimer returns to 0 and events are reset if
      // autoReset is on. Without autoClear a connect resets only the handshake state.
      boolean autoClear = (timeout > 0 && flushTimer == 0);

      if (doConnect) {
        // A second connect is refused while one is pending or open; a disconnect request passes on
        // without checks.
        if (state == STATE_CONNECTING) {
          throw new ControlException(ERR_ALREADY_CONNECTING, "Already connecting. If you want to reconnect, close the current connection first.");
        }

        if (state == STATE_CONNECTED) {
          throw new ControlException(ERR_ALREADY_CONNECTED, "Already connected. If you want to reconnect, close the current connection first.");
        }

        if (autoClear) {
          reset();
        }
        else {
          handshakeState = HANDSHAKE_DEFAULT;
        }
      }

      try {
        // Any non-zero timeout makes the call blocking, so changeState pumps events until the
        // state changes.
        this.changeState(doConnect, timeout != 0);
      }
      finally {
        if (autoClear) {
          flushTimer = 0;
          if (super.autoReset) {
            resetEvents();
          }
        }
      }
    }
  }

  public void changeState(boolean doConnect, boolean doBlock) throws ControlException {
    if (doConnect) {
      // connectHost keeps the host as requested, since SOCKS 4 resolution and SOCKS 5 BIND may
      // rewrite remoteHost during the exchange.
      connectHost = remoteHost;
      prepareSslStart();

      // With a firewall type set the socket goes to the proxy host and port, and remoteHost and
      // remotePort travel inside the proxy request instead.
      if (firewall != null && firewall.firewallType != 0) {
        connection.setRemoteHost(firewall.host);
        connection.setRemotePort(firewall.port);
      }
      else {
        connection.setRemoteHost(remoteHost);
        connection.setRemotePort(remotePort);
      }

      if (certFilter != null) {
        certFilter.clear();
      }

      // CONNECTING is set before the socket opens so callbacks arriving during the open see a
      // connect in progress. Step 0 and a cleared lastError start a fresh negotiation;
      // handleDataIn drops all data while lastError is set.
      state = STATE_CONNECTING;

      step = 0;

      setLastError(null);

      connection.setEventsEnabled(true);
    }
    else {

      // Disconnecting an idle control only makes sure the socket is closed and returns without
      // events or blocking.
      if (state == STATE_IDLE) {
        connection.changeConnection(false, false);
        return;
      }

      state = STATE_DISCONNECTING;
    }

    // connectMode tells the callbacks whether a caller is blocked; on proxy or data errors they
    // set state to IDLE only in blocking mode, which ends the wait loop below.
    connectMode = (doBlock) ? CONNECT_BLOCKING : CONNECT_NONBLOCKING;

    int oldState = state;

    try {
      connection.changeConnection(doConnect, doBlock);
    }
    catch (ControlException ex) {
      // If the open or close fails at once, the control returns to idle and the error reaches the
      // caller.
      state = STATE_IDLE;
      throw ex;
    }

    if (connectMode == CONNECT_BLOCKING) {
      // oldState is CONNECTING or DISCONNECTING. The loop ends when setConnectResult moves state
      // to CONNECTED or IDLE, setDisconnectResult to IDLE, or an error handler to IDLE; an
      // exception from pumpEvents closes the socket and leaves the control idle.
      while (oldState == state) {
        try {
          pumpEvents();
        }
        catch (ControlException ex) {
          state = STATE_IDLE;
          connection.changeConnection(false, false);
          throw ex;
        }
      }
    }
  }

  public boolean isIdle() {
    return state == STATE_IDLE;
  }

  public boolean isConnecting() {
    return state == STATE_CONNECTING;
  }

  public boolean isConnected() {
    return state == STATE_CONNECTED;
  }

  public boolean isDisconnecting() {
    return state == STATE_DISCONNECTING;
  }

  //read helpers

  public void setEventsEnabled(boolean fireEvents) {
    synchronized (super.lock) {
      // The flag is remembered in every state but pushed to the connection only while connected;
      // during a connect changeState forces events on to read proxy replies, and onRemoteConnected
      // restores this flag when the connect completes.
      eventsEnabled = fireEvents;

      if (state == STATE_CONNECTED) {
        connection.setEventsEnabled(fireEvents);
      }
    }
  }

  /** A line engine awaits a reply: the connection delivers data only while one is awaited. */
  public void setAwaitingReply(boolean awaiting) {
    setEventsEnabled(awaiting);
  }

  public void setDelimiter(byte[] delimiter) {
    synchronized (super.lock) {
      // Stored for use when a connect completes, and pushed to the connection at once only while
      // connected.
      this.delimiter = StringUtil.copyBytes(delimiter);

      if (state == STATE_CONNECTED) {
        connection.setDelimiter(this.delimiter);
      }
    }
  }

  public void sendDelimited(byte[] text, int maxlen, boolean fireEvents) {
    synchronized (super.lock) {
      // Reconfigures line reading in one step: events are turned off while the delimiter, maximum
      // line length and line mode change, then the event setting saved on entry is restored, which
      // also undoes the pause setLineMode applies under autoPause.
      boolean eventsEnabled = this.eventsEnabled;
      setEventsEnabled(false);
      setDelimiter(text);
      setMaxLineLength(maxlen);
      setLineMode(fireEvents);
      setEventsEnabled(eventsEnabled);
    }
  }

  public void setDelimiterRange(byte[] delimiter, int offset, int size) {
    // Uses the size bytes from offset of the given array as the delimiter.
    setDelimiter(StringUtil.copyRange(delimiter, offset, size));
  }

  //write helpers

  public void sendFile(String fileName) throws ControlException {
    try {
      // fileSendMode makes getBytesSent report fileBytesSent, which sendStream counts per chunk,
      // instead of the connection's counter.
      fileSendMode = true;
      fileBytesSent = 0;

      // The opened stream is passed with closeStream true, so it is closed when sending ends; a
      // read failure surfaces as error 305 from sendStream.
      sendStream(new FileInputStream(fileName), true);
    }
    catch (IOException io) {
      // A file that cannot be opened gives error 303 with the I/O message.
      String message = "Could not open file: " + ControlException.messageOf(io);
      throw new ControlException(303, message);
    }
  }

  public void sendStream(InputStream istream) throws ControlException {
    // Byte counting returns to the connection's counter, and closing follows
    // closeStreamAfterTransfer.
    fileSendMode = false;

    sendStream(istream, closeStreamAfterTransfer);
  }

  public void sendStream(InputStream istream, boolean closeStream) throws ControlException {
    try {
      // Same autoClear rule as open: reset before the transfer, and restore flushTimer and events
      // after it even if the transfer fails.
      boolean autoClear = (timeout > 0 && flushTimer == 0);

      if (autoClear) {
        reset();
      }

      try {
        // The buffer matches the socket send buffer size. Each chunk read is sent in mode 1 under
        // the lock; sendInChunks throws once the connection is gone. The loop stops when read
        // returns 0 or -1.
        final byte[] buf = new byte[getSendBufferSize()];
        int size = -1;
        while ((size = istream.read(buf, 0, buf.length)) > 0) {
          synchronized (super.lock) {
            sendBytesWithMode(buf, 0, size, 1);
            if (fileSendMode) {
              fileBytesSent += size;
            }
          }
        }
      }
      finally {
        if (autoClear) {
          flushTimer = 0;
          if (super.autoReset) {
            resetEvents();
          }
        }
      }
    }
    catch (IOException ex) {
      throw new ControlException(305, "Cannot read from stream: " + ControlException.messageOf(ex));
    }
    finally {
      try {
        // Close errors are ignored so they never replace an error from the send.
        if (closeStream && istream != null) {
          istream.close();
        }
      }
      catch (IOException ex2) {
        //ignore resulting exceptions
      }
    }
  }

  public void disconnectQuietly() {
    try {
      // Disconnects and ignores any error; the control may then be idle or still disconnecting.
      changeState(false, false);
    }
    catch (ControlException ex) {
      //ignore resulting exceptions
    }
  }

  public void sendUrgent(byte[] data) throws ControlException {
    // Empty or null urgent data is ignored; otherwise the bytes go straight to the connection's
    // urgent send, without the state check or autoClear of sendBytesRange.
    if (data == null || data.length <= 0) {
      return;
    }

    connection.sendUrgentBytes(data);
  }

  public void sendData(byte[] data) throws ControlException {
    if (data == null || data.length == 0) {
      return;
    }

    sendBytesRange(data, 0, data.length);
  }

  public void sendBytesRange(byte[] data, int offset, int size) throws ControlException {
    // getBytesSent switches back to the connection's counter even when nothing ends up being sent.
    fileSendMode = false;

    if (data == null || size == 0) {
      return;
    }

    synchronized (super.lock) {
      // The state check runs before autoClear, so a send on a closed connection leaves flushTimer
      // and events untouched.
      if (state != STATE_CONNECTED) {
        throw new ControlException(ERR_NOT_CONNECTED, "Action impossible while not connected.");
      }

      boolean autoClear = (timeout > 0 && flushTimer == 0);

      if (autoClear) {
        reset();
      }

      try {
        connection.sendRange(data, offset, size);
      }
      finally {
        if (autoClear) {
          flushTimer = 0;
          if (super.autoReset) {
            resetEvents();
          }
        }
      }
    }
  }

  public void sendInChunks(byte[] data, int offset, int size, int mode, int chunkSize) throws ControlException {
    synchronized (super.lock) {
      // Splits a range into pieces of at most chunkSize and checks the state before each, so a
      // disconnect mid-send stops with ERR_NOT_CONNECTED after the pieces already sent. Example:
      // size 150000 with chunkSize 65536 sends 65536, 65536 and 18928 bytes at offsets 0, 65536
      // and 131072; a size of 0 or less sends nothing.
      int chunk;
      for (; size > 0; size -= chunk) {
        if (state != STATE_CONNECTED) {
          throw new ControlException(ERR_NOT_CONNECTED, "Action impossible while not connected.");
        }

        chunk = (size > chunkSize) ? chunkSize : size;
        connection.sendWithMode(data, offset, chunk, mode);
        offset += chunk;
      }
    }
  }

  public void sendBytesWithMode(byte[] data, int mode) throws ControlException {
    // Both overloads send in 64 KiB pieces.
    sendInChunks(data, 0, data.length, mode, 65536);
  }

  public void sendBytesWithMode(byte[] data, int offset, int size, int mode) throws ControlException {
    sendInChunks(data, offset, size, mode, 65536);
  }

  //information and communication

  public int getBytesSent() {
    synchronized (super.lock) {
      // Both counters read 0 unless connected.
      if (fileSendMode) {
        return (state == STATE_CONNECTED) ? fileBytesSent : 0;
      }

      return (state == STATE_CONNECTED) ? connection.getBytesSent() : 0;
    }
  }

  public void setMaxLineLength(int maxLineLength) {
    synchronized (super.lock) {
      this.maxLineLength = maxLineLength;
      // Pushed to the connection in any state; the proxy code also changes the connection's read
      // length, and applyOptions puts maxLineLength back when the connect completes.
      connection.setMaxReadLength(maxLineLength);
    }
  }

  public void setGracefulClose(boolean gracefulClose) throws ControlException {
    synchronized (super.lock) {
      this.connection.setGracefulClose(gracefulClose);
    }
  }

  public boolean isGracefulClose() {
    // The connection getters read its fields directly, without taking the lock.
    return connection.gracefulClose;
  }

  public void setOobInline(boolean oobInline) throws ControlException {
    synchronized (super.lock) {
      connection.setOobInline(oobInline);
    }
  }

  public boolean isOobInline() {
    return connection.isOobInline();
  }

  public void setTcpNoDelay(boolean tcpNoDelay) throws ControlException {
    synchronized (super.lock) {
      connection.setTcpNoDelay(tcpNoDelay);
    }
  }

  public boolean isTcpNoDelay() {
    return connection.tcpNoDelay;
  }

  public void setKeepAlive(boolean keepAlive) throws ControlException {
    synchronized (super.lock) {
      connection.setKeepAlive(keepAlive);
    }
  }

  public boolean isKeepAlive() {
    return connection.keepAlive;
  }

  public void setReceiveBufferSize(int size) throws ControlException {
    synchronized (super.lock) {
      connection.setReceiveBufferSize(size);
    }
  }

  public int getReceiveBufferSize() {
    return connection.receiveBufferSize;
  }

  public void setSendBufferSize(int size) throws ControlException {
    synchronized (super.lock) {
      connection.setSendBufferSize(size);
    }
  }

  public int getSendBufferSize() {
    return connection.sendBufferSize;
  }

  public void setIdleTimeout(int idleTimeout) {
    super.setTimeout(idleTimeout);
  }

  //private api

  private void buildConnectRequest() throws ControlException {
    StringBuffer requestBuf = new StringBuffer();
    // Builds the HTTP CONNECT request for tunnel mode. Example: host mail.example.com and port 993
    // give the line CONNECT mail.example.com:993 HTTP/1.0 followed by CRLF.
    requestBuf.append("CONNECT ").append(remoteHost).append(":").append(remotePort).append(" ").append("HTTP/1.0").append("\r\n");

    String authorization = firewall.authorization;
    // A non-empty authorization adds a Proxy-authorization header carrying that value as given.
    if (authorization.length() > 0) {
      requestBuf.append("Proxy-authorization: basic ").append(authorization).append("\r\n");
    }

    connection.sendBytes(StringUtil.toBytes(requestBuf.toString()));

    // firewallData is sent raw after the headers built so far, and the final CRLF ends the header
    // block.
    if (firewallData.length > 0) {
      connection.sendBytes(firewallData);
    }

    connection.sendBytes(CRLF);
  }

  private void handleHttpProxyReply(byte[] buffer, boolean isLine) throws ControlException {
    // Parses the proxy's reply, read in LF-delimited pieces. Until the status line is known,
    // partial pieces collect in responseBuffer and the first full line, minus a trailing CR,
    // becomes statusLine. Header lines after it are ignored until an empty line, of length 0 or
    // starting with CR, ends the headers.
    if (statusLine == null) {
      if (isLine) {
        responseBuffer.appendRange(buffer, 0, buffer.length);

        //drop a trailing carriage return
        int limit = responseBuffer.length;
        if (responseBuffer.byteAt(limit - 1) == '\r') {
          limit -= 1;
        }

        statusLine = responseBuffer.getRange(0, limit);
      }
      else {
        responseBuffer.append(buffer);
      }
    }
    else if (isLine && (buffer.length == 0 || buffer[0] == '\r')) {
      try {
        // Index 9 is the first digit of the status code in a line such as HTTP/1.0 200 Connection
        // established, so any 2xx status completes the tunnel. Any other status, or a line too
        // short to have index 9, becomes ERR_FIREWALL with the status line text.
        if (statusLine[9] == '2') {
          finishFirewallConnect();
        }
        else {
          throw new ControlException(ERR_FIREWALL, "Firewall error. " + StringUtil.toText(statusLine) + ".");
        }
      }
      catch (IndexOutOfBoundsException ignored) {
        throw new ControlException(ERR_FIREWALL, "Firewall error. " + StringUtil.toText(statusLine) + ".");
      }
    }
  }

  //socks 4

  private void sendSocks4Connect() throws ControlException {
    byte[] remoteBytes = toSocksAddress(remoteHost);
    // SOCKS 4 carries only a numeric IPv4 address, so a name is resolved locally first and
    // remoteHost is replaced by the dotted address; a failed lookup becomes ERR_FIREWALL, which
    // sendSocks4Fallback catches.
    if (remoteBytes[0] != 1) {
      try {
        remoteHost = InetAddress.getByName(remoteHost).getHostAddress();
        remoteBytes = toSocksAddress(remoteHost);
      }
      catch (Exception ex) {
        throw new ControlException(ERR_FIREWALL, "Firewall error. Only resolved ip addresses are accepted.");
      }
    }

    byte[] creds = StringUtil.toBytes(firewall.user);
    // Request layout: version 4, command 1, port high byte first, four address bytes, the user id
    // bytes and a terminating zero, hence 9 plus the user id length. Example: port 8080 is 0x1F90
    // and is stored as 0x1F then 0x90.
    byte[] buffer = new byte[9 + creds.length];
    buffer[0] = 4; //version
    buffer[1] = 1; //connect
    buffer[2] = (byte) (remotePort >> 8);
    buffer[3] = (byte) (remotePort & 0xff);
    // Copies the four octets after the type byte of the toSocksAddress result.
    System.arraycopy(remoteBytes, 1, buffer, 4, 4);
    System.arraycopy(creds, 0, buffer, 8, creds.length);
    buffer[buffer.length - 1] = 0;

    connection.sendBytes(buffer);
  }

  private void handleSocks4Reply(byte[] buffer, boolean isLine) throws ControlException {
    // Only the status byte at index 1 is read; 0x5a is the SOCKS 4 code for a granted request.
    if (buffer[1] == 0x5a) {
      finishFirewallConnect();
      return;
    }

    String errorMessage;

    try {
      // Other codes index the table from 0x5a: 0x5b (91) gives "91: Request rejected or failed".
      // Codes past the table, and negative ones from byte values above 0x7f, fall into the catch
      // and read as not known.
      errorMessage = buffer[1] + ": " + SOCKS4_REPLY_MESSAGES[buffer[1] - 0x5a];
    }
    catch (ArrayIndexOutOfBoundsException abx) {
      errorMessage = buffer[1] + ": <not known>";
    }

    throw new ControlException(ERR_FIREWALL, "Firewall error. " + errorMessage + ".");
  }

  private void sendSocks4Fallback() throws ControlException {
    // first attempt a plain socks 4 connect
    try {
      // Plain SOCKS 4 is tried first; ERR_FIREWALL, raised when the name does not resolve locally,
      // switches to SOCKS 4a, where the proxy resolves the name, and any other error is rethrown.
      sendSocks4Connect();
    }
    catch (ControlException ex) {

      if (ex.errorCode != ERR_FIREWALL) {
        throw ex;
      }

      //socks4 connect failed, using socks4a
      byte[] creds = StringUtil.toBytes(firewall.user);
      byte[] remoteIP = toSocksAddress(remoteHost);
      int iLen = remoteIP.length;

      byte[] buffer = new byte[8 + creds.length + 1 + (iLen - 2) + 1];
      buffer[0] = 4; //version
      buffer[1] = 1; //connect
      buffer[2] = (byte) (remotePort >> 8);
      buffer[3] = (byte) (remotePort & 0xff);
      buffer[4] = 0;
      buffer[5] = 0;
      buffer[6] = 0;
      buffer[7] = 1;
      System.arraycopy(creds, 0, buffer, 8, creds.length);
      buffer[8 + creds.length] = 0;
      System.arraycopy(remoteIP, 2, buffer, 9 + creds.length, iLen - 2);
      buffer[buffer.length - 1] = 0;

      connection.sendBytes(buffer);
    }
  }

  //socks 5

  private void sendSocks5Methods() throws ControlException {
    // SOCKS 5 greeting: version 5 offering two methods, 0 for no authentication and 2 for user
    // name and password. onConnectResult sets a 2-byte read length for the version and chosen
    // method in the reply.
    byte[] buffer = new byte[4];
    buffer[0] = 5;
    buffer[1] = 2;
    buffer[2] = 0;
    buffer[3] = 2;
    connection.sendBytes(buffer);
  }

  private void sendSocks5Auth() throws ControlException {
    byte[] username = StringUtil.toBytes(firewall.user);
    byte[] password = StringUtil.toBytes(firewall.password);
    // User name and password subnegotiation: version 1, user length, user, password length,
    // password, each length a single byte, so 3 plus both lengths in total.
    byte[] buffer = new byte[3 + username.length + password.length];

    buffer[0] = 1; //protocol subnegotiation
    buffer[1] = (byte) username.length;
    System.arraycopy(username, 0, buffer, 2, username.length);
    buffer[2 + username.length] = (byte) password.length;
    System.arraycopy(password, 0, buffer, 3 + username.length, password.length);
    connection.sendBytes(buffer);
  }

  private byte[] toSocksAddress(String text) {
    int pos = 1;
    StringTokenizer st = new StringTokenizer(text, ".");
    byte[] buffer = new byte[5];
    buffer[0] = 1;

    while (st.hasMoreTokens()) {
      try {
        if (pos <= 4) {
          buffer[pos++] = (byte) Integer.parseInt(st.nextToken());
          continue;
        }

        pos = 6;
      }
      catch (NumberFormatException ex) {
        pos = 6;
        continue;
      }
      break;
    }

    //dns name
    if (pos == 1 || pos == 6) {
      byte len = (byte) text.length();
      buffer = new byte[len + 2];
      buffer[0] = 3;
      buffer[1] = len;
      System.arraycopy(StringUtil.toBytes(text), 0, buffer, 2, len);
    }

    return buffer;
  }

  private void sendSocks5Connect() throws ControlException {
    // A null pendingHost means no address is being assembled. The 5-byte read length takes the
    // reply's version, status, reserved byte, address type and first address byte, which
    // readSocks5Address needs to size the rest.
    pendingHost = null;

    connection.setMaxReadLength(5);

    // In listener mode the stored addresses are cleared and a BIND is sent; readSocks5Bind fills
    // localHost from the first reply and remoteHost from the second.
    if (firewallListener) {
      remoteHost = "";
      remotePort = 0;
      localHost = "";
      localPort = 0;
      sendSocks5BindAny();
    }
    else {
      sendSocks5ConnectIp();
    }
  }

  private void sendSocks5ConnectIp() throws ControlException {
    byte[] remoteBytes = toSocksAddress(remoteHost);
    int iLen = remoteBytes.length;
    byte[] buffer = new byte[5 + iLen];

    buffer[0] = 5; //version
    buffer[1] = 1; //connect
    buffer[2] = 0; //reserved
    System.arraycopy(remoteBytes, 0, buffer, 3, iLen);
    buffer[3 + iLen] = (byte) (remotePort >> 8);
    buffer[4 + iLen] = (byte) (remotePort & 0xff);
    connection.sendBytes(buffer);
  }

  private void sendSocks5BindAny() throws ControlException {
    // toSocksAddress("") gives 3, 0, so the BIND request is 5, 2, 0, 3, 0, 0, 0: an empty name and
    // port 0.
    byte[] remoteBytes = toSocksAddress("");
    int iLen = remoteBytes.length;
    byte[] buffer = new byte[5 + iLen];

    buffer[0] = 5; //version
    buffer[1] = 2; //bind
    buffer[2] = 0; //reserved
    System.arraycopy(remoteBytes, 0, buffer, 3, iLen);
    buffer[3 + iLen] = 0;
    buffer[4 + iLen] = 0;
    connection.sendBytes(buffer);
  }

  private void readSocks5Address(byte type, byte size) throws ControlException {
    int len;
    String pendingDisplay;

    // Sizes the rest of the reply from the address type and first address byte. IPv4 (type 1)
    // needs three more octets and two port bytes, 5; a name (type 3) uses the byte as its length,
    // so a 10-byte name needs 12; IPv6 (type 4) needs 15 more bytes and the port, 17. Any other
    // type is ERR_FIREWALL.
    switch (type) {
    case 1:
      pendingDisplay = (size & 0xff) + ".";
      len = 5;
      break;

    case 3:
      len = (byte) (size + 2);
      pendingDisplay = "";
      break;

    case 4:
      pendingDisplay = StringUtil.hexByte(size) + ":";
      len = 17;
      break;

    default:
      throw new ControlException(ERR_FIREWALL, "Firewall error. " + StringUtil.toPrintable(statusLine) + ".");
    }

    //pendingHost is parts of the host we have yet to read.
    //if it's null, we aren't waiting for more data.
    if (firewallListener) {
      // The partial address is the first octet plus a dot for IPv4, empty for a name, or the first
      // byte in hex plus a colon for IPv6.
      pendingHost = pendingDisplay;
    }

    // Step 4 routes the next read, of the length set below, to readSocks5Bind.
    step = 4;

    connection.setMaxReadLength(len);
  }

  private void readSocks5Bind(byte[] data) throws ControlException {
    int iLen;

    // Without a pending address the reply ended a plain CONNECT, so the connect completes here.
    if (pendingHost == null) {
      finishFirewallConnect();
      return;
    }

    int pendingPort;

    try {
      if (pendingHost.endsWith(".")) {
        pendingHost += (data[0] & 0xff) + "." + (data[1] & 0xff) + "." + (data[2] & 0xff);
        iLen = 3;
      }
      else if (pendingHost.length() == 0) {
        iLen = data.length - 2;
        pendingHost = StringUtil.toTextRange(data, 0, iLen);
      }
      else {
        iLen = 0;

        while (iLen < 15) {
          pendingHost += StringUtil.hexByte(data[iLen]);

          if (iLen < 14) {
            pendingHost += ":";
          }

          iLen++;
        }
      }

      pendingPort = ((data[iLen] & 0xff) << 8) | (data[iLen + 1] & 0xff);
    }
    catch (Exception ex) {
      throw new ControlException(ERR_FIREWALL, "Firewall error. " + StringUtil.toPrintable(statusLine) + ".");
    }

    // A BIND yields two replies: the first, while localHost is empty, is the address the proxy
    // listens on and returns step to 3 to await the second, which names the peer that connected
    // and completes the connect.
    if (localHost.length() == 0) {
      localHost = pendingHost;
      localPort = pendingPort;
      step = 3;
    }
    else {
      remoteHost = pendingHost;
      remotePort = pendingPort;
      finishFirewallConnect();
    }

    // Cleared so the next reply starts with no partial address.
    pendingHost = null;
  }

  private void handleFirewallReply(byte[] data, boolean isLine) throws ControlException {
    // Advances the SOCKS 5 exchange by step: 1 handles the chosen method, 2 the authentication
    // status, 3 a CONNECT or BIND reply head, 4 the rest of the address. A refusal throws
    // ERR_FIREWALL, which handleDataIn turns into a close.
    switch (step) {
    case 1:
      if (data[1] == 2) //supports username/password
      {
        step = 2;
        sendSocks5Auth();
      }
      else if (data[1] == 0) //does not require authentication
      {
        step = 3;
        sendSocks5Connect();
      }
      else if (data[1] == (byte) 0xFF) //does not support authentication
      {
        // 0xFF means none of the offered methods was acceptable; step is reset here, while any
        // other unexpected method fails with step unchanged.
        step = 0;
        throw new ControlException(ERR_FIREWALL, "Firewall error. Authentication method not accepted by server.");
      }
      else {
        throw new ControlException(ERR_FIREWALL, "Firewall error. Authentication method not accepted by server.");
      }
      break;

    case 2:
      // data[1] is the subnegotiation status; 0 means the credentials were accepted.
      if (data[1] == 0) //authentication succeeded
      {
        step = 3;
        sendSocks5Connect();
      }
      else {
        throw new ControlException(ERR_FIREWALL, "Firewall error. User " + firewall.user + " not accepted.");
      }
      break;

    case 3:
      if (data[1] == 0) {
        // On status 0 the address type at index 3 and the first address byte at index 4 size the
        // rest of the reply.
        readSocks5Address(data[3], data[4]);
      }
      else {
        String errorMessage;

        try {
          // A non-zero status indexes the table by reply code: 5 gives "5: Connection refused".
          // Codes past 8, or negative bytes, read as Unassigned.
          errorMessage = data[1] + ": " + SOCKS_REPLY_MESSAGES[data[1]];
        }
        catch (ArrayIndexOutOfBoundsException ex) {
          errorMessage = data[1] + ": Unassigned";
        }

        throw new ControlException(ERR_FIREWALL, "Firewall error." + errorMessage + ".");
      }
      break;

    case 4:
      readSocks5Bind(data);
      break;

    default:
      break;
    }
  }

  private void applyOptions() {
    // Puts back the stored delimiter, maximum line length and line mode, which the proxy exchange
    // may have changed on the connection.
    connection.setDelimiter(delimiter);
    connection.setMaxReadLength(maxLineLength);
    connection.setLineMode(lineMode);
  }

  //callbacks to TcpConnection

  public void onConnectResult(ControlException ex) {
    // Called when the TCP connect to the target or proxy ends. A failure records the error and
    // reports a failed connect, which sets state IDLE and so ends a blocking wait.
    if (ex != null) {
      notifyStatus("Remote host disconnected.", ex);
      setLastError(ex);
      setConnectResult(ex);
      return;
    }

    if (firewall != null && firewall.firewallType != 0) {
      notifyStatus("Firewall connection complete.", null);
    }

    try {
      if (firewall != null && firewall.firewallType != 0) {
        // Proxy replies are read in raw mode. Type 1 is an HTTP CONNECT tunnel read in
        // LF-delimited pieces, 2 is SOCKS 4 and 4 is SOCKS 4a with 8-byte replies, and 3 is SOCKS
        // 5 starting at step 1 with 2-byte replies; replies then arrive through handleDataIn.
        connection.setLineMode(false);

        switch (firewall.firewallType) {
        case 1: //tunnel
          connection.setDelimiter(LF);
          responseBuffer.clear();
          statusLine = null;
          buildConnectRequest();
          break;

        case 2: //socks 4
          connection.setMaxReadLength(8);
          sendSocks4Connect();
          break;

        case 3: //socks 5
          step = 1;
          connection.setMaxReadLength(2);
          sendSocks5Methods();
          break;

        case 4: //socks 4a
          connection.setMaxReadLength(8);
          sendSocks4Fallback();
          break;
        }
      }
      else {
        // With no proxy the target is already reached, so the connect goes straight on to SSL and
        // the connect result.
        finishFirewallConnect();
      }
    }
    catch (ControlException ex2) {
      // A failure sending the first proxy request is kept as lastError; only a blocking connect is
      // set IDLE here, which ends its wait loop, and close errors are ignored.
      setLastError(ex2);
      if (connectMode == CONNECT_BLOCKING) {
        state = STATE_IDLE;
      }
      try {
        connection.changeConnection(false, false);
      }
      catch (ControlException ex3) {
        //ignore resulting exceptions
      }
    }
  }

  public void handleDataIn(byte[] buffer, boolean lineFlag) {
    // Nothing is processed once lastError is set. While connected, a chunk awaited by
    // readResponse, seen as a null response, is decoded into response and events are paused; other
    // chunks are written to outputStream when one is set. Every connected chunk then goes to the
    // listener's fireDataIn.
    if (super.lastError != null) {
      return;
    }

    if (state == STATE_CONNECTED) {
      if (response == null) {
        response = super.codec.decode(buffer);

        setEventsEnabled(false);
      }
      else {
        try {
          if (outputStream != null) {
            outputStream.write(buffer);
          }
        }
        catch (Exception ex) {
          // A write failure is recorded as lastError, so later chunks are dropped at the top of
          // this method.
          setLastError(ex);
        }
      }

      processReceived(buffer, lineFlag);
    }
    else {
      try {
        // Before the connect completes, incoming bytes are proxy replies and go to the parser for
        // the firewall type.
        if (firewall != null && firewall.firewallType != 0) {
          switch (firewall.firewallType) {
          case 1: //tunnel
            handleHttpProxyReply(buffer, lineFlag);
            break;

          case 2: //socks 4
          case 4: //socks 4a
            handleSocks4Reply(buffer, lineFlag);
            break;

          case 3: //socks 5
            handleFirewallReply(buffer, lineFlag);
            break;
          }
        }
        else {
          // Without a proxy, data can arrive while onRemoteConnected is still finishing. The
          // thread waits on the lock in 100 ms slices until the state becomes CONNECTED, then
          // handles the same bytes as connected data; it gives up if the socket is replaced, as
          // after an SSL switch, or a disconnect begins.
          Socket socket = connection.socket;
          while (socket == connection.socket && state != STATE_DISCONNECTING) {
            LockUtil.waitLock(super.lock, 100);

            if (state == STATE_CONNECTED) {
              handleDataIn(buffer, lineFlag);
              break;
            }
          }
        }
      }
      catch (ControlException ex) {
        // Any parser error closes the socket; a blocking connect is also set idle here so its wait
        // loop ends.
        setLastError(ex);

        if (connectMode == CONNECT_BLOCKING) {
          state = STATE_IDLE;
        }

        try {
          connection.changeConnection(false, false);
        }
        catch (ControlException ex2) {
          //ignore resulting exceptions
        }
      }
    }
  }

  public void onCloseResult(ControlException ex) {
    // Reports a close according to what was under way: while connecting it is a failed connect
    // carrying lastError or ERR_CONNECTION_CLOSED; from connected or disconnecting it is a
    // disconnect carrying lastError, null for a clean close. Nothing is reported when already
    // idle.
    if (ex != null) {
      setLastError(ex);
    }

    handshakeState = HANDSHAKE_DEFAULT;

    if (state == STATE_CONNECTING) {
      setConnectResult((super.lastError == null) ? new ControlException(ERR_CONNECTION_CLOSED, "Could not establish connection.") : super.lastError);
    }
    else if (state != STATE_IDLE) {
      setDisconnectResult(super.lastError);
    }

    if (firewall != null) {
      firewall.active = false;
    }
  }

  /** An error on the open connection: the engine keeps it; the close that follows reports it. */
  public void onDisconnect(ControlException ex) {
    setLastError(ex);
  }

  public void onDisconnectError(ControlException ex) {
    // Errors outside the connected state are ignored on this path.
    if (state == STATE_CONNECTED) {
      onDisconnect(ex);
    }
  }

  public void onClosed() {
    // A close notice while connected is passed to the listener as ready-to-send.
    if (state == STATE_CONNECTED) {
      notifyReadyToSend();
    }
  }

  public void onPartialData(int length, byte[] data) {
  }

  //ssl

  private boolean waitHandshake(int timeout) throws ControlException {
    synchronized (super.lock) {
      // Starts SSL over the current socket and, with a positive timeout, waits until
      // onHandshakeResult or onError marks the handshake completed. A socket that is already SSL
      // returns true at once. Returns whether the connection now uses the SSL socket.
      Socket socket = connection.socket;

      ensureSslSession();
      if (sslSession.isSslSocket(socket)) {
        return true;
      }

      // The plain socket is configured for SSL use and reading is enabled before the session wraps
      // it.
      connection.configureSocket(socket, true);
      connection.setReadEnabled(true);

      Socket sslSocket = sslSession.connect(socket, sslClientMode, false, false, reuseSslSession);

      if (timeout > 0) {
        // The timeout counts seconds: 20 puts the end 20000 ms ahead, and each waitTimeout call
        // gets the milliseconds still left. A disconnect during the wait throws error 32000.
        long end = System.currentTimeMillis() + (timeout * 1000);
        while (handshakeState != HANDSHAKE_COMPLETED) {
          if (state == STATE_IDLE) {
            throw new ControlException(32000, "Remote host disconnected during SSL negotiation.");
          }

          waitTimeout((int) (end - System.currentTimeMillis()));
        }
      }

      return sslSocket == connection.socket;
    }
  }

  //internal operations

  private void finishFirewallConnect() {
    // Runs once the target is reached, directly or through the proxy, and moves on to SSL and the
    // connect result.
    notifyStatus("Remote host connection complete.", null);
    onRemoteConnected();
  }

  private void onRemoteConnected() {
    try {
      // Events stay paused while any handshake runs, so no application data is delivered over the
      // plain socket.
      connection.setEventsEnabled(false);
      boolean continueFlag = true;

      switch (sslStartMode) {
      case SSL_IMPLICIT:

        // Implicit SSL negotiates at once, using timeout only when flushTimer is non-zero,
        // otherwise 20 seconds.
        continueFlag = waitHandshake((flushTimer != 0) ? timeout : SSL_DEFAULT_TIMEOUT);
        break;

      case SSL_EXPLICIT:
        switch (handshakeState) {
          // Explicit SSL in HANDSHAKE_INIT returns without a connect result: the state moves to
          // STARTED and the connection reads CRLF lines with events on. Called in STARTED, the
          // handshake runs; in any other handshake state the connect completes without one.
          case HANDSHAKE_INIT:
            handshakeState = HANDSHAKE_STARTED;
            connection.setDelimiter(CRLF);
            connection.setEventsEnabled(true);
            return;

          case HANDSHAKE_STARTED:
            continueFlag = waitHandshake((flushTimer != 0) ? timeout : SSL_DEFAULT_TIMEOUT);
            break;

          default:
            break;
        }
        break;
      }

      // When the session is in place, the stored options are reapplied, the connect is reported,
      // line mode and the saved event setting are restored, and lock waiters are woken, including
      // a handleDataIn waiting for CONNECTED. A false result leaves the connect unreported here.
      if (continueFlag) {
        applyOptions();
        setConnectResult(null);
        connection.setLineMode(lineMode);
        connection.setEventsEnabled(eventsEnabled);
        LockUtil.notifyLock(super.lock);
      }

    }
    catch (ControlException ex) {
      // A handshake failure reports a failed connect and closes the socket, ignoring close errors.
      setLastError(ex);
      setConnectResult(ex);

      try {
        connection.changeConnection(false, false);
      }
      catch (ControlException ex2) {
        //ignore resulting exceptions
      }
    }
  }

  public void waitForCallbacks() {
    // Used by a non-dispatch thread after queuing a callback: wakes threads waiting on the lock,
    // then waits in 100 ms slices while no error is recorded and eventQueue.hasPending() is false.
    LockUtil.notifyLock(super.lock);

    while (super.lastError == null && !eventQueue.hasPending()) {
      LockUtil.waitLock(super.lock, 100);
    }
  }

  public void abortAndClose() throws ControlException {
    synchronized (super.lock) {
      // Buffered data is discarded before the disconnect; close errors are ignored.
      clearBuffers();

      try {
        changeState(false, false);
      }
      catch (ControlException ex) {
        //ignore resulting exceptions
      }
    }
  }

  //callbacks

  public void logMessage(String message) {
    dispatchLog(message);
  }

  //connection implementation

  public void dispatchLog(String message) {
    // Runs directly when there is no dispatch thread or this is it: the line goes to the cert
    // filter and to the cert sink when each is present. Other threads queue the line and wait.
    if (dispatchThread == null || LockUtil.currentThread() == dispatchThread) {
      if (certFilter != null) {
        certFilter.appendLine(message);
      }

      if (certSink != null) {
        certSink.dispatchLog(message);
      }
    }
    else {
      eventQueue.queueLog(message);
      waitForCallbacks();
    }
  }

  public void onCertificate(byte[] certEncoded, String certEffectiveDate, String certExpirationDate, String certPublicKeyAlgorithm, boolean[] accept) {
    onCertificateCheck(certEncoded, certEffectiveDate, certExpirationDate, certPublicKeyAlgorithm, accept);
  }

  public void onCertificateCheck(byte[] certEncoded, String certEffectiveDate, String certExpirationDate, String certPublicKeyAlgorithm, boolean[] accept) {
    // accept is a one-element in and out flag. acceptAnyServerCert sets it true. Otherwise, with a
    // local certificate whose encoding is non-empty and a flag still false, the encoding is tested
    // against the * pattern by StringUtil.matchesPattern, accepting on a match, and is else
    // compared with the peer's encoding by StringUtil.matchesHost.
    if (dispatchThread == null || LockUtil.currentThread() == dispatchThread) {
      CertificateInfo localCert = getSslLocalCert();

      if (acceptAnyServerCert) {
        accept[0] = true;
      }
      else if (localCert != null) {
        byte[] expectedCert = localCert.getEncodedCertificate();

        if (!accept[0] && expectedCert.length > 0) {
          if (StringUtil.matchesPattern(expectedCert, WILDCARD_PATTERN)) {
            accept[0] = true;
          }
          else {
            accept[0] = StringUtil.matchesHost(expectedCert, certEncoded);
          }
        }
      }

      // A CertFilter, when installed, gets the last word; otherwise the attached sink receives the
      // flag as decided so far and may change it.
      if (certFilter != null) {
        certFilter.matches(certEncoded, certEffectiveDate, certExpirationDate, certPublicKeyAlgorithm, accept);
      }
      else if (certSink != null) {
        certSink.onCertificateCheck(certEncoded, certEffectiveDate, certExpirationDate, certPublicKeyAlgorithm, accept);
      }
    }
    else {
      // Off the dispatch thread the check is queued with the same accept array and this thread
      // waits for callbacks.
      eventQueue.queueCertificate(certEncoded, certEffectiveDate, certExpirationDate, certPublicKeyAlgorithm, accept);
      waitForCallbacks();
    }
  }

  public void onHandshakeResult(ControlException ex) {
    // Success reports status and turns socket reading off; failure records the error, reports the
    // broken connection and disconnects. Either way HANDSHAKE_COMPLETED ends the wait loop in
    // waitHandshake, and a control already CONNECTED reports a successful connect.
    if (dispatchThread == null || LockUtil.currentThread() == dispatchThread) {
      if (ex == null) {
        notifyStatus("SSL handshake complete.", super.lastError);
        connection.setReadEnabled(false);
      }
      else {
        setLastError(ex);
        notifyStatus("SSL connection broken.", super.lastError);

        try {
          changeState(false, false);
        }
        catch (ControlException ex2) {
          //ignore resulting exceptions
        }
      }

      handshakeState = HANDSHAKE_COMPLETED;

      if (state == STATE_CONNECTED) {
        setConnectResult(null);
      }
    }
    else {
      eventQueue.queueHandshake(ex);
      waitForCallbacks();
    }
  }

  public void onError(ControlException ex, Object socketObject, Object socketDetail) {
    if (dispatchThread == null || LockUtil.currentThread() == dispatchThread) {
      // Outcome notices for any socket other than the connection's current one are ignored. The
      // socket in socketDetail replaces the current one; with no error recorded it is configured,
      // reading is disabled and a 2000 ms read timeout is set, otherwise the control disconnects.
      // The handshake is then marked completed, as in onHandshakeResult.
      if (connection.getSocket() == socketObject) {
        if (ex != null) {
          setLastError(ex);
          notifyStatus("SSL connection broken.", super.lastError);
        }
        else {
          notifyStatus("SSL handshake complete.", super.lastError);
        }

        Socket socket = (Socket) socketDetail;
        connection.setSocket(socket);

        if (super.lastError == null) {
          connection.configureSocket(socket, false);

          try {
            connection.setReadEnabled(false);
            socket.setSoTimeout(2000);
          }
          catch (Exception ex2) {
            //ignore resulting exceptions
          }
        }
        else {
          try {
            changeState(false, false);
          }
          catch (ControlException ignore) {
            //ignore resulting exceptions
          }
        }

        handshakeState = HANDSHAKE_COMPLETED;

        if (state == STATE_CONNECTED) {
          setConnectResult(null);
        }
      }
    }
    else {
      eventQueue.queueError(ex, socketObject, socketDetail);
      waitForCallbacks();
    }
  }

  public void notifyStatus(String message, ControlException ex) {
    // Unlike the other callbacks, status is queued only when fireOnMainThread is true and a
    // dispatch thread exists that is not this thread. Otherwise it reaches the listener directly,
    // with code 0 and OK on success or the error's code and message.
    if (!fireOnMainThread || dispatchThread == null || LockUtil.currentThread() == dispatchThread) {
      if (ex == null) {
        notifyConnectionStatus(message, 0, "OK", "");
      }
      else {
        notifyConnectionStatus(message, ex.errorCode, ex.getMessage(), "");
      }
    }
    else {
      eventQueue.queueStatus(message, ex);
      waitForCallbacks();
    }
  }

  public void setConnectResult(ControlException lastError) {
    if (dispatchThread == null || LockUtil.currentThread() == dispatchThread) {
      // null sets CONNECTED and an error sets IDLE; either change ends the blocking loop in
      // changeState. firewall.active follows the outcome.
      state = (lastError == null) ? STATE_CONNECTED : STATE_IDLE;

      if (firewall != null) {
        firewall.active = state == STATE_CONNECTED;
      }

      if (lastError != null) {
        notifyConnected(lastError.errorCode, lastError.getMessage());
      }
      else {
        notifyConnected(0, "OK");
      }
    }
    else {
      eventQueue.queueConnect(lastError);
      waitForCallbacks();
    }
  }

  public void setDisconnectResult(ControlException lastError) {
    if (dispatchThread == null || LockUtil.currentThread() == dispatchThread) {
      // Returns to idle with no handshake progress and an inactive firewall, then sends a status
      // event followed by the disconnected event, with code 0 and OK for a clean close.
      handshakeState = HANDSHAKE_DEFAULT;
      state = STATE_IDLE;
      if (firewall != null) {
        firewall.active = false;
      }
      notifyStatus("Remote host disconnected.", lastError);

      if (lastError != null) {
        notifyDisconnected(lastError.errorCode, lastError.getMessage());
      }
      else {
        notifyDisconnected(0, "OK");
      }
    }
    else {
      eventQueue.queueDisconnect(lastError);
      waitForCallbacks();
    }
  }

  //events

  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    // The intermediary address is passed as an empty string.
    notifyConnectionStatus(connectionEvent, statusCode, description, "");
  }

  /**
   * Trail events are ignored.
   */
  public void firePITrail(int direction, String trail) {
  }

  public void dispatchQueued() {
    // Run by the dispatch thread to deliver callbacks queued by other threads.
    eventQueue.dispatch();
  }

  public void notifyConnected(int statusCode, String description) {
    // Each notify method does nothing when no SocketEventListener is attached.
    if (socketListener != null) {
      socketListener.fireConnected(statusCode, description);
    }
  }

  public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String intermediaryAddr) {
    if (socketListener != null) {
      // The intermediary address is not passed on to the listener.
      socketListener.fireConnectionStatus(connectionEvent, statusCode, description);
    }
  }

  public void processReceived(byte[] text, boolean eol) {
    if (socketListener != null) {
      socketListener.fireDataIn(text, eol);
    }
  }

  public void fireError(int errorCode, String description) {
    if (socketListener != null) {
      socketListener.fireError(errorCode, description);
    }
  }

  public void notifyReadyToSend() {
    if (socketListener != null) {
      socketListener.fireReadyToSend();
    }
  }

  public void notifyDisconnected(int statusCode, String description) {
    if (socketListener != null) {
      socketListener.fireDisconnected(statusCode, description);
    }
  }

  //implementation

  public static int stateOf(ConnectionBase control) {
    // Static accessor the anonymous SSL session classes use to read this control's state in their
    // certificate callbacks.
    return control.state;
  }

  //constants

  public static final int VALUE_0 = 0;
  /**
   * VALUE_0 through VALUE_3 supply the HANDSHAKE_ state values below.
   */
  public static final int VALUE_1 = 1;
  public static final int VALUE_2 = 2;
  public static final int VALUE_3 = 3;
  public static final int VALUE_4 = 4;
  public static final int VALUE_5 = 5;
  /**
   * Error codes carried by ControlException; ERR_FIREWALL (118) marks the proxy negotiation errors
   * raised here.
   */
  public static final int ERR_REMOTE_PORT = 100;
  public static final int ERR_REMOTE_HOST = 101;
  public static final int ERR_CODE_102 = 102;
  public static final int ERR_ALREADY_CONNECTED = 104;
  public static final int ERR_LOCAL_PORT = 106;
  public static final int ERR_LOCAL_HOST = 107;
  public static final int ERR_ILLEGAL_STATE = 211;
  public static final int ERR_CONNECTED = 212;
  public static final int ERR_NO_PRIVATE_KEY = 223;
  public static final int ERR_CODE_112 = 112;
  public static final int ERR_CODE_116 = 116;
  public static final int ERR_CODE_273 = 273;
  public static final int ERR_CODE_276 = 276;
  public static final int ERR_CODE_281 = 281;
  public static final int ERR_CODE_282 = 282;
  public static final int ERR_CODE_135 = 135;
  public static final int ERR_CODE_117 = 117;
  public static final int ERR_CODE_113 = 113;
  public static final int ERR_CODE_109 = 109;
  public static final int ERR_CODE_143 = 143;
  public static final int ERR_CODE_1000 = 1000;
  public static final int ERR_ALREADY_CONNECTING = 1105;
  public static final int ERR_NOT_CONNECTED = 1117;
  public static final int ERR_CODE_1118 = 1118;
  public static final int ERR_CODE_1120 = 1120;
  public static final int ERR_NO_SSL_PROVIDER = 13001;
  public static final int ERR_CODE_13003 = 13003;
  public static final int ERR_CONNECTION_CLOSED = 32000;
  public static final int ERR_FIREWALL = 118;

  /**
   * state moves from IDLE to CONNECTING to CONNECTED, then to DISCONNECTING and back to IDLE;
   * changeState and the connection callbacks write it.
   */
  private static final int STATE_IDLE = 0;
  private static final int STATE_CONNECTING = 1;
  private static final int STATE_CONNECTED = 2;
  private static final int STATE_DISCONNECTING = 3;

  /**
   * Set by changeState from its doBlock argument.
   */
  private static final int CONNECT_BLOCKING = 1;
  private static final int CONNECT_NONBLOCKING = 2;

  /**
   * Values for sslWaitMode and sslStartMode; prepareSslStart maps SSL_WAIT_ALWAYS to SSL_IMPLICIT.
   */
  private static final int SSL_WAIT_ALWAYS = 0;
  private static final int SSL_IMPLICIT = 1;
  private static final int SSL_EXPLICIT = 2;
  private static final int SSL_NONE = 3;

  /**
   * Handshake timeout in seconds, used when flushTimer is zero.
   */
  private static final int SSL_DEFAULT_TIMEOUT = 20;

  /**
   * Indexed by SOCKS 5 reply code; entry 0 is success and has no text.
   */
  private static final String[] SOCKS_REPLY_MESSAGES = {
    "",
    "General SOCKS server failure.",
    "Connection not allowed by ruleset.",
    "Network unreachable.",
    "Host unreachable.",
    "Connection refused.",
    "TTL expired.",
    "Command not supported.",
    "Address type not supported."
  };

  /**
   * Indexed by SOCKS 4 reply code minus 0x5a, so entry 0 is the granted code.
   */
  private static final String[] SOCKS4_REPLY_MESSAGES = {
    "",
    "Request rejected or failed.",
    "Request rejected because SOCKS server cannot connect to identd on the client.",
    "Request rejected because the client program and identd report different user-ids."
  };

  //variables

  private int state = STATE_IDLE;
  /**
   * Values: 0 none, 1 method reply, 2 authentication reply, 3 request reply head, 4 rest of the
   * address.
   */
  private int step = 0; //current socks step
  private int connectMode = 0; //blocking mode

  /**
   * The requested event delivery, kept while not connected and applied when a connect completes.
   */
  public boolean eventsEnabled = true;
  public byte[] delimiter = EMPTY_BYTES;
  /**
   * Maximum read length for a line, 2048 unless changed.
   */
  public int maxLineLength = 2048;
  public boolean lineMode;

  public int remotePort = 0;
  public String remoteHost = "";
  /** remoteHost as it was when the connect began; a firewall exchange may change remoteHost. */
  public String connectHost = "";

  public int localPort = 0;
  public String localHost = "";

  /**
   * Address assembled across SOCKS 5 reads; null when none is pending.
   */
  private String pendingHost = "";

  public TcpConnection connection = null; //tcp connection


  /**
   * Starts as a fresh Endpoint; setFirewall(null) can clear it, which is why readHeader recreates
   * it on demand.
   */
  public Endpoint firewall = new Endpoint();

  /**
   * Extra bytes sent after the CONNECT request headers; empty by default.
   */
  public byte[] firewallData = EMPTY_BYTES;
  private ByteBuffer responseBuffer = new ByteBuffer();
  /**
   * Proxy status line; onConnectResult sets it to null while an HTTP CONNECT reply is awaited.
   */
  private byte[] statusLine = EMPTY_BYTES;
  /**
   * Makes the SOCKS 5 exchange send BIND instead of CONNECT.
   */
  public boolean firewallListener = false;
  /** Set on the data connection of a transfer engine (FtpClient's LocalFileTransfer). */
  public boolean isDataConnection = false;

  /**
   * Holds callbacks raised off the dispatch thread until dispatchQueued runs.
   */
  private EventQueue eventQueue = null;
  private boolean fireOnMainThread = false;

  private static final byte[] WILDCARD_PATTERN = StringUtil.toBytes("*"); //wildcard pattern

  /**
   * Receives connected data chunks not claimed by readResponse.
   */
  public OutputStream outputStream = null;
  public boolean closeStreamAfterTransfer = true;
  /**
   * When true, turning line mode on pauses event delivery.
   */
  public boolean autoPause = true;
  /**
   * Selects fileBytesSent as the bytes-sent count; set by sendFile and cleared by the other sends.
   */
  private boolean fileSendMode = false;
  private int fileBytesSent = 0;

  private SslSession sslSession = null; //holds sslSession object
  public static final int HANDSHAKE_DEFAULT = VALUE_0;
  public static final int HANDSHAKE_INIT = VALUE_1;
  public static final int HANDSHAKE_STARTED = VALUE_2;
  public static final int HANDSHAKE_COMPLETED = VALUE_3;

  /**
   * DEFAULT, INIT and STARTED steer onRemoteConnected; COMPLETED ends the wait in waitHandshake.
   */
  public int handshakeState = HANDSHAKE_DEFAULT;
  /**
   * SSL_NONE by default, so no handshake runs unless the mode is set or a CertSink listener is
   * attached.
   */
  public int sslWaitMode = SSL_NONE;
  public int sslStartMode = SSL_NONE;

  public boolean sslClientMode = true;
  public boolean useDefaultCredentials = false;
  public boolean reuseSslSession = false;
  public boolean acceptAnyServerCert = false;

  private CertSink certSink = null;
  private CertFilter certFilter = null;

  /**
   * Set to null by readResponse to ask for the next chunk and filled by handleDataIn.
   */
  public String response = "";

  private SocketEventListener socketListener = null;

  /**
   * True when the constructor's listener is also a CertSink.
   */
  public boolean sinkAttached = false;
}
