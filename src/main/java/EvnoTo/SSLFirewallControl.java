/*
 * Drives one TCP connection through an optional proxy handshake and optional SSL negotiation, then
 * reports it to a TcpEventListener and an SslEventListener. The proxy can be HTTP CONNECT with
 * Basic, NTLM or Negotiate authorization, or SOCKS 4, 4A or 5. open and connectInternal configure
 * the SocketEngine and start connecting. The engine's callbacks return through onFirewallConnected
 * and onDataIn, which pick a handler by firewall.type and advance firewallStep until
 * onFirewallReady. onRemoteReady then runs the handshake according to effectiveWaitMode, and
 * fireConnected sets state to 2, after which onDataIn feeds transactLine, an output stream and the
 * listener. Events raised off the master thread are queued in pendingEvents and delivered when the
 * master thread calls waitFor or popMasterThread.
 */
package EvnoTo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

public class SSLFirewallControl extends RecordingSession implements SessionSettings, SslEventListener {
  /**
   * Thrown by setRemotePort
   */
  public static final int REMOTE_PORT_LOCKED = 100;
  /**
   * Thrown by setRemoteHost
   */
  public static final int REMOTE_HOST_LOCKED = 101;
  public static final int ERROR_CODE_102 = 102;
  /**
   * Already connected. If you want to reconnect, close the current connection
   * first.
   */
  public static final int ALREADY_CONNECTED = 104;
  /**
   * Thrown by setLocalPort
   */
  public static final int LOCAL_PORT_LOCKED = 106;
  /**
   * Thrown by setLocalHost
   */
  public static final int LOCAL_HOST_LOCKED = 107;
  public static final int ERROR_CODE_109 = 109;
  public static final int ERROR_CODE_112 = 112;
  public static final int ERROR_CODE_113 = 113;
  public static final int ERROR_CODE_116 = 116;
  public static final int ERROR_CODE_117 = 117;
  public static final int ERROR_CODE_135 = 135;
  public static final int ERROR_CODE_143 = 143;
  /**
   * Action impossible in control's present state.
   */
  public static final int ACTION_IMPOSSIBLE_IN_STATE = 211;
  /**
   * Action impossible while connected.
   */
  public static final int ACTION_IMPOSSIBLE_CONNECTED = 212;
  /**
   * SSLCert must have a private key.
   */
  public static final int SSL_CERT_NO_PRIVATE_KEY = 223;
  public static final int ERROR_CODE_276 = 276;
  /**
   * SSLCert must have an X509 certificate.
   */
  public static final int SSL_CERT_NO_X509 = 281;
  public static final int ERROR_CODE_282 = 282;
  public static final int ERROR_CODE_1000 = 1000;
  /**
   * Already connecting. If you want to reconnect, close the current connection
   * first.
   */
  public static final int ALREADY_CONNECTING = 1105;
  /**
   * Action impossible while not connected.
   */
  public static final int NOT_CONNECTED = 1117;
  public static final int ERROR_CODE_1118 = 1118;
  public static final int ERROR_CODE_1120 = 1120;
  /**
   * Cannot find SSL security provider.
   */
  public static final int NO_SSL_PROVIDER = 13001;
  public static final int ERROR_CODE_13003 = 13003;
  /**
   * Connection closed.
   */
  public static final int CONNECTION_CLOSED = 32000;
  /**
   * Firewall error.
   */
  public static final int FIREWALL_ERROR = 118;
  /**
   * Connection is not using a firewall.
   */
  public static final int FIREWALL_NONE = 0;
  /**
   * Connection is using an HTTP tunneling firewall.
   */
  public static final int FIREWALL_HTTP_TUNNEL = 1;
  /**
   * Connection is using a SOCKS 4 firewall.
   */
  public static final int FIREWALL_SOCKS4 = 2;
  /**
   * Connection is using a SOCKS 5 firewall.
   */
  public static final int FIREWALL_SOCKS5 = 3;
  /**
   * Connection is using an HTTP tunneling firewall with NTLM authentication.
   */
  public static final int FIREWALL_HTTP_NTLM = 4;
  /**
   * Connection is using an HTTP tunneling firewall with Negotiate
   * authentication.
   */
  public static final int FIREWALL_HTTP_NTLM_PROXY = 5;
  /**
   * Connection is using a SOCKS 4A firewall.
   */
  public static final int FIREWALL_SOCKS4A = 6;
  public static final int FIREWALL_UNUSED = 7;

  /**
   * Messages indexed directly by the SOCKS 5 reply code: code 1 gives "General SOCKS server
   * failure.", code 5 gives "Connection refused.", and slot 0 is the success code, so it stays
   * empty.
   */
  private static final String[] SOCKS5_ERRORS = {"", "General SOCKS server failure.",
      "Connection not allowed by ruleset.", "Network unreachable.", "Host unreachable.", "Connection refused.",
      "TTL expired.", "Command not supported.", "Address type not supported."};
  /**
   * Messages indexed by the SOCKS 4 reply code minus 90: 91 gives "Request rejected or failed."
   * and 93 the user-id mismatch text; 90 is success and is never looked up.
   */
  private static final String[] SOCKS4_ERRORS = {"", "Request rejected or failed.",
      "Request rejected because SOCKS server cannot connect to identd on the client.",
      "Request rejected because the client program and identd report different user-ids."};

  /**
   * Connection state read by isClosed, isConnecting, isConnected2 and isDisconnecting: 0 closed, 1
   * connecting, 2 connected, 3 disconnecting. Most setters refuse changes unless it is 0 or 3, and
   * fireConnected and fireDisconnected are what move it to 2 or back to 0.
   */
  private int state = 0;
  /**
   * Position in the current proxy handshake. The SOCKS 5 and NTLM handlers switch on it, and
   * connectInternal zeroes it for each new connection.
   */
  private int firewallStep = 0;
  /**
   * 1 when connectInternal was asked for timeouts and so blocks in a doEvents loop until state
   * changes; 2 when it returns at once. Error paths set state to 0 only in mode 1, which is what
   * ends that loop.
   */
  private int connectMode = 0;
  /**
   * Requested automatic reading, pushed to the engine only while connected and restored by
   * onRemoteReady once the connection is reported up.
   */
  public boolean autoRead = true;
  /**
   * End-of-line marker handed to engine.setEol, both when connected and again by applySSLSettings
   * after a proxy handshake has replaced it with its own framing.
   */
  public byte[] sslSessionData = ByteConstants.EMPTY_BYTES;
  /**
   * Line length requested by the caller; applySSLSettings restores it after the proxy code has set
   * fixed SOCKS reply sizes on the engine.
   */
  public int maxLineLength = 2048;
  public boolean singleLineMode;
  public int remotePort = 0;
  public String remoteHost = "";
  public int localPort = 0;
  public String localHost = "";
  /**
   * Address text being assembled from a SOCKS 5 BIND reply. null means the reply's address is not
   * wanted; sendSocks5Connect sets it to null and handleSocks5Address replaces it only in listener
   * mode.
   */
  private String resolvedAddress = "";
  public SocketEngine engine = null;
  public String domain = "";
  /**
   * Created on first use by generateNtlmToken; the other NTLM helpers return an empty string while
   * it is still null.
   */
  private AvPair ntlmAuth = null;
  public boolean useSystemSSPI = false;
  public String kerberosSPN = "";
  public FirewallSettings firewall = new FirewallSettings();
  public byte[] firewallData = ByteConstants.EMPTY_BYTES;
  /**
   * Collects the partial pieces of one incoming line, for the HTTP NTLM handshake and for
   * transactLine, and is cleared once each line is complete.
   */
  private ByteBuilder lineBuffer = new ByteBuilder();
  /**
   * In plain HTTP tunnel mode it holds the proxy's status line while it is read. In NTLM or
   * Negotiate mode it holds the challenge text taken from Proxy-Authenticate headers.
   */
  private ByteBuilder proxyBuffer = new ByteBuilder();
  /**
   * Body length announced by the proxy's 407 or 401 reply; step 3 of handleHttpProxyResponse skips
   * that many bytes before answering the challenge.
   */
  private int contentLength = 0;
  private int bytesRead = 0;
  /**
   * Status line of the HTTP tunnel reply. null means it has not been read yet, which is how
   * handleHttpProxyReply tells the status line from the header lines after it.
   */
  private byte[] firewallResponse = ByteConstants.EMPTY_BYTES;
  public boolean firewallListener = false;
  /**
   * Queue of events raised on a non-master thread; the master thread drains it in waitFor and
   * popMasterThread.
   */
  private PendingEvents pendingEvents = null;
  /**
   * When true, fireConnectionStatus queues its event for the master thread like the other events
   * do; when false, connection-status events are delivered on the calling thread.
   */
  private boolean fireStatusOnMainThread = false;
  /**
   * Encoded value that, stored as clientCertificate, makes fireSSLServerAuthentication accept any
   * server certificate.
   */
  private static final byte[] ASTERISK_BYTES = StringUtil.getBytes("*");
  /**
   * When set, connected data that arrives outside a transactLine call is written here as well as
   * passed to the listener.
   */
  public OutputStream outputStream = null;
  public boolean closeStreamAfterTransfer = true;
  /**
   * Read only by setSingleLineMode: while true, enabling single-line mode also switches automatic
   * reading off.
   */
  public boolean closeOnTransferEnd = true;
  /**
   * Set by sendFile and cleared by sendStream and sendDataRange. While set, getBytesAvailable
   * reports fileBytesSent instead of the engine's byte count.
   */
  private boolean fileMode = false;
  private int fileBytesSent = 0;
  /**
   * Created lazily by ensureSSLProvider, trying the JSSE provider first and the native one second;
   * it stays null while super.sslDisabled is set.
   */
  private SSLProvider sslProvider = null;
  public String sslProviderName = "*";
  /**
   * Used on the receiving side of certificate checks: it becomes the provider's trustedCert, and
   * fireSSLServerAuthentication accepts a server certificate that matches its encoding, or any
   * certificate when that encoding equals ASTERISK_BYTES.
   */
  public StoredCertificate clientCertificate = null;
  /**
   * Local certificate given to the provider for the handshake; setProgressListener accepts it only
   * with a private key and an X509 certificate.
   */
  public StoredCertificate sslCert = null;
  public static final int STATE_NONE = 0;
  public static final int STATE_PENDING = 1;
  public static final int STATE_WAITING = 2;
  public static final int STATE_DONE = 3;
  /**
   * Handshake progress, moving through the STATE_ values: onRemoteReady moves PENDING to WAITING,
   * and the negotiation callbacks set DONE, which ends the wait loop in isJdkAtLeast.
   */
  public int waitState = 0;
  /**
   * How SSL starts once the remote side is reached, read through effectiveWaitMode: 1 negotiates
   * at once, 2 uses the PENDING and WAITING steps in onRemoteReady, and any other value skips SSL.
   * onReadyToSend also holds back ready-to-send events in mode 1 until the handshake is done.
   */
  public int waitMode = 3;
  /**
   * Copy of waitMode taken by updateWaitMode at each connect, with 0 mapped to 1, so a waitMode of
   * 0 negotiates SSL at once.
   */
  public int effectiveWaitMode = 3;
  public boolean sslClientMode = true;
  public boolean useDefaultCredentials = false;
  public boolean reuseSSLSession = false;
  public boolean acceptAnyServerCert = false;
  private SslEventListener eventListener = null;
  private StatusLog statusLog = null;
  /**
   * The last line read by transactLine. null means a line is awaited, and onDataIn then stores the
   * next complete line here instead of writing to outputStream.
   */
  public String responseLine = "";
  private TcpEventListener tcpListener = null;
  /**
   * Set by attachEventTarget, and read by the constructor to choose waitMode 0 for
   * SslEventListener targets.
   */
  public boolean isSSLListener = false;
  /** A server connection asks the client for its certificate (the daemon's SSLAuthenticateClients). */
  public boolean sslAuthenticateClients = false;

