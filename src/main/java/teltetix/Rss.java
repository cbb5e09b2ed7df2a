/*
 * Wraps an RssFeed engine as a bean-style component whose properties read and write engine state
 * directly. The constructor builds the engine and applies defaults. Each action method first
 * passes a license gate, which runs until one call succeeds, and then hands its work to one engine
 * method. The license text is cached in runtimeLicense and shared by getRuntimeLicense,
 * setRuntimeLicense and that gate. The engine calls back into the fire* methods, where a listener
 * failure is turned into an error event and reported back to the engine.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ConnectionBase;
import MiteRex.ControlException;
import MiteRex.Endpoint;
import MiteRex.ProtocolBase;
import MiteRex.ProxySettings;
import MiteRex.RssChannel;
import MiteRex.RssFeed;
import MiteRex.RssListener;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Component facade over an RssFeed engine. Property setters and methods turn the engine's
 * ControlException into TelteTixException. The fire* methods implement RssListener and forward each
 * event to the single registered RssEventListener.
 */
public class Rss implements RssListener, Serializable {

  private transient String text = null;
 /**
  * The text comes from AboutPropertyEditor's static getAboutText, not from anything held by this
  * instance.
  */
 public String getAbout() {
   return AboutPropertyEditor.getAboutText();
 }

 /**
  * The argument is discarded, so the about text reads the same whatever is passed.
  */
 public void setAbout(String value) { 
     
 }
  

  /**
   * Codes for setAuthScheme; RssAuthSchemePropertyEditor lists the same five values in the same
   * order, so the two must change together.
   */
  public static final int authBasic = 0;
  public static final int authDigest = 1;
  public static final int authProprietary = 2;
  public static final int authNone = 3;
  public static final int authNtlm = 4;

  /**
   * Modes stored in engine.redirectMode by setFollowRedirects; the constructor starts with
   * frNever.
   */
  public static final int frNever = 0;
  public static final int frAlways = 1;
  public static final int frSameScheme = 2;

  /**
   * Version codes for setRSSVersion; the constructor selects rssVersion200.
   */
  public static final int rssVersionUndefined = 0;
  public static final int rssVersion091 = 1;
  public static final int rssVersion092 = 2;
  public static final int rssVersion200 = 3;

  /**
   * Created in the constructor and not serialized; every property and action of this class goes
   * through it.
   */
  private transient RssFeed engine = null;
  /**
   * Holds at most one listener; when it is null, every fire* method returns without building an
   * event.
   */
  private transient RssEventListener listener = null;

  /**
   * Cached license text; null or empty makes getRuntimeLicense ask LicenseChecker again.
   */
  private String runtimeLicense = null;
  /**
   * Set once verifyLicense returns normally; after that no action method on this instance checks
   * again, even if runtimeLicense is changed.
   */
  private boolean licenseChecked = false;

  /**
   * Raises the engine's initializing flag while defaults are applied; the flag is lowered after
   * the try block whether or not a default failed.
   */
  public Rss()    {
    try {
      engine = new RssFeed(this, this);
      ((ProtocolBase) engine).initializing = true;
      // Tells the engine whether a GUI is available, as reported by java.beans.Beans.
      engine.setGuiAvailable(Beans.isGuiAvailable());

      // If any of these setters throws ControlException, the empty catch below swallows it and the
      // remaining defaults are skipped; for example, a failure in setPassword leaves version,
      // timeout, limit and user name at the engine's own values.
      engine.setAccept("");
      engine.setAuthScheme(authBasic);
      engine.redirectMode = frNever;
      engine.setOutputFile("");
      engine.setPassword("");
      engine.setVersion(rssVersion200);
      // The default is 60 in whatever unit the engine uses; getTimeout reads it back from
      // engine.timeout.
      engine.setTimeout(60);
      engine.setTransferredDataLimit(0L);
      engine.setUserName("");


    }
    catch (ControlException ce)
    {
    }
    ((ProtocolBase) engine).initializing = false;

  }
  
  public String getAccept() {
    // Reads the engine field directly; the constructor starts it from an empty string through
    // setAccept.
    return engine.accept;
	}
  
