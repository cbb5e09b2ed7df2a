/*
 * Exposes a WebDAV client as a bean with properties, actions and events, all backed by one
 * WebDavClient core built in the constructor. Property getters and setters read or write core
 * fields or call core methods. Action methods first run a licence check through Dispatcher using
 * licenseKey, at most once per instance after it succeeds, and then call the matching core method.
 * The core reports progress by calling the fire methods on this object, which build event objects
 * for the single registered WebdavsEventListener. Because the check reads licenseKey,
 * setRuntimeLicense must be called before the first action for a set key to take effect.
 */
package elvovo;

import EvnoTo.StoredCertificate;
import EvnoTo.ProxySettings;
import EvnoTo.Dispatcher;
import EvnoTo.TelteTixException;
import EvnoTo.WebDavListener;
import EvnoTo.WebDavClient;
import EvnoTo.HttpConnection;
import EvnoTo.SSLFirewallControl;
import EvnoTo.RecordingSession;
import EvnoTo.ByteConstants;
import EvnoTo.FirewallSettings;

import java.beans.Beans;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean-style facade over a WebDavClient. Every setter and action turns the core's TelteTixException
 * into ElvoVoException, while getters call the core directly and never throw it. Only one
 * event listener is held at a time.
 */
public class Webdavs implements WebDavListener, Serializable {

	private transient String cachedValue = null;
	/**
	 * Transient, so default serialization does not write it; every property and action goes
	 * through this reference.
	 */
	private transient WebDavClient core = null;
	private transient WebdavsEventListener eventListener = null;
	/**
	 * Not transient, unlike the fields above. Set by setRuntimeLicense or by the lookup in
	 * getRuntimeLicense, and passed to every Dispatcher.check call.
	 */
	private String licenseKey = null;
	/**
	 * Shared by all action methods: once any one check returns normally, no later action on this
	 * instance checks again.
	 */
	private boolean licenseChecked = false;
	/**
	 * Static cache of the Class object for this type, filled lazily by the first licence call
	 * through classForName and reused afterwards by every instance.
	 */
	public static Class webdavsClass;

	/**
	 * Returns whatever AboutPropertyEditor supplies; the value is not stored on this object.
	 */
	public String getAbout() {
		String about = AboutPropertyEditor.getAboutText();
		return about;
	}
	/**
	 * The argument is ignored, so About keeps the same value whatever is set.
	 */
	public void setAbout(String value) {}

	public Webdavs() {
		// If any default setter below throws, the remaining defaults are skipped. The exception is
		// swallowed and initializing is still reset afterwards, so construction never fails with
		// TelteTixException.
		try {
			// This object implements WebDavListener; its fire methods below pass core callbacks on
			// to the registered WebdavsEventListener.
			core = new WebDavClient(this, this);
			// Passed to core.setGuiAvailable just below; the initializing flag is raised on the
			// core before these defaults are applied and lowered after the try block.
			boolean b = (Beans.isGuiAvailable());
			((ByteConstants) core).initializing = true;
			core.setGuiAvailable(b);
			core.setAccept("");
			// The defaults for the auth scheme, depth and follow-redirects mode are all the
			// constant 0, that is authBasic, dpUnspecified and frNever; the last two are written
			// straight to core fields rather than through setters.
			core.setAuthScheme(Webdavs.authBasic);
			core.depth = Webdavs.dpUnspecified;
			((HttpConnection) core).followRedirects = Webdavs.frNever;
			core.setOutputFilePath("");
			core.setLockOwner("");
			// writeComment is the same call setLockScope makes, so this gives LockScope an empty
			// default.
			core.writeComment("");
			// setTimeout3 is the call setLockTimeout uses, so the lock timeout starts at 0.
			core.setTimeout3(0);
			// writeText is the call behind setLockTokens, so LockTokens starts empty.
			core.writeText("");
			core.setLockType("write");
			core.setPassword("");
			// Same setter as setTimeout; getTimeout later reads the value back from the
			// RecordingSession timeout field, here 60.
			core.setTimeoutSetting(60);
			// Same setter as setTransferredDataLimit, giving a starting limit of 65536 bytes.
			core.setMaxTransferredData(65536L);
			core.setUserName("");

		} catch (TelteTixException e) {
		}
		((ByteConstants) core).initializing = false;
	}

	/* PROPERTIES */

	public String getAccept() {
		// Reads the core field directly, not through a core getter.
		return core.accept;
	}

