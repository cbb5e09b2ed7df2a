/*
 * Exposes a SOAP client engine as a JavaBean. Property getters read engine fields or accessors
 * directly, and setters forward to the engine. Operations such as building, sending and evaluating
 * a packet first run a one-time license check per instance, then call a single engine method.
 * Engine activity comes back through the fire methods, which copy their arguments into an event
 * object and pass it to the one registered SoapEventListener. When that listener throws, the
 * failure becomes an error event to the same listener and an engine error report, except in
 * fireError, which only reports to the engine.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ProxySettings;
import MiteRex.ControlException;
import MiteRex.DeviceMetrics;
import MiteRex.SoapClient;
import MiteRex.HttpClient;
import MiteRex.ConnectionBase;
import MiteRex.ProtocolBase;
import MiteRex.Endpoint;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean wrapper over SoapClient. It passes itself to the engine as the event sink, and each setter
 * rethrows an engine ControlException as an TelteTixException.
 */
public class Soap implements DeviceMetrics, Serializable {

  private transient String transientText = null; 

  /**
   * The text comes from the shared AboutPropertyEditor and does not depend on engine state.
   */
  public String getAbout() { return AboutPropertyEditor.getAboutText(); }

  /**
   * Any value is discarded, so About always reads back from AboutPropertyEditor.
   */
  public void setAbout(String about) {
    return;
  }

  // *******************************************************************************
  // Auth Scheme
  // *******************************************************************************
  
  /**
   * Use Basic authentication.
   */
  public static final int authBasic = 0;
  
  /**
   * Use Digest authentication scheme to log into server or proxy (if one is used).
   */
  public static final int authDigest = 1;
  
  /**
   * Use a proprietary authentication scheme.
   */
  public static final int authProprietary = 2;
  
  /**
   * No authentication is used.
   */
  public static final int authNone = 3;
  
  /**
   * Use NTLM authentication (Windows authentication) when logging into the server
   * or proxy.
   */
  public static final int authNtlm = 4;
  
  // *******************************************************************************
  // End Auth Scheme
  // *******************************************************************************
  // *******************************************************************************
  // FollowRedirects
  // *******************************************************************************
  
  /**
   * Do not follow any redirect.
   */
  public static final int frNever = 0;
  
  /**
   * Always follow the redirect regardless of the location.
   */
  public static final int frAlways = 1;
  
  /**
   * Follow redirect if and only if it is in the same scheme (i.e., from HTTP to
   * HTTP).
   */
  public static final int frSameScheme = 2;
  
  // *******************************************************************************
  // End FollowRedirects
  // *******************************************************************************
  // *******************************************************************************
  // ValueFormat
  // *******************************************************************************
  
  /**
   * Value is converted to text.
   */
  public static final int vfText = 0;
  
  /**
   * Value is expressed as a snippet of XML.
   */
  public static final int vfXML = 1;
  
  /**
   * Value is expressed as full XML.
   */
  public static final int vfFullXML = 2;
  
  // *******************************************************************************
  // End ValueFormat
  // *******************************************************************************
  

  // Data Members
  private transient SoapClient engine = null;
  /**
   * Holds at most one listener. It is transient, and each fire method copies it into a local
   * before use.
   */
  private transient SoapEventListener eventListener = null;

