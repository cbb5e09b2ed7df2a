/*
 * Exposes an LDAP client as a serializable bean whose protocol properties and operations delegate
 * to one MiteRex.LdapSession engine built in the constructor. Getters read engine fields or
 * methods; setters either assign an engine field or call an engine setter, rewrapping its
 * ControlException as TelteTixException. Each operation first passes a once-per-instance license
 * check through LicenseChecker, then makes a single engine call. Ldap hands itself to the engine,
 * and the fire* methods turn event data into event objects for the single registered
 * LdapEventListener.
 */
package teltetix;

import MiteRex.LicenseChecker;
public class Ldap implements java.io.Serializable, MiteRex.ResultListener {

	private transient String cachedValue = null;

	/**
	 * The ss* scope values (0 to 2) and sda* alias values (0 to 3) overlap, so an int such as 2
	 * means ssWholeSubtree or sdaFindingBaseObject depending on which property receives it; the
	 * constructor's derefPolicy = 2, which getSearchScope reads, gives a default scope of
	 * ssWholeSubtree.
	 */
	public static final int ssBaseObject = 0;

	public static final int sdaNever = 0;

	public static final int ssSingleLevel = 1;

	public static final int sdaInSearching = 1;

	public static final int ssWholeSubtree = 2;

	public static final int sdaFindingBaseObject = 2;

	public static final int sdaAlways = 3;

	/**
	 * Transient, as is eventListener, so default serialization skips both; the protocol getters,
	 * setters and operations below go through this engine.
	 */
	private transient MiteRex.LdapSession engine = null;
	private transient teltetix.LdapEventListener eventListener = null;
	/**
	 * Filled by setRuntimeLicense or by a fetch in getRuntimeLicense; the license check passes
	 * this field as it stands, so it may be null there.
	 */
	private String runtimeLicense = null;

	/**
	 * Turns true after the first verifyLicense call that returns without throwing and is never
	 * reset, so once an instance has passed, later license changes are not checked again.
	 */
	private boolean licenseChecked = false;

	/**
	 * Lazily filled by the conditional expression in each license call and in getRuntimeLicense,
	 * then reused; a race between threads only stores the same Class twice.
	 */
	public static Class ldapClass;

	public String getAbout() { return teltetix.AboutPropertyEditor.getAboutText(); }

	/**
	 * Discards its argument, so getAbout always returns the AboutPropertyEditor text.
	 */
	public void setAbout(String about) { }

	/**
	 * Passes this object twice to the LdapSession constructor, then applies defaults: empty DN,
	 * host and controls, timeout 60, size and time limits 0, referrals on. The engine's
	 * initializing flag is raised before the setters and cleared after the try block; a
	 * ControlException from a setter is swallowed, so defaults after it stay unapplied while the
	 * flag is still cleared.
	 */
	public Ldap() {
		try {
			engine = new MiteRex.LdapSession(this, this);
			((MiteRex.ProtocolBase) engine).initializing = true;
			// Beans.isGuiAvailable() is the java.beans flag telling whether a GUI can be shown in
			// this environment.
			engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
			engine.setDn(""); //$NON-NLS-1$
			engine.setPageSize(0);
			// engine.setPageSize(0) goes through the setter, while this direct write sets the
			// field getSearchDerefAliases reads, so that property starts at 0, sdaNever.
			engine.pageSize = 0;
			engine.referralsEnabled = true;
			engine.derefPolicy = 2;
			engine.sizeLimit = 0;
			engine.timeLimit = 0;
			engine.setHost(""); //$NON-NLS-1$
			engine.setControls(""); //$NON-NLS-1$
			engine.setTimeout(60);
		}
		catch (MiteRex.ControlException e) { }
		((MiteRex.ProtocolBase) engine).initializing = false;
	}

	public boolean isAcceptData() {
		return ((MiteRex.ConnectionBase) engine).eventsEnabled;
	}