	/**
	 * Every setter below follows this shape: hand the value to the core, and if the core throws
	 * TelteTixException, pass it to a new ElvoVoException and throw that instead.
	 */
	public void setAccept(String value) throws ElvoVoException {
		try {
    			core.setAccept(
    				value
    			);
			} catch (TelteTixException ex) {
				throw new ElvoVoException(ex);
			}
	}



	/**
	 * Auth scheme codes 0 to 5. setAuthScheme passes any int to the core unchanged, so this class
	 * does no range check.
	 */
	public static final int authBasic = 0;
	public static final int authDigest = 1;
	public static final int authProprietary = 2;
	public static final int authNone = 3;
	public static final int authNtlm = 4;
	public static final int authNegotiate = 5;

	public int getAuthScheme() {
		return core.getAuthScheme();
	}

	public void setAuthScheme(int value) throws ElvoVoException {
		try {
    			core.setAuthScheme(
    				value
    			);
			} catch (TelteTixException ex) {
				throw new ElvoVoException(ex);
			}
	}



	/**
	 * Reads the live state from the core, not a value cached here.
	 */
	public boolean isConnected() {
		return core.isConnected();
	}

	/**
	 * Setting this property is an action rather than a stored value: the flag goes straight to
	 * core.open, and any failure comes back as ElvoVoException.
	 */
	public void setConnected(boolean value) throws ElvoVoException {
		try {
    			core.open(
    				value
    			);
			} catch (TelteTixException ex) {
				throw new ElvoVoException(ex);
			}
	}



	/**
	 * Builds a new wrapper around core.cookies on every call, passing false as the second
	 * argument; getParsedHeaders and getResources pass true instead.
	 */
	public HTTPCookieList getCookies() {
		return new HTTPCookieList(core.cookies, false);
	}

	/**
	 * Depth codes 0 to 3. The constructor default is 0, dpUnspecified.
	 */
	public static final int dpUnspecified = 0;
	public static final int dpResourceOnly = 1;
	public static final int dpImmediateChildren = 2;
	public static final int dpInfinity = 3;

	public int getDepth() {
		return core.depth;
	}

	/**
	 * Writes the core field directly. Any int is stored as given, and getDepth returns it
	 * unchanged.
	 */
	public void setDepth(int value) throws ElvoVoException {
		try {
    			core.depth = value;
			} catch (TelteTixException ex) {
				throw new ElvoVoException(ex);
			}
	}



	/**
	 * The cast gives access to the firewall field. A null field gives null, and otherwise a new
	 * Firewall wrapper is built on each call.
	 */
	public Firewall getFirewall() {
		FirewallSettings firewall = ((SSLFirewallControl) core).firewall;
		return firewall != null ? new Firewall(firewall) : null;
	}

	/**
	 * Unwraps the delegate before handing it to the core; a null argument passes null through to
	 * core.setFirewall.
	 */
	public void setFirewall(Firewall value) throws ElvoVoException {
		try {
    			core.setFirewall(
    				value != null ? value.delegate : null
    			);
			} catch (TelteTixException ex) {
				throw new ElvoVoException(ex);
			}
	}



	/**
	 * Redirect modes 0 to 2. The constructor default is frNever.
	 */
	public static final int frNever = 0;
	public static final int frAlways = 1;
	public static final int frSameScheme = 2;

	public int getFollowRedirects() {
		return ((HttpConnection) core).followRedirects;
	}

	/**
	 * Writes the same HttpConnection field that getFollowRedirects reads, so any int set here is
	 * returned unchanged.
	 */
	public void setFollowRedirects(int value) throws ElvoVoException {
		try {
    			((HttpConnection) core).followRedirects = value;
			} catch (TelteTixException ex) {
				throw new ElvoVoException(ex);
			}
	}



	public boolean isIdle() {
		return core.isIdle();
	}



	/**
	 * LocalFile maps onto the core's output file path in both directions.
	 */
	public String getLocalFile() {
		return core.getOutputFilePath();
	}

	public void setLocalFile(String value) throws ElvoVoException {
		try {
    			core.setOutputFilePath(
    				value
    			);
			} catch (TelteTixException ex) {
				throw new ElvoVoException(ex);
			}
	}



	/**
	 * Read and written through the core's local host accessors; this object keeps no copy.
	 */
	public String getLocalHost() {
		return core.getLocalHost();
	}

	public void setLocalHost(String value) throws ElvoVoException {
		try {
    			core.setLocalHost(
    				value
    			);
			} catch (TelteTixException ex) {
				throw new ElvoVoException(ex);
			}
	}



