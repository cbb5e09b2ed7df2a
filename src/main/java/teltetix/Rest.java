/*
 * Wraps a DavClient engine as a bean-style HTTP/XML component. Nearly every property getter and
 * setter forwards to one engine field or call, and setters turn the engine's ControlException into
 * TelteTixException. The action methods from addCookie through reset first run a one-time license
 * verification, which is cached in licenseChecked, and then delegate. The fire methods pass
 * engine-side happenings to a single registered RestEventListener. When that listener throws, the
 * error is turned into a ControlException with code -1, sent back to the listener as an error
 * event and reported to the engine.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ConnectionBase;
import MiteRex.ControlException;
import MiteRex.DavClient;
import MiteRex.Endpoint;
import MiteRex.HttpClient;
import MiteRex.ProtocolBase;
import MiteRex.ProxySettings;
import MiteRex.StringUtil;
import MiteRex.XmlListener;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class Rest implements XmlListener, Serializable {

  private transient String pendingTag = null;

	/**
	 * The text comes from AboutPropertyEditor, and setAbout discards its argument, so in practice
	 * this property is read-only.
	 */
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}

	public void setAbout(String data) {
	}

  // Constants for use with AuthScheme
  public static final int authBasic = 0;
  public static final int authDigest = 1;
  public static final int authProprietary = 2;
  public static final int authNone = 3;
  public static final int authNtlm = 4;

  // Constants for use with FollowRedirects
  public static final int frNever = 0;
  /**
   * frNever (0) is the value the constructor writes into engine.redirectMode.
   */
  public static final int frAlways = 1;
  public static final int frSameScheme = 2;

  /**
   * Every property and method delegates to this engine. It is transient, so it is not part of the
   * serialized form; only runtimeLicense and licenseChecked are.
   */
  private transient DavClient engine;

  /**
   * There is a single listener slot, not a list: addRestEventListener replaces whatever is here.
   */
  private transient RestEventListener eventListener = null;

  /**
   * Caches the license string. A null or empty value makes getRuntimeLicense try to fetch one
   * again.
   */
  private String runtimeLicense = null;
  /**
   * Set to true only after verifyLicense returns normally, so a failed check is retried on the
   * next action call.
   */
  private boolean licenseChecked = false;

  // Default constructor
  public Rest() {
    engine = null;
    // A ControlException from any default setter is swallowed. The defaults after the failing one
    // are then skipped, but construction still completes. The initializing flag is cleared after
    // the catch in either case.
    try {
      engine = new DavClient(this, this);
      ((ProtocolBase) engine).initializing = true;

      // While initializing is true, the defaults are applied in this order: GUI flag, empty
      // accept, basic auth (0), caching on, no redirects (0), empty output file and password,
      // timeout 60, transfer limit 0L, empty URL and user, strict on, empty error path and empty
      // XPath.
      engine.setGuiAvailable(Beans.isGuiAvailable());
      engine.setAccept("");
      engine.setAuthScheme(authBasic);
      engine.setCacheEnabled(true);
      // Set as a field rather than through a setter, the same way setFollowRedirects does it.
      engine.redirectMode = frNever;
      engine.setOutputFile("");
      engine.setPassword("");
      engine.setTimeout(60);
      engine.setTransferredDataLimit(0L);
      engine.setUrl("");
      engine.setUserName("");
      engine.setStrict(true);
      engine.pendingError = "";
      // setXPath uses the same call, so the XPath property starts as the empty string.
      engine.sendUpload("");
    }
    catch (ControlException ce) {
    }

    ((ProtocolBase) engine).initializing = false;
  }

  // The following methods are the implementation for the control properties

  public String getAccept() {
    return engine.accept;
  }
  public void setAccept(String value) throws TelteTixException {
    try {
      engine.setAccept(value);
    }
    catch (ControlException e) {
      // Each setter turns the engine's ControlException into an TelteTixException. The pattern
      // repeats for the other wrapped calls.
      throw new TelteTixException(e);
    }
  }

  public int getAuthScheme() {
    return engine.getAuthScheme();
  }
  public void setAuthScheme(int value) throws TelteTixException {
    try {
      engine.setAuthScheme(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * The value read comes from engine.beginRequest(), while the setter writes through
   * setCacheEnabled. The constructor uses that same call to default it to true.
   */
  public boolean isBuildDOM() {
    return engine.beginRequest();
  }
  public void setBuildDOM(boolean value) throws TelteTixException {
    try {
      engine.setCacheEnabled(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public boolean isConnected() {
    return engine.isConnected();
  }
  public void setConnected(boolean value) throws TelteTixException {
    try {
      engine.setConnected(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getContentType() {
    return engine.getContentType();
  }
  public void setContentType(String value) throws TelteTixException {
    try {
      engine.setContentType(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * A new wrapper is built on every call around the engine's cookies. It passes false as its flag,
   * whereas the header and XML list getters pass true.
   */
  public HTTPCookieList getCookies() {
    return new HTTPCookieList(engine.cookies, false);
  }

  /**
   * Returns null when the engine has no firewall endpoint; otherwise it builds a new Firewall
   * around that endpoint on each call.
   */
  public Firewall getFirewall() {
    Endpoint dfirewall = ((ConnectionBase) engine).firewall;
    return dfirewall != null ? new Firewall(dfirewall) : null;
  }
  public void setFirewall(Firewall value) throws TelteTixException {
    try {
      // A null Firewall clears the engine's firewall. Otherwise the Firewall's delegate endpoint
      // is passed through.
      engine.setFirewall((value == null) ? null : value.delegate);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public int getFollowRedirects() {
    return engine.redirectMode;
  }
  /**
   * Assigns engine.redirectMode directly without going through a setter. The int is stored exactly
   * as given and nothing here can throw.
   */
  public void setFollowRedirects(int value) throws TelteTixException {
    engine.redirectMode = value;
  }

  public String getFrom() {
    return engine.from;
  }
  public void setFrom(String value) throws TelteTixException {
    try {
      engine.setFrom(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getHTTPMethod() {
    return engine.method;
  }
  public void setHTTPMethod(String value) throws TelteTixException {
    try {
      engine.setMethod(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public boolean isIdle() {
    return engine.isIdle();
  }

  public String getIfModifiedSince() {
    return engine.ifModifiedSince;
  }
  public void setIfModifiedSince(String value) throws TelteTixException {
    try {
      engine.setIfModifiedSince(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getLocalFile() {
    return engine.getOutputFile();
  }
  public void setLocalFile(String value) throws TelteTixException {
    try {
      engine.setOutputFile(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getLocalHost() {
    return engine.getLocalHost();
  }
  public void setLocalHost(String value) throws TelteTixException {
    try {
      engine.setLocalHost(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * Wraps whatever engine.resetDefaults() returns in a new namespace list on each call.
   */
  public XMLNamespaceList getNamespaces() {
    return new XMLNamespaceList(engine.resetDefaults(), true);
  }

  public String getOtherHeaders() {
    return engine.getExtraHeaders();
  }
  public void setOtherHeaders(String value) throws TelteTixException {
    try {
      engine.setExtraHeaders(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public HeaderList getParsedHeaders() {
    return new HeaderList(engine.headers, true);
  }

  public String getPassword() {
    return engine.getPassword();
  }
  public void setPassword(String value) throws TelteTixException {
    try {
      engine.setPassword(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * Returns the engine's own array reference, so changes a caller makes to it reach the engine's
   * field.
   */
  public byte[] getPostData() {
    return engine.postData;
  }
  public void setPostData(byte[] value) throws TelteTixException {
    try {
      // The clone means a caller who later edits their array does not change the bytes handed to
      // the engine. A null value is passed through as null.
      engine.setPostData(value != null ? value.clone() : null);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public Proxy getProxy() {
    ProxySettings dproxy = engine.proxy;
    return dproxy != null ? new Proxy(dproxy) : null;
  }
  public void setProxy(Proxy value) throws TelteTixException {
    // Stores the Proxy's settings object directly in the engine, or null to clear it. No engine
    // setter runs, so no ControlException can arise.
    engine.proxy = value != null ? value.settings : null;
  }

  public String getReferer() {
    return engine.referer;
  }
  public void setReferer(String value) throws TelteTixException {
    try {
      engine.setReferer(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * Read-only: there is no setter, and the value is whatever the engine last stored in statusLine.
   */
  public String getStatusLine() {
    return engine.statusLine;
  }

  public int getTimeout() {
    return engine.timeout;
  }
  public void setTimeout(int value) throws TelteTixException {
    try {
      engine.setTimeout(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * Forwards engine.getResponseBody() unchanged; no copy is made here.
   */
  public byte[] getTransferredData() {
    return engine.getResponseBody();
  }

  public long getTransferredDataLimit() {
    return engine.transferredDataLimit;
  }
  public void setTransferredDataLimit(long value) throws TelteTixException {
    try {
      engine.setTransferredDataLimit(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getTransferredHeaders() {
    return engine.getResponseText();
  }

  public String getURL() {
    return ((HttpClient) engine).url;
  }
  public void setURL(String value) throws TelteTixException {
    try {
      engine.setUrl(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getUser() {
    return engine.getUserName();
  }
  public void setUser(String value) throws TelteTixException {
    try {
      engine.setUserName(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * The value read comes from engine.finishResponse(), while the setter writes through setStrict.
   * The constructor uses that same call to default it to true.
   */
  public boolean isValidate() {
    return engine.finishResponse();
  }
  public void setValidate(boolean value) throws TelteTixException {
    try {
      engine.setStrict(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * Each X property getter from here on forwards to a single engine call. The list getters build a
   * fresh wrapper around its result each time.
   */
  public XMLAttributeList getXAttributes() {
    return new XMLAttributeList(engine.checkStatus(), true);
  }

  public XMLElementList getXChildren() {
    return new XMLElementList(engine.getProperties(), true);
  }

  public String getXElement() {
    return engine.clearInflater();
  }

  public String getXErrorPath() {
    return engine.pendingError;
  }
  public void setXErrorPath(String value) throws TelteTixException {
    // Written straight into engine.pendingError with no setter. The constructor starts it as the
    // empty string.
    engine.pendingError = value;
  }

  public String getXNamespace() {
    return engine.handleAuthRetry();
  }

  public String getXParent() {
    return engine.buildAuth();
  }

  public String getXPath() {
    return engine.getStatus();
  }
  public void setXPath(String value) throws TelteTixException {
    try {
      // Goes through engine.sendUpload, the same call the constructor uses to set the initial
      // empty XPath.
      engine.sendUpload(value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getXPrefix() {
    return engine.handleRedirect();
  }

  public String getXSubTree() {
    return engine.buildProxyAuth();
  }

  public String getXText() {
    return engine.getErrorMessage();
  }


  // The following methods are the implementation for the control methods
  public void setPostData(byte[] data, int dataOffset, int dataLength) throws TelteTixException {
    try {
      // StringUtil.copyRange builds the array that is passed, so the engine gets the result of
      // that copy rather than the caller's buffer.
      engine.setPostData(StringUtil.copyRange(data, dataOffset, dataLength));
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void setPostData(String value) throws TelteTixException {
    try {
      // String.getBytes() uses the platform default charset, so one non-ASCII character may become
      // one or several bytes depending on the platform. A null value throws NullPointerException
      // before the engine is called.
      engine.setPostData(value.getBytes());
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getRuntimeLicense() {
    // Only a non-empty cached value short-circuits, so an empty string stored here triggers a
    // fresh fetch.
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }

    try {
      // Any exception from the fetch is swallowed and leaves runtimeLicense as it was. restClass
      // is resolved lazily on first use.
      runtimeLicense = LicenseChecker.fetchLicense(34, restClass == null ? (restClass = classForName("teltetix.Rest")) : restClass, new int[1]);
    }
    catch (Exception e) {
    }

    // Callers always get a non-null string: null becomes "".
    if (runtimeLicense == null) {
      return "";
    }

    return runtimeLicense;
  }

  public void setRuntimeLicense(String value) {
    // null and "" are ignored and keep the current value.
    if (value != null  && value.length() > 0) {
      runtimeLicense = value;
    }
    // "-" first passes the non-empty check above and is stored, then it is replaced by null. So
    // setRuntimeLicense("-") clears the cache and the next getRuntimeLicense fetches again.
    if (value != null && value.equals("-")) {
      runtimeLicense = null;
    }
  }

  
  // Methods
  public void addCookie(String name, String value) throws TelteTixException {
    // Every action method from here through reset uses the same guard. verifyLicense runs with
    // product id 34, the Rest class and the cached runtimeLicense, and only until one call
    // succeeds. Property getters and setters skip this check.
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(34, restClass == null ? (restClass = classForName("teltetix.Rest")) : restClass, runtimeLicense);
        // Reached only if verifyLicense returned without throwing. A ControlException from it is
        // wrapped below and leaves the flag false.
        licenseChecked = true;
      }
      
      engine.setCookie(name, value);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String attr(String attrName) throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(34, restClass == null ? (restClass = classForName("teltetix.Rest")) : restClass, runtimeLicense);
        licenseChecked = true;
      }
      
      // Returns whatever engine.sendRequest gives for the attribute name.
      return engine.sendRequest(attrName);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String config(String configurationString) throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(34, restClass == null ? (restClass = classForName("teltetix.Rest")) : restClass, runtimeLicense);
        licenseChecked = true;
      }
      
      // Returns the engine's reply to the configuration string unchanged.
      return engine.config(configurationString);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void delete(String url) throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(34, restClass == null ? (restClass = classForName("teltetix.Rest")) : restClass, runtimeLicense);
        licenseChecked = true;
      }
      
      engine.delete(url);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void doEvents() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(34, restClass == null ? (restClass = classForName("teltetix.Rest")) : restClass, runtimeLicense);
        licenseChecked = true;
      }
      
      // Forwards to engine.processEvents after the license guard.
      engine.processEvents();
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void get(String localFile) throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(34, restClass == null ? (restClass = classForName("teltetix.Rest")) : restClass, runtimeLicense);
        licenseChecked = true;
      }
      
      // get forwards its localFile argument to engine.fetchXml.
      engine.fetchXml(localFile);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void interrupt() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(34, restClass == null ? (restClass = classForName("teltetix.Rest")) : restClass, runtimeLicense);
        licenseChecked = true;
      }
      
      // Even interrupt goes through the license guard first, so on an unverified instance a
      // failing check stops it before engine.interrupt runs.
      engine.interrupt();
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void post(String localFile) throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(34, restClass == null ? (restClass = classForName("teltetix.Rest")) : restClass, runtimeLicense);
        licenseChecked = true;
      }
      
      engine.post(localFile);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void put(String localFile) throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(34, restClass == null ? (restClass = classForName("teltetix.Rest")) : restClass, runtimeLicense);
        licenseChecked = true;
      }
      
      engine.put(localFile);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void reset() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(34, restClass == null ? (restClass = classForName("teltetix.Rest")) : restClass, runtimeLicense);
        licenseChecked = true;
      }
      
      // reset goes through engine.reset; the defaults applied in the constructor are not reapplied
      // here.
      engine.reset();
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }





  // The following are the implementation for the default control methods
  public void writeObject(ObjectOutputStream oos) throws IOException {
    //not implemented
  }

  public void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
    //not implemented
  }

  /**
   * All fire methods share one shape: they build the event, copy in the arguments, call the
   * listener and handle a Throwable from it. When no listener is registered, nothing happens.
   */
  public void fireCharacters(byte[] data) {
    // The field is read once into a local so that the null check and the call use the same
    // listener, even if removeRestEventListener runs in between.
    RestEventListener listener = eventListener;
    if (null != listener) {
      RestCharactersEvent e = new RestCharactersEvent(this);

      e.text = data;

      try {
        listener.characters(e);
      }
      catch (Throwable t) {
        // Any Throwable from listener code, including Errors, becomes a ControlException with code
        // -1. Its message is "External application error: " followed by the original message.
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RestErrorEvent err = new RestErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        // The failure is passed to the same listener as an error event first, and only then to
        // engine.reportError.
        listener.error(err);
        
        engine.reportError(ce);
      }
    }
  }

  public void fireComment(String text) {
    RestEventListener listener = eventListener;
    if (null != listener) {
      RestCommentEvent e = new RestCommentEvent(this);

      e.text = text;

      try {
        listener.comment(e);
      }
      catch (Throwable t) {
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RestErrorEvent err = new RestErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        
        engine.reportError(ce);
      }
    }
  }

  public void fireConnected(int statusCode, String description) {
    RestEventListener listener = eventListener;
    if (null != listener) {
      RestConnectedEvent e = new RestConnectedEvent(this);

      e.statusCode = statusCode;
      e.description = description;

      try {
        listener.connected(e);
      }
      catch (Throwable t) {
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RestErrorEvent err = new RestErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        
        engine.reportError(ce);
      }
    }
  }

  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    RestEventListener listener = eventListener;
    if (null != listener) {
      RestConnectionStatusEvent e = new RestConnectionStatusEvent(this);

      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;

      try {
        listener.connectionStatus(e);
      }
      catch (Throwable t) {
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RestErrorEvent err = new RestErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        
        engine.reportError(ce);
      }
    }
  }

  public void fireDisconnected(int statusCode, String description) {
    RestEventListener listener = eventListener;
    if (null != listener) {
      RestDisconnectedEvent e = new RestDisconnectedEvent(this);

      e.statusCode = statusCode;
      e.description = description;

      try {
        listener.disconnected(e);
      }
      catch (Throwable t) {
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RestErrorEvent err = new RestErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        
        engine.reportError(ce);
      }
    }
  }

  public void fireEndElement(String namespace, String element, String QName, boolean isEmpty) {
    RestEventListener listener = eventListener;
    if (null != listener) {
      RestEndElementEvent e = new RestEndElementEvent(this);

      e.namespace = namespace;
      e.element = element;
      e.QName = QName;
      e.isEmpty = isEmpty;

      try {
        listener.endElement(e);
      }
      catch (Throwable t) {
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RestErrorEvent err = new RestErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        
        engine.reportError(ce);
      }
    }
  }

  public void fireEndPrefixMapping(String prefix) {
    RestEventListener listener = eventListener;
    if (null != listener) {
      RestEndPrefixMappingEvent e = new RestEndPrefixMappingEvent(this);

      e.prefix = prefix;

      try {
        listener.endPrefixMapping(e);
      }
      catch (Throwable t) {
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RestErrorEvent err = new RestErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        
        engine.reportError(ce);
      }
    }
  }

  /**
   * Unlike the other fire methods, a throwing error handler is not called again with a second
   * error event. The failure goes only to engine.reportError, which avoids re-entering the handler
   * that just failed.
   */
  public void fireError(int errorCode, String description) {
    RestEventListener listener = eventListener;
    if (null != listener) {
      RestErrorEvent e = new RestErrorEvent(this);

      e.errorCode = errorCode;
      e.description = description;

      try {
        listener.error(e);
      }
      catch (Throwable t) {
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        
        engine.reportError(ce);
      }
    }
  }

  /**
   * value is an in-out slot. value[0] is read before the listener runs, so a null or empty array
   * throws before any event is built.
   */
  public void fireEvalEntity(String entity, String[] value) {
    RestEventListener listener = eventListener;
    if (null != listener) {
      RestEvalEntityEvent e = new RestEvalEntityEvent(this);

      e.entity = entity;
      e.value = value[0];

      try {
        listener.evalEntity(e);
      }
      catch (Throwable t) {
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RestErrorEvent err = new RestErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        
        engine.reportError(ce);
      }

      // The listener's possibly changed value is written back even when the listener threw. For
      // example, if value[0] is "a" and the handler sets e.value to "b" and then throws, value[0]
      // ends as "b".
      value[0] = e.value;
    }
  }

  public void fireHeader(String field, String value) {
    RestEventListener listener = eventListener;
    if (null != listener) {
      RestHeaderEvent e = new RestHeaderEvent(this);

      e.field = field;
      e.value = value;

      try {
        listener.header(e);
      }
      catch (Throwable t) {
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RestErrorEvent err = new RestErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        
        engine.reportError(ce);
      }
    }
  }

  public void fireIgnorableWhitespace(String whitespace) {
    RestEventListener listener = eventListener;
    if (null != listener) {
      RestIgnorableWhitespaceEvent e = new RestIgnorableWhitespaceEvent(this);

      e.text = whitespace;

      try {
        listener.ignorableWhitespace(e);
      }
      catch (Throwable t) {
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RestErrorEvent err = new RestErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        
        engine.reportError(ce);
      }
    }
  }

  public void fireMeta(String metaName) {
    RestEventListener listener = eventListener;
    if (null != listener) {
      RestMetaEvent e = new RestMetaEvent(this);

      e.text = metaName;

      try {
        listener.meta(e);
      }
      catch (Throwable t) {
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RestErrorEvent err = new RestErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        
        engine.reportError(ce);
      }
    }
  }

  public void firePI(String target) {
    RestEventListener listener = eventListener;
    if (null != listener) {
      RestPIEvent e = new RestPIEvent(this);

      e.text = target;

      try {
        listener.PI(e);
      }
      catch (Throwable t) {
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RestErrorEvent err = new RestErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        
        engine.reportError(ce);
      }
    }
  }

  /**
   * accept works like the entity slot above. If accept[0] is true and the handler sets e.accept to
   * false, accept[0] is false on return. With no listener the array is left untouched.
   */
  public void fireRedirect(String location, boolean[] accept) {
    RestEventListener listener = eventListener;
    if (null != listener) {
      RestRedirectEvent e = new RestRedirectEvent(this);

      e.location = location;
      e.accept = accept[0];

      try {
        listener.redirect(e);
      }
      catch (Throwable t) {
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RestErrorEvent err = new RestErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        
        engine.reportError(ce);
      }

      accept[0] = e.accept;
    }
  }

  /**
   * All six cookie fields are copied as given; nothing here parses or checks the expires, domain
   * or path strings.
   */
  public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    RestEventListener listener = eventListener;
    if (null != listener) {
      RestSetCookieEvent e = new RestSetCookieEvent(this);

      e.name = name;
      e.value = value;
      e.expires = expires;
      e.domain = domain;
      e.path = path;
      e.secure = secure;

      try {
        listener.setCookie(e);
      }
      catch (Throwable t) {
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RestErrorEvent err = new RestErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        
        engine.reportError(ce);
      }
    }
  }

  public void fireSpecialSection(String name, String content) {
    RestEventListener listener = eventListener;
    if (null != listener) {
      RestSpecialSectionEvent e = new RestSpecialSectionEvent(this);

      e.sectionId = name;
      e.text = content;

      try {
        listener.specialSection(e);
      }
      catch (Throwable t) {
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RestErrorEvent err = new RestErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        
        engine.reportError(ce);
      }
    }
  }

  public void fireStartElement(String namespace, String element, String QName, boolean isEmpty) {
    RestEventListener listener = eventListener;
    if (null != listener) {
      RestStartElementEvent e = new RestStartElementEvent(this);

      e.namespace = namespace;
      e.element = element;
      e.QName = QName;
      e.isEmpty = isEmpty;

      try {
        listener.startElement(e);
      }
      catch (Throwable t) {
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RestErrorEvent err = new RestErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        
        engine.reportError(ce);
      }
    }
  }

  public void fireStartPrefixMapping(String prefix, String uri) {
    RestEventListener listener = eventListener;
    if (null != listener) {
      RestStartPrefixMappingEvent e = new RestStartPrefixMappingEvent(this);

      e.prefix = prefix;
      e.URI = uri;

      try {
        listener.startPrefixMapping(e);
      }
      catch (Throwable t) {
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RestErrorEvent err = new RestErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        
        engine.reportError(ce);
      }
    }
  }

  /**
   * Carries the HTTP version string, numeric status code and description from the status line into
   * one event.
   */
  public void fireStatus(String httpVersion, int statusCode, String description) {
    RestEventListener listener = eventListener;
    if (null != listener) {
      RestStatusEvent e = new RestStatusEvent(this);

      e.HTTPVersion = httpVersion;
      e.statusCode = statusCode;
      e.description = description;

      try {
        listener.status(e);
      }
      catch (Throwable t) {
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RestErrorEvent err = new RestErrorEvent(this);
        err.errorCode = ce.errorCode;
        err.description = ce.getMessage();
        listener.error(err);
        
        engine.reportError(ce);
      }
    }
  }


  /**
   * Replaces any listener already registered instead of adding a second one. Despite the declared
   * TooManyListenersException, nothing here throws it.
   */
  public synchronized void addRestEventListener(RestEventListener listener) throws
      TooManyListenersException {
    eventListener = listener;
  }

  public synchronized void removeRestEventListener(
      RestEventListener listener) {
    // Clears the slot only if the same listener object is passed; any other argument leaves the
    // current listener in place.
    if (eventListener == listener)
      eventListener = null;
  }
    
  /**
   * Filled lazily by the license code through the conditional assignment. It is a static shared by
   * all instances.
   */
  public static Class restClass;
  public static Class classForName(String c) {
    try {
      return Class.forName(c);
    }
    catch (ClassNotFoundException cnf) {
      // Turns the checked ClassNotFoundException into NoClassDefFoundError with the same message,
      // so the lazy lookups inside expressions need no try block.
      throw new NoClassDefFoundError(cnf.getMessage());
    }
  }
}
