package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ConnectionBase;
import MiteRex.ControlException;
import MiteRex.Endpoint;
import MiteRex.HttpClient;
import MiteRex.HttpUploadEngine;
import MiteRex.HttpUploadListener;
import MiteRex.ProtocolBase;
import MiteRex.ProxySettings;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * The Webupload Component posts files and data to Web pages using HTTP.
 * 
 * <p>The URL of the target page is specified in the URL property. You may add
 * cookies to be sent along with the request by using the addCookie method.</p>
 * 
 * <p>The User, Password and AuthScheme properties can be used to set
 * authentication information.</p>
 */
public class Webupload implements HttpUploadListener, Serializable {
	
  private transient String statusText = null;

  /**
   * These are the values for AuthScheme. WebuploadAuthSchemePropertyEditor maps the same numbers 0
   * to 4 to these names, so the two lists must stay in step.
   */
  public static final int authBasic = 0;

  public static final int authDigest = 1;

  public static final int authProprietary = 2;

  public static final int authNone = 3;

  public static final int authNtlm = 4;

  /**
   * These are the values for FollowRedirects; the constructor starts at frNever.
   */
  public static final int frNever = 0;

  public static final int frAlways = 1;

  public static final int frSameScheme = 2;


  /**
   * Every property and method delegates to this engine. The engine receives this object, an
   * HttpUploadListener, in its constructor.
   */
  private transient HttpUploadEngine engine = null;
  
  /**
   * This field is transient, so a deserialized instance starts without a listener. Each fire
   * method does nothing while it is null.
   */
  private transient WebuploadEventListener eventListener = null;

