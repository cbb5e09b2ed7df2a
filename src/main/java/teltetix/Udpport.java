package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.UdpControl;
import MiteRex.ControlException;
import MiteRex.DataListener;
import MiteRex.ProtocolBase;
import MiteRex.StringUtil;

/**
 * Bean wrapper around a UdpControl engine. Incoming datagrams and send readiness arrive
 * through the DataListener methods below.
 */
public class Udpport implements DataListener, java.io.Serializable {
  private transient java.lang.String about_text = null;
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  public void setAbout(String value) {
  }

  private transient UdpControl engine = null;

  /**
   * Transient, so deserialization leaves no listener attached.
   */
  private transient UdpportEventListener eventListener = null;
  /**
   * Provides a flexible UDP protocol interface.
   */
  public Udpport() {
    try {
      engine = new UdpControl(this, this);
      ((ProtocolBase) engine).initializing = true;
      engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
      engine.setLocalPort(0);
      engine.setRemoteHost("");
      engine.setRemotePort(0);
      engine.setTrafficClass(0);
    }
    catch (ControlException ex) {
    }
    ((ProtocolBase) engine).initializing = false;
  }

  /**
   * Get the value of AcceptData.
   * Toggle whether to handle incoming data. 
   */
  public boolean isAcceptData() {
    return engine.receiveEnabled;
  }
  /**
   * Set the value of AcceptData.
   * Toggle whether to handle incoming data. 
   */
  public void setAcceptData(boolean value) throws TelteTixException {
    try {
      engine.setReceiving(value);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  /**
   * Get the value of Active.
   * Activates or deactivates the UDP port. 
   */
  public boolean isActive() {
    return engine.isActive();
  }
  /**
   * Set the value of Active.
   * Activates or deactivates the UDP port. 
   */
  public void setActive(boolean value) throws TelteTixException {
    try {
      engine.setActive(value);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  /**
   * Set the value of DataToSend.
   * The data to send. 
   * This property is write-only.
   */
  public void setDataToSend(byte[] value) throws TelteTixException {
    try {
      // The caller's array is cloned, so changing it afterwards does not alter the data to send.
      // Null is passed through unchanged.
      engine.sendData(value == null ? null : value.clone());
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  /**
   * Get the value of DontRoute.
   * Send to host on local network only. 
   */
  public boolean isDontRoute() {
    return engine.dontRoute;
  }
  /**
   * Set the value of DontRoute.
   * Send to host on local network only. 
   */
  public void setDontRoute(boolean value) throws TelteTixException {
    try {
      engine.setDontRoute(value);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  /**
   * Get the value of LocalHost.
   * The name of the local host or user-assigned IP interface that incoming datagrams are directed to. 
   */
  public String getLocalHost() {
    return engine.getLocalHost();
  }
  /**
   * Set the value of LocalHost.
   * The name of the local host or user-assigned IP interface that incoming datagrams are directed to. 
   */
  public void setLocalHost(String value) throws TelteTixException {
    try {
      engine.setLocalHost(value);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  /**
   * Get the value of LocalPort.
   * The UDP port that incoming datagrams are directed to. 
   */
  public int getLocalPort() {
    return engine.getLocalPort();
  }
  /**
   * Set the value of LocalPort.
   * The UDP port that incoming datagrams are directed to. 
   */
  public void setLocalPort(int value) throws TelteTixException {
    try {
      engine.setLocalPort(value);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  /**
   * Get the value of RemoteHost.
   * The remote host where the datagram will be sent to. 
   */
  public String getRemoteHost() {
    return engine.remoteHost;
  }
  /**
   * Set the value of RemoteHost.
   * The remote host where the datagram will be sent to. 
   */
  public void setRemoteHost(String value) throws TelteTixException {
    try {
      engine.setRemoteHost(value);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  /**
   * Get the value of RemotePort.
   * The remote port where the datagram will be sent to. 
   */
  public int getRemotePort() {
    return engine.remotePort;
  }
  /**
   * Set the value of RemotePort.
   * The remote port where the datagram will be sent to. 
   */
  public void setRemotePort(int value) throws TelteTixException {
    try {
      engine.setRemotePort(value);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  /**
   * Get the value of TimeToLive.
   * The time to live field for the datagram. 
   */
  public int getTimeToLive() {
    return engine.getTrafficClass();
  }
  /**
   * Set the value of TimeToLive.
   * The time to live field for the datagram. 
   */
  public void setTimeToLive(int value) throws TelteTixException {
    try {
      engine.setTrafficClass(value);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  /**
   * Set the value of DataToSend from a range of the given array.
   */
  public void setDataToSend(byte[] value, int offset, int length) throws TelteTixException {
    // Like the other setDataToSend overloads, this runs no license check. Only config, doEvents
    // and send check the license.
    try {
      engine.sendData(StringUtil.copyRange(value, offset, length));
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  /**
   * Set the value of DataToSend from the bytes of a string.
   */
  public void setDataToSend(String value) throws TelteTixException {
    try {
      // getBytes uses the platform default charset, so "é" becomes one or two bytes depending on
      // the platform. A null value throws NullPointerException, which is not wrapped in
      // TelteTixException.
      engine.sendData(value.getBytes());
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  private java.lang.String runtime_license = null;
  /**
   * Set only after checkLicense returns normally, so a failed check is tried again on the next
   * guarded call.
   */
  private boolean license_checked = false;
  public String getRuntimeLicense() {
      // A non-empty cached key is returned without asking LicenseChecker again.
      if (runtime_license != null && runtime_license.length() > 0)
          return runtime_license;

      try {
        // Code 13 matches the checkLicense calls and UdpportAboutPropertyEditor. Failures are
        // swallowed, so this returns "" instead of null.
        runtime_license = LicenseChecker.fetchLicense(13, 
          udpportClass == null ? udpportClass = classForName("teltetix.Udpport") : udpportClass, new int[1]);
      }
      catch (Exception ex) {}
      return runtime_license == null ? "" : runtime_license;
  }
  /**
   * Null or empty input leaves the key unchanged. "-" clears it so it is read again on the next
   * get.
   */
  public void setRuntimeLicense(String key) {
      if (key != null && key.length() > 0) {
          runtime_license = key;
      }

      if ("-".equals(key))
          runtime_license = null;
  }

  /**
   * Sets or retrieves configuration settings.
   */
  public String config(String configurationString) throws TelteTixException {
    try { if (!license_checked) { LicenseChecker.verifyLicense(13, 
          udpportClass == null ? udpportClass = classForName("teltetix.Udpport") : udpportClass,
          runtime_license); license_checked = true; }
          return engine.config(configurationString); }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Allows the programmer to handle events synchronously.
   * The DoEvents method processes callback events during its execution. 
   */
  public void doEvents() throws TelteTixException {
    try { if (!license_checked) { LicenseChecker.verifyLicense(13, 
          udpportClass == null ? udpportClass = classForName("teltetix.Udpport") : udpportClass,
          runtime_license); license_checked = true; }
          engine.processEvents(); }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Sends the given data to the remote host.
   */
  public void send(byte[] newDataToSend) throws TelteTixException {
    // The license check runs once per instance before the first engine call. If it throws, the
    // send does not happen.
    try { if (!license_checked) { LicenseChecker.verifyLicense(13, 
          udpportClass == null ? udpportClass = classForName("teltetix.Udpport") : udpportClass,
          runtime_license); license_checked = true; }
          // Unlike setDataToSend(byte[]), the array is handed over without a copy.
          engine.sendBytes(newDataToSend); }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void writeObject(java.io.ObjectOutputStream oos) throws java.io.IOException {
  }

  public void readObject(java.io.ObjectInputStream ois) throws java.io.IOException, ClassNotFoundException {
  }

  // DataListener implementation
  public void fireDataIn(byte[] datagram, String source_address, int source_port) {
    UdpportEventListener listener = eventListener;
    if (listener == null)
      return;

    UdpportDataInEvent e = new UdpportDataInEvent(this);
    e.datagram = datagram;
    e.sourceAddress = source_address;
    e.sourcePort = source_port;
    try {
      listener.dataIn(e);
    }
    catch (Throwable t) {
      java.lang.String mess = String.valueOf(t.getMessage());
      ControlException ce = new ControlException(t, -1, "External application error: " + mess);
      UdpportErrorEvent ee = new UdpportErrorEvent(this);
      ee.errorCode = ce.errorCode;
      ee.description = ce.getMessage();
      listener.error(ee);
      engine.reportError(ce);
    }
  }

  /**
   * Errors from the error handler go only to the engine, never back into error().
   */
  public void fireError(int error_code, String error_desc) {
    UdpportEventListener listener = eventListener;
    if (listener == null)
      return;

    UdpportErrorEvent e = new UdpportErrorEvent(this);
    e.errorCode = error_code;
    e.description = error_desc;
    try {
      listener.error(e);
    }
    catch (Throwable t) {
      java.lang.String mess = String.valueOf(t.getMessage());
      ControlException ce = new ControlException(t, -1, "External application error: " + mess);
      engine.reportError(ce);
    }
  }

  /**
   * Carries no data. Handler failures go through error() and then to the engine.
   */
  public void fireReadyToSend() {
    UdpportEventListener listener = eventListener;
    if (listener == null)
      return;

    UdpportReadyToSendEvent e = new UdpportReadyToSendEvent(this);
    try {
      listener.readyToSend(e);
    }
    catch (Throwable t) {
      java.lang.String mess = String.valueOf(t.getMessage());
      ControlException ce = new ControlException(t, -1, "External application error: " + mess);
      UdpportErrorEvent ee = new UdpportErrorEvent(this);
      ee.errorCode = ce.errorCode;
      ee.description = ce.getMessage();
      listener.error(ee);
      engine.reportError(ce);
    }
  }

  /**
   * Holds a single listener, and adding another replaces it. The declared exception is never
   * thrown.
   */
  public synchronized void addUdpportEventListener(UdpportEventListener listener) throws java.util.TooManyListenersException {
    eventListener = listener;
  }
  /**
   * Removes the listener that is set only if it is the argument.
   */
  public synchronized void removeUdpportEventListener(UdpportEventListener listener) {
    if (eventListener == listener)
      eventListener = null;
  }
  public static Class udpportClass;
  /**
   * Rethrows as unchecked NoClassDefFoundError so the lookup fits inside expressions.
   */
  public static Class classForName(java.lang.String clsName) {
  	  try {
  	  	return Class.forName(clsName);
  	  }
  	  catch (ClassNotFoundException ex) {
  	  	throw new NoClassDefFoundError(ex.getMessage());
  	  }
  	}

}