  /**
   * Builds a control with no pre-existing socket; the engine opens its own socket on connect.
   */
  public SSLFirewallControl(Object attachTo, Object firewallControlRef) {
    this(attachTo, null, firewallControlRef);
  }

  public SSLFirewallControl(Object attachTo, Socket attachSock, Object firewallControlRef) {
    super(firewallControlRef);
    attachEventTarget(attachTo);
    if (isSSLListener) {
      // isSSLListener was set by attachEventTarget just above, so a target that implements
      // SslEventListener starts with waitMode 0, which updateWaitMode turns into immediate
      // negotiation.
      waitMode = 0;
    }
    // The queue must exist before the engine, because the engine's callbacks can lead to the fire
    // methods that queue into it.
    pendingEvents = new PendingEvents(this);
    // Each engine callback is forwarded to this control: connect completion to
    // onFirewallConnected, socket close to onConnectFailed, incoming data to onDataIn, errors to
    // onSSLError, writability to onReadyToSend and notifications to onSSLStatusCode.
    engine = new SocketEngine(this, attachSock, firewallControlRef) {
      private final SSLFirewallControl owner = SSLFirewallControl.this;

      public void onConnect(ControlException e) {
        owner.onFirewallConnected(e);
      }

      public void onDisconnect(ControlException e) {
        owner.onConnectFailed(e);
      }

      public void onDataIn(byte[] b, boolean e) {
        owner.onDataIn(b, e);
      }

      public void onError(ControlException e) {
        owner.onSSLError(e);
      }

      public void onReadyToSend() {
        owner.onReadyToSend();
      }

      public void onNotify(int code, byte[] text) {
        owner.onSSLStatusCode(code, text);
      }
    };
    // An attached socket is already connected, so the remote endpoint is read from it to keep
    // getters and proxy requests consistent.
    if (attachSock != null) {
      /* initialize remoteHost and remotePort */
      remoteHost = ConnectionLock.remoteHostOf(attachSock);
      remotePort = ConnectionLock.remotePortOf(attachSock);
    }
  }

  /**
   * A target can implement both listener interfaces and then receives both kinds of event.
   * isSSLListener is overwritten on each call, so it reflects only the latest target.
   */
  public void attachEventTarget(Object to) {
    if (to instanceof TcpEventListener) {
      this.tcpListener = (TcpEventListener) to;
    }
    if (to instanceof SslEventListener) {
      this.eventListener = (SslEventListener) to;
    }
    isSSLListener = to instanceof SslEventListener;
  }

  public void setReleased(boolean released) {
    // Only the first release closes the connection; errors from the close are ignored, so
    // releasing never fails because of the socket.
    if (released && !super.released) {
      try {
        connectInternal(false, false);
      } catch (Exception ignored) {
        // pass
      }
    }
    super.setReleased(released);
  }

  /**
   * Gets or sets one named property. A get returns the value as text; a set applies the value and
   * returns an empty string. Several names map to differently named members: SSLProvider to
   * getHostName and setHostName, SSLCipherStrength to getPort and setPort, SSLEnabledProtocols to
   * getTimeoutMillis and setTimeoutMillis, and SSLSecurityFlags to getMode and setMode. Names not
   * listed are passed to super.config.
   */
  public String config(ConfigProperty prop) throws ControlException {
    if (prop.is("Domain")) {
      if (prop.isGet) {
        return domain;
      }
      domain = prop.value;
    } else if (prop.is("LocalHost")) {
      if (prop.isGet) {
        return getLocalHost();
      }
      setLocalHost(prop.value);
    } else if (prop.is("LocalPort")) {
      if (prop.isGet) {
        return "" + getLocalPort();
      }
      setLocalPort(prop.intValue());
    } else if (prop.is("FirewallData")) {
      if (prop.isGet) {
        return StringUtil.toText(firewallData);
      }
      setFirewallDataBytes(StringUtil.getBytes(prop.value));
    } else if (prop.is("FirewallListener")) {
      if (prop.isGet) {
        return "" + firewallListener;
      }
      setFirewallListener(prop.boolValue());
    } else if (prop.is("SingleLineMode")) {
      if (prop.isGet) {
        return "" + singleLineMode;
      }
      setSingleLineMode(prop.boolValue());
    } else if (prop.is("TcpNoDelay")) {
      if (prop.isGet) {
        return "" + isTcpNoDelay();
      }
      setTcpNoDelay(prop.boolValue());
    } else if (prop.is("InBufferSize")) {
      if (prop.isGet) {
        return "" + getInBufferSize();
      }
      setInBufferSize(prop.intValue());
    } else if (prop.is("OutBufferSize")) {
      if (prop.isGet) {
        return "" + getOutBufferSize();
      }
      setOutBufferSize(prop.intValue());
    } else if (prop.is("MaxLineLength")) {
      if (prop.isGet) {
        return "" + maxLineLength;
      }
      setMaxLineLength(prop.intValue());
    } else if (prop.is("hf13FireConnectionStatusFromMainThread")) {
      if (prop.isGet) {
        return "" + fireStatusOnMainThread;
      }
      fireStatusOnMainThread = prop.boolValue();
    } else if (prop.is("HF12FireFromMasterThread")) {
      if (prop.isGet) {
        return "" + useMasterThread;
      }
      useMasterThread = prop.boolValue();
    } else if (prop.is("UseIPv6")) {
      if (prop.isGet) {
        return "" + isUseIPv6();
      }
      setUseIPv6(prop.boolValue());
    } else if (prop.is("SSLProtocol") || prop.is("SSLContextProtocol")) {
      if (prop.isGet) {
        return getSSLProtocol();
      }
      setSSLProtocol(prop.value);
    } else if (prop.is("SSLEnabledCipherSuites")) {
      if (prop.isGet) {
        return getSSLCipherSuites();
      }
      setSSLCipherSuites(prop.value);
    } else if (prop.is("ReuseSSLSession")) {
      if (prop.isGet) {
        return "" + reuseSSLSession;
      }
      reuseSSLSession = prop.boolValue();
    } else if (prop.is("SSLProvider")) {
      if (prop.isGet) {
        return "" + getHostName();
      }
      setHostName(prop.value);
    } else if (prop.is("SSLCipherStrength")) {
      if (prop.isGet) {
        return "" + getPort();
      }
      setPort(prop.intValue());
    } else if (prop.is("SSLEnabledProtocols")) {
      if (prop.isGet) {
        return "" + getTimeoutMillis();
      }
      setTimeoutMillis(prop.intValue());
    } else if (prop.is("SSLSecurityFlags")) {
      if (prop.isGet) {
        return "" + getMode();
      }
      setMode(prop.intValue());
    } else if (prop.is("SSLClientMode")) {
      if (prop.isGet) {
        return "" + isSSLClientMode();
      }
      sslClientMode = prop.boolValue();
    } else if (prop.is("UseDefaultCredentials")) {
      if (prop.isGet) {
        return "" + isReady();
      }
      useDefaultCredentials = prop.boolValue();
    } else if (prop.is("AcceptAnyServerCert")) {
      if (prop.isGet) {
        return "" + acceptAnyServerCert;
      }
      acceptAnyServerCert = prop.boolValue();
    } else if (prop.is("FirewallAutoDetect")) {
      // setFirewall(null) leaves firewall null, so each Firewall* property recreates default
      // settings before reading or writing them.
      if (firewall == null) {
        firewall = new FirewallSettings();
      }
      if (prop.isGet) {
        return "" + firewall.autoDetect;
      }
      firewall.setAutoDetect(prop.boolValue());
    } else if (prop.is("FirewallType")) {
      if (firewall == null) {
        firewall = new FirewallSettings();
      }
      if (prop.isGet) {
        return "" + firewall.type;
      }
      firewall.setType(prop.intValue());
    } else if (prop.is("FirewallHost")) {
      if (firewall == null) {
        firewall = new FirewallSettings();
      }
      if (prop.isGet) {
        return firewall.host;
      }
      firewall.setHost(prop.value);
    } else if (prop.is("FirewallPort")) {
      if (firewall == null) {
        firewall = new FirewallSettings();
      }
      if (prop.isGet) {
        return "" + firewall.port;
      }
      firewall.setPort(prop.intValue());
    } else if (prop.is("FirewallUser")) {
      if (firewall == null) {
        firewall = new FirewallSettings();
      }
      if (prop.isGet) {
        return firewall.user;
      }
      firewall.setUser(prop.value);
    } else if (prop.is("FirewallPassword")) {
      if (firewall == null) {
        firewall = new FirewallSettings();
      }
      if (prop.isGet) {
        return firewall.password;
      }
      firewall.setPassword(prop.value);
    } else if (prop.is("FirewallAuthorization")) {
      if (firewall == null) {
        firewall = new FirewallSettings();
      }
      if (prop.isGet) {
        return firewall.authorization;
      }
      firewall.setAuthorization(prop.value);
    } else if (prop.is("CloseStreamAfterTransfer")) {
      if (prop.isGet) {
        return "" + closeStreamAfterTransfer;
      }
      closeStreamAfterTransfer = prop.boolValue();
    } else if (prop.is("UseSystemSSPI")) {
      if (prop.isGet) {
        return "" + useSystemSSPI;
      }
      useSystemSSPI = prop.boolValue();
    } else if (prop.is("KerberosSPN")) {
      if (prop.isGet) {
        return kerberosSPN;
      }
      kerberosSPN = prop.value;
    } else {
      return super.config(prop);
    }
    return "";
  }

  public void setUseIPv6(boolean val) {
    engine.setUseIPv6(val);
  }

  public boolean isUseIPv6() {
    return engine.isUseIPv6();
  }

  /**
   * Queued events are dispatched only once no master thread remains, so they run on the thread
   * that is unwinding.
   */
  public void popMasterThread() {
    super.popMasterThread();
    if (super.masterThread == null) {
      this.pendingEvents.dispatch();
    }
  }

  /**
   * The finally block runs even when the wait times out or fails, so the master thread still
   * drains queued events and calls onWaitDone on every exit from the wait.
   */
  public void waitFor(int timeOut) throws ControlException {
    try {
      super.waitFor(timeOut);
    } finally {
      if (ConnectionLock.currentThread() == super.masterThread) {
        this.pendingEvents.dispatch();
        onWaitDone();
      }
    }
  }

  /**
   * The change reaches the engine only while connected; otherwise applySSLSettings passes
   * singleLineMode on when the connection comes up.
   */
  public void setSingleLineMode(boolean singleLine) {
    synchronized (super.lock) {
      this.singleLineMode = singleLine;
      if (singleLine && closeOnTransferEnd) {
        setAutoRead(false);
      }
      if (state == 2) {
        engine.setSingleLineMode(singleLine);
      }
    }
  }

