/*
 * Wraps an SNMP engine object as a serializable bean for network management code, forwarding each
 * property getter and setter to that engine and rethrowing the engine's SnmpException as
 * PelmeLorException. Operations such as get, set, walk and discovery first run a license
 * verification that passes at most once per instance, then call into the engine. The engine is
 * built with this instance as its callback target, and the fire methods implement
 * SnmpEventCallbacks. Each one builds an event object, hands it to the single registered listener,
 * and copies any listener-changed values back through one-element arrays. A listener exception is
 * reported as an error event and recorded on the engine.
 */
package pelmelor;

import EvdeRia.SnmpEventCallbacks;
import EvdeRia.SnmpEventForwarder;
import EvdeRia.SnmpBase;
import EvdeRia.LicenseManager;
import EvdeRia.SnmpException;
import EvdeRia.TimedOperation;
import EvdeRia.EngineBase;
import EvdeRia.ByteUtils;

/**
*  The Snmpmgr component for creating an SNMP network management application in Java.
**/

public class Snmpmgr implements SnmpEventCallbacks, java.io.Serializable
{

	private transient String localHostName = null;

	public String getAbout() { return pelmelor.AboutPropertyEditor.getAboutText(); }

	/**
	 * Discards its argument, so the About text always comes from AboutPropertyEditor through
	 * getAbout.
	 */
	public void setAbout(String s) { }

	// constants
	/**
	* MD5
	**/
	public static final int authpHMACMD596 = 1;
	/**
	* SHA
	**/
	public static final int authpHMACSHA96 = 2;
	
	
	/**
	* DES
	**/
	public static final int encraDES = 1;
	/**
	* AES
	**/
	public static final int encraAES = 2;
	/**
	* Triple-DES
	**/
	public static final int encra3DES = 3;
	/**
	* SNMPv1
	**/
	public static final int snmpverV1 = 1;
	/**
	* SNMPv2c
	**/
	public static final int snmpverV2c = 2;
	/**
	* SNMPv3
	**/
	public static final int snmpverV3 = 3;


	// member objects
	private transient SnmpEventForwarder engine = null;
	/**
	 * Holds at most one listener at a time. Each fire method reads it into a local once, so a
	 * removal during dispatch cannot swap listeners between the event call and the error call.
	 */
	private transient SnmpmgrEventListener eventListener = null;


	/**
	 * Builds the engine and applies the bean defaults. Any SnmpException from a default setter is
	 * swallowed, so construction itself never throws it.
	 */
	public Snmpmgr()
	{

	try {
			// The engine receives this instance as both of its constructor arguments.
			engine = new SnmpEventForwarder(this, this);
			((EngineBase) engine).cancelled = true;
			// Passes on whether java.beans.Beans reports a GUI, which differs between a visual
			// designer and a headless runtime.
			engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
			engine.setAuthPassword("");
			// The defaults are community "public", remote port 161, SNMP version 2 (the value of
			// snmpverV2c), timeout 60, walk limit 0 and storing walk objects switched on.
			// Passwords, user, address and both engine IDs start empty.
			engine.setCommunity("public");
			engine.setPrivPassword("");
			engine.setLocalEngineId(new byte[0]);
			engine.setLocalPort(0);
			engine.setRemoteEngineBoots(0);
			engine.setRemoteEngineId(new byte[0]);
			engine.setRemoteEngineTime(0);
			engine.setAddress("");
			engine.setPort(161);
			engine.setSnmpVersion(2);
			engine.includeChildren = true;
			engine.setTimeout(60);
			engine.setUserName("");
			engine.maxResults = 0;

		}catch (SnmpException e) {}
	((EngineBase) engine).cancelled = false;

	}
	
    public boolean isAcceptData() {
		// Reads the acceptData field directly through a SnmpBase cast, while the setter below goes
		// through the engine's setAcceptData method.
		return ((SnmpBase) engine).acceptData;
	}

