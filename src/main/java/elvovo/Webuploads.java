/*
 * Wraps an HTTP form-post engine (ExtendedFormPost) as a JavaBean. Each property getter and setter
 * delegates to the engine, either through an engine method or by reading or writing an engine
 * field directly, and an engine TelteTixException is rethrown as ElvoVoException. Each action
 * method first runs a one-time license dispatch for the instance, then calls a single engine
 * operation. The engine is built with this bean as its arguments, and the fire* methods turn their
 * arguments into an event object for the one registered WebuploadsEventListener. The engine and
 * the listener are transient, while the license string and its checked flag are plain instance
 * state.
 */
package elvovo;

import EvnoTo.ByteConstants;
import EvnoTo.Dispatcher;
import EvnoTo.ExtendedFormPost;
import EvnoTo.FormEventSource;
import EvnoTo.HttpConnection;
import EvnoTo.TelteTixException;
import EvnoTo.SSLFirewallControl;
import EvnoTo.RecordingSession;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean wrapper that forwards each property and method to an ExtendedFormPost engine. It relays the
 * engine's callbacks to one registered listener. Engine TelteTixException failures reach callers as
 * ElvoVoException.
 */
public class Webuploads implements FormEventSource, Serializable {
  private transient String pendingLicenseState = null;

  /**
   * Auth scheme codes for the authScheme property. They match, index for index, the tags and
   * values in WebuploadsAuthSchemePropertyEditor, and the constructor starts with 0, authBasic.
   */
  public static final int authBasic = 0;

  public static final int authDigest = 1;

  public static final int authProprietary = 2;

  public static final int authNone = 3;

  public static final int authNtlm = 4;

  public static final int authNegotiate = 5;

  /**
   * Codes for the followRedirects property; the constructor sets 0 (frNever), and
   * setFollowRedirects stores any int without comparing it to these.
   */
  public static final int frNever = 0;

  public static final int frAlways = 1;

  public static final int frSameScheme = 2;

  /**
   * Every property and action goes through this object; it is created only in the constructor and,
   * being transient, is skipped by default serialization.
   */
  private transient ExtendedFormPost engine = null;

  /**
   * Single listener slot; adding a listener replaces the previous one, and each fire* method reads
   * it once per event.
   */
  private transient WebuploadsEventListener eventListener = null;

  /**
   * License string handed to the one-time check; when it is null or empty, getRuntimeLicense
   * fetches one from Dispatcher.
   */
  private String runtimeLicense = null;

  /**
   * Set only after the license dispatch returns without throwing, so a failed check is tried again
   * on the next action call.
   */
  private boolean licenseChecked = false;

  /**
   * Class object for elvovo.Webuploads, filled lazily through class$ the first time a license
   * dispatch needs it.
   */
  public static Class webuploadsClass;

