/*
 * Exposes a remote-copy client as a JavaBean whose properties are read from and written to the
 * RcpClient engine built in the constructor. Transfer operations check the runtime license once
 * per instance before they call the engine. The engine calls back into the fire methods, which
 * build an event object and hand it to the single registered RcpEventListener. Any failure in the
 * listener goes to the listener's error handler and back to the engine.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ControlException;
import MiteRex.ConnectionBase;
import MiteRex.Endpoint;
import MiteRex.PopListener;
import MiteRex.ProtocolBase;
import MiteRex.RcpClient;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean facade over RcpClient. Property setters wrap the engine's ControlException in
 * TelteTixException.
 */
public class Rcp implements PopListener, Serializable {

  private transient String cachedValue = null;

  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  public void setAbout(String value) { ; }

  /**
   * Values for the protocol property; the constructor starts with protRexec.
   */
  public static final int protRexec = 0;
  public static final int protRshell = 1;


  private transient RcpClient engine = null;
  private transient RcpEventListener eventListener = null;
  /**
   * Set by setRuntimeLicense or filled by getRuntimeLicense, and passed to license verification on
   * the first operation.
   */
  private String runtimeLicense = null;
  /**
   * Becomes true after the first verification returns without throwing; later operations then skip
   * the check.
   */
  private boolean licenseChecked = false;

  /**
   * Raises the engine's initializing flag while defaults are applied and lowers it afterwards. If
   * any default setter throws ControlException, the remaining defaults are skipped, construction
   * still succeeds and the flag is still cleared.
   */
  public Rcp() {
    try {
      engine = new RcpClient(this, this);
      ((ProtocolBase) engine).initializing = true;
            
      // Tells the engine whether java.beans reports a GUI, which is false in a headless
      // environment.
      engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
      engine.setFileMode("0600");
      engine.setLocalFile("");
      engine.setPassword("");
      engine.setProtocol(Rcp.protRexec);
      engine.setRemoteFile("");
      engine.setRemoteHost("");
      engine.setTimeout(60);
      engine.setUser("");
    }
    catch (ControlException e) {
    }
    ((ProtocolBase) this.engine).initializing = false;
  }


  public String getFileMode() {
    return engine.fileMode;
  }