	/**
	 * The getter reads the core field, while the setter goes through core.setLockOwner.
	 */
	public String getLockOwner() {
		return core.lockOwner;
	}

	public void setLockOwner(String value) throws ElvoVoException {
		try {
    			core.setLockOwner(
    				value
    			);
			} catch (TelteTixException ex) {
				throw new ElvoVoException(ex);
			}
	}



	/**
	 * The getter reads core.lockScope; the setter calls core.writeComment, the same method the
	 * constructor uses to give this property an empty default.
	 */
	public String getLockScope() {
		return core.lockScope;
	}

	public void setLockScope(String value) throws ElvoVoException {
		try {
    			core.writeComment(
    				value
    			);
			} catch (TelteTixException ex) {
				throw new ElvoVoException(ex);
			}
	}



	/**
	 * The value is read through core.ensureSSLProvider, while setLockTimeout writes through
	 * core.setTimeout3, which the constructor sets to 0.
	 */
	public int getLockTimeout() {
		return core.ensureSSLProvider();
	}

	public void setLockTimeout(int value) throws ElvoVoException {
		try {
    			core.setTimeout3(
    				value
    			);
			} catch (TelteTixException ex) {
				throw new ElvoVoException(ex);
			}
	}



	/**
	 * Reads core.lockToken; setLockTokens writes through core.writeText.
	 */
	public String getLockTokens() {
		return core.lockToken;
	}

	public void setLockTokens(String value) throws ElvoVoException {
		try {
    			core.writeText(
    				value
    			);
			} catch (TelteTixException ex) {
				throw new ElvoVoException(ex);
			}
	}



	/**
	 * The constructor sets this to "write" through core.setLockType, the same call setLockType
	 * makes.
	 */
	public String getLockType() {
		return core.lockType;
	}

	public void setLockType(String value) throws ElvoVoException {
		try {
    			core.setLockType(
    				value
    			);
			} catch (TelteTixException ex) {
				throw new ElvoVoException(ex);
			}
	}



	/**
	 * A new wrapper around core.namespaces on each call, with false as the flag; addNamespace adds
	 * entries through the core.
	 */
	public XMLNamespaceList getNamespaces() {
		return new XMLNamespaceList(core.namespaces, false);
	}

	/**
	 * The getter uses core.getHeaders and the setter uses core.setCustomHeaders.
	 */
	public String getOtherHeaders() {
		return core.getHeaders();
	}

	public void setOtherHeaders(String value) throws ElvoVoException {
		try {
    			core.setCustomHeaders(
    				value
    			);
			} catch (TelteTixException ex) {
				throw new ElvoVoException(ex);
			}
	}



	/**
	 * Wraps core.responseHeaders with the flag true, unlike the cookie, namespace and property
	 * lists.
	 */
	public HeaderList getParsedHeaders() {
		return new HeaderList(core.responseHeaders, true);
	}

	public String getPassword() {
		return core.getPassword();
	}

	public void setPassword(String value) throws ElvoVoException {
		try {
    			core.setPassword(
    				value
    			);
			} catch (TelteTixException ex) {
				throw new ElvoVoException(ex);
			}
	}



	/**
	 * A new wrapper around core.properties on each call, with false as the flag.
	 */
	public DAVPropertyList getProperties() {
		return new DAVPropertyList(core.properties, false);
	}

	/**
	 * A null core proxy gives null; otherwise a new Proxy wrapper is built on each call.
	 */
	public Proxy getProxy() {
		ProxySettings proxy = core.proxy;
		return proxy != null ? new Proxy(proxy) : null;
	}

	public void setProxy(Proxy value) throws ElvoVoException {
		try {
    			// Stores the unwrapped settings object in the core field directly; a null argument
    			// clears it.
    			core.proxy = value != null ? value.settings : null;
			} catch (TelteTixException ex) {
				throw new ElvoVoException(ex);
			}
	}



	public String getReferer() {
		return core.referer;
	}

	public void setReferer(String value) throws ElvoVoException {
		try {
    			core.setReferer(
    				value
    			);
			} catch (TelteTixException ex) {
				throw new ElvoVoException(ex);
			}
	}



	/**
	 * Wraps core.resources with the flag true, the same flag the parsed header list uses.
	 */
	public DAVResourceList getResources() {
		return new DAVResourceList(core.resources, true);
	}

	/**
	 * This property maps onto the SSLFirewallControl clientCertificate field, read and written
	 * directly. Null stays null in both directions.
	 */
	public Certificate getSSLAcceptServerCert() {
		StoredCertificate cert = ((SSLFirewallControl) core).clientCertificate;
		return cert != null ? new Certificate(cert) : null;
	}

