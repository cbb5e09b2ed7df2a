/*
 * Presents an ObjectPair engine as a JavaBean. Getters read either an engine method or an engine
 * field, some through a cast to ByteConstants, HttpConnection, SSLFirewallControl or
 * RecordingSession, and setters forward to the engine. The class implements
 * ExtendedProtocolListener and passes itself to the engine constructor; its fire methods pack each
 * callback into one event object for the single registered WebformsEventListener. The action
 * methods share the licensed flag, so the license is checked only until one check passes. The
 * engine and listener fields are transient, so default serialization leaves them out.
 */
package elvovo;

import EvnoTo.ProxySettings;
import EvnoTo.Dispatcher;
import EvnoTo.TelteTixException;
import EvnoTo.ExtendedProtocolListener;
import EvnoTo.ObjectPair;
import EvnoTo.HttpConnection;
import EvnoTo.SSLFirewallControl;
import EvnoTo.RecordingSession;
import EvnoTo.ByteConstants;
import EvnoTo.FirewallSettings;
import EvnoTo.StoredCertificate;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean wrapper that forwards each property and method to one engine object and relays engine
 * callbacks to at most one listener. Every TelteTixException from the engine is rethrown wrapped in
 * ElvoVoException.
 */
public class Webforms implements ExtendedProtocolListener, Serializable {
  private transient String cachedValue = null;

  
  /**
   * Values for setAuthScheme, which the constructor starts at authBasic (0);
   * WebformsAuthSchemePropertyEditor maps the same numbers 0 to 5 to these names.
   */
  public static final int authBasic  =  0;
  public static final int authDigest  =  1;
  public static final int authProprietary  =  2;
  public static final int authNone  =  3;
  public static final int authNtlm  =  4;
  public static final int authNegotiate  =  5;
  
  /**
   * Values for setEncoding, which forwards them to engine.setEncodingType; the constructor starts
   * with encURLEncoding (0).
   */
  public static final int encURLEncoding  =  0;
  public static final int encMultipartFormData  =  1;
  public static final int encQueryString  =  2;
  
  /**
   * Values stored in the engine's followRedirects field by setFollowRedirects; the constructor
   * stores frNever (0).
   */
  public static final int frNever  =  0;
  public static final int frAlways  =  1;
  public static final int frSameScheme  =  2;


  /* The core engine for this component. */
  private transient ObjectPair engine = null;
  /* Used for storing the selected event listener. */
  private transient WebformsEventListener eventListener = null;

  /**
   * Filled by setRuntimeLicense or lazily by getRuntimeLicense, and handed to
   * Dispatcher.checkLicense by the first action method; unlike engine and eventListener, this key
   * and the licensed flag are not transient and so are part of the default serialized form.
   */
  private String runtimeLicenseKey = null;
  /* Set once the runtime license has been checked. */
  private boolean licensed = false;

  /* Cached class object used for license lookups. */
  public static Class webformsClass;

  /**
   * The setter on the next line discards its argument, so writes to About have no effect and reads
   * always come from AboutPropertyEditor.
   */
  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  public void setAbout(String s) { }

  /* BEGIN PROPERTY CONFIGURATION */

  /* Constructor. */
  public Webforms() {

    // Defaults go through the engine's own setters while its initializing flag is true; a
    // TelteTixException from any of them is swallowed, and the flag is reset after the try block
    // whether or not a setter threw.
    try {
      engine = new ObjectPair(this, this);
      ((ByteConstants) engine).initializing = true;
  // Tells the engine whether java.beans.Beans reports a GUI as available in this runtime.
  engine.setGuiAvailable(Beans.isGuiAvailable());
      engine.setAccept("");
      engine.setAuthScheme(authBasic);
      engine.setEncodingType(encURLEncoding);
      ((HttpConnection) engine).followRedirects = frNever;
      engine.setLocalFile("");
      engine.setPassword("");
      engine.setTimeout(60);
      // Default cap of 65536 bytes, later read back by getTransferredDataLimit from
      // engine.maxTransferredData.
      engine.setTransferredDataLimit(65536L);
      engine.setURL("");
      engine.setUser("");
    } 
    catch (TelteTixException e) {
    }

    ((ByteConstants) engine).initializing = false;
  }
  

	
  /*
  The value for the Accept header field in each request.
  */
  public String getAccept() {
    // Reads the engine's accept field directly rather than through a getter.
    return engine.accept;
  }
  