  public void setAccept(String value)
      throws TelteTixException {
    try {
	   engine.setAccept(value); 
     }
     catch (ControlException ce) {
       throw new TelteTixException(ce);
     }  
  }
    
  public int getAuthScheme() {
    return engine.getAuthScheme();
  } 
  public void setAuthScheme(int value) 
      throws TelteTixException {
    try {
      engine.setAuthScheme(value);
	}
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }
  
  /**
   * Each call builds a new RSSChannel around the engine's current channel, so two calls give two
   * wrapper objects over the same channel; null stays null.
   */
  public RSSChannel getChannel() {
    RssChannel channel = engine.channel;
    return (channel == null) ? null : new RSSChannel(channel);
  }
  
  public void setChannel(RSSChannel value)
      throws TelteTixException {
    try {
	   
	   // The engine keeps the wrapper's inner channel field, not the wrapper, so getChannel later
	   // returns a different RSSChannel object.
	   engine.channel = (value == null) ? null : value.channel; 
	   
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }
  
  public boolean isConnected() {
    return engine.isConnected();
  }
  public void setConnected(boolean value)
      throws TelteTixException {
    try {
      engine.setConnected(value);
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }

  public HTTPCookieList getCookies() {
    // A new HTTPCookieList is built on every call over engine.cookies with false as the second
    // argument; getParsedHeaders passes true instead.
    return new HTTPCookieList(engine.cookies, false);
  }

  public Firewall getFirewall() {
    // The firewall field is declared on ConnectionBase, so the engine is cast to reach it.
    Endpoint firewall = ((ConnectionBase) engine).firewall;
    return (firewall == null) ? null : new Firewall(firewall);
  }
  
  public void setFirewall(Firewall value)
      throws TelteTixException {
    try {
	   
	   // Only the wrapper's delegate endpoint reaches the engine; passing null hands the engine
	   // null.
	   engine.setFirewall(value == null ? null : value.delegate); 
	   
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }
  
  public int getFollowRedirects() {
    // Returns the raw field; frNever, frAlways and frSameScheme are the defined codes.
    return engine.redirectMode;
  }
  public void setFollowRedirects(int value)
      throws TelteTixException {
    try {
      // Stored without a range check here, so an undefined code such as 7 is kept as given.
      engine.redirectMode = value;
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }

  public boolean isIdle() {
    return engine.isIdle();
  } 

  public String getIfModifiedSince() { 
    // Read from the field, while writes go through setIfModifiedSince.
    return engine.ifModifiedSince; 
  }
  public void setIfModifiedSince(String value) 
      throws TelteTixException {
    try {
      engine.setIfModifiedSince(value);
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    } 
  }
  
  public RSSItemList getItems() {
    // A new RSSItemList over engine.items per call; addItem adds entries through the engine.
    return new RSSItemList(engine.items, false);
  }

  public String getLocalFile() { 
    // The LocalFile property maps to the engine's output file, which the constructor sets to an
    // empty string.
    return engine.getOutputFile();
  }
  public void setLocalFile(String value) 
      throws TelteTixException {
    try {
      engine.setOutputFile(value);
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    } 
  }

  public String getLocalHost() { 
    return engine.getLocalHost();
  }
  public void setLocalHost(String value) 
      throws TelteTixException {
    try {
      engine.setLocalHost(value);
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    } 
  }
  
  public XMLNamespaceList getNamespaces() {
    // A new XMLNamespaceList over engine.namespaces per call; addNamespace adds entries through
    // the engine.
    return new XMLNamespaceList(engine.namespaces, false);
  }

  public String getOtherHeaders() { 
    // The OtherHeaders property maps to the engine's extra headers.
    return engine.getExtraHeaders();
  }
  public void setOtherHeaders(String value) 
      throws TelteTixException {
    try {
      engine.setExtraHeaders(value);
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    } 
  }

  public HeaderList getParsedHeaders() {
    // Built with true as the second argument, unlike the cookie, item and namespace lists, which
    // pass false.
    return new HeaderList(engine.headers, true);
  }

  public String getPassword() { 
    return engine.getPassword();
  }
  public void setPassword(String value) 
      throws TelteTixException {
    try {
      engine.setPassword(value);
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    } 
  }

  public Proxy getProxy() {
    // Same null-preserving wrap as getFirewall, with a new Proxy object per call.
    ProxySettings proxy = engine.proxy;
    return (proxy == null) ? null : new Proxy(proxy);
  }
  
  public void setProxy(Proxy value)
      throws TelteTixException {
    try {
	   
	   // The engine stores the wrapper's settings object; null clears it.
	   engine.proxy = (value == null) ? null : value.settings; 
	   
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }

  public String getReferer() { 
    return engine.referer;
  }
  public void setReferer(String value) 
      throws TelteTixException {
    try {
      engine.setReferer(value);
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    } 
  }

  public String getRSSData() { 
    // The value is whatever engine.validateUrl returns; nothing is cached here.
    return engine.validateUrl();
  }

  public int getRSSVersion() {
    // Reads engine.version directly; rssVersionUndefined (0) through rssVersion200 (3) are the
    // defined codes.
    return engine.version;
  }

  public void setRSSVersion(int value)
      throws TelteTixException {
    try {
	   
	   engine.setVersion(value); 
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }
  
  public int getTimeout() { 
    return engine.timeout;
  }
  public void setTimeout(int value) 
      throws TelteTixException {
    try {
      engine.setTimeout(value);
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    } 
  }

  public byte[] getTransferredData() { 
    // The last response body as the engine returns it.
    return engine.getResponseBody();
  }
  
  public long getTransferredDataLimit() { 
    // The constructor sets this to 0 through setTransferredDataLimit.
    return engine.transferredDataLimit;
  }
  public void setTransferredDataLimit(long value)
    throws TelteTixException {
    try {
      engine.setTransferredDataLimit(value);
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    } 
  }

  public String getTransferredHeaders() { 
    // The TransferredHeaders property maps to engine.getResponseText.
    return engine.getResponseText();
  }
  
  public String getUser() { 
    // The User property maps to the engine's user name, which starts empty.
    return engine.getUserName();
  }
  public void setUser(String value) 
      throws TelteTixException {
    try {
      engine.setUserName(value);
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    } 
  }
  
  /**
   * Returns a non-empty cached license as is. Otherwise it asks LicenseChecker once per call, and
   * lookup failures are swallowed. The result is never null: it falls back to "".
   */
  public String getRuntimeLicense() {
    // The cache wins only when non-empty; an empty string counts as unset, so an empty lookup
    // result is fetched again on the next call.
    if(runtimeLicense != null && runtimeLicense.length() > 0)
      return runtimeLicense;
    else {
      try {
	// rssClass is resolved once and shared with the action methods' checks; the one-element int
	// array is created fresh and not read afterwards.
	runtimeLicense = LicenseChecker.fetchLicense(59, rssClass == null ? (rssClass = class$("teltetix.Rss")) : rssClass, new int[1]);
      }
      catch(Exception e) {
      }
    }
    return (runtimeLicense == null)? "" : runtimeLicense;
  }

  public void setRuntimeLicense(String licenseInfo) {
    // A null or empty argument leaves the cached license unchanged.
    if(licenseInfo != null && licenseInfo.length() > 0)
      this.runtimeLicense = licenseInfo;
    // "-" is first stored and then cleared here, so the next getRuntimeLicense call fetches again;
    // for example, after setRuntimeLicense("-") runtimeLicense is null.
    if (licenseInfo.equals("-")) this.runtimeLicense = null;
  }

  public void addCookie(String name, String value)
      throws TelteTixException {
    try {
      // Runs before the first action on this instance; property getters and setters skip this
      // gate.
      if (!this.licenseChecked) {
        LicenseChecker.verifyLicense(59, rssClass == null ? (rssClass = class$("teltetix.Rss")) : rssClass,
            runtimeLicense);
        // Set only after verifyLicense returns, so if the check throws the flag stays false and
        // the next action repeats the check.
        this.licenseChecked = true;
      } 
	   
	   // Goes to the engine's cookie store, which getCookies wraps.
	   engine.setCookie(name, value); 
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }

  public void addItem(String title, String URL, String description)
      throws TelteTixException {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.verifyLicense(59, rssClass == null ? (rssClass = class$("teltetix.Rss")) : rssClass,
            runtimeLicense);
        this.licenseChecked = true;
      } 
	   
	   // The item goes into the engine's list that getItems wraps.
	   engine.insertItem(title, URL, description); 
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }

  public void addNamespace(String prefix, String URI)
      throws TelteTixException {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.verifyLicense(59, rssClass == null ? (rssClass = class$("teltetix.Rss")) : rssClass,
            runtimeLicense);
        this.licenseChecked = true;
      } 
	   
	   // The pair goes into the engine's namespace list that getNamespaces wraps.
	   engine.addNamespace(prefix, URI); 
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }

  public String config(String configurationString)
      throws TelteTixException {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.verifyLicense(59, rssClass == null ? (rssClass = class$("teltetix.Rss")) : rssClass,
            runtimeLicense);
        this.licenseChecked = true;
      } 
	   
	   // The engine's reply string is returned directly.
	   return engine.config(configurationString); 
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }

  public void doEvents()
      throws TelteTixException {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.verifyLicense(59, rssClass == null ? (rssClass = class$("teltetix.Rss")) : rssClass,
            runtimeLicense);
        this.licenseChecked = true;
      } 
	   
	   // Event processing passes the same license gate as every other action.
	   engine.processEvents();
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }

  public void getFeed(String URL)
      throws TelteTixException {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.verifyLicense(59, rssClass == null ? (rssClass = class$("teltetix.Rss")) : rssClass,
            runtimeLicense);
        this.licenseChecked = true;
      } 
	   
	   // The URL is passed as given to the engine's appendXml.
	   engine.appendXml(URL); 
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }

  public String getProperty(String prop)
      throws TelteTixException {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.verifyLicense(59, rssClass == null ? (rssClass = class$("teltetix.Rss")) : rssClass,
            runtimeLicense);
        this.licenseChecked = true;
      } 
	   
	   // Answered by engine.sendUpload, whose string result is returned directly.
	   return engine.sendUpload(prop); 
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }

  public void getURL(String newUrl)
      throws TelteTixException {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.verifyLicense(59, rssClass == null ? (rssClass = class$("teltetix.Rss")) : rssClass,
            runtimeLicense);
        this.licenseChecked = true;
      } 
	   
	   // The URL is handed to the engine's parseAuthChallenge.
	   engine.parseAuthChallenge(newUrl); 
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }

