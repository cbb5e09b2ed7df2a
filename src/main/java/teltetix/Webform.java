package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ConnectionBase;
import MiteRex.ControlException;
import MiteRex.Endpoint;
import MiteRex.FormPoster;
import MiteRex.HttpClient;
import MiteRex.HttpListener;
import MiteRex.ProxySettings;
import MiteRex.ProtocolBase;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Every fire* method is a callback from the engine, which receives this object as its listener.
 * Only the runtime key survives serialization, because the engine and the event listener are
 * transient.
 */
public class Webform implements HttpListener, Serializable {
  private transient String transientText = null;

  // Authentication types
  public static final int authBasic = 0;
  public static final int authDigest = 1;
  public static final int authProprietary = 2;
  public static final int authNone = 3;
  public static final int authNtlm = 4;

  // Encoding types
  public static final int encURLEncoding = 0;
  public static final int encMultipartFormData = 1;
  public static final int encQueryString = 2;

  // Redirection options
  public static final int frNever = 0;
  public static final int frAlways = 1;
  public static final int frSameScheme = 2;

  /**
   * This is created in the constructor and never replaced. Every property accessor reads or writes
   * it directly.
   */
  private transient FormPoster engine = null;
  private transient WebformEventListener listener = null;
  private String runtimeLicense = null;
  /**
   * This is set only after applyLicense returns without throwing, so a failed check is retried on
   * the next method call.
   */
  private boolean licenseChecked = false;
  /**
   * This is resolved lazily on first use and then reused by every license call.
   */
  public static Class webformClass;

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  public void setAbout(String about) {
    // intentionally empty
  }
/** Creates a new <code>Webform</code> instance. */

  public Webform() {
    // The defaults are set while the initializing flag is raised. The first ControlException skips
    // the remaining defaults but does not propagate.
    try {
      engine = new FormPoster(this, this);
      ((ProtocolBase)engine).initializing = true;
      engine.setGuiAvailable(Beans.isGuiAvailable());
      engine.setAccept("");
      // 0 is authBasic, 0 below is encURLEncoding, and followRedirects 0 is frNever.
      engine.setAuthScheme(0);
      engine.setEncodingType(0);
      engine.redirectMode = 0;
      engine.setOutputFile("");
      engine.setPassword("");
      engine.setTimeout(60);
      engine.setTransferredDataLimit(65536L);
      engine.setUrl("");
      engine.setUserName("");
    }
    catch (ControlException ex) {
      // do nothing
    };
    ((ProtocolBase)engine).initializing = false;
  }

  /** This property contains the Accept header field. */

  public String getAccept() {
    return engine.accept;
  }

