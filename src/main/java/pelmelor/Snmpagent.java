/*
 * Exposes an SNMP agent engine as a JavaBean, and each instance owns one engine, one listener and
 * its own license state. The constructor builds the engine, passing this object as both
 * constructor arguments, and applies default settings; the property accessors then read or write
 * the engine directly. Each operation method first verifies the runtime license, once per
 * instance, and then calls a single engine method. Engine callbacks arrive through the fire
 * methods, which turn them into event objects for the listener and use one-element arrays to carry
 * the listener's answers back to the engine. A listener failure is reported both to the listener's
 * error handler and to the engine.
 */
package pelmelor;

import EvdeRia.ByteUtils;
import EvdeRia.LicenseManager;
import EvdeRia.SnmpBase;
import EvdeRia.EngineBase;
import EvdeRia.SnmpException;
import EvdeRia.SnmpListener;
import EvdeRia.SnmpTrapNotifier;

/**
 * Bean wrapper around SnmpTrapNotifier. Properties and methods delegate to the engine, and
 * SnmpException is rethrown as PelmeLorException. The engine calls back through the fire
 * methods to a single listener.
 */
public class Snmpagent implements SnmpListener, java.io.Serializable {

  private transient String text = null;

  /**
   * The constructor's default version of 2 equals snmpverV2c.
   */
  public static final int snmpverV1                     = 1;
  public static final int snmpverV2c                    = 2;
  public static final int snmpverV3                     = 3;

  /**
   * Transient like eventListener, so Java serialization skips it. It is created only in the
   * constructor, and every accessor and operation below dereferences it.
   */
  private transient SnmpTrapNotifier engine = null;

  // Text property for PropertyEditor
  public String getAbout() {return AboutPropertyEditor.getAboutText();}
  /**
   * The setter discards its argument. Pairing it with getAbout lets bean introspection treat About
   * as a read-write property.
   */
  public void setAbout(String s) {}

  /**
   * Holds at most one listener: adding replaces it, and removing clears it only when the same
   * listener is passed.
   */
  private transient SnmpagentEventListener eventListener = null;
  /**
   * Stays null until setRuntimeLicense sets it or getRuntimeLicense fetches it. It is the key that
   * every operation method passes to verifyLicenseString.
   */
  private String runtimeLicense = null;
  /**
   * Becomes true after the first verification that returns normally, and later operations on this
   * instance then skip the check. A verification that throws leaves it false, so the next
   * operation tries again.
   */
  private boolean licenseChecked = false;

  public Snmpagent() {
		try {
		  // Because this object is the engine's SnmpListener, the engine's callbacks come back
		  // through the fire methods below.
		  engine = new SnmpTrapNotifier(this, this);

		  // the flag stays set while the defaults below are applied
		  ((SnmpBase) engine).cancelled = true;
      // Defaults, in order: GUI availability from the Beans runtime, an empty local engine ID,
      // local port 161 and version 2. A SnmpException from any one of them skips the rest and is
      // discarded, and the cancelled flag is cleared after the try either way.
      engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
      engine.setLocalEngineId(new byte[]{});
      engine.setLocalPort(161);
      engine.setSnmpVersion(2);
		}
		catch (SnmpException e) {
		}
	
		((SnmpBase) engine).cancelled = false;
	}

  /**
   * Reads the acceptData field through a SnmpBase cast rather than through a getter on the
   * engine.
   */
  public boolean isAcceptData() {
    return ((SnmpBase) engine).acceptData;
  }

