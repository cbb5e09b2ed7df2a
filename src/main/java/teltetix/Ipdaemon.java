/*
 * Exposes a server engine as a serializable bean: the constructor builds a ConnectionManager that
 * calls back into this object as its ClientListener, and seeds its defaults. Property getters and
 * setters read or write engine fields or call its setters, turning each ControlException into a
 * TelteTixException. Action methods run a one-time license verification, guarded by
 * runtimeLicenseChecked, before delegating to the engine. Engine callbacks arrive through the fire
 * methods, which wrap their arguments in event objects for the one registered
 * IpdaemonEventListener and turn listener failures into error events. License lookups share a
 * lazily loaded Class object for this class.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ClientListener;
import MiteRex.ConnectionManager;
import MiteRex.ControlException;
import MiteRex.ListeningSocket;
import MiteRex.ProtocolBase;
import MiteRex.ByteUtil;

/**
 * Server component that forwards its properties and methods to a ConnectionManager and receives
 * the engine's callbacks as a ClientListener. Engine ControlExceptions are rethrown as
 * TelteTixException.
 */
public class Ipdaemon implements ClientListener, java.io.Serializable {
  private transient String tag = null;

  /**
   * The About text comes from AboutPropertyEditor; the setter ignores its argument and exists
   * because IpdaemonBeanInfo names setAbout for the About descriptor, and PropertyDescriptor
   * throws IntrospectionException when a named method is missing.
   */
  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  public void setAbout(String v) { }

  /**
   * Created once in the constructor; every property and action reads or calls through it.
   */
  private transient ConnectionManager engine = null;

  /**
   * Transient, like tag and engine, so the listener is not serialized.
   */
  private transient IpdaemonEventListener eventListener = null;

  /**
   * Creates a new ipdaemon object with default settings.
   */
  public Ipdaemon() {
    // Any ControlException while applying defaults is swallowed, so construction does not fail,
    // but the defaults after the failing step are left unset.
    try{
      // Both arguments are this object; as ClientListener it receives the engine's callbacks
      // through the fire methods below.
      engine = new ConnectionManager(this, this);
      ((ProtocolBase) engine).constructing = true;
      engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
      // These are the values a new object reports: empty EOL, line length 2048, single-line mode
      // off, timeout 0, keep-alive off, graceful close on, local port 0.
      engine.defaultData = new byte[0];
      engine.maxLineLength = 2048;
      engine.autoRead = false;
      engine.timeout = 0;
      engine.setKeepAlive(false);
      engine.setGracefulClose(true);
      engine.setLocalPort(0);
    }
    catch (ControlException ipee) {
    }
    ((ProtocolBase) engine).constructing = false;
  }

  public int getConnectionBacklog() {
    // Read from the engine's backlog field through a ListeningSocket cast, while the setter goes
    // through setBacklog.
    return ((ListeningSocket) engine).backlog;
  }

  public void setConnectionBacklog(int connectionBacklog) throws TelteTixException {
    try{
      engine.setBacklog(connectionBacklog);
    }
    catch (ControlException ipee) {
      throw new TelteTixException(ipee);
    }
  }

  public ConnectionMap getConnections() {
    // A new ConnectionMap is built over the engine's connections on every call, so two calls do
    // not return the same map object.
    return new ConnectionMap(engine.connections, true);
  }


  public byte[] getDefaultEOL() {
    // Returns the engine's own array rather than a copy, so changing its bytes changes the
    // default; the byte[] setter below stores a clone instead.
    return engine.defaultData;
  }

  public void setDefaultEOL(byte[] defaultEOL) throws TelteTixException {
    try{
      // Cloning keeps later changes to the caller's array from reaching the engine; null is stored
      // as null.
      engine.defaultData = (defaultEOL != null) ? defaultEOL.clone() : null;
    }
    catch (ControlException ipee) {
      throw new TelteTixException(ipee);
    }
  }

  public int getDefaultMaxLineLength() {
    return engine.maxLineLength;
  }