	/**
	 * Each setter in this section follows the same shape: call the matching engine setter and wrap
	 * any SnmpException in a PelmeLorException.
	 */
	public void setAcceptData(boolean acceptData) throws PelmeLorException {
		try {
			engine.setAcceptData(acceptData);
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public boolean isActive() {
		return engine.isActive();
	}

	public void setActive(boolean active) throws PelmeLorException {
		try {
			engine.setActive(active);
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public String getAuthenticationPassword() {
		return engine.getAuthPassword();
	}

	public void setAuthenticationPassword(String authenticationPassword) throws PelmeLorException {
		try {
			engine.setAuthPassword(authenticationPassword);
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public int getAuthenticationProtocol() {
		return engine.getAuthProtocol();
	}

	public void setAuthenticationProtocol(int authenticationProtocol) throws PelmeLorException {
		try {
			engine.setAuthProtocol(authenticationProtocol);
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public String getCommunity() {
		return engine.getCommunity();
	}

	public void setCommunity(String community) throws PelmeLorException {
		try {
			engine.setCommunity(community);
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public int getEncryptionAlgorithm() {
		return engine.getEncryptionAlgorithm();
	}

	public void setEncryptionAlgorithm(int encryptionAlgorithm) throws PelmeLorException {
		try {
			engine.setEncryptionAlgorithm(encryptionAlgorithm);
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public String getEncryptionPassword() {
		// The encryption password property is stored on the engine as its privacy password.
		return engine.getPrivPassword();
	}

	public void setEncryptionPassword(String encryptionPassword) throws PelmeLorException {
		try {
			engine.setPrivPassword(encryptionPassword);
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public String getErrorDescription() {
		// The description comes from the engine's error status text; together with getErrorIndex
		// and getErrorStatus it reflects whatever the engine last recorded.
		return engine.getErrorStatusText();
	}

    public int getErrorIndex() {
		return engine.getErrorIndex();
	}

    public int getErrorStatus() {
		return engine.getErrorStatus();
	}

    public byte[] getLocalEngineId() {
		// Returns the engine's own field, without the clone that the setter makes, so a caller
		// holding the result sees the same array the engine holds.
		return engine.localEngineId;
	}

	public void setLocalEngineId(byte[] localEngineId) throws PelmeLorException {
		byte[] localEngineId_copy = null;
		try {
		// Cloning on the way in means that later changes to the caller's array do not reach the
		// engine. A null argument is passed on as null.
		localEngineId_copy = localEngineId != null ? localEngineId.clone() : null;
			engine.setLocalEngineId(localEngineId_copy);
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public String getLocalHost() {
		return engine.getLocalHost();
	}

	public void setLocalHost(String localHost) throws PelmeLorException {
		try {
			engine.setLocalHost(localHost);
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public int getLocalPort() {
		return engine.getLocalPort();
	}

	public void setLocalPort(int localPort) throws PelmeLorException {
		try {
			engine.setLocalPort(localPort);
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public SNMPObjectList getObjects() {
		// Builds a new SNMPObjectList around the engine's varBinds on every call instead of
		// caching one.
		return new SNMPObjectList(engine.varBinds, false);
	}


    public int getRemoteEngineBoots() {
		// Boots is read back through getHighWord and, below, time through getLowWord, while both
		// are written through dedicated engine setters.
		return engine.getHighWord();
	}

	public void setRemoteEngineBoots(int remoteEngineBoots) throws PelmeLorException {
		try {
			engine.setRemoteEngineBoots(remoteEngineBoots);
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public byte[] getRemoteEngineId() {
		return engine.remoteEngineId;
	}

	public void setRemoteEngineId(byte[] remoteEngineId) throws PelmeLorException {
		byte[] remoteEngineId_copy = null;
		try {
		// Same defensive clone as setLocalEngineId; a null argument reaches the engine unchanged.
		remoteEngineId_copy = remoteEngineId != null ? remoteEngineId.clone() : null;
			engine.setRemoteEngineId(remoteEngineId_copy);
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public int getRemoteEngineTime() {
		return engine.getLowWord();
	}

	public void setRemoteEngineTime(int remoteEngineTime) throws PelmeLorException {
		try {
			engine.setRemoteEngineTime(remoteEngineTime);
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public String getRemoteHost() {
		// Remote host and port are read as SnmpBase fields, while the setters go through
		// setAddress and setPort.
		return ((SnmpBase) engine).address;
	}

	public void setRemoteHost(String remoteHost) throws PelmeLorException {
		try {
			engine.setAddress(remoteHost);
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public int getRemotePort() {
		return ((SnmpBase) engine).port;
	}

	public void setRemotePort(int remotePort) throws PelmeLorException {
		try {
			engine.setPort(remotePort);
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public int getRequestId() {
		return engine.getRequestId();
	}

	public void setRequestId(int requestId) throws PelmeLorException {
		try {
			// The int request ID is widened to long for the engine. A negative int stays negative
			// after widening, for example -1 becomes -1L.
			engine.setRequestId((long) requestId);
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public int getSNMPVersion() {
		return engine.getSnmpVersion();
	}

	public void setSNMPVersion(int SNMPVersion) throws PelmeLorException {
		try {
			engine.setSnmpVersion(SNMPVersion);
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public boolean isStoreWalkObjects() {
		// The StoreWalkObjects property is the engine's includeChildren field, which the
		// constructor sets to true.
		return engine.includeChildren;
	}

	public void setStoreWalkObjects(boolean storeWalkObjects) throws PelmeLorException {
		try {
			// This is a plain field write, so no engine logic runs when the value changes.
			engine.includeChildren = storeWalkObjects;
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public int getTimeout() {
		// Reads waitCount through a TimedOperation cast, while setTimeout writes through the
		// engine method. The constructor sets the timeout to 60.
		return ((TimedOperation) engine).waitCount;
	}

	public void setTimeout(int timeout) throws PelmeLorException {
		try {
			engine.setTimeout(timeout);
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public String getUser() {
		return engine.getUserName();
	}

	public void setUser(String user) throws PelmeLorException {
		try {
			engine.setUserName(user);
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public int getWalkLimit() {
		// The WalkLimit property is the engine's maxResults field, which starts at 0.
		return engine.maxResults;
	}

	public void setWalkLimit(int walkLimit) throws PelmeLorException {
		try {
			engine.maxResults = walkLimit;
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public void setLocalEngineId(byte[] value, int start, int length) throws PelmeLorException {
		try {
			// Takes a slice of the array. How start and length are bounded is left to
			// ByteUtils.copyRange.
			engine.setLocalEngineId(ByteUtils.copyRange(value, start, length));
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public void setLocalEngineId(String value) throws PelmeLorException {
		try {
			// Encodes with the platform default charset, so non-ASCII text can give different
			// bytes on different hosts. A null value throws NullPointerException, which the
			// SnmpException catch does not intercept.
			byte[] b = value.getBytes();
			engine.setLocalEngineId(b);
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public void setRemoteEngineId(byte[] value, int start, int length) throws PelmeLorException {
		try {
			engine.setRemoteEngineId(ByteUtils.copyRange(value, start, length));
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
    public void setRemoteEngineId(String value) throws PelmeLorException {
		try {
			// Same platform-charset encoding as the local overload, applied to the remote engine
			// ID.
			byte[] b = value.getBytes();
			engine.setRemoteEngineId(b);
		} catch (SnmpException e) {
			throw new PelmeLorException(e);
		}
	}
		 	public String getRuntimeLicense() {
		 	  // A non-empty cached license is returned without consulting LicenseManager again.
		 	  if(runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;
		 	  // Asks LicenseManager using the same constant and owner class as the verification
		 	  // calls, passing a scratch one-element int array whose result is ignored. Any
		 	  // Exception leaves runtimeLicense as it was. The NoClassDefFoundError that
		 	  // loadOwnerClass can throw is an Error, not an Exception, so it is not caught here.
		 	  try { runtimeLicense = LicenseManager.getLicenseInfo(64, ownerClass == null ? (ownerClass = loadOwnerClass("pelmelor.Snmpmgr")) : ownerClass, new int[1]); } catch(Exception e) {}
		 	  // Never returns null: a missing license becomes the empty string.
		 	  return (runtimeLicense == null ? "" : runtimeLicense);
		 	}
		
			public void setRuntimeLicense(String value) {
		 	  // Only non-empty values are stored, so an empty string leaves the current license in
		 	  // place.
		 	  if(value != null && value.length() > 0) runtimeLicense = value;
		 	  // "-" is first stored by the line above and then cleared here, which is the way to
		 	  // drop a license set earlier.
		 	  if(value.equals("-")) runtimeLicense = null;
			}
		
	/**
	 * This is the key passed to every verifyLicenseString call. Once licenseChecked is true it is
	 * no longer read by operations, so it must be set before the first operation.
	 */
	private String runtimeLicense = null;
	/**
	 * Per instance, not static. Each new Snmpmgr verifies again on its first operation.
	 */
	private boolean licenseChecked = false;
	/**
	 * Public and static, so it is shared by all instances and can be assigned from outside. It is
	 * loaded lazily by the first license call that finds it null.
	 */
	public static Class ownerClass = null;

	/**
	 * Every operation below first performs the one-time per-instance verification, then delegates
	 * to the engine. Engine failures are rethrown as PelmeLorException.
	 */
	public String config(String s) throws PelmeLorException
	{
		try {
			if(!licenseChecked) {
				// The owner class is resolved on first use and cached in the static field for
				// later calls.
				LicenseManager.verifyLicenseString(64, ownerClass == null ? (ownerClass = loadOwnerClass("pelmelor.Snmpmgr")) : ownerClass, runtimeLicense);
			 	// The flag is set only after verification returns normally. A failed check
			 	// therefore throws and is retried on the next operation instead of being
			 	// remembered.
			 	licenseChecked = true;
			}
			// Returns whatever string the engine maps to the given configuration name.
			return engine.getConfigValue(s);
		}catch(SnmpException e) {
			throw new PelmeLorException(e);
		}
	}

	public void discover() throws PelmeLorException
	{
		try {
			if(!licenseChecked) {
				LicenseManager.verifyLicenseString(64, ownerClass == null ? (ownerClass = loadOwnerClass("pelmelor.Snmpmgr")) : ownerClass, runtimeLicense);
			 	licenseChecked = true;
			}
			// Any replies to discovery reach this object through fireDiscoveryResponse and
			// fireReport rather than through a return value.
			engine.startDiscovery();
		}catch(SnmpException e) {
			throw new PelmeLorException(e);
		}
	}

	public void doEvents() throws PelmeLorException
	{
		try {
			if(!licenseChecked) {
				LicenseManager.verifyLicenseString(64, ownerClass == null ? (ownerClass = loadOwnerClass("pelmelor.Snmpmgr")) : ownerClass, runtimeLicense);
			 	licenseChecked = true;
			}
			// Runs the engine's event processing in the caller's thread, so listener callbacks
			// triggered by it run on this thread too.
			engine.doEvents();
		}catch(SnmpException e) {
			throw new PelmeLorException(e);
		}
	}

	public void hashPasswords() throws PelmeLorException
	{
		try {
			if(!licenseChecked) {
				LicenseManager.verifyLicenseString(64, ownerClass == null ? (ownerClass = loadOwnerClass("pelmelor.Snmpmgr")) : ownerClass, runtimeLicense);
			 	licenseChecked = true;
			}
			// Calls the engine's expireEngines after the license check; nothing is returned.
			engine.expireEngines();
		}catch(SnmpException e) {
			throw new PelmeLorException(e);
		}
	}

	public void interrupt() throws PelmeLorException
	{
		try {
			if(!licenseChecked) {
				LicenseManager.verifyLicenseString(64, ownerClass == null ? (ownerClass = loadOwnerClass("pelmelor.Snmpmgr")) : ownerClass, runtimeLicense);
			 	licenseChecked = true;
			}
			// Even interrupting a pending wait goes through the license check first, so on a new
			// instance this call can still fail verification.
			engine.interruptWait();
		}catch(SnmpException e) {
			throw new PelmeLorException(e);
		}
	}

	public void reset() throws PelmeLorException
	{
		try {
			if(!licenseChecked) {
				LicenseManager.verifyLicenseString(64, ownerClass == null ? (ownerClass = loadOwnerClass("pelmelor.Snmpmgr")) : ownerClass, runtimeLicense);
			 	licenseChecked = true;
			}
			engine.reset();
		}catch(SnmpException e) {
			throw new PelmeLorException(e);
		}
	}

	public void sendGetBulkRequest(int nonRepeaters, int maxRepetitions) throws PelmeLorException
	{
		try {
			if(!licenseChecked) {
				LicenseManager.verifyLicenseString(64, ownerClass == null ? (ownerClass = loadOwnerClass("pelmelor.Snmpmgr")) : ownerClass, runtimeLicense);
			 	licenseChecked = true;
			}
			// nonRepeaters and maxRepetitions are forwarded unchanged, with no range check in this
			// method.
			engine.sendInform(nonRepeaters,maxRepetitions);
		}catch(SnmpException e) {
			throw new PelmeLorException(e);
		}
	}

	public void sendGetNextRequest() throws PelmeLorException
	{
		try {
			if(!licenseChecked) {
				LicenseManager.verifyLicenseString(64, ownerClass == null ? (ownerClass = loadOwnerClass("pelmelor.Snmpmgr")) : ownerClass, runtimeLicense);
			 	licenseChecked = true;
			}
			// The request uses whatever objects, address and credentials are already set on the
			// engine; nothing is passed in directly.
			engine.getNext();
		}catch(SnmpException e) {
			throw new PelmeLorException(e);
		}
	}

	public void sendGetRequest() throws PelmeLorException
	{
		try {
			if(!licenseChecked) {
				LicenseManager.verifyLicenseString(64, ownerClass == null ? (ownerClass = loadOwnerClass("pelmelor.Snmpmgr")) : ownerClass, runtimeLicense);
			 	licenseChecked = true;
			}
			// Results are read afterward through getObjects or value, or delivered by the response
			// event.
			engine.get();
		}catch(SnmpException e) {
			throw new PelmeLorException(e);
		}
	}

	public void sendInformRequest() throws PelmeLorException
	{
		try {
			if(!licenseChecked) {
				LicenseManager.verifyLicenseString(64, ownerClass == null ? (ownerClass = loadOwnerClass("pelmelor.Snmpmgr")) : ownerClass, runtimeLicense);
			 	licenseChecked = true;
			}
			engine.trap();
		}catch(SnmpException e) {
			throw new PelmeLorException(e);
		}
	}

	public void sendSetRequest() throws PelmeLorException
	{
		try {
			if(!licenseChecked) {
				LicenseManager.verifyLicenseString(64, ownerClass == null ? (ownerClass = loadOwnerClass("pelmelor.Snmpmgr")) : ownerClass, runtimeLicense);
			 	licenseChecked = true;
			}
			// Uses the engine's current varBinds as the values to send.
			engine.set();
		}catch(SnmpException e) {
			throw new PelmeLorException(e);
		}
	}

	public String value(String objectIdentifier) throws PelmeLorException
	{
		try {
			if(!licenseChecked) {
				LicenseManager.verifyLicenseString(64, ownerClass == null ? (ownerClass = loadOwnerClass("pelmelor.Snmpmgr")) : ownerClass, runtimeLicense);
			 	licenseChecked = true;
			}
			// Returns the engine's string value for the given object identifier.
			return engine.getValue(objectIdentifier);
		}catch(SnmpException e) {
			throw new PelmeLorException(e);
		}
	}

	public void walk(String objectIdentifier) throws PelmeLorException
	{
		try {
			if(!licenseChecked) {
				LicenseManager.verifyLicenseString(64, ownerClass == null ? (ownerClass = loadOwnerClass("pelmelor.Snmpmgr")) : ownerClass, runtimeLicense);
			 	licenseChecked = true;
			}
			// The StoreWalkObjects and WalkLimit settings made through this class live on this
			// same engine object as includeChildren and maxResults.
			engine.collectSubtree(objectIdentifier);
		}catch(SnmpException e) {
			throw new PelmeLorException(e);
		}
	}

	/**
	 * Java serialization calls writeObject and readObject hooks only when they are private. These
	 * are public, so the default mechanism runs instead: non-transient fields are
	 * written, and transient ones such as engine and eventListener come back null.
	 */
	public void writeObject(java.io.ObjectOutputStream oos) throws java.io.IOException
	{

	}


	/**
	 * Kept as a no-op public hook. Because of that, as noted above the pair, the transient engine
	 * and listener are not restored here.
	 */
	public void readObject(java.io.ObjectInputStream ois) throws java.io.IOException, ClassNotFoundException
	{

	}


  // events

  public void fireBadPacket(byte[] packet, String sourceAddress, int sourcePort, int errorCode, String errorDescription, boolean[] wrappedreport)
  {
    // Reading the field once keeps the listener used for the event and the one used for the error
    // callback the same, even if it is removed meanwhile.
    SnmpmgrEventListener listener = eventListener;
    if (listener != null) {
      SnmpmgrBadPacketEvent event = new SnmpmgrBadPacketEvent(this);
      event.packet = packet;
      event.sourceAddress = sourceAddress;
      event.sourcePort = sourcePort;
      event.errorCode = errorCode;
      event.errorDescription = errorDescription;
      // wrappedreport is a one-element in/out array. Its value seeds the event, and the listener's
      // choice is copied back afterward.
      event.report = wrappedreport[0];

			// Catching Throwable also traps Errors from listener code, so a failing handler does
			// not unwind into the engine through this path.
			try {
					listener.badPacket(event);
			}catch (Throwable t) {
				// Error code -1 marks the failure as coming from the listener. The message is the
				// fixed prefix plus the throwable's message, for example "External application
				// error: null" when that message is null.
				SnmpException e = new SnmpException(t, -1, "External application error: "+t.getMessage());

    		//invoke error callback
    		SnmpmgrErrorEvent errorEvent = new SnmpmgrErrorEvent(this);
    		errorEvent.errorCode = e.errorCode;
    		errorEvent.description = e.getMessage();
    		// If the error handler itself throws, that throwable leaves this method and
    		// recordError below is not reached.
    		listener.error(errorEvent);

    		//hand the error to the engine
    		engine.recordError(e);
			}
      // Written back even when the listener threw, so any change it made to event.report before
      // failing still reaches the engine.
      wrappedreport[0] = event.report;
    }
  }

  /**
   * Same pattern, with respond as the in/out flag. With no listener the array is left untouched
   * and keeps the engine's value.
   */
  public void fireDiscoveryRequest(byte[] engineId, int engineBoots, int engineTime, String user, int securityLevel, String sourceAddress, int sourcePort, boolean[] wrappedrespond)
  {
    SnmpmgrEventListener listener = eventListener;
    if (listener != null) {
      SnmpmgrDiscoveryRequestEvent event = new SnmpmgrDiscoveryRequestEvent(this);
      event.engineId = engineId;
      event.engineBoots = engineBoots;
      event.engineTime = engineTime;
      event.user = user;
      event.securityLevel = securityLevel;
      event.sourceAddress = sourceAddress;
      event.sourcePort = sourcePort;
      event.respond = wrappedrespond[0];

			try {
					listener.discoveryRequest(event);
			}catch (Throwable t) {
				SnmpException e = new SnmpException(t, -1, "External application error: "+t.getMessage());

    		//invoke error callback
    		SnmpmgrErrorEvent errorEvent = new SnmpmgrErrorEvent(this);
    		errorEvent.errorCode = e.errorCode;
    		errorEvent.description = e.getMessage();
    		listener.error(errorEvent);

    		//hand the error to the engine
    		engine.recordError(e);
			}
      wrappedrespond[0] = event.respond;
    }
  }

  /**
   * Informational only: no values flow back to the engine from this event.
   */
  public void fireDiscoveryResponse(byte[] engineId, int engineBoots, int engineTime, String user, int securityLevel, String sourceAddress, int sourcePort)
  {
    SnmpmgrEventListener listener = eventListener;
    if (listener != null) {
      SnmpmgrDiscoveryResponseEvent event = new SnmpmgrDiscoveryResponseEvent(this);
      event.engineId = engineId;
      event.engineBoots = engineBoots;
      event.engineTime = engineTime;
      event.user = user;
      event.securityLevel = securityLevel;
      event.sourceAddress = sourceAddress;
      event.sourcePort = sourcePort;

			try {
					listener.discoveryResponse(event);
			}catch (Throwable t) {
				SnmpException e = new SnmpException(t, -1, "External application error: "+t.getMessage());

    		//invoke error callback
    		SnmpmgrErrorEvent errorEvent = new SnmpmgrErrorEvent(this);
    		errorEvent.errorCode = e.errorCode;
    		errorEvent.description = e.getMessage();
    		listener.error(errorEvent);

    		//hand the error to the engine
    		engine.recordError(e);
			}
    }
  }

  /**
   * The catch skips the error callback, since calling listener.error again would re-enter the
   * handler that just failed. The failure goes only to the engine.
   */
  public void fireError(int errorCode, String description)
  {
    SnmpmgrEventListener listener = eventListener;
    if (listener != null) {
    	SnmpmgrErrorEvent event = new SnmpmgrErrorEvent(this);
    	event.errorCode = errorCode;
    	event.description = description;

			try {
					listener.error(event);
			}catch (Throwable t) {
				SnmpException e = new SnmpException(t, -1, "External application error: "+t.getMessage());

    		//hand the error to the engine
    		engine.recordError(e);
			}
    }
  }

  /**
   * The listener may compute a hash for the password and algorithm. The value in event.hash is
   * returned through wrappedhash[0], and starts as whatever the engine placed there.
   */
  public void fireHashPassword(String password, int authAlgorithm, String[] wrappedhash)
  {
    SnmpmgrEventListener listener = eventListener;
    if (listener != null) {
      SnmpmgrHashPasswordEvent event = new SnmpmgrHashPasswordEvent(this);
      event.password = password;
      event.authAlgorithm = authAlgorithm;
      event.hash = wrappedhash[0];

			try {
					listener.hashPassword(event);
			}catch (Throwable t) {
				SnmpException e = new SnmpException(t, -1, "External application error: "+t.getMessage());

    		//invoke error callback
    		SnmpmgrErrorEvent errorEvent = new SnmpmgrErrorEvent(this);
    		errorEvent.errorCode = e.errorCode;
    		errorEvent.description = e.getMessage();
    		listener.error(errorEvent);

    		//hand the error to the engine
    		engine.recordError(e);
			}
      wrappedhash[0] = event.hash;
    }
  }

  /**
   * Three in/out values, error index, error status and respond, are seeded from their arrays and
   * copied back after the listener runs. errorDescription is input only.
   */
  public void fireInformRequest(int requestId, int SNMPVersion, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int[] wrappederrorIndex, int[] wrappederrorStatus, String errorDescription, boolean[] wrappedrespond)
  {
    SnmpmgrEventListener listener = eventListener;
    if (listener != null) {
      SnmpmgrInformRequestEvent event = new SnmpmgrInformRequestEvent(this);
      event.requestId = requestId;
      event.SNMPVersion = SNMPVersion;
      event.community = community;
      event.user = user;
      event.securityLevel = securityLevel;
      event.sourceAddress = sourceAddress;
      event.sourcePort = sourcePort;
      event.errorIndex = wrappederrorIndex[0];
      event.errorStatus = wrappederrorStatus[0];
      event.errorDescription = errorDescription;
      event.respond = wrappedrespond[0];

			try {
					listener.informRequest(event);
			}catch (Throwable t) {
				SnmpException e = new SnmpException(t, -1, "External application error: "+t.getMessage());

    		//invoke error callback
    		SnmpmgrErrorEvent errorEvent = new SnmpmgrErrorEvent(this);
    		errorEvent.errorCode = e.errorCode;
    		errorEvent.description = e.getMessage();
    		listener.error(errorEvent);

    		//hand the error to the engine
    		engine.recordError(e);
			}
      wrappederrorIndex[0] = event.errorIndex;
      wrappederrorStatus[0] = event.errorStatus;
      wrappedrespond[0] = event.respond;
    }
  }

  /**
   * Carries the raw packet bytes, the direction code and the peer address and port for tracing.
   * Nothing is returned to the engine.
   */
  public void firePacketTrace(byte[] packet, int direction, String packetAddress, int packetPort)
  {
    SnmpmgrEventListener listener = eventListener;
    if (listener != null) {
      SnmpmgrPacketTraceEvent event = new SnmpmgrPacketTraceEvent(this);
      event.packet = packet;
      event.direction = direction;
      event.packetAddress = packetAddress;
      event.packetPort = packetPort;

			try {
					listener.packetTrace(event);
			}catch (Throwable t) {
				SnmpException e = new SnmpException(t, -1, "External application error: "+t.getMessage());

    		//invoke error callback
    		SnmpmgrErrorEvent errorEvent = new SnmpmgrErrorEvent(this);
    		errorEvent.errorCode = e.errorCode;
    		errorEvent.description = e.getMessage();
    		listener.error(errorEvent);

    		//hand the error to the engine
    		engine.recordError(e);
			}
    }
  }

  /**
   * The event carries no data beyond its source; it only signals the listener.
   */
  public void fireReadyToSend()
  {
    SnmpmgrEventListener listener = eventListener;
    if (listener != null) {
      SnmpmgrReadyToSendEvent event = new SnmpmgrReadyToSendEvent(this);

			try {
					listener.readyToSend(event);
			}catch (Throwable t) {
				SnmpException e = new SnmpException(t, -1, "External application error: "+t.getMessage());

    		//invoke error callback
    		SnmpmgrErrorEvent errorEvent = new SnmpmgrErrorEvent(this);
    		errorEvent.errorCode = e.errorCode;
    		errorEvent.description = e.getMessage();
    		listener.error(errorEvent);

    		//hand the error to the engine
    		engine.recordError(e);
			}
    }
  }

  /**
   * Fields are copied one to one from the arguments. Unlike the inform request, no error values
   * are written back.
   */
  public void fireReport(int requestId, int SNMPVersion, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int errorIndex, int errorStatus, String errorDescription)
  {
    SnmpmgrEventListener listener = eventListener;
    if (listener != null) {
      SnmpmgrReportEvent event = new SnmpmgrReportEvent(this);
      event.requestId = requestId;
      event.SNMPVersion = SNMPVersion;
      event.community = community;
      event.user = user;
      event.securityLevel = securityLevel;
      event.sourceAddress = sourceAddress;
      event.sourcePort = sourcePort;
      event.errorIndex = errorIndex;
      event.errorStatus = errorStatus;
      event.errorDescription = errorDescription;

			try {
					listener.report(event);
			}catch (Throwable t) {
				SnmpException e = new SnmpException(t, -1, "External application error: "+t.getMessage());

    		//invoke error callback
    		SnmpmgrErrorEvent errorEvent = new SnmpmgrErrorEvent(this);
    		errorEvent.errorCode = e.errorCode;
    		errorEvent.description = e.getMessage();
    		listener.error(errorEvent);

    		//hand the error to the engine
    		engine.recordError(e);
			}
    }
  }

  /**
   * Delivers the reply to a request, including the engine-supplied error index, status and
   * description, for the listener to inspect.
   */
  public void fireResponse(int requestId, int SNMPVersion, String community, String user, int securityLevel, String sourceAddress, int sourcePort, int errorIndex, int errorStatus, String errorDescription)
  {
    SnmpmgrEventListener listener = eventListener;
    if (listener != null) {
      SnmpmgrResponseEvent event = new SnmpmgrResponseEvent(this);
      event.requestId = requestId;
      event.SNMPVersion = SNMPVersion;
      event.community = community;
      event.user = user;
      event.securityLevel = securityLevel;
      event.sourceAddress = sourceAddress;
      event.sourcePort = sourcePort;
      event.errorIndex = errorIndex;
      event.errorStatus = errorStatus;
      event.errorDescription = errorDescription;

			try {
					listener.response(event);
			}catch (Throwable t) {
				SnmpException e = new SnmpException(t, -1, "External application error: "+t.getMessage());

    		//invoke error callback
    		SnmpmgrErrorEvent errorEvent = new SnmpmgrErrorEvent(this);
    		errorEvent.errorCode = e.errorCode;
    		errorEvent.description = e.getMessage();
    		listener.error(errorEvent);

    		//hand the error to the engine
    		engine.recordError(e);
			}
    }
  }

  /**
   * Besides the common sender fields, the trap event carries trapOID and timeStamp.
   */
  public void fireTrap(int requestId, int SNMPVersion, String community, String user, int securityLevel, String trapOID, int timeStamp, String sourceAddress, int sourcePort)
  {
    SnmpmgrEventListener listener = eventListener;
    if (listener != null) {
      SnmpmgrTrapEvent event = new SnmpmgrTrapEvent(this);
      event.requestId = requestId;
      event.SNMPVersion = SNMPVersion;
      event.community = community;
      event.user = user;
      event.securityLevel = securityLevel;
      event.trapOID = trapOID;
      event.timeStamp = timeStamp;
      event.sourceAddress = sourceAddress;
      event.sourcePort = sourcePort;

			try {
					listener.trap(event);
			}catch (Throwable t) {
				SnmpException e = new SnmpException(t, -1, "External application error: "+t.getMessage());

    		//invoke error callback
    		SnmpmgrErrorEvent errorEvent = new SnmpmgrErrorEvent(this);
    		errorEvent.errorCode = e.errorCode;
    		errorEvent.description = e.getMessage();
    		listener.error(errorEvent);

    		//hand the error to the engine
    		engine.recordError(e);
			}
    }
  }


	/**
	 * Single-listener registration: a new listener silently replaces the current one.
	 * TooManyListenersException is declared, but this body never throws it.
	 */
	public synchronized void addSnmpmgrEventListener(SnmpmgrEventListener listener) throws java.util.TooManyListenersException {
		eventListener = listener;
	}

	public synchronized void removeSnmpmgrEventListener(SnmpmgrEventListener listener) {
		// Clears the slot only when the same listener instance is passed, so removing a listener
		// that was already replaced has no effect.
		if (eventListener == listener)
			eventListener = null;
	}
  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError. That is an Error, so the
   * SnmpException handlers around the license calls do not catch it and it reaches the caller as
   * is.
   */
  public static Class loadOwnerClass(String ownerClassName) {
    try {return Class.forName(ownerClassName);} 
    catch(ClassNotFoundException cnfe) {throw new NoClassDefFoundError(cnfe.getMessage());}
  }

}
