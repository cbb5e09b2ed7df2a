/*
 * Exposes a ConnectionBase socket engine as a JavaBean that holds one IpportEventListener.
 * Property accessors pass straight through to the engine. Operation methods such as connect, send
 * and getLine first verify the runtime license, at most once per successful check, and then call
 * the engine. The instance hands itself to ConnectionBase at construction. Its fire methods turn
 * raw values into Ipport event objects for the registered listener. An exception thrown by a
 * listener handler is wrapped with error code -1 and sent to the listener's error handler and to
 * engine.reportError.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ControlException;
import MiteRex.ConnectionBase;
import MiteRex.Endpoint;
import MiteRex.SocketEventListener;
import MiteRex.StringUtil;

import java.beans.Beans;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean wrapper around a ConnectionBase engine. Setters forward to the engine and rethrow any
 * ControlException as TelteTixException. Getters read the engine directly.
 */
public class Ipport implements SocketEventListener, Serializable  {
  private transient String tempText = null;

  /**
   * The text comes from AboutPropertyEditor, not from this instance, and setAbout below stores
   * nothing, so this returns the same shared text whatever is assigned.
   */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  public void setAbout(String value) {

  }

  /**
   * Created only in the constructor and used by every accessor and operation; transient, so
   * default serialization does not write it.
   */
  private transient ConnectionBase engine = null;

  /**
   * Applies defaults to a fresh engine: a zero-length delimiter, keep-alive off, graceful close
   * on, ports and timeout 0, and an empty remote host. If one setter throws, the setters after it
   * do not run.
   */
  public Ipport() {

    try {
      engine = new ConnectionBase(this, this);
  	  // initializing is on only while the defaults below are applied. The assignment after the try
  	  // turns it off again even when a setter fails, because the catch swallows the error.
  	  engine.initializing = true;
	    // Beans.isGuiAvailable is the JavaBeans environment flag, true unless an application has
	    // switched it off.
	    engine.setGuiAvailable((Beans.isGuiAvailable()));
	    byte[] _tempBytes = new byte[0];
       engine.setDelimiter(_tempBytes);
       engine.setKeepAlive(false);
       engine.setGracefulClose(true);
       engine.setLocalPort(0);
       engine.setRemoteHost("");
       engine.setRemotePort(0);
       engine.setTimeout(0);

    }
    catch (ControlException e) { }

    engine.initializing = false;

  }

  /**
   * Holds at most one listener; addIpportEventListener replaces whatever is here.
   */
  private transient IpportEventListener eventListener = null;

  /**
   * Key passed to verifyLicense; set by setRuntimeLicense or filled in by getRuntimeLicense from
   * LicenseChecker.
   */
  private String runtimeLicense = null;
  /**
   * Set true only after verifyLicense returns normally, so a failed verification is attempted
   * again on the next operation call; once true, later changes to runtimeLicense are not verified
   * again.
   */
  private boolean licenseChecked = false;
  public boolean isAcceptData() {
  return engine.eventsEnabled;
  }

