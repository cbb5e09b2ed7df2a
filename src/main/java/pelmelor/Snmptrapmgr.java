/*
 * Wraps an SnmpCacheEventForwarder engine as a bean: property accessors pass straight through to
 * the engine and rewrap each SnmpException as PelmeLorException, while action methods first run a
 * runtime license check that is skipped once it has passed for the instance. Each fire method
 * copies its arguments into a fresh event, hands it to the single registered listener, and copies
 * any answer fields back into the one-element arrays it was given. A listener that throws gets an
 * error event, and the failure is also handed to the engine.
 */
package pelmelor;

import EvdeRia.ByteUtils;
import EvdeRia.EngineBase;
import EvdeRia.LicenseManager;
import EvdeRia.SnmpBase;
import EvdeRia.SnmpCacheEventForwarder;
import EvdeRia.SnmpException;
import EvdeRia.SnmpFullListener;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class Snmptrapmgr implements SnmpFullListener, Serializable{

  private transient String hostName = null;

  /**
   * Created in the constructor; transient, so default serialization does not write it.
   */
  private transient SnmpCacheEventForwarder engine = null;
  /**
   * Holds at most one listener; adding another replaces it rather than keeping a list.
   */
  private transient SnmptrapmgrEventListener eventListener = null;
  
  /**
   * Null or empty means not yet known; getRuntimeLicense then asks LicenseManager and caches a
   * non-empty answer here.
   */
  private String runtimeLicense = null;
  /**
   * Set after the first successful verifyLicenseString call and never reset, so later action calls
   * skip the check.
   */
  private boolean licenseChecked = false;
  /**
   * Class handed to LicenseManager, loaded lazily from the name pelmelor.Snmptrapmgr and shared by
   * all instances because it is static.
   */
  public static Class ownerClass;

  public String getAbout(){return AboutPropertyEditor.getAboutText();}
  /**
   * Ignores its argument, so the about text stays fixed while still forming a getter and setter
   * pair for bean tools.
   */
  public void setAbout(String about){}


  /**
   * Passes this object to the engine in both constructor arguments, then sets a GUI flag, an empty
   * local engine id and local port 162 as defaults; an SnmpException from any of these is ignored.
   * The cancelled flag is cleared after the try block, so it returns to false even when a default
   * setter throws.
   */
  public Snmptrapmgr() {
    try {
      /* Instantiate the actual engine. */
      engine = new SnmpCacheEventForwarder(this, this);

      /* Flag the engine as initializing while the defaults are set. */
      ((EngineBase) engine).cancelled = true;

      /* Initialize certain defaults within the engine. */
      engine.setGuiAvailable(Beans.isGuiAvailable());
      engine.setLocalEngineId(new byte[0]);
      // 162 is the standard SNMP trap port.
      engine.setLocalPort(162);
    }
    catch (SnmpException ex) {
    }

    ((EngineBase) engine).cancelled = false;

  }

  public boolean isAcceptData(){
    // Reads acceptData as a field of the engine cast to SnmpBase, with no getter call.
    return ((SnmpBase) engine).acceptData;
  }
  /**
   * Like the other setters, it forwards to the engine and rewraps SnmpException in
   * PelmeLorException so callers see this package's exception type.
   */
  public void setAcceptData(boolean aS) throws PelmeLorException{
    try {
      engine.setAcceptData(aS);
    }
    catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }

    
  }
  public boolean isActive(){
    return engine.isActive();
  }
  public void setActive(boolean a) throws PelmeLorException{
    try {
      engine.setActive(a);
    }
    catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }

    
  }
  public byte[] getLocalEngineId(){
    // Returns the engine's field itself; no copy is made here.
    return engine.localEngineId;
  }
  public void setLocalEngineId(byte[] lEI) throws PelmeLorException{
    try {
      // Clones the caller's array so later edits to it cannot reach the engine through this call;
      // null is passed on unchanged.
      engine.setLocalEngineId(lEI == null ? null : lEI.clone());
    }
    catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }

    
  }
  public String getLocalHost(){
    return engine.getLocalHost();
  }
  public void setLocalHost(String lH) throws PelmeLorException{
    try {
      engine.setLocalHost(lH);
    }
    catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }

    
  }
  public int getLocalPort(){
    return engine.getLocalPort();
  }
  public void setLocalPort(int lP) throws PelmeLorException{
    try {
      engine.setLocalPort(lP);
    }
    catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }

    
  }
  public SNMPObjectList getObjects(){
    // Builds a new SNMPObjectList over the engine's varBinds on every call.
    return new SNMPObjectList(engine.varBinds, false);
  }
  public int getRequestId(){
    return engine.getRequestId();
  }
  public void setRequestId(int rI) throws PelmeLorException{
    try {
      // Widened to long for the engine setter; every int fits, so no value changes.
      engine.setRequestId((long)rI);
    }
    catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }

    
  }
  public void setLocalEngineId(byte[] lEI, int lEIOffset, int lEILength) throws PelmeLorException{
    try {
      // The offset and length select the part of lEI handed on, through ByteUtils.copyRange.
      engine.setLocalEngineId(ByteUtils.copyRange(lEI, lEIOffset, lEILength));
    }
    catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }

    
  }
  public void setLocalEngineId(String lEI) throws PelmeLorException{
    try {
      // getBytes uses the platform default charset, so non-ASCII ids can yield different bytes on
      // different platforms; a null lEI throws NullPointerException before the engine is reached.
      engine.setLocalEngineId(lEI.getBytes());
    }
    catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }

    
  }

  public String getRuntimeLicense() {
    try {
      // A non-empty cached license is returned without asking LicenseManager again.
      if (runtimeLicense != null && runtimeLicense.length() > 0) {
        return runtimeLicense;
      }
      int[] errorCode = new int[1];
      // The first use loads pelmelor.Snmptrapmgr into the static ownerClass and later calls reuse
      // it; any Exception from the lookup is swallowed by the catch below.
      runtimeLicense = LicenseManager.getLicenseInfo(75, ownerClass == null ? (ownerClass = loadClass("pelmelor.Snmptrapmgr")) : ownerClass, errorCode);
    }
    catch (Exception e) {

    }
    // If the lookup threw or returned null, callers get an empty string instead.
    if (runtimeLicense == null) {
      return "";
    }
    return runtimeLicense;
  }

  public void setRuntimeLicense(String runtimeLicense) {
    // Null and empty input are ignored and keep the current license.
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      this.runtimeLicense = runtimeLicense;
    }
    // A single dash clears the stored license: it is first stored by the check above, then reset
    // to null here, so the next getRuntimeLicense asks LicenseManager again. licenseChecked is not
    // reset.
    if ("-".equals(runtimeLicense)) {
      this.runtimeLicense = null;
    }
  }

  /**
   * Passes the engine id, boot count and engine time to the engine's addEngine after the license
   * check.
   */
  public void addEngine(byte[] engineId, int engineBoots, int engineTime) throws PelmeLorException{
    try {
      // Every action method follows this shape: verify the license once, then call the engine.
      // licenseChecked becomes true only after verifyLicenseString returns normally, so a failed
      // check is tried again on the next call; a check that throws SnmpException surfaces as
      // PelmeLorException.
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(75, ownerClass == null ? (ownerClass = loadClass("pelmelor.Snmptrapmgr")) : ownerClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.addEngine(engineId, engineBoots, engineTime);
    }
    catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }    
  }

  /**
   * Forwards the user name, engine id and both algorithm and password pairs unchanged to
   * engine.addUser.
   */
  public void addUser(String userName, byte[] engineId, int authAlgorithm, String authPassword, int encAlgorithm, String encPassword) throws PelmeLorException{
    try {
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(75, ownerClass == null ? (ownerClass = loadClass("pelmelor.Snmptrapmgr")) : ownerClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.addUser(userName, engineId, authAlgorithm, authPassword, encAlgorithm, encPassword);
    }
    catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  /**
   * Delegates to engine.clearEngines after the same one-time license check.
   */
  public void clearCache() throws PelmeLorException{
    try {
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(75, ownerClass == null ? (ownerClass = loadClass("pelmelor.Snmptrapmgr")) : ownerClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.clearEngines();
    }
    catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  /**
   * Returns the engine's answer from getConfigValue for the given configuration string.
   */
  public String config(String configurationString) throws PelmeLorException{
    try {
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(75, ownerClass == null ? (ownerClass = loadClass("pelmelor.Snmptrapmgr")) : ownerClass, runtimeLicense);
        licenseChecked = true;
      }
      return engine.getConfigValue(configurationString);
    }
    catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  /**
   * Runs engine.doEvents after the license check; any SnmpException it raises comes back as
   * PelmeLorException.
   */
  public void doEvents() throws PelmeLorException{
    try {
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(75, ownerClass == null ? (ownerClass = loadClass("pelmelor.Snmptrapmgr")) : ownerClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.doEvents();
    }
    catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  /**
   * Calls engine.expireEngines after the license check.
   */
  public void hashPasswords() throws PelmeLorException{
    try {
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(75, ownerClass == null ? (ownerClass = loadClass("pelmelor.Snmptrapmgr")) : ownerClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.expireEngines();
    }
    catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  /**
   * Removes the entry for engineId through engine.removeEngine.
   */
  public void removeEngine(byte[] engineId) throws PelmeLorException{
    try {
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(75, ownerClass == null ? (ownerClass = loadClass("pelmelor.Snmptrapmgr")) : ownerClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.removeEngine(engineId);
    }
    catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  /**
   * Passes the user name and engine id to engine.removeUser.
   */
  public void removeUser(String userName, byte[] engineId) throws PelmeLorException{
    try {
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(75, ownerClass == null ? (ownerClass = loadClass("pelmelor.Snmptrapmgr")) : ownerClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.removeUser(userName, engineId);
    }
    catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  /**
   * Calls engine.stop after the license check.
   */
  public void reset() throws PelmeLorException{
    try {
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(75, ownerClass == null ? (ownerClass = loadClass("pelmelor.Snmptrapmgr")) : ownerClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.stop();
    }
    catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  /**
   * Calls engine.resyncEngines after the license check.
   */
  public void showCache() throws PelmeLorException{
    try {
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(75, ownerClass == null ? (ownerClass = loadClass("pelmelor.Snmptrapmgr")) : ownerClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.resyncEngines();
    }
    catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  /**
   * Returns engine.getValue for the given OID string.
   */
  public String value(String valOID) throws PelmeLorException{
    try {
      if (!licenseChecked) {
        LicenseManager.verifyLicenseString(75, ownerClass == null ? (ownerClass = loadClass("pelmelor.Snmptrapmgr")) : ownerClass, runtimeLicense);
        licenseChecked = true;
      }
      return engine.getValue(valOID);
    }
    catch (SnmpException ex) {
      throw new PelmeLorException(ex);
    }
  }

  public void writeObject(ObjectOutputStream out) throws IOException {
  }

  public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
  }

  /**
   * report is an in-out flag: the listener sees report[0], and its final choice is written back
   * even after the listener has thrown.
   */
  public void fireBadPacket(byte[] packet, String sourceAddress, int sourcePort, int errorCode, String errorDescription, boolean[] report){
    // The listener is read once into a local so a concurrent removeSnmptrapmgrEventListener cannot
    // null it between the check and the calls below.
    SnmptrapmgrEventListener listener = eventListener;
    if (listener != null) {
      SnmptrapmgrBadPacketEvent apE = new SnmptrapmgrBadPacketEvent(this);
      apE.packet = packet;
      apE.sourceAddress = sourceAddress;
      apE.sourcePort = sourcePort;
      apE.errorCode = errorCode;
      apE.errorDescription = errorDescription;
      apE.report = report[0];

      try {
        listener.badPacket(apE);
      }
      catch (Throwable t) {
        // Any Throwable from the handler, not just exceptions, is wrapped with error code -1 and a
        // message prefixed with External application error.
        SnmpException se = new SnmpException(t, -1, "External application error: " + t.getMessage());
        /* Send a copy of the error back to the external application. */
        SnmptrapmgrErrorEvent ee = new SnmptrapmgrErrorEvent(this);
        ee.errorCode = se.errorCode;
        ee.description = se.getMessage();
        // If listener.error itself throws, that exception leaves this method and recordError below
        // is not reached.
        listener.error(ee);

        // The wrapped failure is passed to the engine's recordError as well.
        engine.recordError((Exception) se);
      }

      // Example: the engine passes report[0] as true, the listener sets apE.report to false, and
      // the engine then reads false.
      report[0] = apE.report;
        
    }
  }
  
  /**
   * Notification only: it passes engine and user details, including both passwords, and reads
   * nothing back from the event.
   */
  public void fireCacheEntry(byte[] engineId, int engineBoots, int engineTime, String user, String authenticationProtocol, String authenticationPassword, String encryptionAlgorithm, String encryptionPassword){
    SnmptrapmgrEventListener listener = eventListener;
    if (listener != null) {
      SnmptrapmgrCacheEntryEvent apE = new SnmptrapmgrCacheEntryEvent(this);
      apE.engineId = engineId;
      apE.engineBoots = engineBoots;
      apE.engineTime = engineTime;
      apE.user = user;
      apE.authenticationProtocol = authenticationProtocol;
      apE.authenticationPassword = authenticationPassword;
      apE.encryptionAlgorithm = encryptionAlgorithm;
      apE.encryptionPassword = encryptionPassword;

      try {
        listener.cacheEntry(apE);
      }
      catch (Throwable t) {
        SnmpException se = new SnmpException(t, -1, "External application error: " + t.getMessage());
        /* Send a copy of the error back to the external application. */
        SnmptrapmgrErrorEvent ee = new SnmptrapmgrErrorEvent(this);
        ee.errorCode = se.errorCode;
        ee.description = se.getMessage();
        listener.error(ee);

        engine.recordError((Exception) se);
      }
    }
  }

  /**
   * accept[0] is both shown to the listener and overwritten with its final choice; with no
   * listener registered it keeps the engine's value.
   */
  public void fireCheckEngine(byte[] engineId, int engineBoots, int engineTime, String user, int securityLevel, String remoteAddress, int remotePort, boolean isNew, boolean[] accept){
    SnmptrapmgrEventListener listener = eventListener;
    if (listener != null) {
      SnmptrapmgrCheckEngineEvent apE = new SnmptrapmgrCheckEngineEvent(this);
      apE.engineId = engineId;
      apE.engineBoots = engineBoots;
      apE.engineTime = engineTime;
      apE.user = user;
      apE.securityLevel = securityLevel;
      apE.remoteAddress = remoteAddress;
      apE.remotePort = remotePort;
      apE.isNew = isNew;
      apE.accept = accept[0];

      try {
        listener.checkEngine(apE);
      }
      catch (Throwable t) {
        SnmpException se = new SnmpException(t, -1, "External application error: " + t.getMessage());
        /* Send a copy of the error back to the external application. */
        SnmptrapmgrErrorEvent ee = new SnmptrapmgrErrorEvent(this);
        ee.errorCode = se.errorCode;
        ee.description = se.getMessage();
        listener.error(ee);

        engine.recordError((Exception) se);
      }

      accept[0] = apE.accept;
        
    }    
  }

  /**
   * respond works like accept in fireCheckEngine: the listener may flip it and the result is
   * copied back into respond[0].
   */
  public void fireDiscoveryRequest(byte[] engineId, int engineBoots, int engineTime, String user , int securityLevel, String sourceAddress, int sourcePort, boolean[] respond){
    SnmptrapmgrEventListener listener = eventListener;
    if (listener != null) {
      SnmptrapmgrDiscoveryRequestEvent apE = new SnmptrapmgrDiscoveryRequestEvent(this);
      apE.engineId = engineId;
      apE.engineBoots = engineBoots;
      apE.engineTime = engineTime;
      apE.user = user;
      apE.securityLevel = securityLevel;
      apE.sourceAddress = sourceAddress;
      apE.sourcePort = sourcePort;
      apE.respond = respond[0];

      try {
        listener.discoveryRequest(apE);
      }
      catch (Throwable t) {
        SnmpException se = new SnmpException(t, -1, "External application error: " + t.getMessage());
        /* Send a copy of the error back to the external application. */
        SnmptrapmgrErrorEvent ee = new SnmptrapmgrErrorEvent(this);
        ee.errorCode = se.errorCode;
        ee.description = se.getMessage();
        listener.error(ee);

        engine.recordError((Exception) se);
      }

      respond[0] = apE.respond;
        
    }    
  }
  
  /**
   * Sends no error event when the handler throws, since the throwing handler is error itself; the
   * failure only goes to engine.recordError.
   */
  public void fireError(int errorCode, String description){
    SnmptrapmgrEventListener listener = eventListener;
    if (listener != null) {
      SnmptrapmgrErrorEvent apE = new SnmptrapmgrErrorEvent(this);
      apE.errorCode = errorCode;
      apE.description = description;

      try {
        listener.error(apE);
      }
      catch (Throwable t) {
        SnmpException se = new SnmpException(t, -1, "External application error: " + t.getMessage());

        engine.recordError((Exception) se);
      }

    }
  }
  
  /**
   * Two answers come back: password[0] and encAlgorithm[0] both start as the engine's values and
   * end as whatever the listener left in the event.
   */
  public void fireGetUserPassword(int passwordType, String user, byte[] engineId, String[] password, int[] encAlgorithm){
    SnmptrapmgrEventListener listener = eventListener;
    if (listener != null) {
      SnmptrapmgrGetUserPasswordEvent apE = new SnmptrapmgrGetUserPasswordEvent(this);
      apE.passwordType = passwordType;
      apE.user = user;
      apE.engineId = engineId;
      apE.password = password[0];
      apE.encryptionAlgorithm = encAlgorithm[0];

      try {
        listener.getUserPassword(apE);
      }
      catch (Throwable t) {
        SnmpException se = new SnmpException(t, -1, "External application error: " + t.getMessage());
        /* Send a copy of the error back to the external application. */
        SnmptrapmgrErrorEvent ee = new SnmptrapmgrErrorEvent(this);
        ee.errorCode = se.errorCode;
        ee.description = se.getMessage();
        listener.error(ee);

        engine.recordError((Exception) se);
      }

      password[0] = apE.password;
      encAlgorithm[0] = apE.encryptionAlgorithm;
    }
  }

  /**
   * securityLevel[0] carries the starting level in and the listener's level out.
   */
  public void fireGetUserSecurityLevel(String user, byte[] engineId, int[] securityLevel){
    SnmptrapmgrEventListener listener = eventListener;
    if (listener != null) {
      SnmptrapmgrGetUserSecurityLevelEvent apE = new SnmptrapmgrGetUserSecurityLevelEvent(this);
      apE.user = user;
      apE.engineId = engineId;
      apE.securityLevel = securityLevel[0];

      try {
        listener.getUserSecurityLevel(apE);
      }
      catch (Throwable t) {
        SnmpException se = new SnmpException(t, -1, "External application error: " + t.getMessage());
        /* Send a copy of the error back to the external application. */
        SnmptrapmgrErrorEvent ee = new SnmptrapmgrErrorEvent(this);
        ee.errorCode = se.errorCode;
        ee.description = se.getMessage();
        listener.error(ee);

        engine.recordError((Exception) se);
      }

      securityLevel[0] = apE.securityLevel;
    }
  }

  /**
   * hash[0] is the starting hash shown to the listener and receives the listener's hash
   * afterwards; the password and algorithm are input only.
   */
  public void fireHashPassword(String password, int authAlgorithm, String[] hash){
    SnmptrapmgrEventListener listener = eventListener;
    if (listener != null) {
      SnmptrapmgrHashPasswordEvent apE = new SnmptrapmgrHashPasswordEvent(this);
      apE.password = password;
      apE.authAlgorithm = authAlgorithm;
      apE.hash = hash[0];

      try {
        listener.hashPassword(apE);
      }
      catch (Throwable t) {
        SnmpException se = new SnmpException(t, -1, "External application error: " + t.getMessage());
        /* Send a copy of the error back to the external application. */
        SnmptrapmgrErrorEvent ee = new SnmptrapmgrErrorEvent(this);
        ee.errorCode = se.errorCode;
        ee.description = se.getMessage();
        listener.error(ee);

        engine.recordError((Exception) se);
      }

      hash[0] = apE.hash;
    }
  }
  
  /**
   * Three values return to the caller: errorIndex[0], errorStatus[0] and respond[0].
   * errorDescription is input only, so edits to it in the event are lost.
   */
  public void fireInformRequest(int requestId, int snmpVersion, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int[] errorIndex, int[] errorStatus, String errorDescription, boolean[] respond){
    SnmptrapmgrEventListener listener = eventListener;
    if (listener != null) {
      SnmptrapmgrInformRequestEvent apE = new SnmptrapmgrInformRequestEvent(this);
      apE.requestId = requestId;
      apE.SNMPVersion = snmpVersion;
      apE.community = community;
      apE.user = user;
      apE.securityLevel = securityLevel;
      apE.sourceAddress = sourceAddress;
      apE.sourcePort = sourcePort;
      apE.errorIndex = errorIndex[0];
      apE.errorStatus = errorStatus[0];
      apE.errorDescription = errorDescription;
      apE.respond = respond[0];

      try {
        listener.informRequest(apE);
      }
      catch (Throwable t) {
        SnmpException se = new SnmpException(t, -1, "External application error: " + t.getMessage());
        /* Send a copy of the error back to the external application. */
        SnmptrapmgrErrorEvent ee = new SnmptrapmgrErrorEvent(this);
        ee.errorCode = se.errorCode;
        ee.description = se.getMessage();
        listener.error(ee);

        engine.recordError((Exception) se);
      }

      errorIndex[0] = apE.errorIndex;
      errorStatus[0] = apE.errorStatus;
      respond[0] = apE.respond;
        
    }    
  }
  
  /**
   * Notification only; the packet array is placed in the event as is, so the listener sees the
   * same array object.
   */
  public void firePacketTrace(byte[] packet, int direction, String packetAddress, int packetPort){
    SnmptrapmgrEventListener listener = eventListener;
    if (listener != null) {
      SnmptrapmgrPacketTraceEvent apE = new SnmptrapmgrPacketTraceEvent(this);
      apE.packet = packet;
      apE.direction = direction;
      apE.packetAddress = packetAddress;
      apE.packetPort = packetPort;

      try {
        listener.packetTrace(apE);
      }
      catch (Throwable t) {
        SnmpException se = new SnmpException(t, -1, "External application error: " + t.getMessage());
        /* Send a copy of the error back to the external application. */
        SnmptrapmgrErrorEvent ee = new SnmptrapmgrErrorEvent(this);
        ee.errorCode = se.errorCode;
        ee.description = se.getMessage();
        listener.error(ee);

        engine.recordError((Exception) se);
      }
    }
    /* End of firePacketTrace. */
  }
  /**
   * Fills a trap event with the request id, version, community, user, security level, trap OID,
   * timestamp and addresses, and reads nothing back.
   */
  public void fireTrap(int requestId, int snmpVersion, String community, String user, int securityLevel, String trapOID, int timeStamp, String agentAddress, String sourceAddress, int sourcePort) {
    SnmptrapmgrEventListener listener = eventListener;
    if (listener != null) {
      SnmptrapmgrTrapEvent apE = new SnmptrapmgrTrapEvent(this);
      apE.requestId = requestId;
      apE.SNMPVersion = snmpVersion;
      apE.community = community;
      apE.user = user;
      apE.securityLevel = securityLevel;
      apE.trapOID = trapOID;
      apE.timeStamp = timeStamp;
      apE.agentAddress = agentAddress;
      apE.sourceAddress = sourceAddress;
      apE.sourcePort = sourcePort;
      try {
        listener.trap(apE);
      }
      catch (Throwable t) {
        SnmpException se = new SnmpException(t, -1, "External application error: " + t.getMessage());
        /* Send a copy of the error back to the external application. */
        SnmptrapmgrErrorEvent ee = new SnmptrapmgrErrorEvent(this);
        ee.errorCode = se.errorCode;
        ee.description = se.getMessage();
        listener.error(ee);

        engine.recordError((Exception) se);
      }
    }
  }

  /**
   * Stores the argument as the single listener, replacing any earlier one instead of throwing
   * TooManyListenersException; synchronized with the remove method so the two updates of
   * eventListener do not interleave.
   */
  synchronized public void addSnmptrapmgrEventListener(SnmptrapmgrEventListener snmptapE) throws TooManyListenersException{
    eventListener = snmptapE;
  }

  /**
   * Clears the current listener only if it is the argument.
   */
  synchronized public void removeSnmptrapmgrEventListener(SnmptrapmgrEventListener snmptapE){
    // Compared by reference, so an equal but different listener object leaves the current one
    // registered.
    if (eventListener == snmptapE)
      eventListener = null;
  }
  
  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, letting callers use it
   * inside the ownerClass conditional expressions without catch or throws clauses.
   */
  public static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
