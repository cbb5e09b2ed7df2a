package elvovo;

import EvnoTo.ByteConstants;
import EvnoTo.Dispatcher;
import EvnoTo.FirewallSettings;
import EvnoTo.HttpConnection;
import EvnoTo.TelteTixException;
import EvnoTo.PopConnection;
import EvnoTo.PopEventListener;
import EvnoTo.ProxySettings;
import EvnoTo.RecordingSession;
import EvnoTo.SSLFirewallControl;
import EvnoTo.StoredCertificate;
import EvnoTo.StringUtil;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Wraps a PopConnection engine: properties forward to engine setters or fields, and
 * TelteTixException is rethrown as ElvoVoException, while other exceptions pass through
 * unwrapped. The class is itself the engine's PopEventListener, and each fire method forwards to
 * at most one RestsEventListener. eventListener is transient, so it is not kept by serialization.
 */
public class Rests implements PopEventListener, Serializable {
	private transient String cachedString = null;
	/**
	 * Values accepted by setAuthScheme; the constructor default 0 is authBasic.
	 */
	public static final int authBasic = 0;

	public static final int authDigest = 1;

	public static final int authProprietary = 2;

	public static final int authNone = 3;

	public static final int authNtlm = 4;

	public static final int authNegotiate = 5;

	/**
	 * Values for followRedirects; the constructor default 0 is frNever.
	 */
	public static final int frNever = 0;

	public static final int frAlways = 1;

	public static final int frSameScheme = 2;

	private transient PopConnection engine = null;

	private transient RestsEventListener eventListener = null;



	/**
	 * Creates a new Rests object with default settings.
	 */
	public Rests() {
		// Defaults are applied while the engine's initializing flag is set. The flag is cleared
		// after the try/catch, so it is reset even when a setter throws TelteTixException; that
		// exception is discarded and the defaults after the failing setter are not applied.
		// authScheme 0 is authBasic, followRedirects 0 is frNever, and the timeout is 60 seconds.
		try {
			this.engine = new PopConnection(this, this);
			// the engine is flagged as initializing while the defaults are applied
			((ByteConstants) engine).initializing = true;
			engine.setGuiAvailable(Beans.isGuiAvailable());
      engine.setAccept("");
      engine.setAuthScheme(0);
      engine.setBuildDOM(true);
      ((HttpConnection) engine).followRedirects = 0;
      engine.setLocalFile("");
      engine.setPassword("");
      engine.setTimeout(60);
      engine.setTransferredDataLimit(0L);
      engine.setURL("");
      engine.setUser("");
      engine.setBuildDom(true);
      engine.redirectUrl = "";
      engine.setXPath("");

		} catch (TelteTixException e) {
		}
		((ByteConstants) engine).initializing = false;
	}

	/**
	 * Specifies the Accept HTTP header.
	 * 
	 * This property contains the Accept request header.
	 */
	public String getAccept() {
		return engine.accept;
	}

