package elvovo;

import EvnoTo.StoredCertificate;
import EvnoTo.Dispatcher;
import EvnoTo.ConnectionHandler;
import EvnoTo.DefaultConnection;
import EvnoTo.TelteTixException;
import EvnoTo.SSLFirewallControl;
import EvnoTo.RecordingSession;
import EvnoTo.ByteConstants;
import EvnoTo.StringUtil;
import EvnoTo.FirewallSettings;

import java.beans.Beans;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * The Ipports Component is used for TCP communication, with optional SSL.
 *
 * <p>Events are delivered to a single {@link elvovo.IpportsEventListener IpportsEventListener}.
 * Exceptions thrown by the listener are reported through the Error event.</p>
 **/
public class Ipports implements ConnectionHandler, Serializable {

  private transient String cachedText = null;

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  /**
   * The argument is discarded; getAbout never reads anything stored here.
   */
  public void setAbout(String private_about) {}

  /**
   * These are the ints accepted by setSSLStartMode and returned by getSSLStartMode; the
   * constructor's default 0 is sslAutomatic.
   */
  public static final int sslAutomatic = 0; // Automatically perform SSL negotiation if needed.
  public static final int sslImplicit = 1; // Perform an immediate SSL handshake.
  public static final int sslExplicit = 2; // Use the StartSSL method to negotiate SSL.
  public static final int sslNone = 3; // Do not perform SSL negotiation.

  private transient DefaultConnection engine = null;
  /**
   * Transient, so a deserialized instance has no listener until one is added again.
   */
  private transient IpportsEventListener eventListener = null;

  private String runtimeLicense = null;
  private boolean licenseChecked = false;

  /**
   * Ipports constructor.
   *
   * <p>Creates a new Ipports object.</p>
   *
   **/
  public Ipports() {
    super();

    // An TelteTixException from any setter below is swallowed, and the setters after it are
    // skipped.
    try {
      this.engine = new DefaultConnection(this, this);
      // default values are applied in design-time mode
      ((ByteConstants)engine).designTime = true;
      engine.setGuiAvailable(Beans.isGuiAvailable());
      // The starting EOL is an empty array, not null.
      engine.setEOL(new byte[0]);
      engine.setKeepAlive(false);
      engine.setLinger(true);
      engine.setLocalPort(0);
      engine.setRemoteHost("");
      engine.setRemotePort(0);
      engine.setSSLStartMode(0);
      engine.setTimeout(0);
    }
    catch (TelteTixException ex) { }

    ((ByteConstants)engine).designTime = false;
  }

  /**
   * Whether the component accepts incoming data.
   */
  public boolean isAcceptData() {
    return ((SSLFirewallControl)engine).autoRead;
  }