  /**
   * Chooses a SOCKS 5 BIND instead of CONNECT in sendSocks5Connect. It may only change while
   * closed or disconnecting.
   */
  public void setFirewallListener(boolean listenMode) throws ControlException {
    synchronized (super.lock) {
      if (state != 0 && state != 3) {
        throw new ControlException(ACTION_IMPOSSIBLE_IN_STATE, "Action impossible in control's present state.");
      }
      this.firewallListener = listenMode;
    }
  }

  public void initStatusLog() {
    statusLog = new StatusLog();
  }

  /**
   * Relies on initStatusLog having been called first; statusLog starts null.
   */
  public String getStatusText() {
    return statusLog.getText();
  }

  public void setWaitMode(int waitMode) throws ControlException {
    synchronized (super.lock) {
      if (state == 1 || state == 2) {
        throw new ControlException(ACTION_IMPOSSIBLE_CONNECTED, "Action impossible while connected.");
      }
      this.waitMode = waitMode;
    }
  }

  /**
   * Called by connectInternal at the start of each connection, so a waitMode change takes effect
   * on the next connect.
   */
  public void updateWaitMode() {
    effectiveWaitMode = (waitMode == 0 ? 1 : waitMode);
  }

  public boolean isConnected() {
    return isConnected2();
  }

  public boolean isReady() {
    return useDefaultCredentials;
  }

  public boolean isLocalReuse() {
    return false;
  }

  public void startSSLDefault() throws ControlException {
    startSSLHandshake();
  }

  /**
   * Switches the engine back to the provider's socket while the engine is suspended, then sets a
   * 100 ms read timeout on that socket and marks the handshake as not started.
   */
  public void abortSSL() throws ControlException {
    engine.setSuspended(true);
    engine.setSocket(sslProvider.socket);
    engine.setSuspended(false);
    try {
      sslProvider.socket.setSoTimeout(100);
    } catch (Exception ignored) {
      // pass
    }
    waitState = STATE_NONE;
  }

  /**
   * The timeout is super.timeoutSetting while a deadline is running, otherwise 20; isJdkAtLeast
   * treats it as seconds.
   */
  public void startSSLHandshake() throws ControlException {
    startSSLWithTimeout(super.deadline != 0 ? super.timeoutSetting : 20);
  }

  /**
   * Runs the SSL handshake on an established connection. If the handshake throws, the connection
   * is closed (close errors ignored) and the original exception is rethrown, so a failed StartSSL
   * never leaves a half-negotiated socket open.
   */
  public void startSSLWithTimeout(int timeout) throws ControlException {
    synchronized (super.lock) {
      if (!isConnected2()) {
        throw new ControlException(ACTION_IMPOSSIBLE_IN_STATE,
            "StartSSL can only be invoked while the control is connected.");
      }
      try {
        isJdkAtLeast(timeout);
      } catch (ControlException ex) {
        try {
          connectInternal(false, false);
        } catch (ControlException ignored) {
          // pass
        }
        throw ex;
      }
    }
  }

  /**
   * Returns false only when super.sslDisabled is set; otherwise it returns true with sslProvider
   * created, or throws NO_SSL_PROVIDER. Any Throwable from the JSSE provider's creation is
   * swallowed so the native provider can be tried next.
   */
  private boolean ensureSSLProvider() throws ControlException {
    if (super.sslDisabled) {
      return false;
    }
    if (sslProvider == null) {
      try {
        sslProvider = new JsseSSLProvider(this, super.lock) {

          public void onServerAuthentication(byte[] b, String e, String aa, String bb, boolean[] cc) {
            synchronized (lock) {
              // Certificate checks are forwarded only while connecting or connected; a callback
              // arriving after close does nothing.
              if (SSLFirewallControl.getState(SSLFirewallControl.this) == 1
                  || SSLFirewallControl.getState(SSLFirewallControl.this) == 2) {
                SSLFirewallControl.this.onSSLServerAuthentication(b, e, aa, bb, cc);
              }
            }
          }

          public void onStatus(String e) {
            synchronized (lock) {
              SSLFirewallControl.this.onSSLStatusMessage(e);
            }
          }

          public void onNegotiationDone(ControlException e, Object s, Object t) {
            synchronized (lock) {
              SSLFirewallControl.this.onSSLNegotiationDone(e, s, t);
            }
          }
        };
      } catch (Throwable ignored) {
        // pass
      }
    }
    if (sslProvider == null) {
      try {
        sslProvider = new NativeSSLProvider(this, super.lock) {

          public void onServerAuthentication(byte[] b, String e, String aa, String bb, boolean[] cc) {
            synchronized (lock) {
              if (SSLFirewallControl.getState(SSLFirewallControl.this) == 1
                  || SSLFirewallControl.getState(SSLFirewallControl.this) == 2) {
                SSLFirewallControl.this.onSSLServerAuthentication(b, e, aa, bb, cc);
              }
            }
          }

          public void onStatus(String e) {
            synchronized (lock) {
              SSLFirewallControl.this.onSSLStatusMessage(e);
            }
          }

          public void onNegotiationDone(ControlException e, Object s, Object t) {
            synchronized (lock) {
              SSLFirewallControl.this.onSSLNegotiationDone(e, s, t);
            }
          }
        };
      } catch (Throwable ex) {
        throw new ControlException(NO_SSL_PROVIDER, "Cannot find SSL security provider.");
      }
    }
    return true;
  }

  /**
   * Stores the value as the provider's cipherStrength, creating the provider first; it does
   * nothing when SSL is disabled.
   */
  public void setPort(int value) throws ControlException {
    if (ensureSSLProvider()) {
      sslProvider.cipherStrength = value;
    }
  }

  public int getPort() {
    return sslProvider != null ? sslProvider.cipherStrength : 0;
  }

  public void setSSLProtocol(String sslProtocol) throws ControlException {
    if (ensureSSLProvider()) {
      sslProvider.setProtocol(sslProtocol);
    }
  }

  public String getSSLProtocol() {
    return (sslProvider != null ? sslProvider.protocol : "");
  }

  public void setSSLCipherSuites(String sslCipherSuites) throws ControlException {
    if (ensureSSLProvider()) {
      sslProvider.setCipherSuites(sslCipherSuites);
    }
  }

  public String getSSLCipherSuites() {
    return (sslProvider != null ? sslProvider.getCipherSuites() : "*");
  }

  /**
   * Stores the value as the provider's enabledProtocols, creating the provider first.
   */
  public void setTimeoutMillis(int value) throws ControlException {
    if (ensureSSLProvider()) {
      sslProvider.enabledProtocols = value;
    }
  }

  public int getTimeoutMillis() {
    return sslProvider != null ? sslProvider.enabledProtocols : 0;
  }

  public void setMode(int value) {
  }

  public int getMode() {
    return 0;
  }

  public StoredCertificate getProviderCert() {
    return sslProvider != null ? sslProvider.serverCert : null;
  }

  public StoredCertificate getProgressListener() {
    return sslCert;
  }

  /**
   * Validates the certificate before storing it, so the handshake never gets a certificate without
   * a private key or an X509 part. null is stored without checks.
   */
  public void setProgressListener(StoredCertificate value) {
    if (value != null) {
      if (!value.hasPrivateKey()) {
        throw new ControlException(SSL_CERT_NO_PRIVATE_KEY, "SSLCert must have a private key.");
      }
      if (value.getX509Certificate() == null) {
        throw new ControlException(SSL_CERT_NO_X509, "SSLCert must have an X509 certificate.");
      }
    }
    sslCert = value;
  }

  /**
   * Always stores the normalized name. Only a non-empty name creates the provider and passes the
   * name on to it.
   */
  public void setHostName(String hostName) throws ControlException {
    synchronized (super.lock) {
      sslProviderName = StringUtil.normalize(hostName);
      if (hostName.length() > 0) {
        if (ensureSSLProvider()) {
          sslProvider.setProviderName(hostName);
        }
      }
    }
  }

  /**
   * Prefers the live provider's name; before a provider exists it returns the stored
   * sslProviderName.
   */
  public String getHostName() {
    return (sslProvider != null ? sslProvider.providerName : sslProviderName);
  }

  public void setSecure(boolean value) {
  }

  public boolean isSecure() {
    return false;
  }

  /**
   * Only a fully closed control (state 0) may take over an existing socket.
   */
  public void attachSocket(Socket sock) throws ControlException {
    synchronized (super.lock) {
      if (state != 0) {
        throw new ControlException(ACTION_IMPOSSIBLE_IN_STATE, "Action impossible in control's present state.");
      }
      engine.attach((Object) sock);
    }
  }

  /**
   * The setters throw while a connection is in progress, so a connect during connecting fails with
   * REMOTE_HOST_LOCKED before open is reached.
   */
  public void connect(String host, int port) throws ControlException {
    setRemoteHost(host);
    setRemotePort(port);
    open(true);
  }

  public void disconnect() throws ControlException {
    open(false);
  }

  /**
   * Resets the timing, waits for one complete line, and releases the master thread afterwards when
   * events are synchronized, even if the wait throws.
   */
  public String sendLineAndWait() throws ControlException {
    synchronized (super.lock) {
      if (state != 2) {
        throw new ControlException(NOT_CONNECTED, "Action impossible while not connected.");
      }
      reset();
      try {
        return transactLine();
      } finally {
        if (synchronizeEvents) {
          popMasterThread();
        }
      }
    }
  }

  /**
   * Setting responseLine to null signals onDataIn to gather the next complete line. Turning
   * automatic reading on starts the reads, and onDataIn turns it off again once the line is
   * stored. If the connection drops while waiting, the stored lastError is thrown, or
   * CONNECTION_CLOSED when there is none.
   */
  public String transactLine() throws ControlException {
    if (state != 2) {
      throw new ControlException(NOT_CONNECTED, "Action impossible while not connected.");
    }
    responseLine = null;
    lineBuffer.clear();
    lineBuffer.setEncoding(super.textEncoding.getName());
    setAutoRead(true);
    while (responseLine == null) {
      if (!isConnected2()) {
        throw (super.lastError == null ? new ControlException(CONNECTION_CLOSED, "Connection closed.") : super.lastError);
      }
      doEvents();
    }
    return responseLine;
  }

  public void sendBytes(byte[] text) throws ControlException {
    sendData(text);
  }

  /**
   * Appends CRLF and encodes with the control's text encoding, so the receiver sees one complete
   * line.
   */
  public void sendLine(String text) throws ControlException {
    sendData(super.textEncoding.encode(text + "\r\n"));
  }

  /**
   * Stores a clone so later changes to the caller's object do not affect a connection; if cloning
   * throws, the caller's object is kept as is. active is cleared until fireConnected marks the
   * proxy as in use. null removes the proxy.
   */
  public void setFirewall(FirewallSettings value) throws ControlException {
    synchronized (super.lock) {
      if (state != 0 && state != 3) {
        throw new ControlException(ACTION_IMPOSSIBLE_IN_STATE, "Action impossible in control's present state.");
      }
      if (value != null) {
        try {
          this.firewall = (FirewallSettings) value.clone();
        } catch (Exception pt) {
          this.firewall = value;
        }
        this.firewall.active = false;
      } else {
        this.firewall = null;
      }
    }
  }