  public void interrupt()
      throws TelteTixException {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.verifyLicense(59, rssClass == null ? (rssClass = class$("teltetix.Rss")) : rssClass,
            runtimeLicense);
        this.licenseChecked = true;
      } 
	   
	   // Because interrupt also passes the gate, calling it first on a new instance triggers
	   // verification.
	   engine.interrupt(); 
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }

  public String OPMLAttr(String attr)
      throws TelteTixException {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.verifyLicense(59, rssClass == null ? (rssClass = class$("teltetix.Rss")) : rssClass,
            runtimeLicense);
        this.licenseChecked = true;
      } 
	   
	   // Returns engine.getExtension for the given attribute name.
	   return engine.getExtension(attr); 
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }

  public void put(String data)
      throws TelteTixException {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.verifyLicense(59, rssClass == null ? (rssClass = class$("teltetix.Rss")) : rssClass,
            runtimeLicense);
        this.licenseChecked = true;
      } 
	   
	   // The data string is passed as is to the engine's put.
	   engine.put(data); 
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }

  public void readFile(String filename)
      throws TelteTixException {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.verifyLicense(59, rssClass == null ? (rssClass = class$("teltetix.Rss")) : rssClass,
            runtimeLicense);
        this.licenseChecked = true;
      } 
	   
	   // Reading a file is done by the engine's loadFile.
	   engine.loadFile(filename); 
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }

  public void readOPML(String URL)
      throws TelteTixException {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.verifyLicense(59, rssClass == null ? (rssClass = class$("teltetix.Rss")) : rssClass,
            runtimeLicense);
        this.licenseChecked = true;
      } 
	   
	   // The URL is passed to the engine's setExtension.
	   engine.setExtension(URL); 
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }

  public void reset()
      throws TelteTixException {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.verifyLicense(59, rssClass == null ? (rssClass = class$("teltetix.Rss")) : rssClass,
            runtimeLicense);
        this.licenseChecked = true;
      } 
	   
	   // Reset is carried out by the engine's finishResponse.
	   engine.finishResponse(); 
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }

  public void setProperty(String prop, String val)
      throws TelteTixException {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.verifyLicense(59, rssClass == null ? (rssClass = class$("teltetix.Rss")) : rssClass,
            runtimeLicense);
        this.licenseChecked = true;
      } 
	   
	   // Name and value go unchanged to the engine's setProperty.
	   engine.setProperty(prop, val); 
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }

  public void writeFile(String filename)
      throws TelteTixException {
    try {
      if (!this.licenseChecked) {
        LicenseChecker.verifyLicense(59, rssClass == null ? (rssClass = class$("teltetix.Rss")) : rssClass,
            runtimeLicense);
        this.licenseChecked = true;
      } 
	   
	   // Writing a file is done by the engine's saveFile.
	   engine.saveFile(filename); 
    } 
    catch (ControlException ce) {
      throw new TelteTixException(ce);
    }  
  }

  public void writeObject(ObjectOutputStream oos)
      throws IOException {
  }

  public void readObject(ObjectInputStream ois)
      throws IOException, ClassNotFoundException {
  }

  public void fireConnected(int statusCode, String description) {
    // The field is read once, so a removeRssEventListener call during dispatch cannot make this
    // call see null after the check.
    RssEventListener l = listener;
    if (l != null) {
      java.lang.Throwable t;
      // A fresh event per callback, filled from the engine's arguments before dispatch.
      RssConnectedEvent e = new RssConnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;
      // An exception from the listener does not escape to the engine's caller. It is wrapped as a
      // ControlException with error code -1, reported to the listener's error handler, and then
      // passed to engine.reportError.
      try {
        l.connected(e);
      }
      catch (java.lang.Throwable throwable) {
        t = throwable;
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RssErrorEvent ee = new RssErrorEvent(this);
        ee.errorCode = ce.errorCode;
        ee.description = ce.getMessage();
        // If the error handler also throws here, that exception leaves fireConnected and the
        // reportError call below is skipped; the same holds in the other fire methods that report
        // to l.error.
        l.error(ee);
        engine.reportError(ce);
      }
      
    }
  }

  /**
   * Carries the connection event name with a status code and description; a listener failure takes
   * the same path as in fireConnected.
   */
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    RssEventListener l = listener;
    if (l != null) {
      java.lang.Throwable t;
      RssConnectionStatusEvent e = new RssConnectionStatusEvent(this);
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;
      try {
        l.connectionStatus(e);
      }
      catch (java.lang.Throwable throwable) {
        t = throwable;
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RssErrorEvent ee = new RssErrorEvent(this);
        ee.errorCode = ce.errorCode;
        ee.description = ce.getMessage();
        l.error(ee);
        engine.reportError(ce);
      }
      
    }
  }

  /**
   * Mirrors fireConnected for disconnection, with the same code and description fields.
   */
  public void fireDisconnected(int statusCode, String description) {
    RssEventListener l = listener;
    if (l != null) {
      java.lang.Throwable t;
      RssDisconnectedEvent e = new RssDisconnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;
      try {
        l.disconnected(e);
      }
      catch (java.lang.Throwable throwable) {
        t = throwable;
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RssErrorEvent ee = new RssErrorEvent(this);
        ee.errorCode = ce.errorCode;
        ee.description = ce.getMessage();
        l.error(ee);
        engine.reportError(ce);
      }
      
    }
  }

  /**
   * The direction value is passed through unchanged; fireStartTransfer builds the matching start
   * event.
   */
  public void fireEndTransfer(int direction) {
    RssEventListener l = listener;
    if (l != null) {
      java.lang.Throwable t;
      RssEndTransferEvent e = new RssEndTransferEvent(this);
      e.direction = direction;
      try {
        l.endTransfer(e);
      }
      catch (java.lang.Throwable throwable) {
        t = throwable;
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RssErrorEvent ee = new RssErrorEvent(this);
        ee.errorCode = ce.errorCode;
        ee.description = ce.getMessage();
        l.error(ee);
        engine.reportError(ce);
      }
      
    }
  }

  /**
   * A failure in the error handler goes straight to engine.reportError. It is not reported back to
   * the same error handler, so a handler that always throws cannot re-enter itself here.
   */
  public void fireError(int errorCode, String description) {
    RssEventListener l = listener;
    if (l != null) {
      java.lang.Throwable t;
      RssErrorEvent e = new RssErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        l.error(e);
      }
      catch (java.lang.Throwable throwable) {
        t = throwable;
        // The -1 code marks a listener failure, the same code every other fire method uses.
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        engine.reportError(ce);
      }
      
    }
  }

  /**
   * Called with one field and value pair per event.
   */
  public void fireHeader(String field, String value) {
    RssEventListener l = listener;
    if (l != null) {
      java.lang.Throwable t;
      RssHeaderEvent e = new RssHeaderEvent(this);
      e.field = field;
      e.value = value;
      try {
        l.header(e);
      }
      catch (java.lang.Throwable throwable) {
        t = throwable;
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RssErrorEvent ee = new RssErrorEvent(this);
        ee.errorCode = ce.errorCode;
        ee.description = ce.getMessage();
        l.error(ee);
        engine.reportError(ce);
      }
      
    }
  }

  /**
   * Same shape as fireHeader, but dispatched to the listener's OPMLHeader handler.
   */
  public void fireOPMLHeader(String field, String value) {
    RssEventListener l = listener;
    if (l != null) {
      java.lang.Throwable t;
      RssOPMLHeaderEvent e = new RssOPMLHeaderEvent(this);
      e.field = field;
      e.value = value;
      try {
        l.OPMLHeader(e);
      }
      catch (java.lang.Throwable throwable) {
        t = throwable;
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RssErrorEvent ee = new RssErrorEvent(this);
        ee.errorCode = ce.errorCode;
        ee.description = ce.getMessage();
        l.error(ee);
        engine.reportError(ce);
      }
      
    }
  }

  /**
   * Copies all ten values into the event as given, including the outline level.
   */
  public void fireOPMLOutline(int level, String text, String typeName, String title, String URL, String XMLURL, String HTMLURL, String created, String description, String otherAttrs) {
    RssEventListener l = listener;
    if (l != null) {
      java.lang.Throwable t;
      RssOPMLOutlineEvent e = new RssOPMLOutlineEvent(this);
      e.level = level;
      e.text = text;
      e.typeName = typeName;
      e.title = title;
      e.URL = URL;
      e.XMLURL = XMLURL;
      e.HTMLURL = HTMLURL;
      e.created = created;
      e.description = description;
      e.otherAttrs = otherAttrs;
      try {
        l.OPMLOutline(e);
      }
      catch (java.lang.Throwable throwable) {
        t = throwable;
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RssErrorEvent ee = new RssErrorEvent(this);
        ee.errorCode = ce.errorCode;
        ee.description = ce.getMessage();
        l.error(ee);
        engine.reportError(ce);
      }
      
    }
  }

  public void fireRedirect(String location, boolean[] accept) {
    RssEventListener l = listener;
    if (l != null) {
      java.lang.Throwable t;
      RssRedirectEvent e = new RssRedirectEvent(this);
      e.location = location;
      // The event starts with the answer passed in accept[0], and the listener may change
      // e.accept.
      e.accept = accept[0];
      try {
        l.redirect(e);
      }
      catch (java.lang.Throwable throwable) {
        t = throwable;
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RssErrorEvent ee = new RssErrorEvent(this);
        ee.errorCode = ce.errorCode;
        ee.description = ce.getMessage();
        l.error(ee);
        engine.reportError(ce);
      }
      
      // Written back after the try/catch, so a value the listener set before throwing still
      // reaches the caller; for example, with accept[0] true, a listener that sets false and then
      // throws leaves accept[0] false. With no listener, accept[0] is untouched.
      accept[0] = e.accept;
    }
  }

  public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    RssEventListener l = listener;
    if (l != null) {
      java.lang.Throwable t;
      // All six cookie attributes are copied into the event as given, including the secure flag.
      RssSetCookieEvent e = new RssSetCookieEvent(this);
      e.name = name;
      e.value = value;
      e.expires = expires;
      e.domain = domain;
      e.path = path;
      e.secure = secure;
      try {
        l.setCookie(e);
      }
      catch (java.lang.Throwable throwable) {
        t = throwable;
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RssErrorEvent ee = new RssErrorEvent(this);
        ee.errorCode = ce.errorCode;
        ee.description = ce.getMessage();
        l.error(ee);
        engine.reportError(ce);
      }
      
    }
  }

  public void fireStartTransfer(int direction) {
    RssEventListener l = listener;
    if (l != null) {
      java.lang.Throwable t;
      // Pairs with fireEndTransfer; the direction is copied into the event unchanged.
      RssStartTransferEvent e = new RssStartTransferEvent(this);
      e.direction = direction;
      try {
        l.startTransfer(e);
      }
      catch (java.lang.Throwable throwable) {
        t = throwable;
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RssErrorEvent ee = new RssErrorEvent(this);
        ee.errorCode = ce.errorCode;
        ee.description = ce.getMessage();
        l.error(ee);
        engine.reportError(ce);
      }
      
    }
  }

  public void fireStatus(String HTTPVersion, int statusCode, String description) {
    RssEventListener l = listener;
    if (l != null) {
      java.lang.Throwable t;
      // The HTTP version string is copied alongside the status code and description.
      RssStatusEvent e = new RssStatusEvent(this);
      e.HTTPVersion = HTTPVersion;
      e.statusCode = statusCode;
      e.description = description;
      try {
        l.status(e);
      }
      catch (java.lang.Throwable throwable) {
        t = throwable;
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RssErrorEvent ee = new RssErrorEvent(this);
        ee.errorCode = ce.errorCode;
        ee.description = ce.getMessage();
        l.error(ee);
        engine.reportError(ce);
      }
      
    }
  }

  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
    RssEventListener l = listener;
    if (l != null) {
      java.lang.Throwable t;
      RssTransferEvent e = new RssTransferEvent(this);
      e.direction = direction;
      e.bytesTransferred = bytesTransferred;
      e.percentDone = percentDone;
      // The event receives the same array reference, so the listener sees the engine's bytes and
      // not a copy.
      e.text = text;
      try {
        l.transfer(e);
      }
      catch (java.lang.Throwable throwable) {
        t = throwable;
        ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
        RssErrorEvent ee = new RssErrorEvent(this);
        ee.errorCode = ce.errorCode;
        ee.description = ce.getMessage();
        l.error(ee);
        engine.reportError(ce);
      }
      
    }
  }

  /**
   * Stores the value over any earlier listener, so a second call replaces the first one and no
   * exception is raised.
   */
  synchronized public void addRssEventListener(RssEventListener value) throws TooManyListenersException {
   
	this.listener = value; 
 
  }

  /**
   * Clears the listener only if value is the one added.
   */
  synchronized public void removeRssEventListener(RssEventListener value) {
    // Compared by identity, so a distinct object that is equal to the current listener does not
    // remove it.
    if (this.listener == value)
      this.listener = null;
  }

  // Class object for this component, resolved on first use for the license checks
  public static Class rssClass = null;
  /**
   * Resolves the class by name through Class.forName; a missing class becomes
   * NoClassDefFoundError, which is unchecked, so callers need no checked catch.
   */
  public static Class class$(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }

  }
}
