/*
 * Holds one TelnetClient, built in the constructor with default settings and given this object for
 * both of its constructor parameters, and routes every bean property and action to it. The five
 * action methods (config, connect, disconnect, doEvents, send) share one per-instance flag: the
 * first of them verifies the license through LicenseChecker, and once that check returns normally
 * it is not repeated. The runtime license is either set by the caller or fetched once from
 * LicenseChecker and then kept. When a listener callback throws, the failure becomes an error
 * event for that same listener and is also passed to the engine's reportError. The Class object
 * handed to LicenseChecker is loaded by name on first use and cached in a static field.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ControlException;
import MiteRex.TelnetListener;
import MiteRex.TelnetClient;
import MiteRex.ConnectionBase;
import MiteRex.ProtocolBase;
import MiteRex.StringUtil;
import MiteRex.Endpoint;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean wrapper around TelnetClient. Property setters forward to the engine and rethrow its
 * ControlException as TelteTixException. The engine calls back into the fire methods below, which
 * pass each event to the one registered listener.
 */
public class Telnet implements TelnetListener, Serializable {

private transient String __dummyString = null;
// declare the member variable for the core engine
private transient TelnetClient  m_engine = null;
// declare the member variable for the EventListener
private transient TelnetEventListener m_eventListener = null;
/**
 * Caller-set or fetched license key. When it is null or empty, getRuntimeLicense asks
 * LicenseChecker.fetchLicense for one, and the action methods pass it to verifyLicense as it
 * stands.
 */
private String m_runtimeLicense = null;
/**
 * Starts false and becomes true only after LicenseChecker.verifyLicense returns without throwing
 * in one of the action methods. It is never reset, so later actions skip the check even if the
 * runtime license is changed afterwards.
 */
private boolean  m_shouldApplyLicense = false;

// Convenience function for getting the 'About' property box
public String getAbout() {
	// The text comes from a static call and does not depend on this instance.
	return teltetix.AboutPropertyEditor.getAboutText();
}

/**
 * The About descriptor in TelnetBeanInfo names setAbout as its write method, and
 * PropertyDescriptor fails with IntrospectionException if that method is missing.
 */
public void setAbout(String val) {
  // Do nothing because this "property" is not really a property.
}



	
	// constructor
	  public Telnet() {
		  // The initializing flag is raised before the defaults are applied and lowered after the
		  // try block, so it is cleared even when one of these setters throws.
		  try {
			  // This object fills both constructor parameters; as a TelnetListener it receives the
			  // engine's callbacks through the fire methods below.
			  m_engine  = new TelnetClient(this, this);
			  ((ProtocolBase) m_engine).initializing = true;
			  	// Beans.isGuiAvailable reports whether the JavaBeans environment has a GUI, and
			  	// that answer is passed on to the engine.
			  	m_engine.setGuiAvailable(Beans.isGuiAvailable());
				// Defaults set here: keep-alive off, graceful close (the linger property) on,
				// local port 0, empty remote host, timeout 0, and transparent false, so Telnet
				// command processing stays on.
				m_engine.setKeepAlive(false);
				m_engine.setGracefulClose(true);
				m_engine.setLocalPort(0);
				m_engine.setRemoteHost("");
				m_engine.setTimeout(0);
				m_engine.transparent = false;

			  } catch (ControlException e) {
		    }
		    ((ProtocolBase) m_engine).initializing = false;
	  }
	
	
	  // Property Methods
  public boolean isAcceptData() {
    // Reads the engine's eventsEnabled field directly through a ConnectionBase cast, while
    // setAcceptData changes it through setEventsEnabled.
    return ((ConnectionBase) m_engine).eventsEnabled;
  }

