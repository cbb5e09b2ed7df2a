package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ConnectionBase;
import MiteRex.ControlException;
import MiteRex.Endpoint;

/**
  Represents a Whois client.
  
  This component can be used to retrieve registrar information about a domain.
  It fires Connected, ConnectionStatus, Disconnected and Error events to the
  registered listener.
 */
@SuppressWarnings("all")
public class Whois implements MiteRex.WhoisListener, java.io.Serializable {
  
  private transient String scratchText = null;
  private transient MiteRex.WhoisEngine engine = null;
  /** default constructor **/
  public Whois() {
    try {
      engine = new MiteRex.WhoisEngine(this, this);
      // Marks the engine as initializing while the defaults are applied. The flag is cleared below
      // even if a ControlException skipped part of this setup.
      engine.initializing = true;
      engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
      
      // The explicit server starts empty, alongside a default server and a timeout of 60.
      engine.setServer("whois.internic.net");engine.setRegistrar("");engine.setTimeout(60);
    }
    catch (ControlException ex) { }
    ((MiteRex.ProtocolBase)engine).initializing = false;
  }
  
  /**************************************
   * Public Interface
   **************************************/ 
  /**
    Returns the default server from which to retrieve registrar information.
   **/
  
  public String getDefaultServer() {
    return engine.server;
  }
  
  /**
    Sets the default server from which to retrieve registrar information.
   **/
  
  public void setDefaultServer(String defaultServer)   throws TelteTixException {
    try { engine.setServer(defaultServer); }
    catch (ControlException ex) { throw new TelteTixException(ex); }
  }
  /**
    Returns the text that is returned by the server when queried about a domain.
  
    <b>Remarks</b>
    This property is valid after a call to <b>Query</b>.
   **/
  
  public String getDomainInfo() {
    return engine.getResponse();
  }
  
  /**
    Returns the Firewall object with the current firewall settings, or null if none is set.
   **/
  
  public Firewall getFirewall() {
      // A new Firewall wrapper is created on every call. Null means the engine has no firewall
      // endpoint.
      Endpoint endpoint = ((ConnectionBase)engine).firewall;
      
      return endpoint != null ? new Firewall(endpoint) : null;
  }
  
  /**
    Sets the Firewall object with the firewall settings to use.
   **/
  
  public void setFirewall(Firewall firewall)   throws TelteTixException {
    // Passing null hands the engine a null delegate, which removes the firewall setting.
    try { engine.setFirewall((firewall != null ? firewall.delegate : null)); }
    catch (ControlException ex) { throw new TelteTixException(ex); }
  }
  /**
    Returns the current status of the component.
   **/
  
  public boolean isIdle() {
    return engine.isIdle();
  }
  
  /**
    Returns the address on the localhost to bind to.
   **/
  
  public String getLocalHost() {
    return engine.getLocalHost();
  }
  
  /**
    Sets the address on the localhost to bind to.
   **/
  
  public void setLocalHost(String localHost)   throws TelteTixException {
    try { engine.setLocalHost(localHost); }
    catch (ControlException ex) { throw new TelteTixException(ex); }
  }
  /**
    Returns the server to request domain information from.
   **/
  
  public String getServer() {
    return engine.registrar;
  }
  
  /**
    Sets the server to request domain information from.
   **/
  
  public void setServer(String server)   throws TelteTixException {
    try { engine.setRegistrar(server); }
    catch (ControlException ex) { throw new TelteTixException(ex); }
  }
  /**
    Returns a timeout for the component.
   **/
  
  public int getTimeout() {
    return engine.timeout;
  }
  
  /**
    Sets a timeout for the component.
   **/
  
  public void setTimeout(int timeout)   throws TelteTixException {
    try { engine.setTimeout(timeout); }
    catch (ControlException ex) { throw new TelteTixException(ex); }
  }
  
  /**
   * Cached license key; null or empty means none has been set or found yet.
   */
  private String runtimeLicense = null;
  
  /**
    Returns a License Key.
   **/
  public String getRuntimeLicense() {
    // A key that was set takes priority. Otherwise the key is looked up under product code 53 and
    // cached. Lookup failures are ignored and "" is returned.
    if (runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;
    
    try { runtimeLicense = LicenseChecker.fetchLicense(53, (whoisClass == null) ? whoisClass = class$("teltetix.Whois") : whoisClass, new int[1]); }
    catch(Exception e) { }
    
    return (runtimeLicense == null) ? "" : runtimeLicense;
  }
  
  /**
    Sets a License Key. "-" clears it.
   **/
  public void setRuntimeLicense(String runtimeLicense) {
    // Null and empty values are ignored, so only "-" can clear a key once it has been set.
    if (runtimeLicense != null && runtimeLicense.length() > 0) this.runtimeLicense = runtimeLicense;
    if ("-".equals(runtimeLicense)) this.runtimeLicense = null;
  }
  
  /**
   * The license is verified once per instance, by the first call to config, doEvents, interrupt or
   * query. If verification throws, the flag stays false and the next call tries again.
   */
  private boolean licenseChecked = false;
  
  /**
    Sets a configuration option.
   **/
  public String config(String configurationString)   throws TelteTixException {
    try { 
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(53, (whoisClass == null) ? whoisClass = class$("teltetix.Whois") : whoisClass, runtimeLicense);
        licenseChecked = true;
      }
      
      return engine.config(configurationString); }
    catch (ControlException ex) { throw new TelteTixException(ex); }
  }
  