  public void setAccept(String accept) throws TelteTixException {
    try {
      engine.setAccept(accept);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * This property is the authentication method used to authenticate the
   * user.
   */

  public int getAuthScheme() {
    return engine.getAuthScheme();
  }

  public void setAuthScheme(int authScheme) throws TelteTixException {
    try {
      engine.setAuthScheme(authScheme);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * This property indicates whether the component is connected to the URL or
   * not.
   * 
   */

  public boolean isConnected() {
    return engine.isConnected();
  }

  public void setConnected(boolean connected) throws TelteTixException {
    try {
      engine.setConnected(connected);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /** This property contains the content type of the request. */

  public String getContentType() {
    return engine.getContentType();
  }

  public void setContentType(String contentType) throws TelteTixException {
    try {
      engine.setContentType(contentType);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /** This property contains the cookies. */

  public HTTPCookieList getCookies() {
    return new HTTPCookieList(engine.cookies, false);
  }

  /** This property indicates how the FormVars are encoded. */

  public int getEncoding() {
    return engine.encodingType;
  }

  public void setEncoding(int encoding) throws TelteTixException {
    try {
      engine.setEncodingType(encoding);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /** This property includes the firewall information. */

  public Firewall getFirewall() {
    Endpoint e = ((ConnectionBase)engine).firewall;
    // With no firewall endpoint this returns null rather than an empty Firewall.
    return (e != null) ? new Firewall(e) : null;
  }

  public void setFirewall(Firewall firewall) throws TelteTixException {
    try {
    // Passing null clears the firewall endpoint.
    engine.setFirewall(firewall != null ? firewall.delegate : null);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /** This property determines how the Webform component will handle re-directs. */

  public int getFollowRedirects() {
    return engine.redirectMode;
  }

  public void setFollowRedirects(int followRedirects) throws TelteTixException {
    try {
      engine.redirectMode = followRedirects;
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * This property is an array of the form variables that are to be submitted
   * to the server.
   */

  public FormVarList getFormVars() {
    return new FormVarList(engine.fields, false);
  }

  /** This property contains the From header field. */

  public String getFrom() {
    return engine.from;
  }

  public void setFrom(String from) throws TelteTixException {
    try {
      engine.setFrom(from);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /** This property indicates if the component is ready for input. */

  public boolean isIdle() {
    return engine.isIdle();
  }

  /** This property names a local file used for the transfer. */

  public String getLocalFile() {
    return engine.getOutputFile();
  }

  public void setLocalFile(String localFile) throws TelteTixException {
    try {
      engine.setOutputFile(localFile);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * This property is the name (or IP address) of the network interface for
   * connecting to the URL.
   */

  public String getLocalHost() {
    return engine.getLocalHost();
  }

  public void setLocalHost(String localHost) throws TelteTixException {
    try {
      engine.setLocalHost(localHost);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /** This property appends the header values of the HTTP request. */

  public String getOtherHeaders() {
    return engine.getExtraHeaders();
  }

  public void setOtherHeaders(String otherHeaders) throws TelteTixException {
    try {
      engine.setExtraHeaders(otherHeaders);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * This property contains the parsed headers for the HTTP transfer,
   * corresponding to keywords and values.
   */

  public HeaderList getParsedHeaders() {
    return new HeaderList(engine.headers, true);
  }

  /** This property contains the password to be sent to the server. */

  public String getPassword() {
    return engine.getPassword();
  }

  public void setPassword(String password) throws TelteTixException {
    try {
      engine.setPassword(password);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /** This property includes the HTTP proxy information. */

  public Proxy getProxy() {
    ProxySettings p = engine.proxy;
    // With no proxy this returns null. Passing null to setProxy clears it.
    return (p != null) ? new Proxy(p) : null;
  }

  public void setProxy(Proxy proxy) throws TelteTixException {
    try {
      engine.proxy = (proxy != null) ? proxy.settings : null;
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /** This property contains the Referer header field. */

  public String getReferer() {
    return engine.referer;
  }

  public void setReferer(String referer) throws TelteTixException {
    try {
      engine.setReferer(referer);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /** This property contains the last status line received from the server. */

  public String getStatusLine() {
    return engine.statusLine;
  }

  /**
   * This property indicates the amount of time to wait before aborting an
   * operation.
   */

  public int getTimeout() {
    return engine.timeout;
  }

  public void setTimeout(int timeout) throws TelteTixException {
    try {
      engine.setTimeout(timeout);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /** This property contains the data transferred during the transfer. */

  public byte[] getTransferredData() {
    return engine.getResponseBody();
  }

  /** This property is the limit on the transferred data. */

  public long getTransferredDataLimit() {
    return engine.transferredDataLimit;
  }

  public void setTransferredDataLimit(long transferredDataLimit) throws TelteTixException {
    try {
      engine.setTransferredDataLimit(transferredDataLimit);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * This property contains all of the headers received from the server.
   * 
   */

  public String getTransferredHeaders() {
    return engine.getResponseText();
  }

  /** This property indicates the URL to connect to. */

  public String getURL() {
    return ((HttpClient)engine).url;
  }

  public void setURL(String url) throws TelteTixException {
    try {
      engine.setUrl(url);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /** This property contains the username for authenticated operations. */

  public String getUser() {
    return engine.getUserName();
  }

  public void setUser(String user) throws TelteTixException {
    try {
      engine.setUserName(user);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getRuntimeLicense() {
    // A non-empty key that was set or fetched earlier is returned without consulting LicenseChecker
    // again.
    if ((runtimeLicense != null) && (runtimeLicense.length() > 0)) return runtimeLicense;
    try {
      int[] versionId = new int[1];
      // Any failure here is swallowed. The caller then gets "" or the key that was cached before.
      runtimeLicense = LicenseChecker.fetchLicense(49, (webformClass == null) ? (webformClass = classForName("teltetix.Webform")) : webformClass, versionId);
    }
    catch (Exception ex) {
      //swallow
    }

    return (runtimeLicense == null) ? "" : runtimeLicense;
  }

  public void setRuntimeLicense(String key) {
    // A null or empty key is ignored and keeps the current one. "-" is non-empty, so it is stored
    // first and then cleared on the next line.
    if ((key != null) && (key.length() > 0)) runtimeLicense = key;
    if ("-".equals(key)) runtimeLicense = null;
  }

  /**
   * This method adds a cookie to the request.
   *
   * @param name              The name of the cookie. 
   * @param value             The value of the cookie. 
   */
  public void addCookie(String name, String value) throws TelteTixException {
    try {
      if (!licenseChecked) {
        // The license is applied once per instance, before the first method call that does work.
        // The same guard appears in every method below.
        LicenseChecker.verifyLicense(49, (webformClass == null) ? (webformClass = classForName("teltetix.Webform")) : webformClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.setCookie(name, value);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }


  /**
   * This method adds a form variable to be submitted to the server.
   *
   * @param name              The name of the variable. 
   * @param value             The value of the variable. 
   */
  public void addFormVar(String name, String value) throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(49, (webformClass == null) ? (webformClass = classForName("teltetix.Webform")) : webformClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.addField(name, value);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }


  /**
   * Configuration settings are available through this method.
   *
   * @param key               The string variable to get the setting for. 
   */
  public String config(String key) throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(49, (webformClass == null) ? (webformClass = classForName("teltetix.Webform")) : webformClass, runtimeLicense);
        licenseChecked = true;
      }
      return engine.config(key);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }


  /**
   * Processes pending events. 
   */
  public void doEvents() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(49, (webformClass == null) ? (webformClass = classForName("teltetix.Webform")) : webformClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.processEvents();
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }


  /**
   * Interrupts the current action. 
   */
  public void interrupt() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(49, (webformClass == null) ? (webformClass = classForName("teltetix.Webform")) : webformClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.cancel();
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }


  /**
   * This method resets the component. 
   */
  public void reset() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(49, (webformClass == null) ? (webformClass = classForName("teltetix.Webform")) : webformClass, runtimeLicense);
        licenseChecked = true;
      }
      // Reset delegates to validateUrl.
      engine.validateUrl();
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }


  /**
   * The method submits the form vars to the server. 
   */
  public void submit() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(49, (webformClass == null) ? (webformClass = classForName("teltetix.Webform")) : webformClass, runtimeLicense);
        licenseChecked = true;
      }
      // This submits to the current URL. submitTo passes its own url instead.
      engine.beginRequest();
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }


  /**
   * The method submits the form variables to the given URL.
   *
   * @param url               The string variable that contains the location of the web page. 
   */
  public void submitTo(String url) throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(49, (webformClass == null) ? (webformClass = classForName("teltetix.Webform")) : webformClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.sendRequest(url);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }


    public void writeObject(ObjectOutputStream oos) throws IOException {
  }
    public void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
  }


  /**
   * Without a listener, events are dropped. An exception from a handler becomes a ControlException
   * with code -1, then goes to the listener's error handler and to the engine.
   */
  public void fireConnected(int statusCode, String description) {
    WebformEventListener l = listener;
    if (l != null) {
      WebformConnectedEvent event = new WebformConnectedEvent(this);
      event.statusCode = statusCode;
      event.description = description;
      try {
        l.connected(event);
      }
      catch (Throwable t) {
        // A Throwable, including an Error, is caught here, so a handler failure never unwinds into
        // the engine.
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        WebformErrorEvent errorEvent = new WebformErrorEvent(this);
        errorEvent.errorCode = ex.errorCode;
        errorEvent.description = ex.getMessage();
        l.error(errorEvent);
        engine.reportError(ex);
      }
    }
  }


  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    WebformEventListener l = listener;
    if (l != null) {
      WebformConnectionStatusEvent event = new WebformConnectionStatusEvent(this);
      event.connectionEvent = connectionEvent;
      event.statusCode = statusCode;
      event.description = description;
      try {
        l.connectionStatus(event);
      }
      catch (Throwable t) {
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        WebformErrorEvent errorEvent = new WebformErrorEvent(this);
        errorEvent.errorCode = ex.errorCode;
        errorEvent.description = ex.getMessage();
        l.error(errorEvent);
        engine.reportError(ex);
      }
    }
  }


  public void fireDisconnected(int statusCode, String description) {
    WebformEventListener l = listener;
    if (l != null) {
      WebformDisconnectedEvent event = new WebformDisconnectedEvent(this);
      event.statusCode = statusCode;
      event.description = description;
      try {
        l.disconnected(event);
      }
      catch (Throwable t) {
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        WebformErrorEvent errorEvent = new WebformErrorEvent(this);
        errorEvent.errorCode = ex.errorCode;
        errorEvent.description = ex.getMessage();
        l.error(errorEvent);
        engine.reportError(ex);
      }
    }
  }


  public void fireEndTransfer(int direction) {
    WebformEventListener l = listener;
    if (l != null) {
      WebformEndTransferEvent event = new WebformEndTransferEvent(this);
      event.direction = direction;
      try {
        l.endTransfer(event);
      }
      catch (Throwable t) {
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        WebformErrorEvent errorEvent = new WebformErrorEvent(this);
        errorEvent.errorCode = ex.errorCode;
        errorEvent.description = ex.getMessage();
        l.error(errorEvent);
        engine.reportError(ex);
      }
    }
  }


  /**
   * When the error handler itself throws, the failure is reported only to the engine, so error()
   * is not called again recursively.
   */
  public void fireError(int errorCode, String description) {
    WebformEventListener l = listener;
    if (l != null) {
      WebformErrorEvent event = new WebformErrorEvent(this);
      event.errorCode = errorCode;
      event.description = description;
      try {
        l.error(event);
      }
      catch (Throwable t) {
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        engine.reportError(ex);
      }
    }
  }


  public void fireHeader(String field, String value) {
    WebformEventListener l = listener;
    if (l != null) {
      WebformHeaderEvent event = new WebformHeaderEvent(this);
      event.field = field;
      event.value = value;
      try {
        l.header(event);
      }
      catch (Throwable t) {
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        WebformErrorEvent errorEvent = new WebformErrorEvent(this);
        errorEvent.errorCode = ex.errorCode;
        errorEvent.description = ex.getMessage();
        l.error(errorEvent);
        engine.reportError(ex);
      }
    }
  }


  /**
   * accept is a one-element in/out array, read only when a listener is set. The listener's choice
   * is written back into accept[0] even when its handler threw.
   */
  public void fireRedirect(String location, boolean[] accept) {
    WebformEventListener l = listener;
    if (l != null) {
      WebformRedirectEvent event = new WebformRedirectEvent(this);
      event.location = location;
      event.accept = accept[0];
      try {
        l.redirect(event);
      }
      catch (Throwable t) {
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        WebformErrorEvent errorEvent = new WebformErrorEvent(this);
        errorEvent.errorCode = ex.errorCode;
        errorEvent.description = ex.getMessage();
        l.error(errorEvent);
        engine.reportError(ex);
      }
      // The engine sees the change through the array, so this must run after the handler.
      accept[0] = event.accept;
    }
  }


  public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    WebformEventListener l = listener;
    if (l != null) {
      WebformSetCookieEvent event = new WebformSetCookieEvent(this);
      event.name = name;
      event.value = value;
      event.expires = expires;
      event.domain = domain;
      event.path = path;
      event.secure = secure;
      try {
        l.setCookie(event);
      }
      catch (Throwable t) {
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        WebformErrorEvent errorEvent = new WebformErrorEvent(this);
        errorEvent.errorCode = ex.errorCode;
        errorEvent.description = ex.getMessage();
        l.error(errorEvent);
        engine.reportError(ex);
      }
    }
  }


  public void fireStartTransfer(int direction) {
    WebformEventListener l = listener;
    if (l != null) {
      WebformStartTransferEvent event = new WebformStartTransferEvent(this);
      event.direction = direction;
      try {
        l.startTransfer(event);
      }
      catch (Throwable t) {
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        WebformErrorEvent errorEvent = new WebformErrorEvent(this);
        errorEvent.errorCode = ex.errorCode;
        errorEvent.description = ex.getMessage();
        l.error(errorEvent);
        engine.reportError(ex);
      }
    }
  }


  public void fireStatus(String HTTPVersion, int statusCode, String description) {
    WebformEventListener l = listener;
    if (l != null) {
      WebformStatusEvent event = new WebformStatusEvent(this);
      event.HTTPVersion = HTTPVersion;
      event.statusCode = statusCode;
      event.description = description;
      try {
        l.status(event);
      }
      catch (Throwable t) {
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        WebformErrorEvent errorEvent = new WebformErrorEvent(this);
        errorEvent.errorCode = ex.errorCode;
        errorEvent.description = ex.getMessage();
        l.error(errorEvent);
        engine.reportError(ex);
      }
    }
  }


  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
    WebformEventListener l = listener;
    if (l != null) {
      WebformTransferEvent event = new WebformTransferEvent(this);
      event.direction = direction;
      event.bytesTransferred = bytesTransferred;
      event.percentDone = percentDone;
      event.text = text;
      try {
        l.transfer(event);
      }
      catch (Throwable t) {
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        WebformErrorEvent errorEvent = new WebformErrorEvent(this);
        errorEvent.errorCode = ex.errorCode;
        errorEvent.description = ex.getMessage();
        l.error(errorEvent);
        engine.reportError(ex);
      }
    }
  }


  /**
   * Sets the event listener; only one listener is kept. 
   */
  public synchronized void addWebformEventListener(WebformEventListener listener) throws TooManyListenersException {
    this.listener = listener;
  }

  /**
   * This clears the listener only if it is the one passed.
   */
  public synchronized void removeWebformEventListener(WebformEventListener listener) {
    if (this.listener == listener)
      this.listener = null;
  }

  /**
   * This turns the checked ClassNotFoundException into an unchecked error, so the call can sit
   * inside the inline caching expressions.
   */
  public static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException x) {
      throw new NoClassDefFoundError(x.getMessage()); 
    }
  }
}
