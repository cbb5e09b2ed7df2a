package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ControlException;
import MiteRex.ConnectionListener;
import MiteRex.AdicComponent;
import MiteRex.ConnectionBase;
import MiteRex.ProtocolBase;
import MiteRex.Endpoint;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
* <p>Implements SNPP.</p>
*
*/
public class Snpp implements ConnectionListener, Serializable {

  // Private Vars

  private   transient String          m_sRuntimeLicense = null;
  /**
   * Every property and method delegates to this object. It is assigned only in the constructor.
   */
  private   transient AdicComponent        p_Component = null;
  private   transient SnppEventListener    m_parentEvent = null;

  private   String  runtimeLicenseKey;

  // indicates whether the runtime license has been configured
  private boolean licenseChecked;

  /**
  * <p>Returns the about text for the component.</p>
  */
  public String getAbout() {
    return teltetix.AboutPropertyEditor.getAboutText();
  }

  public void setAbout(String s) {
     
  }

  /**
   * Defaults are applied while initializing is true. A ControlException skips the remaining
   * defaults, but initializing is still reset afterwards. The timeout default is 60.
   */
  public Snpp() {

    runtimeLicenseKey = null;
    licenseChecked = false;

    try {
      // This object is passed both as owner and as ConnectionListener, so the component's fire*
      // callbacks land in this class.
      p_Component = new AdicComponent(this,this);
      ((ProtocolBase) p_Component).initializing = true;
      p_Component.setGuiAvailable(Beans.isGuiAvailable());
      p_Component.setCallId("");
      p_Component.setMessage("");
      p_Component.setPagerId("");
      p_Component.setRemoteHost("");
      p_Component.setTimeout(60);
    }
    catch(ControlException ce) {
    }
    ((ProtocolBase) p_Component).initializing = false;
  
  }

  /**
  * <p>The id of the caller.</p>
  */
  public String getCallerId()      { return p_Component.callId; }