  /**
    Processes events from the internal message queue.
   **/
  
  public void doEvents()   throws TelteTixException {
    try { 
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(53, (whoisClass == null) ? whoisClass = class$("teltetix.Whois") : whoisClass, runtimeLicense);
        licenseChecked = true;
      }
      
      engine.processEvents(); }
    catch (ControlException ex) { throw new TelteTixException(ex); }
  }
  
  /**
    Interrupts the current action.
   **/
  
  public void interrupt()   throws TelteTixException {
    try { 
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(53, (whoisClass == null) ? whoisClass = class$("teltetix.Whois") : whoisClass, runtimeLicense);
        licenseChecked = true;
      }
      
      engine.interrupt(); }
    catch (ControlException ex) { throw new TelteTixException(ex); }
  }
  
  /**
    Perform a query for the specified domain.
   **/
  
  public void query(String domain)   throws TelteTixException {
    try { 
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(53, (whoisClass == null) ? whoisClass = class$("teltetix.Whois") : whoisClass, runtimeLicense);
        licenseChecked = true;
      }
      
      engine.lookup(domain); }
    catch (ControlException ex) { throw new TelteTixException(ex); }
  }
  
  /**
   * The About text is shared by all instances. The setter does nothing, so the property is
   * effectively read-only while still offering a setter for bean tools.
   */
  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  
  public void setAbout(String about) { }
  
  
  public void writeObject(java.io.ObjectOutputStream oos) throws java.io.IOException {
  }
  
  public void readObject(java.io.ObjectInputStream ois) throws java.io.IOException, ClassNotFoundException {
  }


  /**
   * If a listener handler throws, the exception is wrapped with error code -1, delivered to the
   * same listener as an Error event, and then passed to engine.reportError.
   */
  public void fireConnected(int statusCode, String description) {
    WhoisEventListener listener = eventListener;
    if (listener != null) {
      WhoisConnectedEvent e = new WhoisConnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.connected(e);
      }
      catch (Throwable e5) {
        ControlException ce5 = new ControlException(e5, -1, "External application error: " + e5.getMessage());
        WhoisErrorEvent ee5 = new WhoisErrorEvent(this);
        ee5.errorCode = ce5.errorCode;
        ee5.description = ce5.getMessage();
        listener.error(ee5);
        engine.reportError(ce5);
      }
      
    }
  }
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    WhoisEventListener listener = eventListener;
    if (listener != null) {
      WhoisConnectionStatusEvent e = new WhoisConnectionStatusEvent(this);
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.connectionStatus(e);
      }
      catch (Throwable e5) {
        ControlException ce5 = new ControlException(e5, -1, "External application error: " + e5.getMessage());
        WhoisErrorEvent ee5 = new WhoisErrorEvent(this);
        ee5.errorCode = ce5.errorCode;
        ee5.description = ce5.getMessage();
        listener.error(ee5);
        engine.reportError(ce5);
      }
      
    }
  }
  public void fireDisconnected(int statusCode, String description) {
    WhoisEventListener listener = eventListener;
    if (listener != null) {
      WhoisDisconnectedEvent e = new WhoisDisconnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.disconnected(e);
      }
      catch (Throwable e5) {
        ControlException ce5 = new ControlException(e5, -1, "External application error: " + e5.getMessage());
        WhoisErrorEvent ee5 = new WhoisErrorEvent(this);
        ee5.errorCode = ce5.errorCode;
        ee5.description = ce5.getMessage();
        listener.error(ee5);
        engine.reportError(ce5);
      }
      
    }
  }
  /**
   * When the error handler itself throws, the exception only goes to engine.reportError. No
   * further Error event is raised, so a failing error handler cannot call itself again.
   */
  public void fireError(int errorCode, String description) {
    WhoisEventListener listener = eventListener;
    if (listener != null) {
      WhoisErrorEvent e = new WhoisErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        listener.error(e);
      }
      catch (Throwable e5) {
        ControlException ce5 = new ControlException(e5, -1, "External application error: " + e5.getMessage());
        engine.reportError(ce5);
      }
    }
  }
  
  /**************************************
   * Event Listener Support
   **************************************/ 
  
  // Only one listener is kept; adding another replaces it.
  private transient WhoisEventListener eventListener = null;
  /**
   * Replaces any listener that is already registered. TooManyListenersException is declared but
   * never thrown here.
   */
  public synchronized void addWhoisEventListener(WhoisEventListener wel) throws java.util.TooManyListenersException {
    eventListener = wel;
  }
  /**
   * Clears the listener only if it is the one registered.
   */
  public synchronized void removeWhoisEventListener(WhoisEventListener wel) {
    if (eventListener == wel)
      eventListener = null;
  }

/**
 * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError, so the lazy
 * class fields can be filled inline.
 */
public static Class class$(String className) {
 try {
  return Class.forName(className);
 } catch (ClassNotFoundException e) {
  throw new NoClassDefFoundError(e.getMessage());
 }
}

/**
 * Filled on first use by the license calls above and then reused.
 */
public static Class whoisClass = null;
  
}