  /**
   * Whether the component accepts incoming data.
   */
  public void setAcceptData(boolean newAutoRead) throws ElvoVoException {
    // Each setter rethrows the engine's TelteTixException wrapped in the public ElvoVoException
    // type.
    try {
      engine.setAcceptData(newAutoRead);
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Contains the number of bytes actually sent.
   */
  public int getBytesSent() {
      return engine.getBytesSent();
  }

  /**
   * This property indicates whether the component is connected to the remote host or not.
   */
  public boolean isConnected() {
    return engine.isConnected();
  }

  /**
   * This property indicates whether the component is connected to the remote host or not.
   *
   * Setting this property to true starts a connection to the remote host; setting it to
   * false closes the connection.
   */
  public void setConnected(boolean newConnected) throws ElvoVoException {
    try {
      engine.setConnected(newConnected);
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * This property contains the data to be sent. A copy of the array is used.
   */
  public void setDataToSend(byte[] newDataToSend) throws ElvoVoException {
    try {
      // The clone keeps later changes to the caller's array from reaching the engine; null is
      // passed through as null.
      engine.setDataToSend(newDataToSend != null ? newDataToSend.clone() : null);
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Contains the end-of-line string used by the component.
   */
  public byte[] getEOL() {
    return ((SSLFirewallControl)engine).sslSessionData;
  }

  /**
   * Contains the end-of-line string used by the component. A copy of the array is used.
   */
  public void setEOL(byte[] newEOL) throws ElvoVoException {
    try {
      engine.setEOL(newEOL != null ? newEOL.clone() : null);
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * This property contains the firewall settings, or null if none are set.
   */
  public Firewall getFirewall() {
    FirewallSettings connectFirewall = ((SSLFirewallControl)engine).firewall;
    // A new Firewall wrapper is built on each call, so two calls return distinct objects over the
    // same settings.
    return connectFirewall != null ? new Firewall(connectFirewall) : null;
  }

  /**
   * This property contains the firewall settings.
   */
  public void setFirewall(Firewall newFirewall) throws ElvoVoException {
    try {
      // Passing null hands null to the engine rather than failing here.
      engine.setFirewall(newFirewall != null ? newFirewall.delegate : null);
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Determines whether the socket connection is kept alive.
   */
  public boolean isKeepAlive() {
      return engine.isKeepAlive();
  }

  /**
   * Determines whether the socket connection is kept alive.
   */
  public void setKeepAlive(boolean newKeepAlive) throws ElvoVoException {
    try {
      engine.setKeepAlive(newKeepAlive);
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Whether the component lingers on disconnect.
   */
  public boolean isLinger() {
      return engine.isLinger();
  }

  /**
   * Whether the component lingers on disconnect.
   */
  public void setLinger(boolean newLinger) throws ElvoVoException {
    try {
      engine.setLinger(newLinger);
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * The local host of the connection.
   */
  public String getLocalHost() {
      return engine.getLocalHost();
  }

  /**
   * The local host of the connection.
   */
  public void setLocalHost(String newLocalHost) throws ElvoVoException {
    try {
      engine.setLocalHost(newLocalHost);
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Contains the local port of the connection.
   */
  public int getLocalPort() {
      return engine.getLocalPort();
  }

  /**
   * Contains the local port of the connection.
   */
  public void setLocalPort(int newLocalPort) throws ElvoVoException {
    try {
      engine.setLocalPort(newLocalPort);
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * This is the remote host's IP address or domain name.
   */
  public String getRemoteHost() {
    return ((SSLFirewallControl)engine).remoteHost;
  }

  /**
   * This is the remote host's IP address or domain name.
   */
  public void setRemoteHost(String newRemoteHost) throws ElvoVoException {
    try {
      engine.setRemoteHost(newRemoteHost);
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * This is the remote port for making a connection.
   */
  public int getRemotePort() {
    return ((SSLFirewallControl)engine).remotePort;
  }

  /**
   * This is the remote port for making a connection.
   */
  public void setRemotePort(int newRemotePort) throws ElvoVoException {
    try {
      engine.setRemotePort(newRemotePort);
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Indicates whether incoming data is processed as lines.
   */
  public boolean isSingleLineMode() {
    return ((SSLFirewallControl)engine).singleLineMode;
  }

  /**
   * Indicates whether incoming data is processed as lines.
   */
  public void setSingleLineMode(boolean newSingleLineMode) throws ElvoVoException {
    try {
      engine.setSingleLineMode(newSingleLineMode);
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * The server certificate to accept during SSL negotiation, or null if none is set.
   */
  public Certificate getSSLAcceptServerCert() {
    StoredCertificate storedCert = ((SSLFirewallControl)engine).clientCertificate;
    // As with the other certificate getters, each call wraps the stored certificate in a new
    // Certificate.
    return storedCert != null ? new Certificate(storedCert) : null;
  }

  /**
   * The server certificate to accept during SSL negotiation.
   */
  public void setSSLAcceptServerCert(Certificate newSSLAcceptServerCert) throws ElvoVoException {
    ((SSLFirewallControl)engine).clientCertificate = newSSLAcceptServerCert != null ? newSSLAcceptServerCert.core : null;
  }

  /**
   * The client certificate used during SSL negotiation, or null if none is set.
   */
  public Certificate getSSLCert() {
    // The client certificate is stored through getProgressListener and setProgressListener; these
    // calls carry the certificate, not a listener.
    StoredCertificate storedCert = engine.getProgressListener();
    return storedCert != null ? new Certificate(storedCert) : null;
  }

  /**
   * The client certificate used during SSL negotiation.
   */
  public void setSSLCert(Certificate newSSLCert) throws ElvoVoException {
    try {
      engine.setProgressListener(newSSLCert != null ? newSSLCert.core : null);
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * The certificate received from the server, or null if none was received.
   */
  public Certificate getSSLServerCert() {
    StoredCertificate storedCert = engine.getProviderCert();
    return storedCert != null ? new Certificate(storedCert) : null;
  }

  /**
   * This property describes whether and how SSL negotiation is performed.
   *
   * Possible values for SSLStartMode are:
   *
   * <dl>
   * <b>sslAutomatic</b> 0 <br>
   * <b>sslImplicit</b> 1   <br>
   * <b>sslExplicit</b> 2   <br>
   * <b>sslNone</b> 3       <br>
   * </dl>
   */
  public int getSSLStartMode() {
    return ((SSLFirewallControl)engine).waitMode;
  }

  /**
   * This property describes whether and how SSL negotiation is performed.
   *
   * Possible values for SSLStartMode are:
   *
   * <dl>
   * <b>sslAutomatic</b> 0 <br>
   * <b>sslImplicit</b> 1   <br>
   * <b>sslExplicit</b> 2   <br>
   * <b>sslNone</b> 3       <br>
   * </dl>
   */
  public void setSSLStartMode(int newSSLStartMode) throws ElvoVoException {
    try {
      engine.setSSLStartMode(newSSLStartMode);
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * A timeout for the component.
   */
  public int getTimeout() {
    return ((RecordingSession)engine).timeoutSetting;
  }

  /**
   * A timeout for the component.
   */
  public void setTimeout(int newTimeout) throws ElvoVoException {
    try {
      engine.setTimeout(newTimeout);
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Assigns part of a byte array as the data to be sent.
   */
  public void setDataToSend(byte[] newDataToSend, int offset, int length) throws ElvoVoException {
    try {
      // Only the given range is sent; e.g. offset 2 and length 3 on a 10-byte array select bytes 2
      // to 4.
      engine.setDataToSend(StringUtil.subArray(newDataToSend, offset, length));
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Assigns a string, in the platform's default charset, as the data to be sent.
   */
  public void setDataToSend(String newDataToSend) throws ElvoVoException {
    try {
      // getBytes() uses the platform default charset, so non-ASCII text can encode differently
      // between machines; a null string throws NullPointerException before the engine is reached.
      engine.setDataToSend(newDataToSend.getBytes());
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Assigns part of a byte array as the end-of-line data.
   */
  public void setEOL(byte[] newEOL, int offset, int length) throws ElvoVoException {
    try {
      engine.setEOL(StringUtil.subArray(newEOL, offset, length));
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Assigns a string, in the platform's default charset, as the end-of-line data.
   */
  public void setEOL(String newEOL) throws ElvoVoException {
    try {
      // As in setDataToSend(String): default charset, and a null EOL throws NullPointerException
      // here.
      engine.setEOL(newEOL.getBytes());
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }




  /**
   * Returns the runtime license key, looking it up if none has been set.
   */
  public String getRuntimeLicense() {
    int[] instances = new int[1];
    // A non-empty cached key skips the lookup; an empty string counts as unset and triggers a new
    // lookup.
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }
    try {
      // Any Exception from the lookup is swallowed, leaving runtimeLicense as it was. A
      // NoClassDefFoundError from classForName is an Error, not an Exception, so it escapes this
      // catch.
      runtimeLicense = Dispatcher.getLicense(11, ipportsClass == null ? (ipportsClass = classForName("elvovo.Ipports")) : ipportsClass, instances);
    } catch(Exception ex) {  }
    // Never returns null; a null result becomes the empty string.
    return runtimeLicense != null ? runtimeLicense : "";
  }

  /**
   * Sets the runtime license key; "-" clears it.
   */
  public void setRuntimeLicense(String key) {
    // null and "" are ignored, so neither clears a stored key.
    if(key != null && key.length() > 0) {
      runtimeLicense = key;
    }
    // Runs after the first branch has already stored "-"; this resets it, so
    // setRuntimeLicense("-") leaves runtimeLicense null.
    if("-".equals(key)) {
      runtimeLicense = null;
    }
  }

  /**
   * Sets a runtime configuration setting for the component.
   */
  public String config(String configurationString) throws ElvoVoException {
    try {
      // The license is checked once per instance. The flag is set only after checkLicense returns,
      // so a check that throws is repeated on the next call; every public method below uses this
      // same guard with the same arguments.
      if (!licenseChecked) {
        // ipportsClass is resolved on first use and then reused by every caller.
        Dispatcher.checkLicense(11, ipportsClass == null ? (ipportsClass = classForName("elvovo.Ipports")) : ipportsClass, runtimeLicense);
        licenseChecked = true;
      }
      return engine.config(configurationString);
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Initiates a connection to the specified address and port.
   */
  public void connect(String address, int port) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(11, ipportsClass == null ? (ipportsClass = classForName("elvovo.Ipports")) : ipportsClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.connect(address, port);
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Closes the connection.
   */
  public void disconnect() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(11, ipportsClass == null ? (ipportsClass = classForName("elvovo.Ipports")) : ipportsClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.disconnect();
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Processes pending events.
   */
  public void doEvents() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(11, ipportsClass == null ? (ipportsClass = classForName("elvovo.Ipports")) : ipportsClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.doEvents();
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Returns a line of the received data.
   */
  public String getLine() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(11, ipportsClass == null ? (ipportsClass = classForName("elvovo.Ipports")) : ipportsClass, runtimeLicense);
        licenseChecked = true;
      }
      return engine.getLine();
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Interrupts the current method.
   */
  public void interrupt() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(11, ipportsClass == null ? (ipportsClass = classForName("elvovo.Ipports")) : ipportsClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.interrupt();
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Sets the stream that received data is written to.
   */
  public void receiveStream(OutputStream stream) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(11, ipportsClass == null ? (ipportsClass = classForName("elvovo.Ipports")) : ipportsClass, runtimeLicense);
        licenseChecked = true;
      }
      ((SSLFirewallControl)engine).outputStream = stream;
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Sends raw data to the remote host.
   */
  public void send(byte[] dataToSend) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(11, ipportsClass == null ? (ipportsClass = classForName("elvovo.Ipports")) : ipportsClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.send(dataToSend);
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Sends a file.
   */
  public void sendFile(String fileName) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(11, ipportsClass == null ? (ipportsClass = classForName("elvovo.Ipports")) : ipportsClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.sendFile(fileName);
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Sends a single line of data.
   */
  public void sendLine(String line) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(11, ipportsClass == null ? (ipportsClass = classForName("elvovo.Ipports")) : ipportsClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.sendLine(line);
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Sends the data read from the given stream to the remote host.
   */
  public void sendStream(InputStream stream) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(11, ipportsClass == null ? (ipportsClass = classForName("elvovo.Ipports")) : ipportsClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.sendStream(stream);
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /**
   * Starts SSL negotiation.
   */
  public void startSSL() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(11, ipportsClass == null ? (ipportsClass = classForName("elvovo.Ipports")) : ipportsClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.startSSL();
    } catch(TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }



  /**
   * Serialization hook; writes nothing.
   */
  public void writeObject(ObjectOutputStream out) throws IOException {
  }
  /**
   * Serialization hook; reads nothing.
   */
  public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
  }


  /**
   * Fired when a connection completes or fails.
   */
  public void fireConnected(int statusCode, String description) {
    // Every fire method returns without building an event when no listener is registered.
    IpportsEventListener listener = eventListener;
    if (listener != null) {
      IpportsConnectedEvent e = new IpportsConnectedEvent(this);e.statusCode = statusCode;
      e.description = description;

      // Any Throwable from the listener, Errors included, is caught here; it is reported as an
      // Error event first and then passed to engine.reportError.
      try {
        listener.connected(e);
      } catch(Throwable ex) {
        // Built with code -1; e.g. a listener throwing new RuntimeException("boom") gives the
        // message "External application error: boom", and a null message gives "External
        // application error: null".
        TelteTixException ex2 = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
        IpportsErrorEvent ee = new IpportsErrorEvent(this);
        ee.errorCode = ex2.errorCode;
        ee.description = ex2.getMessage();
        listener.error(ee);
        engine.reportError(ex2);
      }
    }
  }

  /**
   * Fired when the connection status changes.
   */
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    IpportsEventListener listener = eventListener;
    if (listener != null) {
      IpportsConnectionStatusEvent e = new IpportsConnectionStatusEvent(this);e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;

      try {
        listener.connectionStatus(e);
      } catch(Throwable ex) {
        TelteTixException ex2 = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
        IpportsErrorEvent ee = new IpportsErrorEvent(this);
        ee.errorCode = ex2.errorCode;
        ee.description = ex2.getMessage();
        listener.error(ee);
        engine.reportError(ex2);
      }
    }
  }

  /**
   * Fired when data is received.
   */
  public void fireDataIn(byte[] text, boolean EOL) {
    IpportsEventListener listener = eventListener;
    if (listener != null) {
      IpportsDataInEvent e = new IpportsDataInEvent(this);e.text = text;
      e.EOL = EOL;

      try {
        listener.dataIn(e);
      } catch(Throwable ex) {
        TelteTixException ex2 = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
        IpportsErrorEvent ee = new IpportsErrorEvent(this);
        ee.errorCode = ex2.errorCode;
        ee.description = ex2.getMessage();
        listener.error(ee);
        engine.reportError(ex2);
      }
    }
  }

  /**
   * Fired when a connection is closed.
   */
  public void fireDisconnected(int statusCode, String description) {
    IpportsEventListener listener = eventListener;
    if (listener != null) {
      IpportsDisconnectedEvent e = new IpportsDisconnectedEvent(this);e.statusCode = statusCode;
      e.description = description;

      try {
        listener.disconnected(e);
      } catch(Throwable ex) {
        TelteTixException ex2 = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
        IpportsErrorEvent ee = new IpportsErrorEvent(this);
        ee.errorCode = ex2.errorCode;
        ee.description = ex2.getMessage();
        listener.error(ee);
        engine.reportError(ex2);
      }
    }
  }

  /**
   * Fired when an error occurs.
   */
  public void fireError(int errorCode, String description) {
    IpportsEventListener listener = eventListener;
    if (listener != null) {
      IpportsErrorEvent e = new IpportsErrorEvent(this);e.errorCode = errorCode;
      e.description = description;

      try {
        listener.error(e);
      } catch(Throwable ex) {
        // A failure in the Error handler goes only to engine.reportError, not back to error(), so
        // a handler that always throws cannot recurse.
        TelteTixException ex2 = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
        engine.reportError(ex2);
      }
    }
  }

  /**
   * Fired when the component is ready to send data.
   */
  public void fireReadyToSend() {
    IpportsEventListener listener = eventListener;
    if (listener != null) {
      IpportsReadyToSendEvent e = new IpportsReadyToSendEvent(this);

      try {
        listener.readyToSend(e);
      } catch(Throwable ex) {
        TelteTixException ex2 = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
        IpportsErrorEvent ee = new IpportsErrorEvent(this);
        ee.errorCode = ex2.errorCode;
        ee.description = ex2.getMessage();
        listener.error(ee);
        engine.reportError(ex2);
      }
    }
  }

  /**
   * Fired to authenticate the server's certificate.
   *
   *  The listener's decision is written back to accept[0].
   */
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    IpportsEventListener listener = eventListener;
    if (listener != null) {
      IpportsSSLServerAuthenticationEvent e = new IpportsSSLServerAuthenticationEvent(this);e.certEncoded = certEncoded;
      e.certSubject = certSubject;
      e.certIssuer = certIssuer;
      e.status = status;
      // The listener starts from the caller's current accept[0], so leaving the field untouched
      // keeps that decision.
      e.accept = accept[0];

      try {
        listener.SSLServerAuthentication(e);
      } catch(Throwable ex) {
        TelteTixException ex2 = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
        IpportsErrorEvent ee = new IpportsErrorEvent(this);
        ee.errorCode = ex2.errorCode;
        ee.description = ex2.getMessage();
        listener.error(ee);
        engine.reportError(ex2);
      }
      // Written back even after the listener threw, so a value set before the throw still counts;
      // with no listener accept[0] is left unchanged.
      accept[0] = e.accept;

    }
  }

  /**
   * Fired with progress information messages during the SSL handshake.
   */
  public void fireSSLStatus(String message) {
    IpportsEventListener listener = eventListener;
    if (listener != null) {
      IpportsSSLStatusEvent e = new IpportsSSLStatusEvent(this);e.message = message;

      try {
        listener.SSLStatus(e);
      } catch(Throwable ex) {
        TelteTixException ex2 = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
        IpportsErrorEvent ee = new IpportsErrorEvent(this);
        ee.errorCode = ex2.errorCode;
        ee.description = ex2.getMessage();
        listener.error(ee);
        engine.reportError(ex2);
      }
    }
  }

  /**
   * Only one listener is held: adding replaces the current one and never throws
   * TooManyListenersException.
   */
  public synchronized void addIpportsEventListener(IpportsEventListener value) throws TooManyListenersException {
    eventListener = value;
  }

  public synchronized void removeIpportsEventListener(IpportsEventListener value) {
    if (eventListener == value)
      eventListener = null;
  }

  /**
   * Not synchronized; concurrent first uses may both resolve the class, which yields the same
   * Class object.
   */
  public static Class ipportsClass;
  /**
   * ClassNotFoundException becomes NoClassDefFoundError, an unchecked Error, so call sites need no
   * extra catch; handlers for TelteTixException or Exception do not intercept it.
   */
  public static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch(ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