  public void setFileMode(String value) throws TelteTixException {
    try {
      engine.setFileMode(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * Builds a new Firewall wrapper around the engine's endpoint on each call, so two calls return
   * distinct objects for the same settings. Returns null when no endpoint is set.
   */
  public Firewall getFirewall() {
    Endpoint endpoint = ((ConnectionBase) engine).firewall;
    return (endpoint == null) ? null : new Firewall(endpoint);
  }

  public void setFirewall(Firewall value) throws TelteTixException {
    try {
      // Passing null clears the engine endpoint; otherwise the wrapper's delegate endpoint is
      // handed over, not the wrapper itself.
      engine.setEndpoint((value == null) ? null : value.delegate);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public boolean isIdle() {
    return engine.isIdle();
  }

  public String getLocalFile() {
    return engine.getLocalFile();
  }

  public void setLocalFile(String value) throws TelteTixException {
    try {
      engine.setLocalFile(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getLocalHost() {
    return engine.getLocalHost();
  }

  public void setLocalHost(String value) throws TelteTixException {
    try {
      engine.setLocalHost(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public int getLocalPort() {
    return engine.getLocalPort();
  }

  public void setLocalPort(int value) throws TelteTixException {
    try {
      engine.setLocalPort(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getPassword() {
    return engine.getPassword();
  }

  public void setPassword(String value) throws TelteTixException {
    try {
      engine.setPassword(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public int getProtocol() {
    return engine.protocol;
  }

  /**
   * protRexec and protRshell are the values defined for this property.
   */
  public void setProtocol(int value) throws TelteTixException {
    try {
      engine.setProtocol(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getRemoteFile() {
    return engine.remoteFile;
  }

  public void setRemoteFile(String value) throws TelteTixException {
    try {
      engine.setRemoteFile(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getRemoteHost() {
    return ((ConnectionBase) engine).remoteHost;
  }

  public void setRemoteHost(String value) throws TelteTixException {
    try {
      engine.setRemoteHost(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public int getRemotePort() {
    return ((ConnectionBase) engine).remotePort;
  }

  public void setRemotePort(int value) throws TelteTixException {
    try {
      engine.setRemotePort(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public int getTimeout() {
    return engine.timeout;
  }

  public void setTimeout(int value) throws TelteTixException {
    try {
      engine.setTimeout(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getUser() {
    return engine.getUser();
  }

  public void setUser(String value) throws TelteTixException {
    try {
      engine.setUser(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * Loaded lazily on first license use, then reused by all instances.
   */
  public static Class rcpClass;

  /**
   * Returns a stored non-empty license at once; otherwise it asks LicenseChecker and keeps
   * whatever that returns. A failing fetch is ignored, and an empty string stands for no license,
   * so the result is never null.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0)
      return runtimeLicense;
    try {
      runtimeLicense = LicenseChecker.fetchLicense(
       45, (rcpClass == null ? rcpClass = classForName("teltetix.Rcp") : rcpClass), new int[1]);
    }
    catch (Exception e) {

    }
    return (runtimeLicense == null) ? "" : runtimeLicense;
  }

  /**
   * Null and empty strings leave the stored value alone. For "-", the length is 1, so it is first
   * stored, then the equality check resets it to null, and the next getRuntimeLicense fetches
   * again.
   */
  public void setRuntimeLicense(String value) {
    if (value != null && value.length() > 0)
      runtimeLicense = value;
    if ("-".equals(value))
      runtimeLicense = null;
  }

  /**
   * Verifies the license before this instance's first engine call. If verification throws,
   * licenseChecked stays false and the check repeats on the next call. doEvents, getFile,
   * interrupt and putFile use the same gate and share the flag, so one successful check covers all
   * of them.
   */
  public String config(String configurationString) throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(45,
        (rcpClass == null ? rcpClass = classForName("teltetix.Rcp") : rcpClass),
         runtimeLicense);
        licenseChecked = true;
      }
      // Returns whatever text the engine produces for the configuration string.
      return engine.configure(configurationString);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void doEvents() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(45,
        (rcpClass == null ? rcpClass = classForName("teltetix.Rcp") : rcpClass),
         runtimeLicense);
        licenseChecked = true;
      }
      engine.processEvents();
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void getFile() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(45,
        (rcpClass == null ? rcpClass = classForName("teltetix.Rcp") : rcpClass),
         runtimeLicense);
        licenseChecked = true;
      }
      engine.receiveFile();
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void interrupt() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(45,
        (rcpClass == null ? rcpClass = classForName("teltetix.Rcp") : rcpClass),
         runtimeLicense);
        licenseChecked = true;
      }
      engine.interruptTransfer();
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void putFile() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(45,
        (rcpClass == null ? rcpClass = classForName("teltetix.Rcp") : rcpClass),
         runtimeLicense);
        licenseChecked = true;
      }
      engine.sendFile();
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  public void writeObject(ObjectOutputStream s) throws IOException {
  }

  public void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
  }

  /**
   * Reads the listener into a local once, so a concurrent removeRcpEventListener cannot null it
   * between the check and the call. A throwable from the listener is wrapped in a ControlException
   * with code -1 and the prefix "External application error: ". It is then sent to the same
   * listener's error method and reported to the engine.
   */
  public void fireConnected(int statusCode, String description) {
    RcpEventListener listener = eventListener;
    if (listener != null) {
      RcpConnectedEvent e = new RcpConnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.connected(e);
      }
      catch(Throwable ex1) {
        ControlException ex =
          new ControlException(ex1,-1,("External application error: " + ex1.getMessage()));
        RcpErrorEvent err = new RcpErrorEvent(this);
        err.errorCode = ex.errorCode;
        err.description = ex.getMessage();
        listener.error(err);
        engine.reportError(ex);
      }
    }
  }
  /**
   * Same pattern as fireConnected, with the connectionEvent text added to the event.
   */
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    RcpEventListener listener = eventListener;
    if (listener != null) {
      RcpConnectionStatusEvent e = new RcpConnectionStatusEvent(this);
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.connectionStatus(e);
      }
      catch(Throwable ex1) {
        ControlException ex =
          new ControlException(ex1,-1,("External application error: " + ex1.getMessage()));
        RcpErrorEvent err = new RcpErrorEvent(this);
        err.errorCode = ex.errorCode;
        err.description = ex.getMessage();
        listener.error(err);
        engine.reportError(ex);
      }
    }
  }
  /**
   * Same pattern as fireConnected, for disconnects.
   */
  public void fireDisconnected(int statusCode, String description) {
    RcpEventListener listener = eventListener;
    if (listener != null) {
      RcpDisconnectedEvent e = new RcpDisconnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.disconnected(e);
      }
      catch(Throwable ex1) {
        ControlException ex =
          new ControlException(ex1,-1,("External application error: " + ex1.getMessage()));
        RcpErrorEvent err = new RcpErrorEvent(this);
        err.errorCode = ex.errorCode;
        err.description = ex.getMessage();
        listener.error(err);
        engine.reportError(ex);
      }
    }
  }
  /**
   * Unlike the other fire methods, a throwing error handler is not called back again, which avoids
   * recursing into the same failing method. The failure goes only to the engine.
   */
  public void fireError(int errorCode, String description) {
    RcpEventListener listener = eventListener;
    if (listener != null) {
      RcpErrorEvent e = new RcpErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        listener.error(e);
      }
      catch(Throwable ex1) {
        ControlException ex =
          new ControlException(ex1,-1,("External application error: " + ex1.getMessage()));
        engine.reportError(ex);
      }
    }
  }
  /**
   * percentDone is passed through unchanged; no range is enforced here.
   */
  public void fireProgress(int percentDone) {
    RcpEventListener listener = eventListener;
    if (listener != null) {
      RcpProgressEvent e = new RcpProgressEvent(this);
      e.percentDone = percentDone;
      try {
        listener.progress(e);
      }
      catch(Throwable ex1) {
        ControlException ex =
          new ControlException(ex1,-1,("External application error: " + ex1.getMessage()));
        RcpErrorEvent err = new RcpErrorEvent(this);
        err.errorCode = ex.errorCode;
        err.description = ex.getMessage();
        listener.error(err);
        engine.reportError(ex);
      }
    }
  }

  /**
   * Holds a single listener: a second call replaces the first instead of throwing
   * TooManyListenersException.
   */
  public synchronized void addRcpEventListener(RcpEventListener l) throws TooManyListenersException {
    this.eventListener = l;
  }
  /**
   * Clears the current listener only if it is the one passed.
   */
  public synchronized void removeRcpEventListener(RcpEventListener l) {
    if (this.eventListener == l)
      this.eventListener = null;
  }

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the lazy class
   * lookups can sit inside expressions.
   */
  public static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