  /**
   * Copies count bytes starting at index, so the caller may reuse its array. null stores an empty
   * array. sendHttpConnect and sendHttpConnectWithAuth send these bytes after their header lines.
   */
  public void setFirewallDataRange(byte[] b, int index, int count) throws ControlException {
    synchronized (super.lock) {
      if (state != 0 && state != 3) {
        throw new ControlException(ACTION_IMPOSSIBLE_IN_STATE, "Action impossible in control's present state.");
      }
      if (b == null) {
        firewallData = ByteConstants.EMPTY_BYTES;
      } else {
        firewallData = new byte[count];
        System.arraycopy(b, index, firewallData, 0, count);
      }
    }
  }

  public void setFirewallDataBytes(byte[] b) throws ControlException {
    setFirewallDataRange(b, 0, b == null ? 0 : b.length);
  }

  public void setLocalHost(String host) throws ControlException {
    synchronized (super.lock) {
      if (state != 0 && state != 3) {
        throw new ControlException(LOCAL_HOST_LOCKED, "Cannot change the LocalHost at this time. A connection is in progress.");
      }
      this.localHost = host;
      engine.setLocalHost(StringUtil.normalize(host));
    }
  }

  /**
   * While connected, a non-empty localHost wins, which is where a SOCKS 5 BIND reply stores the
   * proxy-side address; otherwise the engine's local address is returned.
   */
  public String getLocalHost() {
    synchronized (super.lock) {
      if (state == 2 && localHost.length() > 0) {
        return localHost;
      }
      return engine.getLocalHost();
    }
  }

  public void setLocalPort(int port) throws ControlException {
    synchronized (super.lock) {
      if (state != 0 && state != 3) {
        throw new ControlException(LOCAL_PORT_LOCKED, "Cannot change the LocalPort at this time. A connection is in progress.");
      }
      engine.setLocalPort(port);
    }
  }

  /**
   * Same rule as getLocalHost: a non-zero localPort set from a SOCKS 5 BIND reply wins while
   * connected.
   */
  public int getLocalPort() {
    synchronized (super.lock) {
      if (state == 2 && localPort != 0) {
        return localPort;
      }
      return engine.getLocalPort();
    }
  }

  public void setRemoteHost(String host) throws ControlException {
    synchronized (super.lock) {
      if (state != 0 && state != 3) {
        throw new ControlException(REMOTE_HOST_LOCKED, "Cannot change the RemoteHost at this time. A connection is in progress.");
      }
      this.remoteHost = StringUtil.normalize(host);
    }
  }

  public void setRemotePort(int port) throws ControlException {
    synchronized (super.lock) {
      if (state != 0 && state != 3) {
        throw new ControlException(REMOTE_PORT_LOCKED, "Cannot change the RemotePort at this time. A connection is in progress.");
      }
      this.remotePort = port;
    }
  }

  public void reset() {
    super.reset();
    waitState = STATE_NONE;
  }

  /**
   * extTimeout is true when a timeout is configured and no deadline is running yet. In that case
   * this call resets the timing itself, then clears super.deadline and releases the master thread
   * when done, so a call made while a deadline is already running leaves that deadline alone.
   * Opening while connecting or connected throws before anything changes.
   */
  public void open(boolean val) throws ControlException {
    synchronized (super.lock) {
      boolean extTimeout = (super.timeoutSetting > 0) && (super.deadline == 0);
      if (val) {
        if (state == 1) {
          throw new ControlException(ALREADY_CONNECTING,
              "Already connecting. If you want to reconnect, close the current connection first.");
        } else if (state == 2) {
          throw new ControlException(ALREADY_CONNECTED, "Already connected. If you want to reconnect, close the current connection first.");
        }
        if (extTimeout) {
          reset();
        } else {
          waitState = STATE_NONE;
        }
      }

      try {
        connectInternal(val, super.timeoutSetting != 0);
      } finally {
        if (extTimeout) {
          super.deadline = 0L;
          if (synchronizeEvents) {
            popMasterThread();
          }
        }
      }
    }
  }

  /**
   * With a proxy, the engine dials the proxy's host and port, and remoteHost and remotePort are
   * sent later inside the proxy request. Closing a control that is already closed only makes sure
   * the engine is disconnected. If the engine refuses the change, state is set to 0 before
   * rethrowing.
   */
  public void connectInternal(boolean val, boolean timeouts) throws ControlException {
    if (val) {
      updateWaitMode();
      if ((firewall != null) && (firewall.type != FIREWALL_NONE)) {
        engine.setRemoteHost(this.firewall.host);
        engine.setRemotePort(this.firewall.port);
      } else {
        engine.setRemoteHost(this.remoteHost);
        engine.setRemotePort(this.remotePort);
      }
      if (statusLog != null) {
        statusLog.clear();
      }
      state = 1;
      firewallStep = 0;
      lineBuffer.clear();
      setLastError((Exception) null);
      engine.setAutoRead(true);
    } else {
      if (state == 0) {
        engine.setConnected(false, false);
        return;
      }
      state = 3;
    }
    connectMode = (timeouts ? 1 : 2);
    int oldState = state;
    try {
      engine.setConnected(val, timeouts);
    } catch (ControlException ex) {
      state = 0;
      throw ex;
    }
    // blocking mode: process events until the state changes
    if (connectMode == 1) {
      while (oldState == state) {
        try {
          doEvents();
        } catch (ControlException ex) {
          state = 0;
          engine.setConnected(false, false);
          throw ex;
        }
      }
    }
  }

  public boolean isClosed() {
    return (state == 0);
  }

  public boolean isConnecting() {
    return (state == 1);
  }

  public boolean isConnected2() {
    return (state == 2);
  }

  public boolean isDisconnecting() {
    return (state == 3);
  }

  public void setAutoRead(boolean auto) {
    synchronized (super.lock) {
      this.autoRead = auto;
      if (state == 2) {
        engine.setAutoRead(this.autoRead);
      }
    }
  }

  public void setSslSessionData(byte[] value) {
    synchronized (super.lock) {
      this.sslSessionData = StringUtil.copy(value);
      if (state == 2) {
        engine.setEol(sslSessionData);
      }
    }
  }

  public void setSSLSessionConfig(byte[] sessionData, int maxLineLength, boolean singleLineMode) {
    synchronized (super.lock) {
      boolean autoread = this.autoRead;
      this.setAutoRead(false);
      setSslSessionData(sessionData);
      this.setMaxLineLength(maxLineLength);
      this.setSingleLineMode(singleLineMode);
      this.setAutoRead(autoread);
    }
  }

  public void setSSLSessionDataRange(byte[] b, int index, int count) {
    setSslSessionData(StringUtil.copyRange(b, index, count));
  }

  /**
   * The file is always closed after sending. A missing or unreadable file is reported as error 303
   * with the underlying message.
   */
  public void sendFile(String fileName) throws ControlException {
    try {
      fileMode = true;
      fileBytesSent = 0;
      sendStreamInternal(new FileInputStream(fileName), true);
    } catch (IOException ioe) {
      String msg = "Could not open file: " + ControlException.messageOf(ioe);
      throw new ControlException(303, msg);
    }
  }

  public void sendStream(InputStream inputStream) throws ControlException {
    fileMode = false;
    sendStreamInternal(inputStream, closeStreamAfterTransfer);
  }

  /**
   * Reads chunks of the out-buffer size and sends each under the lock, until read returns 0 or
   * less. Each chunk is checked against the connection state, so a drop during the transfer throws
   * NOT_CONNECTED. Read failures become error 305. The stream is closed afterwards when close is
   * true, and errors from closing are ignored.
   */
  public void sendStreamInternal(InputStream strm, boolean close) throws ControlException {
    int count;
    try {
      boolean extTimeout = super.timeoutSetting > 0 && super.deadline == 0;
      if (extTimeout) {
        reset();
      }
      try {
        byte[] buf = new byte[getOutBufferSize()];
        count = -1;
        while ((count = strm.read(buf, 0, buf.length)) > 0) {
          synchronized (super.lock) {
            sendChunked(buf, 0, count, 1);
            if (fileMode) {
              fileBytesSent += count;
            }
          }
        }
      } finally {
        if (extTimeout) {
          super.deadline = 0L;
          if (synchronizeEvents) {
            popMasterThread();
          }
        }
      }
    } catch (IOException ioe) {
      throw new ControlException(305, "Cannot read from stream: " + ControlException.messageOf(ioe));
    } finally {
      try {
        if (close && strm != null) {
          strm.close();
        }
      } catch (IOException ignored) {
        // pass
      }
    }
  }

  public void disconnectQuietly() {
    try {
      connectInternal(false, false);
    } catch (ControlException ignored) {
      // pass
    }
  }

  /**
   * Passes the bytes straight to engine.sendImmediate without the connection-state check and
   * timeout handling of sendDataRange.
   */
  public void sendRawBytes(byte[] b) throws ControlException {
    if (b != null && b.length > 0) {
      engine.sendImmediate(b);
    }
  }

  public void sendData(byte[] b) throws ControlException {
    if (!(b == null || b.length == 0)) {
      sendDataRange(b, 0, b.length);
    }
  }

  /**
   * Any explicit send ends file mode, so getBytesAvailable goes back to the engine's count. A null
   * array or a zero count returns before the state check, so it does not throw even when not
   * connected.
   */
  public void sendDataRange(byte[] b, int index, int count) throws ControlException {
    fileMode = false;
    if (!(b == null || count == 0)) {
      synchronized (super.lock) {
        if (state != 2) {
          throw new ControlException(NOT_CONNECTED, "Action impossible while not connected.");
        }
        boolean extTimeout = (super.timeoutSetting > 0) && (super.deadline == 0);
        if (extTimeout) {
          reset();
        }
        try {
          engine.send(b, index, count);
        } finally {
          if (extTimeout) {
            super.deadline = 0;
            if (synchronizeEvents) {
              popMasterThread();
            }
          }
        }
      }
    }
  }

  /**
   * Splits the range into pieces of at most chunkSize bytes and checks the connection before each
   * piece. For example, 150000 bytes with 65536-byte chunks go out as 65536, 65536 and 18928.
   */
  public void sendChunks(byte[] b, int index, int count, int flags, int chunkSize) throws ControlException {
    synchronized (super.lock) {
      while (count > 0) {
        if (state != 2) {
          throw new ControlException(NOT_CONNECTED, "Action impossible while not connected.");
        }
        int n = count > chunkSize ? chunkSize : count;
        engine.sendWithFlags(b, index, n, flags);
        count -= n;
        index += n;
      }
    }
  }

  public void sendBytesWithFlag(byte[] b, int flags) throws ControlException {
    sendChunks(b, 0, b.length, flags, 65536);
  }

  public void sendChunked(byte[] b, int index, int count, int flags) throws ControlException {
    sendChunks(b, index, count, flags, 65536);
  }

  /**
   * Reports 0 when not connected. During sendFile it reports the bytes read from the file so far
   * rather than the engine's count.
   */
  public int getBytesAvailable() {
    synchronized (super.lock) {
      if (state != 2) {
        return 0;
      }
      return fileMode ? fileBytesSent : engine.getByteCount();
    }
  }

  public void setMaxLineLength(int maxLineLength2) {
    synchronized (super.lock) {
      maxLineLength = maxLineLength2;
      engine.setLineLength(maxLineLength2);
    }
  }

  public void setReuseAddress(boolean reuse) throws ControlException {
    synchronized (super.lock) {
      engine.setReuseAddress(reuse);
    }
  }

  public boolean isSocketOpen() {
    return engine.socketOpen;
  }

  public void setKeepAlive(boolean keepAlive) throws ControlException {
    synchronized (super.lock) {
      engine.setKeepAlive(keepAlive);
    }
  }