  public void setAcceptData(boolean acceptData) throws PelmeLorException {
    try {
      this.engine.setAcceptData(acceptData);
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  public boolean isActive() {
    return engine.isActive();
  }

  public void setActive(boolean active) throws PelmeLorException {
    try {
      this.engine.setActive(active);
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  public byte[] getLocalEngineId() {
    // Returns the engine's own array, not a copy, so writing into the result changes the engine's
    // ID. The setters below copy or convert their input instead.
    return engine.localEngineId;
  }

  public void setLocalEngineId(byte[] localEngineId) throws PelmeLorException {
    try {
      // A non-null argument is copied, so later changes by the caller do not reach the engine;
      // null is passed on as null. Example: set {1,2}, then change the caller's element 0 to 9,
      // and the engine still holds {1,2}.
      this.engine.setLocalEngineId(localEngineId != null ? java.util.Arrays.copyOf(localEngineId, localEngineId.length) : null);
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  public String getLocalHost() {
    return engine.getLocalHost();
  }

  public void setLocalHost(String localHost) throws PelmeLorException {
    try {
      this.engine.setLocalHost(localHost);
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  public int getLocalPort() {
    return engine.getLocalPort();
  }

  public void setLocalPort(int localPort) throws PelmeLorException {
    try {
      this.engine.setLocalPort(localPort);
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  /**
   * Builds a new SNMPObjectList wrapping engine.varBinds on every call.
   */
  public SNMPObjectList getObjects() {
    return new SNMPObjectList(engine.varBinds, false);
  }

  public int getRequestId() {
    return engine.getRequestId();
  }

  public void setRequestId(int requestId) throws PelmeLorException {
    try {
      this.engine.setRequestId(requestId);
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  public int getSNMPVersion() {
    return engine.getSnmpVersion();
  }

  public void setSNMPVersion(int SNMPVersion) throws PelmeLorException {
    try {
      this.engine.setSnmpVersion(SNMPVersion);
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  public int getSysUpTime() {
    return engine.getSysUpTimeTicks();
  }

  public void setSysUpTime(int sysUpTime) throws PelmeLorException {
    try {
      this.engine.setSysUpTime(sysUpTime);
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  public void setLocalEngineId(byte[] b, int index, int cnt) throws PelmeLorException {
    try {
    // Unlike the one-argument overload, the bytes come from ByteUtils.copyRange applied to b,
    // index and cnt, not from b itself.
    engine.setLocalEngineId(ByteUtils.copyRange(b,index,cnt));
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }
  
  public void setLocalEngineId(String s) throws PelmeLorException {
    try {
    // getBytes uses the platform default charset, so the same string can give different IDs on
    // differently configured JVMs. A null s throws NullPointerException here, which is not wrapped
    // in PelmeLorException.
    engine.setLocalEngineId(s.getBytes());
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }
  /**
   * Shared Class handle for pelmelor.Snmpagent, filled lazily by class$ on first license use.
   * Concurrent first uses may each resolve it, with the same result.
   */
  public static Class snmpagentClass;
  public String getRuntimeLicense() {
    // A cached non-empty key is returned at once. An empty or null one fails this test, so
    // LicenseManager is asked again on each call; for example, a stored "" triggers a new lookup.
    if(this.runtimeLicense != null && this.runtimeLicense.length() > 0) {
        return this.runtimeLicense;
    }
    
    try {
      // class$ fills snmpagentClass on first use. Any exception from the lookup is swallowed
      // before the assignment happens, leaving runtimeLicense as it was.
      this.runtimeLicense = LicenseManager.getLicenseInfo(65,snmpagentClass==null?(snmpagentClass=class$("pelmelor.Snmpagent")):snmpagentClass, new int[1]);
    }
    catch(Exception e) {
    }
    // Null becomes "", so this getter does not return null.
    if (this.runtimeLicense == null) {
      return "";
    }
    else {
      return this.runtimeLicense;
    }
  }

  public void setRuntimeLicense(String key) {
    // Null and empty keys are ignored, and the current key is kept. Changing the key does not
    // reset licenseChecked, so once an operation has passed verification, later calls do not check
    // the new key.
    if (key != null && key.length() > 0) {
      this.runtimeLicense = key;
    }
    // "-" was stored by the branch above and is cleared here, which resets the key to null; the
    // next getRuntimeLicense then queries LicenseManager.
    if ("-".equals(key)) {
        this.runtimeLicense = null;
    }
  }

  public void addUser(String user, int authProtocol, String authPassword, int encryptionAlgorithm, String encryptionPassword)  throws PelmeLorException {
    try {
      // Every operation method repeats this guard. The check uses whatever runtimeLicense holds at
      // that moment, and it runs only until one verification returns normally on this instance.
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(65,snmpagentClass==null?(snmpagentClass=class$("pelmelor.Snmpagent")):snmpagentClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.addUser(user, authProtocol, authPassword, encryptionAlgorithm, encryptionPassword);
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  public void clearCache()  throws PelmeLorException {
    try {
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(65,snmpagentClass==null?(snmpagentClass=class$("pelmelor.Snmpagent")):snmpagentClass, runtimeLicense);
        licenseChecked = true;
      }
      // clearCache runs engine.clearEngines, and nothing besides the license guard happens before
      // it.
      engine.clearEngines();
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  public String config(String configurationString)  throws PelmeLorException {
    try {
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(65,snmpagentClass==null?(snmpagentClass=class$("pelmelor.Snmpagent")):snmpagentClass, runtimeLicense);
        licenseChecked = true;
      }
      // The engine's answer for the configuration string is returned without conversion.
      return engine.getConfigValue(configurationString);
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  public void doEvents()  throws PelmeLorException {
    try {
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(65,snmpagentClass==null?(snmpagentClass=class$("pelmelor.Snmpagent")):snmpagentClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.doEvents();
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  public void hashPasswords()  throws PelmeLorException {
    try {
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(65,snmpagentClass==null?(snmpagentClass=class$("pelmelor.Snmpagent")):snmpagentClass, runtimeLicense);
        licenseChecked = true;
      }
      // hashPasswords runs engine.expireEngines.
      engine.expireEngines();
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  public void removeUser(String user)  throws PelmeLorException {
    try {
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(65,snmpagentClass==null?(snmpagentClass=class$("pelmelor.Snmpagent")):snmpagentClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.removeUser(user);
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  public void reset()  throws PelmeLorException {
    try {
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(65,snmpagentClass==null?(snmpagentClass=class$("pelmelor.Snmpagent")):snmpagentClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.reset();
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  public void sendResponse(String remoteHost, int remotePort, int errorStatus, String errorText, int errorIndex, int timeout)  throws PelmeLorException {
    try {
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(65,snmpagentClass==null?(snmpagentClass=class$("pelmelor.Snmpagent")):snmpagentClass, runtimeLicense);
        licenseChecked = true;
      }
      // sendResponse hands all six arguments to engine.setRequest in the same order.
      engine.setRequest(remoteHost, remotePort, errorStatus, errorText, errorIndex, timeout);
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  public void sendSecureResponse(String remoteHost, int remotePort, int errorStatus, int errorIndex, int timeout, String user, int authProtocol, String authPassword, int encryptionAlgorithm, String encryptionPassword)  throws PelmeLorException {
    try {
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(65,snmpagentClass==null?(snmpagentClass=class$("pelmelor.Snmpagent")):snmpagentClass, runtimeLicense);
        licenseChecked = true;
      }
      // The error status, index, timeout and full credential set go to engine.setWithCredentials
      // in the given order.
      engine.setWithCredentials(remoteHost, remotePort, errorStatus, errorIndex, timeout, user, authProtocol, authPassword, encryptionAlgorithm, encryptionPassword);
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  public void sendSecureTrap(String remoteHost, String user, String engineId, int authProtocol, String authPassword, int encryptionAlgorithm, String encryptionPassword)  throws PelmeLorException {
    try {
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(65,snmpagentClass==null?(snmpagentClass=class$("pelmelor.Snmpagent")):snmpagentClass, runtimeLicense);
        licenseChecked = true;
      }
      // engineId is passed as a String here, whereas the local engine ID setters take bytes or
      // convert a String themselves.
      engine.setUserCredentials(remoteHost, user, engineId, authProtocol, authPassword, encryptionAlgorithm, encryptionPassword);
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  public void sendTrap(String remoteHost, String community)  throws PelmeLorException {
    try {
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(65,snmpagentClass==null?(snmpagentClass=class$("pelmelor.Snmpagent")):snmpagentClass, runtimeLicense);
        licenseChecked = true;
      }
      // The community is supplied on each call and is not stored on this object.
      engine.sendTrap(remoteHost, community);
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  public void showCache()  throws PelmeLorException {
    try {
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(65,snmpagentClass==null?(snmpagentClass=class$("pelmelor.Snmpagent")):snmpagentClass, runtimeLicense);
        licenseChecked = true;
      }
      // showCache runs engine.resyncEngines.
      engine.resyncEngines();
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  public String value(String OID)  throws PelmeLorException {
    try {
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(65,snmpagentClass==null?(snmpagentClass=class$("pelmelor.Snmpagent")):snmpagentClass, runtimeLicense);
        licenseChecked = true;
      }
      return engine.getValue(OID);
    } catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  public void writeObject(java.io.ObjectOutputStream o) throws java.io.IOException {
  }

  public void readObject(java.io.ObjectInputStream o) throws java.io.IOException, ClassNotFoundException {
  }

 
  public void fireBadPacket(byte[] packet, String sourceAddress, int sourcePort, int errorCode, String description, boolean[] report) {
    // Reading the listener into a local once means that a removal after the null check cannot turn
    // the call below into a null dereference. The same pattern is used in every fire method.
    SnmpagentEventListener listener = eventListener;
    if (listener != null) {
      SnmpagentBadPacketEvent e = new SnmpagentBadPacketEvent(this);
      
      e.packet = packet ;
      e.sourceAddress = sourceAddress ;
      e.sourcePort = sourcePort ;
      e.errorCode = errorCode ;
      e.errorDescription = description ;
      // report must have at least one element; an empty array throws
      // ArrayIndexOutOfBoundsException before the listener is called. Example: report[0] is true
      // on entry, the listener sets e.report to false, and the engine reads false afterwards.
      e.report = report[0] ;
      
      try {
        listener.badPacket(e) ;
      }
      catch (Throwable t) {
        // A listener failure of any kind becomes a SnmpException with code -1 and the listener's
        // message appended. The listener's error handler sees it first, then the engine. If error
        // itself throws, that exception leaves this method, and both the engine report and the
        // copy-back below are skipped.
        SnmpException e1 = new SnmpException(t, -1, "External application error: "+t.getMessage());
        SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
        ee.errorCode = e1.errorCode;
        ee.description = e1.getMessage();
        listener.error(ee);
        engine.reportException(e1);
      }

      // Runs after a normal return and after a handled failure, so a value the listener set before
      // throwing still reaches the engine.
      report[0] = e.report ;
    }
  }
  
  /**
   * Every value is an input only; nothing is copied back to the engine.
   */
  public void fireCacheEntry(String user, String authenticationProtocol, String authenticationPassword, String encryptionAlgorithm, String encryptionPassword) {
    SnmpagentEventListener listener = eventListener;
    if (listener != null) {
      SnmpagentCacheEntryEvent e = new SnmpagentCacheEntryEvent(this);
      
      e.user = user ;
      e.authenticationProtocol = authenticationProtocol ;
      e.authenticationPassword = authenticationPassword ;
      e.encryptionAlgorithm = encryptionAlgorithm ;
      e.encryptionPassword = encryptionPassword ;
      
      try {
        listener.cacheEntry(e) ;
      }
      catch (Throwable t) {
        SnmpException e1 = new SnmpException(t, -1, "External application error: "+t.getMessage());
        SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
        ee.errorCode = e1.errorCode;
        ee.description = e1.getMessage();
        listener.error(ee);
        engine.reportException(e1);
      }
    }
  }
  
  public void fireDiscoveryRequest(byte[] engineId, int engineBoots, int engineTime, String user, int securityLevel, String sourceAddress, int sourcePort, boolean[] respond) {
    SnmpagentEventListener listener = eventListener;
    if (listener != null) {
      SnmpagentDiscoveryRequestEvent e = new SnmpagentDiscoveryRequestEvent(this);
      
      // The engineId array is handed over as is, so writes into e.engineId land in the engine's
      // array.
      e.engineId = engineId ;
      e.engineBoots = engineBoots ;
      e.engineTime = engineTime ;
      e.user = user ;
      e.securityLevel = securityLevel ;
      e.sourceAddress = sourceAddress ;
      e.sourcePort = sourcePort ;
      e.respond = respond[0] ;
      
      try {
        listener.discoveryRequest(e) ;
      }
      catch (Throwable t) {
        SnmpException e1 = new SnmpException(t, -1, "External application error: "+t.getMessage());
        SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
        ee.errorCode = e1.errorCode;
        ee.description = e1.getMessage();
        listener.error(ee);
        engine.reportException(e1);
      }

      // respond works as an in-out flag, as report does in fireBadPacket.
      respond[0] = e.respond ;
    }
  }
  
  /**
   * A failing error handler is not passed back to listener.error, which would call the same
   * handler again; the failure goes only to engine.reportException.
   */
  public void fireError(int errorCode, String description) {
    SnmpagentEventListener listener = eventListener;
    if (listener != null) {
      SnmpagentErrorEvent e = new SnmpagentErrorEvent(this);
      
      e.errorCode = errorCode ;
      e.description = description ;
      
      try {
        listener.error(e) ;
      }
      catch (Throwable t) {
        SnmpException e1 = new SnmpException(t, -1, "External application error: "+t.getMessage());
        engine.reportException(e1);
      }
    }
  }
  
  /**
   * errorIndex, errorStatus and respond are in-out single-element arrays. errorDescription is a
   * plain String, so a change the listener makes to e.errorDescription does not return to the
   * engine.
   */
  public void fireGetBulkRequest(int requestId, int SNMPVersion, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int nonRepeaters, int maxRepetitions, int[] errorIndex, int[] errorStatus, String errorDescription, boolean[] respond) {
    SnmpagentEventListener listener = eventListener;
    if (listener != null) {
      SnmpagentGetBulkRequestEvent e = new SnmpagentGetBulkRequestEvent(this);
      
      e.requestId = requestId ;
      e.SNMPVersion = SNMPVersion ;
      e.community = community ;
      e.user = user ;
      e.securityLevel = securityLevel ;
      e.sourceAddress = sourceAddress ;
      e.sourcePort = sourcePort ;
      e.nonRepeaters = nonRepeaters ;
      e.maxRepetitions = maxRepetitions ;
      e.errorIndex = errorIndex[0] ;
      e.errorStatus = errorStatus[0] ;
      e.errorDescription = errorDescription ;
      e.respond = respond[0] ;
      
      try {
        listener.getBulkRequest(e) ;
      }
      catch (Throwable t) {
        SnmpException e1 = new SnmpException(t, -1, "External application error: "+t.getMessage());
        SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
        ee.errorCode = e1.errorCode;
        ee.description = e1.getMessage();
        listener.error(ee);
        engine.reportException(e1);
      }

      errorIndex[0] = e.errorIndex ;
      errorStatus[0] = e.errorStatus ;
      respond[0] = e.respond ;
    }
  }
  
  /**
   * Same in-out contract as fireGetBulkRequest, without nonRepeaters and maxRepetitions.
   */
  public void fireGetNextRequest(int requestId, int SNMPVersion, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int[] errorIndex, int[] errorStatus, String errorDescription, boolean[] respond) {
    SnmpagentEventListener listener = eventListener;
    if (listener != null) {
      SnmpagentGetNextRequestEvent e = new SnmpagentGetNextRequestEvent(this);
      
      e.requestId = requestId ;
      e.SNMPVersion = SNMPVersion ;
      e.community = community ;
      e.user = user ;
      e.securityLevel = securityLevel ;
      e.sourceAddress = sourceAddress ;
      e.sourcePort = sourcePort ;
      e.errorIndex = errorIndex[0] ;
      e.errorStatus = errorStatus[0] ;
      e.errorDescription = errorDescription ;
      e.respond = respond[0] ;
      
      try {
        listener.getNextRequest(e) ;
      }
      catch (Throwable t) {
        SnmpException e1 = new SnmpException(t, -1, "External application error: "+t.getMessage());
        SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
        ee.errorCode = e1.errorCode;
        ee.description = e1.getMessage();
        listener.error(ee);
        engine.reportException(e1);
      }

      errorIndex[0] = e.errorIndex ;
      errorStatus[0] = e.errorStatus ;
      respond[0] = e.respond ;
    }
  }
  
  /**
   * Same in-out contract as fireGetNextRequest, delivered to listener.getRequest.
   */
  public void fireGetRequest(int requestId, int SNMPVersion, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int[] errorIndex, int[] errorStatus, String errorDescription, boolean[] respond) {
    SnmpagentEventListener listener = eventListener;
    if (listener != null) {
      SnmpagentGetRequestEvent e = new SnmpagentGetRequestEvent(this);
      
      e.requestId = requestId ;
      e.SNMPVersion = SNMPVersion ;
      e.community = community ;
      e.user = user ;
      e.securityLevel = securityLevel ;
      e.sourceAddress = sourceAddress ;
      e.sourcePort = sourcePort ;
      e.errorIndex = errorIndex[0];
      e.errorStatus = errorStatus[0] ;
      e.errorDescription = errorDescription ;
      e.respond = respond[0] ;
      
      try {
        listener.getRequest(e) ;
      }
      catch (Throwable t) {
        SnmpException e1 = new SnmpException(t, -1, "External application error: "+t.getMessage());
        SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
        ee.errorCode = e1.errorCode;
        ee.description = e1.getMessage();
        listener.error(ee);
        engine.reportException(e1);
      }

      errorIndex[0] = e.errorIndex ;
      errorStatus[0] = e.errorStatus ;
      respond[0] = e.respond ;
    }
  }
  
  /**
   * password and encryptionAlgorithm carry the listener's answers back. Example: password[0] is
   * null on entry, the listener sets e.password, and the engine reads that value from password[0]
   * afterwards.
   */
  public void fireGetUserPassword(int passwordType, String user, String[] password, int[] encryptionAlgorithm) {
    SnmpagentEventListener listener = eventListener;
    if (listener != null) {
      SnmpagentGetUserPasswordEvent e = new SnmpagentGetUserPasswordEvent(this);
      
      e.passwordType = passwordType ;
      e.user = user ;
      e.password = password[0] ;
      e.encryptionAlgorithm = encryptionAlgorithm[0] ;
      
      try {
        listener.getUserPassword(e) ;
      }
      catch (Throwable t) {
        SnmpException e1 = new SnmpException(t, -1, "External application error: "+t.getMessage());
        SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
        ee.errorCode = e1.errorCode;
        ee.description = e1.getMessage();
        listener.error(ee);
        engine.reportException(e1);
      }

      password[0] = e.password ;
      encryptionAlgorithm[0] = e.encryptionAlgorithm ;
    }
  }
  
  /**
   * securityLevel[0] goes in as the event's value and receives whatever the listener leaves in
   * e.securityLevel.
   */
  public void fireGetUserSecurityLevel(String user, byte[] engineId, int[] securityLevel) {
    SnmpagentEventListener listener = eventListener;
    if (listener != null) {
      SnmpagentGetUserSecurityLevelEvent e = new SnmpagentGetUserSecurityLevelEvent(this);
      
      e.user = user ;
      e.engineId = engineId ;
      e.securityLevel = securityLevel[0] ;
      
      try {
        listener.getUserSecurityLevel(e) ;
      }
      catch (Throwable t) {
        SnmpException e1 = new SnmpException(t, -1, "External application error: "+t.getMessage());
        SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
        ee.errorCode = e1.errorCode;
        ee.description = e1.getMessage();
        listener.error(ee);
        engine.reportException(e1);
      }

      securityLevel[0] = e.securityLevel ;
    }
  }
  
  /**
   * hash[0] goes in as e.hash and comes back with the listener's value. If the listener leaves it
   * untouched, the incoming value is returned unchanged.
   */
  public void fireHashPassword(String password, int authAlgorithm, String[] hash) {
    SnmpagentEventListener listener = eventListener;
    if (listener != null) {
      SnmpagentHashPasswordEvent e = new SnmpagentHashPasswordEvent(this);
      
      e.password = password ;
      e.authAlgorithm = authAlgorithm ;
      e.hash = hash[0] ;
      
      try {
        listener.hashPassword(e) ;
      }
      catch (Throwable t) {
        SnmpException e1 = new SnmpException(t, -1, "External application error: "+t.getMessage());
        SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
        ee.errorCode = e1.errorCode;
        ee.description = e1.getMessage();
        listener.error(ee);
        engine.reportException(e1);
      }

      hash[0] = e.hash ;
    }
  }
  
  /**
   * Notification only: no value flows back, and the packet array is shared with the engine, not
   * copied.
   */
  public void firePacketTrace(byte[] packet, int direction, String packetAddress, int packetPort) {
    SnmpagentEventListener listener = eventListener;
    if (listener != null) {
      SnmpagentPacketTraceEvent e = new SnmpagentPacketTraceEvent(this);
      
      e.packet = packet ;
      e.direction = direction ;
      e.packetAddress = packetAddress ;
      e.packetPort = packetPort ;
      
      try {
        listener.packetTrace(e) ;
      }
      catch (Throwable t) {
        SnmpException e1 = new SnmpException(t, -1, "External application error: "+t.getMessage());
        SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
        ee.errorCode = e1.errorCode;
        ee.description = e1.getMessage();
        listener.error(ee);
        engine.reportException(e1);
      }
    }
  }
  
  /**
   * The event carries only its source, and nothing is returned to the engine.
   */
  public void fireReadyToSend() {
    SnmpagentEventListener listener = eventListener;
    if (listener != null) {
      SnmpagentReadyToSendEvent e = new SnmpagentReadyToSendEvent(this);
      
      try {
        listener.readyToSend(e) ;
      }
      catch (Throwable t) {
        SnmpException e1 = new SnmpException(t, -1, "External application error: "+t.getMessage());
        SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
        ee.errorCode = e1.errorCode;
        ee.description = e1.getMessage();
        listener.error(ee);
        engine.reportException(e1);
      }
    }
  }
  
  /**
   * Unlike the request events, errorIndex and errorStatus are plain ints here, so the listener
   * cannot change what the engine holds.
   */
  public void fireReport(int requestId, int SNMPVersion, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int errorIndex, int errorStatus, String errorDescription) {
    SnmpagentEventListener listener = eventListener;
    if (listener != null) {
      SnmpagentReportEvent e = new SnmpagentReportEvent(this);
      
      e.requestId = requestId ;
      e.SNMPVersion = SNMPVersion ;
      e.community = community ;
      e.user = user ;
      e.securityLevel = securityLevel ;
      e.sourceAddress = sourceAddress ;
      e.sourcePort = sourcePort ;
      e.errorIndex = errorIndex ;
      e.errorStatus = errorStatus ;
      e.errorDescription = errorDescription ;
      
      try {
        listener.report(e) ;
      }
      catch (Throwable t) {
        SnmpException e1 = new SnmpException(t, -1, "External application error: "+t.getMessage());
        SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
        ee.errorCode = e1.errorCode;
        ee.description = e1.getMessage();
        listener.error(ee);
        engine.reportException(e1);
      }
    }
  }
  
  /**
   * Same errorIndex, errorStatus and respond in-out contract as the get request events.
   */
  public void fireSetRequest(int requestId, int SNMPVersion, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int[] errorIndex, int[] errorStatus, String errorDescription, boolean[] respond) {
    SnmpagentEventListener listener = eventListener;
    if (listener != null) {
      SnmpagentSetRequestEvent e = new SnmpagentSetRequestEvent(this);
      
      e.requestId = requestId ;
      e.SNMPVersion = SNMPVersion ;
      e.community = community ;
      e.user = user ;
      e.securityLevel = securityLevel ;
      e.sourceAddress = sourceAddress ;
      e.sourcePort = sourcePort ;
      e.errorIndex = errorIndex[0] ;
      e.errorStatus = errorStatus[0] ;
      e.errorDescription = errorDescription ;
      e.respond = respond[0] ;
      
      try {
        listener.setRequest(e) ;
      }
      catch (Throwable t) {
       SnmpException e1 = new SnmpException(t, -1, "External application error: "+t.getMessage());
       SnmpagentErrorEvent ee = new SnmpagentErrorEvent(this);
       ee.errorCode = e1.errorCode;
       ee.description = e1.getMessage();
       listener.error(ee);
       engine.reportException(e1);
      }

      errorIndex[0] = e.errorIndex ;
      errorStatus[0] = e.errorStatus ;
      respond[0] = e.respond ;
    }
  }

  public synchronized void addSnmpagentEventListener(SnmpagentEventListener l)
    throws java.util.TooManyListenersException {
      // Replaces any existing listener instead of rejecting a second one, so the declared
      // TooManyListenersException is never thrown by this body. Being synchronized, it cannot
      // interleave with removeSnmpagentEventListener.
      eventListener = l;
  }

  /**
   * Clears the listener only if it is l.
   */
  public synchronized void removeSnmpagentEventListener(SnmpagentEventListener l) {
      if (eventListener == l)
          eventListener = null;
  }

  public static Class class$(String s) {
    try {
      // Class.forName resolves the name, and a ClassNotFoundException is turned into
      // NoClassDefFoundError, an unchecked Error, so the license calls that use this need no extra
      // catch.
      return Class.forName(s);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