  /**
   * A null or empty value makes getRuntimeLicense ask LicenseChecker. The value is passed
   * unchanged to verifyLicense on the first operation.
   */
  private String runtimeLicense = null;
  /**
   * Set only after LicenseChecker.check returns. If the check throws, the flag stays false and the
   * next operation checks again.
   */
  private boolean licenseChecked = false;

// Public Methods

/**
 *   Constructs a default Component.
 */
  public Soap()  {
    // The initializing flag brackets the default setup. A ControlException from any setter skips the
    // rest of the defaults. The flag is still cleared, because that line sits outside the try.
    try {
      // The same object is passed as both SoapClient constructor arguments. Every accessor in this
      // class dereferences engine.
      engine = new SoapClient(this, this);
      ((ProtocolBase) engine).initializing = true;
      // Passes on whether the java.beans environment reports that a GUI is available.
      engine.setGuiAvailable(Beans.isGuiAvailable());
      engine.setAccept("");
      engine.setSoapAction("");
      // 0 is authBasic among the constants above.
      engine.setAuthScheme(0);
      // The redirect default is written straight into the engine field, with no setter call.
      engine.redirectMode = frNever;
      engine.setOutputFile("");
      engine.setMethodName("");
      engine.setMethodNamespace("");
      engine.setPassword("");
      // The default is the standard SOAP 1.1 encoding namespace URI.
      engine.setEncodingUri("http://schemas.xmlsoap.org/soap/encoding/");
      // Default timeout of 60, followed by a transferred data limit of 65536, which is 64 × 1024.
      engine.setTimeout(60);
      engine.setTransferredDataLimit(65536);
      engine.setUrl("");
      engine.setUserName("");
      engine.selectXmlPath("");
     }
     catch (ControlException e)  {
     }
     ((ProtocolBase) engine).initializing = false;
  }


  public String getAccept() {
    // This reads the engine field directly, not through an accessor. Several getters below do the
    // same.
    return engine.accept;
  }

  public void setAccept(String accept) throws TelteTixException {
    try {
        engine.setAccept(accept);
    }
    catch (ControlException e)  {
      // Every setter ends this way: the ControlException is passed whole to TelteTixException, so
      // callers catch only that type.
      throw new TelteTixException(e);
    }
  }

  public String getActionURI() {
    return engine.soapAction;
  }

