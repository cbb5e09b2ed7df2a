/*
 * Exposes host-name resolution, request-queue control and adapter read-outs as bean properties:
 * each getter reads one HostResolver accessor, and each setter queues or configures work on the
 * engine. The constructor builds the engine with this object in both argument slots, then seeds it
 * while the constructing flag is raised. All action methods share one licenseChecked flag, so the
 * license check runs until one call gets past it and is skipped after that. Callbacks arrive
 * through fireError and fireRequestComplete and become Ipinfo events for the single registered
 * listener.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ControlException;
import MiteRex.HostResolver;
import MiteRex.ProtocolBase;
import MiteRex.RequestListener;

/**
 * Bean wrapper whose properties and methods delegate to a HostResolver engine. It also acts as
 * that engine's request listener. Every action method validates the runtime license before its
 * first engine call.
 */
public class Ipinfo implements RequestListener, java.io.Serializable
{


  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * The body is empty so that the About descriptor in IpinfoBeanInfo finds a write method, and any
   * value passed in is dropped. About therefore always shows AboutPropertyEditor's text.
   */
  public void setAbout(String value) { }

  private transient String aboutText = null;


  /**
   * The engine is created once in the constructor and never reassigned. Because the field is
   * transient, default serialization does not write it.
   */
  private transient HostResolver engine = null;
  /**
   * This single slot is written by addIpinfoEventListener, and the fire methods copy it to a local
   * before use.
   */
  private transient IpinfoEventListener eventListener = null;

  public Ipinfo() {
    try {
      // If any call in this block throws ControlException, the remaining initial settings are
      // skipped and the error is dropped.
      engine = new HostResolver(this, this);
      ((ProtocolBase) engine).constructing = true;
      // Passes on whether java.beans reports a GUI in this runtime, which can differ between a
      // design tool and a headless run.
      engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
      // Seeds zero through the same engine setters that setAdapterIndex and setPendingRequests
      // use.
      engine.setTimeout(0);
      engine.cancelPending(0);

    } catch (ControlException e) {}
    ((ProtocolBase) engine).constructing = false;
  }

  /**
   * Reads the engine timeout, which is the value setAdapterIndex writes and the constructor seeds
   * with 0.
   */
  public int getAdapterCount() {
    return engine.getTimeout();
  }

  public String getAdapterDescription() {
    return engine.getResultText();
  }

  public int getAdapterDeviceIndex() {
    return engine.getResultCode();
  }

  public boolean isAdapterDHCPEnabled() {
    return engine.isEnabled();
  }

  public String getAdapterDHCPServer() {
    return engine.getServerName();
  }

  public String getAdapterGateway() {
    return engine.getBaseDn();
  }

  public int getAdapterIndex() {
    return engine.getPort();
  }

