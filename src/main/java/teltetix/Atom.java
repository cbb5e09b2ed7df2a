/*
 * Wraps an AtomPublisher engine as a JavaBean. Getters read engine state, some through engine
 * getters and some straight from engine fields, and wrap engine objects such as options, firewall,
 * proxy and entry in teltetix types, giving null when the engine holds none. Action methods first
 * pass a one-time license gate driven by runtimeLicense and licenseChecked, then call one engine
 * operation. The fire* methods turn each callback into an event object for the one listener in
 * eventListener. They route any listener failure to that listener's error handler and to
 * engine.reportError.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.AtomPublisher;
import MiteRex.XmlCodec;
import MiteRex.ConnectionBase;
import MiteRex.ControlException;
import MiteRex.FeedEntry;
import MiteRex.Endpoint;
import MiteRex.HttpClientListener;
import MiteRex.ProtocolBase;
import MiteRex.ProxySettings;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean facade over AtomPublisher. Each property and method forwards to the engine and rethrows
 * ControlException as TelteTixException. This object is handed to the engine as both constructor
 * arguments, and the fire* methods below relay the engine's events to the single registered
 * listener.
 */
public class Atom implements HttpClientListener, Serializable
{
  private transient String buffer = null;

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  
  /**
   * Has no effect: getAbout always returns the text from AboutPropertyEditor, whatever is passed
   * here.
   */
  public void setAbout(String val) {
  }
  /**
   * Auth scheme codes for setAuthScheme; the constructor starts at 0, authBasic.
   * AtomAuthSchemePropertyEditor pairs the same names with the same numbers, so a new code has to
   * be added in both places.
   */
  public static final int authBasic = 0;
  public static final int authDigest = 1;
  public static final int authProprietary = 2;
  public static final int authNone = 3;
  public static final int authNtlm = 4;

  /**
   * Codes kept in the engine's redirectMode through get/setFollowRedirects; the constructor starts
   * at 0, frNever.
   */
  public static final int frNever = 0;
  public static final int frAlways = 1;
  public static final int frSameScheme = 2;

  /**
   * Transient, like the listener, so default serialization writes neither; the engine is assigned
   * only in the constructor.
   */
  private transient AtomPublisher engine = null;
  /**
   * The only listener slot: addAtomEventListener overwrites it, and each fire* method reads it
   * once into a local.
   */
  private transient AtomEventListener eventListener = null;
  /**
   * Not transient, so it is kept by default serialization. Null or empty means no key is stored,
   * and getRuntimeLicense then looks one up.
   */
  private String runtimeLicense = null;
  /**
   * Set only after a LicenseChecker.check call returns normally. If the check throws, the flag stays
   * false and the next public method checks again. It is never cleared, so after one success no
   * later call is checked.
   */
  private boolean licenseChecked = false;

  /**
   * Lazily cached Class for teltetix.Atom. loadClass fills it the first time a license call needs
   * it, and all instances share it.
   */
  public static Class atomClass;

  public Atom()
  {

    // A ControlException from any default stops the remaining defaults and is dropped. The
    // initializing flag is still cleared afterwards because that line sits outside the try.
    try {
      engine = new AtomPublisher(this, this);
      ((ProtocolBase) engine).initializing = true;


      // GUI mode copies java.beans.Beans.isGuiAvailable once, at construction; nothing here reads
      // it again later.
      if (!Beans.isGuiAvailable()) {
        engine.setGuiAvailable(false);
      } else {
        engine.setGuiAvailable(true);
      }

    // Defaults: empty strings for accept, output file, password, slug, update file and user; auth
    // scheme 0 (authBasic), redirect mode 0 (frNever), timeout 60 and transfer limit 0. Redirect
    // mode, slug and update file are written to engine fields directly rather than through
    // setters.
    engine.setAccept("");
    engine.setAuthScheme(0);
          engine.redirectMode = 0;
    engine.setOutputFile("");
    engine.setPassword("");
          engine.slug = "";
    engine.setTimeout(60);
    engine.setTransferredDataLimit(0L);
          engine.fileName = "";
    engine.setUserName("");

    } catch (ControlException ex) { } ;

    ((ProtocolBase) engine).initializing = false;
  }
  