  public boolean isReuseAddress() {
    return engine.isReuseAddress();
  }

  public void setTcpNoDelay(boolean noDelay) throws ControlException {
    synchronized (super.lock) {
      engine.setTcpNoDelay(noDelay);
    }
  }

  public boolean isTcpNoDelay() {
    return engine.tcpNoDelay;
  }

  public void setSocketFlag(boolean val) throws ControlException {
    synchronized (super.lock) {
      engine.setSocketFlag(val);
    }
  }

  public boolean isReadyToClose() {
    return engine.readyToClose;
  }

  public void setInBufferSize(int size) throws ControlException {
    synchronized (super.lock) {
      engine.setInBufferSize(size);
    }
  }

  public int getInBufferSize() {
    return engine.inBufferSize;
  }

  public void setOutBufferSize(int size) throws ControlException {
    synchronized (super.lock) {
      engine.setOutBufferSize(size);
    }
  }

  public int getOutBufferSize() {
    return engine.outBufferSize;
  }

  public void setTimeoutSetting(int value) {
    super.setTimeoutSetting(value);
  }

  /**
   * Builds the tunnel request: a CONNECT line for remoteHost:remotePort over HTTP/1.0, plus a
   * Basic Proxy-Authorization header when firewall.authorization is non-empty. firewallData
   * follows unchanged, and ByteConstants.LINE_END ends the request.
   */
  private void sendHttpConnect() throws ControlException {
    StringBuffer strmData = new StringBuffer("CONNECT ");
    strmData.append(remoteHost).append(":");
    strmData.append(remotePort).append(" ");
    strmData.append("HTTP/1.0").append("\r\n");
    String data = strmData.toString();
    String auth = firewall.authorization;
    if (auth.length() > 0) {
      data = data
          + "Proxy-Authorization: Basic " + auth + "\r\n";
    }
    engine.sendPacket(StringUtil.getBytes(data.toString()));
    if (firewallData.length > 0) {
      engine.sendPacket(firewallData);
    }
    engine.sendPacket(ByteConstants.LINE_END);
  }

  /**
   * Called once per line of the proxy reply. Until the status line is stored, pieces collect in
   * proxyBuffer and the complete line, minus a trailing CR (byte 13), becomes firewallResponse.
   * Later header lines are ignored until the blank line, when the status code decides success.
   */
  private void handleHttpProxyReply(byte[] packet, boolean isComplete) throws ControlException {
    if (firewallResponse == null) {
      /* Store HTTP response status line */
      if (isComplete) {
        proxyBuffer.appendRange(packet, 0, packet.length);
        int len = proxyBuffer.length;
        if (proxyBuffer.byteAt(len - 1) == 13) {
          len = len - 1;
        }
        firewallResponse = proxyBuffer.slice(0, len);
      } else {
        proxyBuffer.append(packet);
      }
    } else {
      // A complete empty line, or one starting with CR, marks the end of the reply headers.
      if (isComplete && (packet.length == 0 || packet[0] == '\r')) {
        try {
          // In "HTTP/1.0 200 Connection established" index 9 holds the first digit of the status
          // code, so any 2xx passes and, for example, "HTTP/1.0 407 ..." fails. A status line
          // shorter than ten characters throws IndexOutOfBoundsException, which is reported as the
          // same FIREWALL_ERROR.
          if (firewallResponse[9] == '2') {
            onFirewallReady();
          } else {
            throw new ControlException(FIREWALL_ERROR,
                "Firewall error. " + StringUtil.toText(firewallResponse) + ".");
          }
        } catch (IndexOutOfBoundsException ioobe) {
          throw new ControlException(FIREWALL_ERROR,
              "Firewall error. " + StringUtil.toText(firewallResponse) + ".");
        }
      }
    }
  }

  /**
   * Type 4 uses the NTLM scheme; every other type that reaches here, in practice type 5, uses
   * Negotiate.
   */
  private String getAuthScheme() {
    if (this.firewall.type == 4) {
      return "NTLM";
    } else {
      return "Negotiate";
    }
  }

  /**
   * Decodes the Base64 challenge, lets ntlmAuth build the next token and returns it
   * Base64-encoded. Both the control's domain field and the domain argument are passed on; the
   * callers here pass remoteHost as the argument. A null token gives "". Line breaks in the
   * encoded text are removed so the token fits on one header line. Any failure becomes a
   * ControlException with code 0.
   */
  public String generateNtlmToken(String scheme, String username, String password, String domain, String chal) {
    if (ntlmAuth == null) {
      ntlmAuth = new AvPair(false, useSystemSSPI);
    }
    try {
      byte[] cba = StringUtil.decodeBase64(StringUtil.toAsciiBytes(chal));
      cba = ntlmAuth.createToken(scheme, username, this.domain, password, domain, cba);
      if (cba == null) {
        return "";
      }
      String token = StringUtil.getString(StringUtil.encodeBase64(cba));
      return token.replaceAll("\r\n", "");
    } catch (Exception e) {
      throw new ControlException(0, ControlException.messageOf(e));
    }
  }

  /**
   * Base64-decodes the challenge and passes it to ntlmAuth.acceptChallenge with the flags. The
   * boolean array lets the callee report a flag back to the caller. Returns "" before any token
   * has been generated.
   */
  public String generateNtlmResponse(String challenge, int flags, boolean[] hasQmark) {
    if (ntlmAuth == null) {
      return "";
    }
    try {
      byte[] cba = StringUtil.decodeBase64(StringUtil.toAsciiBytes(challenge));
      cba = ntlmAuth.acceptChallenge(cba, flags, hasQmark);
      return StringUtil.getString(StringUtil.encodeBase64(cba));
    } catch (Exception e) {
      throw new ControlException(0, ControlException.messageOf(e));
    }
  }

  /**
   * Has ntlmAuth process the raw message bytes from offset and returns the result Base64-encoded
   * on one line.
   */
  public String generateNtlmMessage(byte[] ntlm, int offset, boolean throwOnError) {
    if (ntlmAuth == null) {
      return "";
    }
    try {
      ntlm = ntlmAuth.processMessage(ntlm, offset, throwOnError);
      String token = StringUtil.getString(StringUtil.encodeBase64(ntlm));
      return token.replaceAll("\r\n", "");
    } catch (Exception e) {
      throw new ControlException(0, ControlException.messageOf(e));
    }
  }

  /**
   * First passes the challenge to generateNtlmResponse. It then builds a message of byte 1, three
   * zero bytes and the domain's bytes; for example, a 6-byte domain gives a 10-byte message. That
   * message goes to generateNtlmMessage.
   */
  public String buildNtlmAuthRequest(String challenge, String domain) {
    if (ntlmAuth == null) {
      return "";
    }
    boolean[] hasQmark = new boolean[1];
    generateNtlmResponse(challenge, 0, hasQmark);
    byte[] ntlmRequest = StringUtil.getBytes(domain);
    byte[] ntlmRequest2 = new byte[4 + ntlmRequest.length];
    ntlmRequest2[0] = 1;
    System.arraycopy(ntlmRequest, 0, ntlmRequest2, 4, ntlmRequest.length);
    return generateNtlmMessage(ntlmRequest2, 0, true);
  }

  /**
   * Opens the NTLM or Negotiate exchange. The first token is made from an empty challenge and sent
   * in a keep-alive CONNECT request. Step 1 then expects the proxy's status line.
   */
  private void sendHttpConnectWithAuth() throws ControlException {
    String strAuth = generateNtlmToken(getAuthScheme(), this.firewall.user, this.firewall.password, this.remoteHost, "");
    String data = "CONNECT " + this.remoteHost + ":" + this.remotePort + " " + "HTTP/1.0"
        + "\r\n" + "Proxy-Authorization: " + getAuthScheme() + " " + strAuth + "\r\n"
        + "Proxy-Connection: Keep-Alive" + "\r\n" + "\r\n";
    engine.sendPacket(StringUtil.getBytes(data.toString()));
    if (this.firewallData.length > 0) {
      engine.sendPacket(this.firewallData);
    }
    firewallStep = 1;
  }