	/**
	 * Specifies the Accept HTTP header.
	 * 
	 * This property contains the Accept request header.
	 */
	public void setAccept(String val) throws ElvoVoException {
		try {
			engine.setAccept(val);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * The authentication scheme.
	 * 
	 * This property specifies which HTTP authentication scheme should be
	 * employed when a request for authentication is received.
	 */
	public int getAuthScheme() {
		return engine.getAuthScheme();
	}

	/**
	 * The authentication scheme.
	 * 
	 * This property specifies which HTTP authentication scheme should be
	 * employed when a request for authentication is received.
	 */
	public void setAuthScheme(int val) throws ElvoVoException {
		try {
			engine.setAuthScheme(val);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Whether to convert returned data to a DOM object.
	 */
	public boolean isBuildDOM() {
		return engine.isBuildDOM();
	}

	/**
	 * Whether to convert returned data to a DOM object.
	 */
	public void setBuildDOM(boolean val) throws ElvoVoException {
		try {
			engine.setBuildDOM(val);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Whether the user agent is connected.
	 * 
	 * This property signifies whether the user agent is connected to the server
	 * or not.
	 */
	public boolean isConnected() {
		return engine.isConnected();
	}

	/**
	 * Whether the user agent is connected.
	 * 
	 * This property signifies whether the user agent is connected to the server
	 * or not.
	 */
	public void setConnected(boolean val) throws ElvoVoException {
		try {
			engine.setConnected(val);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Specifies the MIME type of the content being uploaded.
	 * 
	 * This property is used to give a hint to the server on the MIME type of
	 * the content being uploaded. Example MIME types include text/xml,
	 * application/pdf, etc.
	 */
	public String getContentType() {
		return engine.getContentType();
	}

	/**
	 * Specifies the MIME type of the content being uploaded.
	 * 
	 * This property is used to give a hint to the server on the MIME type of
	 * the content being uploaded. Example MIME types include text/xml,
	 * application/pdf, etc.
	 */
	public void setContentType(String val) throws ElvoVoException {
		try {
			engine.setContentType(val);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Collection of cookies tracked by the component.
	 * 
	 * This property contains the collection of cookies currently being tracked
	 * by the Rests component.
	 */
	public HTTPCookieList getCookies() {
		// Each call wraps engine.cookies in a new HTTPCookieList.
		return new HTTPCookieList(engine.cookies, false);
	}

	/**
	 * A set of properties related to firewall access.
	 */
	public Firewall getFirewall() {
		FirewallSettings val = ((SSLFirewallControl) engine).firewall;
		// A new Firewall wrapper is built on every call; null is returned when the engine holds no
		// settings.
		return val != null ? new Firewall(val) : null;
	}

	/**
	 * A set of properties related to firewall access.
	 */
	public void setFirewall(Firewall val) throws ElvoVoException {
		try {
			// Passing null hands null to the engine instead of the delegate.
			engine.setFirewall(val != null ? val.delegate : null);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * When to follow redirects.
	 * 
	 * One of frNever, frAlways or frSameScheme.
	 */
	public int getFollowRedirects() {
		return ((HttpConnection) engine).followRedirects;
	}

	/**
	 * When to follow redirects.
	 * 
	 * One of frNever, frAlways or frSameScheme.
	 */
	public void setFollowRedirects(int val) throws ElvoVoException {
		try {
			((HttpConnection) engine).followRedirects = val;
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Specifies the From HTTP header.
	 * 
	 * This property is used to specify the From HTTP request header. If a
	 * value is set for this property, the header is sent on requests.
	 */
	public String getFrom() {
		return engine.from;
	}

	/**
	 * Specifies the From HTTP header.
	 * 
	 * This property is used to specify the From HTTP request header. If a
	 * value is set for this property, the header is sent on requests.
	 */
	public void setFrom(String val) throws ElvoVoException {
		try {
			engine.setFrom(val);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * The custom HTTP method string to use on requests.
	 */
	public String getHTTPMethod() {
		return engine.httpMethod;
	}

	/**
	 * The custom HTTP method string to use on requests.
	 */
	public void setHTTPMethod(String val) throws ElvoVoException {
		try {
			engine.setHTTPMethod(val);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Whether the component is waiting for input.
	 * 
	 * This property shows the current status of the component.
	 */
	public boolean isIdle() {
		return engine.isIdle();
	}

	/**
	 * Specifies the IfModifiedSince HTTP header.
	 * 
	 * This property is used to specify the IfModifiedSince HTTP request header.
	 */
	public String getIfModifiedSince() {
		return engine.ifModifiedSince;
	}

	/**
	 * Specifies the IfModifiedSince HTTP header.
	 * 
	 * This property is used to specify the IfModifiedSince HTTP request header.
	 */
	public void setIfModifiedSince(String val) throws ElvoVoException {
		try {
			engine.setIfModifiedSince(val);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * A local file containing the user data.
	 * 
	 * When uploading data this property can be set to indicate a local file to
	 * post data.
	 */
	public String getLocalFile() {
		return engine.getLocalFile();
	}

	/**
	 * A local file containing the user data.
	 * 
	 * When uploading data this property can be set to indicate a local file to
	 * post data.
	 */
	public void setLocalFile(String val) throws ElvoVoException {
		try {
			engine.setLocalFile(val);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * The name of the local host or user-assigned IP interface through which
	 * connections are initiated or accepted.
	 */
	public String getLocalHost() {
		return engine.getLocalHost();
	}

	/**
	 * The name of the local host or user-assigned IP interface through which
	 * connections are initiated or accepted.
	 */
	public void setLocalHost(String val) throws ElvoVoException {
		try {
			engine.setLocalHost(val);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * The XML namespaces in use.
	 * 
	 * This property is a list of XML namespaces in use.
	 */
	public XMLNamespaceList getNamespaces() {
		return new XMLNamespaceList(engine.sendSocks4Connect(), true);
	}

	/**
	 * Other headers as determined by the user (optional).
	 * 
	 * This property includes other headers as determined by the user. The use
	 * of this property is optional.
	 */
	public String getOtherHeaders() {
		return engine.getOtherHeaders();
	}

	/**
	 * Other headers as determined by the user (optional).
	 * 
	 * This property includes other headers as determined by the user. The use
	 * of this property is optional.
	 */
	public void setOtherHeaders(String val) throws ElvoVoException {
		try {
			engine.setOtherHeaders(val);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * A collection containing headers received from the server.
	 * 
	 * This property contains the headers as received from the server.
	 */
	public HeaderList getParsedHeaders() {
		return new HeaderList(engine.responseHeaders, true);
	}

	/**
	 * Specifies a password if authentication is desired.
	 * 
	 * This property contains the password to be sent along with the User in
	 * order for the server to authenticate the sender.
	 */
	public String getPassword() {
		return engine.getPassword();
	}

	/**
	 * Specifies a password if authentication is desired.
	 * 
	 * This property contains the password to be sent along with the User in
	 * order for the server to authenticate the sender.
	 */
	public void setPassword(String val) throws ElvoVoException {
		try {
			engine.setPassword(val);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * The data to be sent by PUT or POST methods.
	 */
	public byte[] getPostData() {
		// Returns engine.postData itself with no copy made here, so changing the returned array
		// changes the engine's data.
		return engine.postData;
	}

	/**
	 * The data to be sent by PUT or POST methods.
	 */
	public void setPostData(byte[] val) throws ElvoVoException {
		try {
			// The array is cloned, so changes the caller makes afterwards do not reach the request
			// body; null is passed through as null.
			engine.setPostData(val != null ? val.clone() : null);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * A set of properties related to proxy access.
	 */
	public Proxy getProxy() {
		ProxySettings val = engine.proxy;
		// A new Proxy wrapper is built on every call; null is returned when the engine holds no
		// settings.
		return val != null ? new Proxy(val) : null;
	}

	/**
	 * A set of properties related to proxy access.
	 */
	public void setProxy(Proxy val) throws ElvoVoException {
		try {
			// Passing null sets engine.proxy to null.
			engine.proxy = val != null ? val.settings : null;
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Specifies the Referer HTTP header.
	 * 
	 * This property is used to specify the Referer HTTP request header. If a
	 * value is set for this property, the header is sent on requests.
	 */
	public String getReferer() {
		return engine.referer;
	}

	/**
	 * Specifies the Referer HTTP header.
	 * 
	 * This property is used to specify the Referer HTTP request header. If a
	 * value is set for this property, the header is sent on requests.
	 */
	public void setReferer(String val) throws ElvoVoException {
		try {
			engine.setReferer(val);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * The certificate to accept if the server specifies an invalid certificate.
	 * 
	 * This property specifies the certificate that should be accepted by the
	 * component if the certificate presented by the connecting server is
	 * invalid.
	 */
	public Certificate getSSLAcceptServerCert() {
		StoredCertificate val = ((SSLFirewallControl) engine).clientCertificate;
		// A new Certificate wrapper is built on every call; null when the field is unset.
		return val != null ? new Certificate(val) : null;
	}

	/**
	 * The certificate to accept if the server specifies an invalid certificate.
	 * 
	 * This property specifies the certificate that should be accepted by the
	 * component if the certificate presented by the connecting server is
	 * invalid.
	 */
	public void setSSLAcceptServerCert(Certificate val) throws ElvoVoException {
		try {
			((SSLFirewallControl) engine).clientCertificate = val != null ? val.core : null;
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * The certificate used for client authentication.
	 */
	public Certificate getSSLCert() {
		StoredCertificate val = engine.getSSLCert();
		// A new Certificate wrapper is built on every call; null when the engine has none.
		return val != null ? new Certificate(val) : null;
	}

	/**
	 * The certificate used for client authentication.
	 */
	public void setSSLCert(Certificate val) throws ElvoVoException {
		try {
			// Passing null hands null to the engine.
			engine.setSSLCert(val != null ? val.core : null);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * After a successful connection this property contains the certificate
	 * received during connection negotiation.
	 */
	public Certificate getSSLServerCert() {
		StoredCertificate val = engine.getSSLServerCert();
		// Null until the engine holds a server certificate.
		return val != null ? new Certificate(val) : null;
	}

	/**
	 * The status string received with the response.
	 * 
	 * The status string that the server sent along with the status code.
	 */
	public String getStatusLine() {
		return engine.statusLine;
	}

	/**
	 * A timeout for the component.
	 * 
	 * If the timeout period (in seconds) elapses before the component completes
	 * an operation, the component returns control to the application.
	 */
	public int getTimeout() {
		// Reads timeoutSetting directly, while setTimeout goes through engine.setTimeout.
		return ((RecordingSession) engine).timeoutSetting;
	}

	/**
	 * A timeout for the component.
	 * 
	 * If the timeout period (in seconds) elapses before the component completes
	 * an operation, the component returns control to the application.
	 */
	public void setTimeout(int val) throws ElvoVoException {
		try {
			engine.setTimeout(val);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * A copy of the data transferred between client and server.
	 */
	public byte[] getTransferredData() {
		return engine.getTransferredData();
	}

	/**
	 * The maximum number of bytes to be received from the server.
	 */
	public long getTransferredDataLimit() {
		return engine.maxTransferredData;
	}

	/**
	 * The maximum number of bytes to be received from the server.
	 */
	public void setTransferredDataLimit(long val) throws ElvoVoException {
		try {
			engine.setTransferredDataLimit(val);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Headers transferred between client and server.
	 * 
	 * This property contains a copy of all headers transferred between the
	 * client and the server.
	 */
	public String getTransferredHeaders() {
		return engine.getTransferredHeaders();
	}

	/**
	 * The full URL of the resource.
	 * 
	 * This property includes the full URL of the resource.
	 */
	public String getURL() {
		// Reads fullUrl directly, while setURL goes through engine.setURL.
		return ((HttpConnection) engine).fullUrl;
	}

	/**
	 * The full URL of the resource.
	 * 
	 * This property includes the full URL of the resource.
	 */
	public void setURL(String val) throws ElvoVoException {
		try {
			engine.setURL(val);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Specifies a user name if authentication is desired.
	 * 
	 * This property contains the name of the user when authentication is
	 * required by a server.
	 */
	public String getUser() {
		return engine.getUser();
	}

	/**
	 * Specifies a user name if authentication is desired.
	 * 
	 * This property contains the name of the user when authentication is
	 * required by a server.
	 */
	public void setUser(String val) throws ElvoVoException {
		try {
			engine.setUser(val);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * Validate data/ignore format (XML).
	 */
	public boolean isValidate() {
		return engine.sendHttpConnect();
	}

	/**
	 * Validate data/ignore format (XML).
	 */
	public void setValidate(boolean val) throws ElvoVoException {
		try {
			engine.setBuildDom(val);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * The attributes of the current element.
	 */
	public XMLAttributeList getXAttributes() {
		return new XMLAttributeList(engine.getChildElements(), true);
	}

	/**
	 * The children of the current element.
	 * 
	 * This property is a list of child elements.
	 */
	public XMLElementList getXChildren() {
		return new XMLElementList(engine.resetDecompression(), true);
	}

	/**
	 * The current element.
	 */
	public String getXElement() {
		return engine.handleRedirect();
	}

	/**
	 * The current path for error correction.
	 */
	public String getXErrorPath() {
		return engine.redirectUrl;
	}

	/**
	 * The current path for error correction.
	 */
	public void setXErrorPath(String val) throws ElvoVoException {
		try {
			engine.redirectUrl = val;
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * The namespace of the current element or attribute.
	 */
	public String getXNamespace() {
		return engine.getAttribute();
	}

	/**
	 * The parent of the current element.
	 * 
	 * This property contains the parent element of the current element.
	 */
	public String getXParent() {
		return engine.buildAuthorization();
	}

	/**
	 * The current path used by the component to perform various functions.
	 */
	public String getXPath() {
		return engine.getXPath();
	}

	/**
	 * The current path used by the component to perform various functions.
	 */
	public void setXPath(String val) throws ElvoVoException {
		try {
			engine.setXPath(val);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	/**
	 * The prefix of the current element.
	 */
	public String getXPrefix() {
		return engine.buildProxyAuthorization();
	}

	/**
	 * The subtree and contents of the current element.
	 */
	public String getXSubTree() {
		return engine.getContent();
	}

	/**
	 * The text for the current element.
	 */
	public String getXText() {
		return engine.getText();
	}

	/**
	 * The data to be sent by PUT or POST methods, taken from a range of the
	 * given array.
	 */
	public void setPostData(byte[] value, int offset, int length)
			throws ElvoVoException {
		try {
			// Only the range from offset for length bytes is passed to the engine. Example: offset
			// 2 and length 3 on a 10-byte array posts bytes 2, 3 and 4.
			engine.setPostData(StringUtil.slice(value, offset, length));
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	public void setPostData(String value) throws ElvoVoException {
		try {
			// getBytes() with no argument encodes with the platform default charset, so non-ASCII
			// text can give different bytes on different hosts. A null value throws
			// NullPointerException, which is not wrapped in ElvoVoException.
			engine.setPostData(value.getBytes());
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}

	//The following methods are used to handle the runtime license
		
	private String runtimeLicense = null;
	private boolean licenseChecked = false;
	public static Class ownerClass;
	
	public String getRuntimeLicense() {
		// Only a non-empty cached value returns early; a null or empty field triggers a new lookup
		// on every call.
		if (runtimeLicense != null && runtimeLicense.length() > 0)
			return runtimeLicense;
		try {
			// ownerClass is static, so it is filled on first use and shared by every instance. Any
			// exception from the lookup is dropped here, and a null result is returned to the
			// caller as "".
			runtimeLicense = Dispatcher.lookupRuntimeLicense(34, ownerClass == null ? (ownerClass = classForName("elvovo.Rests")) : ownerClass, new int[1]);
		} catch (Exception ex) {	
		}
		if (runtimeLicense == null)
			return "";
		return runtimeLicense;
	}
	
	public void setRuntimeLicense(String rtL) {
		if (rtL != null && rtL.length() > 0)
			runtimeLicense = rtL;
		// "-" is non-empty, so the line above has just stored it; this resets the field to null so
		// the next getRuntimeLicense performs a fresh lookup. Null or empty input leaves the
		// current value untouched.
		if ("-".equals(rtL))
			runtimeLicense = null;
	}
	
	//end of runtime license methods	


	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}

	/**
	 * The value is discarded; getAbout always returns the text from AboutPropertyEditor.
	 */
	public void setAbout(String s) {
	}


	/**
	 * Adds a cookie to be sent with requests.
	 */
	public void addCookie(String Name, String Value) throws ElvoVoException {
		try {
// The license is verified once per instance, on the first call to any of the operation methods;
// property getters and setters never check it. The runtimeLicense field is passed as it stands, so
// it is null unless setRuntimeLicense or getRuntimeLicense has filled it. If verifyLicense throws,
// licenseChecked stays false and the next operation verifies again. A license set after the first
// successful check is never verified.
if (!licenseChecked ) {
	Dispatcher.verifyLicense(34, ownerClass == null ? (ownerClass = classForName("elvovo.Rests")) : ownerClass, runtimeLicense);
	licenseChecked = true;
}
			engine.addCookie(Name, Value);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}



	/**
	 * Retrieves an attribute of the current element.
	 */
	public String attr(String ID) throws ElvoVoException {
		try {
if (!licenseChecked ) {
	Dispatcher.verifyLicense(34, ownerClass == null ? (ownerClass = classForName("elvovo.Rests")) : ownerClass, runtimeLicense);
	licenseChecked = true;
}
			return engine.query(ID);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}



	/**
	 * Sets or retrieves a configuration setting.
	 */
	public String config(String SettingName) throws ElvoVoException {
		try {
if (!licenseChecked ) {
	Dispatcher.verifyLicense(34, ownerClass == null ? (ownerClass = classForName("elvovo.Rests")) : ownerClass, runtimeLicense);
	licenseChecked = true;
}
			return engine.config(SettingName);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}



	/**
	 * Builds and sends the DELETE method to the server.
	 * 
	 * @param URL The resource to be deleted
	 */
	public void delete(String URL) throws ElvoVoException {
		try {
if (!licenseChecked ) {
	Dispatcher.verifyLicense(34, ownerClass == null ? (ownerClass = classForName("elvovo.Rests")) : ownerClass, runtimeLicense);
	licenseChecked = true;
}
			engine.delete(URL);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}



	/**
	 * Processes events from the internal message and connection queues.
	 */
	public void doEvents() throws ElvoVoException {
		try {
if (!licenseChecked ) {
	Dispatcher.verifyLicense(34, ownerClass == null ? (ownerClass = classForName("elvovo.Rests")) : ownerClass, runtimeLicense);
	licenseChecked = true;
}
			engine.doEvents();
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}



	/**
	 * Builds and sends the GET method to the server.
	 * 
	 * @param URL The resource to be requested
	 */
	public void get(String URL) throws ElvoVoException {
		try {
if (!licenseChecked ) {
	Dispatcher.verifyLicense(34, ownerClass == null ? (ownerClass = classForName("elvovo.Rests")) : ownerClass, runtimeLicense);
	licenseChecked = true;
}
			engine.getResource(URL);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}



	/**
	 * Interrupts the current method.
	 */
	public void interrupt() throws ElvoVoException {
		try {
if (!licenseChecked ) {
	Dispatcher.verifyLicense(34, ownerClass == null ? (ownerClass = classForName("elvovo.Rests")) : ownerClass, runtimeLicense);
	licenseChecked = true;
}
			engine.interrupt();
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}



	/**
	 * Builds and sends the POST method to the server.
	 * 
	 * @param URL The resource to be posted
	 */
	public void post(String URL) throws ElvoVoException {
		try {
if (!licenseChecked ) {
	Dispatcher.verifyLicense(34, ownerClass == null ? (ownerClass = classForName("elvovo.Rests")) : ownerClass, runtimeLicense);
	licenseChecked = true;
}
			engine.post(URL);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}



	/**
	 * Builds and sends the PUT method to the server.
	 * 
	 * @param URL The resource to be put
	 */
	public void put(String URL) throws ElvoVoException {
		try {
if (!licenseChecked ) {
	Dispatcher.verifyLicense(34, ownerClass == null ? (ownerClass = classForName("elvovo.Rests")) : ownerClass, runtimeLicense);
	licenseChecked = true;
}
			engine.put(URL);
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}



	/**
	 * Resets the component to its initial state.
	 */
	public void reset() throws ElvoVoException {
		try {
if (!licenseChecked ) {
	Dispatcher.verifyLicense(34, ownerClass == null ? (ownerClass = classForName("elvovo.Rests")) : ownerClass, runtimeLicense);
	licenseChecked = true;
}
			engine.reset();
		} catch (TelteTixException e) {
			throw new ElvoVoException(e);
		}
	}


	/**
	 * Serialization hook; writes nothing.
	 */
	public void writeObject(ObjectOutputStream oos) throws IOException {
	}
	/**
	 * Serialization hook; reads nothing.
	 */
	public void readObject(ObjectInputStream ois)
         throws IOException, ClassNotFoundException {
	}

	public void fireCharacters(

	byte[] text) {
		// With no listener no event object is built and nothing is reported, not even to the
		// engine.
		RestsEventListener listener = eventListener;
		if (listener == null)
			return;
		RestsCharactersEvent es = new RestsCharactersEvent(this);
		es.text = text;
		try {
			listener.characters(es);
		}
		catch (Throwable t) {
			// Any Throwable from the listener, Errors included, is wrapped with code -1, passed to
			// the same listener's error handler, then handed to engine.reportError; it is not
			// rethrown. If the error handler itself throws, that Throwable leaves this method
			// before reportError runs. The other fire methods below follow the same pattern.
			TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
			RestsErrorEvent ee = new RestsErrorEvent(this);
			ee.errorCode = e.errorCode;
			ee.description = e.getMessage();
			listener.error(ee);
			engine.reportError(e);
		}
	}

	public void fireComment(

	String text) {
		RestsEventListener listener = eventListener;
		if (listener == null)
			return;
		RestsCommentEvent es = new RestsCommentEvent(this);
		es.text = text;
		try {
			listener.comment(es);
		}
		catch (Throwable t) {
			TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
			RestsErrorEvent ee = new RestsErrorEvent(this);
			ee.errorCode = e.errorCode;
			ee.description = e.getMessage();
			listener.error(ee);
			engine.reportError(e);
		}
	}

	public void fireConnected(

	int statusCode, String description) {
		RestsEventListener listener = eventListener;
		if (listener == null)
			return;
		RestsConnectedEvent es = new RestsConnectedEvent(this);
		es.statusCode = statusCode;
		es.description = description;
		try {
			listener.connected(es);
		}
		catch (Throwable t) {
			TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
			RestsErrorEvent ee = new RestsErrorEvent(this);
			ee.errorCode = e.errorCode;
			ee.description = e.getMessage();
			listener.error(ee);
			engine.reportError(e);
		}
	}

	public void fireConnectionStatus(

	String connectionEvent, int statusCode, String description) {
		RestsEventListener listener = eventListener;
		if (listener == null)
			return;
		RestsConnectionStatusEvent es = new RestsConnectionStatusEvent(this);
		es.connectionEvent = connectionEvent;
		es.statusCode = statusCode;
		es.description = description;
		try {
			listener.connectionStatus(es);
		}
		catch (Throwable t) {
			TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
			RestsErrorEvent ee = new RestsErrorEvent(this);
			ee.errorCode = e.errorCode;
			ee.description = e.getMessage();
			listener.error(ee);
			engine.reportError(e);
		}
	}

	public void fireDisconnected(

	int statusCode, String description) {
		RestsEventListener listener = eventListener;
		if (listener == null)
			return;
		RestsDisconnectedEvent es = new RestsDisconnectedEvent(this);
		es.statusCode = statusCode;
		es.description = description;
		try {
			listener.disconnected(es);
		}
		catch (Throwable t) {
			TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
			RestsErrorEvent ee = new RestsErrorEvent(this);
			ee.errorCode = e.errorCode;
			ee.description = e.getMessage();
			listener.error(ee);
			engine.reportError(e);
		}
	}

	public void fireEndElement(

	String namespace, String element, String QName, boolean isEmpty) {
		RestsEventListener listener = eventListener;
		if (listener == null)
			return;
		RestsEndElementEvent es = new RestsEndElementEvent(this);
		es.namespace = namespace;
		es.element = element;
		es.QName = QName;
		es.isEmpty = isEmpty;
		try {
			listener.endElement(es);
		}
		catch (Throwable t) {
			TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
			RestsErrorEvent ee = new RestsErrorEvent(this);
			ee.errorCode = e.errorCode;
			ee.description = e.getMessage();
			listener.error(ee);
			engine.reportError(e);
		}
	}

	public void fireEndPrefixMapping(

	String prefix) {
		RestsEventListener listener = eventListener;
		if (listener == null)
			return;
		RestsEndPrefixMappingEvent es = new RestsEndPrefixMappingEvent(this);
		es.prefix = prefix;
		try {
			listener.endPrefixMapping(es);
		}
		catch (Throwable t) {
			TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
			RestsErrorEvent ee = new RestsErrorEvent(this);
			ee.errorCode = e.errorCode;
			ee.description = e.getMessage();
			listener.error(ee);
			engine.reportError(e);
		}
	}

	public void fireError(int errorCode,String description)
	{
		RestsEventListener listener = eventListener;
		if (listener == null)
			return;
		RestsErrorEvent ee = new RestsErrorEvent(this);
		ee.errorCode = errorCode;
		ee.description = description;
		try {
			listener.error(ee);
		}
		catch (Throwable t) {
			// A failure inside the error handler goes only to engine.reportError, never back to
			// eventListener.error, so a failing error handler cannot call itself again.
			TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
			engine.reportError(e);
		}
	}

	public void fireEvalEntity(

	String entity, String[] value) {
		RestsEventListener listener = eventListener;
		if (listener == null)
			return;
		RestsEvalEntityEvent es = new RestsEvalEntityEvent(this);
		es.entity = entity;
		// value must hold at least one element, or this throws ArrayIndexOutOfBoundsException. It
		// is an in/out parameter: whatever the listener leaves in es.value is copied back into
		// value[0].
		es.value = value[0];
		try {
			listener.evalEntity(es);
		}
		catch (Throwable t) {
			TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
			RestsErrorEvent ee = new RestsErrorEvent(this);
			ee.errorCode = e.errorCode;
			ee.description = e.getMessage();
			listener.error(ee);
			engine.reportError(e);
		}
		// Runs after the catch as well, so a value the listener set before throwing is still
		// returned. With no listener the method returns early and value[0] keeps what the caller
		// passed.
		value[0] = es.value;
	}

	public void fireHeader(

	String field, String value) {
		RestsEventListener listener = eventListener;
		if (listener == null)
			return;
		RestsHeaderEvent es = new RestsHeaderEvent(this);
		es.field = field;
		es.value = value;
		try {
			listener.header(es);
		}
		catch (Throwable t) {
			TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
			RestsErrorEvent ee = new RestsErrorEvent(this);
			ee.errorCode = e.errorCode;
			ee.description = e.getMessage();
			listener.error(ee);
			engine.reportError(e);
		}
	}

	public void fireIgnorableWhitespace(

	String text) {
		RestsEventListener listener = eventListener;
		if (listener == null)
			return;
		RestsIgnorableWhitespaceEvent es = new RestsIgnorableWhitespaceEvent(this);
		es.text = text;
		try {
			listener.ignorableWhitespace(es);
		}
		catch (Throwable t) {
			TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
			RestsErrorEvent ee = new RestsErrorEvent(this);
			ee.errorCode = e.errorCode;
			ee.description = e.getMessage();
			listener.error(ee);
			engine.reportError(e);
		}
	}

	public void fireMeta(

	String text) {
		RestsEventListener listener = eventListener;
		if (listener == null)
			return;
		RestsMetaEvent es = new RestsMetaEvent(this);
		es.text = text;
		try {
			listener.meta(es);
		}
		catch (Throwable t) {
			TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
			RestsErrorEvent ee = new RestsErrorEvent(this);
			ee.errorCode = e.errorCode;
			ee.description = e.getMessage();
			listener.error(ee);
			engine.reportError(e);
		}
	}

	public void firePI(

	String text) {
		RestsEventListener listener = eventListener;
		if (listener == null)
			return;
		RestsPIEvent es = new RestsPIEvent(this);
		es.text = text;
		try {
			listener.PI(es);
		}
		catch (Throwable t) {
			TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
			RestsErrorEvent ee = new RestsErrorEvent(this);
			ee.errorCode = e.errorCode;
			ee.description = e.getMessage();
			listener.error(ee);
			engine.reportError(e);
		}
	}

	public void fireRedirect(

	String location, boolean[] accept) {
		RestsEventListener listener = eventListener;
		if (listener == null)
			return;
		RestsRedirectEvent es = new RestsRedirectEvent(this);
		es.location = location;
		// accept must hold at least one element. The caller's choice is the starting value the
		// listener sees and may change.
		es.accept = accept[0];
		try {
			listener.redirect(es);
		}
		catch (Throwable t) {
			TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
			RestsErrorEvent ee = new RestsErrorEvent(this);
			ee.errorCode = e.errorCode;
			ee.description = e.getMessage();
			listener.error(ee);
			engine.reportError(e);
		}
		// Written back even when the listener threw. With no listener the method returns early and
		// accept[0] keeps the caller's value.
		accept[0] = es.accept;
	}

	public void fireSetCookie(

	String name, String value, String expires, String domain, String path, boolean secure) {
		RestsEventListener listener = eventListener;
		if (listener == null)
			return;
		RestsSetCookieEvent es = new RestsSetCookieEvent(this);
		es.name = name;
		es.value = value;
		es.expires = expires;
		es.domain = domain;
		es.path = path;
		es.secure = secure;
		try {
			listener.setCookie(es);
		}
		catch (Throwable t) {
			TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
			RestsErrorEvent ee = new RestsErrorEvent(this);
			ee.errorCode = e.errorCode;
			ee.description = e.getMessage();
			listener.error(ee);
			engine.reportError(e);
		}
	}

	public void fireSpecialSection(

	String sectionId, String text) {
		RestsEventListener listener = eventListener;
		if (listener == null)
			return;
		RestsSpecialSectionEvent es = new RestsSpecialSectionEvent(this);
		es.sectionId = sectionId;
		es.text = text;
		try {
			listener.specialSection(es);
		}
		catch (Throwable t) {
			TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
			RestsErrorEvent ee = new RestsErrorEvent(this);
			ee.errorCode = e.errorCode;
			ee.description = e.getMessage();
			listener.error(ee);
			engine.reportError(e);
		}
	}

	public void fireSSLServerAuthentication(

	byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
		RestsEventListener listener = eventListener;
		if (listener == null)
			return;
		RestsSSLServerAuthenticationEvent es = new RestsSSLServerAuthenticationEvent(this);
		es.certEncoded = certEncoded;
		es.certSubject = certSubject;
		es.certIssuer = certIssuer;
		es.status = status;
		// accept is in/out as in fireRedirect; accept must hold at least one element.
		es.accept = accept[0];
		try {
			listener.SSLServerAuthentication(es);
		}
		catch (Throwable t) {
			TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
			RestsErrorEvent ee = new RestsErrorEvent(this);
			ee.errorCode = e.errorCode;
			ee.description = e.getMessage();
			listener.error(ee);
			engine.reportError(e);
		}
		// Written back even when the listener threw; with no listener accept[0] is left as passed
		// in.
		accept[0] = es.accept;
	}

	public void fireSSLStatus(

	String message) {
		RestsEventListener listener = eventListener;
		if (listener == null)
			return;
		RestsSSLStatusEvent es = new RestsSSLStatusEvent(this);
		es.message = message;
		try {
			listener.SSLStatus(es);
		}
		catch (Throwable t) {
			TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
			RestsErrorEvent ee = new RestsErrorEvent(this);
			ee.errorCode = e.errorCode;
			ee.description = e.getMessage();
			listener.error(ee);
			engine.reportError(e);
		}
	}

	public void fireStartElement(

	String namespace, String element, String QName, boolean isEmpty) {
		RestsEventListener listener = eventListener;
		if (listener == null)
			return;
		RestsStartElementEvent es = new RestsStartElementEvent(this);
		es.namespace = namespace;
		es.element = element;
		es.QName = QName;
		es.isEmpty = isEmpty;
		try {
			listener.startElement(es);
		}
		catch (Throwable t) {
			TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
			RestsErrorEvent ee = new RestsErrorEvent(this);
			ee.errorCode = e.errorCode;
			ee.description = e.getMessage();
			listener.error(ee);
			engine.reportError(e);
		}
	}

	public void fireStartPrefixMapping(

	String prefix, String URI) {
		RestsEventListener listener = eventListener;
		if (listener == null)
			return;
		RestsStartPrefixMappingEvent es = new RestsStartPrefixMappingEvent(this);
		es.prefix = prefix;
		es.URI = URI;
		try {
			listener.startPrefixMapping(es);
		}
		catch (Throwable t) {
			TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
			RestsErrorEvent ee = new RestsErrorEvent(this);
			ee.errorCode = e.errorCode;
			ee.description = e.getMessage();
			listener.error(ee);
			engine.reportError(e);
		}
	}

	public void fireStatus(

	String HTTPVersion, int statusCode, String description) {
		RestsEventListener listener = eventListener;
		if (listener == null)
			return;
		RestsStatusEvent es = new RestsStatusEvent(this);
		es.HTTPVersion = HTTPVersion;
		es.statusCode = statusCode;
		es.description = description;
		try {
			listener.status(es);
		}
		catch (Throwable t) {
			TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
			RestsErrorEvent ee = new RestsErrorEvent(this);
			ee.errorCode = e.errorCode;
			ee.description = e.getMessage();
			listener.error(ee);
			engine.reportError(e);
		}
	}




	public synchronized void addRestsEventListener(RestsEventListener l) 

		throws TooManyListenersException {
		// Only one listener is held; adding another replaces the previous one.
		// TooManyListenersException is declared but never thrown here.
		eventListener = l;
	}

	public synchronized void removeRestsEventListener(RestsEventListener l) {
		if (eventListener == l)
			eventListener = null;
	}

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so the license
   * expressions can call this inline without a throws clause. A missing class therefore surfaces
   * as an Error, never as ElvoVoException.
   */
  public static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new java.lang.NoClassDefFoundError(ex.getMessage());
    }
  }

}