  public void setDefaultMaxLineLength(int defaultMaxLineLength) throws TelteTixException {
    try{
      engine.maxLineLength = defaultMaxLineLength;
    }
    catch (ControlException ipee) {
      throw new TelteTixException(ipee);
    }
  }

  public boolean isDefaultSingleLineMode() {
    return engine.autoRead;
  }

  public void setDefaultSingleLineMode(boolean defaultSingleLineMode) throws TelteTixException {
    try{
      engine.autoRead = defaultSingleLineMode;
    }
    catch (ControlException ipee) {
      throw new TelteTixException(ipee);
    }
  }

  public int getDefaultTimeout() {
    return engine.timeout;
  }

  public void setDefaultTimeout(int defaultTimeout) throws TelteTixException {
    try{
      engine.timeout = defaultTimeout;
    }
    catch (ControlException ipee) {
      throw new TelteTixException(ipee);
    }
  }

  public boolean isKeepAlive() {
    return engine.isKeepAlive();
  }

  public void setKeepAlive(boolean keepAlive) throws TelteTixException {
    try{
      engine.setKeepAlive(keepAlive);
    }
    catch (ControlException ipee) {
      throw new TelteTixException(ipee);
    }
  }

  public boolean isLinger() {
    return engine.isGracefulClose();
  }

  public void setLinger(boolean linger) throws TelteTixException {
    try{
      engine.setGracefulClose(linger);
    }
    catch (ControlException ipee) {
      throw new TelteTixException(ipee);
    }
  }

  public boolean isListening() {
    return engine.listening;
  }

  public void setListening(boolean listening) throws TelteTixException {
    try{
      engine.setListening(listening);
    }
    catch (ControlException ipee) {
      throw new TelteTixException(ipee);
    }
  }

  public String getLocalHost() {
    return engine.getLocalHost();
  }

  public void setLocalHost(String localHost) throws TelteTixException {
    try{
      engine.setLocalHost(localHost);
    }
    catch (ControlException ipee) {
      throw new TelteTixException(ipee);
    }
  }

  public int getLocalPort() {
    return engine.getLocalPort();
  }

  public void setLocalPort(int localPort) throws TelteTixException {
    try{
      engine.setLocalPort(localPort);
    }
    catch (ControlException ipee) {
      throw new TelteTixException(ipee);
    }
  }

  public void setDefaultEOL(byte[] data, int offset, int length) throws TelteTixException {
    try{
      engine.defaultData = ByteUtil.subArray(data,offset,length);
    }
    catch (ControlException ipee) {
      throw new TelteTixException(ipee);
    }
  }

  public void setDefaultEOL(String defaultEOL) throws TelteTixException {
    try{
      // String.getBytes uses the platform default charset, so non-ASCII EOL strings can encode
      // differently between machines; a null argument throws NullPointerException, which this
      // catch does not handle.
      engine.defaultData = defaultEOL.getBytes();
    }
    catch (ControlException ipee) {
      throw new TelteTixException(ipee);
    }
  }

  /**
   * Holds an explicitly set license, or one fetched and cached by getRuntimeLicense; null means
   * none is known yet.
   */
  private String runtimeLicense = null;