  public void setAcceptData(boolean bAcceptData) throws TelteTixException {
    try {
      engine.setEventsEnabled(bAcceptData);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public int getBytesSent() {
  return engine.getBytesSent();
  }

  public boolean isConnected() {
  return engine.isConnected();
  }

  public void setConnected(boolean bConnected) throws TelteTixException {
    try {
      engine.open(bConnected);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * The engine gets a clone, so the caller's later changes to its array do not reach it; null is
   * passed on as null. send(byte[]) instead hands over the caller's array itself and also runs the
   * license check.
   */
  public void setDataToSend(byte[] dataToSend) throws TelteTixException {
    try {
      engine.sendData((dataToSend!=null) ? dataToSend.clone() : null);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * Returns the engine's delimiter array itself, whereas setEOL hands the engine a clone.
   */
  public byte[] getEOL() {
  return engine.delimiter;
  }

  public void setEOL(byte[] mbEOL) throws TelteTixException {
    try {
      engine.setDelimiter((mbEOL!=null) ? mbEOL.clone() : null);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * Builds a new Firewall wrapper around the engine's Endpoint on each call, so two calls give
   * distinct objects over the same endpoint; null when no endpoint is set.
   */
  public Firewall getFirewall() {
    Endpoint d = engine.firewall;
    return (d != null) ? new Firewall(d) : null;
  }

  /**
   * Unwraps the Firewall's delegate Endpoint for the engine; a null argument passes null.
   */
  public void setFirewall(Firewall endpoint) throws TelteTixException {
    try {
      engine.setFirewall((endpoint!=null) ? endpoint.delegate : null);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public boolean isKeepAlive() {
  return engine.isKeepAlive();
  }

  public void setKeepAlive(boolean bKeepAlive) throws TelteTixException {
    try {
      engine.setKeepAlive(bKeepAlive);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * The linger property is backed by the engine's graceful-close setting, which the constructor
   * turns on.
   */
  public boolean isLinger() {
  return engine.isGracefulClose();
  }

  public void setLinger(boolean bLinger) throws TelteTixException {
    try {
      engine.setGracefulClose(bLinger);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getLocalHost() {
  return engine.getLocalHost();
  }

  public void setLocalHost(String localHost) throws TelteTixException {
    try {
      engine.setLocalHost(localHost);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public int getLocalPort() {
  return engine.getLocalPort();
  }

  public void setLocalPort(int lLocalPort) throws TelteTixException {
    try {
      engine.setLocalPort(lLocalPort);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getRemoteHost() {
  return engine.remoteHost;
  }

  public void setRemoteHost(String remoteHost) throws TelteTixException {
    try {
      engine.setRemoteHost(remoteHost);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public int getRemotePort() {
  return engine.remotePort;
  }

  public void setRemotePort(int lRemotePort) throws TelteTixException {
    try {
      engine.setRemotePort(lRemotePort);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * Backed by the engine's lineMode field.
   */
  public boolean isSingleLineMode() {
  return engine.lineMode;
  }

  public void setSingleLineMode(boolean bSingleLineMode) throws TelteTixException {
    try {
      engine.setLineMode(bSingleLineMode);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public int getTimeout() {
  return engine.timeout;
  }

  public void setTimeout(int iTimeout) throws TelteTixException {
    try {
      engine.setTimeout(iTimeout);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }




  /**
   * Sends only the iLen bytes starting at iOff, as picked out by StringUtil.copyRange; bounds
   * handling is left to that helper.
   */
  public void setDataToSend(byte[] b, int iOff, int iLen) throws TelteTixException {
    try {
      engine.sendData(StringUtil.copyRange(b, iOff, iLen));
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * getBytes() uses the platform default charset, so non-ASCII text can give different bytes on
   * different machines. A null string throws NullPointerException, not TelteTixException.
   */
  public void setDataToSend(String s) throws TelteTixException {
    try {
      engine.sendData(s.getBytes());
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }



  /**
   * Sets the delimiter to the iLen bytes starting at iOff, copied out by StringUtil.copyRange.
   */
  public void setEOL(byte[] b, int iOff, int iLen) throws TelteTixException {
    try {
      engine.setDelimiter(StringUtil.copyRange(b, iOff, iLen));
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * Same default-charset encoding and null behaviour as setDataToSend(String).
   */
  public void setEOL(String s) throws TelteTixException {
    try {
      engine.setDelimiter(s.getBytes());
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  /**
   * Static cache for the Ipport Class, shared by all instances and filled through loadClass the
   * first time a license call needs it.
   */
  static public Class ipportClass = null;

  /**
   * A non-empty stored key is returned without asking LicenseChecker. Otherwise the fetched key is
   * stored, any exception is swallowed, and a null result becomes an empty string. For example,
   * after setRuntimeLicense("-") the field is null, so this call fetches again.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0)
      return runtimeLicense;
    try {
      // The one-element int array is discarded after the call; only the returned string is kept.
      runtimeLicense = LicenseChecker.fetchLicense(11,(ipportClass == null)? (ipportClass = loadClass("teltetix.Ipport")) : ipportClass, new int[1]);
    } catch (Exception e) {
    }
    if (runtimeLicense == null)
      return "";
    return runtimeLicense;
  }

  /**
   * A null or empty key leaves the stored key unchanged. "-" passes the length test and is stored,
   * then the second test clears it to null, so the next getRuntimeLicense fetches anew.
   */
  public void setRuntimeLicense(String key) {
    if (key != null && key.length() > 0)
      runtimeLicense = key;

    if ("-".equals(key))
      runtimeLicense = null;
  }

  /**
   * After the one-time license check, returns the engine's reply to the configuration string.
   */
  public String config(String configurationString) throws TelteTixException  {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(11,(ipportClass == null)? (ipportClass = loadClass("teltetix.Ipport")) : ipportClass, runtimeLicense);
        licenseChecked = true;
      }
    
    return engine.config(configurationString);
  }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
}


/**
 * Host and port are arguments of this call; this method does not read them from the remoteHost and
 * remotePort properties.
 */
public void connect(String remoteHost, int remotePort) throws TelteTixException {
  try {
    if (!licenseChecked) {
      LicenseChecker.verifyLicense(11,(ipportClass == null)? (ipportClass = loadClass("teltetix.Ipport")) : ipportClass, runtimeLicense);
      licenseChecked = true;
   }
  
   engine.connect(remoteHost, remotePort);
  }
  catch (ControlException e) {
    throw new TelteTixException(e);
  }
}

public void disconnect() throws TelteTixException {
  try {
    if (!licenseChecked) {
      LicenseChecker.verifyLicense(11,(ipportClass == null)? (ipportClass = loadClass("teltetix.Ipport")) : ipportClass, runtimeLicense);
      licenseChecked = true;
  }
  
  engine.disconnect();
  }
  catch (ControlException e) {
    throw new TelteTixException(e);
  }
}

public void doEvents() throws TelteTixException {
  try {
    if (!licenseChecked) {
      LicenseChecker.verifyLicense(11,(ipportClass == null)? (ipportClass = loadClass("teltetix.Ipport")) : ipportClass, runtimeLicense);
      licenseChecked = true;
   }
  
   // Delegates to engine.processEvents after the license check.
   engine.processEvents();
  }
  catch (ControlException e) {
    throw new TelteTixException(e);
  }
}

public String getLine() throws TelteTixException {
  try {
    if (!licenseChecked) {
      LicenseChecker.verifyLicense(11,(ipportClass == null)? (ipportClass = loadClass("teltetix.Ipport")) : ipportClass, runtimeLicense);
      licenseChecked = true;
   }
  
   // Returns whatever engine.readResponse produces.
   return engine.readResponse();
  }
  catch (ControlException e) {
    throw new TelteTixException(e);
  }
}

public void interrupt() throws TelteTixException {
  try {
    if (!licenseChecked) {
      LicenseChecker.verifyLicense(11,(ipportClass == null)? (ipportClass = loadClass("teltetix.Ipport")) : ipportClass, runtimeLicense);
      licenseChecked = true;
  }
  
  engine.interrupt();
  }
  catch (ControlException e) {
    throw new TelteTixException(e);
  }
}

/**
 * Only stores os in the engine's outputStream field and moves no data itself, so here a
 * ControlException can arise only from the license check.
 */
public void receiveStream(OutputStream os) throws TelteTixException {
  try {
    if (!licenseChecked) {
      LicenseChecker.verifyLicense(11,(ipportClass == null)? (ipportClass = loadClass("teltetix.Ipport")) : ipportClass, runtimeLicense);
      licenseChecked = true;
 }
  
  engine.outputStream = os;
  }
  catch (ControlException e) {
    throw new TelteTixException(e);
  }
}

/**
 * Passes the caller's array without copying, unlike setDataToSend(byte[]).
 */
public void send(byte[] data) throws TelteTixException {
  try {
    if (!licenseChecked) {
      LicenseChecker.verifyLicense(11,(ipportClass == null)? (ipportClass = loadClass("teltetix.Ipport")) : ipportClass, runtimeLicense);
      licenseChecked = true;
    }
  
    engine.sendData(data);
  }
  catch (ControlException e) {
    throw new TelteTixException(e);
  }
}

public void sendFile(String fileName) throws TelteTixException {
  try {
    if (!licenseChecked) {
      LicenseChecker.verifyLicense(11,(ipportClass == null)? (ipportClass = loadClass("teltetix.Ipport")) : ipportClass, runtimeLicense);
      licenseChecked = true;
 }
  
  engine.sendFile(fileName);
  }
  catch (ControlException e) {
    throw new TelteTixException(e);
  }
}

public void sendLine(String text) throws TelteTixException {
  try {
    if (!licenseChecked) {
      LicenseChecker.verifyLicense(11,(ipportClass == null)? (ipportClass = loadClass("teltetix.Ipport")) : ipportClass, runtimeLicense);
      licenseChecked = true;
  }
  
  engine.sendLine(text);
  }
  catch (ControlException e) {
    throw new TelteTixException(e);
  }
}

public void sendStream(InputStream is) throws TelteTixException {
  try {
    if (!licenseChecked) {
      LicenseChecker.verifyLicense(11,(ipportClass == null)? (ipportClass = loadClass("teltetix.Ipport")) : ipportClass, runtimeLicense);
      licenseChecked = true;
  }
  
  engine.sendStream(is);
  }
  catch (ControlException e) {
    throw new TelteTixException(e);
  }
}


  /**
   * Replaces any earlier listener; this code never throws TooManyListenersException.
   */
  public synchronized void addIpportEventListener(IpportEventListener toAdd) throws TooManyListenersException {
    eventListener = toAdd;
  }
  /**
   * Clears the listener only when toRemove is the same reference; any other argument is ignored.
   */
  public synchronized void removeIpportEventListener(IpportEventListener toRemove) {
    if (eventListener == toRemove)
      eventListener = null;
    }
  public void writeObject(ObjectOutputStream out) throws IOException {
  }
  public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
  }

// Connected Event
  public void fireConnected(int statusCode, String description) {
    // Reads the field once into a local so a concurrent removeIpportEventListener cannot null it
    // between the check and the call; every fire method below follows this pattern.
    IpportEventListener listener = eventListener;
    if (listener != null) {
      IpportConnectedEvent e = new IpportConnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.connected(e);
      }
      catch (Throwable t) {
        // Any Throwable from the handler, Errors included, is wrapped with code -1 and the message
        // "External application error: " plus its text. It then goes to the same listener's error
        // handler and to engine.reportError. A throw from listener.error itself is not caught and
        // leaves this method.
        ControlException exception = new ControlException(t, -1, "External application error: " + t.getMessage());
        IpportErrorEvent err = new IpportErrorEvent(this);
        err.errorCode = exception.errorCode;
        err.description = exception.getMessage();
        listener.error(err);
        engine.reportError(exception);
      }
    }
    return;
  }

// ConnectionStatus Event
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    IpportEventListener listener = eventListener;
    if (listener != null) {
      IpportConnectionStatusEvent e = new IpportConnectionStatusEvent(this);
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.connectionStatus(e);
      }
      catch (Throwable t) {
        ControlException exception = new ControlException(t, -1, "External application error: " + t.getMessage());
        IpportErrorEvent err = new IpportErrorEvent(this);
        err.errorCode = exception.errorCode;
        err.description = exception.getMessage();
        listener.error(err);
        engine.reportError(exception);
      }
    }
    return;
  }

// DataIn Event
  public void fireDataIn(byte[] text, boolean EOL) {
    IpportEventListener listener = eventListener;
    if (listener != null) {
      IpportDataInEvent e = new IpportDataInEvent(this);
      // The event carries the caller's array itself, not a copy.
      e.text = text;
      e.EOL = EOL;
      try {
        listener.dataIn(e);
      }
      catch (Throwable t) {
        ControlException exception = new ControlException(t, -1, "External application error: " + t.getMessage());
        IpportErrorEvent err = new IpportErrorEvent(this);
        err.errorCode = exception.errorCode;
        err.description = exception.getMessage();
        listener.error(err);
        engine.reportError(exception);
      }
    }
    return;
  }

// Disconnected Event
  public void fireDisconnected(int statusCode, String description) {
    IpportEventListener listener = eventListener;
    if (listener != null) {
      IpportDisconnectedEvent e = new IpportDisconnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.disconnected(e);
      }
      catch (Throwable t) {
        ControlException exception = new ControlException(t, -1, "External application error: " + t.getMessage());
        IpportErrorEvent err = new IpportErrorEvent(this);
        err.errorCode = exception.errorCode;
        err.description = exception.getMessage();
        listener.error(err);
        engine.reportError(exception);
      }
    }
    return;
  }

// Error Event
  public void fireError(int errorCode, String description) {
    IpportEventListener listener = eventListener;
    if (listener != null) {
      IpportErrorEvent e = new IpportErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        listener.error(e);
      }
      catch (Throwable t) {
        // Only the engine is told here; calling listener.error again would re-enter the handler
        // that just failed.
        ControlException exception = new ControlException(t, -1, "External application error: " + t.getMessage());
        engine.reportError(exception);
      }
    }
    return;
  }

// ReadyToSend Event
  public void fireReadyToSend() {
    IpportEventListener listener = eventListener;
    if (listener != null) {
      // This event carries no fields beyond its source.
      IpportReadyToSendEvent e = new IpportReadyToSendEvent(this);
      try {
        listener.readyToSend(e);
      }
      catch (Throwable t) {
        ControlException exception = new ControlException(t, -1, "External application error: " + t.getMessage());
        IpportErrorEvent err = new IpportErrorEvent(this);
        err.errorCode = exception.errorCode;
        err.description = exception.getMessage();
        listener.error(err);
        engine.reportError(exception);
      }
    }
    return;
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the
   * ControlException handlers at the license-check call sites do not catch it.
   */
  public static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
