package elvovo;

import EvnoTo.ClientEventListener;
import EvnoTo.ByteConstants;
import EvnoTo.Dispatcher;
import EvnoTo.TelteTixException;
import EvnoTo.ListeningSocket;
import EvnoTo.SslEventForwarder;
import EvnoTo.SSLFirewallControl;
import EvnoTo.StoredCertificate;
import EvnoTo.StringUtil;

/**
 * Bean facade over an SslEventForwarder engine. Property accessors forward to the engine, and the
 * engine reports activity back through the fire methods below.
 */
public class Ipdaemons implements ClientEventListener, java.io.Serializable   {

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  public void setAbout(String s) { }

  // SSL start mode constants
  public static final int sslAutomatic = 0;
  public static final int sslImplicit = 1;
  public static final int sslExplicit = 2;
  public static final int sslNone = 3;

  private transient SslEventForwarder engine = null;
  private transient String label = null;
  private transient IpdaemonsEventListener eventListener = null;
  private String runtimeLicense = null;
  private boolean licenseChecked = false;


  /* Creates the engine and assigns the property defaults. */

  public Ipdaemons() {
    // Any TelteTixException from one default is swallowed, so the defaults after the failing call
    // are skipped. The initializing flag is reset outside the try in either case.
    try {
      // This object is passed as both callback targets, so engine events arrive at the fire
      // methods of this class.
      engine = new SslEventForwarder(this, this);
      ((ByteConstants) engine).initializing = true;
      engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
      // The default EOL starts as an empty array, not null.
      engine.dataIn = new byte[0];
      engine.maxLineLength2 = 2048;
      engine.autoFlush = false;
      engine.idleTimeout = 0;
      engine.setKeepAlive(false);
      engine.setLinger(true);
      engine.setLocalPort(0);
      engine.setSSLAuthenticateClients(false);
      engine.setSSLStartMode(Ipdaemons.sslAutomatic);
    } catch (TelteTixException ex) {
    }
    ((ByteConstants) engine).initializing = false;

  }

  /* Bean property setters and getters; all calls forward to the engine. */

