/*
 * Presents an RssClient engine as a bean. Property getters and setters forward straight to engine
 * fields or methods. Entities such as the channel, proxy, firewall and certificates come back in a
 * new wrapper on every read, or as null when the engine has none. Operation methods such as
 * getFeed, put, readFile and writeFile first pass a one-time license check through
 * Dispatcher.verify, then call the engine. In the other direction the engine calls the fire*
 * methods, which build an event, give it to the single registered RsssEventListener, and route
 * handler failures to the listener's error handler and to engine.reportException. A license key
 * set with setRuntimeLicense takes effect only if it is set before the first operation, because
 * the check reads runtimeLicense only once.
 */
package elvovo;

import EvnoTo.RecordingSession;
import EvnoTo.Dispatcher;
import EvnoTo.FirewallSettings;
import EvnoTo.HttpConnection;
import EvnoTo.TelteTixException;
import EvnoTo.ProxySettings;
import EvnoTo.ProtocolListener;
import EvnoTo.RssClient;
import EvnoTo.SSLFirewallControl;
import EvnoTo.RssChannel;
import EvnoTo.StoredCertificate;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean facade over a single RssClient engine. Property accessors forward to the engine,
 * and every TelteTixException is rethrown wrapped in ElvoVoException. The engine is built with
 * this instance, and this class implements ProtocolListener, so the engine's callbacks arrive in
 * the fire* methods below. Those methods relay them to at most one RsssEventListener.
 */
public class Rsss implements ProtocolListener, Serializable {

  

    /**
     * The text comes from AboutPropertyEditor, so every instance returns the same value.
     */
    public String getAbout() {
          return elvovo.AboutPropertyEditor.getAboutText();
    }

    public void setAbout(String s) {
    }

    private transient String pendingText = null;
    /**
     * Codes for the authScheme property; getAuthScheme and setAuthScheme pass them to and from the
     * engine unchanged.
     */
    public static final int	 authBasic         =  0;
    public static final int	 authDigest        =  1;
    public static final int	 authProprietary   =  2;
    public static final int	 authNone          =  3;
    public static final int	 authNtlm          =  4;
    public static final int	 authNegotiate     =  5;

    /**
     * Codes for followRedirects, which the constructor and both accessors store directly in the
     * engine's field with no range check in this class.
     */
    public static final int	 frNever           =  0;
    public static final int	 frAlways          =  1;
    public static final int	 frSameScheme      =  2;

    /**
     * Codes for the RSSVersion property, read from engine.version and written through
     * engine.setVersion.
     */
    public static final int	 rssVersionUndefined    =  0;
    public static final int	 rssVersion091          =  1;
    public static final int	 rssVersion092          =  2;
    public static final int	 rssVersion200          =  3;

    /**
     * Created once in the constructor and never replaced, and every accessor and operation uses it
     * without a null check. Both fields are transient, so default serialization writes neither.
     */
    private transient RssClient engine = null;
    /**
     * Holds at most one listener. It is written only inside the synchronized add and remove
     * methods, while the fire* methods read it once into a local without locking.
     */
    private transient RsssEventListener eventListener   = null;

    /**
     * Puts the engine into singleLineMode only while the defaults are applied, and always turns it
     * off again afterwards. Any TelteTixException from a setter is swallowed, so the reset still
     * runs and construction never fails on a default. Defaults: auth scheme 0 (authBasic),
     * followRedirects 0 (frNever), version 3 (rssVersion200), timeout 60, transfer limit 0, empty
     * accept, local file, password and user name.
     */
    public Rsss()  {
        // The catch sits outside the whole sequence, so a failing setter skips every default after
        // it. For example, if setAccept throws, the auth scheme, local file, password, version,
        // timeout, limit and user all keep whatever values the engine started with.
        try {
            engine = new RssClient(this, this);
            ((SSLFirewallControl) engine).singleLineMode = true;
            // Beans.isGuiAvailable reports whether the JavaBeans environment allows GUI use, and
            // the engine receives that flag before any other default.
            engine.setGuiAvailable(Beans.isGuiAvailable());
            engine.setAccept("");
            engine.setAuthScheme(0);
            ((HttpConnection) engine).followRedirects = 0;
            engine.setLocalFile("");
            engine.setPassword("");
            engine.setVersion(3);
            engine.setTimeoutSetting(60);
            engine.setMaxTransferredData(0);
            engine.setUser("");
        } catch (TelteTixException e) { }
        ((SSLFirewallControl) engine).singleLineMode = false;
    }