  public String getAbout() {
    // The text comes from AboutPropertyEditor, not from any instance state.
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * Discards the value, so the About property reads the same whatever is set.
   */
  public void setAbout(String value) {}

  public Webuploads() {
    // The defaults run in order inside one try, so if a setter throws, the ones after it are
    // skipped and construction still completes.
    try {
      // The engine receives this bean as both constructor arguments.
      engine = new ExtendedFormPost(this, this);
      // flag stays raised while the default property values are applied
      ((ByteConstants) engine).singleLineMode = true;
      engine.setGuiAvailable(Beans.isGuiAvailable());
      engine.setAccept("");
      // 0 is authBasic; the next line writes followRedirects straight to the field as 0, frNever,
      // without an engine setter.
      engine.setAuthScheme(0);
      ((HttpConnection) engine).followRedirects = 0;
      engine.setLocalFile("");
      engine.setPassword("");
      // Starting values are a timeout of 60 and a transfer limit of 65536 (64 * 1024).
      engine.setTimeout(60);
      engine.setMaxTransferredData(65536L);
      engine.setUrl("");
      engine.setUser("");
    } catch (TelteTixException e) {
    }
    ((ByteConstants) engine).singleLineMode = false;
  }

  public String getAccept() {
    return engine.accept;
  }

  public void setAccept(String accept) throws ElvoVoException {
    try {
      engine.setAccept(accept);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public int getAuthScheme() {
    return engine.authScheme;
  }

  /**
   * Any int is passed to the engine; the constants above name the values 0 to 5.
   */
  public void setAuthScheme(int authScheme) throws ElvoVoException {
    try {
      engine.setAuthScheme(authScheme);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public boolean isConnected() {
    // The connected state is read through isConnected2, while setConnected goes through open.
    return engine.isConnected2();
  }

  public void setConnected(boolean isConnected) throws ElvoVoException {
    try {
      // Both true and false are passed unchanged to engine.open.
      engine.open(isConnected);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getContentType() {
    return engine.getContentType();
  }

  public void setContentType(String contentType) throws ElvoVoException {
    try {
      engine.setContentType(contentType);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public HTTPCookieList getCookies() {
    // A new HTTPCookieList is built on each call around engine.cookies with the flag false;
    // getParsedHeaders passes true for its list.
    return new HTTPCookieList(engine.cookies, false);
  }

  public FileVarList getFileVars() {
    return new FileVarList(engine.fileVars, false);
  }

  public Firewall getFirewall() {
    // Returns null when the engine has no firewall; otherwise a new Firewall wraps the engine's
    // object on each call, so two calls give different wrapper instances.
    return ((SSLFirewallControl) engine).firewall != null ? new Firewall(((SSLFirewallControl) engine).firewall) : null;
  }

  public void setFirewall(Firewall firewall) throws ElvoVoException {
    try {
      // Null clears the engine's firewall; otherwise the engine receives the wrapper's delegate,
      // not the wrapper itself.
      engine.setFirewall((firewall == null) ? null : firewall.delegate);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public int getFollowRedirects() {
    return ((HttpConnection) engine).followRedirects;
  }

  /**
   * Writes the engine field without validation, so the declared ElvoVoException is never thrown
   * and an int outside frNever to frSameScheme is kept as given.
   */
  public void setFollowRedirects(int followRedirects) throws ElvoVoException {
    ((HttpConnection) engine).followRedirects = followRedirects;
  }

  public FormVarList getFormVars() {
    // A new FormVarList is built on each call around engine.formVars.
    return new FormVarList(engine.formVars, false);
  }

  public String getFrom() {
    return engine.from;
  }

  public void setFrom(String from) throws ElvoVoException {
    try {
      engine.setFrom(from);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public boolean isIdle() {
    // Idle maps to the engine's isReady.
    return engine.isReady();
  }

  public String getLocalFile() {
    return engine.getLocalFile();
  }

  public void setLocalFile(String localFile) throws ElvoVoException {
    try {
      engine.setLocalFile(localFile);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getLocalHost() {
    return engine.getLocalHost();
  }

  public void setLocalHost(String localHost) throws ElvoVoException {
    try {
      engine.setLocalHost(localHost);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getOtherHeaders() {
    return engine.getOtherHeaders();
  }

  public void setOtherHeaders(String otherHeaders) throws ElvoVoException {
    try {
      // The otherHeaders property is stored through setCustomHeaders but read back through
      // getOtherHeaders.
      engine.setCustomHeaders(otherHeaders);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public HeaderList getParsedHeaders() {
    // Response headers are wrapped with the flag true, unlike the cookie, form and file lists.
    return new HeaderList(engine.responseHeaders, true);
  }

  public String getPassword() {
    return engine.getPassword();
  }

  public void setPassword(String password) throws ElvoVoException {
    try {
      engine.setPassword(password);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public Proxy getProxy() {
    // Null when the engine has no proxy; otherwise a new Proxy wraps it on each call.
    return engine.proxy != null ? new Proxy(engine.proxy) : null;
  }

  /**
   * Stores the Proxy's settings object straight into engine.proxy without an engine call, so
   * nothing is checked and no ElvoVoException can arise; null clears it.
   */
  public void setProxy(Proxy proxy) throws ElvoVoException {
    engine.proxy = (proxy == null) ? null : proxy.settings;
  }

  public String getReferer() {
    return engine.referer;
  }

  public void setReferer(String referer) throws ElvoVoException {
    try {
      engine.setReferer(referer);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The property is backed by SSLFirewallControl.clientCertificate; null there yields null,
   * otherwise a new Certificate wraps it.
   */
  public Certificate getSSLAcceptServerCert() {
    return ((SSLFirewallControl) engine).clientCertificate != null ? new Certificate(((SSLFirewallControl) engine).clientCertificate) : null;
  }

  /**
   * Assigns the Certificate's core, or null, to the same clientCertificate field directly, so it
   * never throws.
   */
  public void setSSLAcceptServerCert(Certificate sSLAcceptServerCert) throws ElvoVoException {
    ((SSLFirewallControl) engine).clientCertificate = (sSLAcceptServerCert == null) ? null : sSLAcceptServerCert.core;
  }

  public Certificate getSSLCert() {
    // getSSLCert is called twice, once for the null test and once to wrap the result.
    return engine.getSSLCert() != null ? new Certificate(engine.getSSLCert()) : null;
  }

  public void setSSLCert(Certificate sSLCert) throws ElvoVoException {
    try {
      engine.setSSLCert((sSLCert == null) ? null : sSLCert.core);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public Certificate getSSLServerCert() {
    // Read-only here: the server certificate comes from the engine and has no setter in this
    // class.
    return engine.getSSLServerCert() != null ? new Certificate(engine.getSSLServerCert()) : null;
  }

  public String getStatusLine() {
    return engine.statusLine;
  }

  public int getTimeout() {
    // The timeout is read from the RecordingSession field but written through engine.setTimeout.
    return ((RecordingSession) engine).timeout;
  }

  public void setTimeout(int timeout) throws ElvoVoException {
    try {
      engine.setTimeout(timeout);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public byte[] getTransferredData() {
    return engine.getResponseBody();
  }

  public long getTransferredDataLimit() {
    return engine.maxTransferredData;
  }

  public void setTransferredDataLimit(long transferredDataLimit) throws ElvoVoException {
    try {
      engine.setMaxTransferredData(transferredDataLimit);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getTransferredHeaders() {
    return engine.getTransferredHeaders();
  }

  public String getURL() {
    // Reads fullUrl from the HttpConnection field, while setURL goes through setUrl.
    return ((HttpConnection) engine).fullUrl;
  }

  public void setURL(String URL) throws ElvoVoException {
    try {
      engine.setUrl(URL);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getUser() {
    return engine.getUser();
  }

  public void setUser(String user) throws ElvoVoException {
    try {
      engine.setUser(user);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * A null or empty cached license is replaced by the result of a Dispatcher call with the
   * Webuploads class and {0}. Any exception from that call is ignored and a null result is
   * reported as "". Example: with runtimeLicense null and the dispatch failing, the method returns
   * "" and tries again on the next call.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense == null || runtimeLicense.length() <= 0)
      try {
        runtimeLicense = Dispatcher.dispatch(51, webuploadsClass != null ? webuploadsClass : (webuploadsClass = class$("elvovo.Webuploads")), new int[] { 0 });
      } catch (Exception e) {
      }
    return (runtimeLicense == null) ? "" : runtimeLicense;
  }

  /**
   * A non-empty value replaces the stored license; "-" is first stored and then cleared to null,
   * so the next getRuntimeLicense fetches a new one. An empty string leaves the previous value in
   * place.
   */
  public void setRuntimeLicense(String runtimeLicense) {
    if (runtimeLicense != null && runtimeLicense.length() > 0)
      this.runtimeLicense = runtimeLicense; 
    if (runtimeLicense.equals("-"))
      this.runtimeLicense = null; 
  }

  public void addCookie(String name, String value) throws ElvoVoException {
    try {
      // the license is verified once per instance, on the first method call
      if (!licenseChecked) {
        // If dispatch throws a TelteTixException, licenseChecked stays false, the engine call
        // below is skipped and the error leaves as ElvoVoException, so the next action method
        // repeats the check.
        Dispatcher.dispatch(51, (webuploadsClass != null) ? webuploadsClass : (webuploadsClass = class$("elvovo.Webuploads")), runtimeLicense);
        licenseChecked = true;
      } 
      engine.addCookie(name, value);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    } 
  }

  public void addFileVar(String formVarName, String fileName) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(51, (webuploadsClass != null) ? webuploadsClass : (webuploadsClass = class$("elvovo.Webuploads")), runtimeLicense);
        licenseChecked = true;
      } 
      // A file field is added through engine.setAttribute with the form field name and the file
      // name.
      engine.setAttribute(formVarName, fileName);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    } 
  }

  public void addFormVar(String varName, String value) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(51, (webuploadsClass != null) ? webuploadsClass : (webuploadsClass = class$("elvovo.Webuploads")), runtimeLicense);
        licenseChecked = true;
      } 
      engine.addFormVar(varName, value);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    } 
  }

  public String config(String configurationString) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(51, (webuploadsClass != null) ? webuploadsClass : (webuploadsClass = class$("elvovo.Webuploads")), runtimeLicense);
        licenseChecked = true;
      } 
      // Returns the engine's reply to the configuration string unchanged.
      return engine.config(configurationString);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    } 
  }

  public void doEvents() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(51, (webuploadsClass != null) ? webuploadsClass : (webuploadsClass = class$("elvovo.Webuploads")), runtimeLicense);
        licenseChecked = true;
      } 
      // doEvents maps to engine.waitShort.
      engine.waitShort();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    } 
  }

  public void interrupt() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(51, (webuploadsClass != null) ? webuploadsClass : (webuploadsClass = class$("elvovo.Webuploads")), runtimeLicense);
        licenseChecked = true;
      } 
      // interrupt maps to engine.interruptOp.
      engine.interruptOp();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    } 
  }

  public void reset() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(51, (webuploadsClass != null) ? webuploadsClass : (webuploadsClass = class$("elvovo.Webuploads")), runtimeLicense);
        licenseChecked = true;
      } 
      // reset maps to engine.ensureSSLProvider; runtimeLicense and licenseChecked keep their
      // values.
      engine.ensureSSLProvider();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    } 
  }

  public void upload() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(51, (webuploadsClass != null) ? webuploadsClass : (webuploadsClass = class$("elvovo.Webuploads")), runtimeLicense);
        licenseChecked = true;
      } 
      // upload maps to engine.sendHttpConnect; uploadTo below hands its location to writeText
      // instead.
      engine.sendHttpConnect();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    } 
  }

  public void uploadTo(String location) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(51, (webuploadsClass != null) ? webuploadsClass : (webuploadsClass = class$("elvovo.Webuploads")), runtimeLicense);
        licenseChecked = true;
      } 
      // The location goes only to engine.writeText; this class does not pass it through setURL.
      engine.writeText(location);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    } 
  }

  public void writeObject(ObjectOutputStream str) throws IOException {}

  public void readObject(ObjectInputStream str) throws IOException, ClassNotFoundException {}

  /**
   * Each fire* method does nothing when no listener is registered. A Throwable from the listener
   * becomes an TelteTixException with code -1. Its message is "External application error: "
   * followed by the original message, or "null" when there is none. It is
   * raised to the listener as an error event and then passed to engine.reportException, instead of
   * escaping the listener call.
   */
  public void fireConnected(int statusCode, String description) {
    // The listener is read once into a local, so the event and any error event after it go to the
    // same listener even if removeWebuploadsEventListener runs in between.
    WebuploadsEventListener listener = eventListener;
    if (listener != null) {
      WebuploadsConnectedEvent e = new WebuploadsConnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.connected(e);
      } catch (Throwable e2) {
        // Example: a listener throwing an exception with the message "busy" produces error code -1
        // and the message "External application error: busy".
        TelteTixException e3 = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
        WebuploadsErrorEvent e4 = new WebuploadsErrorEvent(this);
        e4.errorCode = e3.errorCode;
        e4.description = e3.getMessage();
        listener.error(e4);
        // reportException runs after the listener's error handler, so the listener sees the
        // failure before the engine does.
        engine.reportException((Exception) e3);
      } 
    } 
  }

  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    WebuploadsEventListener listener = eventListener;
    if (listener != null) {
      WebuploadsConnectionStatusEvent e = new WebuploadsConnectionStatusEvent(this);
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.connectionStatus(e);
      } catch (Throwable e2) {
        TelteTixException e3 = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
        WebuploadsErrorEvent e4 = new WebuploadsErrorEvent(this);
        e4.errorCode = e3.errorCode;
        e4.description = e3.getMessage();
        listener.error(e4);
        engine.reportException((Exception) e3);
      } 
    } 
  }

  public void fireDisconnected(int statusCode, String description) {
    WebuploadsEventListener listener = eventListener;
    if (listener != null) {
      WebuploadsDisconnectedEvent e = new WebuploadsDisconnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.disconnected(e);
      } catch (Throwable e2) {
        TelteTixException e3 = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
        WebuploadsErrorEvent e4 = new WebuploadsErrorEvent(this);
        e4.errorCode = e3.errorCode;
        e4.description = e3.getMessage();
        listener.error(e4);
        engine.reportException((Exception) e3);
      } 
    } 
  }

  public void fireEndTransfer(int direction) {
    WebuploadsEventListener listener = eventListener;
    if (listener != null) {
      WebuploadsEndTransferEvent e = new WebuploadsEndTransferEvent(this);
      e.direction = direction;
      try {
        listener.endTransfer(e);
      } catch (Throwable e2) {
        TelteTixException e3 = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
        WebuploadsErrorEvent e4 = new WebuploadsErrorEvent(this);
        e4.errorCode = e3.errorCode;
        e4.description = e3.getMessage();
        listener.error(e4);
        engine.reportException((Exception) e3);
      } 
    } 
  }

  public void fireError(int errorCode, String description) {
    WebuploadsEventListener listener = eventListener;
    if (listener != null) {
      WebuploadsErrorEvent e = new WebuploadsErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        listener.error(e);
      } catch (Throwable e2) {
        // A failure in the error handler is only reported to the engine; it is not sent back to
        // the same handler as a second error event.
        TelteTixException e3 = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
        engine.reportException((Exception) e3);
      } 
    } 
  }

  public void fireHeader(String field, String value) {
    WebuploadsEventListener listener = eventListener;
    if (listener != null) {
      WebuploadsHeaderEvent e = new WebuploadsHeaderEvent(this);
      e.field = field;
      e.value = value;
      try {
        listener.header(e);
      } catch (Throwable e2) {
        TelteTixException e3 = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
        WebuploadsErrorEvent e4 = new WebuploadsErrorEvent(this);
        e4.errorCode = e3.errorCode;
        e4.description = e3.getMessage();
        listener.error(e4);
        engine.reportException((Exception) e3);
      } 
    } 
  }

  public void fireRedirect(String location, boolean[] accept2) {
    WebuploadsEventListener listener = eventListener;
    if (listener != null) {
      WebuploadsRedirectEvent e = new WebuploadsRedirectEvent(this);
      e.location = location;
      // accept2 is a one-element in-out array: its current value seeds the event, and the listener
      // may change e.accept.
      e.accept = accept2[0];
      try {
        listener.redirect(e);
      } catch (Throwable e2) {
        TelteTixException e3 = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
        WebuploadsErrorEvent e4 = new WebuploadsErrorEvent(this);
        e4.errorCode = e3.errorCode;
        e4.description = e3.getMessage();
        listener.error(e4);
        engine.reportException((Exception) e3);
      } 
      // The listener's decision is copied back even when the handler threw, because this line runs
      // after the catch.
      accept2[0] = e.accept;
    } 
  }

  public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    WebuploadsEventListener listener = eventListener;
    if (listener != null) {
      // Each cookie attribute from the caller is copied into the event as given; none is validated
      // here.
      WebuploadsSetCookieEvent e = new WebuploadsSetCookieEvent(this);
      e.name = name;
      e.value = value;
      e.expires = expires;
      e.domain = domain;
      e.path = path;
      e.secure = secure;
      try {
        listener.setCookie(e);
      } catch (Throwable e2) {
        TelteTixException e3 = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
        WebuploadsErrorEvent e4 = new WebuploadsErrorEvent(this);
        e4.errorCode = e3.errorCode;
        e4.description = e3.getMessage();
        listener.error(e4);
        engine.reportException((Exception) e3);
      } 
    } 
  }

  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept2) {
    WebuploadsEventListener listener = eventListener;
    if (listener != null) {
      WebuploadsSSLServerAuthenticationEvent e = new WebuploadsSSLServerAuthenticationEvent(this);
      e.certEncoded = certEncoded;
      e.certSubject = certSubject;
      e.certIssuer = certIssuer;
      e.status = status;
      // As in fireRedirect, accept2[0] seeds the event and receives the listener's answer
      // afterwards.
      e.accept = accept2[0];
      try {
        listener.SSLServerAuthentication(e);
      } catch (Throwable e2) {
        TelteTixException e3 = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
        WebuploadsErrorEvent e4 = new WebuploadsErrorEvent(this);
        e4.errorCode = e3.errorCode;
        e4.description = e3.getMessage();
        listener.error(e4);
        engine.reportException((Exception) e3);
      } 
      accept2[0] = e.accept;
    } 
  }