  /**
  * <p>The id of the caller.</p>
  */
  public void setCallerId(String s) 
  throws TelteTixException {
    try {
      p_Component.setCallId(s);
    }
    catch(ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * <p>Can be used to send additional commands directly to the server.</p>
  */
  public void setCommand(String s) 
  throws TelteTixException {
    try {
      p_Component.sendCommand(s);
    }
    catch(ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * <p>Shows whether the component is connected.</p>
  */
  public boolean isConnected()      { return p_Component.isConnected(); }

  /**
  * <p>Shows whether the component is connected.</p>
  */
  public void setConnected(boolean b) 
  throws TelteTixException {
    try {
      if (b) p_Component.connect(); else p_Component.disconnect();
    }
    catch(ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * <p>A set of properties related to firewall access.</p>
  */
  public Firewall getFirewall() { 
    // Each call wraps the endpoint in a new Firewall, so two calls never return the same instance.
    // With no endpoint set, the result is null.
    Endpoint ep = ((ConnectionBase) p_Component).firewall;
    return ep == null ? null : new Firewall(ep); 
  }

  /**
  * <p>A set of properties related to firewall access.</p>
  */
  public void setFirewall(Firewall firewall) 
  throws TelteTixException {
    try {
      // A null firewall is passed to the component as null.
      p_Component.setFirewall(firewall != null ? firewall.delegate : null);
    }
    catch(ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * <p>The current status of the component.</p>
  */
  public boolean isIdle()      { return p_Component.isIdle(); }

  /**
  * <p>The last reply from the server.</p>
  */
  public String getLastReply()      { return p_Component.getText(); }

  /**
  * <p>The name of the local host or user-assigned IP interface through which connections are initiated or accepted.</p>
  */
  public String getLocalHost()      { return p_Component.getLocalHost(); }

  /**
  * <p>The name of the local host or user-assigned IP interface through which connections are initiated or accepted.</p>
  */
  public void setLocalHost(String s) 
  throws TelteTixException {
    try {
      p_Component.setLocalHost(s);
    }
    catch(ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * <p>The message being sent (alphanumeric).</p>
  */
  public String getMessage()      { return p_Component.message; }

  /**
  * <p>The message being sent (alphanumeric).</p>
  */
  public void setMessage(String s) 
  throws TelteTixException {
    try {
      p_Component.setMessage(s);
    }
    catch(ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * <p>The id number of the pager to send a Message to.</p>
  */
  public String getPagerId()      { return p_Component.pagerId; }

  /**
  * <p>The id number of the pager to send a Message to.</p>
  */
  public void setPagerId(String s) 
  throws TelteTixException {
    try {
      p_Component.setPagerId(s);
    }
    catch(ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * <p>The name or address of the SNPP server.</p>
  */
  public String getServerName()      { return p_Component.remoteHost; }

  /**
  * <p>The name or address of the SNPP server.</p>
  */
  public void setServerName(String s) 
  throws TelteTixException {
    try {
      p_Component.setRemoteHost(s);
    }
    catch(ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * <p>The server port for SNPP (default 444).</p>
  */
  public int getServerPort()      { return p_Component.remotePort; }

  /**
  * <p>The server port for SNPP (default 444).</p>
  */
  public void setServerPort(int i) 
  throws TelteTixException {
    try {
      p_Component.setPort(i);
    }
    catch(ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * <p>A timeout for the component.</p>
  */
  public int getTimeout()      { return p_Component.timeout; }

  /**
  * <p>A timeout for the component.</p>
  */
  public void setTimeout(int i) 
  throws TelteTixException {
    try {
      p_Component.setTimeout(i);
    }
    catch(ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * <p>Returns the runtime license key for the component.</p>
  */
  public String getRuntimeLicense() {
    
    // A stored non-empty key wins. Otherwise the lookup result is cached in runtimeLicenseKey. A
    // failed or null lookup returns "" and is retried on the next call.
    if (runtimeLicenseKey != null && runtimeLicenseKey.length() > 0) {
      return runtimeLicenseKey;
    }
  
    // Attempt to look up a runtime license for the component
    try {
      int[] lic = new int[1];
      runtimeLicenseKey = LicenseChecker.fetchLicense(32, (snppClassCache == null) ? (snppClassCache = class$("teltetix.Snpp")) : snppClassCache, lic);
    }
    catch(Exception ex) {}

    return (runtimeLicenseKey == null) ? "" : runtimeLicenseKey;
  }

  /**
  * <p>Sets the runtime license key for the component; "-" clears it.</p>
  */
  public void setRuntimeLicense(String runtimeLicense) {
    // null and "" leave the stored key unchanged. "-" is stored by the first check and then
    // cleared by the second, so setRuntimeLicense("-") ends with the key null.
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      runtimeLicenseKey = runtimeLicense;
    }
    if ("-".equals(runtimeLicense)) {
      runtimeLicenseKey = null;
    }
  }

  /**
  * <p>Sets or retrieves a configuration setting.</p>
  */
  public String config(String s) 
  throws TelteTixException {
    try {
      // The license is checked once, on the first call to config or an action method, using the
      // key set at that time. If the check throws, licenseChecked stays false and the check runs
      // again next call. A key set after a passing check is never rechecked.
      if(!licenseChecked) {
        LicenseChecker.verifyLicense(32, (snppClassCache == null) ? (snppClassCache = class$("teltetix.Snpp")) : snppClassCache, runtimeLicenseKey);
        licenseChecked = true;
      }
      return p_Component.config(s); 
    }
    catch(ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * <p>Connects to the SNPP server.</p>
  */
  public void connect() 
  throws TelteTixException {
    try {
      if(!licenseChecked) {
        LicenseChecker.verifyLicense(32, (snppClassCache == null) ? (snppClassCache = class$("teltetix.Snpp")) : snppClassCache, runtimeLicenseKey);
        licenseChecked = true;
      }
      p_Component.connect(); 
    }
    catch(ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * <p>Disconnects from the SNPP server.</p>
  */
  public void disconnect() 
  throws TelteTixException {
    try {
      if(!licenseChecked) {
        LicenseChecker.verifyLicense(32, (snppClassCache == null) ? (snppClassCache = class$("teltetix.Snpp")) : snppClassCache, runtimeLicenseKey);
        licenseChecked = true;
      }
      p_Component.disconnect(); 
    }
    catch(ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * <p>This method processes events from the internal message queue.</p>
  */
  public void doEvents() 
  throws TelteTixException {
    try {
      if(!licenseChecked) {
        LicenseChecker.verifyLicense(32, (snppClassCache == null) ? (snppClassCache = class$("teltetix.Snpp")) : snppClassCache, runtimeLicenseKey);
        licenseChecked = true;
      }
      p_Component.processEvents(); 
    }
    catch(ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * <p>Interrupt the current method.</p>
  */
  public void interrupt() 
  throws TelteTixException {
    try {
      if(!licenseChecked) {
        LicenseChecker.verifyLicense(32, (snppClassCache == null) ? (snppClassCache = class$("teltetix.Snpp")) : snppClassCache, runtimeLicenseKey);
        licenseChecked = true;
      }
      p_Component.interrupt(); 
    }
    catch(ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * <p>Resets the component to its initial state.</p>
  */
  public void reset() 
  throws TelteTixException {
    try {
      if(!licenseChecked) {
        LicenseChecker.verifyLicense(32, (snppClassCache == null) ? (snppClassCache = class$("teltetix.Snpp")) : snppClassCache, runtimeLicenseKey);
        licenseChecked = true;
      }
      p_Component.reset(); 
    }
    catch(ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
  * <p>Sends a message to the pager.</p>
  */
  public void send() 
  throws TelteTixException {
    try {
      if(!licenseChecked) {
        LicenseChecker.verifyLicense(32, (snppClassCache == null) ? (snppClassCache = class$("teltetix.Snpp")) : snppClassCache, runtimeLicenseKey);
        licenseChecked = true;
      }
      p_Component.send(); 
    }
    catch(ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void writeObject(ObjectOutputStream s) 
  throws IOException {
  }

  public void readObject(ObjectInputStream s) 
  throws IOException, ClassNotFoundException {
  }

  // ConnectionListener implementation
  public void fireConnectionStatus(String sConnectionEvent, int iStatusCode, String sDescription) {
    // Events are dropped while no listener is registered.
    SnppEventListener listener = m_parentEvent;
    if(listener != null) {
      SnppConnectionStatusEvent oEvent = new SnppConnectionStatusEvent(this);
      oEvent.connectionEvent = sConnectionEvent;
      oEvent.statusCode = iStatusCode;
      oEvent.description = sDescription;
      try {
        listener.connectionStatus(oEvent);
      }
      catch(Throwable oPossibleApplicationException) {
        // A listener exception is first passed to the listener's error handler and then reported
        // to the component as a ControlException with code -1. An exception from that error
        // handler is not caught here.
        ControlException ce = new ControlException(oPossibleApplicationException, -1, "External application error: " + oPossibleApplicationException.getMessage());
        // Notify the application of the error before passing it to the component
        SnppErrorEvent errorEvent = new SnppErrorEvent(this);
        errorEvent.errorCode = ce.errorCode;
        errorEvent.description = ce.getMessage();
        listener.error(errorEvent);
        p_Component.reportError(ce);
      }
    }
  }
  public void fireError(int i, String s) {
    SnppEventListener listener = m_parentEvent;
    if(listener != null) {
      SnppErrorEvent oEvent = new SnppErrorEvent(this);
      oEvent.errorCode = i;
      oEvent.description = s;
      try {
        listener.error(oEvent);
      }
      catch(Throwable oPossibleApplicationException) {
        // Here the listener exception goes only to the component and is not re-raised as another
        // error event.
        ControlException ce = new ControlException(oPossibleApplicationException, -1, "External application error: " + oPossibleApplicationException.getMessage());
        p_Component.reportError(ce);
      }
    }
  }
  public void firePITrail(int iDirection, String sMessage) {
    SnppEventListener listener = m_parentEvent;
    if(listener != null) {
      SnppPITrailEvent oEvent = new SnppPITrailEvent(this);
      oEvent.direction = iDirection;
      oEvent.message = sMessage;
      try {
        listener.PITrail(oEvent);
      }
      catch(Throwable oPossibleApplicationException) {
        ControlException ce = new ControlException(oPossibleApplicationException, -1, "External application error: " + oPossibleApplicationException.getMessage());
        // Notify the application of the error before passing it to the component
        SnppErrorEvent errorEvent = new SnppErrorEvent(this);
        errorEvent.errorCode = ce.errorCode;
        errorEvent.description = ce.getMessage();
        listener.error(errorEvent);
        p_Component.reportError(ce);
      }
    }
  }

  /**
   * Only one listener is held. Adding replaces any previous one, and TooManyListenersException is
   * never thrown by this body.
   */
  public synchronized void addSnppEventListener(SnppEventListener listener) 
  throws TooManyListenersException {
    m_parentEvent = listener;
  }

  /**
   * Clears the listener only if it is the one passed.
   */
  public synchronized void removeSnppEventListener(SnppEventListener listener) {
    if (m_parentEvent == listener)
      m_parentEvent = null;
  }
  public static Class class$(String n) {
	try {
		return Class.forName(n);
	}
	catch (ClassNotFoundException x) {
		throw new NoClassDefFoundError(x.getMessage());
	}
}
/**
 * Lazily filled cache of the Snpp class, shared by all license checks and lookups in this class.
 */
public static Class snppClassCache = null;
}