  public String getRuntimeLicense() {
    // A non-empty cached value is returned at once; otherwise the license is fetched with the code
    // 12 and this class, and any exception leaves the field as it was, so the result is an empty
    // string rather than null.
    if(runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;
    try {
      runtimeLicense = LicenseChecker.fetchLicense(12, ((ipdaemonClassCache != null) ? ipdaemonClassCache : (ipdaemonClassCache = loadClass("teltetix.Ipdaemon"))), new int[1]);
    }catch(Exception ex) { }
    return (runtimeLicense != null) ? runtimeLicense : "";
  }

  public void setRuntimeLicense(String rtlic) {
    if(rtlic != null && rtlic.length() > 0) runtimeLicense = rtlic;
    // The string "-" is first stored by the line above and then cleared here, so
    // setRuntimeLicense("-") followed by getRuntimeLicense() fetches again; null and empty
    // arguments change nothing.
    if("-".equals(rtlic)) runtimeLicense = null;
  }

  /**
   * Set only after verifyLicense returns normally, so a failed check is retried on the next action
   * call. setRuntimeLicense does not reset it, so a license set after the first successful check
   * is not verified again.
   */
  private boolean runtimeLicenseChecked = false;

  /**
   * Changes the value of a configuration setting.
   */
  public String config(String configurationString) throws TelteTixException {
    try{
      if(!runtimeLicenseChecked){
        // Runs before the engine call; if verification throws, the flag stays false and the engine
        // is not called, and a ControlException from it is wrapped like an engine error.
        LicenseChecker.verifyLicense(12, ((ipdaemonClassCache != null) ? ipdaemonClassCache : (ipdaemonClassCache = loadClass("teltetix.Ipdaemon"))), runtimeLicense);
        runtimeLicenseChecked = true;
      }
      return engine.config(configurationString);
    }
    catch (ControlException ipee) {
      throw new TelteTixException(ipee);
    }
  }
  /**
   * Disconnects a client.
   */
  public void disconnect(String connectionId) throws TelteTixException {
    try{
      if(!runtimeLicenseChecked){
        LicenseChecker.verifyLicense(12, ((ipdaemonClassCache != null) ? ipdaemonClassCache : (ipdaemonClassCache = loadClass("teltetix.Ipdaemon"))), runtimeLicense);
        runtimeLicenseChecked = true;
      }
      engine.closeConnection(connectionId);
    }
    catch (ControlException ipee) {
      throw new TelteTixException(ipee);
    }
  }
  /**
   * Processes pending events.
   */
  public void doEvents() throws TelteTixException {
    try{
      if(!runtimeLicenseChecked){
        LicenseChecker.verifyLicense(12, ((ipdaemonClassCache != null) ? ipdaemonClassCache : (ipdaemonClassCache = loadClass("teltetix.Ipdaemon"))), runtimeLicense);
        runtimeLicenseChecked = true;
      }
      engine.processEvents();
    }
    catch (ControlException ipee) {
      throw new TelteTixException(ipee);
    }
  }
  /**
   * Interrupts data transmission on the given connection.
   */
  public void interrupt(String connectionId) throws TelteTixException {
    try{
      if(!runtimeLicenseChecked){
        LicenseChecker.verifyLicense(12, ((ipdaemonClassCache != null) ? ipdaemonClassCache : (ipdaemonClassCache = loadClass("teltetix.Ipdaemon"))), runtimeLicense);
        runtimeLicenseChecked = true;
      }
      engine.flushConnection(connectionId);
    }
    catch (ControlException ipee) {
      throw new TelteTixException(ipee);
    }
  }
  /**
   * Sends data to the given connection.
   */
  public void send(String connectionId, byte[] data) throws TelteTixException {
    try{
      if(!runtimeLicenseChecked){
        LicenseChecker.verifyLicense(12, ((ipdaemonClassCache != null) ? ipdaemonClassCache : (ipdaemonClassCache = loadClass("teltetix.Ipdaemon"))), runtimeLicense);
        runtimeLicenseChecked = true;
      }
      engine.sendBytes(connectionId, data);
    }
    catch (ControlException ipee) {
      throw new TelteTixException(ipee);
    }
  }
  /**
   * Sends the contents of a file to the given connection.
   */
  public void sendFile(String connectionId, String fileName) throws TelteTixException {
    try{
      if(!runtimeLicenseChecked){
        LicenseChecker.verifyLicense(12, ((ipdaemonClassCache != null) ? ipdaemonClassCache : (ipdaemonClassCache = loadClass("teltetix.Ipdaemon"))), runtimeLicense);
        runtimeLicenseChecked = true;
      }
      engine.getConnection(connectionId).sendFile(fileName);
    }
    catch (ControlException ipee) {
      throw new TelteTixException(ipee);
    }
  }
  /**
   * Sends a line of data to the given connection.
   */
  public void sendLine(String connectionId, String line) throws TelteTixException {
    try{
      if(!runtimeLicenseChecked){
        LicenseChecker.verifyLicense(12, ((ipdaemonClassCache != null) ? ipdaemonClassCache : (ipdaemonClassCache = loadClass("teltetix.Ipdaemon"))), runtimeLicense);
        runtimeLicenseChecked = true;
      }
      engine.sendLine(connectionId, line);
    }
    catch (ControlException ipee) {
      throw new TelteTixException(ipee);
    }
  }
  /**
   * Shuts down the server.
   */
  public void shutdown() throws TelteTixException {
    try{
      if(!runtimeLicenseChecked){
        LicenseChecker.verifyLicense(12, ((ipdaemonClassCache != null) ? ipdaemonClassCache : (ipdaemonClassCache = loadClass("teltetix.Ipdaemon"))), runtimeLicense);
        runtimeLicenseChecked = true;
      }
      // Only disconnectAll is called; the listening flag is left as it is and changes through
      // setListening.
      engine.disconnectAll();
    }
    catch (ControlException ipee) {
      throw new TelteTixException(ipee);
    }
  }



  // Helper methods for events

  /**
   * Fires the {@link teltetix.IpdaemonEventListener#connected connected} event.
   */
  public void fireConnected(String connectionId, int statusCode, String description) {
    // Reading the field once into a local means the null check and the calls below use the same
    // listener even if removeIpdaemonEventListener runs on another thread meanwhile. With no
    // listener the event is dropped.
    IpdaemonEventListener listener = eventListener;
    if (listener != null) {
      IpdaemonConnectedEvent evt = new IpdaemonConnectedEvent(this);
      evt.connectionId = connectionId;

      evt.statusCode = statusCode;

      evt.description = description;

      try{
        listener.connected(evt);
      }catch (Throwable tt) {
        // A throwing listener is not rethrown into the engine. It becomes an error event with code
        // -1 and is then passed to reportException. A null message reads as
        // "null".
        ControlException ipee = new ControlException(tt, -1, "External application error: " + tt.getMessage());
        IpdaemonErrorEvent errEvt = new IpdaemonErrorEvent(this);
        errEvt.errorCode = ipee.errorCode;
        errEvt.description = ipee.getMessage();
        // listener.error runs outside any try, so if it throws as well, that exception propagates
        // to the engine's caller and reportError is skipped.
        listener.error(errEvt);
        engine.reportError(ipee);
      }
    }
  }


  /**
   * Fires the {@link teltetix.IpdaemonEventListener#connectionRequest connectionRequest} event.
   */
  public void fireConnectionRequest(String address, int port, boolean[] accept) {
    IpdaemonEventListener listener = eventListener;
    if (listener != null) {
      IpdaemonConnectionRequestEvent evt = new IpdaemonConnectionRequestEvent(this);
      evt.address = address;

      evt.port = port;

      // accept is an in-out one-element array: the engine's value goes into the event and the
      // listener's choice is copied back after the call. Example: with accept = {true} and a
      // listener setting evt.accept = false, the array ends as {false}; with no listener it is
      // left as given.
      evt.accept = accept[0];

      try{
        listener.connectionRequest(evt);
      }catch (Throwable tt) {
        ControlException ipee = new ControlException(tt, -1, "External application error: " + tt.getMessage());
        IpdaemonErrorEvent errEvt = new IpdaemonErrorEvent(this);
        errEvt.errorCode = ipee.errorCode;
        errEvt.description = ipee.getMessage();
        listener.error(errEvt);
        engine.reportError(ipee);
      }
      // Runs even when the listener threw, so whatever evt.accept held at that moment is written
      // back.
      accept[0] = evt.accept;
    }
  }


  /**
   * Fires the {@link teltetix.IpdaemonEventListener#dataIn dataIn} event.
   */
  public void fireDataIn(String connectionId, byte[] text, boolean EOL) {
    IpdaemonEventListener listener = eventListener;
    if (listener != null) {
      IpdaemonDataInEvent evt = new IpdaemonDataInEvent(this);
      evt.connectionId = connectionId;

      evt.text = text;

      evt.EOL = EOL;

      try{
        listener.dataIn(evt);
      }catch (Throwable tt) {
        ControlException ipee = new ControlException(tt, -1, "External application error: " + tt.getMessage());
        IpdaemonErrorEvent errEvt = new IpdaemonErrorEvent(this);
        errEvt.errorCode = ipee.errorCode;
        errEvt.description = ipee.getMessage();
        listener.error(errEvt);
        engine.reportError(ipee);
      }
    }
  }


  /**
   * Fires the {@link teltetix.IpdaemonEventListener#disconnected disconnected} event.
   */
  public void fireDisconnected(String connectionId, int statusCode, String description) {
    IpdaemonEventListener listener = eventListener;
    if (listener != null) {
      IpdaemonDisconnectedEvent evt = new IpdaemonDisconnectedEvent(this);
      evt.connectionId = connectionId;

      evt.statusCode = statusCode;

      evt.description = description;

      try{
        listener.disconnected(evt);
      }catch (Throwable tt) {
        ControlException ipee = new ControlException(tt, -1, "External application error: " + tt.getMessage());
        IpdaemonErrorEvent errEvt = new IpdaemonErrorEvent(this);
        errEvt.errorCode = ipee.errorCode;
        errEvt.description = ipee.getMessage();
        listener.error(errEvt);
        engine.reportError(ipee);
      }
    }
  }


  /**
   * Fires the {@link teltetix.IpdaemonEventListener#error error} event.
   */
  public void fireError(int errorCode, String description) {
    IpdaemonEventListener listener = eventListener;
    if (listener != null) {
      IpdaemonErrorEvent evt = new IpdaemonErrorEvent(this);
      evt.errorCode = errorCode;

      evt.description = description;

      try{
        listener.error(evt);
      }catch (Throwable tt) {
        // Unlike the other fire methods, a failing error handler gets no further error event,
        // which would call the same handler again; the failure goes only to reportError.
        ControlException ipee = new ControlException(tt, -1, "External application error: " + tt.getMessage());
        engine.reportError(ipee);
      }
    }
  }


  /**
   * Fires the {@link teltetix.IpdaemonEventListener#readyToSend readyToSend} event.
   */
  public void fireReadyToSend(String connectionId) {
    IpdaemonEventListener listener = eventListener;
    if (listener != null) {
      IpdaemonReadyToSendEvent evt = new IpdaemonReadyToSendEvent(this);
      evt.connectionId = connectionId;

      try{
        listener.readyToSend(evt);
      }catch (Throwable tt) {
        ControlException ipee = new ControlException(tt, -1, "External application error: " + tt.getMessage());
        IpdaemonErrorEvent errEvt = new IpdaemonErrorEvent(this);
        errEvt.errorCode = ipee.errorCode;
        errEvt.description = ipee.getMessage();
        listener.error(errEvt);
        engine.reportError(ipee);
      }
    }
  }


  /**
   * Only one listener is kept: a second call replaces the first, and TooManyListenersException is
   * declared but not thrown here.
   */
  public synchronized void addIpdaemonEventListener(IpdaemonEventListener l) throws java.util.TooManyListenersException {
    eventListener = l;
  }

  /**
   * Clears the single listener only if it is l.
   */
  public synchronized void removeIpdaemonEventListener(IpdaemonEventListener l) {
    // Compares by identity, so removing a different listener, or null while one is set, leaves the
    // current one in place.
    if (eventListener == l)
      eventListener = null;
  }

  public void writeObject(java.io.ObjectOutputStream oos) throws java.io.IOException {
  }

  public void readObject(java.io.ObjectInputStream ois) throws java.io.IOException, ClassNotFoundException {
  }

  /**
   * Filled on first use by any license call; without synchronization two threads may both run
   * Class.forName, which yields the same Class object either way.
   */
  public static Class ipdaemonClassCache;
  public static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException x) {
      // A missing class becomes an Error, so the inline cache expressions need no
      // checked-exception handling.
      throw new NoClassDefFoundError(x.getMessage());
    }
  }
}