  /**
   * Writes through setTimeout, so after setAdapterIndex(2) getAdapterCount returns 2, while
   * getAdapterIndex keeps reporting the engine port. An engine ControlException is rethrown as
   * TelteTixException.
   */
  public void setAdapterIndex(int initializer) throws TelteTixException {
    try {
      engine.setTimeout(initializer);
    }catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getAdapterIPAddress() {
    return engine.getFilter();
  }

  public String getAdapterLeaseExpires() {
    return engine.getAttributes();
  }

  public String getAdapterLeaseObtained() {
    return engine.getScope();
  }

  public String getAdapterName() {
    return engine.getBindDn();
  }

  public String getAdapterOtherIPAddresses() {
    return engine.getPassword();
  }

  public String getAdapterPhysicalAddress() {
    return engine.getUserName();
  }

  public String getAdapterPrimaryWINSServer() {
    return engine.getAuthType();
  }

  public String getAdapterSecondaryWINSServer() {
    return engine.getProtocol();
  }

  public String getAdapterSubnetMask() {
    return engine.getCharset();
  }

  public String getAdapterType() {
    return engine.getLogFile();
  }

  public boolean isAdapterUsesWINS() {
    return engine.isSecure();
  }

  public boolean isARPProxy() {
    return engine.isAsync();
  }

  public String getDHCPScope() {
    return engine.getProxyPassword();
  }

  public boolean isDNSEnabled() {
    return engine.isProxyEnabled();
  }

  public String getDNSServer() {
    return engine.getCipher();
  }

  public String getDomainName() {
    return engine.getProvider();
  }

  public String getHostAddress() {
    return engine.getAddress();
  }

  /**
   * Setting the address queues a name lookup instead of storing the string, so getHostAddress
   * reports what the engine holds rather than this argument.
   */
  public void setHostAddress(String initializer) throws TelteTixException {
    try {
      engine.queueNameLookup(initializer);
    }catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getHostAliases() {
    return engine.getDomainName();
  }

  public String getHostName() {
    return engine.getHostName();
  }

  /**
   * Like setHostAddress, this queues an engine lookup, here an address lookup, and keeps no copy
   * of the name.
   */
  public void setHostName(String initializer) throws TelteTixException {
    try {
      engine.queueAddressLookup(initializer);
    }catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getLocalHost() {
    return engine.getLocalHostName();
  }

  public String getNodeType() {
    return engine.getProxyUser();
  }

  public String getOtherAddresses() {
    return engine.getAddresses();
  }

  public String getOtherDNSServers() {
    return engine.getKeyStore();
  }

  public int getPendingRequests() {
    return engine.getQueueSize();
  }

  /**
   * The number goes to cancelPending instead of being stored, and getPendingRequests then reports
   * the engine's queue size.
   */
  public void setPendingRequests(int initializer) throws TelteTixException {
    try {
      engine.cancelPending(initializer);
    }catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public int getRequestId() {
    return engine.getRequestCount();
  }

  public boolean isRoutingEnabled() {
    return engine.isReady();
  }

  /**
   * A null or empty value means getRuntimeLicense must fetch a license.
   */
  private String runtimeLicense = null;
  public String getRuntimeLicense() {
    // A non-empty cached value skips the fetch, and an empty string counts as missing.
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }
    try {
      // The Ipinfo class is resolved lazily into the static ipinfoClass and then reused. Any
      // failure during the fetch is swallowed.
      runtimeLicense = LicenseChecker.fetchLicense(15, ipinfoClass != null ? ipinfoClass : (ipinfoClass = classForName("teltetix.Ipinfo")), new int[1]);
    }
    catch (Exception e) {
    }
    // The method never returns null. A null or empty fetch result is not treated as cached, so the
    // next call fetches again.
    return runtimeLicense == null ? "" : runtimeLicense;
  }

  /**
   * Set only after verifyLicense returns normally, so a failed check is retried on the next action
   * call. Nothing resets it, so changing the license after a successful action does not trigger a
   * new check.
   */
  private boolean licenseChecked = false;
  public void setRuntimeLicense(String key) {
    // Null and empty keys leave the stored license untouched. For "-", this branch first stores
    // "-", and the next test replaces it with null, so the following getRuntimeLicense fetches
    // again.
    if (key != null && key.length() > 0) {
      runtimeLicense = key;
    }
    // "-" clears the stored license
    if ("-".equals(key)) {
      runtimeLicense = null;
    }
  }

  public String config(String configurationString) throws TelteTixException {
    try {
      // The stored license, possibly null, is verified with the same 15 and class arguments that
      // getRuntimeLicense passes when fetching.
      if (!licenseChecked) {
          LicenseChecker.verifyLicense(15, ipinfoClass != null ? ipinfoClass : (ipinfoClass = classForName("teltetix.Ipinfo")), runtimeLicense);
          licenseChecked = true;
      }
      String retVal;
      // Returns the engine's answer for the configuration string, with engine errors wrapped in
      // TelteTixException.
      retVal = engine.config(configurationString);
      return retVal;
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void DHCPRelease() throws TelteTixException {
    try {
      if (!licenseChecked) {
          LicenseChecker.verifyLicense(15, ipinfoClass != null ? ipinfoClass : (ipinfoClass = classForName("teltetix.Ipinfo")), runtimeLicense);
          licenseChecked = true;
      }
      // After the license gate, the only work is engine.start(), called with no adapter or address
      // argument.
      engine.start();
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void DHCPRenew() throws TelteTixException {
    try {
      if (!licenseChecked) {
          LicenseChecker.verifyLicense(15, ipinfoClass != null ? ipinfoClass : (ipinfoClass = classForName("teltetix.Ipinfo")), runtimeLicense);
          licenseChecked = true;
      }
      // After the license gate, the only work is engine.stop().
      engine.stop();
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void doEvents() throws TelteTixException {
    try {
      if (!licenseChecked) {
          LicenseChecker.verifyLicense(15, ipinfoClass != null ? ipinfoClass : (ipinfoClass = classForName("teltetix.Ipinfo")), runtimeLicense);
          licenseChecked = true;
      }
      engine.waitBriefly();
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getMAC(String IPAddress) throws TelteTixException {
    try {
      if (!licenseChecked) {
          LicenseChecker.verifyLicense(15, ipinfoClass != null ? ipinfoClass : (ipinfoClass = classForName("teltetix.Ipinfo")), runtimeLicense);
          licenseChecked = true;
      }
      String retVal;
      // Returns the engine lookup result for the given address string as is.
      retVal = engine.lookup(IPAddress);
      return retVal;
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void reset() throws TelteTixException {
    try {
      if (!licenseChecked) {
          LicenseChecker.verifyLicense(15, ipinfoClass != null ? ipinfoClass : (ipinfoClass = classForName("teltetix.Ipinfo")), runtimeLicense);
          licenseChecked = true;
      }
      // Only the engine queue is emptied; the cached license and licenseChecked keep their values.
      engine.clearQueue();
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String resolveAddress(String HostName) throws TelteTixException {
    try {
      if (!licenseChecked) {
          LicenseChecker.verifyLicense(15, ipinfoClass != null ? ipinfoClass : (ipinfoClass = classForName("teltetix.Ipinfo")), runtimeLicense);
          licenseChecked = true;
      }
      String retVal;
      // Unlike setHostName, this returns the engine's answer to the caller instead of queuing a
      // request.
      retVal = engine.resolveHostName(HostName);
      return retVal;
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String resolveName(String HostAddress) throws TelteTixException {
    try {
      if (!licenseChecked) {
          LicenseChecker.verifyLicense(15, ipinfoClass != null ? ipinfoClass : (ipinfoClass = classForName("teltetix.Ipinfo")), runtimeLicense);
          licenseChecked = true;
      }
      String retVal;
      // The address goes to engine.resolveAddress and the result is returned directly, in contrast
      // to setHostAddress, which queues.
      retVal = engine.resolveAddress(HostAddress);
      return retVal;
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }


  /**
   * Both bodies are empty, so calling them directly writes or reads nothing.
   */
  public void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
  }
  public void readObject(java.io.ObjectInputStream oin) throws java.io.IOException, ClassNotFoundException {
  }

  // Event Interface methods.

  public void fireError(int errorCode, String description) {
    // Copied to a local once, so a concurrent removeIpinfoEventListener cannot null it between the
    // check and the call. With no listener, the error is dropped.
    IpinfoEventListener listener = eventListener;
    if (listener != null) {
      IpinfoErrorEvent er = new IpinfoErrorEvent(this);
      er.errorCode = errorCode;
      er.description = description;
      try {
        listener.error(er);
      }
      catch (Throwable e) {
        // A throw from the listener is wrapped with error code -1 and its message, then handed to
        // the engine instead of reaching the caller.
        ControlException t = new ControlException(e, -1, "External application error: " + e.getMessage());
        engine.reportError(t);
      }
    }
  }

  public void fireRequestComplete(int requestId, int requestResult, String requestData) {
    IpinfoEventListener listener = eventListener;
    if (listener != null) {
      IpinfoRequestCompleteEvent er = new IpinfoRequestCompleteEvent(this);
      er.requestId = requestId;
      // statusCode carries requestResult, and description carries requestData.
      er.statusCode = requestResult;
      er.description = requestData;
      try {
        listener.requestComplete(er);
      }
      catch (Throwable e) {
        // A throw from the listener is first reported back to the same listener as an error event
        // with the wrapped code and message, then passed to the engine. A throw from
        // listener.error itself is not caught here, and in that case reportError is skipped.
        ControlException t = new ControlException(e, -1, "External application error: " + e.getMessage());
        IpinfoErrorEvent f = new IpinfoErrorEvent(this);
        f.errorCode = t.errorCode;
        f.description = t.getMessage();
        listener.error(f);
        engine.reportError(t);
      }
    }
  }


  public synchronized void addIpinfoEventListener(IpinfoEventListener el) throws java.util.TooManyListenersException {
    // Replaces any existing listener instead of throwing, so only the last one added receives
    // events; passing null clears the slot.
    eventListener = el;
  }

  /**
   * The listener that is set gets removed only if it is the argument.
   */
  public synchronized void removeIpinfoEventListener(IpinfoEventListener el) { if (eventListener == el) eventListener = null; }


  /**
   * Turns a missing class into NoClassDefFoundError, an unchecked Error, so callers need no
   * checked-exception handling.
   */
  public static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  /**
   * Filled on first use by the ternary at each call site. Threads that race here each resolve the
   * same Class object.
   */
  public static Class ipinfoClass;

}