  /**
   * ActionURI is the bean name for the engine's SOAP action value.
   */
  public void setActionURI(String actionURI) throws TelteTixException {
    try {
        engine.setSoapAction(actionURI);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public int getAuthScheme() {
    return engine.getAuthScheme();
  }

  /**
   * Expected values are the authBasic through authNtlm codes declared above, and no range check is
   * made here.
   */
  public void setAuthScheme(int authScheme) throws TelteTixException {
    try {
        engine.setAuthScheme(authScheme);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public boolean isConnected() {
    // The getter asks the engine each time instead of reading a stored flag.
    return engine.isConnected();
  }

  public void setConnected(boolean connected) throws TelteTixException {
    try {
        // Writing true or false goes straight to engine.setConnected.
        engine.setConnected(connected);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public String getContentType() {
    return engine.getContentType();
  }

  public void setContentType(String contentType) throws TelteTixException {
    try {
        engine.setContentType(contentType);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public HTTPCookieList getCookies() {
    // Each call builds a new HTTPCookieList over the engine's cookies. Cookies, namespaces and
    // params pass false, while parsed headers and XAttributes pass true.
    return new HTTPCookieList(engine.cookies, false);
  }

  /**
   * Fault actor, code and string are read-only, because this class has no setters for them.
   */
  public String getFaultActor() {
    return engine.getFaultActor();
  }

  public String getFaultCode() {
    return engine.getFaultCode();
  }

  public String getFaultString() {
    return engine.getFaultString();
  }

  public Firewall getFirewall() {
    // The cast reaches the firewall field declared on ConnectionBase. No settings means null, not an
    // empty Firewall.
    Endpoint aValue = ((ConnectionBase) engine).firewall;
    return (aValue != null) ? (new Firewall(aValue)) : null;
  }

  public void setFirewall(Firewall firewallObject) throws TelteTixException {
    try {
        // A null Firewall passes null through. Otherwise only the wrapper's delegate Endpoint is
        // given to the engine.
        engine.setFirewall((firewallObject != null) ? firewallObject.delegate : null);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public int getFollowRedirects() {
    // Holds one of frNever, frAlways or frSameScheme.
    return engine.redirectMode;
  }

  public void setFollowRedirects(int followRedirects) throws TelteTixException {
    try {
        // The value is stored in the engine field with no check of its range.
        engine.redirectMode = followRedirects;
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public boolean isIdle() {
    return engine.isIdle();
  }

  public String getIfModifiedSince() {
    return engine.ifModifiedSince;
  }

  public void setIfModifiedSince(String ifModifiedSince) throws TelteTixException {
    try {
        engine.setIfModifiedSince(ifModifiedSince);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public String getLocalFile() {
    // LocalFile maps to the engine's output file, which the constructor sets to an empty string.
    return engine.getOutputFile();
  }

  public void setLocalFile(String localFile) throws TelteTixException {
    try {
        engine.setOutputFile(localFile);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public String getLocalHost() {
    return engine.getLocalHost();
  }

  public void setLocalHost(String localHost) throws TelteTixException {
    try {
        engine.setLocalHost(localHost);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public String getMethod() {
    // Method is the engine's methodName field, and MethodURI below is its methodNamespace.
    return engine.methodName;
  }

  public void setMethod(String method) throws TelteTixException {
    try {
        engine.setMethodName(method);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public String getMethodURI() {
    return engine.methodNamespace;
  }

  public void setMethodURI(String methodURI) throws TelteTixException {
    try {
        engine.setMethodNamespace(methodURI);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public XMLNamespaceList getNamespaces() {
    // Each call wraps the engine's namespaces in a fresh XMLNamespaceList.
    return new XMLNamespaceList(engine.getNamespaces(), false);
  }

  public String getOtherHeaders() {
    // OtherHeaders maps to the engine's extra headers.
    return engine.getExtraHeaders();
  }

  public void setOtherHeaders(String otherHeaders) throws TelteTixException {
    try {
        engine.setExtraHeaders(otherHeaders);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public SOAPParamList getParams() {
    // Parameters added by addParam go through engine.addParameter, and this getter wraps
    // engine.parameters.
    return new SOAPParamList(engine.parameters, false);
  }

  public HeaderList getParsedHeaders() {
    // Each call wraps the engine's headers field in a new HeaderList.
    return new HeaderList(engine.headers, true);
  }

  public String getPassword() {
    return engine.getPassword();
  }

  public void setPassword(String password) throws TelteTixException {
    try {
        engine.setPassword(password);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public String getPragma() {
    return engine.pragma;
  }

  public void setPragma(String pragma) throws TelteTixException {
    try {
        engine.setPragma(pragma);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public Proxy getProxy() {
    ProxySettings aValue = engine.proxy;
    // As with getFirewall, null settings give null rather than an empty Proxy, and each call makes
    // a fresh Proxy around the same ProxySettings.
    return (aValue != null) ? (new Proxy(aValue)) : null;
  }

  public void setProxy(Proxy proxyObject) throws TelteTixException {
    try {
        // Only the Proxy's settings object is kept. It is assigned directly to the engine field,
        // so no engine setter runs.
        engine.proxy = (proxyObject != null) ? proxyObject.settings : null;
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public String getReferer() {
    return engine.referer;
  }

  public void setReferer(String referer) throws TelteTixException {
    try {
        engine.setReferer(referer);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public String getReturnValue() {
    // ReturnValue is the engine's first parameter value and has no setter.
    return engine.getFirstParameterValue();
  }

  public String getSOAPEncoding() {
    // SOAPEncoding maps to the engine's encodingUri, which defaults to the SOAP encoding URI set
    // in the constructor.
    return engine.encodingUri;
  }

  public void setSOAPEncoding(String soapEncoding) throws TelteTixException {
    try {
        engine.setEncodingUri(soapEncoding);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public String getSOAPHeader() {
    // SOAPHeader maps to the engine's headerXml field.
    return engine.headerXml;
  }

  public void setSOAPHeader(String soapHeader) throws TelteTixException {
    try {
        engine.setHeaderXml(soapHeader);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public String getSOAPPacket() {
    // SOAPPacket is asymmetric. Reading returns the engine's response string, while writing sets
    // the text to post, so get and set touch different engine values.
    return engine.getResponseString();
  }

  public void setSOAPPacket(String aSOAPPacket) throws TelteTixException {
    try {
        engine.setPostText(aSOAPPacket);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public String getStatusLine() {
    // The status line is read-only here.
    return engine.statusLine;
  }

  public int getTimeout() {
    return engine.timeout;
  }

  public void setTimeout(int timeout) throws TelteTixException {
    try {
        engine.setTimeout(timeout);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public byte[] getTransferredData() {
    // The raw response body bytes, exactly as the engine returns them.
    return engine.getResponseBody();
  }

  public long getTransferredDataLimit() {
    // A long, with a default of 65536 from the constructor.
    return engine.transferredDataLimit;
  }

  public void setTransferredDataLimit(long transferredDataLimit) throws TelteTixException {
    try {
      engine.setTransferredDataLimit(transferredDataLimit);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public String getTransferredHeaders() {
    // TransferredHeaders uses engine.getResponseText, which is a different accessor from the
    // response string behind SOAPPacket.
    return engine.getResponseText();
  }

  public String getURL() {
    // The cast reaches the url field declared on HttpClient.
    return ((HttpClient) engine).url;
  }

  public void setURL(String aURL) throws TelteTixException {
    try {
        engine.setUrl(aURL);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public String getUser() {
    return engine.getUserName();
  }

  public void setUser(String user) throws TelteTixException {
    try {
        engine.setUserName(user);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public int getValueFormat() {
    // ValueFormat is the engine's encodingMode: one of vfText, vfXML or vfFullXML.
    return engine.encodingMode;
  }

  public void setValueFormat(int valueFormat) throws TelteTixException {
    try {
        // Stored directly in the engine field, with no range check.
        engine.encodingMode = valueFormat;
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public XMLAttributeList getXAttributes() {
    // XAttributes, XChildren, XElement, XNamespace, XParent, XPrefix and XText are read-only views
    // that come straight from engine getters.
    return new XMLAttributeList(engine.getXAttributes(), true);
  }

  public int getXChildren() {
    return engine.getXmlChildCount();
  }

  public String getXElement() {
    return engine.getXmlName();
  }

  public String getXNamespace() {
    return engine.getXmlNamespace();
  }

  public String getXParent() {
    return engine.getXParent();
  }

  public String getXPath() {
    return engine.getXPath();
  }

  public void setXPath(String aXPath) throws TelteTixException {
    try {
        // Setting XPath selects a node through engine.selectXmlPath. getXPath reads the current
        // path back from the engine.
        engine.selectXmlPath(aXPath);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public String getXPrefix() {
    return engine.getXmlPrefix();
  }

  public String getXText() {
    return engine.getXmlText();
  }

  /**
   * A non-empty stored key wins. Otherwise LicenseChecker is asked and its answer is cached. Any
   * exception is ignored, and this getter never returns null; an absent key reads as "".
   */
  public String getRuntimeLicense() {
    // For example, after setRuntimeLicense("abc") this returns "abc" without calling
    // LicenseChecker.
    if (runtimeLicense != null && runtimeLicense.length() > 0)
      return runtimeLicense;
    else {
      try {
        // soapClassRef is loaded lazily through class$ on first use and reused afterwards. The
        // same expression recurs in every license call below.
        runtimeLicense = LicenseChecker.fetchLicense(55, soapClassRef == null?(soapClassRef = class$("teltetix.Soap")):soapClassRef, new int[1]);        
      }
      catch (Exception ex) {}
    }

    // If the fetch threw or gave null, the field stays null and "" is returned, so the next call
    // fetches again.
    if (runtimeLicense == null) return(""); else return runtimeLicense;
  }

  /**
   * Null or empty input leaves the stored key unchanged. "-" is first stored by the line above and
   * then cleared to null, so the next getRuntimeLicense goes back to LicenseChecker.
   */
  public void setRuntimeLicense(String licenseKey) {
    if(licenseKey != null && licenseKey.length() > 0) this.runtimeLicense = licenseKey;
    if("-".equals(licenseKey)) this.runtimeLicense = null;
  }

  public void addCookie(String aName, String aValue) throws TelteTixException {
    try {
      // One-time license check before the first engine call on this instance. The same pattern
      // guards every operation below. A failing check surfaces as TelteTixException.
      if(!licenseChecked){
        // verifyLicense receives the raw field, not getRuntimeLicense(), so it is null unless a
        // key was set or fetched earlier.
        LicenseChecker.verifyLicense(55, soapClassRef == null?(soapClassRef = class$("teltetix.Soap")):soapClassRef, runtimeLicense);
        licenseChecked = true;
      }

      engine.setCookie(aName, aValue);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public void addNamespace(String aPrefix, String aUri) throws TelteTixException {
    try {
      if(!licenseChecked){
        LicenseChecker.verifyLicense(55, soapClassRef == null?(soapClassRef = class$("teltetix.Soap")):soapClassRef, runtimeLicense);
        licenseChecked = true;
      }

      engine.addNamespace(aPrefix, aUri);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public void addParam(String aName, String aValue) throws TelteTixException {
    try {
      if(!licenseChecked){
        LicenseChecker.verifyLicense(55, soapClassRef == null?(soapClassRef = class$("teltetix.Soap")):soapClassRef, runtimeLicense);
        licenseChecked = true;
      }

      // The argument pair is passed through to engine.addParameter unchanged.
      engine.addParameter(aName, aValue);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public String attr(String aName) throws TelteTixException {
    try {
      if(!licenseChecked){
        LicenseChecker.verifyLicense(55, soapClassRef == null?(soapClassRef = class$("teltetix.Soap")):soapClassRef, runtimeLicense);
        licenseChecked = true;
      }

      // Returns the engine's attr result for the given name as is.
      return engine.attr(aName);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public void buildPacket() throws TelteTixException {
    try {
      if(!licenseChecked){
        LicenseChecker.verifyLicense(55, soapClassRef == null?(soapClassRef = class$("teltetix.Soap")):soapClassRef, runtimeLicense);
        licenseChecked = true;
      }

      // buildPacket only runs engine.buildRequest. Sending and parsing are separate calls:
      // sendPacket runs engine.send and evalPacket runs engine.parseResponse.
      engine.buildRequest();
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public String config(String configurationString) throws TelteTixException {
    try {
      if(!licenseChecked){
        LicenseChecker.verifyLicense(55, soapClassRef == null?(soapClassRef = class$("teltetix.Soap")):soapClassRef, runtimeLicense);
        licenseChecked = true;
      }

      // The configuration string is passed through, and the engine's reply string is returned
      // unchanged.
      return engine.config(configurationString);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public void doEvents() throws TelteTixException {
    try {
      if(!licenseChecked){
        LicenseChecker.verifyLicense(55, soapClassRef == null?(soapClassRef = class$("teltetix.Soap")):soapClassRef, runtimeLicense);
        licenseChecked = true;
      }

      // doEvents maps to engine.processEvents.
      engine.processEvents();
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public void evalPacket() throws TelteTixException {
    try {
      if(!licenseChecked){
        LicenseChecker.verifyLicense(55, soapClassRef == null?(soapClassRef = class$("teltetix.Soap")):soapClassRef, runtimeLicense);
        licenseChecked = true;
      }

      engine.parseResponse();
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public void interrupt() throws TelteTixException {
    try {
      if(!licenseChecked){
        LicenseChecker.verifyLicense(55, soapClassRef == null?(soapClassRef = class$("teltetix.Soap")):soapClassRef, runtimeLicense);
        licenseChecked = true;
      }

      engine.interrupt();
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public void reset() throws TelteTixException {
    try {
      if(!licenseChecked){
        LicenseChecker.verifyLicense(55, soapClassRef == null?(soapClassRef = class$("teltetix.Soap")):soapClassRef, runtimeLicense);
        licenseChecked = true;
      }

      // reset maps to engine.resetState.
      engine.resetState();
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public void sendPacket() throws TelteTixException {
    try {
      if(!licenseChecked){
        LicenseChecker.verifyLicense(55, soapClassRef == null?(soapClassRef = class$("teltetix.Soap")):soapClassRef, runtimeLicense);
        licenseChecked = true;
      }

      engine.send();
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public void sendRequest() throws TelteTixException {
    try {
      if(!licenseChecked){
        LicenseChecker.verifyLicense(55, soapClassRef == null?(soapClassRef = class$("teltetix.Soap")):soapClassRef, runtimeLicense);
        licenseChecked = true;
      }

      // sendRequest calls engine.resetDefaults, not engine.send.
      engine.resetDefaults();
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

  public String value(String aXPath) throws TelteTixException {
    try {
      if(!licenseChecked){
        LicenseChecker.verifyLicense(55, soapClassRef == null?(soapClassRef = class$("teltetix.Soap")):soapClassRef, runtimeLicense);
        licenseChecked = true;
      }

      // value maps to engine.getXmlValue for the given path.
      return engine.getXmlValue(aXPath);
    }
    catch (ControlException e)  {
      throw new TelteTixException(e);
    }
  }

// Form and Bean Persistence

  public void writeObject(ObjectOutputStream out) throws IOException {}

  public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {}

// Deliver Connected event
 
  public void fireConnected(int statusCode, java.lang.String StatusDescription) {
    // The local copy means a concurrent removeSoapEventListener cannot null the listener between
    // the null check and the call.
    SoapEventListener listener = eventListener;
    if(listener != null) {
      SoapConnectedEvent e;
      e = new SoapConnectedEvent(this);
      e.statusCode = statusCode;
      e.description = StatusDescription;

      try {
        listener.connected(e);
      }
      catch (Throwable e1) {
        // Any Throwable from the listener is caught, Errors included. A null message gives the
        // text "External application error: null".
        String msg = "External application error: " + e1.getMessage();
        // The wrapped ControlException carries the listener's Throwable with code -1. Its
        // errorCode and message then fill the error event.
        ControlException ee = new ControlException(e1, -1, msg);
        SoapErrorEvent errE = new SoapErrorEvent(this);
        errE.errorCode = ee.errorCode;
        errE.description = ee.getMessage();
        // If this second listener call also throws, nothing catches it here. It leaves the method
        // and reportError is skipped.
        listener.error(errE);
        // The engine is told about the failure after the listener's error event.
        engine.reportError(ee);
      }
    }
  }

// Deliver ConnectionStatus event
 
  public void fireConnectionStatus(java.lang.String connectionEvent, int statusCode, java.lang.String description) {
    SoapEventListener listener = eventListener;
    if(listener != null) {
      SoapConnectionStatusEvent e;
      e = new SoapConnectionStatusEvent(this);
      // Connection status events carry an event text along with a code and a description.
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;

      try {
        listener.connectionStatus(e);
      }
      catch (Throwable e1) {
        String msg = "External application error: " + e1.getMessage();
        ControlException ee = new ControlException(e1, -1, msg);
        SoapErrorEvent errE = new SoapErrorEvent(this);
        errE.errorCode = ee.errorCode;
        errE.description = ee.getMessage();
        listener.error(errE);
        engine.reportError(ee);
      }
    }
  }

// Deliver Disconnected event
 
  public void fireDisconnected(int statusCode, java.lang.String StatusDescription) {
    SoapEventListener listener = eventListener;
    if(listener != null) {
      SoapDisconnectedEvent e;
      // Built and delivered the same way as fireConnected, including the fallback on a listener
      // exception.
      e = new SoapDisconnectedEvent(this);
      e.statusCode = statusCode;
      e.description = StatusDescription;

      try {
        listener.disconnected(e);
      }
      catch (Throwable e1) {
        String msg = "External application error: " + e1.getMessage();
        ControlException ee = new ControlException(e1, -1, msg);
        SoapErrorEvent errE = new SoapErrorEvent(this);
        errE.errorCode = ee.errorCode;
        errE.description = ee.getMessage();
        listener.error(errE);
        engine.reportError(ee);
      }
    }
  }

// Deliver EndTransfer event
 
  public void fireEndTransfer(int direction) {
    SoapEventListener listener = eventListener;
    if(listener != null) {
      SoapEndTransferEvent e;
      e = new SoapEndTransferEvent(this);
      // Transfer events carry only a direction code, passed through as given.
      e.direction = direction;

      try {
        listener.endTransfer(e);
      }
      catch (Throwable e1) {
        String msg = "External application error: " + e1.getMessage();
        ControlException ee = new ControlException(e1, -1, msg);
        SoapErrorEvent errE = new SoapErrorEvent(this);
        errE.errorCode = ee.errorCode;
        errE.description = ee.getMessage();
        listener.error(errE);
        engine.reportError(ee);
      }
    }
  }

// Deliver Error event
 
  public void fireError(int errorCode, java.lang.String description) {
    SoapEventListener listener = eventListener;
    if(listener != null) {
      SoapErrorEvent e;
      e = new SoapErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;

      try {
        listener.error(e);
      }
      catch (Throwable e1) {
        String msg = "External application error: " + e1.getMessage();
        ControlException ee = new ControlException(e1, -1, msg);
        // Unlike the other fire methods, a throwing error handler gets no second error event. It
        // is only reported to the engine, so this method never calls the listener twice.
        engine.reportError(ee);
      }
    }
  }

// Deliver Header event
 
  public void fireHeader(java.lang.String field, java.lang.String value) {
    SoapEventListener listener = eventListener;
    if(listener != null) {
      SoapHeaderEvent e;
      e = new SoapHeaderEvent(this);
      e.field = field;
      // Each header field and value pair is delivered as one event.
      e.value = value;

      try {
        listener.header(e);
      }
      catch (Throwable e1) {
        String msg = "External application error: " + e1.getMessage();
        ControlException ee = new ControlException(e1, -1, msg);
        SoapErrorEvent errE = new SoapErrorEvent(this);
        errE.errorCode = ee.errorCode;
        errE.description = ee.getMessage();
        listener.error(errE);
        engine.reportError(ee);
      }
    }
  }

// Deliver Redirect event
 
  public void fireRedirect(java.lang.String location, boolean[] accept) {
    SoapEventListener listener = eventListener;
    if(listener != null) {
      SoapRedirectEvent e;
      e = new SoapRedirectEvent(this);
      e.location = location;
      // accept is an in/out array that needs at least one element. Its first slot seeds the event
      // and then receives the listener's decision.
      e.accept = accept[0];

      try {
        listener.redirect(e);
      }
      catch (Throwable e1) {
        String msg = "External application error: " + e1.getMessage();
        ControlException ee = new ControlException(e1, -1, msg);
        SoapErrorEvent errE = new SoapErrorEvent(this);
        errE.errorCode = ee.errorCode;
        errE.description = ee.getMessage();
        listener.error(errE);
        engine.reportError(ee);
      }
      // This is copied back even after a listener exception. For example, if the engine passes
      // {false} and the listener sets e.accept = true, accept[0] becomes true.
      accept[0] = e.accept;
    }
  }

// Deliver SetCookie event
 
  public void fireSetCookie(java.lang.String name, java.lang.String value, java.lang.String expires, java.lang.String domain, java.lang.String path, boolean secure) {
    SoapEventListener listener = eventListener;
    if(listener != null) {
      SoapSetCookieEvent e;
      e = new SoapSetCookieEvent(this);
      e.name = name;
      e.value = value;
      e.expires = expires;
      e.domain = domain;
      e.path = path;
      // All six cookie attributes are copied unchanged into the event.
      e.secure = secure;

      try {
        listener.setCookie(e);
      }
      catch (Throwable e1) {
        String msg = "External application error: " + e1.getMessage();
        ControlException ee = new ControlException(e1, -1, msg);
        SoapErrorEvent errE = new SoapErrorEvent(this);
        errE.errorCode = ee.errorCode;
        errE.description = ee.getMessage();
        listener.error(errE);
        engine.reportError(ee);
      }
    }
  }

// Deliver StartTransfer event
 
  public void fireStartTransfer(int direction) {
    SoapEventListener listener = eventListener;
    if(listener != null) {
      SoapStartTransferEvent e;
      e = new SoapStartTransferEvent(this);
      e.direction = direction;

      try {
        listener.startTransfer(e);
      }
      catch (Throwable e1) {
        String msg = "External application error: " + e1.getMessage();
        ControlException ee = new ControlException(e1, -1, msg);
        SoapErrorEvent errE = new SoapErrorEvent(this);
        errE.errorCode = ee.errorCode;
        errE.description = ee.getMessage();
        listener.error(errE);
        engine.reportError(ee);
      }
    }
  }

// Deliver Status event
 
  public void fireStatus(java.lang.String httpVersion, int statusCode, java.lang.String description) {
    SoapEventListener listener = eventListener;
    if(listener != null) {
      SoapStatusEvent e;
      e = new SoapStatusEvent(this);
      // The version string goes into the event's HTTPVersion field.
      e.HTTPVersion = httpVersion;
      e.statusCode = statusCode;
      e.description = description;

      try {
        listener.status(e);
      }
      catch (Throwable e1) {
        String msg = "External application error: " + e1.getMessage();
        ControlException ee = new ControlException(e1, -1, msg);
        SoapErrorEvent errE = new SoapErrorEvent(this);
        errE.errorCode = ee.errorCode;
        errE.description = ee.getMessage();
        listener.error(errE);
        engine.reportError(ee);
      }
    }
  }

// Deliver Transfer event
 
  public void fireTransfer(int direction, long bytesTransferred, int percentDone) {
    SoapEventListener listener = eventListener;
    if(listener != null) {
      SoapTransferEvent e;
      e = new SoapTransferEvent(this);
      e.direction = direction;
      e.bytesTransferred = bytesTransferred;
      // Progress is reported both as a byte count and as a percentage.
      e.percentDone = percentDone;

      try {
        listener.transfer(e);
      }
      catch (Throwable e1) {
        String msg = "External application error: " + e1.getMessage();
        ControlException ee = new ControlException(e1, -1, msg);
        SoapErrorEvent errE = new SoapErrorEvent(this);
        errE.errorCode = ee.errorCode;
        errE.description = ee.getMessage();
        listener.error(errE);
        engine.reportError(ee);
      }
    }
  }


// SoapEventListeners and SoapEvents

    public synchronized void addSoapEventListener(SoapEventListener l) throws TooManyListenersException {
        // Only one listener is held, so adding replaces any earlier one. Both methods lock on this
        // Soap, while the fire methods read the field without locking.
        eventListener = l;
    }   

    public synchronized void removeSoapEventListener(SoapEventListener l) {
        // The listener is cleared only when the same instance is passed, compared by reference.
        if (eventListener == l)
            eventListener = null;
    }

  /* Loads a class by name for the cached class reference. */
  public static Class class$(String className) {
    try {
      return Class.forName(className);
    } 
    catch (ClassNotFoundException e) {
      // NoClassDefFoundError is an Error, so the ControlException catches in callers and
      // getRuntimeLicense's catch of Exception do not stop it.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  /**
   * Cached Class for teltetix.Soap, filled on first use. Being static, it is shared by all
   * instances.
   */
  public static Class soapClassRef;

}