  /**
   * Like each setter in this class, passes the value through unchanged and turns a
   * TelteTixException into ElvoVoException, so callers see only the latter.
   */
  public void setAccept(String value)  throws ElvoVoException {
    try {
      engine.setAccept(value);
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }
  
  
  
  /*
  The authorization scheme to use if __User__ and __Password__ are specified.
  */
  public int getAuthScheme() {
    return engine.getAuthScheme();
  }
  
  /**
   * No range check happens here; the int goes to the engine as given, so values outside the auth
   * constants are left to the engine.
   */
  public void setAuthScheme(int value)  throws ElvoVoException {
    try {
      engine.setAuthScheme(value);
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }
  
  
  
  /*
  Whether a connection to the server is established.
  */
  public boolean isConnected() {
    return engine.isConnected();
  }
  
  /**
   * The flag goes to engine.setConnected, and isConnected reads the state back from
   * engine.isConnected rather than from this flag.
   */
  public void setConnected(boolean value)  throws ElvoVoException {
    try {
      engine.setConnected(value);
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }
  
  
  
  /*
  The content type to submit.
  */
  public String getContentType() {
    return engine.getContentType();
  }
  
  public void setContentType(String value)  throws ElvoVoException {
    try {
      engine.setContentType(value);
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }
  
  
  
  /*
  The cookies of the component.
  */
  public HTTPCookieList getCookies() {
    // Each call wraps the engine's cookie collection in a new HTTPCookieList with the flag false,
    // the same flag getFormVars passes, while getParsedHeaders passes true.
    return new HTTPCookieList(engine.cookies, false); 
  }

  
  
  /*
  The encoding of the data.
  */
  public int getEncoding() {
    // Getter and setter use different engine members: this reads usePlatformEncoder, while
    // setEncoding calls setEncodingType.
    return engine.usePlatformEncoder;
  }
  
  public void setEncoding(int value)  throws ElvoVoException {
    try {
      engine.setEncodingType(value);
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }
  
  
  
  /*
  A set of properties related to firewall access.
  */
  public Firewall getFirewall() {
    FirewallSettings value = ((SSLFirewallControl) engine).firewall;
    // Null when the engine holds no firewall settings; otherwise a new Firewall wrapper is built
    // on each call.
    return value != null ? new Firewall(value) : null;
  }
  
  public void setFirewall(Firewall value)  throws ElvoVoException {
    try {
      // A null Firewall clears the engine's settings; otherwise the wrapper's delegate is passed
      // in.
      engine.setFirewall((value != null ? value.delegate : null));
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }
  
  
  
  /*
  Whether or not redirects are followed.
  */
  public int getFollowRedirects() {
    // Returns the int last stored in the field, frNever (0) right after construction.
    return ((HttpConnection) engine).followRedirects;
  }
  
  /**
   * Stores the value straight into the field with no range check, so any int is kept as given.
   */
  public void setFollowRedirects(int value)  throws ElvoVoException {
    try {
      ((HttpConnection) engine).followRedirects = value;
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }
  
  
  
  /*
  The name/value pairs to be submitted with the form.
  */
  public FormVarList getFormVars() {
    // Each call builds a new FormVarList over engine.vars.
    return new FormVarList(engine.vars, false); 
  }

  
  
  /*
  The email address used to identify the user.
  */
  public String getFrom() {
    // Reads the engine's from field directly rather than through a getter.
    return engine.from;
  }
  
  public void setFrom(String value)  throws ElvoVoException {
    try {
      engine.setFrom(value);
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }
  
  
  
  /*
  Whether the class is idle.
  */
  public boolean isIdle() {
    // Read-only: there is no matching setter.
    return engine.isIdle();
  }
  
  

  /*
  The location of the local file.
  */
  public String getLocalFile() {
    return engine.getLocalFile();
  }
  
  public void setLocalFile(String value)  throws ElvoVoException {
    try {
      engine.setLocalFile(value);
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }
  
  
  
  /*
  The local host name or IP address.
  */
  public String getLocalHost() {
    return engine.getLocalHost();
  }
  
  public void setLocalHost(String value)  throws ElvoVoException {
    try {
      engine.setLocalHost(value);
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }
  
  
  
  /*
  Other headers as determined by the user.
  */
  public String getOtherHeaders() {
    return engine.getOtherHeaders();
  }
  
  public void setOtherHeaders(String value)  throws ElvoVoException {
    try {
      engine.setOtherHeaders(value);
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }
  
  
  
  /*
  The collection of headers received by the class.
  */
  public HeaderList getParsedHeaders() {
    // Each call wraps the engine's responseHeaders in a new HeaderList, with the flag true where
    // cookies and form variables pass false.
    return new HeaderList(engine.responseHeaders, true); 
  }

  
  
  /*
  A password if authentication is requested.
  */
  public String getPassword() {
    return engine.getPassword();
  }
  
  public void setPassword(String value)  throws ElvoVoException {
    try {
      engine.setPassword(value);
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }
  
  
  
  /*
  A set of properties related to proxy access.
  */
  public Proxy getProxy() {
    ProxySettings value = engine.proxy;
    // Null when the engine has no proxy settings; otherwise a new Proxy wrapper per call.
    return value != null ? new Proxy(value) : null;
  }
  
  public void setProxy(Proxy value)  throws ElvoVoException {
    try {
      // Written straight into the engine's proxy field; a null Proxy clears it.
      engine.proxy = (value != null ? value.settings : null);
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }
  
  
  
  /*
  The value of the Referer header.
  */
  public String getReferer() {
    return engine.referer;
  }
  
  public void setReferer(String value)  throws ElvoVoException {
    try {
      engine.setReferer(value);
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }
  
  
  
  /*
  The server certificate to accept for the connection.
  */
  public Certificate getSSLAcceptServerCert() {
    // Reads the SSLFirewallControl clientCertificate field, the same field setSSLAcceptServerCert
    // writes; null maps to null.
    StoredCertificate value = ((SSLFirewallControl) engine).clientCertificate;
    return value != null ? new Certificate(value) : null;
  }
  
  public void setSSLAcceptServerCert(Certificate value)  throws ElvoVoException {
    try {
      ((SSLFirewallControl) engine).clientCertificate = (value != null ? value.core : null);
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }
  
  
  
  /*
  The client certificate for the SSL connection.
  */
  public Certificate getSSLCert() {
    StoredCertificate value = engine.getSSLCert();
    // Null from the engine maps to null; otherwise a new Certificate wrapper per call.
    return value != null ? new Certificate(value) : null;
  }
  
  public void setSSLCert(Certificate value)  throws ElvoVoException {
    try {
      engine.setSSLCert((value != null ? value.core : null));
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }
  
  
  
  /*
  The server's certificate for the most recently established secure connection.
  */
  public Certificate getSSLServerCert() {
    StoredCertificate value = engine.getSSLServerCert();
    // Null from the engine, as before any secure connection, maps to null.
    return value != null ? new Certificate(value) : null;
  }

  
  
  /*
  Contains the last response status line.
  */
  public String getStatusLine() {
    // Reads the engine's statusLine field directly.
    return engine.statusLine;
  }

  
  
  /*
  The timeout for the class.
  */
  public int getTimeout() {
    // Read through the RecordingSession cast; 60 right after construction.
    return ((RecordingSession) engine).timeout;
  }
  
  public void setTimeout(int value)  throws ElvoVoException {
    try {
      engine.setTimeout(value);
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }
  
  
  
  /*
  The collected transferred data.
  */
  public byte[] getTransferredData() {
    return engine.getTransferredData();
  }

  
  
  /*
  The limit, in bytes, on the transferred data.
  */
  public long getTransferredDataLimit() {
    // 65536 right after construction, unless a later setter changed it.
    return engine.maxTransferredData;
  }
  
  public void setTransferredDataLimit(long value)  throws ElvoVoException {
    try {
      engine.setTransferredDataLimit(value);
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }
  
  
  
  /*
  The headers as they were received from the server (or as they will be sent).
  */
  public String getTransferredHeaders() {
      return engine.getTransferredHeaders();
  }

  
  /*
  The server URL to connect to.
  */
  public String getURL() {
    // Reads the HttpConnection fullUrl field, while setURL goes through engine.setURL.
    return ((HttpConnection) engine).fullUrl;
  }
  
  public void setURL(String value)  throws ElvoVoException {
    try {
      engine.setURL(value);
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }
  
  
  
  /*
  A user name if authentication is requested.
  */
  public String getUser() {
    return engine.getUser();
  }
  
  public void setUser(String value)  throws ElvoVoException {
    try {
      engine.setUser(value);
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }
  
  
  
  /*
  This property includes the runtime license key for this component.
  */
  public String getRuntimeLicense() {
    // A non-empty key already held is returned at once, whether it was set by setRuntimeLicense or
    // cached by an earlier lookup.
    if (runtimeLicenseKey != null && runtimeLicenseKey.length() > 0) {
      return runtimeLicenseKey;
    }

    try {
      // webformsClass is loaded on first use and reused by later license calls; the one-element
      // int array is created here and not read afterward.
      runtimeLicenseKey = Dispatcher.getLicense(49, webformsClass == null ? (webformsClass = class$("elvovo.Webforms")) : webformsClass, new int[1]);
    } catch (Exception e) { }
    // Any exception from the lookup is ignored, and a null key is returned as an empty string, so
    // callers never receive null.
    return runtimeLicenseKey == null ? "" : runtimeLicenseKey;
  }
  
  public void setRuntimeLicense(String key) {
    // Null or empty keys leave the current key in place. For "-", the first check stores "-" and
    // the second clears it to null, so the next getRuntimeLicense call looks the key up again.
    if (key != null && key.length() > 0) {
      runtimeLicenseKey = key;
    }
    if ("-".equals(key)) {
      runtimeLicenseKey = null;
    }
  }

  /* END PROPERTY CONFIGURATION */

  

  /* START CONFIG METHODS */
  /*
  Adds a cookie to the __Cookies__ collection.
  */
  public void addCookie(String name, String value)  throws ElvoVoException {
    // The first action call checks the license with the current runtimeLicenseKey. If checkLicense
    // throws, licensed stays false and the next call checks again; after one check passes, no
    // action method checks again.
    try {
      if (!licensed) {
        Dispatcher.checkLicense(49, webformsClass == null ? (webformsClass = class$("elvovo.Webforms")) : webformsClass, runtimeLicenseKey);
        licensed = true;
      }
        // Forwarded to engine.addCookie.
        engine.addCookie(name, value);
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }

  
  /*
  Adds an entry to the __FormVars__ collection.
  */
  public void addFormVar(String name, String value)  throws ElvoVoException {
    try {
      if (!licensed) {
        Dispatcher.checkLicense(49, webformsClass == null ? (webformsClass = class$("elvovo.Webforms")) : webformsClass, runtimeLicenseKey);
        licensed = true;
      }
        // Forwarded to engine.setAttribute rather than to a method named for form variables.
        engine.setAttribute(name, value);
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }

  
  /*
  Sets or retrieves a configuration setting.
  */
  public String config(String configurationString)  throws ElvoVoException {
    try {
      if (!licensed) {
        Dispatcher.checkLicense(49, webformsClass == null ? (webformsClass = class$("elvovo.Webforms")) : webformsClass, runtimeLicenseKey);
        licensed = true;
      }
      // Returns the engine's reply unchanged.
      return engine.config(configurationString);
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }

  
  /*
  Processes pending events.
  */
  public void doEvents()  throws ElvoVoException {
    try {
      if (!licensed) {
        Dispatcher.checkLicense(49, webformsClass == null ? (webformsClass = class$("elvovo.Webforms")) : webformsClass, runtimeLicenseKey);
        licensed = true;
      }
        // Forwarded to engine.doEvents.
        engine.doEvents();
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }

  
  /*
  Interrupt the current method.
  */
  public void interrupt()  throws ElvoVoException {
    try {
      // The same license check guards interrupt, so even this call can fail with ElvoVoException
      // before anything is interrupted.
      if (!licensed) {
        Dispatcher.checkLicense(49, webformsClass == null ? (webformsClass = class$("elvovo.Webforms")) : webformsClass, runtimeLicenseKey);
        licensed = true;
      }
        engine.interrupt();
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }

  
  /*
  Resets the class to its initial state.
  */
  public void reset()  throws ElvoVoException {
    try {
      if (!licensed) {
        Dispatcher.checkLicense(49, webformsClass == null ? (webformsClass = class$("elvovo.Webforms")) : webformsClass, runtimeLicenseKey);
        licensed = true;
      }
        // Forwarded to engine.reset after the license check.
        engine.reset();
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }

  
  /*
  Submits the form to the URL specified in __URL__.
  */
  public void submit()  throws ElvoVoException {
    try {
      if (!licensed) {
        Dispatcher.checkLicense(49, webformsClass == null ? (webformsClass = class$("elvovo.Webforms")) : webformsClass, runtimeLicenseKey);
        licensed = true;
      }
        // Forwarded to engine.sendHttpConnect with no argument; the target is whatever the engine
        // holds from the URL property.
        engine.sendHttpConnect();
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }

  
  /*
  Submits the form to the given URL.
  */
  public void submitTo(String hostName)  throws ElvoVoException {
    try {
      if (!licensed) {
        Dispatcher.checkLicense(49, webformsClass == null ? (webformsClass = class$("elvovo.Webforms")) : webformsClass, runtimeLicenseKey);
        licensed = true;
      }
        // The argument goes straight to engine.writeText; this method does not touch the URL
        // property itself.
        engine.writeText(hostName);
    } catch (TelteTixException _x) {
      throw new ElvoVoException(_x);
    }
  }

  
  /* END CONFIG METHODS */


  /* BEGIN EXTERNAL EVENT POINTS */

  public void writeObject(ObjectOutputStream out) throws IOException { }
  public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException { }

  /**
   * Copies eventListener into a local once, so a concurrent removal cannot make it null between
   * the check and the call. If the listener throws anything, the throwable is wrapped in a
   * TelteTixException with code -1, sent to the same listener's error method, then passed to
   * engine.reportException.
   */
  public void fireConnected(int statusCode, String description) {
    WebformsEventListener listener = eventListener;
    if (listener != null) {
      WebformsConnectedEvent wfe =  new WebformsConnectedEvent(this); 
      wfe.statusCode = statusCode; 
      wfe.description = description; 
      try {
        listener.connected(wfe);
      } catch (Throwable t) {
        // Code -1 marks a failure inside listener code; the message adds a fixed prefix to the
        // original throwable's message.
        TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        WebformsErrorEvent wee = new WebformsErrorEvent(this);
        wee.errorCode = e.errorCode;
        wee.description = e.getMessage();
        listener.error(wee);
        engine.reportException(e);
      }
    }
  }

  
  /**
   * Same relay and error path as fireConnected, carrying the connection event name as well.
   */
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    WebformsEventListener listener = eventListener;
    if (listener != null) {
      WebformsConnectionStatusEvent wfe =  new WebformsConnectionStatusEvent(this); 
      wfe.connectionEvent = connectionEvent; 
      wfe.statusCode = statusCode; 
      wfe.description = description; 
      try {
        listener.connectionStatus(wfe);
      } catch (Throwable t) {
        TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        WebformsErrorEvent wee = new WebformsErrorEvent(this);
        wee.errorCode = e.errorCode;
        wee.description = e.getMessage();
        listener.error(wee);
        engine.reportException(e);
      }
    }
  }

  
  /**
   * Same relay and error path as fireConnected.
   */
  public void fireDisconnected(int statusCode, String description) {
    WebformsEventListener listener = eventListener;
    if (listener != null) {
      WebformsDisconnectedEvent wfe =  new WebformsDisconnectedEvent(this); 
      wfe.statusCode = statusCode; 
      wfe.description = description; 
      try {
        listener.disconnected(wfe);
      } catch (Throwable t) {
        TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        WebformsErrorEvent wee = new WebformsErrorEvent(this);
        wee.errorCode = e.errorCode;
        wee.description = e.getMessage();
        listener.error(wee);
        engine.reportException(e);
      }
    }
  }

  
  /**
   * Same relay and error path, carrying only the direction.
   */
  public void fireEndTransfer(int direction) {
    WebformsEventListener listener = eventListener;
    if (listener != null) {
      WebformsEndTransferEvent wfe =  new WebformsEndTransferEvent(this); 
      wfe.direction = direction; 
      try {
        listener.endTransfer(wfe);
      } catch (Throwable t) {
        TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        WebformsErrorEvent wee = new WebformsErrorEvent(this);
        wee.errorCode = e.errorCode;
        wee.description = e.getMessage();
        listener.error(wee);
        engine.reportException(e);
      }
    }
  }

  
  /**
   * Unlike the other relays, a throw from the error handler is not sent back to error, which would
   * call that same handler again; it goes only to engine.reportException.
   */
  public void fireError(int errorCode, String description) {
    WebformsEventListener listener = eventListener;
    if (listener != null) {
      WebformsErrorEvent wfe =  new WebformsErrorEvent(this); 
      wfe.errorCode = errorCode; 
      wfe.description = description; 
      try {
        listener.error(wfe);
      } catch (Throwable t) {
        TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        engine.reportException(e);
      }
    }
  }

  
  /**
   * Called once per header, with field and value passed as received.
   */
  public void fireHeader(String field, String value) {
    WebformsEventListener listener = eventListener;
    if (listener != null) {
      WebformsHeaderEvent wfe =  new WebformsHeaderEvent(this); 
      wfe.field = field; 
      wfe.value = value; 
      try {
        listener.header(wfe);
      } catch (Throwable t) {
        TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        WebformsErrorEvent wee = new WebformsErrorEvent(this);
        wee.errorCode = e.errorCode;
        wee.description = e.getMessage();
        listener.error(wee);
        engine.reportException(e);
      }
    }
  }

  
  /**
   * acceptFlag is a one-element array used both ways: its first element seeds wfe.accept, and
   * wfe.accept is written back afterward. Example: the flag holds false, the listener sets accept
   * to true, and the flag then holds true for the caller.
   */
  public void fireRedirect(String location, boolean[] acceptFlag) {
    WebformsEventListener listener = eventListener;
    if (listener != null) {
      WebformsRedirectEvent wfe =  new WebformsRedirectEvent(this); 
      wfe.location = location; 
      wfe.accept = acceptFlag[0]; 
      try {
        listener.redirect(wfe);
      } catch (Throwable t) {
        TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        WebformsErrorEvent wee = new WebformsErrorEvent(this);
        wee.errorCode = e.errorCode;
        wee.description = e.getMessage();
        listener.error(wee);
        engine.reportException(e);
      }
      // Runs after the catch, so an accept value the listener set before throwing is still written
      // back.
      acceptFlag[0] = wfe.accept; 
    }
  }

  
  /**
   * All six cookie attributes are copied into the event as received.
   */
  public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    WebformsEventListener listener = eventListener;
    if (listener != null) {
      WebformsSetCookieEvent wfe =  new WebformsSetCookieEvent(this); 
      wfe.name = name; 
      wfe.value = value; 
      wfe.expires = expires; 
      wfe.domain = domain; 
      wfe.path = path; 
      wfe.secure = secure; 
      try {
        listener.setCookie(wfe);
      } catch (Throwable t) {
        TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        WebformsErrorEvent wee = new WebformsErrorEvent(this);
        wee.errorCode = e.errorCode;
        wee.description = e.getMessage();
        listener.error(wee);
        engine.reportException(e);
      }
    }
  }

  
  /**
   * Uses the same one-element acceptFlag pattern as fireRedirect, so the listener's accept choice
   * reaches the caller through acceptFlag.
   */
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] acceptFlag) {
    WebformsEventListener listener = eventListener;
    if (listener != null) {
      WebformsSSLServerAuthenticationEvent wfe =  new WebformsSSLServerAuthenticationEvent(this); 
      wfe.certEncoded = certEncoded; 
      wfe.certSubject = certSubject; 
      wfe.certIssuer = certIssuer; 
      wfe.status = status; 
      wfe.accept = acceptFlag[0]; 
      try {
        listener.SSLServerAuthentication(wfe);
      } catch (Throwable t) {
        TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        WebformsErrorEvent wee = new WebformsErrorEvent(this);
        wee.errorCode = e.errorCode;
        wee.description = e.getMessage();
        listener.error(wee);
        engine.reportException(e);
      }
      // Written back even when the listener threw, as in fireRedirect.
      acceptFlag[0] = wfe.accept; 
    }
  }

  
  /**
   * Same relay and error path as fireConnected.
   */
  public void fireSSLStatus(String message) {
    WebformsEventListener listener = eventListener;
    if (listener != null) {
      WebformsSSLStatusEvent wfe =  new WebformsSSLStatusEvent(this); 
      wfe.message = message; 
      try {
        listener.SSLStatus(wfe);
      } catch (Throwable t) {
        TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        WebformsErrorEvent wee = new WebformsErrorEvent(this);
        wee.errorCode = e.errorCode;
        wee.description = e.getMessage();
        listener.error(wee);
        engine.reportException(e);
      }
    }
  }

  
  /**
   * Same relay and error path as fireEndTransfer.
   */
  public void fireStartTransfer(int direction) {
    WebformsEventListener listener = eventListener;
    if (listener != null) {
      WebformsStartTransferEvent wfe =  new WebformsStartTransferEvent(this); 
      wfe.direction = direction; 
      try {
        listener.startTransfer(wfe);
      } catch (Throwable t) {
        TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        WebformsErrorEvent wee = new WebformsErrorEvent(this);
        wee.errorCode = e.errorCode;
        wee.description = e.getMessage();
        listener.error(wee);
        engine.reportException(e);
      }
    }
  }

  
  /**
   * Same relay and error path as fireConnected, with the HTTP version added.
   */
  public void fireStatus(String httpVersion, int statusCode, String description) {
    WebformsEventListener listener = eventListener;
    if (listener != null) {
      WebformsStatusEvent wfe =  new WebformsStatusEvent(this); 
      wfe.HTTPVersion = httpVersion; 
      wfe.statusCode = statusCode; 
      wfe.description = description; 
      try {
        listener.status(wfe);
      } catch (Throwable t) {
        TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        WebformsErrorEvent wee = new WebformsErrorEvent(this);
        wee.errorCode = e.errorCode;
        wee.description = e.getMessage();
        listener.error(wee);
        engine.reportException(e);
      }
    }
  }

  
  /**
   * The byte array goes to the event as is, alongside the running byte count and percent done.
   */
  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
    WebformsEventListener listener = eventListener;
    if (listener != null) {
      WebformsTransferEvent wfe =  new WebformsTransferEvent(this); 
      wfe.direction = direction; 
      wfe.bytesTransferred = bytesTransferred; 
      wfe.percentDone = percentDone; 
      wfe.text = text; 
      try {
        listener.transfer(wfe);
      } catch (Throwable t) {
        TelteTixException e = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        WebformsErrorEvent wee = new WebformsErrorEvent(this);
        wee.errorCode = e.errorCode;
        wee.description = e.getMessage();
        listener.error(wee);
        engine.reportException(e);
      }
    }
  }

  
  /* END EXTERNAL EVENT POINTS */

  /* BEGIN EVENT LISTENER CONTROL */

  public synchronized void addWebformsEventListener(WebformsEventListener wfl) throws TooManyListenersException {
    // Only one listener is held: adding replaces any earlier listener, and
    // TooManyListenersException is declared but not thrown here.
    eventListener = wfl;
  }

  public synchronized void removeWebformsEventListener(WebformsEventListener wfl) {
    // Clears only when the argument is the current listener by reference; any other argument is
    // ignored.
    if (eventListener == wfl)
      eventListener = null;
  }

  /* END EVENT LISTENER CONTROL */
    public static Class class$(String className) {
        // A missing class becomes NoClassDefFoundError, an Error, so the license call sites need
        // no checked-exception handling.
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