	public void setAcceptData(boolean acceptData) throws teltetix.TelteTixException {
		// As in every setter that calls an engine method, a ControlException is rethrown wrapped
		// in TelteTixException, so callers only handle the teltetix type.
		try {
			engine.setUseSsl(acceptData);
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public teltetix.LDAPAttributeList getAttributes() {
		// Each call builds a new writable wrapper (readOnly false) around engine.attributes,
		// unlike getReferences, which wraps read-only.
		return new teltetix.LDAPAttributeList(engine.attributes, false);
	}

	public boolean isConnected() {
		return engine.isConnected();
	}

	public void setConnected(boolean connected) throws teltetix.TelteTixException {
		try {
			engine.setConnected(connected);
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public boolean isDeleteOldRDN() {
		return engine.typesOnly;
	}

	public void setDeleteOldRDN(boolean deleteoldrdn) throws teltetix.TelteTixException {
		// Plain field write with no validation; the declared TelteTixException is never thrown
		// here, nor in the other setters that assign engine fields directly.
		engine.typesOnly = deleteoldrdn;
	}

	public String getDN() {
		return engine.dn;
	}

	public void setDN(String dn) throws teltetix.TelteTixException {
		try {
			engine.setDn(dn);
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public teltetix.Firewall getFirewall() {
		MiteRex.Endpoint delegate = ((MiteRex.ConnectionBase) engine).firewall;
		// Each call wraps the engine endpoint in a new Firewall, so two calls return distinct
		// wrappers over the same delegate; null when the engine has none.
		return (delegate == null) ? null : new teltetix.Firewall(delegate);
	}

	public void setFirewall(teltetix.Firewall firewall) throws teltetix.TelteTixException {
		try {
			// Null clears the engine's firewall; otherwise only the wrapper's delegate reaches the
			// engine, not the wrapper itself.
			engine.setFirewall(firewall != null ? firewall.delegate : null);
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public boolean isIdle() {
		return engine.isIdle();
	}

	public int getLDAPVersion() {
		return engine.protocolVersion;
	}

	public void setLDAPVersion(int ldapversion) throws teltetix.TelteTixException {
		engine.protocolVersion = ldapversion;
	}

	public String getLocalHost() {
		return engine.getLocalHost();
	}

	public void setLocalHost(String localhost) throws teltetix.TelteTixException {
		try {
			engine.setLocalHost(localhost);
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public int getMessageId() {
		return engine.messageId;
	}

	public void setMessageId(int messageid) throws teltetix.TelteTixException {
		engine.messageId = messageid;
	}

	public int getPageSize() {
		return engine.pagingCookieSize;
	}

	public void setPageSize(int pagesize) throws teltetix.TelteTixException {
		try {
			engine.setPageSize(pagesize);
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public String getPassword() {
		return engine.password;
	}

	public void setPassword(String password) throws teltetix.TelteTixException {
		try {
			engine.setPassword(password);
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public teltetix.LDAPReferenceList getReferences() {
		// Read-only wrapper: addAll on it throws UnsupportedOperationException because
		// LDAPReferenceList checks readOnly first.
		return new teltetix.LDAPReferenceList(engine.references, true);
	}

	/**
	 * getResultCode, getResultDescription and getResultDN read engine.resultCode, errorMessage and
	 * matchedDn as the engine last stored them; no method in this class clears them.
	 */
	public int getResultCode() {
		return engine.resultCode;
	}

	public String getResultDescription() {
		return engine.errorMessage;
	}

	public String getResultDN() {
		return engine.matchedDn;
	}

	public int getSearchDerefAliases() {
		return engine.pageSize;
	}

	public void setSearchDerefAliases(int searchderefaliases) throws teltetix.TelteTixException {
		engine.pageSize = searchderefaliases;
	}

	public boolean isSearchReturnValues() {
		return engine.referralsEnabled;
	}

	public void setSearchReturnValues(boolean searchreturnvalues) throws teltetix.TelteTixException {
		engine.referralsEnabled = searchreturnvalues;
	}

	public int getSearchScope() {
		return engine.derefPolicy;
	}

	public void setSearchScope(int searchscope) throws teltetix.TelteTixException {
		engine.derefPolicy = searchscope;
	}

	public int getSearchSizeLimit() {
		return engine.sizeLimit;
	}

	public void setSearchSizeLimit(int searchsizelimit) throws teltetix.TelteTixException {
		engine.sizeLimit = searchsizelimit;
	}

	public int getSearchTimeLimit() {
		return engine.timeLimit;
	}

	public void setSearchTimeLimit(int searchtimelimit) throws teltetix.TelteTixException {
		engine.timeLimit = searchtimelimit;
	}

	public String getServerName() {
		return engine.getHostName();
	}

	public void setServerName(String servername) throws teltetix.TelteTixException {
		try {
			engine.setHost(servername);
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public int getServerPort() {
		return engine.getPort();
	}

	public void setServerPort(int serverport) throws teltetix.TelteTixException {
		try {
			engine.setPort(serverport);
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	/**
	 * The getter reads engine.controlSpec and the setter calls engine.setControls, the same setter
	 * the constructor calls with an empty string.
	 */
	public String getSortAttributes() {
		return engine.controlSpec;
	}

	public void setSortAttributes(String sortattributes) throws teltetix.TelteTixException {
		try {
			engine.setControls(sortattributes);
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public int getTimeout() {
		return engine.timeout;
	}

	public void setTimeout(int timeout) throws teltetix.TelteTixException {
		try {
			engine.setTimeout(timeout);
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	/**
	 * While the stored license is null or empty, each call reads it again from LicenseChecker.
	 * Read failures are ignored, and a null result comes back as an empty string, so this never
	 * returns null.
	 */
	public String getRuntimeLicense() {
		if (runtimeLicense == null || runtimeLicense.length() <= 0) {
			try {
				int[] ret_code = new int[1];
				// An Error such as the NoClassDefFoundError from classForName is not an Exception,
				// so it escapes the handler below, while other failures are ignored.
				runtimeLicense = LicenseChecker.fetchLicense(33, teltetix.Ldap.ldapClass == null ? teltetix.Ldap.ldapClass = teltetix.Ldap.classForName("teltetix.Ldap") : teltetix.Ldap.ldapClass, ret_code);
			}
			catch (Exception e) {
				//ignore
			}
			if (runtimeLicense == null)
				return ""; //$NON-NLS-1$
		}
		return runtimeLicense;
	}

	/**
	 * Null and empty input leave the stored license unchanged. For "-" the first test stores it,
	 * then the second clears it to null, so the next getRuntimeLicense fetches from LicenseChecker
	 * again. A new license does not reset licenseChecked.
	 */
	public void setRuntimeLicense(String newLicense) {
		if (newLicense != null && newLicense.length() > 0) {
			runtimeLicense = newLicense;
		}
		if ("-".equals(newLicense)) { //$NON-NLS-1$
			runtimeLicense = null;
		}
	}


	public void abandon(int abandoningmessageid) throws teltetix.TelteTixException {
		try {

			// This check block repeats in every operation below. If checkLicense throws,
			// licenseChecked stays false and the next call checks again. A ControlException from
			// the check or the engine is rethrown as TelteTixException.
			if (!licenseChecked) {
				// Passes the stored field rather than calling getRuntimeLicense, so no fetch
				// happens here; unless a license was set or fetched earlier, verifyLicense
				// receives null.
				LicenseChecker.verifyLicense(33, teltetix.Ldap.ldapClass == null ? teltetix.Ldap.ldapClass = teltetix.Ldap.classForName("teltetix.Ldap") : teltetix.Ldap.ldapClass, runtimeLicense);
				licenseChecked = true;
			}

			engine.setScope(abandoningmessageid);
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public void add() throws teltetix.TelteTixException {
		try {

			if (!licenseChecked) {
				LicenseChecker.verifyLicense(33, teltetix.Ldap.ldapClass == null ? teltetix.Ldap.ldapClass = teltetix.Ldap.classForName("teltetix.Ldap") : teltetix.Ldap.ldapClass, runtimeLicense);
				licenseChecked = true;
			}

			engine.bind();
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public String attr(String attribute) throws teltetix.TelteTixException {
		try {

			if (!licenseChecked) {
				LicenseChecker.verifyLicense(33, teltetix.Ldap.ldapClass == null ? teltetix.Ldap.ldapClass = teltetix.Ldap.classForName("teltetix.Ldap") : teltetix.Ldap.ldapClass, runtimeLicense);
				licenseChecked = true;
			}

			// A failed license check throws before the engine is asked for the attribute, so no
			// value is returned in that case.
			return engine.getAttributeValue(attribute);
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public void bind() throws teltetix.TelteTixException {
		try {

			if (!licenseChecked) {
				LicenseChecker.verifyLicense(33, teltetix.Ldap.ldapClass == null ? teltetix.Ldap.ldapClass = teltetix.Ldap.classForName("teltetix.Ldap") : teltetix.Ldap.ldapClass, runtimeLicense);
				licenseChecked = true;
			}

			engine.connect();
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public void compare() throws teltetix.TelteTixException {
		try {

			if (!licenseChecked) {
				LicenseChecker.verifyLicense(33, teltetix.Ldap.ldapClass == null ? teltetix.Ldap.ldapClass = teltetix.Ldap.classForName("teltetix.Ldap") : teltetix.Ldap.ldapClass, runtimeLicense);
				licenseChecked = true;
			}

			engine.search();
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public String config(String configuration) throws teltetix.TelteTixException {
		try {

			if (!licenseChecked) {
				LicenseChecker.verifyLicense(33, teltetix.Ldap.ldapClass == null ? teltetix.Ldap.ldapClass = teltetix.Ldap.classForName("teltetix.Ldap") : teltetix.Ldap.ldapClass, runtimeLicense);
				licenseChecked = true;
			}

			// Returns the engine's reply to the configuration string; the string reaches the
			// engine only after the license check passes.
			return engine.config(configuration);
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public void copyToDN(String dN) throws teltetix.TelteTixException {
		try {

			if (!licenseChecked) {
				LicenseChecker.verifyLicense(33, teltetix.Ldap.ldapClass == null ? teltetix.Ldap.ldapClass = teltetix.Ldap.classForName("teltetix.Ldap") : teltetix.Ldap.ldapClass, runtimeLicense);
				licenseChecked = true;
			}

			engine.searchWithValues(dN);
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public void delete() throws teltetix.TelteTixException {
		try {

			if (!licenseChecked) {
				LicenseChecker.verifyLicense(33, teltetix.Ldap.ldapClass == null ? teltetix.Ldap.ldapClass = teltetix.Ldap.classForName("teltetix.Ldap") : teltetix.Ldap.ldapClass, runtimeLicense);
				licenseChecked = true;
			}

			engine.unbind();
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public void doEvents() throws teltetix.TelteTixException {
		try {

			if (!licenseChecked) {
				LicenseChecker.verifyLicense(33, teltetix.Ldap.ldapClass == null ? teltetix.Ldap.ldapClass = teltetix.Ldap.classForName("teltetix.Ldap") : teltetix.Ldap.ldapClass, runtimeLicense);
				licenseChecked = true;
			}

			// Also behind the license gate, so an instance that fails the check cannot call
			// engine.processEvents either.
			engine.processEvents();
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public void extendedRequest(String extendedrequestname, byte[] extendedrequestvalue) throws teltetix.TelteTixException {
		try {

			if (!licenseChecked) {
				LicenseChecker.verifyLicense(33, teltetix.Ldap.ldapClass == null ? teltetix.Ldap.ldapClass = teltetix.Ldap.classForName("teltetix.Ldap") : teltetix.Ldap.ldapClass, runtimeLicense);
				licenseChecked = true;
			}

			// The byte array is handed over as is; this method neither copies nor checks it, so
			// null or empty values go straight to the engine.
			engine.extendedRequest(extendedrequestname, extendedrequestvalue);
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public void interrupt() throws teltetix.TelteTixException {
		try {

			if (!licenseChecked) {
				LicenseChecker.verifyLicense(33, teltetix.Ldap.ldapClass == null ? teltetix.Ldap.ldapClass = teltetix.Ldap.classForName("teltetix.Ldap") : teltetix.Ldap.ldapClass, runtimeLicense);
				licenseChecked = true;
			}

			// Gated like the other operations: with a failing license it throws instead of
			// reaching the engine.
			engine.interrupt();
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public void modify() throws teltetix.TelteTixException {
		try {

			if (!licenseChecked) {
				LicenseChecker.verifyLicense(33, teltetix.Ldap.ldapClass == null ? teltetix.Ldap.ldapClass = teltetix.Ldap.classForName("teltetix.Ldap") : teltetix.Ldap.ldapClass, runtimeLicense);
				licenseChecked = true;
			}

			engine.modify();
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public void modifyRDN(String newrdn) throws teltetix.TelteTixException {
		try {

			if (!licenseChecked) {
				LicenseChecker.verifyLicense(33, teltetix.Ldap.ldapClass == null ? teltetix.Ldap.ldapClass = teltetix.Ldap.classForName("teltetix.Ldap") : teltetix.Ldap.ldapClass, runtimeLicense);
				licenseChecked = true;
			}

			engine.setSearchBase(newrdn);
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public void moveToDN(String dN) throws teltetix.TelteTixException {
		try {

			if (!licenseChecked) {
				LicenseChecker.verifyLicense(33, teltetix.Ldap.ldapClass == null ? teltetix.Ldap.ldapClass = teltetix.Ldap.classForName("teltetix.Ldap") : teltetix.Ldap.ldapClass, runtimeLicense);
				licenseChecked = true;
			}

			engine.searchWithAttrsOnly(dN);
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public void search(String filter) throws teltetix.TelteTixException {
		try {

			if (!licenseChecked) {
				LicenseChecker.verifyLicense(33, teltetix.Ldap.ldapClass == null ? teltetix.Ldap.ldapClass = teltetix.Ldap.classForName("teltetix.Ldap") : teltetix.Ldap.ldapClass, runtimeLicense);
				licenseChecked = true;
			}

			engine.setFilter(filter);
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public void unbind() throws teltetix.TelteTixException {
		try {

			if (!licenseChecked) {
				LicenseChecker.verifyLicense(33, teltetix.Ldap.ldapClass == null ? teltetix.Ldap.ldapClass = teltetix.Ldap.classForName("teltetix.Ldap") : teltetix.Ldap.ldapClass, runtimeLicense);
				licenseChecked = true;
			}

			engine.add();
		} catch (MiteRex.ControlException e) {
			throw new teltetix.TelteTixException(e);
		}
	}

	public void writeObject(java.io.ObjectOutputStream oos) throws java.io.IOException {

	}

	public void readObject(java.io.ObjectInputStream ois) throws java.io.IOException, java.lang.ClassNotFoundException {

	}

	public void fireConnected(int statusCode, String description) {
		// Reads the field once into a local, so the null test and the calls below use the same
		// listener even if removeLdapEventListener clears the field meanwhile. A throwable from
		// the handler becomes a ControlException with code -1 and an "External application error:
		// " message, which goes to the listener's error handler and then engine.reportError; every
		// fire* method except fireError uses this shape.
		teltetix.LdapEventListener listener = eventListener;
		if (listener != null) {
			teltetix.LdapConnectedEvent e = new teltetix.LdapConnectedEvent(this);
			e.statusCode = statusCode;
			e.description = description;
			try {
				listener.connected(e);
			}
			catch (Throwable th) {
				MiteRex.ControlException ex = new MiteRex.ControlException(th, -1, "External application error: " + th.getMessage()); //$NON-NLS-1$
				teltetix.LdapErrorEvent err = new teltetix.LdapErrorEvent(this);
				// err copies errorCode and message from ex, so the listener and engine.reportError
				// see the same code -1 and text.
				err.errorCode = ex.errorCode;
				err.description = ex.getMessage();
				listener.error(err);
				engine.reportError(ex);
			}
		}
	}

	public void fireConnectionStatus(java.lang.String connectionEvent, int statusCode, java.lang.String description) {
		teltetix.LdapEventListener listener = eventListener;
		if (listener != null) {
			teltetix.LdapConnectionStatusEvent e = new teltetix.LdapConnectionStatusEvent(this);
			e.connectionEvent = connectionEvent;
			e.statusCode = statusCode;
			e.description = description;
			try {
				listener.connectionStatus(e);
			}
			catch (Throwable th) {
				MiteRex.ControlException ex = new MiteRex.ControlException(th, -1, "External application error: " + th.getMessage()); //$NON-NLS-1$
				teltetix.LdapErrorEvent err = new teltetix.LdapErrorEvent(this);
				err.errorCode = ex.errorCode;
				err.description = ex.getMessage();
				listener.error(err);
				engine.reportError(ex);
			}
		}
	}

	public void fireDisconnected(int statusCode, String description) {
		teltetix.LdapEventListener listener = eventListener;
		if (listener != null) {
			teltetix.LdapDisconnectedEvent e = new teltetix.LdapDisconnectedEvent(this);
			e.statusCode = statusCode;
			e.description = description;
			try {
				listener.disconnected(e);
			}
			catch (Throwable th) {
				MiteRex.ControlException ex = new MiteRex.ControlException(th, -1, "External application error: " + th.getMessage()); //$NON-NLS-1$
				teltetix.LdapErrorEvent err = new teltetix.LdapErrorEvent(this);
				err.errorCode = ex.errorCode;
				err.description = ex.getMessage();
				listener.error(err);
				engine.reportError(ex);
			}
		}
	}

	public void fireError(int errorCode, String description) {
		teltetix.LdapEventListener listener = eventListener;
		if (listener != null) {
			teltetix.LdapErrorEvent e = new teltetix.LdapErrorEvent(this);
			e.errorCode = errorCode;
			e.description = description;
			try {
				listener.error(e);
			}
			catch (Throwable th) {
				MiteRex.ControlException ex = new MiteRex.ControlException(th, -1, "External application error: " + th.getMessage()); //$NON-NLS-1$
				// Only engine.reportError gets this failure: calling listener.error again would
				// re-enter the handler that just threw.
				engine.reportError(ex);
			}
		}
	}

	public void fireExtendedResponse(int messageId, String DN, int resultCode, String description, String responseName, byte[] responseValue) {
		teltetix.LdapEventListener listener = eventListener;
		if (listener != null) {
			teltetix.LdapExtendedResponseEvent e = new teltetix.LdapExtendedResponseEvent(this);
			e.messageId = messageId;
			e.DN = DN;
			e.resultCode = resultCode;
			e.description = description;
			e.responseName = responseName;
			// Stores the caller's array itself, so the listener sees and can change the same bytes
			// the caller holds.
			e.responseValue = responseValue;
			try {
				listener.extendedResponse(e);
			}
			catch (Throwable th) {
				MiteRex.ControlException ex = new MiteRex.ControlException(th, -1, "External application error: " + th.getMessage()); //$NON-NLS-1$
				teltetix.LdapErrorEvent err = new teltetix.LdapErrorEvent(this);
				err.errorCode = ex.errorCode;
				err.description = ex.getMessage();
				listener.error(err);
				engine.reportError(ex);
			}
		}
	}

	public void fireResult(int messageId, String DN, int resultCode, String description) {
		teltetix.LdapEventListener listener = eventListener;
		if (listener != null) {
			teltetix.LdapResultEvent e = new teltetix.LdapResultEvent(this);
			e.messageId = messageId;
			e.DN = DN;
			e.resultCode = resultCode;
			e.description = description;
			try {
				listener.result(e);
			}
			catch (Throwable th) {
				MiteRex.ControlException ex = new MiteRex.ControlException(th, -1, "External application error: " + th.getMessage()); //$NON-NLS-1$
				teltetix.LdapErrorEvent err = new teltetix.LdapErrorEvent(this);
				err.errorCode = ex.errorCode;
				err.description = ex.getMessage();
				listener.error(err);
				engine.reportError(ex);
			}
		}
	}

	public void fireSearchComplete(int messageId, String DN, int resultCode, String description) {
		teltetix.LdapEventListener listener = eventListener;
		if (listener != null) {
			teltetix.LdapSearchCompleteEvent e = new teltetix.LdapSearchCompleteEvent(this);
			e.messageId = messageId;
			e.DN = DN;
			e.resultCode = resultCode;
			e.description = description;
			try {
				listener.searchComplete(e);
			}
			catch (Throwable th) {
				MiteRex.ControlException ex = new MiteRex.ControlException(th, -1, "External application error: " + th.getMessage()); //$NON-NLS-1$
				teltetix.LdapErrorEvent err = new teltetix.LdapErrorEvent(this);
				err.errorCode = ex.errorCode;
				err.description = ex.getMessage();
				listener.error(err);
				engine.reportError(ex);
			}
		}
	}

	public void fireSearchPage(int messageId, String DN, int resultCode, String description, boolean[] cancelSearch) {
		teltetix.LdapEventListener listener = eventListener;
		if (listener != null) {
			teltetix.LdapSearchPageEvent e = new teltetix.LdapSearchPageEvent(this);
			e.messageId = messageId;
			e.DN = DN;
			e.resultCode = resultCode;
			e.description = description;
			// cancelSearch works as an in/out flag and needs at least one element, or this read
			// throws ArrayIndexOutOfBoundsException.
			e.cancelSearch = cancelSearch[0];
			try {
				listener.searchPage(e);
			}
			catch (Throwable th) {
				MiteRex.ControlException ex = new MiteRex.ControlException(th, -1, "External application error: " + th.getMessage()); //$NON-NLS-1$
				teltetix.LdapErrorEvent err = new teltetix.LdapErrorEvent(this);
				err.errorCode = ex.errorCode;
				err.description = ex.getMessage();
				listener.error(err);
				engine.reportError(ex);
			}
			// Copied back even after the handler threw, once error handling returns; e.g. {false}
			// passed in and e.cancelSearch set to true by the handler leaves cancelSearch[0] true
			// for the caller.
			cancelSearch[0] = e.cancelSearch;
		}
	}

	public void fireSearchResult(int messageId, String DN) {
		teltetix.LdapEventListener listener = eventListener;
		if (listener != null) {
			teltetix.LdapSearchResultEvent e = new teltetix.LdapSearchResultEvent(this);
			e.messageId = messageId;
			e.DN = DN;
			try {
				listener.searchResult(e);
			}
			catch (Throwable th) {
				MiteRex.ControlException ex = new MiteRex.ControlException(th, -1, "External application error: " + th.getMessage()); //$NON-NLS-1$
				teltetix.LdapErrorEvent err = new teltetix.LdapErrorEvent(this);
				err.errorCode = ex.errorCode;
				err.description = ex.getMessage();
				listener.error(err);
				engine.reportError(ex);
			}
		}
	}

	public void fireSearchResultReference(int messageId, String ldapURL) {
		teltetix.LdapEventListener listener = eventListener;
		if (listener != null) {
			teltetix.LdapSearchResultReferenceEvent e = new teltetix.LdapSearchResultReferenceEvent(this);
			e.messageId = messageId;
			e.ldapUrl = ldapURL;
			try {
				listener.searchResultReference(e);
			}
			catch (Throwable th) {
				MiteRex.ControlException ex = new MiteRex.ControlException(th, -1, "External application error: " + th.getMessage()); //$NON-NLS-1$
				teltetix.LdapErrorEvent err = new teltetix.LdapErrorEvent(this);
				err.errorCode = ex.errorCode;
				err.description = ex.getMessage();
				listener.error(err);
				engine.reportError(ex);
			}
		}
	}

	public synchronized void addLdapEventListener(teltetix.LdapEventListener ldapEventListener) throws java.util.TooManyListenersException {
		// Holds one listener: a second call replaces the first instead of throwing the declared
		// TooManyListenersException; synchronized with removal, though the fire* methods read the
		// field without locking.
		eventListener = ldapEventListener;
	}

	public synchronized void removeLdapEventListener(teltetix.LdapEventListener ldapEventListener) {
		// Compares by identity, so only the currently held instance clears the field; any other
		// argument leaves it in place.
		if (eventListener == ldapEventListener)
			eventListener = null;
	}

	/* Loads a class by name, rethrowing a missing class as NoClassDefFoundError. */
	public static java.lang.Class classForName(String className) {
		try {
			// Used by the license calls to fill ldapClass; throwing an Error instead of the
			// checked ClassNotFoundException lets those conditional expressions call it inline.
			return java.lang.Class.forName(className);
		} catch(java.lang.ClassNotFoundException cnfe){
			throw new java.lang.NoClassDefFoundError(cnfe.getMessage());
		}
	}

}