  /**
   * Runs the authenticated CONNECT exchange one reply line at a time, keyed by firewallStep. Step
   * 1 reads the first status line, step 2 its headers and step 3 its body. Step 4 reads the status
   * of the second CONNECT and step 5 skips the remaining headers until the blank line completes
   * the tunnel. Partial lines only accumulate in lineBuffer.
   */
  private void handleHttpProxyResponse(byte[] packet, boolean isComplete) {
    lineBuffer.append(packet);
    if (!isComplete) {
      return;
    }
    String line = "";
    int pos = 0;
    int firewallError = 0;
    String httpStatus = "";
    String statusDesc = "";
    switch (firewallStep) {
      case 1: // Response first line
        line = lineBuffer.text();
        pos = line.indexOf(" ");
        int pos2 = line.indexOf(" ", pos + 1);
        // For "HTTP/1.0 407 Proxy Authentication Required" the first space is at 8 and the second
        // at 12, so httpStatus is "407" and statusDesc "Proxy Authentication Required".
        httpStatus = line.substring(pos + 1, pos2);
        statusDesc = line.substring(pos2 + 1);
        firewallError = Integer.parseInt(httpStatus);
        // 401 or 407 means a challenge follows in the headers. Any 2xx means the proxy accepted
        // the first request, so the handler skips to the blank line. Anything else closes the
        // connection, raises an error event and throws.
        if (firewallError == 401 || firewallError == 407) {
          lineBuffer.clear();
          firewallStep = 2;
        } else if (firewallError / 100 == 2) {
          lineBuffer.clear();
          firewallStep = 5;
        } else {
          connectInternal(false, false);
          fireError(FIREWALL_ERROR, line);
          statusDesc = "Firewall error: " + firewallError + " " + statusDesc;
          throw new ControlException(FIREWALL_ERROR, statusDesc);
        }
        break;
      case 2: // Response remaining lines
        line = lineBuffer.text();
        String fieldName = HeaderParser.extractName(line);
        String fieldVal = HeaderParser.extractValue(line);
        if (fieldName.equalsIgnoreCase("Content-Length")) {
          contentLength = Integer.parseInt(fieldVal);
          bytesRead = 0;
        } else if (fieldName.equalsIgnoreCase("Proxy-Authenticate")) {
          String authStr = getAuthScheme();
          // Only a value that starts with this control's scheme and a space, case-insensitively,
          // is used. For example, "NTLM TlRMTVNT..." leaves "TlRMTVNT..." appended as the
          // challenge, while a header for another scheme is skipped.
          if (fieldVal.length() > authStr.length() + 1 && fieldVal.regionMatches(true, 0, authStr + " ", 0, authStr.length() + 1)) {
            fieldVal = fieldVal.substring(authStr.length() + 1);
            proxyBuffer.appendText(fieldVal);
          }
        }
        // The blank line ends the headers. With no body, step 3 is entered at once by recursion so
        // the answer goes out without waiting for more data.
        if (isComplete && packet.length == 0) {
          firewallStep = 3;
          if (contentLength == 0) {
            lineBuffer.clear();
            handleHttpProxyResponse(ByteConstants.EMPTY_BYTES, true);
          }
        }
        lineBuffer.clear();
        break;
      case 3: // read till content-length bytes are read.
        // Each body line arrives without its line end, so 2 bytes are added per line. A body
        // announced as 10 bytes that arrives as one 8-byte line counts as 10 and completes.
        bytesRead += packet.length + 2;
        lineBuffer.clear();
        if (bytesRead >= contentLength) {
          // Answers with a token built from the collected challenge, sent in a second keep-alive
          // CONNECT request, and resets the body counters.
          String strAuth = generateNtlmToken(getAuthScheme(), this.firewall.user, this.firewall.password, this.remoteHost, proxyBuffer.text());
          String str = "CONNECT " + remoteHost + ":" + remotePort + " " + "HTTP/1.0"
              + "\r\n" + "Proxy-Authorization: " + getAuthScheme() + " " + strAuth + "\r\n"
              + "Proxy-Connection: Keep-Alive" + "\r\n" + "\r\n";
          engine.sendPacket(StringUtil.getBytes(str));
          contentLength = bytesRead = 0;
          firewallStep = 4;
        }
        break;
      case 4: // server response status line..
        line = lineBuffer.text();
        pos = line.indexOf(" ");
        pos2 = line.indexOf(" ", pos + 1);
        httpStatus = line.substring(pos + 1, pos2);
        statusDesc = line.substring(pos2 + 1);
        // Only a 2xx status on the second reply is accepted. Otherwise the connection is closed,
        // the collected challenge text is raised as an error event, and the method throws.
        if (httpStatus.charAt(0) != '2') {
          connectInternal(false, false);
          fireError(FIREWALL_ERROR, proxyBuffer.text());
          statusDesc = "Firewall error: " + httpStatus + " " + statusDesc;
          throw new ControlException(FIREWALL_ERROR, statusDesc);
        }
        lineBuffer.clear();
        firewallStep = 5;
        break;
      case 5: // Read till blank line
        lineBuffer.clear();
        if (isComplete && packet.length == 0) {
          onFirewallReady();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Sends a SOCKS 4 CONNECT. A host that is not a dotted IPv4 address is resolved first, and
   * remoteHost is replaced by the result; a failed lookup throws FIREWALL_ERROR. The request is
   * version 4, command 1, the port high byte first, four address bytes, the firewall user and a
   * closing zero byte. For example, port 443 becomes 0x01 0xBB.
   */
  private void sendSocks4Connect() throws ControlException {
    byte[] address = toSocksAddress(remoteHost);
    if (address[0] != 1) {
      try {
        remoteHost = ConnectionLock.resolve(remoteHost, isUseIPv6());
        address = toSocksAddress(remoteHost);
      } catch (Exception ex) {
        throw new ControlException(FIREWALL_ERROR, "Firewall error. Only resolved ip addresses are accepted.");
      }
    }
    byte[] authentication = StringUtil.getBytes(firewall.user);
    byte[] message = new byte[9 + authentication.length];
    message[0] = 4; // protocol version (socks4)
    message[1] = 1; // command code (establish a TCP/IP stream connection)
    message[2] = (byte) (remotePort >> 8); // high byte of port num
    message[3] = (byte) (remotePort & 0xFF); // low byte of port num
    System.arraycopy(address, 1, message, 4, 4); // 4-byte ip address
    System.arraycopy(authentication, 0, message, 8, authentication.length);
    message[message.length - 1] = 0;
    engine.sendPacket(message);
  }

  /**
   * The engine reads a fixed 8-byte reply, and only byte 1 is examined: 90 completes the tunnel,
   * and any other code throws with its message.
   */
  private void handleSocks4Reply(byte[] packet, boolean isComplete) throws ControlException {
    String errStr;
    if (packet[1] == 90) {
      // connection successfully established
      onFirewallReady();
    } else {
      try {
        // Codes outside 91 to 93, such as 95, are caught as out of range and reported as "<not
        // known>".
        errStr = packet[1] + ": " + SOCKS4_ERRORS[packet[1] - 90];
      } catch (ArrayIndexOutOfBoundsException e) {
        errStr = packet[1] + ": <not known>";
      }
      throw new ControlException(FIREWALL_ERROR, "Firewall error. " + errStr + ".");
    }
  }

  private void sendSocks4aConnect() throws ControlException {
    // It would be simple to just always send a socks4a request. This
    // checks, however, to see if we have to.
    try {
      sendSocks4Connect();
    } catch (ControlException ex) {
      if (ex.errorCode != FIREWALL_ERROR) {
        throw ex;
      }
      byte[] auth = StringUtil.getBytes(firewall.user);
      byte[] ip = toSocksAddress(remoteHost);
      int len = ip.length;
      // toSocksAddress returns a type byte and a length byte ahead of the name, so len - 2 is the
      // name's length. For "example.com" that is 11, making 8 + user + 1 + 11 + 1 bytes.
      byte[] packet = new byte[8 + auth.length + 1 + (len - 2) + 1];
      packet[0] = 4; // protocol version (socks4)
      packet[1] = 1; // command code (establish a TCP/IP stream connection)
      packet[2] = (byte) (remotePort >> 8); // high byte of port num
      packet[3] = (byte) (remotePort & 0xFF); // low byte of port num
      packet[4] = packet[5] = packet[6] = 0;
      packet[7] = 1; // version 4a.
      System.arraycopy(auth, 0, packet, 8, auth.length);
      packet[8 + auth.length] = 0;
      System.arraycopy(ip, 2, packet, 9 + auth.length, len - 2);
      packet[packet.length - 1] = 0;
      engine.sendPacket(packet);
    }
  }

  /**
   * Offers two methods, none (0) and username/password (2). The engine was set to read a 2-byte
   * answer, whose byte 1 handleSocks5Response uses to choose between them.
   */
  private void sendSocks5Greeting() throws ControlException {
    byte[] packet = new byte[4];
    packet[0] = 5; // protocol version (socks5)
    packet[1] = 2; // # of authentication methods supported
    packet[2] = 0; // no authentication required
    packet[3] = 2; // username/password authentication
    engine.sendPacket(packet);
  }

  /**
   * Username/password sub-negotiation: version 1, user length, user bytes, password length,
   * password bytes. For user "bob" and password "pw" that is 1, 3, "bob", 2, "pw": 8 bytes.
   */
  private void sendSocks5Auth() throws ControlException {
    byte[] auth = StringUtil.getBytes(firewall.user);
    byte[] pass = StringUtil.getBytes(firewall.password);
    byte[] packet = new byte[3 + auth.length + pass.length];
    packet[0] = 1; // subnegotiation version.
    packet[1] = (byte) auth.length;
    System.arraycopy(auth, 0, packet, 2, auth.length);
    packet[2 + auth.length] = (byte) pass.length;
    System.arraycopy(pass, 0, packet, 3 + auth.length, pass.length);
    engine.sendPacket(packet);
  }

  private byte[] toSocksAddress(String hostname) {
    StringTokenizer st = new StringTokenizer(hostname, ".");
    byte[] res = new byte[5];
    res[0] = 1;
    int i = 1;
    while (st.hasMoreTokens()) {
      try {
        if (i <= 4) {
          res[i++] = (byte) Integer.parseInt(st.nextToken());
        } else {
          i = 6;
          break;
        }
      } catch (NumberFormatException e) {
        i = 6;
        break;
      }
    }
    // not a dotted IPv4 address: send it as a domain name
    if (i == 1 || i == 6) {
      byte len = (byte) hostname.length();
      res = new byte[2 + len];
      res[0] = 3;
      res[1] = len;
      System.arraycopy(StringUtil.getBytes(hostname), 0, res, 2, len);
    }
    return res;
  }

  private void sendSocks5Connect() throws ControlException {
    // null tells writeBytes to ignore the reply's bound address for CONNECT. A 5-byte read covers
    // version, reply code, reserved byte, address type and the first address byte, which
    // handleSocks5Address needs to know how much follows.
    resolvedAddress = null;
    engine.setLineLength(5);
    // In listener mode the local and remote endpoints are cleared so the BIND replies can fill
    // them: writeBytes uses the empty localHost to recognise the first reply.
    if (firewallListener) {
      localHost = "";
      localPort = 0;
      remoteHost = "";
      remotePort = 0;
      sendSocks5Bind();
    } else {
      sendSocks5Command();
    }
  }

  /**
   * CONNECT request: version 5, command 1, reserved 0, the address field from toSocksAddress and
   * the port high byte first. An IPv4 target gives a 10-byte packet.
   */
  private void sendSocks5Command() throws ControlException {
    byte[] ip = toSocksAddress(remoteHost);
    int len = ip.length;
    byte[] packet = new byte[5 + len];
    packet[0] = 5; // protocol version (socks5)
    packet[1] = 1; // command code
    packet[2] = 0; // reserved
    System.arraycopy(ip, 0, packet, 3, len);
    packet[3 + len] = (byte) (remotePort >> 8); //high byte of port num
    packet[4 + len] = (byte) (remotePort & 0xFF); //low byte of port num
    engine.sendPacket(packet);
  }

  /**
   * BIND request with command 2. The empty host gives the domain-type address 3, 0, and the port
   * is zero, so the packet is 7 bytes.
   */
  private void sendSocks5Bind() throws ControlException {
    byte[] ip = toSocksAddress("");
    int len = ip.length;
    byte[] packet = new byte[5 + len];
    packet[0] = 5; // protocol version (socks5)
    packet[1] = 2; // command code
    packet[2] = 0; // reserved
    System.arraycopy(ip, 0, packet, 3, len);
    packet[3 + len] = 0; // zero local port.
    packet[4 + len] = 0;
    engine.sendPacket(packet);
  }

  /**
   * type and length are the address type and the first address byte of a successful reply. The
   * engine's next read size is set to whatever remains: 3 address bytes plus 2 port bytes for
   * IPv4, 15 plus 2 for IPv6, or the name length plus 2 for a host name. Only in listener mode is
   * the known prefix kept as the start of resolvedAddress. An unknown type throws.
   */
  private void handleSocks5Address(byte type, byte length) throws ControlException {
    String stub = "";
    byte readBytes = 4;
    switch (type) {
      case 1: // IPv4
        stub = (length & 0xFF) + ".";
        readBytes = 5;
        break;
      case 4: // IPv6
        stub = StringUtil.toHex(length) + ":";
        readBytes = 17;
        break;
      case 3: // HOSTNAME
        readBytes = (byte) (length + 2);
        break;
      default:
        throw new ControlException(FIREWALL_ERROR, "Firewall error. " + StringUtil.describe(firewallResponse) + ".");
    }
    if (firewallListener) {
      resolvedAddress = stub;
    }
    firewallStep = 4;
    engine.setLineLength(readBytes);
  }

  private void writeBytes(byte[] packet) throws ControlException {
    if (resolvedAddress == null) {
      onFirewallReady();
      return;
    }
    // Address (variable)
    // Port (short)
    int port = 0;
    try {
      int pos;
      if (resolvedAddress.endsWith(".")) {
        pos = 3;
        resolvedAddress = resolvedAddress
            + (packet[0] & 0xff) + "." + (packet[1] & 0xff) + "."
                + (packet[2] & 0xff);
      } else if (resolvedAddress.length() == 0) {
        pos = packet.length - 2;
        resolvedAddress = StringUtil.textOf(packet, 0, pos);
      } else {
        pos = 0;
        // An IPv6 reply has 15 more address bytes after the first one, so pos ends at 15 and the
        // port is read from bytes 15 and 16.
        for (int i = 0; i < 15; i++, pos++) {
          resolvedAddress = resolvedAddress + StringUtil.toHex(packet[i]);
          if (i < 14) {
            resolvedAddress = resolvedAddress + ":";
          }
        }
      }
      int a = packet[pos];
      a = (a & 0xFF) << 8; // signed byte must & to int before shift
      int b = packet[pos + 1];
      b = b & 0xFF;
      port = a | b;
    } catch (Exception e) {
      throw new ControlException(FIREWALL_ERROR, "Firewall error. " + StringUtil.describe(firewallResponse) + ".");
    }
    // Store the resolved address/port based on request.
    if (localHost.length() == 0) {
      localHost = resolvedAddress;
      localPort = port;
      firewallStep = 3;
    } else {
      remoteHost = resolvedAddress;
      remotePort = port;
      onFirewallReady();
    }
    resolvedAddress = null;
  }

  /**
   * Handles each SOCKS 5 reply by firewallStep. Step 1 reads the method choice and step 2 the
   * authentication result. Step 3 reads the CONNECT or BIND reply header, and step 4 its remaining
   * address and port.
   */
  private void handleSocks5Response(byte[] packet, boolean isComplete) throws ControlException {
    switch (firewallStep) {
      case 1: // PARSING AUTHENTICATION METHOD
        if (packet[1] == 2) {
          firewallStep = 2;
          sendSocks5Auth();
        } else if (packet[1] == 0) {
          firewallStep = 3;
          sendSocks5Connect();
        } else if (packet[1] == (byte) (255)) {
          firewallStep = 0;
          throw new ControlException(FIREWALL_ERROR, "Firewall error. Authentication method not accepted by server.");
        } else {
          throw new ControlException(FIREWALL_ERROR, "Firewall error. Authentication method not accepted by server.");
        }
        break;
      case 2: // AUTHENTICATING
        if (packet[1] == 0) {
          firewallStep = 3;
          sendSocks5Connect();
        } else {
          throw new ControlException(FIREWALL_ERROR, "Firewall error. User " + firewall.user + " not accepted.");
        }
        break;
      case 3: // PARSING CONNECT RESPONSE
        if (packet[1] == 0) {
          handleSocks5Address(packet[3], packet[4]); // address type and its first byte
        } else {
          String errStr;
          try {
            // A code beyond the table, such as 9, or a negative byte is reported as "Unassigned".
            errStr = packet[1] + ": " + SOCKS5_ERRORS[packet[1]];
          } catch (ArrayIndexOutOfBoundsException e) {
            errStr = packet[1] + ": Unassigned";
          }
          throw new ControlException(FIREWALL_ERROR, "Firewall error." + errStr + ".");
        }
        break;
      case 4: // PARSING OPTIONAL HOSTNAME
        writeBytes(packet);
        break;
      default:
        break;
    }
  }

  /**
   * Restores the caller's framing on the engine after the proxy handshake changed it, so the first
   * application data is split as configured.
   */
  private void applySSLSettings() {
    engine.setEol(sslSessionData);
    engine.setLineLength(maxLineLength);
    engine.setSingleLineMode(singleLineMode);
  }

  /**
   * Called by the engine when the TCP connect finishes. A failure is reported as a failed connect.
   * On success the record file is opened, and either the connection is ready at once or the
   * engine's framing is set for the proxy and the first proxy request is sent. A failed request
   * stores the error, ends a blocking connect by setting state 0, and closes the socket.
   */
  public void onFirewallConnected(ControlException exc) {
    if (exc != null) {
      fireConnectionStatus("Remote host disconnected.", exc);
      setLastError((Exception) exc);
      fireConnected(exc);
      return;
    }
    openRecordFile();
    try {
      if (firewall == null || firewall.type == FIREWALL_NONE) {
        onFirewallReady();
        return;
      }
      engine.setSingleLineMode(false);
      switch (firewall.type) {
        case FIREWALL_HTTP_TUNNEL:
          engine.setEol(ByteConstants.HTTP_LINE_END);
          proxyBuffer.clear();
          firewallResponse = null;
          sendHttpConnect();
          break;
        case FIREWALL_SOCKS4:
          // An empty end-of-line marker with line length 8 makes the engine deliver the 8-byte
          // SOCKS 4 reply as one packet.
          engine.setEol(ByteConstants.EMPTY_BYTES);
          engine.setLineLength(8);
          sendSocks4Connect();
          break;
        case FIREWALL_SOCKS5:
          firewallStep = 1;
          engine.setEol(ByteConstants.EMPTY_BYTES);
          engine.setLineLength(2);
          sendSocks5Greeting();
          break;
        case FIREWALL_HTTP_NTLM:
        case FIREWALL_HTTP_NTLM_PROXY:
          // Single-line mode makes each reply line arrive as one complete packet, which
          // handleHttpProxyResponse's step logic depends on.
          engine.setSingleLineMode(true);
          proxyBuffer.clear();
          firewallResponse = null;
          sendHttpConnectWithAuth();
          break;
        case FIREWALL_SOCKS4A:
          engine.setEol(ByteConstants.EMPTY_BYTES);
          engine.setLineLength(8);
          sendSocks4aConnect();
          break;
      }
    } catch (ControlException ex) {
      setLastError((Exception) ex);
      if (connectMode == 1) {
        state = 0;
      }
      try {
        engine.setConnected(false, false);
      } catch (ControlException ignored) {
        // pass
      }
    }
  }

  /**
   * Ignores all input once an error is recorded. While connected, data goes to a waiting
   * transactLine, or else to outputStream, and always to the listener. Before that, it goes to the
   * proxy handler for firewall.type. Without a proxy, data that arrives before the connection is
   * reported up is held: the thread waits on the lock in 100 ms slices and redelivers the data
   * once state becomes 2. It gives up if the socket changes or a disconnect starts.
   */
  public void onDataIn(byte[] packet, boolean isComplete) {
    if (super.lastError != null) {
      return;
    }
    if (state == 2) {
      // Single line handling
      if (responseLine == null) {
        lineBuffer.append(packet);
        if (isComplete) {
          responseLine = lineBuffer.toString();
          lineBuffer.clear();
          setAutoRead(false);
        }
      } else {
        try {
          if (outputStream != null) {
            outputStream.write(packet);
          }
        } catch (Exception e) {
          setLastError(e);
        }
      }
      notifyDataIn(packet, isComplete);
    } else {
      try {
        if (firewall == null || firewall.type == FIREWALL_NONE) {
          // wait until the connection is reported as established, then handle the data
          Socket sock = engine.socket;
          int pause = 100;
          while ((sock == engine.socket) && (state != 3)) {
            ConnectionLock.waitOn(super.lock, pause);
            if (state == 2) {
              onDataIn(packet, isComplete);
              return;
            }
          }
          return;
        }

        switch (firewall.type) {
          case FIREWALL_HTTP_TUNNEL:
            handleHttpProxyReply(packet, isComplete);
            break;
          case FIREWALL_SOCKS4:
          case FIREWALL_SOCKS4A:
            handleSocks4Reply(packet, isComplete);
            break;
          case FIREWALL_SOCKS5:
            handleSocks5Response(packet, isComplete);
            break;
          case FIREWALL_HTTP_NTLM:
          case FIREWALL_HTTP_NTLM_PROXY:
            handleHttpProxyResponse(packet, isComplete);
            break;
          default:
            break;
        }

      } catch (ControlException ex) {
        // Same handling as in onFirewallConnected: the error is stored, a blocking connect stops
        // waiting, and the socket is closed.
        setLastError((Exception) ex);
        if (connectMode == 1) {
          state = 0;
        }
        try {
          engine.setConnected(false, false);
        } catch (ControlException ignored) {
        }
      }
    }

  }

  /**
   * Socket-closed callback. While connecting, it reports a failed connect with the stored error or
   * "Could not establish connection." When connected or disconnecting, it reports a disconnect.
   * The proxy is marked inactive either way.
   */
  public void onConnectFailed(ControlException exc) {
    if (exc != null) {
      setLastError((Exception) exc);
    }
    closeRecordFile();
    waitState = STATE_NONE;
    if (state == 1) {
      fireConnected(super.lastError == null ? new ControlException(CONNECTION_CLOSED, "Could not establish connection.") : super.lastError);
    } else if (state != 0) {
      fireDisconnected(super.lastError);
    }
    if (firewall != null) {
      firewall.active = false;
    }
  }

  public void onSSLError(ControlException exc) {
    if (state == 2) {
      fireErrorEvent(exc);
    }
  }

  /**
   * In wait mode 1, ready-to-send is reported only after the handshake has set waitState to
   * STATE_DONE.
   */
  public void onReadyToSend() {
    boolean conn = (state == 2);
    if (waitMode == 1) {
      conn = (waitState == STATE_DONE);
    }
    if (conn) {
      notifyReadyToSend();
    }
  }

  /**
   * Performs the SSL handshake on the engine's socket. It creates the provider if needed and gives
   * it sslCert and clientCertificate. It returns true at once if the socket is already secure.
   * Otherwise it suspends the engine and starts the handshake, asking for a client certificate
   * only in server mode with sslAuthenticateClients set. With wto above 0 it waits up to wto
   * seconds (20 gives 20000 ms) for STATE_DONE or a state change, and a drop to state 0 throws.
   */
  private boolean isJdkAtLeast(int wto) throws ControlException {
    synchronized (super.lock) {
      if (sslProvider == null) {
        setHostName(sslProviderName);
      }
      sslProvider.setCertificate(sslCert);
      sslProvider.trustedCert = clientCertificate;
      Socket sock = engine.socket;
      if (sslProvider.isSecured(sock)) {
        return true;
      }
      engine.setNegotiating(sock, true);
      engine.setSuspended(true);
      sock = sslProvider.startHandshake(sock, sslClientMode, false, !sslClientMode && sslAuthenticateClients, reuseSSLSession);
      if (wto > 0) {
        long timeout = System.currentTimeMillis() + wto * 1000;
        int oldState = state;
        while ((waitState != STATE_DONE) && (state == oldState)) {
          waitFor((int) (timeout - System.currentTimeMillis()));
        }
        if (state == 0) {
          throw new ControlException(CONNECTION_CLOSED, "Remote host disconnected during SSL negotiation.");
        }
      }
      // True when the engine now uses the socket startHandshake returned, which
      // onSSLNegotiationDone installs.
      return sock == engine.socket;
    }
  }

  private void onFirewallReady() {
    if (firewall != null && firewall.type != FIREWALL_NONE) {
      fireConnectionStatus("Firewall connection complete.", null);
    }
    fireConnectionStatus("Remote host connection complete.", null);
    onRemoteReady();
  }

  /**
   * Decides whether SSL must run before the connection is reported up. In mode 1 the handshake
   * runs now. In mode 2 the first call only moves to STATE_WAITING and reads plain lines, and a
   * later call in STATE_WAITING runs the handshake. Other modes skip it. Once ready, the caller's
   * framing is applied, state becomes 2, automatic reading is restored and waiters are woken. A
   * failure reports a failed connect and closes the socket.
   */
  private void onRemoteReady() {
    try {
      engine.setAutoRead(false);
      boolean conn = true;
      switch (effectiveWaitMode) {
        case 1:
          conn = isJdkAtLeast(super.deadline != 0 ? super.timeoutSetting : 20);
          break;
        case 2:
          switch (waitState) {
            case STATE_PENDING:
              waitState = STATE_WAITING;
              engine.setEol(ByteConstants.LINE_END);
              engine.setAutoRead(true);
              return;
            case STATE_WAITING:
              conn = isJdkAtLeast(super.deadline != 0 ? super.timeoutSetting : 20);
              break;
          }
          break;
      }
      if (conn) {
        applySSLSettings();
        fireConnected((ControlException) null);
        engine.setAutoRead(autoRead);
        ConnectionLock.wake(super.lock);
      }
    } catch (ControlException ex) {
      setLastError((Exception) ex);
      fireConnected(ex);
      try {
        engine.setConnected(false, false);
      } catch (ControlException ignored) {
        // pass
      }
    }
  }

  /**
   * Blocks the calling thread, in 20 ms waits, until the master thread has delivered every queued
   * event or an error is recorded.
   */
  public void flushPendingEvents() {
    ConnectionLock.wake(super.lock);
    while ((super.lastError == null) && (!pendingEvents.isDone())) {
      waitFor(20);
    }
  }

  /**
   * Interrupts the current operation and closes the connection, ignoring errors from the close.
   */
  public void interruptOp() throws ControlException {
    synchronized (super.lock) {
      interrupt();
      try {
        connectInternal(false, false);
      } catch (ControlException ignored) {
        // pass
      }
    }
  }

  public void onSSLStatusMessage(String msg) {
    fireSSLStatus(msg);
  }

  /**
   * Called off the master thread, it queues the message and blocks until it has been delivered;
   * otherwise it goes to the status log and the SSL listener.
   */
  public void fireSSLStatus(String msg) {
    if (super.masterThread != null && ConnectionLock.currentThread() != super.masterThread) {
      pendingEvents.queueSSLStatus(msg);
      flushPendingEvents();
    } else {
      if (statusLog != null) {
        statusLog.fireSSLStatus(msg);
      }
      if (eventListener != null) {
        eventListener.fireSSLStatus(msg);
      }
    }
  }

  public void onSSLServerAuthentication(byte[] b, String ai, String evh, String stat, boolean[] fw) {
    fireSSLServerAuthentication(b, ai, evh, stat, fw);
  }

  /**
   * Decides acceptance before the listeners see it. acceptAnyServerCert accepts. Otherwise a
   * stored clientCertificate decides if the flag is still false and its encoding is non-empty: an
   * encoding equal to "*" accepts any certificate, and any other encoding must match the server's.
   * Listeners get the same array and can change the result.
   */
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    if (super.masterThread != null && ConnectionLock.currentThread() != super.masterThread) {
      pendingEvents.queueServerAuthentication(certEncoded, certSubject, certIssuer, status, accept);
      flushPendingEvents();
    } else {
      StoredCertificate cert = clientCertificate;
      if (acceptAnyServerCert) {
        accept[0] = true;
      } else if (cert != null) {
        byte[] data = cert.getEncoded();
        if (!accept[0] && data.length > 0) {
          if (StringUtil.equal(data, ASTERISK_BYTES)) {
            accept[0] = true;
          } else {
            accept[0] = StringUtil.matches(data, certEncoded);
          }
        }
      }
      if (statusLog != null) {
        statusLog.fireSSLServerAuthentication(certEncoded, certSubject, certIssuer, status, accept);
      }
      if (eventListener != null) {
        eventListener.fireSSLServerAuthentication(certEncoded, certSubject, certIssuer, status, accept);
      }
    }
  }

  /**
   * Completes a handshake. Success resumes the engine; failure stores the error and closes the
   * connection. The connected event fires when connected or on failure, and STATE_DONE ends the
   * wait in isJdkAtLeast.
   */
  public void onSSLHandshakeDone(ControlException exc) {
    if (super.masterThread != null && ConnectionLock.currentThread() != super.masterThread) {
      pendingEvents.queueHandshakeDone(exc);
      flushPendingEvents();
    } else {
      if (exc == null) {
        fireConnectionStatus("SSL handshake complete.", super.lastError);
        engine.setSuspended(false);
      } else {
        setLastError((Exception) exc);
        fireConnectionStatus("SSL connection broken.", super.lastError);
        try {
          connectInternal(false, false);
        } catch (ControlException ignored) {
          // pass
        }
      }
      if (state == 2 || exc != null) {
        fireConnected(exc);
      }
      waitState = STATE_DONE;
    }
  }

  /**
   * Results for a socket the engine no longer uses are dropped. Otherwise the engine switches to
   * the new socket. On success it clears the negotiating flag, resumes, and sets a 2000 ms read
   * timeout; on failure it closes the connection. Either way STATE_DONE releases isJdkAtLeast.
   */
  public void onSSLNegotiationDone(ControlException exception, Object oldSocket, Object newSocket) {
    if (super.masterThread != null && ConnectionLock.currentThread() != super.masterThread) {
      pendingEvents.queueNegotiationDone(exception, oldSocket, newSocket);
      flushPendingEvents();
      return;
    }
    if (engine.currentSocket() != oldSocket) {
      return;
    }
    if (exception != null) {
      setLastError((Exception) exception);
      fireConnectionStatus("SSL connection broken.", super.lastError);
    } else {
      fireConnectionStatus("SSL handshake complete.", super.lastError);
    }
    oldSocket = null;
    Socket socket = (Socket) newSocket;
    engine.setSocket(socket);
    if (super.lastError == null) {
      engine.setNegotiating(socket, false);
      try {
        engine.setSuspended(false);
        socket.setSoTimeout(2000);
      } catch (Exception ignored) {
        // pass
      }
    } else {
      try {
        connectInternal(false, false);
      } catch (ControlException ignored) {
        // pass
      }
    }
    if (state == 2 || exception != null) {
      fireConnected(exception);
    }
    waitState = STATE_DONE;
  }

  /**
   * Only with fireStatusOnMainThread set are status events queued for the master thread. A null
   * exception is reported with code 0 and "OK".
   */
  public void fireConnectionStatus(String message, ControlException exception) {
    if (fireStatusOnMainThread && super.masterThread != null && ConnectionLock.currentThread() != super.masterThread) {
      pendingEvents.queueConnectionStatus(message, exception);
      flushPendingEvents();
    } else if (exception == null) {
      notifyConnectionStatus(message, 0, "OK", "");
    } else {
      notifyConnectionStatus(message, exception.errorCode, exception.getMessage(), "");
    }
  }

  /**
   * The main place state becomes 2 (success) or 0 (failure), with the proxy's active flag
   * following it. A successful connection through a proxy also raises ready-to-send.
   */
  public void fireConnected(ControlException exception) {
    if (super.masterThread != null && ConnectionLock.currentThread() != super.masterThread) {
      pendingEvents.queueConnected(exception);
      flushPendingEvents();
    } else {
      state = (exception == null) ? 2 : 0;
      if (firewall != null) {
        firewall.active = (state == 2);
      }
      if (exception != null) {
        notifyConnected(exception.errorCode, exception.getMessage());
      } else {
        notifyConnected(0, "OK");
        if (firewall != null && firewall.type != FIREWALL_NONE) {
          notifyReadyToSend();
        }
      }
    }
  }

  /**
   * Resets state, handshake progress and proxy activity before notifying, so listeners see a
   * closed control. A null exception is reported as code 0, "OK".
   */
  public void fireDisconnected(ControlException exception) {
    if (super.masterThread != null && ConnectionLock.currentThread() != super.masterThread) {
      pendingEvents.queueDisconnected(exception);
      flushPendingEvents();
    } else {
      waitState = STATE_NONE;
      state = 0;
      if (firewall != null) {
        firewall.active = false;
      }
      fireConnectionStatus("Remote host disconnected.", exception);
      if (exception != null) {
        notifyDisconnected(exception.errorCode, exception.getMessage());
      } else {
        notifyDisconnected(0, "OK");
      }
    }
  }

  public void notifyConnected(int ErrorCode, String Description) {
    if (tcpListener != null) {
      tcpListener.fireConnected(ErrorCode, Description);
      return;
    }
  }

  public void notifyConnectionStatus(String ConnectionEvent, int StatusCode, String Description, String Parameters) {
    if (tcpListener != null) {
      tcpListener.fireConnectionStatus(ConnectionEvent, StatusCode, Description);
    }
  }

  public void notifyDataIn(byte[] Text, boolean EOL) {
    if (tcpListener != null) {
      tcpListener.fireDataIn(Text, EOL);
    }
  }

  public void onSSLStatusCode(int code, byte[] description) {
  }

  public void fireError(int ErrorCode, String Description) {
    if (tcpListener != null) {
      tcpListener.fireError(ErrorCode, Description);
    }
  }

  public void notifyReadyToSend() {
    if (tcpListener != null) {
      tcpListener.fireReadyToSend();
    }
  }

  public void notifyDisconnected(int StatusCode, String Description) {
    if (tcpListener != null) {
      tcpListener.fireDisconnected(StatusCode, Description);
    }
  }

  /**
   * Static accessor the anonymous SSL provider classes use to read the private state field.
   */
  public static int getState(SSLFirewallControl control) {
    return control.state;
  }
  // The names the TCP component calls the members above by.
  public void setConnected(boolean connected) throws ControlException {
    open(connected);
  }

  public void send(byte[] data) throws ControlException {
    sendData(data);
  }

  public void setDataToSend(byte[] data) throws ControlException {
    sendData(data);
  }

  public void setEOL(byte[] eol) {
    setSslSessionData(eol);
  }

  public void setAcceptData(boolean accept) {
    setAutoRead(accept);
  }

  public String getLine() throws ControlException {
    return transactLine();
  }

  public int getBytesSent() {
    return getBytesAvailable();
  }

  public void setSSLStartMode(int mode) throws ControlException {
    setWaitMode(mode);
  }

  public void setSslStartMode(int mode) throws ControlException {
    setWaitMode(mode);
  }

  public void startSSL() throws ControlException {
    startSSLHandshake();
  }

  public boolean isKeepAlive() {
    return engine.isKeepAlive();
  }

  public void setLinger(boolean linger) throws ControlException {
    setSocketFlag(linger);
  }

  public boolean isLinger() {
    return engine.isLinger();
  }
  // The names the server components call the SSL settings above by.
  public String getSSLProvider() {
    return getHostName();
  }

  public void setSSLProvider(String name) throws ControlException {
    setHostName(name);
  }

  public int getSSLCipherStrength() {
    return getPort();
  }

  public void setSSLCipherStrength(int strength) throws ControlException {
    setPort(strength);
  }

  public int getSSLEnabledProtocols() {
    return getTimeoutMillis();
  }

  public void setSSLEnabledProtocols(int protocols) throws ControlException {
    setTimeoutMillis(protocols);
  }

  public int getSSLSecurityFlags() {
    return getMode();
  }

  public void setSSLSecurityFlags(int flags) {
    setMode(flags);
  }

  public boolean isSSLClientMode() {
    return sslClientMode;
  }
  /** Lets events queued for this thread run, checking the timeout (the SMPP reply poll). */
  public void pollResponse() throws ControlException {
    waitFor(10);
  }
  /** The password of the SSL certificate's key. */
  public String sslCertPassword = "";

  public void setSslCertPassword(String password) {
    // null is stored as an empty string.
    sslCertPassword = StringUtil.nullToEmpty(password);
  }

  /** A server certificate to accept (the FTP data connection takes its command connection's). */
  public StoredCertificate sslServerCert = null;

  /**
   * Stored as given; setting it has no effect on an ongoing handshake.
   */
  public void setSslServerCert(StoredCertificate cert) {
    sslServerCert = cert;
  }
}