  /** Returns The maximum number of pending connections maintained by the TCP/IP subsystem. */
  public int getConnectionBacklog() {
    // Read straight from the engine's backlog field rather than through an engine getter.
    return ((ListeningSocket) engine).backlog;
  }
  /** Sets The maximum number of pending connections maintained by the TCP/IP subsystem. */
  public void setConnectionBacklog(int backlog) throws  ElvoVoException {
    try {
      engine.setConnectionBacklog(backlog);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /** Returns A collection of currently connected clients. */
  public ConnectionMap getConnections() {
    // A new ConnectionMap wrapper over engine.connections is built on every call.
    return new ConnectionMap(engine.connections, true);
  }

  /** Returns A default EOL value to be used by incoming connections. */
  public byte[] getDefaultEOL() {
    // Returns the engine's own array, so changing its contents changes the stored default.
    return engine.dataIn;
  }
  /** Sets A default EOL value to be used by incoming connections. */
  public void setDefaultEOL(byte[] newValue) throws  ElvoVoException {
    // Cloned so later edits to the caller's array do not reach the engine. Null is stored as null.
    engine.dataIn = newValue != null ? newValue.clone() : null;
  }

  /** Returns The default maximum line length value for inbound connections. */
  public int getDefaultMaxLineLength() {
    return engine.maxLineLength2;
  }
  /** Sets The default maximum line length value for inbound connections. */
  public void setDefaultMaxLineLength(int newValue) throws  ElvoVoException {
    // Stored as given; no range check happens in this class.
    engine.maxLineLength2 = newValue;
  }

  /** Returns Tells the component whether or not to treat new connections as line-oriented. */
  public boolean isDefaultSingleLineMode() {
    return engine.autoFlush;
  }
  /** Sets Tells the component whether or not to treat new connections as line-oriented. */
  public void setDefaultSingleLineMode(boolean newValue) throws  ElvoVoException {
    engine.autoFlush = newValue;
  }

  /** Returns An initial timeout value to be used by incoming connections. */
  public int getDefaultTimeout() {
    return engine.idleTimeout;
  }
  /** Sets An initial timeout value to be used by incoming connections. */
  public void setDefaultTimeout(int newValue) throws  ElvoVoException {
    engine.idleTimeout = newValue;
  }

  /** Returns When True, KEEPALIVE packets are enabled (for long connections). */
  public boolean isKeepAlive() {
    return engine.isKeepAlive();
  }
  /** Sets When True, KEEPALIVE packets are enabled (for long connections). */
  public void setKeepAlive(boolean newValue) throws  ElvoVoException {
    try {
      engine.setKeepAlive(newValue);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /** Returns When set to True, connections are terminated gracefully. */
  public boolean isLinger() {
    return engine.isLinger();
  }
  /** Sets When set to True, connections are terminated gracefully. */
  public void setLinger(boolean newValue) throws  ElvoVoException {
    try {
      engine.setLinger(newValue);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /** Returns If True, the component accepts incoming connections on LocalPort. */
  public boolean isListening() {
    return engine.listening;
  }
  /** Sets If True, the component accepts incoming connections on LocalPort. */
  public void setListening(boolean newValue) throws  ElvoVoException {
    try {
      engine.setListening(newValue);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /** Returns The name of the local host or user-assigned IP interface through which connections are initiated or accepted. */
  public String getLocalHost() {
    return engine.getLocalHost();
  }
  /** Sets The name of the local host or user-assigned IP interface through which connections are initiated or accepted. */
  public void setLocalHost(String newValue) throws  ElvoVoException {
    try {
      engine.setLocalHost(newValue);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /** Returns The TCP port in the local host where the component listens. */
  public int getLocalPort() {
    return engine.getLocalPort();
  }
  /** Sets The TCP port in the local host where the component listens. */
  public void setLocalPort(int newValue) throws  ElvoVoException {
    try {
      engine.setLocalPort(newValue);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /** Returns If true, the server asks the client(s) for a certificate. */
  public boolean isSSLAuthenticateClients() {
    return engine.isSSLAuthenticateClients();
  }
  /** Sets If true, the server asks the client(s) for a certificate. */
  public void setSSLAuthenticateClients(boolean newValue) throws  ElvoVoException {
    try {
      engine.setSSLAuthenticateClients(newValue);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /** Returns The certificate to be used during SSL negotiation. */
  public Certificate getSSLCert() {
    StoredCertificate aCert = engine.getSSLCert();
    // A new Certificate wrapper is built per call. The result is null when the engine holds no
    // certificate.
    return aCert != null ? new Certificate(aCert) : null;
  }
  /** Sets The certificate to be used during SSL negotiation. */
  public void setSSLCert(Certificate newValue) throws  ElvoVoException {
    try {
      // Only the wrapped core object is handed to the engine; null is passed through unchanged.
      engine.setSSLCert(newValue != null ? newValue.core : null);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /** Returns Determines how the component starts the SSL negotiation. */
  public int getSSLStartMode() {
    // Read directly from the engine's waitMode field rather than through a getter.
    return ((SSLFirewallControl) engine).waitMode;
  }
  /** Sets Determines how the component starts the SSL negotiation. */
  public void setSSLStartMode(int newValue) throws  ElvoVoException {
    try {
      engine.setSSLStartMode(newValue);
    } catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  /* Overloaded setters for properties */
  public void setDefaultEOL(byte[] newValue, int newValue_offset, int newValue_lenght) 
  throws ElvoVoException{
    try {
      // An TelteTixException from StringUtil.copyBytes is rethrown as ElvoVoException.
      engine.dataIn = StringUtil.copyBytes(newValue, newValue_offset, newValue_lenght);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }
  public void setDefaultEOL(String newValue)
  throws ElvoVoException{
    // getBytes() uses the platform default charset, so non-ASCII text can give different EOL bytes
    // on different machines. A null string throws NullPointerException.
    engine.dataIn = newValue.getBytes();
  }

  /* Methods forward to the engine; events are raised by the engine through the fire methods. */

  public static Class ipdaemonsClass;
  /**
   * Returns the stored license if it is non-empty. Otherwise Dispatcher is asked again on every
   * call, any exception is swallowed, and "" is returned rather than null.
   */
  public String getRuntimeLicense() {

    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }
    else {
      try {
        // ipdaemonsClass is a static cache shared by all instances and loaded on first use.
        runtimeLicense = Dispatcher.readRuntimeLicense(12,ipdaemonsClass==null?ipdaemonsClass=loadClass("elvovo.Ipdaemons"):ipdaemonsClass, new int[1]);
      }
      catch (Exception e){}

      return runtimeLicense == null ? "" : runtimeLicense;
    }
  }

  /**
   * Null or empty input is ignored and keeps the current value. "-" is first stored and then
   * cleared, so the next read goes back to Dispatcher.
   */
  public void setRuntimeLicense(String s) {

    // remember what was set
    if (s != null && s.length() > 0) {
      runtimeLicense = s;
    }

    // "-" clears the stored license
    if ("-".equals(s)) {
      runtimeLicense = null;
    }
  }


/*
   Gets or sets internal configuration settings.
*/

  public String config(String configurationString)
     throws ElvoVoException {
    try {
      // The license is checked once per instance. licenseChecked is set only after checkLicense
      // returns, so a failed check is retried on the next call. Every method below uses the same
      // guard.
      if (!licenseChecked) { Dispatcher.checkLicense(12,ipdaemonsClass==null?ipdaemonsClass=loadClass("elvovo.Ipdaemons"):ipdaemonsClass, runtimeLicense); licenseChecked=true; }
      return engine.config(configurationString);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void disconnect(String connectionId)
     throws ElvoVoException {
    try {
      if (!licenseChecked) { Dispatcher.checkLicense(12,ipdaemonsClass==null?ipdaemonsClass=loadClass("elvovo.Ipdaemons"):ipdaemonsClass, runtimeLicense); licenseChecked=true; }
      // The cast selects the engine's disconnect overload that takes Object.
      engine.disconnect((Object) connectionId);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void doEvents()
     throws ElvoVoException {
    try {
      if (!licenseChecked) { Dispatcher.checkLicense(12,ipdaemonsClass==null?ipdaemonsClass=loadClass("elvovo.Ipdaemons"):ipdaemonsClass, runtimeLicense); licenseChecked=true; }
      engine.doEvents();
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void interrupt(String connectionId)
     throws ElvoVoException {
    try {
      if (!licenseChecked) { Dispatcher.checkLicense(12,ipdaemonsClass==null?ipdaemonsClass=loadClass("elvovo.Ipdaemons"):ipdaemonsClass, runtimeLicense); licenseChecked=true; }
      engine.interrupt(connectionId);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void send(String connectionId, byte[] text)
     throws ElvoVoException {
    try {
      if (!licenseChecked) { Dispatcher.checkLicense(12,ipdaemonsClass==null?ipdaemonsClass=loadClass("elvovo.Ipdaemons"):ipdaemonsClass, runtimeLicense); licenseChecked=true; }
      engine.send(connectionId, text);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void sendFile(String connectionId, String fileName)
     throws ElvoVoException {
    try {
      if (!licenseChecked) { Dispatcher.checkLicense(12,ipdaemonsClass==null?ipdaemonsClass=loadClass("elvovo.Ipdaemons"):ipdaemonsClass, runtimeLicense); licenseChecked=true; }
      engine.sendFile(connectionId, fileName);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void sendLine(String connectionId, String text)
     throws ElvoVoException {
    try {
      if (!licenseChecked) { Dispatcher.checkLicense(12,ipdaemonsClass==null?ipdaemonsClass=loadClass("elvovo.Ipdaemons"):ipdaemonsClass, runtimeLicense); licenseChecked=true; }
      engine.sendLine(connectionId, text);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void shutdown()
     throws ElvoVoException {
    try {
      if (!licenseChecked) { Dispatcher.checkLicense(12,ipdaemonsClass==null?ipdaemonsClass=loadClass("elvovo.Ipdaemons"):ipdaemonsClass, runtimeLicense); licenseChecked=true; }
      engine.shutdown();
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void startSSL(String connectionId)
     throws ElvoVoException {
    try {
      if (!licenseChecked) { Dispatcher.checkLicense(12,ipdaemonsClass==null?ipdaemonsClass=loadClass("elvovo.Ipdaemons"):ipdaemonsClass, runtimeLicense); licenseChecked=true; }
      engine.startSSL(connectionId);
    }
    catch (TelteTixException ex) {
      throw new ElvoVoException(ex);
    }
  }

  public void writeObject(java.io.ObjectOutputStream oos) throws java.io.IOException {  }
  public void readObject(java.io.ObjectInputStream ois) throws java.io.IOException, ClassNotFoundException {  }


  /**
   * Runs only while a listener is registered. Any Throwable from the handler is wrapped in an
   * TelteTixException, reported to the same listener's error event, then raised through the engine.
   * An exception thrown by that error handler leaves this method uncaught. The other fire methods
   * follow this pattern.
   */
  public void fireConnected(String connectionId, int statusCode, String description) {
    IpdaemonsEventListener listener = eventListener;
    if (listener != null) {
      IpdaemonsConnectedEvent connectedEvent = new IpdaemonsConnectedEvent(this);
      connectedEvent.connectionId = connectionId;
      connectedEvent.statusCode = statusCode;
      connectedEvent.description = description;

      try{
        listener.connected(connectedEvent);
      }
  
      catch (Throwable t) {
        TelteTixException ex = new TelteTixException(t, -1, new String("External application error: " + t.getMessage()));

        // report the listener failure through the error event
        IpdaemonsErrorEvent errorEvent = new IpdaemonsErrorEvent(this);
        errorEvent.errorCode = ex.errorCode;
        errorEvent.description = ex.getMessage();
        listener.error(errorEvent);

        engine.raiseError((Exception) ex);
      }

    }
  }

  /**
   * accept is an in/out single-element array. The listener sees accept[0], and its final value is
   * written back even when the handler threw. With no listener, accept[0] is left untouched.
   */
  public void fireConnectionRequest(String address, int port, boolean[] accept) {
    IpdaemonsEventListener listener = eventListener;
    if (listener != null) {
      IpdaemonsConnectionRequestEvent connectionRequestEvent = new IpdaemonsConnectionRequestEvent(this);
      connectionRequestEvent.address = address;
      connectionRequestEvent.port = port;
      connectionRequestEvent.accept = accept[0];

      try{
        listener.connectionRequest(connectionRequestEvent);
      }
  
      catch (Throwable t) {
        TelteTixException ex = new TelteTixException(t, -1, new String("External application error: " + t.getMessage()));

        // report the listener failure through the error event
        IpdaemonsErrorEvent errorEvent = new IpdaemonsErrorEvent(this);
        errorEvent.errorCode = ex.errorCode;
        errorEvent.description = ex.getMessage();
        listener.error(errorEvent);

        engine.raiseError((Exception) ex);
      }
      accept[0] = connectionRequestEvent.accept;
    }
  }

  public void fireDataIn(String connectionId, byte[] text, boolean EOL) {
    IpdaemonsEventListener listener = eventListener;
    if (listener != null) {
      IpdaemonsDataInEvent dataInEvent = new IpdaemonsDataInEvent(this);
      dataInEvent.connectionId = connectionId;
      // The engine's array is handed to the listener as is, without a copy.
      dataInEvent.text = text;
      dataInEvent.EOL = EOL;

      try{
        listener.dataIn(dataInEvent);
      }
  
      catch (Throwable t) {
        TelteTixException ex = new TelteTixException(t, -1, new String("External application error: " + t.getMessage()));

        // report the listener failure through the error event
        IpdaemonsErrorEvent errorEvent = new IpdaemonsErrorEvent(this);
        errorEvent.errorCode = ex.errorCode;
        errorEvent.description = ex.getMessage();
        listener.error(errorEvent);

        engine.raiseError((Exception) ex);
      }

    }
  }

  public void fireDisconnected(String connectionId, int statusCode, String description) {
    IpdaemonsEventListener listener = eventListener;
    if (listener != null) {
      IpdaemonsDisconnectedEvent disconnectedEvent = new IpdaemonsDisconnectedEvent(this);
      disconnectedEvent.connectionId = connectionId;
      disconnectedEvent.statusCode = statusCode;
      disconnectedEvent.description = description;

      try{
        listener.disconnected(disconnectedEvent);
      }
  
      catch (Throwable t) {
        TelteTixException ex = new TelteTixException(t, -1, new String("External application error: " + t.getMessage()));

        // report the listener failure through the error event
        IpdaemonsErrorEvent errorEvent = new IpdaemonsErrorEvent(this);
        errorEvent.errorCode = ex.errorCode;
        errorEvent.description = ex.getMessage();
        listener.error(errorEvent);

        engine.raiseError((Exception) ex);
      }

    }
  }

  /**
   * A failing error handler is not called again for its own failure. That failure goes only to
   * engine.raiseError, which keeps this from looping.
   */
  public void fireError(int errorCode, String description) {
    IpdaemonsEventListener listener = eventListener;
    if (listener != null) {
      IpdaemonsErrorEvent errorEvent = new IpdaemonsErrorEvent(this);
      errorEvent.errorCode = errorCode;
      errorEvent.description = description;

      try {
        listener.error(errorEvent);
      }
      catch (Throwable t) {
        TelteTixException ex = new TelteTixException(t, -1, new String("External application error: " + t.getMessage()));
        engine.raiseError((Exception) ex);
      }
    }
  }

  public void fireReadyToSend(String connectionId) {
    IpdaemonsEventListener listener = eventListener;
    if (listener != null) {
      IpdaemonsReadyToSendEvent readyToSendEvent = new IpdaemonsReadyToSendEvent(this);
      readyToSendEvent.connectionId = connectionId;

      try{
        listener.readyToSend(readyToSendEvent);
      }
  
      catch (Throwable t) {
        TelteTixException ex = new TelteTixException(t, -1, new String("External application error: " + t.getMessage()));

        // report the listener failure through the error event
        IpdaemonsErrorEvent errorEvent = new IpdaemonsErrorEvent(this);
        errorEvent.errorCode = ex.errorCode;
        errorEvent.description = ex.getMessage();
        listener.error(errorEvent);

        engine.raiseError((Exception) ex);
      }

    }
  }

  /**
   * accept works as in fireConnectionRequest: it is read from accept[0] and written back after the
   * listener runs.
   */
  public void fireSSLClientAuthentication(String connectionId, byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    IpdaemonsEventListener listener = eventListener;
    if (listener != null) {
      IpdaemonsSSLClientAuthenticationEvent SSLClientAuthenticationEvent = new IpdaemonsSSLClientAuthenticationEvent(this);
      SSLClientAuthenticationEvent.connectionId = connectionId;
      SSLClientAuthenticationEvent.certEncoded = certEncoded;
      SSLClientAuthenticationEvent.certSubject = certSubject;
      SSLClientAuthenticationEvent.certIssuer = certIssuer;
      SSLClientAuthenticationEvent.status = status;
      SSLClientAuthenticationEvent.accept = accept[0];

      try{
        listener.SSLClientAuthentication(SSLClientAuthenticationEvent);
      }
  
      catch (Throwable t) {
        TelteTixException ex = new TelteTixException(t, -1, new String("External application error: " + t.getMessage()));

        // report the listener failure through the error event
        IpdaemonsErrorEvent errorEvent = new IpdaemonsErrorEvent(this);
        errorEvent.errorCode = ex.errorCode;
        errorEvent.description = ex.getMessage();
        listener.error(errorEvent);

        engine.raiseError((Exception) ex);
      }
      accept[0] = SSLClientAuthenticationEvent.accept;
    }
  }

  public void fireSSLStatus(String connectionId, String message) {
    IpdaemonsEventListener listener = eventListener;
    if (listener != null) {
      IpdaemonsSSLStatusEvent SSLStatusEvent = new IpdaemonsSSLStatusEvent(this);
      SSLStatusEvent.connectionId = connectionId;
      SSLStatusEvent.message = message;

      try{
        listener.SSLStatus(SSLStatusEvent);
      }
  
      catch (Throwable t) {
        TelteTixException ex = new TelteTixException(t, -1, new String("External application error: " + t.getMessage()));

        // report the listener failure through the error event
        IpdaemonsErrorEvent errorEvent = new IpdaemonsErrorEvent(this);
        errorEvent.errorCode = ex.errorCode;
        errorEvent.description = ex.getMessage();
        listener.error(errorEvent);

        engine.raiseError((Exception) ex);
      }

    }
  }

  /**
   * Only one listener is held, so adding one replaces the previous one. TooManyListenersException
   * is never thrown here.
   */
  public synchronized void addIpdaemonsEventListener(IpdaemonsEventListener l) throws java.util.TooManyListenersException {
    eventListener = l;
  }

  /**
   * The registered listener is removed only if it is the argument.
   */
  public synchronized void removeIpdaemonsEventListener(IpdaemonsEventListener l) {
    if (eventListener == l)
      eventListener = null;
  }
  /* boiler plate for loading classes at runtime */

  public static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError (e.getMessage());
    }
  }

}
