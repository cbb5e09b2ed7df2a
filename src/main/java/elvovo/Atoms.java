/*
 * Exposes an HttpStreamBase engine as a serializable bean and acts as that engine's event sink.
 * Property getters and setters delegate to the engine, and each setter turns TelteTixException
 * into ElvoVoException. Action methods run a license verification on their first call and then
 * invoke one engine operation. The engine receives this object as both constructor arguments and
 * calls back into the fire methods. Those methods fill an event object and pass it to the single
 * registered AtomsEventListener. A failure in the listener is turned into an error event and also
 * handed to engine.handleError.
 */
package elvovo;

import EvnoTo.Dispatcher;
import EvnoTo.AtomFeed;

import EvnoTo.FirewallSettings;
import EvnoTo.HttpStreamBase;
import EvnoTo.TelteTixException;
import EvnoTo.ProxySettings;
import EvnoTo.RssEventListener;
import EvnoTo.StoredCertificate;
import EvnoTo.StringUtil;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class Atoms implements RssEventListener, Serializable {

 private transient String pendingText = null;    
    
 /**
  * Values for setAuthScheme and getAuthScheme; the constructor starts with authBasic, and the
  * setter passes any int straight to the engine.
  */
 public static final int authBasic = 0;
 public static final int authDigest = 1;
 public static final int authProprietary = 2;
 public static final int authNone = 3;
 public static final int authNtlm = 4;
 public static final int authNegotiate = 5;
 /**
  * Values stored in the engine's followRedirects field; the constructor sets frNever, and
  * setFollowRedirects stores whatever int it is given.
  */
 public static final int frNever = 0;
 public static final int frAlways = 1;
 public static final int frSameScheme = 2;

  
 /**
  * Holds all request, response and feed state; every property and action method dereferences it,
  * so this class adds no state of its own beyond the listener and license fields.
  */
 private transient HttpStreamBase engine = null;
 /**
  * Only one listener is held at a time; the fire methods copy it into a local before use.
  */
 private transient AtomsEventListener eventListener = null;
 /**
  * Either supplied through setRuntimeLicense or filled lazily by getRuntimeLicense; it is the
  * value passed to verifyLicense on the first action call.
  */
 private String runtimeLicense = null;
 /**
  * Becomes true only after verifyLicense returns without throwing, so a failed verification is
  * retried on the next action call.
  */
 private boolean licenseChecked = false;

 /**
  * The text always comes from AboutPropertyEditor, and setAbout discards its argument, so the
  * property cannot be changed.
  */
 public String getAbout() { return AboutPropertyEditor.getAboutText(); } 
 public void setAbout(String s) {}

 /**
  * The engine gets this object as both arguments, which routes its callbacks to the fire methods
  * below.
  */
 public Atoms() {
  try {
   engine = new HttpStreamBase(this, this);
   // set while the defaults below are applied
   engine.initializing = true;
   // Tells the engine whether the runtime reports a GUI through java.beans.Beans.
   engine.setGuiAvailable(Beans.isGuiAvailable());
   engine.setAccept("");
   engine.setAuthScheme(authBasic);
   // Assigned directly to the field rather than through a setter, unlike most defaults here.
   engine.followRedirects = frNever;
   engine.setLocalFile("");
   engine.setPassword("");
   engine.slug = "";
   // Default timeout of 60, with a transfer limit of 0L set on the next line.
   engine.setTimeout(60);
   engine.setTransferredDataLimit(0L);
   engine.filePath = "";
   engine.setUser("");
  }
  catch(TelteTixException e) { }
  // Sits outside the try, so the initializing flag is cleared even when a setter above threw and
  // the remaining defaults were skipped.
  engine.initializing = false;
 }


       
 /**
  * Reads the engine field directly, while setAccept goes through the engine's setter.
  */
 public String getAccept() {
  return engine.accept;
 }

 /**
  * Each setter below follows this shape: one engine call, with TelteTixException rethrown as
  * ElvoVoException wrapping the cause.
  */
 public void setAccept(String param) throws ElvoVoException  {
  try {
   engine.setAccept(param);
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       
 /**
  * Returns whatever engine.sendHttpConnect produces on this call; nothing is cached in this class.
  */
 public byte[] getAtomData() {
  return engine.sendHttpConnect();
 }

 public void setAtomData(byte[] param) throws ElvoVoException  {
  try {
   // Clones the array so later changes to the caller's array do not reach the engine; a null
   // argument is passed on as null.
   engine.writeBytes(param!=null?param.clone():null);
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       
 public int getAuthScheme() {
  return engine.getAuthScheme();
 }

 public void setAuthScheme(int param) throws ElvoVoException  {
  try {
   engine.setAuthScheme(param);
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       
 /**
  * Builds a new AtomChannel around the engine's feed on every call, so two calls return distinct
  * wrappers over the same feed; it returns null when the engine has no feed.
  */
 public AtomChannel getChannel() {
  AtomFeed param = engine.feed;
  return param != null ? new AtomChannel(param) : null;
 }

 public void setChannel(AtomChannel param) throws ElvoVoException  {
  try {
   // Unwraps the AtomChannel's channel field; passing null clears the engine's feed.
   engine.setFeed(param!=null ? param.channel : null);
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       
 public boolean isConnected() {
  return engine.isConnected();
 }

 public void setConnected(boolean param) throws ElvoVoException  {
  try {
   engine.setConnected(param);
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       
 public String getContentType() {
  return engine.getContentType();
 }

 public void setContentType(String param) throws ElvoVoException  {
  try {
   engine.setContentType(param);
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       
 public HTTPCookieList getCookies() {
  // Wraps the engine's live cookie collection with false as the second argument, whereas
  // getParsedHeaders passes true.
  return new HTTPCookieList(engine.cookies, false);
 }

 public AtomEntryList getEntries() {
  // Wraps engine.feedTree in a fresh AtomEntryList on each call.
  return new AtomEntryList(engine.feedTree, false);
 }

 public Firewall getFirewall() {
  FirewallSettings param = engine.firewall;
  // Returns a new Firewall wrapper over the engine settings, or null when none are set;
  // setFirewall unwraps the delegate field.
  return param != null ? new Firewall(param) : null;
 }

 public void setFirewall(Firewall param) throws ElvoVoException  {
  try {
   engine.setFirewall(param!=null ? param.delegate : null);
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       
 public int getFollowRedirects() {
  // The value is one of the fr constants only if callers stored one, because the setter does no
  // range check.
  return engine.followRedirects;
 }

 public void setFollowRedirects(int param) throws ElvoVoException  {
  try {
   engine.followRedirects = param;
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       
 public boolean isIdle() {
  return engine.isIdle();
 }

     
 public String getIfModifiedSince() {
  return engine.ifModifiedSince;
 }

 public void setIfModifiedSince(String param) throws ElvoVoException  {
  try {
   engine.setIfModifiedSince(param);
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       
 public String getLocalFile() {
  return engine.getLocalFile();
 }

 public void setLocalFile(String param) throws ElvoVoException  {
  try {
   engine.setLocalFile(param);
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       
 public String getLocalHost() {
  return engine.getLocalHost();
 }

 public void setLocalHost(String param) throws ElvoVoException  {
  try {
   engine.setLocalHost(param);
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       
 public XMLNamespaceList getNamespaces() {
  // Wraps the engine's namespace collection, to which addNamespace adds entries.
  return new XMLNamespaceList(engine.namespaces, false);
 }

 public String getOtherHeaders() {
  return engine.getOtherHeaders();
 }

 public void setOtherHeaders(String param) throws ElvoVoException  {
  try {
   engine.setOtherHeaders(param);
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       
 public HeaderList getParsedHeaders() {
  // Passes true as the second argument, unlike the cookie, entry and namespace lists, which pass
  // false.
  return new HeaderList(engine.responseHeaders, true);
 }

 public String getPassword() {
  return engine.getPassword();
 }

 public void setPassword(String param) throws ElvoVoException  {
  try {
   engine.setPassword(param);
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       
 public Proxy getProxy() {
  ProxySettings param = engine.proxy;
  return param != null ? new Proxy(param) : null;
 }

 public void setProxy(Proxy param) throws ElvoVoException  {
  try {
   // Writes the proxy field directly; null removes the proxy settings.
   engine.proxy = param!=null ? param.settings : null;
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       
 public String getReferer() {
  return engine.referer;
 }

 public void setReferer(String param) throws ElvoVoException  {
  try {
   engine.setReferer(param);
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       
 public String getSlug() {
  return engine.slug;
 }

 public void setSlug(String param) throws ElvoVoException  {
  try {
   engine.slug = param;
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       
 public Certificate getSSLAcceptServerCert() {
  // Maps onto engine.clientCertificate, and the setter writes that same field from the
  // Certificate's core.
  StoredCertificate param = engine.clientCertificate;
  return param != null ? new Certificate(param) : null;
 }

 public void setSSLAcceptServerCert(Certificate param) throws ElvoVoException  {
  try {
   engine.clientCertificate = param!=null ? param.core : null;
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       
 public Certificate getSSLCert() {
  // Built from engine.getSSLCert on each call, and null when the engine holds no certificate.
  StoredCertificate param = engine.getSSLCert();
  return param != null ? new Certificate(param) : null;
 }

 public void setSSLCert(Certificate param) throws ElvoVoException  {
  try {
   engine.setSSLCert(param!=null ? param.core : null);
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       
 public Certificate getSSLServerCert() {
  // Read-only: there is no matching setter, so the value comes only from the engine.
  StoredCertificate param = engine.getSSLServerCert();
  return param != null ? new Certificate(param) : null;
 }

     
 public int getTimeout() {
  // Reads timeoutSetting directly, while setTimeout goes through the engine method.
  return engine.timeoutSetting;
 }

 public void setTimeout(int param) throws ElvoVoException  {
  try {
   engine.setTimeout(param);
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       
 public byte[] getTransferredData() {
  return engine.getTransferredData();
 }

     
 public long getTransferredDataLimit() {
  // The constructor sets this to 0L through setTransferredDataLimit.
  return engine.maxTransferredData;
 }

 public void setTransferredDataLimit(long param) throws ElvoVoException  {
  try {
   engine.setTransferredDataLimit(param);
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       
 public String getTransferredHeaders() {
  return engine.getTransferredHeaders();
 }

     
 public AtomEntry getUpdateEntry() {
  // Fully qualified because elvovo.AtomEntry, the wrapper returned here, has the same simple name.
  EvnoTo.AtomEntry param = engine.entryTree;
  return param != null ? new AtomEntry(param) : null;
 }

 public void setUpdateEntry(AtomEntry param) throws ElvoVoException  {
  try {
   engine.entryTree = param!=null ? param.entry : null;
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       
 public String getUpdateFile() {
  return engine.filePath;
 }

 public void setUpdateFile(String param) throws ElvoVoException  {
  try {
   engine.filePath = param;
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       
 public String getUser() {
  return engine.getUser();
 }

 public void setUser(String param) throws ElvoVoException  {
  try {
   engine.setUser(param);
  }
  catch(TelteTixException e) {
   throw new ElvoVoException(e);
  }

 }
       

/**
 * Sends to the engine the range that StringUtil.subArray takes from src, starting at srcOffset and
 * holding count bytes; for example, offset 2 and count 3 select bytes 2 to 4.
 */
public void setAtomData(byte[] src, int srcOffset, int count) throws ElvoVoException{
 try {
  engine.writeBytes(StringUtil.subArray(src, srcOffset, count));
 }
 catch(TelteTixException e) {
  throw new ElvoVoException(e);
 }

}

public void setAtomData(String src) throws ElvoVoException{
 try {
  // String.getBytes uses the platform default charset, so a non-ASCII character such as é can
  // become one or two bytes depending on that charset; a null src throws NullPointerException,
  // which is not wrapped.
  engine.writeBytes(src.getBytes());
 }
 catch(TelteTixException e) {
  throw new ElvoVoException(e);
 }

}

 /**
  * A cached non-empty value is returned without a lookup; an empty cached string does not count,
  * so the lookup runs again.
  */
 public String getRuntimeLicense() {
  if (runtimeLicense != null && runtimeLicense.length()>0) return runtimeLicense;
  // Any exception from the lookup is swallowed, leaving runtimeLicense as it was or as the lookup
  // set it; the method then returns "" instead of null.
  try { runtimeLicense = Dispatcher.lookupLicense(69, atomsClass == null ? (atomsClass = classForName("elvovo.Atoms")) : atomsClass, new int[1]); }
  catch(Exception e) {  }
  return (runtimeLicense == null ? "" : runtimeLicense);
 }

 /**
  * A null or empty argument is ignored and keeps the previous license. "-" is first stored and
  * then cleared to null on the next line, so the following getRuntimeLicense performs a fresh
  * lookup.
  */
 public void setRuntimeLicense(String rtl) {
  if (rtl != null && rtl.length()>0)
   runtimeLicense = rtl;
  if ("-".equals(rtl)) runtimeLicense = null;
 }

public void addCookie(String cookieName, String cookieValue) throws ElvoVoException {
 try {
  // Each action method from here on repeats this guard: the first call loads atomsClass if needed,
  // verifies with the current runtimeLicense, and only then sets licenseChecked. A
  // TelteTixException from verification is wrapped like an engine error and skips the engine call.
  if (!licenseChecked) { Dispatcher.verifyLicense(69, atomsClass == null ? (atomsClass = classForName("elvovo.Atoms")) : atomsClass, runtimeLicense); licenseChecked = true; }
  engine.addCookie(cookieName, cookieValue);
 }
 catch(TelteTixException e) {
  throw new ElvoVoException(e);
 }

}

public void addNamespace(String namespaceAlias, String namespaceUri) throws ElvoVoException {
 try {
  if (!licenseChecked) { Dispatcher.verifyLicense(69, atomsClass == null ? (atomsClass = classForName("elvovo.Atoms")) : atomsClass, runtimeLicense); licenseChecked = true; }
  // Registers the alias and URI through engine.setAttribute; the entry then appears in
  // getNamespaces.
  engine.setAttribute(namespaceAlias, namespaceUri);
 }
 catch(TelteTixException e) {
  throw new ElvoVoException(e);
 }

}

public String config(String configurationString) throws ElvoVoException {
 try {
  if (!licenseChecked) { Dispatcher.verifyLicense(69, atomsClass == null ? (atomsClass = classForName("elvovo.Atoms")) : atomsClass, runtimeLicense); licenseChecked = true; }
  // Returns the engine's reply string for the configuration request unchanged.
  return engine.config(configurationString);
 }
 catch(TelteTixException e) {
  throw new ElvoVoException(e);
 }

}

public void deleteResource(String url) throws ElvoVoException {
 try {
  if (!licenseChecked) { Dispatcher.verifyLicense(69, atomsClass == null ? (atomsClass = classForName("elvovo.Atoms")) : atomsClass, runtimeLicense); licenseChecked = true; }
  // Hands the URL to engine.writeText.
  engine.writeText(url);
 }
 catch(TelteTixException e) {
  throw new ElvoVoException(e);
 }

}

public void doEvents() throws ElvoVoException {
 try {
  if (!licenseChecked) { Dispatcher.verifyLicense(69, atomsClass == null ? (atomsClass = classForName("elvovo.Atoms")) : atomsClass, runtimeLicense); licenseChecked = true; }
  engine.doEvents();
 }
 catch(TelteTixException e) {
  throw new ElvoVoException(e);
 }

}

public void getFeed(String URL) throws ElvoVoException {
 try {
  if (!licenseChecked) { Dispatcher.verifyLicense(69, atomsClass == null ? (atomsClass = classForName("elvovo.Atoms")) : atomsClass, runtimeLicense); licenseChecked = true; }
  // Loads the feed through engine.parseRss, so getChannel and getEntries reflect its result
  // afterwards.
  engine.parseRss(URL);
 }
 catch(TelteTixException e) {
  throw new ElvoVoException(e);
 }

}

public String getProperty(String propId) throws ElvoVoException {
 try {
  if (!licenseChecked) { Dispatcher.verifyLicense(69, atomsClass == null ? (atomsClass = classForName("elvovo.Atoms")) : atomsClass, runtimeLicense); licenseChecked = true; }
  // Returns the string produced by engine.writeComment for the given property id.
  return engine.writeComment(propId);
 }
 catch(TelteTixException e) {
  throw new ElvoVoException(e);
 }

}

public void getResource(String resourceURL) throws ElvoVoException {
 try {
  if (!licenseChecked) { Dispatcher.verifyLicense(69, atomsClass == null ? (atomsClass = classForName("elvovo.Atoms")) : atomsClass, runtimeLicense); licenseChecked = true; }
  // Delegates to engine.sendEntry with the resource URL.
  engine.sendEntry(resourceURL);
 }
 catch(TelteTixException e) {
  throw new ElvoVoException(e);
 }

}

public void interrupt() throws ElvoVoException {
 try {
  if (!licenseChecked) { Dispatcher.verifyLicense(69, atomsClass == null ? (atomsClass = classForName("elvovo.Atoms")) : atomsClass, runtimeLicense); licenseChecked = true; }
  engine.interrupt();
 }
 catch(TelteTixException e) {
  throw new ElvoVoException(e);
 }

}

public void postResource(String resourceURL) throws ElvoVoException {
 try {
  if (!licenseChecked) { Dispatcher.verifyLicense(69, atomsClass == null ? (atomsClass = classForName("elvovo.Atoms")) : atomsClass, runtimeLicense); licenseChecked = true; }
  // Delegates to engine.postEntry; the request body comes from state already set on the engine,
  // such as the update entry, update file or atom data.
  engine.postEntry(resourceURL);
 }
 catch(TelteTixException e) {
  throw new ElvoVoException(e);
 }

}

public void put(String URL) throws ElvoVoException {
 try {
  if (!licenseChecked) { Dispatcher.verifyLicense(69, atomsClass == null ? (atomsClass = classForName("elvovo.Atoms")) : atomsClass, runtimeLicense); licenseChecked = true; }
  // Delegates to engine.put.
  engine.put(URL);
 }
 catch(TelteTixException e) {
  throw new ElvoVoException(e);
 }

}

public void putResource(String resourceURL) throws ElvoVoException {
 try {
  if (!licenseChecked) { Dispatcher.verifyLicense(69, atomsClass == null ? (atomsClass = classForName("elvovo.Atoms")) : atomsClass, runtimeLicense); licenseChecked = true; }
  // Delegates to engine.putEntry.
  engine.putEntry(resourceURL);
 }
 catch(TelteTixException e) {
  throw new ElvoVoException(e);
 }

}

public void readFile(String localFile) throws ElvoVoException {
 try {
  if (!licenseChecked) { Dispatcher.verifyLicense(69, atomsClass == null ? (atomsClass = classForName("elvovo.Atoms")) : atomsClass, runtimeLicense); licenseChecked = true; }
  // Delegates to engine.loadFromFile with the given path.
  engine.loadFromFile(localFile);
 }
 catch(TelteTixException e) {
  throw new ElvoVoException(e);
 }

}

public void reset() throws ElvoVoException {
 try {
  if (!licenseChecked) { Dispatcher.verifyLicense(69, atomsClass == null ? (atomsClass = classForName("elvovo.Atoms")) : atomsClass, runtimeLicense); licenseChecked = true; }
  // Resets only the engine; licenseChecked, runtimeLicense and the listener are left as they are.
  engine.reset();
 }
 catch(TelteTixException e) {
  throw new ElvoVoException(e);
 }

}

public void setProperty(String propId, String value) throws ElvoVoException {
 try {
  if (!licenseChecked) { Dispatcher.verifyLicense(69, atomsClass == null ? (atomsClass = classForName("elvovo.Atoms")) : atomsClass, runtimeLicense); licenseChecked = true; }
  // Delegates to engine.setFeedAttribute with the id and value.
  engine.setFeedAttribute(propId, value);
 }
 catch(TelteTixException e) {
  throw new ElvoVoException(e);
 }

}

public void writeFile(String localFile) throws ElvoVoException {
 try {
  if (!licenseChecked) { Dispatcher.verifyLicense(69, atomsClass == null ? (atomsClass = classForName("elvovo.Atoms")) : atomsClass, runtimeLicense); licenseChecked = true; }
  // Delegates to engine.saveToFile with the given path.
  engine.saveToFile(localFile);
 }
 catch(TelteTixException e) {
  throw new ElvoVoException(e);
 }

}

 public void writeObject(ObjectOutputStream os) throws IOException { 
 }

 public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException { 
 }

   /**
    * Static and shared by all instances; it is filled on the first license use and reused after
    * that.
    */
   public static Class atomsClass;

   /**
    * Every fire method copies the listener into a local, so it uses the same listener from the
    * null check to the call. When the handler throws, the Throwable is wrapped with code -1,
    * reported to listener.error and then passed to engine.handleError. With no listener
    * registered, the event is simply dropped.
    */
   public void fireConnected(int statusCode, String description) { 
    AtomsEventListener listener = eventListener;
    if (listener != null) {
        AtomsConnectedEvent e = new AtomsConnectedEvent(this);
        e.statusCode = statusCode;
        e.description = description;
    try { 
     listener.connected(e);
    } catch (Throwable e2) {
    //exception thrown from within external event handler
     TelteTixException ipe = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
     AtomsErrorEvent ee = new AtomsErrorEvent(this);
     ee.errorCode = ipe.errorCode;
     ee.description = ipe.getMessage();
     // This error call is outside any try, so if it throws too, the exception leaves fireConnected
     // and goes back to the engine.
     listener.error(ee);
        engine.handleError(ipe);
    } 
   }
   }
   public void fireConnectionStatus(String connectionEvent, int statusCode, String description) { 
    AtomsEventListener listener = eventListener;
    if (listener != null) {
        AtomsConnectionStatusEvent e = new AtomsConnectionStatusEvent(this);
        e.connectionEvent = connectionEvent;
        e.statusCode = statusCode;
        e.description = description;
    try { 
     listener.connectionStatus(e);
    } catch (Throwable e2) {
    //exception thrown from within external event handler
     TelteTixException ipe = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
     AtomsErrorEvent ee = new AtomsErrorEvent(this);
     ee.errorCode = ipe.errorCode;
     ee.description = ipe.getMessage();
     listener.error(ee);
        engine.handleError(ipe);
    } 
   }
   }
   public void fireDisconnected(int statusCode, String description) { 
    AtomsEventListener listener = eventListener;
    if (listener != null) {
        AtomsDisconnectedEvent e = new AtomsDisconnectedEvent(this);
        e.statusCode = statusCode;
        e.description = description;
    try { 
     listener.disconnected(e);
    } catch (Throwable e2) {
    //exception thrown from within external event handler
     TelteTixException ipe = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
     AtomsErrorEvent ee = new AtomsErrorEvent(this);
     ee.errorCode = ipe.errorCode;
     ee.description = ipe.getMessage();
     listener.error(ee);
        engine.handleError(ipe);
    } 
   }
   }
   public void fireEndTransfer(int direction) { 
    AtomsEventListener listener = eventListener;
    if (listener != null) {
        AtomsEndTransferEvent e = new AtomsEndTransferEvent(this);
        e.direction = direction;
    try { 
     listener.endTransfer(e);
    } catch (Throwable e2) {
    //exception thrown from within external event handler
     TelteTixException ipe = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
     AtomsErrorEvent ee = new AtomsErrorEvent(this);
     ee.errorCode = ipe.errorCode;
     ee.description = ipe.getMessage();
     listener.error(ee);
        engine.handleError(ipe);
    } 
   }
   }
   /**
    * A failing error handler is not called again: its exception goes only to engine.handleError.
    */
   public void fireError(int errorCode, String description) { 
    AtomsEventListener listener = eventListener;
    if (listener != null) {
        AtomsErrorEvent e = new AtomsErrorEvent(this);
        e.errorCode = errorCode;
        e.description = description;
    try { 
     listener.error(e);
    } catch (Throwable e2) {
    //exception thrown from within external event handler
     TelteTixException ipe = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
        engine.handleError(ipe);
    } 
   }
   }
   public void fireHeader(String field, String value) { 
    AtomsEventListener listener = eventListener;
    if (listener != null) {
        AtomsHeaderEvent e = new AtomsHeaderEvent(this);
        e.field = field;
        e.value = value;
    try { 
     listener.header(e);
    } catch (Throwable e2) {
    //exception thrown from within external event handler
     TelteTixException ipe = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
     AtomsErrorEvent ee = new AtomsErrorEvent(this);
     ee.errorCode = ipe.errorCode;
     ee.description = ipe.getMessage();
     listener.error(ee);
        engine.handleError(ipe);
    } 
   }
   }
   /**
    * The one-element array carries the accept flag in both directions. For example, if accept[0]
    * is true and the handler sets e.accept to false, the caller sees false after the call.
    */
   public void fireRedirect(String location, boolean[] accept) { 
    AtomsEventListener listener = eventListener;
    if (listener != null) {
        AtomsRedirectEvent e = new AtomsRedirectEvent(this);
        e.location = location;
        e.accept = accept[0];
    try { 
     listener.redirect(e);
    } catch (Throwable e2) {
    //exception thrown from within external event handler
     TelteTixException ipe = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
     AtomsErrorEvent ee = new AtomsErrorEvent(this);
     ee.errorCode = ipe.errorCode;
     ee.description = ipe.getMessage();
     listener.error(ee);
        engine.handleError(ipe);
    } 
        // Runs after the try/catch, so a value the handler set before throwing is still written
        // back.
        accept[0] = e.accept;

   }
   }
   public void fireSetCookie(String cookieName, String cookieValue, String expires, String domain, String path, boolean secure) { 
    AtomsEventListener listener = eventListener;
    if (listener != null) {
        AtomsSetCookieEvent e = new AtomsSetCookieEvent(this);
        e.name = cookieName;
        e.value = cookieValue;
        e.expires = expires;
        e.domain = domain;
        e.path = path;
        e.secure = secure;
    try { 
     listener.setCookie(e);
    } catch (Throwable e2) {
    //exception thrown from within external event handler
     TelteTixException ipe = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
     AtomsErrorEvent ee = new AtomsErrorEvent(this);
     ee.errorCode = ipe.errorCode;
     ee.description = ipe.getMessage();
     listener.error(ee);
        engine.handleError(ipe);
    } 
   }
   }
   /**
    * Same in/out contract as fireRedirect: the listener's final e.accept overwrites accept[0],
    * even after a handler exception.
    */
   public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) { 
    AtomsEventListener listener = eventListener;
    if (listener != null) {
        AtomsSSLServerAuthenticationEvent e = new AtomsSSLServerAuthenticationEvent(this);
        e.certEncoded = certEncoded;
        e.certSubject = certSubject;
        e.certIssuer = certIssuer;
        e.status = status;
        e.accept = accept[0];
    try { 
     listener.SSLServerAuthentication(e);
    } catch (Throwable e2) {
    //exception thrown from within external event handler
     TelteTixException ipe = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
     AtomsErrorEvent ee = new AtomsErrorEvent(this);
     ee.errorCode = ipe.errorCode;
     ee.description = ipe.getMessage();
     listener.error(ee);
        engine.handleError(ipe);
    } 
        accept[0] = e.accept;

   }
   }
   public void fireSSLStatus(String message) { 
    AtomsEventListener listener = eventListener;
    if (listener != null) {
        AtomsSSLStatusEvent e = new AtomsSSLStatusEvent(this);
        e.message = message;
    try { 
     listener.SSLStatus(e);
    } catch (Throwable e2) {
    //exception thrown from within external event handler
     TelteTixException ipe = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
     AtomsErrorEvent ee = new AtomsErrorEvent(this);
     ee.errorCode = ipe.errorCode;
     ee.description = ipe.getMessage();
     listener.error(ee);
        engine.handleError(ipe);
    } 
   }
   }
   public void fireStartTransfer(int direction) { 
    AtomsEventListener listener = eventListener;
    if (listener != null) {
        AtomsStartTransferEvent e = new AtomsStartTransferEvent(this);
        e.direction = direction;
    try { 
     listener.startTransfer(e);
    } catch (Throwable e2) {
    //exception thrown from within external event handler
     TelteTixException ipe = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
     AtomsErrorEvent ee = new AtomsErrorEvent(this);
     ee.errorCode = ipe.errorCode;
     ee.description = ipe.getMessage();
     listener.error(ee);
        engine.handleError(ipe);
    } 
   }
   }
   public void fireStatus(String httpVersion, int statusCode, String description) { 
    AtomsEventListener listener = eventListener;
    if (listener != null) {
        AtomsStatusEvent e = new AtomsStatusEvent(this);
        e.HTTPVersion = httpVersion;
        e.statusCode = statusCode;
        e.description = description;
    try { 
     listener.status(e);
    } catch (Throwable e2) {
    //exception thrown from within external event handler
     TelteTixException ipe = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
     AtomsErrorEvent ee = new AtomsErrorEvent(this);
     ee.errorCode = ipe.errorCode;
     ee.description = ipe.getMessage();
     listener.error(ee);
        engine.handleError(ipe);
    } 
   }
   }
   /**
    * The text array is put into the event as given, so the handler sees the same array the engine
    * passed in.
    */
   public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) { 
    AtomsEventListener listener = eventListener;
    if (listener != null) {
        AtomsTransferEvent e = new AtomsTransferEvent(this);
        e.direction = direction;
        e.bytesTransferred = bytesTransferred;
        e.percentDone = percentDone;
        e.text = text;
    try { 
     listener.transfer(e);
    } catch (Throwable e2) {
    //exception thrown from within external event handler
     TelteTixException ipe = new TelteTixException(e2, -1, "External application error: " + e2.getMessage());
     AtomsErrorEvent ee = new AtomsErrorEvent(this);
     ee.errorCode = ipe.errorCode;
     ee.description = ipe.getMessage();
     listener.error(ee);
        engine.handleError(ipe);
    } 
   }
   }
 /**
  * Replaces any existing listener rather than adding to it; no code here throws
  * TooManyListenersException, so a second registration replaces the first.
  */
 synchronized public void addAtomsEventListener(AtomsEventListener listener) 
    throws TooManyListenersException {
   this.eventListener	= listener;
 }
 /**
  * Clears the single listener only if it is the one passed in.
  */
 synchronized public void removeAtomsEventListener(AtomsEventListener listener) {
   if (eventListener == listener)
     eventListener = null;
 }
 
  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError. The lazy
   * lookups therefore need no extra catch, and a failure propagates past the
   * catch(TelteTixException) blocks.
   */
  public static Class classForName(String name)
  {
   try { return Class.forName(name); }
   catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }
}