  public void fireSSLStatus(String message) {
    WebuploadsEventListener listener = eventListener;
    if (listener != null) {
      WebuploadsSSLStatusEvent e = new WebuploadsSSLStatusEvent(this);
      e.message = message;
      try {
        listener.SSLStatus(e);
      } catch (Throwable e2) {
        TelteTixException e3 = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
        WebuploadsErrorEvent e4 = new WebuploadsErrorEvent(this);
        e4.errorCode = e3.errorCode;
        e4.description = e3.getMessage();
        listener.error(e4);
        engine.reportException((Exception) e3);
      } 
    } 
  }

  public void fireStartTransfer(int direction) {
    WebuploadsEventListener listener = eventListener;
    if (listener != null) {
      WebuploadsStartTransferEvent e = new WebuploadsStartTransferEvent(this);
      e.direction = direction;
      try {
        listener.startTransfer(e);
      } catch (Throwable e2) {
        TelteTixException e3 = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
        WebuploadsErrorEvent e4 = new WebuploadsErrorEvent(this);
        e4.errorCode = e3.errorCode;
        e4.description = e3.getMessage();
        listener.error(e4);
        engine.reportException((Exception) e3);
      } 
    } 
  }

  public void fireStatus(String HTTPVersion, int statusCode, String description) {
    WebuploadsEventListener listener = eventListener;
    if (listener != null) {
      WebuploadsStatusEvent e = new WebuploadsStatusEvent(this);
      e.HTTPVersion = HTTPVersion;
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.status(e);
      } catch (Throwable e2) {
        TelteTixException e3 = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
        WebuploadsErrorEvent e4 = new WebuploadsErrorEvent(this);
        e4.errorCode = e3.errorCode;
        e4.description = e3.getMessage();
        listener.error(e4);
        engine.reportException((Exception) e3);
      } 
    } 
  }

  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
    WebuploadsEventListener listener = eventListener;
    if (listener != null) {
      WebuploadsTransferEvent e = new WebuploadsTransferEvent(this);
      e.direction = direction;
      e.bytesTransferred = bytesTransferred;
      e.percentDone = percentDone;
      e.text = text;
      try {
        listener.transfer(e);
      } catch (Throwable e2) {
        TelteTixException e3 = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
        WebuploadsErrorEvent e4 = new WebuploadsErrorEvent(this);
        e4.errorCode = e3.errorCode;
        e4.description = e3.getMessage();
        listener.error(e4);
        engine.reportException((Exception) e3);
      } 
    } 
  }

  public void fireUploadProgress(int percentDone) {
    WebuploadsEventListener listener = eventListener;
    if (listener != null) {
      WebuploadsUploadProgressEvent e = new WebuploadsUploadProgressEvent(this);
      e.percentDone = percentDone;
      try {
        listener.uploadProgress(e);
      } catch (Throwable e2) {
        TelteTixException e3 = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
        WebuploadsErrorEvent e4 = new WebuploadsErrorEvent(this);
        e4.errorCode = e3.errorCode;
        e4.description = e3.getMessage();
        listener.error(e4);
        engine.reportException((Exception) e3);
      } 
    } 
  }

  public synchronized void addWebuploadsEventListener(WebuploadsEventListener newListener) throws TooManyListenersException {
    // Replaces any current listener, so only the latest one receives events;
    // TooManyListenersException is declared but never thrown here.
    eventListener = newListener;
  }

  public synchronized void removeWebuploadsEventListener(WebuploadsEventListener oldListener) {
    // The comparison is by reference, so removing a listener that is not the current one changes
    // nothing.
    if (eventListener == oldListener)
      eventListener = null;
  }

  /**
   * Loads the named class; a missing class surfaces as NoClassDefFoundError, an Error that the
   * action methods' TelteTixException handlers do not catch.
   */
  public static Class class$(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    } 
  }
}