  public void setAcceptData(boolean val)
	throws TelteTixException {
	    try {
	      m_engine.setEventsEnabled(val);
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  public int getBytesSent() {
    // No setter exists, and TelnetBeanInfo registers bytesSent as read-only.
    return m_engine.getBytesSent();
  }



  /**
   * Write-only action: the value is not stored here. Each assignment sends one command byte
   * through sendCommandByte, and the class has no matching getter.
   */
  public void setCommand(int val)
	throws TelteTixException {
	    try {
	      m_engine.sendCommandByte(val);
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  public boolean isConnected() {
    // Reads the engine's current state, not a copy kept by this bean.
    return m_engine.isConnected();
  }

  public void setConnected(boolean val)
	throws TelteTixException {
	    try {
	      // Both true and false go to the single engine call open(val), which does the opening or
	      // closing.
	      m_engine.open(val);
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  public void setDataToSend(byte[] val)
	throws TelteTixException {
	    try {
	      // The array is cloned before it reaches the engine, so the caller may reuse or change
	      // its buffer after the call. A null array is passed on as null.
	      m_engine.sendData(val==null ? null: val.clone());
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  /**
   * The DONT, DO, WILL and WONT setters each send the given option code as soon as they are
   * called. Nothing is stored, so none of them has a getter.
   */
  public void setDontOption(int val)
	throws TelteTixException {
	    try {
	      m_engine.sendDont(val);
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  public void setDoOption(int val)
	throws TelteTixException {
	    try {
	      m_engine.sendDo(val);
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  public void setDoSubOption(byte[] val)
	throws TelteTixException {
	    try {
	      // Cloned like setDataToSend(byte[]), so later changes to the caller's array do not reach
	      // the engine.
	      m_engine.sendSubOption(val==null ? null: val.clone());
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  public Firewall getFirewall() {
    // Each call builds a new Firewall wrapper around the engine's current endpoint, so two calls
    // return distinct objects. Null means the engine holds no firewall.
    Endpoint fw = ((ConnectionBase) m_engine).firewall;
	if (fw == null)
      return null;
    else 
      return new Firewall(fw);
  }

  public void setFirewall(Firewall val)
	throws TelteTixException {
	    try {
	      // A null argument reaches the engine as null; otherwise the wrapped endpoint delegate
	      // is handed over.
	      m_engine.setFirewall(val == null ? null : val.delegate);
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  public boolean isKeepAlive() {
    return m_engine.isKeepAlive();
  }

  public void setKeepAlive(boolean val)
	throws TelteTixException {
	    try {
	      m_engine.setKeepAlive(val);
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  public boolean isLinger() {
    // The bean property linger maps to the engine's graceful-close setting, which the constructor
    // sets to true.
    return m_engine.isGracefulClose();
  }

  public void setLinger(boolean val)
	throws TelteTixException {
	    try {
	      m_engine.setGracefulClose(val);
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  public String getLocalHost() {
    return m_engine.getLocalHost();
  }

  public void setLocalHost(String val)
	throws TelteTixException {
	    try {
	      m_engine.setLocalHost(val);
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  public int getLocalPort() {
    return m_engine.getLocalPort();
  }

  public void setLocalPort(int val)
	throws TelteTixException {
	    try {
	      m_engine.setLocalPort(val);
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  public String getRemoteHost() {
    // remoteHost and remotePort are read from the engine's fields directly, while their setters go
    // through the engine's setter methods.
    return ((ConnectionBase) m_engine).remoteHost;
  }

  public void setRemoteHost(String val)
	throws TelteTixException {
	    try {
	      m_engine.setRemoteHost(val);
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  public int getRemotePort() {
    return ((ConnectionBase) m_engine).remotePort;
  }

  /**
   * connect(host) takes its port from the same engine field, so set the port before calling
   * connect.
   */
  public void setRemotePort(int val)
	throws TelteTixException {
	    try {
	      m_engine.setRemotePort(val);
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  public int getTimeout() {
    // Reads the engine's timeout field, which the constructor sets to 0.
    return m_engine.timeout;
  }

  public void setTimeout(int val)
	throws TelteTixException {
	    try {
	      m_engine.setTimeout(val);
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  public boolean isTransparent() {
    return m_engine.transparent;
  }

  public void setTransparent(boolean val)
	throws TelteTixException {
	    // Assigns the engine field directly with no call that can throw, so the declared
	    // TelteTixException is never raised by this body.
	    m_engine.transparent = val;
  }

  public void setUrgentData(byte[] val)
	throws TelteTixException {
	    try {
	      // Cloned like the other single-array setters. TelnetBeanInfo describes urgent data as
	      // sent out-of-band.
	      m_engine.sendUrgent(val==null ? null: val.clone());
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  public void setWillOption(int val)
	throws TelteTixException {
	    try {
	      m_engine.sendWill(val);
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  public void setWontOption(int val)
	throws TelteTixException {
	    try {
	      m_engine.sendWont(val);
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  /**
   * Unlike the single-array overload, this passes the result of StringUtil.copyRange on with no clone
   * and no null check here.
   */
  public void setDataToSend(byte[] data, int len1, int len2)
	throws TelteTixException {
	    try {
	      m_engine.sendData(StringUtil.copyRange(data, len1, len2));
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  public void setDataToSend(String text)
	throws TelteTixException {
	    try {
	      // getBytes() uses the platform default charset, so non-ASCII text can encode differently
	      // between JVMs. A null text throws NullPointerException, which is not wrapped in
	      // TelteTixException.
	      m_engine.sendData(text.getBytes());
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  public void setDoSubOption(byte[] data, int len1, int len2)
	throws TelteTixException {
	    try {
	      // Uses the same range handling as the three-argument setDataToSend: the copyRange result
	      // goes to the engine as it is.
	      m_engine.sendSubOption(StringUtil.copyRange(data, len1, len2));
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  public void setDoSubOption(String text)
	throws TelteTixException {
	    try {
	      // Encodes with the platform default charset, as setDataToSend(String) does. A null text
	      // fails before the engine is called.
	      m_engine.sendSubOption(text.getBytes());
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  public void setUrgentData(byte[] data, int len1, int len2)
	throws TelteTixException {
	    try {
	      // Uses the same copyRange handling as the other three-argument setters.
	      m_engine.sendUrgent(StringUtil.copyRange(data, len1, len2));
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }

  public void setUrgentData(String text)
	throws TelteTixException {
	    try {
	      // Uses String.getBytes, like the other String overloads.
	      m_engine.sendUrgent(text.getBytes());
	    } catch (ControlException e) {
	      throw new TelteTixException(e);
	    }
  }


  // Retrieves the current run-time license key.
  public String getRuntimeLicense() {
    // A non-empty key already held is returned at once. LicenseChecker is asked only when no key
    // is held, and its answer is kept for later calls.
    if (m_runtimeLicense != null && m_runtimeLicense.length() > 0)
      return m_runtimeLicense;
    // check for an embedded key
    try {
    int[] rc = new int[1];
    // Any Exception from the class lookup or from fetchLicense is discarded before the assignment
    // takes effect, so m_runtimeLicense keeps whatever value it had before.
    m_runtimeLicense = LicenseChecker.fetchLicense(19, (telnetClass==null?telnetClass = loadClass("teltetix.Telnet"):telnetClass), rc);
    } catch (Exception anyEx) {
    }
    // Never returns null: when no key is held, the result is the empty string.
    return (m_runtimeLicense==null?"":m_runtimeLicense);
  }

  // Sets the run-time license key; "-" clears it.
  public void setRuntimeLicense(String key) {
    // A null or empty key is ignored and the current key stays. For "-", the first test stores "-"
    // and the second clears it to null, so the next getRuntimeLicense asks LicenseChecker again.
    if (key!=null && key.length()>0) {
         m_runtimeLicense = key;
    }

    if ("-".equals(key)) {
      m_runtimeLicense = null;
    }
  }

  
  // methods
  
  // Applies configuration data to the class.
public String config(String configurationData) throws TelteTixException {
try {
    if (!m_shouldApplyLicense) {
      // The check runs only while the flag is false. If verifyLicense throws, the flag stays false
      // and the next action call checks again. A failing loadClass raises NoClassDefFoundError,
      // which this catch does not wrap.
      LicenseChecker.verifyLicense(19, (telnetClass==null?telnetClass = loadClass("teltetix.Telnet"):telnetClass), m_runtimeLicense);
      m_shouldApplyLicense = true;
    }
    // Returns the string that the engine's config produces for the given data.
    return m_engine.config(configurationData);
  } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  // Initiates the connection to the host.
public void connect(String host) throws TelteTixException {
try {
    if (!m_shouldApplyLicense) {
      LicenseChecker.verifyLicense(19, (telnetClass==null?telnetClass = loadClass("teltetix.Telnet"):telnetClass), m_runtimeLicense);
      m_shouldApplyLicense = true;
    }
    // Only the host comes from the argument; the port is the engine's current remotePort. To
    // connect to another port, call setRemotePort first.
    m_engine.connect(host, m_engine.remotePort);
  } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  // Disconnects from the host.
public void disconnect() throws TelteTixException {
try {
    if (!m_shouldApplyLicense) {
      LicenseChecker.verifyLicense(19, (telnetClass==null?telnetClass = loadClass("teltetix.Telnet"):telnetClass), m_runtimeLicense);
      m_shouldApplyLicense = true;
    }
    m_engine.disconnect();
  } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  // Processes pending events.
public void doEvents() throws TelteTixException {
try {
    if (!m_shouldApplyLicense) {
      LicenseChecker.verifyLicense(19, (telnetClass==null?telnetClass = loadClass("teltetix.Telnet"):telnetClass), m_runtimeLicense);
      m_shouldApplyLicense = true;
    }
    m_engine.processEvents();
  } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  // Sends data to an established connection.
public void send(byte[] text) throws TelteTixException {
try {
    if (!m_shouldApplyLicense) {
      LicenseChecker.verifyLicense(19, (telnetClass==null?telnetClass = loadClass("teltetix.Telnet"):telnetClass), m_runtimeLicense);
      m_shouldApplyLicense = true;
    }
    // Unlike setDataToSend(byte[]), this hands the caller's own array to the engine without a
    // clone.
    m_engine.sendData(text);
  } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  



  
// Java BEAN APIs
  public void writeObject(ObjectOutputStream out) throws IOException {
  }

  public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
  }








    /**
     * The listener field is read once into a local, so the null check and both calls below use the
     * same listener even if removeTelnetEventListener runs in between. Any Throwable from the
     * callback, Errors included, is wrapped in a ControlException built with code -1 and the text
     * "External application error: " plus its message. That exception is sent to the listener's
     * error handler and then to engine.reportError. If listener.error also throws, reportError is
     * skipped and that throwable leaves this method. Example: a handler throwing with message "bad
     * state" leads to an error event built from "External application error: bad state".
     */
    public void fireCommand(int commandCode) {
    TelnetEventListener listener = m_eventListener;
    if (listener != null) {
      // A fresh event object is built on every call, with this bean passed to its constructor.
      TelnetCommandEvent e = new TelnetCommandEvent(this);
      
      e.commandCode = commandCode;
      try {
        listener.command(e);
      } catch (Throwable tEx) {
        ControlException ex =
          new ControlException(tEx, -1, "External application error: " 
          + tEx.getMessage());
          TelnetErrorEvent et = new TelnetErrorEvent(this);
          et.errorCode = ex.errorCode;
          et.description = ex.getMessage();
          listener.error(et);
        m_engine.reportError(ex);
      }
    }
  }

/**
 * Same dispatch and failure handling as fireCommand; the event carries the status code and
 * description given by the engine.
 */
public void fireConnected(int statusCode, String description) {
    TelnetEventListener listener = m_eventListener;
    if (listener != null) {
      TelnetConnectedEvent e = new TelnetConnectedEvent(this);
      
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.connected(e);
      } catch (Throwable tEx) {
        ControlException ex =
          new ControlException(tEx, -1, "External application error: " 
          + tEx.getMessage());
          TelnetErrorEvent et = new TelnetErrorEvent(this);
          et.errorCode = ex.errorCode;
          et.description = ex.getMessage();
          listener.error(et);
        m_engine.reportError(ex);
      }
    }
  }

/**
 * Carries the engine's connection event text along with the status code and description. Failures
 * are handled as in fireCommand.
 */
public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    TelnetEventListener listener = m_eventListener;
    if (listener != null) {
      TelnetConnectionStatusEvent e = new TelnetConnectionStatusEvent(this);
      
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.connectionStatus(e);
      } catch (Throwable tEx) {
        ControlException ex =
          new ControlException(tEx, -1, "External application error: " 
          + tEx.getMessage());
          TelnetErrorEvent et = new TelnetErrorEvent(this);
          et.errorCode = ex.errorCode;
          et.description = ex.getMessage();
          listener.error(et);
        m_engine.reportError(ex);
      }
    }
  }

/**
 * The received array is put on the event unchanged, so the listener sees the very array the engine
 * passed in.
 */
public void fireDataIn(byte[] text) {
    TelnetEventListener listener = m_eventListener;
    if (listener != null) {
      TelnetDataInEvent e = new TelnetDataInEvent(this);
      
      e.text = text;
      try {
        listener.dataIn(e);
      } catch (Throwable tEx) {
        ControlException ex =
          new ControlException(tEx, -1, "External application error: " 
          + tEx.getMessage());
          TelnetErrorEvent et = new TelnetErrorEvent(this);
          et.errorCode = ex.errorCode;
          et.description = ex.getMessage();
          listener.error(et);
        m_engine.reportError(ex);
      }
    }
  }

/**
 * Same pattern as fireConnected, sent to listener.disconnected.
 */
public void fireDisconnected(int statusCode, String description) {
    TelnetEventListener listener = m_eventListener;
    if (listener != null) {
      TelnetDisconnectedEvent e = new TelnetDisconnectedEvent(this);
      
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.disconnected(e);
      } catch (Throwable tEx) {
        ControlException ex =
          new ControlException(tEx, -1, "External application error: " 
          + tEx.getMessage());
          TelnetErrorEvent et = new TelnetErrorEvent(this);
          et.errorCode = ex.errorCode;
          et.description = ex.getMessage();
          listener.error(et);
        m_engine.reportError(ex);
      }
    }
  }

/**
 * Passes the option code to listener.doDo. Failures are handled as in fireCommand.
 */
public void fireDoDo(int optionCode) {
    TelnetEventListener listener = m_eventListener;
    if (listener != null) {
      TelnetDoDoEvent e = new TelnetDoDoEvent(this);
      
      e.optionCode = optionCode;
      try {
        listener.doDo(e);
      } catch (Throwable tEx) {
        ControlException ex =
          new ControlException(tEx, -1, "External application error: " 
          + tEx.getMessage());
          TelnetErrorEvent et = new TelnetErrorEvent(this);
          et.errorCode = ex.errorCode;
          et.description = ex.getMessage();
          listener.error(et);
        m_engine.reportError(ex);
      }
    }
  }

public void fireDont(int optionCode) {
    TelnetEventListener listener = m_eventListener;
    if (listener != null) {
      TelnetDontEvent e = new TelnetDontEvent(this);
      
      e.optionCode = optionCode;
      try {
        listener.dont(e);
      } catch (Throwable tEx) {
        ControlException ex =
          new ControlException(tEx, -1, "External application error: " 
          + tEx.getMessage());
          TelnetErrorEvent et = new TelnetErrorEvent(this);
          et.errorCode = ex.errorCode;
          et.description = ex.getMessage();
          listener.error(et);
        m_engine.reportError(ex);
      }
    }
  }

/**
 * Unlike the other fire methods, a throwing error handler is not sent a second error event, which
 * would call the same failing handler again. Its failure goes only to engine.reportError.
 */
public void fireError(int errorCode, String description) {
    TelnetEventListener listener = m_eventListener;
    if (listener != null) {
      TelnetErrorEvent e = new TelnetErrorEvent(this);
      
      e.errorCode = errorCode;
      e.description = description;
      try {
        listener.error(e);
      } catch (Throwable tEx) {
        ControlException ex =
          new ControlException(tEx, -1, "External application error: " 
          + tEx.getMessage());
      m_engine.reportError(ex);
      }
    }
  }

/**
 * The event carries no data beyond its source.
 */
public void fireReadyToSend() {
    TelnetEventListener listener = m_eventListener;
    if (listener != null) {
      TelnetReadyToSendEvent e = new TelnetReadyToSendEvent(this);
      
      try {
        listener.readyToSend(e);
      } catch (Throwable tEx) {
        ControlException ex =
          new ControlException(tEx, -1, "External application error: " 
          + tEx.getMessage());
          TelnetErrorEvent et = new TelnetErrorEvent(this);
          et.errorCode = ex.errorCode;
          et.description = ex.getMessage();
          listener.error(et);
        m_engine.reportError(ex);
      }
    }
  }

/**
 * The suboption bytes are handed over without copying.
 */
public void fireSubOption(byte[] subOption) {
    TelnetEventListener listener = m_eventListener;
    if (listener != null) {
      TelnetSubOptionEvent e = new TelnetSubOptionEvent(this);
      
      e.subOption = subOption;
      try {
        listener.subOption(e);
      } catch (Throwable tEx) {
        ControlException ex =
          new ControlException(tEx, -1, "External application error: " 
          + tEx.getMessage());
          TelnetErrorEvent et = new TelnetErrorEvent(this);
          et.errorCode = ex.errorCode;
          et.description = ex.getMessage();
          listener.error(et);
        m_engine.reportError(ex);
      }
    }
  }

/**
 * Passes the option code to listener.will, with the usual failure handling.
 */
public void fireWill(int optionCode) {
    TelnetEventListener listener = m_eventListener;
    if (listener != null) {
      TelnetWillEvent e = new TelnetWillEvent(this);
      
      e.optionCode = optionCode;
      try {
        listener.will(e);
      } catch (Throwable tEx) {
        ControlException ex =
          new ControlException(tEx, -1, "External application error: " 
          + tEx.getMessage());
          TelnetErrorEvent et = new TelnetErrorEvent(this);
          et.errorCode = ex.errorCode;
          et.description = ex.getMessage();
          listener.error(et);
        m_engine.reportError(ex);
      }
    }
  }

/**
 * Passes the option code to listener.wont, with the usual failure handling.
 */
public void fireWont(int optionCode) {
    TelnetEventListener listener = m_eventListener;
    if (listener != null) {
      TelnetWontEvent e = new TelnetWontEvent(this);
      
      e.optionCode = optionCode;
      try {
        listener.wont(e);
      } catch (Throwable tEx) {
        ControlException ex =
          new ControlException(tEx, -1, "External application error: " 
          + tEx.getMessage());
          TelnetErrorEvent et = new TelnetErrorEvent(this);
          et.errorCode = ex.errorCode;
          et.description = ex.getMessage();
          listener.error(et);
        m_engine.reportError(ex);
      }
    }
  }

  /**
   * Holds a single listener: a second call replaces the first, and this body never throws
   * TooManyListenersException.
   */
  public synchronized void addTelnetEventListener(TelnetEventListener l) throws TooManyListenersException {
    m_eventListener = l;
  }

  /**
   * Clears the field only when the same object, compared by reference, is passed. Removing a
   * listener that was already replaced leaves the current one registered.
   */
  public synchronized void removeTelnetEventListener(TelnetEventListener l) {
    if (m_eventListener == l)
      m_eventListener = null;
  }

  // Loads a class by name, turning a missing class into NoClassDefFoundError.
  public static Class loadClass(String className) {
    // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
    // cache expressions can call it without a try block.
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException x) {
      throw new NoClassDefFoundError(x.getMessage());
    }
  }

/**
 * Cache for the Telnet Class object. It is filled the first time a license call needs it and
 * reused after that.
 */
public static Class telnetClass;


}