    /**
     * Reads the engine field directly, so it shows whatever engine.setAccept stored, including the
     * empty default applied by the constructor.
     */
    public String getAccept() {
        return engine.accept;
    }

    /**
     * No license check guards the property setters. Only the operation methods from addCookie
     * onward call Dispatcher.verify before reaching the engine.
     */
    public void setAccept(String accept) throws ElvoVoException {
        try {
            engine.setAccept(accept);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    public int getAuthScheme() {
        return engine.getAuthScheme();
    }

    public void setAuthScheme(int authScheme) throws ElvoVoException {
        try {
            engine.setAuthScheme(authScheme);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * Builds a new RSSChannel around the engine's current channel on each call. Two calls
     * therefore give distinct wrappers over the same entity until the engine's field changes.
     */
    public RSSChannel getChannel() {
        RssChannel entity = engine.channel;
        if (entity != null) {
            return new RSSChannel(entity);
        } else {
            return null;
        }
    }

    /**
     * A null argument clears the engine's channel. Otherwise the wrapper's inner channel object
     * itself is stored, so the wrapper and the engine then share one object.
     */
    public void setChannel(RSSChannel channel) throws ElvoVoException {
        try {
            engine.channel = channel != null ? channel.channel : null;
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    public boolean isConnected() {
        return engine.isConnected2();
    }

    /**
     * Passes the flag to engine.open for both true and false, so a request to disconnect also goes
     * through open.
     */
    public void setConnected(boolean connected) throws ElvoVoException {
        try {
            engine.open(connected);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * Each call builds a new HTTPCookieList over the engine's cookies field. getItems,
     * getNamespaces and getParsedHeaders follow the same pattern, each with its own engine field.
     */
    public HTTPCookieList getCookies() {
        return new HTTPCookieList(engine.cookies, false);
    }

    /**
     * Read from a field through the SSLFirewallControl view of the engine, but written with
     * engine.setFirewall. A null on either side means the engine holds no firewall entity.
     */
    public Firewall getFirewall() {
        FirewallSettings entity = ((SSLFirewallControl) engine).firewall;
        if (entity != null) {
            return new Firewall(entity);
        } else {
            return null;
        }
    }

    public void setFirewall(Firewall firewall) throws ElvoVoException {
        try {
            engine.setFirewall(firewall != null ? firewall.delegate : null);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * No validation happens here, so setFollowRedirects stores any int exactly as given.
     */
    public int getFollowRedirects() {
        return ((HttpConnection) engine).followRedirects;
    }

    public void setFollowRedirects(int followRedirects) throws ElvoVoException {
        try {
            ((HttpConnection) engine).followRedirects = followRedirects;
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    public boolean isIdle() {
        return engine.isIdle();
    }

    public String getIfModifiedSince() {
        return engine.ifModifiedSince;
    }

    public void setIfModifiedSince(String ifModifiedSince) throws ElvoVoException {
        try {
            engine.setIfModifiedSince(ifModifiedSince);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    public RSSItemList getItems() {
        return new RSSItemList(engine.items, false);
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

    public XMLNamespaceList getNamespaces() {
        return new XMLNamespaceList(engine.namespaces, false);
    }

    public String getOtherHeaders() {
        return engine.getOtherHeaders();
    }

    public void setOtherHeaders(String otherHeaders) throws ElvoVoException {
        try {
            engine.setCustomHeaders(otherHeaders);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * Unlike the other list getters, this one passes true as the second argument to its wrapper.
     */
    public HeaderList getParsedHeaders() {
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
        ProxySettings entity = engine.proxy;
        if (entity != null) {
            return new Proxy(entity);
        } else {
            return null;
        }
    }

    /**
     * Stores the wrapper's settings object itself in the engine, or null to clear it. getProxy
     * then wraps that same object in a new Proxy.
     */
    public void setProxy(Proxy proxy) throws ElvoVoException {
        try {
            engine.proxy = proxy != null ? proxy.settings : null;
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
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
     * The feed text is read through engine.ensureSSLProvider, while setRSSData writes it through
     * engine.setXml.
     */
    public String getRSSData() {
        return engine.ensureSSLProvider();
    }

    public void setRSSData(String rssData) throws ElvoVoException {
        try {
            engine.setXml(rssData);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    public int getRSSVersion() {
        return engine.version;
    }

    public void setRSSVersion(int version) throws ElvoVoException {
        try {
            engine.setVersion(version);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * This property lives in the engine's clientCertificate field, reached through the
     * SSLFirewallControl view. The setter stores the wrapper's core object there, or null.
     */
    public Certificate getSSLAcceptServerCert() {
        StoredCertificate entity = ((SSLFirewallControl) engine).clientCertificate;
        if (entity != null) {
            return new Certificate(entity);
        } else {
            return null;
        }
    }

    public void setSSLAcceptServerCert(Certificate SSLAcceptServerCert) throws ElvoVoException {
        try {
            ((SSLFirewallControl) engine).clientCertificate = SSLAcceptServerCert != null ? SSLAcceptServerCert.core : null;
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    public Certificate getSSLCert() {
        StoredCertificate entity = engine.getSSLCert();
        if (entity != null) {
            return new Certificate(entity);
        } else {
            return null;
        }
    }

    /**
     * Unlike SSLAcceptServerCert, this certificate is both read and written through engine
     * methods, getSSLCert and setSSLCert.
     */
    public void setSSLCert(Certificate SSLCert) throws ElvoVoException {
        try {
            engine.setSSLCert(SSLCert != null ? SSLCert.core : null);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * Read-only: no setter exists. Each call asks engine.getProviderCert again and wraps the
     * result in a new Certificate, or returns null.
     */
    public Certificate getSSLServerCert() {
        StoredCertificate entity = engine.getProviderCert();
        if (entity != null) {
            return new Certificate(entity);
        } else {
            return null;
        }
    }

    /**
     * Reads the timeoutSetting field through the RecordingSession view, while setTimeout goes
     * through setTimeoutSetting.
     */
    public int getTimeout() {
        return ((RecordingSession) engine).timeoutSetting;
    }

    public void setTimeout(int timeout) throws ElvoVoException {
        try {
            engine.setTimeoutSetting(timeout);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    public byte[] getTransferredData() {
        return engine.getTransferredData();
    }

    /**
     * Read straight from the engine field that setTransferredDataLimit writes via
     * setMaxTransferredData.
     */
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
     * Held per instance. It is read by the first-time license check in each operation and by
     * getRuntimeLicense.
     */
    private String runtimeLicense = null;

    /**
     * Set to true after the first verify call that returns normally, and tested by every operation
     * method before it calls the engine. Nothing resets it, so a key changed later has no effect
     * on this instance's checks.
     */
    private boolean licenseChecked = false;

    /**
     * A stored non-empty key is returned as is. Otherwise Dispatcher.verify is asked for one with
     * a fresh int array, the result is stored, and any Exception from verify is ignored. A null
     * result becomes an empty string, so callers never see null. Because empty keys fail the first
     * test, the next call tries verify again.
     */
    public String getRuntimeLicense() {
        if (runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;
        
        try {
            // rsssClass is loaded on first use and cached in the static field, which every
            // instance shares. The same expression appears in each license check below.
            runtimeLicense = Dispatcher.verify(59, (rsssClass != null ? rsssClass : (rsssClass = classForName("elvovo.Rsss"))), new int[1]);
        } catch(Exception e) {
        }
        
        return runtimeLicense == null ? "" : runtimeLicense;
    }
    
    /**
     * Only non-empty keys are stored, so null and the empty string leave the current key alone.
     * The dash is first stored, being non-empty, and the second test then replaces it with null.
     * So setRuntimeLicense("-") clears the key, and getRuntimeLicense will query verify again.
     */
    public void setRuntimeLicense(String key) {
        if (key != null && key.length() > 0) {
            runtimeLicense = key;
        }
        if ("-".equals(key)) {
            runtimeLicense = null;
        }
    }

    /**
     * The check comes before the engine call, so an instance that has never passed verify never
     * reaches engine.addCookie.
     */
    public void addCookie(String name, String value) throws ElvoVoException {
        try{
        	// The license check runs at most once per instance, on the first call to any method
        	// that has this guard. The flag is set only after verify returns normally. If verify
        	// throws an TelteTixException, the flag stays false, the caller gets it wrapped, and
        	// the check repeats on the next call. The same pattern is used in every public
        	// operation below.
        	if (!licenseChecked) {
            	Dispatcher.verify(59, (rsssClass != null ? rsssClass : (rsssClass = classForName("elvovo.Rsss"))), runtimeLicense);
            	licenseChecked = true;
            }

            engine.addCookie(name, value);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * The engine call receives index 0 and the arguments in the order title, description, link.
     * This differs from this method's own order of link, title, description.
     */
    public void addItem(String link, String title, String description) throws ElvoVoException {
        try{
        	if (!licenseChecked) {
            	Dispatcher.verify(59, (rsssClass != null ? rsssClass : (rsssClass = classForName("elvovo.Rsss"))), runtimeLicense);
            	licenseChecked = true;
            }

            engine.insertItemAt(0, title, description, link);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    public void addNamespace(String prefix, String namespace) throws ElvoVoException {
        try{
        	if (!licenseChecked) {
            	Dispatcher.verify(59, (rsssClass != null ? rsssClass : (rsssClass = classForName("elvovo.Rsss"))), runtimeLicense);
            	licenseChecked = true;
            }

            engine.addNamespace(prefix, namespace);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * Returns whatever engine.config produces for the string. If verify fails, the engine is not
     * consulted at all.
     */
    public String config(String configurationString) throws ElvoVoException {
        try{
        	if (!licenseChecked) {
            	Dispatcher.verify(59, (rsssClass != null ? rsssClass : (rsssClass = classForName("elvovo.Rsss"))), runtimeLicense);
            	licenseChecked = true;
            }

            return engine.config(configurationString);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    public void doEvents() throws ElvoVoException {
        try{
        	if (!licenseChecked) {
            	Dispatcher.verify(59, (rsssClass != null ? rsssClass : (rsssClass = classForName("elvovo.Rsss"))), runtimeLicense);
            	licenseChecked = true;
            }

            engine.doEvents();
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * getFeed and getURL both hand the URL to engine.parseRss, so the two methods act identically
     * here.
     */
    public void getFeed(String URL) throws ElvoVoException {
        try{
        	if (!licenseChecked) {
            	Dispatcher.verify(59, (rsssClass != null ? rsssClass : (rsssClass = classForName("elvovo.Rsss"))), runtimeLicense);
            	licenseChecked = true;
            }

            engine.parseRss(URL);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * Looks up the property by name with engine.getPropertyValue. setProperty writes through
     * engine.setPropertyValue.
     */
    public String getProperty(String property) throws ElvoVoException {
        try{
        	if (!licenseChecked) {
            	Dispatcher.verify(59, (rsssClass != null ? rsssClass : (rsssClass = classForName("elvovo.Rsss"))), runtimeLicense);
            	licenseChecked = true;
            }

            return engine.getPropertyValue(property);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    public void getURL(String URL) throws ElvoVoException {
        try{
        	if (!licenseChecked) {
            	Dispatcher.verify(59, (rsssClass != null ? rsssClass : (rsssClass = classForName("elvovo.Rsss"))), runtimeLicense);
            	licenseChecked = true;
            }

            engine.parseRss(URL);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * This operation must also pass the license check first, so a failing verify also prevents an
     * interrupt from reaching the engine.
     */
    public void interrupt() throws ElvoVoException {
        try{
        	if (!licenseChecked) {
            	Dispatcher.verify(59, (rsssClass != null ? rsssClass : (rsssClass = classForName("elvovo.Rsss"))), runtimeLicense);
            	licenseChecked = true;
            }

            engine.interruptOp();
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * Looks up the name with engine.getStoredValue. readOPML passes its file path to
     * engine.setStoredValue.
     */
    public String OPMLAttr(String name) throws ElvoVoException {
        try{
        	if (!licenseChecked) {
            	Dispatcher.verify(59, (rsssClass != null ? rsssClass : (rsssClass = classForName("elvovo.Rsss"))), runtimeLicense);
            	licenseChecked = true;
            }

            return engine.getStoredValue(name);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    public void put(String putData) throws ElvoVoException {
        try{
        	if (!licenseChecked) {
            	Dispatcher.verify(59, (rsssClass != null ? rsssClass : (rsssClass = classForName("elvovo.Rsss"))), runtimeLicense);
            	licenseChecked = true;
            }

            engine.putResource(putData);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    public void readFile(String localFile) throws ElvoVoException {
        try{
        	if (!licenseChecked) {
            	Dispatcher.verify(59, (rsssClass != null ? rsssClass : (rsssClass = classForName("elvovo.Rsss"))), runtimeLicense);
            	licenseChecked = true;
            }

            engine.loadFile(localFile);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    public void readOPML(String OPMLFilePath) throws ElvoVoException {
        try{
        	if (!licenseChecked) {
            	Dispatcher.verify(59, (rsssClass != null ? rsssClass : (rsssClass = classForName("elvovo.Rsss"))), runtimeLicense);
            	licenseChecked = true;
            }

            engine.setStoredValue(OPMLFilePath);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    /**
     * engine.reset does not touch licenseChecked, so operations after a reset skip verification.
     */
    public void reset() throws ElvoVoException {
        try{
        	if (!licenseChecked) {
            	Dispatcher.verify(59, (rsssClass != null ? rsssClass : (rsssClass = classForName("elvovo.Rsss"))), runtimeLicense);
            	licenseChecked = true;
            }

            engine.reset();
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    public void setProperty(String property, String value) throws ElvoVoException {
        try{
        	if (!licenseChecked) {
            	Dispatcher.verify(59, (rsssClass != null ? rsssClass : (rsssClass = classForName("elvovo.Rsss"))), runtimeLicense);
            	licenseChecked = true;
            }

            engine.setPropertyValue(property, value);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    public void writeFile(String localFile) throws ElvoVoException {
        try{
        	if (!licenseChecked) {
            	Dispatcher.verify(59, (rsssClass != null ? rsssClass : (rsssClass = classForName("elvovo.Rsss"))), runtimeLicense);
            	licenseChecked = true;
            }

            engine.saveFile(localFile);
        } catch (TelteTixException e) {
            throw new ElvoVoException(e);
        }
    }

    public void writeObject(ObjectOutputStream oos) throws IOException {
    }

    public void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
    }

    /**
     * Pattern shared by all fire* methods. Nothing happens when no listener is registered. Any
     * Throwable from the handler, including Errors, is caught and wrapped as an TelteTixException
     * with code -1 and an "External application error:" message. It is then passed to the
     * listener's error() first and to engine.reportException() after that. A null message
     * becomes the text "null".
     */
    public void fireConnected(int statusCode, String description) { 
        // Copying the field into a local means one listener receives both the event and any error
        // report, even if removeRsssEventListener runs at the same moment.
        RsssEventListener listener = eventListener;
        if(listener != null){
	    // A new event object is made for each callback, so a listener may keep it without later
	    // callbacks overwriting its fields.
	    RsssConnectedEvent e = new RsssConnectedEvent(this);
            e.statusCode = statusCode; 
            e.description = description; 
            try {
	        listener.connected(e);
            }
            catch(java.lang.Throwable ex_) {
                TelteTixException ex__ = new TelteTixException(ex_, -1, "External application error: " + ex_.getMessage());
                RsssErrorEvent err_ = new RsssErrorEvent(this);
                err_.errorCode = ex__.errorCode;
                err_.description = ex__.getMessage();
                // If listener.error itself throws, that Throwable leaves this method and
                // engine.reportException is never reached.
                listener.error(err_);
                engine.reportException(ex__);
            }
        }
    }

    public void fireConnectionStatus(String connectionEvent, int statusCode, String description) { 
        RsssEventListener listener = eventListener;
        if(listener != null){
	    RsssConnectionStatusEvent e = new RsssConnectionStatusEvent(this);
            e.connectionEvent = connectionEvent; 
            e.statusCode = statusCode; 
            e.description = description; 
            try {
	        listener.connectionStatus(e);
            }
            catch(java.lang.Throwable ex_) {
                TelteTixException ex__ = new TelteTixException(ex_, -1, "External application error: " + ex_.getMessage());
                RsssErrorEvent err_ = new RsssErrorEvent(this);
                err_.errorCode = ex__.errorCode;
                err_.description = ex__.getMessage();
                listener.error(err_);
                engine.reportException(ex__);
            }
        }
    }

    public void fireDisconnected(int statusCode, String description) { 
        RsssEventListener listener = eventListener;
        if(listener != null){
	    RsssDisconnectedEvent e = new RsssDisconnectedEvent(this);
            e.statusCode = statusCode; 
            e.description = description; 
            try {
	        listener.disconnected(e);
            }
            catch(java.lang.Throwable ex_) {
                TelteTixException ex__ = new TelteTixException(ex_, -1, "External application error: " + ex_.getMessage());
                RsssErrorEvent err_ = new RsssErrorEvent(this);
                err_.errorCode = ex__.errorCode;
                err_.description = ex__.getMessage();
                listener.error(err_);
                engine.reportException(ex__);
            }
        }
    }

    public void fireEndTransfer(int direction) { 
        RsssEventListener listener = eventListener;
        if(listener != null){
	    RsssEndTransferEvent e = new RsssEndTransferEvent(this);
            // The direction value is passed through as the engine gives it, and this class defines
            // no codes for it.
            e.direction = direction; 
            try {
	        listener.endTransfer(e);
            }
            catch(java.lang.Throwable ex_) {
                TelteTixException ex__ = new TelteTixException(ex_, -1, "External application error: " + ex_.getMessage());
                RsssErrorEvent err_ = new RsssErrorEvent(this);
                err_.errorCode = ex__.errorCode;
                err_.description = ex__.getMessage();
                listener.error(err_);
                engine.reportException(ex__);
            }
        }
    }

    public void fireError(int errorCode, String description) { 
        RsssEventListener listener = eventListener;
        if(listener != null){
	    RsssErrorEvent e = new RsssErrorEvent(this);
            e.errorCode = errorCode; 
            e.description = description; 
            try {
	        listener.error(e);
            }
            catch(java.lang.Throwable ex_) {
                // Unlike the other fire* methods, a failure inside the error handler is not sent
                // back to listener.error, so the failing handler is not called again. It goes only
                // to engine.reportException.
                TelteTixException ex__ = new TelteTixException(ex_, -1, "External application error: " + ex_.getMessage());
                engine.reportException(ex__);
            }
        }
    }

    public void fireHeader(String field, String value) { 
        RsssEventListener listener = eventListener;
        if(listener != null){
	    RsssHeaderEvent e = new RsssHeaderEvent(this);
            e.field = field; 
            e.value = value; 
            try {
	        listener.header(e);
            }
            catch(java.lang.Throwable ex_) {
                TelteTixException ex__ = new TelteTixException(ex_, -1, "External application error: " + ex_.getMessage());
                RsssErrorEvent err_ = new RsssErrorEvent(this);
                err_.errorCode = ex__.errorCode;
                err_.description = ex__.getMessage();
                listener.error(err_);
                engine.reportException(ex__);
            }
        }
    }

    public void fireOPMLHeader(String field, String value) { 
        RsssEventListener listener = eventListener;
        if(listener != null){
	    RsssOPMLHeaderEvent e = new RsssOPMLHeaderEvent(this);
            e.field = field; 
            e.value = value; 
            try {
	        listener.OPMLHeader(e);
            }
            catch(java.lang.Throwable ex_) {
                TelteTixException ex__ = new TelteTixException(ex_, -1, "External application error: " + ex_.getMessage());
                RsssErrorEvent err_ = new RsssErrorEvent(this);
                err_.errorCode = ex__.errorCode;
                err_.description = ex__.getMessage();
                listener.error(err_);
                engine.reportException(ex__);
            }
        }
    }

    public void fireOPMLOutline(int level, String text, String type, String title, String URL, String XMLURL, String HTMLURL, String created, String description, String otherAttrs) { 
        RsssEventListener listener = eventListener;
        if(listener != null){
	    RsssOPMLOutlineEvent e = new RsssOPMLOutlineEvent(this);
            e.level = level; 
            e.text = text; 
            // The type argument is stored in the event's typeName field.
            e.typeName = type; 
            e.title = title; 
            e.URL = URL; 
            e.XMLURL = XMLURL; 
            e.HTMLURL = HTMLURL; 
            e.created = created; 
            e.description = description; 
            e.otherAttrs = otherAttrs; 
            try {
	        listener.OPMLOutline(e);
            }
            catch(java.lang.Throwable ex_) {
                TelteTixException ex__ = new TelteTixException(ex_, -1, "External application error: " + ex_.getMessage());
                RsssErrorEvent err_ = new RsssErrorEvent(this);
                err_.errorCode = ex__.errorCode;
                err_.description = ex__.getMessage();
                listener.error(err_);
                engine.reportException(ex__);
            }
        }
    }

    public void fireRedirect(String location, boolean[] accept) { 
        RsssEventListener listener = eventListener;
        if(listener != null){
	    RsssRedirectEvent e = new RsssRedirectEvent(this);
            e.location = location; 
            // The engine's current decision is copied into the event before the handler runs, so a
            // handler that does nothing leaves it unchanged.
            e.accept = accept[0];
            try {
	        listener.redirect(e);
            }
            catch(java.lang.Throwable ex_) {
                TelteTixException ex__ = new TelteTixException(ex_, -1, "External application error: " + ex_.getMessage());
                RsssErrorEvent err_ = new RsssErrorEvent(this);
                err_.errorCode = ex__.errorCode;
                err_.description = ex__.getMessage();
                listener.error(err_);
                engine.reportException(ex__);
            }
            // This runs after the try/catch, so the decision is copied back even when the handler
            // threw. For example, a handler that sets accept to false and then throws leaves false
            // in accept[0]. With no listener the array is untouched, and accept needs at least one
            // element or the indexing throws.
            accept[0] = e.accept;
        }
    }

    public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) { 
        RsssEventListener listener = eventListener;
        if(listener != null){
	    // The cookie attributes only go into the event. Nothing in this method adds the cookie to
	    // the engine's cookie list.
	    RsssSetCookieEvent e = new RsssSetCookieEvent(this);
            e.name = name; 
            e.value = value; 
            e.expires = expires; 
            e.domain = domain; 
            e.path = path; 
            e.secure = secure; 
            try {
	        listener.setCookie(e);
            }
            catch(java.lang.Throwable ex_) {
                TelteTixException ex__ = new TelteTixException(ex_, -1, "External application error: " + ex_.getMessage());
                RsssErrorEvent err_ = new RsssErrorEvent(this);
                err_.errorCode = ex__.errorCode;
                err_.description = ex__.getMessage();
                listener.error(err_);
                engine.reportException(ex__);
            }
        }
    }

    public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) { 
        RsssEventListener listener = eventListener;
        if(listener != null){
	    RsssSSLServerAuthenticationEvent e = new RsssSSLServerAuthenticationEvent(this);
            // The encoded certificate bytes are stored by reference, so the listener sees the
            // engine's array rather than a copy.
            e.certEncoded = certEncoded; 
            e.certSubject = certSubject; 
            e.certIssuer = certIssuer; 
            e.status = status; 
            e.accept = accept[0];
            try {
	        listener.SSLServerAuthentication(e);
            }
            catch(java.lang.Throwable ex_) {
                TelteTixException ex__ = new TelteTixException(ex_, -1, "External application error: " + ex_.getMessage());
                RsssErrorEvent err_ = new RsssErrorEvent(this);
                err_.errorCode = ex__.errorCode;
                err_.description = ex__.getMessage();
                listener.error(err_);
                engine.reportException(ex__);
            }
            // Same write-back as in fireRedirect: the engine sees e.accept as the handler left it,
            // whether the handler returned or threw.
            accept[0] = e.accept;
        }
    }

    public void fireSSLStatus(String message) { 
        RsssEventListener listener = eventListener;
        if(listener != null){
	    RsssSSLStatusEvent e = new RsssSSLStatusEvent(this);
            e.message = message; 
            try {
	        listener.SSLStatus(e);
            }
            catch(java.lang.Throwable ex_) {
                TelteTixException ex__ = new TelteTixException(ex_, -1, "External application error: " + ex_.getMessage());
                RsssErrorEvent err_ = new RsssErrorEvent(this);
                err_.errorCode = ex__.errorCode;
                err_.description = ex__.getMessage();
                listener.error(err_);
                engine.reportException(ex__);
            }
        }
    }

    public void fireStartTransfer(int direction) { 
        RsssEventListener listener = eventListener;
        if(listener != null){
	    RsssStartTransferEvent e = new RsssStartTransferEvent(this);
            e.direction = direction; 
            try {
	        listener.startTransfer(e);
            }
            catch(java.lang.Throwable ex_) {
                TelteTixException ex__ = new TelteTixException(ex_, -1, "External application error: " + ex_.getMessage());
                RsssErrorEvent err_ = new RsssErrorEvent(this);
                err_.errorCode = ex__.errorCode;
                err_.description = ex__.getMessage();
                listener.error(err_);
                engine.reportException(ex__);
            }
        }
    }

    public void fireStatus(String HTTPVersion, int statusCode, String description) { 
        RsssEventListener listener = eventListener;
        if(listener != null){
	    RsssStatusEvent e = new RsssStatusEvent(this);
            e.HTTPVersion = HTTPVersion; 
            e.statusCode = statusCode; 
            e.description = description; 
            try {
	        listener.status(e);
            }
            catch(java.lang.Throwable ex_) {
                TelteTixException ex__ = new TelteTixException(ex_, -1, "External application error: " + ex_.getMessage());
                RsssErrorEvent err_ = new RsssErrorEvent(this);
                err_.errorCode = ex__.errorCode;
                err_.description = ex__.getMessage();
                listener.error(err_);
                engine.reportException(ex__);
            }
        }
    }

    public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) { 
        RsssEventListener listener = eventListener;
        if(listener != null){
	    RsssTransferEvent e = new RsssTransferEvent(this);
            e.direction = direction; 
            e.bytesTransferred = bytesTransferred; 
            e.percentDone = percentDone; 
            // The byte array is stored by reference, so the listener sees the engine's array
            // itself rather than a copy.
            e.text = text; 
            try {
	        listener.transfer(e);
            }
            catch(java.lang.Throwable ex_) {
                TelteTixException ex__ = new TelteTixException(ex_, -1, "External application error: " + ex_.getMessage());
                RsssErrorEvent err_ = new RsssErrorEvent(this);
                err_.errorCode = ex__.errorCode;
                err_.description = ex__.getMessage();
                listener.error(err_);
                engine.reportException(ex__);
            }
        }
    }

  

    /**
     * Replaces any current listener with l, including null, and never throws the declared
     * TooManyListenersException. Only one listener is ever notified.
     */
    public synchronized void addRsssEventListener(RsssEventListener l) throws TooManyListenersException { 
	    eventListener = l;
    }

    /**
     * Clears the listener only if l is the one that was added.
     */
    public synchronized void removeRsssEventListener(RsssEventListener l) {
	    // The test uses identity, so an equal but distinct listener object does not match and the
	    // field is left as it was.
	    if (eventListener == l)
	      eventListener = null;
    }
    /**
     * Cached Class for elvovo.Rsss, filled lazily by the license checks. Being public and static,
     * one value serves every instance. Concurrent first uses may each call classForName before one
     * assignment wins.
     */
    public static Class rsssClass;

   /**
    * Turns the checked ClassNotFoundException into NoClassDefFoundError, which is an Error.
    * Callers that catch only TelteTixException or Exception do not intercept it, so it propagates
    * unwrapped.
    */
   public static Class classForName(String c) {
    	try{
    	 return Class.forName(c);
    	}catch(ClassNotFoundException ex){
    		throw new NoClassDefFoundError(ex.getMessage());
    	}
    }


    
}