  /**
   * Returns information about the TelteTix control.
   */
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}
			
	/**
	 * Disabled.
	 */
	public void setAbout(String DO_NOT_USE) { }
  
  private String runtimeLicense = null;
  /**
   * Set only after checkLicense returns, so a call that fails the check is checked again next
   * time. It is not cleared when runtimeLicense changes, so a key set after the first licensed
   * call is not checked again.
   */
  private boolean licenseChecked = false;
  
  /**
   * This is the default constructor for the Webupload Component class.
   */
  public Webupload() {
    try {
      engine = new HttpUploadEngine(this, this);
      ((ProtocolBase) engine).initializing = true;
      // initializing stays raised while these defaults are applied. It is lowered after the try,
      // so it is cleared even when a setter throws; that ControlException is swallowed here.
      engine.setGuiAvailable(Beans.isGuiAvailable());
      // Defaults are no Accept value, basic authentication, no redirects, a 60-second timeout and
      // a 65536-byte (64 KiB) cap on TransferredData.
      engine.setAccept("");
      engine.setAuthScheme(authBasic);
      engine.redirectMode = frNever;
      engine.setOutputFile("");
      engine.setPassword("");
      engine.setTimeout(60);
      engine.setTransferredDataLimit(65536L);
      engine.setUrl("");
      engine.setUserName("");
    }
    catch (ControlException e) {  }
    ((ProtocolBase) engine).initializing = false;
  }
  
  /**
   * The MIME type(s) to accept.
   *
   * The default value is "".
   */
  public String getAccept() {
    return engine.accept;
  }
  /**
   * Each setter wraps a ControlException from the engine in TelteTixException, so callers see only
   * that checked exception.
   */
  public void setAccept(String accept) throws TelteTixException {
    try
    {
      engine.setAccept(accept);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  
  }
  
  /**
   * The authorization scheme to be used.
   *
   * Possible values: 0 (authBasic, the default), 1 (authDigest),
   * 2 (authProprietary), 3 (authNone) and 4 (authNtlm).
   */
  public int getAuthScheme() {
    return engine.getAuthScheme();
  }
  public void setAuthScheme(int authScheme) throws TelteTixException {
    try
    {
      engine.setAuthScheme(authScheme);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
  /**
   * Whether the component is connected.
   */
  public boolean isConnected() {
    return engine.isConnected();
  }
  public void setConnected(boolean connected) throws TelteTixException {
    try
    {
      engine.setConnected(connected);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
  /**
   * The MIME content type of the input.
   */
  public String getContentType() {
    return engine.getContentType();
  }
  public void setContentType(String contentType) throws TelteTixException {
    try
    {
      engine.setContentType(contentType);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
  /**
   * A collection of cookies to be sent with the request.
   */
  public HTTPCookieList getCookies() {
    // A new HTTPCookieList is created around engine.cookies on each call; the file var, form var
    // and header lists are built the same way.
    return new HTTPCookieList(engine.cookies, false);
  }
  
  /**
   * A collection of file vars to be sent with the request.
   */
  public FileVarList getFileVars() {
    return new FileVarList(engine.fileVars, false);
  }
  
  /**
   * A firewall type, host, and port.
   */
  public Firewall getFirewall() {
    Endpoint cfw = ((ConnectionBase) engine).firewall;
    // Null when no firewall is set. setFirewall(null) passes null to the engine, so the property
    // round-trips through null.
    return cfw != null ? new Firewall(cfw) : null;
  }
  public void setFirewall(Firewall firewall) throws TelteTixException {
    try
    {
      engine.setFirewall(firewall != null ? firewall.delegate : null);
    }
    catch (ControlException ce)
    {
      throw new TelteTixException(ce);
    }
    
  }
  
  /**
   * Determines how the component responds to redirection responses.
   *
   * Possible values: 0 (frNever, the default), 1 (frAlways) and
   * 2 (frSameScheme).
   */
  public int getFollowRedirects() {
    // Reads the field that setFollowRedirects writes, so any stored int is returned as given.
    return engine.redirectMode;
  }
  public void setFollowRedirects(int followRedirects) throws TelteTixException {
    try
    {
      // Written straight to the engine field; the value is not checked against the range frNever
      // to frSameScheme here.
      engine.redirectMode = followRedirects;
    }
    catch (ControlException ce)
    {
      throw new TelteTixException(ce);
    }
    
  }
  
  /**
   * A collection of form variables to be sent with the request.
   */
  public FormVarList getFormVars() {
    return new FormVarList(engine.formVars, false);
  }
  
  /**
   * The e-mail address of the user as used in the HTTP From: header.
   */
  public String getFrom() {
    return engine.from;
  }
  public void setFrom(String from) throws TelteTixException {
    try
    {
      engine.setFrom(from);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
  /**
   * Whether the component is idle.
   */
  public boolean isIdle() {
    return engine.isIdle();
  }
  
  /**
   * The local name of the file to be uploaded to the server.
   */
  public String getLocalFile() {
    return engine.getOutputFile();
  }
  public void setLocalFile(String localFile) throws TelteTixException {
    try
    {
      engine.setOutputFile(localFile);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
  /**
   * The name of the local host or user-assigned IP address.
   */
  public String getLocalHost() {
    return engine.getLocalHost();
  }
  public void setLocalHost(String localHost) throws TelteTixException {
    try
    {
      engine.setLocalHost(localHost);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
  /**
   * Other headers as a string (crlf separated).
   */
  public String getOtherHeaders() {
    return engine.getExtraHeaders();
  }
  public void setOtherHeaders(String otherHeaders) throws TelteTixException {
    try
    {
      engine.setExtraHeaders(otherHeaders);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
  /**
   * A list of header fields and values received with the response.
   */
  public HeaderList getParsedHeaders() {
    return new HeaderList(engine.headers, true);
  }
  
  /**
   * The password used to authenticate the user.
   */
  public String getPassword() {
    return engine.getPassword();
  }
  public void setPassword(String password) throws TelteTixException {
    try
    {
      engine.setPassword(password);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
  /**
   * Used to set up Internet proxy servers.
   */
  public Proxy getProxy() {
    ProxySettings cps = engine.proxy;
    // Null when no proxy is set. setProxy(null) stores null directly in the engine field.
    return cps != null ? new Proxy(cps) : null;
  }
  public void setProxy(Proxy proxy) throws TelteTixException {
    try
    {
      engine.proxy = proxy != null ? proxy.settings : null;
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
  /**
   * The referer URL.
   */
  public String getReferer() {
    return engine.referer;
  }
  public void setReferer(String referer) throws TelteTixException {
    try
    {
      engine.setReferer(referer);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
  /**
   * The full text of the status line of the server response.
   */
  public String getStatusLine() {
    return engine.statusLine;
  }
  
  /**
   * A value that indicates the timeout (in seconds) for the component.
   *
   * The default value is 60.
   */
  public int getTimeout() {
    return engine.timeout;
  }
  public void setTimeout(int timeout) throws TelteTixException {
    try
    {
      engine.setTimeout(timeout);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
  /**
   * The data received in response to the request.
   */
  public byte[] getTransferredData() {
    return engine.getResponseBody();
  }
  
  /**
   * An upper limit in bytes on TransferredData.
   *
   * The default value is 65536.
   */
  public long getTransferredDataLimit() {
    return engine.transferredDataLimit;
  }
  public void setTransferredDataLimit(long transferredDataLimit) throws TelteTixException {
    try
    {
      engine.setTransferredDataLimit(transferredDataLimit);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
  /**
   * The headers of the resource last transferred.
   */
  public String getTransferredHeaders() {
    return engine.getResponseText();
  }
  
  /**
   * The URL to be uploaded to.
   */
  public String getURL() {
    return ((HttpClient) engine).url;
  }
  public void setURL(String url) throws TelteTixException {
    try
    {
      engine.setUrl(url);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
  /**
   * The username to be used to authenticate the user.
   */
  public String getUser() {
    return engine.getUserName();
  }
  public void setUser(String user) throws TelteTixException {
    try
    {
      engine.setUserName(user);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
  /**
   * A runtime license key for this product.
   */
  public String getRuntimeLicense() {
    // A stored non-empty key is returned as is. Otherwise the key is looked up from LicenseChecker
    // and cached in runtimeLicense. Any failure there is swallowed, so this returns an empty
    // string, never null.
    if (runtimeLicense != null && !runtimeLicense.equals(""))
    {
      return runtimeLicense;
    }
    else { 
      try {
        
        // ownerClass is loaded by name on first use and kept in the static field, shared by all
        // instances. Every licensed method uses the same expression.
        runtimeLicense = LicenseChecker.fetchLicense(51, (ownerClass != null ? ownerClass : (ownerClass = classForName("teltetix.Webupload"))), new int[1]);
      } catch (Exception e) {}
      
    }
    
    return runtimeLicense == null ? "" : runtimeLicense;
  }
  
  public void setRuntimeLicense(String key) {
    // An empty key leaves the stored one in place. A "-" key is first stored and then cleared, so
    // the field ends up null and the next getRuntimeLicense looks the key up again.
    if (key != null && !key.equals(""))
      
    { 
      runtimeLicense = key;
    }
    
    // "-" clears the stored license
    if (key.equals("-"))
    {
      runtimeLicense = null;
    }
    
  }

  
  /**
   * Adds a cookie to the request header.
   */
  public void addCookie(String cookieName, String cookieValue) throws TelteTixException {
    try
    {
      // the license is checked once, before the first method call
      if (!licenseChecked) {
        // runtimeLicense is passed as stored, possibly null. getRuntimeLicense is not called here,
        // so a key it looks up is used only if that getter ran before the first licensed call.
        LicenseChecker.verifyLicense(51, (ownerClass != null ? ownerClass : (ownerClass = classForName("teltetix.Webupload"))), runtimeLicense);
        licenseChecked = true;
      }
      engine.setCookie(cookieName, cookieValue);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
  /**
   * Adds a (file) variable to those to be added in the multipart content.
   */
  public void addFileVar(String fileVar, String value) throws TelteTixException {
    try
    {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(51, (ownerClass != null ? ownerClass : (ownerClass = classForName("teltetix.Webupload"))), runtimeLicense);
        licenseChecked = true;
      }
      engine.addFileVar(fileVar, value);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
  /**
   * Adds a new form (text) variable that will be sent with the file upload.
   */
  public void addFormVar(String formVar, String value) throws TelteTixException {
    try
    {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(51, (ownerClass != null ? ownerClass : (ownerClass = classForName("teltetix.Webupload"))), runtimeLicense);
        licenseChecked = true;
      }
      engine.addFormVar(formVar, value);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
  /**
   * Sets or retrieves a configuration setting.
   */
  public String config(String configurationString) throws TelteTixException {
    try
    {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(51, (ownerClass != null ? ownerClass : (ownerClass = classForName("teltetix.Webupload"))), runtimeLicense);
        licenseChecked = true;
      }
      return engine.config(configurationString);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
  /**
   * Processes events from the internal message queue.
   */
  public void doEvents() throws TelteTixException {
    try
    {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(51, (ownerClass != null ? ownerClass : (ownerClass = classForName("teltetix.Webupload"))), runtimeLicense);
        licenseChecked = true;
      }
      engine.processEvents();
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
  /**
   * Interrupts the current method.
   */
  public void interrupt() throws TelteTixException {
    try
    {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(51, (ownerClass != null ? ownerClass : (ownerClass = classForName("teltetix.Webupload"))), runtimeLicense);
        licenseChecked = true;
      }
      engine.interrupt();
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
  /**
   * Resets the state of the control.
   */
  public void reset() throws TelteTixException {
    try
    {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(51, (ownerClass != null ? ownerClass : (ownerClass = classForName("teltetix.Webupload"))), runtimeLicense);
        licenseChecked = true;
      }
      engine.reset();
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
  /**
   * Uploads to the URL specified by the URL property.
   */
  public void upload() throws TelteTixException {
    try
    {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(51, (ownerClass != null ? ownerClass : (ownerClass = classForName("teltetix.Webupload"))), runtimeLicense);
        licenseChecked = true;
      }
      engine.upload();
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
  /**
   * Uploads to the URL given as parameter.
   *
   * See upload
   */
  public void uploadTo(String upURL) throws TelteTixException {
    try
    {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(51, (ownerClass != null ? ownerClass : (ownerClass = classForName("teltetix.Webupload"))), runtimeLicense);
        licenseChecked = true;
      }
      engine.uploadTo(upURL);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
    
  }
  
	public void writeObject(ObjectOutputStream out) throws IOException {
		
	}

	public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException { 
		
	}

	/**
	 * Every fire method follows this pattern. Nothing happens without a listener. If the handler
	 * throws, the Throwable is wrapped as a ControlException with code -1, sent to the listener's
	 * error handler, and then passed to engine.reportError. If the error handler itself
	 * throws, that exception leaves the method and reportException is skipped.
	 */
	public void fireConnected(int errorCode, String status_line){
		WebuploadConnectedEvent e;
		WebuploadEventListener listener = eventListener;
		if (listener != null) {
			e = new WebuploadConnectedEvent(this);
			e.statusCode = errorCode;
			e.description = status_line;
			try {
				listener.connected(e);
			} catch (Throwable t) {
				// a failing handler is reported through the error event and to the engine
				ControlException ce = (new ControlException(t, -1, "External application error: " + t.getMessage()));
				WebuploadErrorEvent ee = new WebuploadErrorEvent(this);
				ee.errorCode = ce.errorCode;
				ee.description = ce.getMessage();
				listener.error(ee);
				engine.reportError(ce);
			}
		}
	
	}
	
	public void fireConnectionStatus(String direction, int errorCode, String description){
		WebuploadConnectionStatusEvent e;
		WebuploadEventListener listener = eventListener;
		if (listener != null) {
			e = new WebuploadConnectionStatusEvent(this);
			e.connectionEvent = direction;
			e.statusCode = errorCode;
			e.description = description;
			try {
				listener.connectionStatus(e);
			} catch (Throwable t) {
				ControlException ce = (new ControlException(t, -1, "External application error: " + t.getMessage()));
				WebuploadErrorEvent ee = new WebuploadErrorEvent(this);
				ee.errorCode = ce.errorCode;
				ee.description = ce.getMessage();
				listener.error(ee);
				engine.reportError(ce);
			}
		}
	
	}
	
	public void fireDisconnected(int errorCode, String description){
		WebuploadDisconnectedEvent e;
		WebuploadEventListener listener = eventListener;
		if (listener != null) {
			e = new WebuploadDisconnectedEvent(this);
			e.statusCode = errorCode;
			e.description = description;
			try {
				listener.disconnected(e);
			} catch (Throwable t) {
				ControlException ce = (new ControlException(t, -1, "External application error: " + t.getMessage()));
				WebuploadErrorEvent ee = new WebuploadErrorEvent(this);
				ee.errorCode = ce.errorCode;
				ee.description = ce.getMessage();
				listener.error(ee);
				engine.reportError(ce);
			}
		}
	
	}
	
	public void fireEndTransfer(int direction){
		WebuploadEndTransferEvent e;
		WebuploadEventListener listener = eventListener;
		if (listener != null) {
			e = new WebuploadEndTransferEvent(this);
			e.direction = direction;
			try {
				listener.endTransfer(e);
			} catch (Throwable t) {
				ControlException ce = (new ControlException(t, -1, "External application error: " + t.getMessage()));
				WebuploadErrorEvent ee = new WebuploadErrorEvent(this);
				ee.errorCode = ce.errorCode;
				ee.description = ce.getMessage();
				listener.error(ee);
				engine.reportError(ce);
			}
		}
	
	}
	
	/**
	 * A failing error handler is not reported through the error event again, since that would call
	 * the same handler; the exception goes to the engine only.
	 */
	public void fireError(int errorCode, String description){
		WebuploadErrorEvent e;
		WebuploadEventListener listener = eventListener;
		if (listener != null) {
			e = new WebuploadErrorEvent(this);
			e.errorCode = errorCode;
			e.description = description;
			try {
				listener.error(e);
			} catch (Throwable t) {
				ControlException ce = (new ControlException(t, -1, "External application error: " + t.getMessage()));
				engine.reportError(ce);
			}
		}
	
	}
	
	public void fireHeader(String option, String value){
		WebuploadHeaderEvent e;
		WebuploadEventListener listener = eventListener;
		if (listener != null) {
			e = new WebuploadHeaderEvent(this);
			e.field = option;
			e.value = value;
			try {
				listener.header(e);
			} catch (Throwable t) {
				ControlException ce = (new ControlException(t, -1, "External application error: " + t.getMessage()));
				WebuploadErrorEvent ee = new WebuploadErrorEvent(this);
				ee.errorCode = ce.errorCode;
				ee.description = ce.getMessage();
				listener.error(ee);
				engine.reportError(ce);
			}
		}
	
	}
	
	/**
	 * accept is a one-element in/out array: element 0 holds the engine's value on entry and the
	 * handler's choice on return. It is written back even when the handler threw, so a change made
	 * before the throw still applies. Without a listener the array is left untouched.
	 */
	public void fireRedirect(String location, boolean[] accept){
		WebuploadRedirectEvent e;
		WebuploadEventListener listener = eventListener;
		if (listener != null) {
			e = new WebuploadRedirectEvent(this);
			e.location = location;
			e.accept = accept[0];
			try {
				listener.redirect(e);
			} catch (Throwable t) {
				ControlException ce = (new ControlException(t, -1, "External application error: " + t.getMessage()));
				WebuploadErrorEvent ee = new WebuploadErrorEvent(this);
				ee.errorCode = ce.errorCode;
				ee.description = ce.getMessage();
				listener.error(ee);
				engine.reportError(ce);
			}
			// the handler's decision is passed back through the array
			accept[0] = e.accept;
		}
	
	}
	
	public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure){
		WebuploadSetCookieEvent e;
		WebuploadEventListener listener = eventListener;
		if (listener != null) {
			e = new WebuploadSetCookieEvent(this);
			e.name = name;
			e.value = value;
			e.expires = expires;
			e.domain = domain;
			e.path = path;
			e.secure = secure;
			try {
				listener.setCookie(e);
			} catch (Throwable t) {
				ControlException ce = (new ControlException(t, -1, "External application error: " + t.getMessage()));
				WebuploadErrorEvent ee = new WebuploadErrorEvent(this);
				ee.errorCode = ce.errorCode;
				ee.description = ce.getMessage();
				listener.error(ee);
				engine.reportError(ce);
			}
		}
	
	}
	
	public void fireStartTransfer(int direction){
		WebuploadStartTransferEvent e;
		WebuploadEventListener listener = eventListener;
		if (listener != null) {
			e = new WebuploadStartTransferEvent(this);
			e.direction = direction;
			try {
				listener.startTransfer(e);
			} catch (Throwable t) {
				ControlException ce = (new ControlException(t, -1, "External application error: " + t.getMessage()));
				WebuploadErrorEvent ee = new WebuploadErrorEvent(this);
				ee.errorCode = ce.errorCode;
				ee.description = ce.getMessage();
				listener.error(ee);
				engine.reportError(ce);
			}
		}
	
	}
	
	public void fireStatus(String HTTPVersion, int statusCode, String description){
		WebuploadStatusEvent e;
		WebuploadEventListener listener = eventListener;
		if (listener != null) {
			e = new WebuploadStatusEvent(this);
			e.HTTPVersion = HTTPVersion;
			e.statusCode = statusCode;
			e.description = description;
			try {
				listener.status(e);
			} catch (Throwable t) {
				ControlException ce = (new ControlException(t, -1, "External application error: " + t.getMessage()));
				WebuploadErrorEvent ee = new WebuploadErrorEvent(this);
				ee.errorCode = ce.errorCode;
				ee.description = ce.getMessage();
				listener.error(ee);
				engine.reportError(ce);
			}
		}
	
	}
	
	public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text){
		WebuploadTransferEvent e;
		WebuploadEventListener listener = eventListener;
		if (listener != null) {
			e = new WebuploadTransferEvent(this);
			e.direction = direction;
			e.bytesTransferred = bytesTransferred;
			e.percentDone = percentDone;
			e.text = text;
			try {
				listener.transfer(e);
			} catch (Throwable t) {
				ControlException ce = (new ControlException(t, -1, "External application error: " + t.getMessage()));
				WebuploadErrorEvent ee = new WebuploadErrorEvent(this);
				ee.errorCode = ce.errorCode;
				ee.description = ce.getMessage();
				listener.error(ee);
				engine.reportError(ce);
			}
		}
	
	}
	
	public void fireUploadProgress(int percentDone){
		WebuploadUploadProgressEvent e;
		WebuploadEventListener listener = eventListener;
		if (listener != null) {
			e = new WebuploadUploadProgressEvent(this);
			e.percentDone = percentDone;
			try {
				listener.uploadProgress(e);
			} catch (Throwable t) {
				ControlException ce = (new ControlException(t, -1, "External application error: " + t.getMessage()));
				WebuploadErrorEvent ee = new WebuploadErrorEvent(this);
				ee.errorCode = ce.errorCode;
				ee.description = ce.getMessage();
				listener.error(ee);
				engine.reportError(ce);
			}
		}
	
	}
	
	/**
	 * Sets the single event listener, replacing any previous one.
	 */
	public synchronized void addWebuploadEventListener(WebuploadEventListener listener) throws TooManyListenersException
	{
		eventListener = listener;
	}
  

	/**
	 * Clears the single listener only if it is the one passed.
	 */
	public synchronized void removeWebuploadEventListener(WebuploadEventListener listener)
	{
		if (eventListener == listener)
			eventListener = null;
	}

  public static Class ownerClass;
  
  /**
   * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so this can
   * be called inside expressions without a try block.
   */
  public static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
	}