	public void setSSLAcceptServerCert(Certificate value) throws ElvoVoException {
		try {
    			((SSLFirewallControl) core).clientCertificate = value != null ? value.core : null;
			} catch (TelteTixException ex) {
				throw new ElvoVoException(ex);
			}
	}



	/**
	 * Goes through the core's getSSLCert and setSSLCert, unwrapping or wrapping the
	 * StoredCertificate at each step.
	 */
	public Certificate getSSLCert() {
		StoredCertificate cert = core.getSSLCert();
		return cert != null ? new Certificate(cert) : null;
	}

	public void setSSLCert(Certificate value) throws ElvoVoException {
		try {
    			core.setSSLCert(value != null ? value.core : null);
			} catch (TelteTixException ex) {
				throw new ElvoVoException(ex);
			}
	}



	/**
	 * Read-only, with no setter. It comes from core.getProviderCert, and null gives null.
	 */
	public Certificate getSSLServerCert() {
		StoredCertificate cert = core.getProviderCert();
		return cert != null ? new Certificate(cert) : null;
	}



	/**
	 * Read-only core field with no setter.
	 */
	public String getStatusLine() {
		return core.statusLine;
	}



	/**
	 * Reads the RecordingSession timeout field, while setTimeout writes through
	 * core.setTimeoutSetting; the constructor default is 60.
	 */
	public int getTimeout() {
		return ((RecordingSession) core).timeout;
	}

	public void setTimeout(int value) throws ElvoVoException {
		try {
    			core.setTimeoutSetting(
    				value
    			);
			} catch (TelteTixException ex) {
				throw new ElvoVoException(ex);
			}
	}



	/**
	 * Returns the array core.getResponseBody gives, without copying it here.
	 */
	public byte[] getTransferredData() {
		return core.getResponseBody();
	}



	/**
	 * Reads core.maxTransferredData; the constructor default is 65536.
	 */
	public long getTransferredDataLimit() {
		return core.maxTransferredData;
	}

	public void setTransferredDataLimit(long value) throws ElvoVoException {
		try {
    			core.setMaxTransferredData(
    				value
    			);
			} catch (TelteTixException ex) {
				throw new ElvoVoException(ex);
			}
	}



	/**
	 * Read-only and taken from the core.
	 */
	public String getTransferredHeaders() {
		return core.getTransferredHeaders();
	}



	/**
	 * The User property maps onto the core's user name accessors.
	 */
	public String getUser() {
		return core.getUserName();
	}

	public void setUser(String value) throws ElvoVoException {
		try {
    			core.setUserName(
    				value
    			);
			} catch (TelteTixException ex) {
				throw new ElvoVoException(ex);
			}
	}

	/**
	 * A non-empty stored key is returned at once. Otherwise the key is looked up through
	 * Dispatcher.findLicense and stored. Any Exception from the lookup is swallowed, but an Error
	 * from classForName is not. A null result becomes "", so the next call looks it up again; for
	 * example, a null key and a failing lookup give "".
	 */
	public String getRuntimeLicense() {
		if ((this.licenseKey != null) && (this.licenseKey.length() > 0)) {
			return this.licenseKey;
		}
		try {
			// The one-element int array is created fresh and is not read afterwards.
			this.licenseKey = Dispatcher.findLicense(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, new int[1]);
		} catch (Exception e) {
		}
		return this.licenseKey == null ? "" : this.licenseKey;
	}