  /**
   * Reads engine.accept directly while setAccept goes through engine.setAccept, so this returns
   * whatever that setter stored.
   */
  public String getAccept()
  {
    return engine.accept;
  }

  public void setAccept(String value)
    throws TelteTixException
  {
    try {
      engine.setAccept(value);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public byte[] getAtomData()
  {
    return engine.getBody();
  }

  public int getAuthScheme()
  {
    return engine.getAuthScheme();
  }

  public void setAuthScheme(int value)
    throws TelteTixException
  {
    try {
      engine.setAuthScheme(value);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Builds a new AtomChannel around engine.options on every call, so two calls return different
   * wrapper objects; null when no options are set.
   */
  public AtomChannel getChannel()
  {
    XmlCodec retVal = engine.options;
    return retVal != null ? new AtomChannel( retVal) : null;
  }

  public void setChannel(AtomChannel value)
    throws TelteTixException
  {
    try {
      // A null channel passes null to setOptions; otherwise the wrapper's delegate is handed over,
      // not the wrapper itself.
      engine.setOptions(value != null ? value.delegate : null);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public boolean isConnected()
  {
    return engine.isConnected();
  }

  public void setConnected(boolean value)
    throws TelteTixException
  {
    try {
      engine.setConnected(value);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getContentType()
  {
    return engine.getContentType();
  }

  public void setContentType(String value)
    throws TelteTixException
  {
    try {
      engine.setContentType(value);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public HTTPCookieList getCookies()
  {
    return  new HTTPCookieList ( engine.cookies, false );
  }

  public AtomEntryList getEntries()
  {
    return  new AtomEntryList ( engine.entries, false );
  }

  public Firewall getFirewall()
  {
    // The firewall field is declared on ConnectionBase, hence the cast; a null field gives a null
    // Firewall.
    Endpoint retVal = ((ConnectionBase) engine).firewall;
    return retVal != null ? new Firewall( retVal) : null;
  }

  public void setFirewall(Firewall value)
    throws TelteTixException
  {
    try {
      engine.setFirewall(value != null ? value.delegate : null);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Returns the stored int as is; setFollowRedirects writes any int straight into redirectMode, so
   * the value matches an fr* code only if one was stored.
   */
  public int getFollowRedirects()
  {
    return engine.redirectMode;
  }

  public void setFollowRedirects(int value)
    throws TelteTixException
  {
    try {
      engine.redirectMode = value;
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public boolean isIdle()
  {
    return engine.isIdle();
  }

  public String getIfModifiedSince()
  {
    return engine.ifModifiedSince;
  }

  public void setIfModifiedSince(String value)
    throws TelteTixException
  {
    try {
      engine.setIfModifiedSince(value);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The local file property is the engine's output file, which the constructor sets to an empty
   * string.
   */
  public String getLocalFile()
  {
    return engine.getOutputFile();
  }

  public void setLocalFile(String value)
    throws TelteTixException
  {
    try {
      engine.setOutputFile(value);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getLocalHost()
  {
    return engine.getLocalHost();
  }

  public void setLocalHost(String value)
    throws TelteTixException
  {
    try {
      engine.setLocalHost(value);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public XMLNamespaceList getNamespaces()
  {
    return  new XMLNamespaceList ( engine.namespaces, false );
  }

  /**
   * Other headers map to the engine's extra headers, read and written through its getter and
   * setter.
   */
  public String getOtherHeaders()
  {
    return engine.getExtraHeaders();
  }

  public void setOtherHeaders(String value)
    throws TelteTixException
  {
    try {
      engine.setExtraHeaders(value);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Passes true as the second HeaderList argument, where the cookie, entry and namespace lists
   * pass false.
   */
  public HeaderList getParsedHeaders()
  {
    return  new HeaderList ( engine.headers, true );
  }

  public String getPassword()
  {
    return engine.getPassword();
  }

  public void setPassword(String value)
    throws TelteTixException
  {
    try {
      engine.setPassword(value);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public Proxy getProxy()
  {
    // Proxy keeps its ProxySettings in a field named settings, not delegate as the other wrappers
    // do; setProxy reads that same field.
    ProxySettings retVal = engine.proxy;
    return retVal != null ? new Proxy( retVal) : null;
  }

  public void setProxy(Proxy value)
    throws TelteTixException
  {
    try {
      engine.proxy = (value != null ? value.settings : null);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getReferer()
  {
    return engine.referer;
  }

  public void setReferer(String value)
    throws TelteTixException
  {
    try {
      engine.setReferer(value);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getSlug()
  {
    return engine.slug;
  }

  public void setSlug(String value)
    throws TelteTixException
  {
    try {
      engine.slug = value;
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public int getTimeout()
  {
    return engine.timeout;
  }

  public void setTimeout(int value)
    throws TelteTixException
  {
    try {
      engine.setTimeout(value);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Comes from engine.getResponseBody, separate from getAtomData, which returns engine.getBody.
   */
  public byte[] getTransferredData()
  {
    return engine.getResponseBody();
  }

  public long getTransferredDataLimit()
  {
    return engine.transferredDataLimit;
  }

  public void setTransferredDataLimit(long value)
    throws TelteTixException
  {
    try {
      engine.setTransferredDataLimit(value);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getTransferredHeaders()
  {
    return engine.getResponseText();
  }

  public AtomEntry getUpdateEntry()
  {
    FeedEntry retVal = engine.entry;
    return retVal != null ? new AtomEntry( retVal) : null;
  }

  public void setUpdateEntry(AtomEntry value)
    throws TelteTixException
  {
    try {
      // Stores the entry wrapper's delegate straight in engine.entry; a null entry clears it.
      engine.entry = (value != null ? value.delegate : null);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getUpdateFile()
  {
    // The update file name lives in engine.fileName, which the constructor sets to an empty
    // string.
    return engine.fileName;
  }

  public void setUpdateFile(String value)
    throws TelteTixException
  {
    try {
      engine.fileName = value;
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getUser()
  {
    return engine.getUserName();
  }

  public void setUser(String value)
    throws TelteTixException
  {
    try {
      engine.setUserName(value);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * A non-empty stored key is returned unchanged. Otherwise the key is looked up through LicenseChecker
   * and cached in the field. Never returns null.
   */
  public String getRuntimeLicense()
  {
    // Example: a stored "abc" is returned with no lookup. A stored "" or null goes on to
    // fetchLicense, and its result replaces the field, even when that result is null.
    if (runtimeLicense != null && runtimeLicense.length() > 0)
       return runtimeLicense;

    try
    {
      // The int[1] is a fresh array that nothing reads afterwards. An Exception here leaves
      // runtimeLicense unchanged, but an Error, such as the NoClassDefFoundError from loadClass,
      // is not caught.
      runtimeLicense = LicenseChecker.fetchLicense(69, atomClass == null ? (atomClass = loadClass("teltetix.Atom")) : atomClass, new int[1]);
    }
    catch (Exception e)
    {
    }

    if (runtimeLicense == null)
    {
      return "";
    }    return runtimeLicense;
  }

  /**
   * Example: "abc" replaces the stored key, and "" keeps the current one. "-" is stored first
   * because it is non-empty, then cleared to null, so the next getRuntimeLicense does a fresh
   * lookup. Changing the key after a passed check does not bring the check back.
   */
  public void setRuntimeLicense(String key)
  {
    if (key != null && key.length() > 0)
    {
      runtimeLicense = key;
    } 
    if (key.equals("-"))
    {
      runtimeLicense = null;
    } 
  }


  public void addCookie(String name, String value)
    throws TelteTixException
  {
    try
    {
      // Every public method runs the same gate before it touches the engine: a single
      // LicenseChecker.check with the current runtimeLicense, skipped once an earlier check has passed.
      if (!licenseChecked)
      {
        // Uses the stored runtimeLicense as is, possibly null; it does not call getRuntimeLicense,
        // so no lookup happens here. A ControlException from the check is wrapped in
        // TelteTixException just like an engine failure.
        LicenseChecker.verifyLicense(69, atomClass == null ? (atomClass = loadClass("teltetix.Atom")) : atomClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.setCookie(name, value);
    }     catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
  }

  public void addNamespace(String prefix, String uri)
    throws TelteTixException
  {
    try
    {
      if (!licenseChecked)
      {
        LicenseChecker.verifyLicense(69, atomClass == null ? (atomClass = loadClass("teltetix.Atom")) : atomClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.addNamespace(prefix, uri);
    }     catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
  }

  public String config(String configurationString)
    throws TelteTixException
  {
    try
    {
      if (!licenseChecked)
      {
        LicenseChecker.verifyLicense(69, atomClass == null ? (atomClass = loadClass("teltetix.Atom")) : atomClass, runtimeLicense);
        licenseChecked = true;
      }
      // Returns the engine's reply for the configuration string unchanged.
      return engine.config(configurationString);
    }     catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
  }

  public void deleteResource(String url)
    throws TelteTixException
  {
    try
    {
      if (!licenseChecked)
      {
        LicenseChecker.verifyLicense(69, atomClass == null ? (atomClass = loadClass("teltetix.Atom")) : atomClass, runtimeLicense);
        licenseChecked = true;
      }
      // The delete is carried out by engine.sendRequest, with url as its only argument.
      engine.sendRequest(url);
    }     catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
  }

  public void doEvents()
    throws TelteTixException
  {
    try
    {
      if (!licenseChecked)
      {
        LicenseChecker.verifyLicense(69, atomClass == null ? (atomClass = loadClass("teltetix.Atom")) : atomClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.processEvents();
    }     catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
  }

  public void getFeed(String url)
    throws TelteTixException
  {
    try
    {
      if (!licenseChecked)
      {
        LicenseChecker.verifyLicense(69, atomClass == null ? (atomClass = loadClass("teltetix.Atom")) : atomClass, runtimeLicense);
        licenseChecked = true;
      }
      // Loads from a url through engine.loadFeed, whereas readFile passes a filename to
      // engine.parseFeed.
      engine.loadFeed(url);
    }     catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
  }

  public String getProperty(String path)
    throws TelteTixException
  {
    try
    {
      if (!licenseChecked)
      {
        LicenseChecker.verifyLicense(69, atomClass == null ? (atomClass = loadClass("teltetix.Atom")) : atomClass, runtimeLicense);
        licenseChecked = true;
      }
      // Returns engine.sendUpload(path) unchanged. The license gate runs first here too, although
      // this method reads a value.
      return engine.sendUpload(path);
    }     catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
  }

  public void getResource(String url)
    throws TelteTixException
  {
    try
    {
      if (!licenseChecked)
      {
        LicenseChecker.verifyLicense(69, atomClass == null ? (atomClass = loadClass("teltetix.Atom")) : atomClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.parseAuthChallenge(url);
    }     catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
  }

  public void interrupt()
    throws TelteTixException
  {
    try
    {
      if (!licenseChecked)
      {
        LicenseChecker.verifyLicense(69, atomClass == null ? (atomClass = loadClass("teltetix.Atom")) : atomClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.interrupt();
    }     catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
  }

  public void postResource(String url)
    throws TelteTixException
  {
    try
    {
      if (!licenseChecked)
      {
        LicenseChecker.verifyLicense(69, atomClass == null ? (atomClass = loadClass("teltetix.Atom")) : atomClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.postMedia(url);
    }     catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
  }

  public void put(String url)
    throws TelteTixException
  {
    try
    {
      if (!licenseChecked)
      {
        LicenseChecker.verifyLicense(69, atomClass == null ? (atomClass = loadClass("teltetix.Atom")) : atomClass, runtimeLicense);
        licenseChecked = true;
      }
      // Unlike putResource, which calls engine.putMedia, this calls engine.put.
      engine.put(url);
    }     catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
  }

  public void putResource(String url)
    throws TelteTixException
  {
    try
    {
      if (!licenseChecked)
      {
        LicenseChecker.verifyLicense(69, atomClass == null ? (atomClass = loadClass("teltetix.Atom")) : atomClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.putMedia(url);
    }     catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
  }

  public void readFile(String filename)
    throws TelteTixException
  {
    try
    {
      if (!licenseChecked)
      {
        LicenseChecker.verifyLicense(69, atomClass == null ? (atomClass = loadClass("teltetix.Atom")) : atomClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.parseFeed(filename);
    }     catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
  }

  public void reset()
    throws TelteTixException
  {
    try
    {
      if (!licenseChecked)
      {
        LicenseChecker.verifyLicense(69, atomClass == null ? (atomClass = loadClass("teltetix.Atom")) : atomClass, runtimeLicense);
        licenseChecked = true;
      }
      // Reset must pass the license gate too; if the check fails, engine.reset is not called.
      engine.reset();
    }     catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
  }

  public void setProperty(String path, String value)
    throws TelteTixException
  {
    try
    {
      if (!licenseChecked)
      {
        LicenseChecker.verifyLicense(69, atomClass == null ? (atomClass = loadClass("teltetix.Atom")) : atomClass, runtimeLicense);
        licenseChecked = true;
      }
      // Pairs with getProperty, but the two call different engine methods: addProperty here and
      // sendUpload there.
      engine.addProperty(path, value);
    }     catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
  }

  public void writeFile(String filename)
    throws TelteTixException
  {
    try
    {
      if (!licenseChecked)
      {
        LicenseChecker.verifyLicense(69, atomClass == null ? (atomClass = loadClass("teltetix.Atom")) : atomClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.saveToFile(filename);
    }     catch (ControlException ex) 
    {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Both methods are empty and read or write nothing. Being public rather than private, they are
   * not the hooks Java serialization looks for, so default serialization still writes
   * runtimeLicense and licenseChecked.
   */
  public void writeObject(ObjectOutputStream oos)
    throws IOException
  {}

  public void readObject(ObjectInputStream ois)
    throws IOException, ClassNotFoundException
  {}
  /**
   * Copies the listener to a local first, so a concurrent removeAtomEventListener cannot make it
   * null between the check and the call. With no listener, no event is built or sent.
   */
  public void fireConnected(int statusCode, String description)
    {
      AtomEventListener listener = eventListener;
      if (listener != null) {

    AtomConnectedEvent connectedEvent = new AtomConnectedEvent(this);

    connectedEvent.statusCode = statusCode;
    connectedEvent.description = description;

    // A Throwable from the handler becomes a ControlException with code -1 and the message
    // prefixed "External application error: ". It is sent to the same listener as an error event,
    // then passed to engine.reportError. If listener.error itself throws, that escapes to the
    // caller.
    try {
      listener.connected(connectedEvent);
    } catch (Throwable t) {
      ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());

      AtomErrorEvent errorEvent = new AtomErrorEvent(this);

      errorEvent.errorCode = ce.errorCode;
      errorEvent.description = ce.getMessage();

      listener.error(errorEvent);
      engine.reportError(ce);
    }
    }
    }

  public void fireConnectionStatus(String connectionEvent, int statusCode, String description)
    {
      AtomEventListener listener = eventListener;
      if (listener != null) {

    // Same delivery and failure path as fireConnected, with the connection event name added to the
    // event.
    AtomConnectionStatusEvent connectionStatusEvent = new AtomConnectionStatusEvent(this);

    connectionStatusEvent.connectionEvent = connectionEvent;
    connectionStatusEvent.statusCode = statusCode;
    connectionStatusEvent.description = description;

    try {
      listener.connectionStatus(connectionStatusEvent);
    } catch (Throwable t) {
      ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());

      AtomErrorEvent errorEvent = new AtomErrorEvent(this);

      errorEvent.errorCode = ce.errorCode;
      errorEvent.description = ce.getMessage();

      listener.error(errorEvent);
      engine.reportError(ce);
    }
    }
    }

  public void fireDisconnected(int statusCode, String description)
    {
      AtomEventListener listener = eventListener;
      if (listener != null) {

    AtomDisconnectedEvent disconnectedEvent = new AtomDisconnectedEvent(this);

    disconnectedEvent.statusCode = statusCode;
    disconnectedEvent.description = description;

    try {
      listener.disconnected(disconnectedEvent);
    } catch (Throwable t) {
      ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());

      AtomErrorEvent errorEvent = new AtomErrorEvent(this);

      errorEvent.errorCode = ce.errorCode;
      errorEvent.description = ce.getMessage();

      listener.error(errorEvent);
      engine.reportError(ce);
    }
    }
    }

  public void fireEndTransfer(int direction)
    {
      AtomEventListener listener = eventListener;
      if (listener != null) {

    AtomEndTransferEvent endTransferEvent = new AtomEndTransferEvent(this);

    endTransferEvent.direction = direction;

    try {
      listener.endTransfer(endTransferEvent);
    } catch (Throwable t) {
      ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());

      AtomErrorEvent errorEvent = new AtomErrorEvent(this);

      errorEvent.errorCode = ce.errorCode;
      errorEvent.description = ce.getMessage();

      listener.error(errorEvent);
      engine.reportError(ce);
    }
    }
    }

  public void fireError(int errorCode, String description)
    {
      AtomEventListener listener = eventListener;
      if (listener != null) {

    AtomErrorEvent errorEvent = new AtomErrorEvent(this);

    errorEvent.errorCode = errorCode;
    errorEvent.description = description;

    // A failing error handler is not called again with a second error event, which would re-enter
    // the handler that just threw; the failure goes only to engine.reportError.
    try {
      listener.error(errorEvent);
    } catch (Throwable t) {
      ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());
      engine.reportError(ce);
    }
    }
    }

  public void fireHeader(String field, String value)
    {
      AtomEventListener listener = eventListener;
      if (listener != null) {

    AtomHeaderEvent headerEvent = new AtomHeaderEvent(this);

    headerEvent.field = field;
    headerEvent.value = value;

    try {
      listener.header(headerEvent);
    } catch (Throwable t) {
      ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());

      AtomErrorEvent errorEvent = new AtomErrorEvent(this);

      errorEvent.errorCode = ce.errorCode;
      errorEvent.description = ce.getMessage();

      listener.error(errorEvent);
      engine.reportError(ce);
    }
    }
    }

  /**
   * accept is both input and output. accept[0] is copied into the event, and the listener's final
   * choice is written back even when the listener threw, since the write-back follows the try.
   * Example: the engine passes {true}, the listener sets accept to false, and accept[0] is false
   * on return. The array needs at least one element, and with no listener it is left as is.
   */
  public void fireRedirect(String location, boolean[] accept)
    {
      AtomEventListener listener = eventListener;
      if (listener != null) {

    AtomRedirectEvent redirectEvent = new AtomRedirectEvent(this);

    redirectEvent.location = location;
        redirectEvent.accept = accept[0];

    try {
      listener.redirect(redirectEvent);
    } catch (Throwable t) {
      ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());

      AtomErrorEvent errorEvent = new AtomErrorEvent(this);

      errorEvent.errorCode = ce.errorCode;
      errorEvent.description = ce.getMessage();

      listener.error(errorEvent);
      engine.reportError(ce);
    }
        accept[0] = redirectEvent.accept;
    }
    }

  public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure)
    {
      AtomEventListener listener = eventListener;
      if (listener != null) {

    AtomSetCookieEvent setCookieEvent = new AtomSetCookieEvent(this);

    setCookieEvent.name = name;
    setCookieEvent.value = value;
    setCookieEvent.expires = expires;
    setCookieEvent.domain = domain;
    setCookieEvent.path = path;
    setCookieEvent.secure = secure;

    try {
      listener.setCookie(setCookieEvent);
    } catch (Throwable t) {
      ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());

      AtomErrorEvent errorEvent = new AtomErrorEvent(this);

      errorEvent.errorCode = ce.errorCode;
      errorEvent.description = ce.getMessage();

      listener.error(errorEvent);
      engine.reportError(ce);
    }
    }
    }

  public void fireStartTransfer(int direction)
    {
      AtomEventListener listener = eventListener;
      if (listener != null) {

    AtomStartTransferEvent startTransferEvent = new AtomStartTransferEvent(this);

    startTransferEvent.direction = direction;

    try {
      listener.startTransfer(startTransferEvent);
    } catch (Throwable t) {
      ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());

      AtomErrorEvent errorEvent = new AtomErrorEvent(this);

      errorEvent.errorCode = ce.errorCode;
      errorEvent.description = ce.getMessage();

      listener.error(errorEvent);
      engine.reportError(ce);
    }
    }
    }

  public void fireStatus(String HTTPVersion, int statusCode, String description)
    {
      AtomEventListener listener = eventListener;
      if (listener != null) {

    AtomStatusEvent statusEvent = new AtomStatusEvent(this);

    statusEvent.HTTPVersion = HTTPVersion;
    statusEvent.statusCode = statusCode;
    statusEvent.description = description;

    try {
      listener.status(statusEvent);
    } catch (Throwable t) {
      ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());

      AtomErrorEvent errorEvent = new AtomErrorEvent(this);

      errorEvent.errorCode = ce.errorCode;
      errorEvent.description = ce.getMessage();

      listener.error(errorEvent);
      engine.reportError(ce);
    }
    }
    }

  public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text)
    {
      AtomEventListener listener = eventListener;
      if (listener != null) {

    AtomTransferEvent transferEvent = new AtomTransferEvent(this);

    transferEvent.direction = direction;
    transferEvent.bytesTransferred = bytesTransferred;
    transferEvent.percentDone = percentDone;
    // The text array is handed over as the same reference, not copied; bytesTransferred and
    // percentDone pass through unchanged.
    transferEvent.text = text;

    try {
      listener.transfer(transferEvent);
    } catch (Throwable t) {
      ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());

      AtomErrorEvent errorEvent = new AtomErrorEvent(this);

      errorEvent.errorCode = ce.errorCode;
      errorEvent.description = ce.getMessage();

      listener.error(errorEvent);
      engine.reportError(ce);
    }
    }
    }

  /**
   * Synchronized like removal, but the fire* methods read the field without locking. A second add
   * replaces the first listener; TooManyListenersException is declared but never thrown here.
   */
  public synchronized void addAtomEventListener(AtomEventListener listener) throws TooManyListenersException {
     eventListener = listener;
  }

  /**
   * Clears the listener only if it is the one passed.
   */
  public synchronized void removeAtomEventListener(AtomEventListener listener) {
     // Example: with listener A registered, removing B leaves A in place.
     if (eventListener == listener)
        eventListener = null;
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so it passes
   * through the catch (ControlException) blocks and through the catch (Exception) in
   * getRuntimeLicense.
   */
  public static Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