	/**
	 * A null or empty key leaves the stored key unchanged, and a non-empty one replaces it.
	 */
	public void setRuntimeLicense(String key) {
		if ((key != null) && (key.length() > 0)) {
			this.licenseKey = key;
		}
		// "-" is first stored and then cleared to null, so the next getRuntimeLicense call falls
		// through to the Dispatcher lookup.
		if (key.equals("-")) {
			this.licenseKey = null;
		}
	}
	/**
	 * Every action below starts with this guard. If Dispatcher.check throws, licenseChecked stays
	 * false and the next action checks again; only a normal return sets it. A TelteTixException
	 * from either the check or the core call comes out as ElvoVoException.
	 */
	public void addCookie( String name, String value ) throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			core.addCookie(
				name,
				value
			);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}

	/**
	 * Guarded like every action, then adds the prefix and URI pair through the core.
	 */
	public void addNamespace( String namespace, String URI ) throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			core.addNamespace(
				namespace,
				URI
			);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}

	/**
	 * Returns the string core.config produces for the given configuration string, after the
	 * licence guard.
	 */
	public String config( String configurationString ) throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			String s = core.config(
				configurationString
			);
			return s;
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}

	/**
	 * Calls core.copy with source then destination, the same argument order as moveResource.
	 */
	public void copyResource( String sourceURI, String destinationURI ) throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			core.copy(
				sourceURI,
				destinationURI
			);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}

	/**
	 * Calls core.delete on the URI after the licence guard.
	 */
	public void deleteResource( String URI ) throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			core.delete(
				URI
			);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}

	/**
	 * Maps to core.waitShort after the licence guard.
	 */
	public void doEvents() throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			core.waitShort();
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}

	/**
	 * Calls core.propfind; findPropertyNames below calls core.propfindNames instead.
	 */
	public void findProperties( String resourceURI ) throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			core.propfind(
				resourceURI
			);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}

	public void findPropertyNames( String resourceURI ) throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			core.propfindNames(
				resourceURI
			);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}

	/**
	 * Returns the core.getPropertyValue result unchanged, so a null from the core reaches the
	 * caller as null.
	 */
	public String getProperty( String propertyName ) throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			String s = core.getPropertyValue(
				propertyName
			);
			return s;
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}

	/**
	 * Delegates to core.getText with the URI.
	 */
	public void getResource( String URI ) throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			core.getText(
				URI
			);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}

	/**
	 * Runs the licence guard as well, so on a fresh instance with no successful check yet,
	 * interrupt may throw before core.interruptOp runs.
	 */
	public void interrupt() throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			core.interruptOp();
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}

	/**
	 * Delegates to core.listResources with the URI.
	 */
	public void listDirectory( String URI ) throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			core.listResources(
				URI
			);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}

	/**
	 * Delegates to core.lock; unLockResource calls core.unlock with the same kind of URI argument.
	 */
	public void lockResource( String URI ) throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			core.lock(
				URI
			);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}

	/**
	 * Delegates to core.makeCollection.
	 */
	public void makeDirectory( String URI ) throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			core.makeCollection(
				URI
			);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}

	/**
	 * Calls core.move with source then destination.
	 */
	public void moveResource( String sourceURI, String destinationURI ) throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			core.move(
				sourceURI,
				destinationURI
			);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}

	/**
	 * Delegates to core.proppatch with the resource URI.
	 */
	public void patchProperties( String resourceURI ) throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			core.proppatch(
				resourceURI
			);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}

	/**
	 * Passes both the URI and the byte content to core.putResource.
	 */
	public void postToResource( String URI, byte[] content ) throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			core.putResource(
				URI,
				content
			);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}

	/**
	 * Calls core.getRaw with only the URL; unlike postToResource, no content argument is passed.
	 */
	public void putResource( String resourceURL ) throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			core.getRaw(
				resourceURL
			);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}

	/**
	 * Maps to core.buildProxyAuthorization after the licence guard.
	 */
	public void reset() throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			core.buildProxyAuthorization();
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}

	/**
	 * Hands the stream to the core; it is not kept on this object.
	 */
	public void setDownloadStream( OutputStream stream ) throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			core.setDownloadStream(
				stream
			);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}

	/**
	 * Passes the name and value pair to core.setAttribute.
	 */
	public void setProperty( String propertyName, String propertyValue ) throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			core.setAttribute(
				propertyName,
				propertyValue
			);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}

	/**
	 * Hands the stream to core.setUploadStream; this object keeps no reference to it.
	 */
	public void setUploadStream( InputStream stream ) throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			core.setUploadStream(
				stream
			);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}

	/**
	 * Calls core.unlock after the licence guard.
	 */
	public void unLockResource( String URI ) throws ElvoVoException {
		try {
			if (!licenseChecked) {
				Dispatcher.check(61, webdavsClass == null ? (webdavsClass = classForName("elvovo.Webdavs")) : webdavsClass, this.licenseKey);
				licenseChecked = true;
			}
			core.unlock(
				URI
			);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);

		}
	}



	public void writeObject(ObjectOutputStream out) throws IOException {};
	public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {};

	/**
	 * The field is copied to a local first, so removing the listener during the call cannot make
	 * the null check and the call see different values. A Throwable from the listener is wrapped
	 * with error code -1 and an "External application error: " message. It is then sent to
	 * listener.error and to core.reportError, in that order. If listener.error throws too, that
	 * escapes this method and reportError is skipped.
	 */
	public void fireConnected(int statusCode, String description) {
		WebdavsEventListener listener = eventListener;
		if (listener != null) {
			WebdavsConnectedEvent e = new WebdavsConnectedEvent(this);
			e.statusCode = statusCode;
			e.description = description;
			try {
				listener.connected(e);
			} catch (Throwable e1) {
				TelteTixException ex1 = new TelteTixException(
					e1,
					-1,
					"External application error: " + e1.getMessage()
				);
				WebdavsErrorEvent ee = new WebdavsErrorEvent(this);
				ee.errorCode = ex1.errorCode;
				ee.description = ex1.getMessage();
				listener.error(ee);
				core.reportError((Exception) ex1);
			}
		}
	}

	/**
	 * Same delivery and error path as fireConnected, carrying the connection event text with the
	 * status.
	 */
	public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
		WebdavsEventListener listener = eventListener;
		if (listener != null) {
			WebdavsConnectionStatusEvent e = new WebdavsConnectionStatusEvent(this);
			e.connectionEvent = connectionEvent;
			e.statusCode = statusCode;
			e.description = description;
			try {
				listener.connectionStatus(e);
			} catch (Throwable e1) {
				TelteTixException ex1 = new TelteTixException(
					e1,
					-1,
					"External application error: " + e1.getMessage()
				);
				WebdavsErrorEvent ee = new WebdavsErrorEvent(this);
				ee.errorCode = ex1.errorCode;
				ee.description = ex1.getMessage();
				listener.error(ee);
				core.reportError((Exception) ex1);
			}
		}
	}

	/**
	 * Copies all six listing fields into one event for each call; a listener exception takes the
	 * same path as in fireConnected.
	 */
	public void fireDirList(String resourceURI, String displayName, String contentLanguage, String contentLength, String contentType, String lastModified) {
		WebdavsEventListener listener = eventListener;
		if (listener != null) {
			WebdavsDirListEvent e = new WebdavsDirListEvent(this);
			e.resourceURI = resourceURI;
			e.displayName = displayName;
			e.contentLanguage = contentLanguage;
			e.contentLength = contentLength;
			e.contentType = contentType;
			e.lastModified = lastModified;
			try {
				listener.dirList(e);
			} catch (Throwable e1) {
				TelteTixException ex1 = new TelteTixException(
					e1,
					-1,
					"External application error: " + e1.getMessage()
				);
				WebdavsErrorEvent ee = new WebdavsErrorEvent(this);
				ee.errorCode = ex1.errorCode;
				ee.description = ex1.getMessage();
				listener.error(ee);
				core.reportError((Exception) ex1);
			}
		}
	}

	/**
	 * Same shape as fireConnected, with a disconnected event carrying the status code and
	 * description.
	 */
	public void fireDisconnected(int statusCode, String description) {
		WebdavsEventListener listener = eventListener;
		if (listener != null) {
			WebdavsDisconnectedEvent e = new WebdavsDisconnectedEvent(this);
			e.statusCode = statusCode;
			e.description = description;
			try {
				listener.disconnected(e);
			} catch (Throwable e1) {
				TelteTixException ex1 = new TelteTixException(
					e1,
					-1,
					"External application error: " + e1.getMessage()
				);
				WebdavsErrorEvent ee = new WebdavsErrorEvent(this);
				ee.errorCode = ex1.errorCode;
				ee.description = ex1.getMessage();
				listener.error(ee);
				core.reportError((Exception) ex1);
			}
		}
	}

	/**
	 * Carries only the direction value; a listener exception is handled as in fireConnected.
	 */
	public void fireEndTransfer(int direction) {
		WebdavsEventListener listener = eventListener;
		if (listener != null) {
			WebdavsEndTransferEvent e = new WebdavsEndTransferEvent(this);
			e.direction = direction;
			try {
				listener.endTransfer(e);
			} catch (Throwable e1) {
				TelteTixException ex1 = new TelteTixException(
					e1,
					-1,
					"External application error: " + e1.getMessage()
				);
				WebdavsErrorEvent ee = new WebdavsErrorEvent(this);
				ee.errorCode = ex1.errorCode;
				ee.description = ex1.getMessage();
				listener.error(ee);
				core.reportError((Exception) ex1);
			}
		}
	}

	/**
	 * Unlike the other fire methods, a failure in the listener's error handler is not turned into
	 * another error event; it goes only to core.reportError.
	 */
	public void fireError(int errorCode, String description) {
		WebdavsEventListener listener = eventListener;
		if (listener != null) {
			WebdavsErrorEvent e = new WebdavsErrorEvent(this);
			e.errorCode = errorCode;
			e.description = description;
			try {
				listener.error(e);
			} catch (Throwable e1) {
				TelteTixException ex1 = new TelteTixException(
					e1,
					-1,
					"External application error: " + e1.getMessage()
				);
				core.reportError((Exception) ex1);
			}
		}
	}

	/**
	 * One header field and value per event; a listener exception goes through the error path shown
	 * in fireConnected.
	 */
	public void fireHeader(String field, String value) {
		WebdavsEventListener listener = eventListener;
		if (listener != null) {
			WebdavsHeaderEvent e = new WebdavsHeaderEvent(this);
			e.field = field;
			e.value = value;
			try {
				listener.header(e);
			} catch (Throwable e1) {
				TelteTixException ex1 = new TelteTixException(
					e1,
					-1,
					"External application error: " + e1.getMessage()
				);
				WebdavsErrorEvent ee = new WebdavsErrorEvent(this);
				ee.errorCode = ex1.errorCode;
				ee.description = ex1.getMessage();
				listener.error(ee);
				core.reportError((Exception) ex1);
			}
		}
	}

	/**
	 * accept is an in-and-out flag and must have at least one element when a listener is set. Its
	 * first element seeds the event, and e.accept is written back after the try even if the
	 * listener threw. For example, with accept[0] false and a listener that sets e.accept to true,
	 * accept[0] ends as true. With no listener, accept[0] is left unchanged.
	 */
	public void fireRedirect(String location, boolean[] accept) {
		WebdavsEventListener listener = eventListener;
		if (listener != null) {
			WebdavsRedirectEvent e = new WebdavsRedirectEvent(this);
			e.location = location;
			e.accept = accept[0];
			try {
				listener.redirect(e);
			} catch (Throwable e1) {
				TelteTixException ex1 = new TelteTixException(
					e1,
					-1,
					"External application error: " + e1.getMessage()
				);
				WebdavsErrorEvent ee = new WebdavsErrorEvent(this);
				ee.errorCode = ex1.errorCode;
				ee.description = ex1.getMessage();
				listener.error(ee);
				core.reportError((Exception) ex1);
			}
			accept[0] = e.accept;
		}
	}

	/**
	 * Passes the URI and its properties string as given; a listener exception follows the
	 * fireConnected error path.
	 */
	public void fireResourceProperties(String resourceURI, String resourceProperties) {
		WebdavsEventListener listener = eventListener;
		if (listener != null) {
			WebdavsResourcePropertiesEvent e = new WebdavsResourcePropertiesEvent(this);
			e.resourceURI = resourceURI;
			e.resourceProperties = resourceProperties;
			try {
				listener.resourceProperties(e);
			} catch (Throwable e1) {
				TelteTixException ex1 = new TelteTixException(
					e1,
					-1,
					"External application error: " + e1.getMessage()
				);
				WebdavsErrorEvent ee = new WebdavsErrorEvent(this);
				ee.errorCode = ex1.errorCode;
				ee.description = ex1.getMessage();
				listener.error(ee);
				core.reportError((Exception) ex1);
			}
		}
	}

	/**
	 * Copies all six cookie attributes, including the secure flag, into the event.
	 */
	public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
		WebdavsEventListener listener = eventListener;
		if (listener != null) {
			WebdavsSetCookieEvent e = new WebdavsSetCookieEvent(this);
			e.name = name;
			e.value = value;
			e.expires = expires;
			e.domain = domain;
			e.path = path;
			e.secure = secure;
			try {
				listener.setCookie(e);
			} catch (Throwable e1) {
				TelteTixException ex1 = new TelteTixException(
					e1,
					-1,
					"External application error: " + e1.getMessage()
				);
				WebdavsErrorEvent ee = new WebdavsErrorEvent(this);
				ee.errorCode = ex1.errorCode;
				ee.description = ex1.getMessage();
				listener.error(ee);
				core.reportError((Exception) ex1);
			}
		}
	}

	/**
	 * Uses the same in-and-out accept array as fireRedirect. The listener's decision in e.accept
	 * is copied back to accept[0] after the try, whether or not it threw.
	 */
	public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
		WebdavsEventListener listener = eventListener;
		if (listener != null) {
			WebdavsSSLServerAuthenticationEvent e = new WebdavsSSLServerAuthenticationEvent(this);
			e.certEncoded = certEncoded;
			e.certSubject = certSubject;
			e.certIssuer = certIssuer;
			e.status = status;
			e.accept = accept[0];
			try {
				listener.SSLServerAuthentication(e);
			} catch (Throwable e1) {
				TelteTixException ex1 = new TelteTixException(
					e1,
					-1,
					"External application error: " + e1.getMessage()
				);
				WebdavsErrorEvent ee = new WebdavsErrorEvent(this);
				ee.errorCode = ex1.errorCode;
				ee.description = ex1.getMessage();
				listener.error(ee);
				core.reportError((Exception) ex1);
			}
			accept[0] = e.accept;
		}
	}

	/**
	 * A single message field per event; error handling is as in fireConnected.
	 */
	public void fireSSLStatus(String message) {
		WebdavsEventListener listener = eventListener;
		if (listener != null) {
			WebdavsSSLStatusEvent e = new WebdavsSSLStatusEvent(this);
			e.message = message;
			try {
				listener.SSLStatus(e);
			} catch (Throwable e1) {
				TelteTixException ex1 = new TelteTixException(
					e1,
					-1,
					"External application error: " + e1.getMessage()
				);
				WebdavsErrorEvent ee = new WebdavsErrorEvent(this);
				ee.errorCode = ex1.errorCode;
				ee.description = ex1.getMessage();
				listener.error(ee);
				core.reportError((Exception) ex1);
			}
		}
	}

	/**
	 * The direction value is passed through unchanged, as in fireEndTransfer.
	 */
	public void fireStartTransfer(int direction) {
		WebdavsEventListener listener = eventListener;
		if (listener != null) {
			WebdavsStartTransferEvent e = new WebdavsStartTransferEvent(this);
			e.direction = direction;
			try {
				listener.startTransfer(e);
			} catch (Throwable e1) {
				TelteTixException ex1 = new TelteTixException(
					e1,
					-1,
					"External application error: " + e1.getMessage()
				);
				WebdavsErrorEvent ee = new WebdavsErrorEvent(this);
				ee.errorCode = ex1.errorCode;
				ee.description = ex1.getMessage();
				listener.error(ee);
				core.reportError((Exception) ex1);
			}
		}
	}

	/**
	 * The HTTP version, status code and description are copied into one status event.
	 */
	public void fireStatus(String httpVersion, int statusCode, String description) {
		WebdavsEventListener listener = eventListener;
		if (listener != null) {
			WebdavsStatusEvent e = new WebdavsStatusEvent(this);
			e.HTTPVersion = httpVersion;
			e.statusCode = statusCode;
			e.description = description;
			try {
				listener.status(e);
			} catch (Throwable e1) {
				TelteTixException ex1 = new TelteTixException(
					e1,
					-1,
					"External application error: " + e1.getMessage()
				);
				WebdavsErrorEvent ee = new WebdavsErrorEvent(this);
				ee.errorCode = ex1.errorCode;
				ee.description = ex1.getMessage();
				listener.error(ee);
				core.reportError((Exception) ex1);
			}
		}
	}

	/**
	 * The byte count, percentage and text array are placed in the event as given; the array is not
	 * copied here.
	 */
	public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
		WebdavsEventListener listener = eventListener;
		if (listener != null) {
			WebdavsTransferEvent e = new WebdavsTransferEvent(this);
			e.direction = direction;
			e.bytesTransferred = bytesTransferred;
			e.percentDone = percentDone;
			e.text = text;
			try {
				listener.transfer(e);
			} catch (Throwable e1) {
				TelteTixException ex1 = new TelteTixException(
					e1,
					-1,
					"External application error: " + e1.getMessage()
				);
				WebdavsErrorEvent ee = new WebdavsErrorEvent(this);
				ee.errorCode = ex1.errorCode;
				ee.description = ex1.getMessage();
				listener.error(ee);
				core.reportError((Exception) ex1);
			}
		}
	}

	/**
	 * Only one listener is held, so adding replaces any earlier one without throwing, even though
	 * TooManyListenersException is declared.
	 */
	public synchronized void addWebdavsEventListener(WebdavsEventListener l) throws TooManyListenersException {
		eventListener = l;
	}

	/**
	 * Clears the field only when the same instance is passed; removing any other listener changes
	 * nothing.
	 */
	public synchronized void removeWebdavsEventListener(WebdavsEventListener l) {
		if (eventListener == l)
			eventListener = null;
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError so the lookup can sit
	 * inside an expression. That Error is not caught by the TelteTixException handlers and reaches
	 * the caller.
	 */
	public static Class classForName(String paramString) {
    try {
      return Class.forName(paramString);
    } catch (ClassNotFoundException localClassNotFoundException) {
      // The new Error keeps only the message of the ClassNotFoundException.
      throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
    }
  }

}
