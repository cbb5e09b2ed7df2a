/*
 * Exposes an HTTP client engine as a bean-style component. The constructor builds a MailTransport
 * that receives this object for both of its arguments and loads default settings into it. Property
 * accessors read or write engine state, and operation methods such as get, post and put forward to
 * the engine after a license check that runs once per instance. While a request runs, the engine
 * calls the fire methods, which pack their arguments into event objects for the one registered
 * listener. Any failure in that listener is passed back to the engine. The engine, listener and
 * license flag belong to each instance, while the Class cached in httpsClass is static and shared.
 */
package elvovo;

import EvnoTo.StoredCertificate;
import EvnoTo.ProxySettings;
import EvnoTo.Dispatcher;
import EvnoTo.MailHandler;
import EvnoTo.MailTransport;
import EvnoTo.TelteTixException;
import EvnoTo.HttpConnection;
import EvnoTo.ProtocolClient;
import EvnoTo.SSLFirewallControl;
import EvnoTo.RecordingSession;
import EvnoTo.ByteConstants;
import EvnoTo.StringUtil;
import EvnoTo.FirewallSettings;

import java.beans.Beans;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Wraps a MailTransport engine. Setters forward to the engine and rethrow its TelteTixException as
 * ElvoVoException, while getters read engine state directly. The engine calls back into this
 * object through the fire methods to raise events to the single registered listener.
 */
public class Https implements MailHandler, Serializable
{
    // Constants.
    private transient String cachedText = null;
    /**
     * Values for setAuthScheme; the constructor's setAuthScheme(0) selects authBasic as the
     * default.
     */
    public static final int authBasic = 0;
    public static final int authDigest = 1;
    public static final int authProprietary = 2;
    public static final int authNone = 3;
    public static final int authNtlm = 4;
    public static final int authNegotiate = 5;
    /**
     * Values for the engine's followRedirects field; the constructor's default of 0 equals
     * frNever.
     */
    public static final int frNever = 0;
    public static final int frAlways = 1;
    public static final int frSameScheme = 2;

    // Member variables.
    private transient MailTransport engine = null;

    // Transient event listener.
    private transient HttpsEventListener eventListener = null;

    // Runtime license state.
    private String runtimeLicense = null;
    /**
     * Starts false for each new instance and becomes true only after an operation method's
     * checkLicense call returns normally; from then on no method on this instance checks again.
     */
    private boolean licenseChecked = false;
    /**
     * Filled the first time a license call needs it and then reused by every instance; it stays
     * null until that first call.
     */
    public static Class httpsClass = null;

    // Returns the component's about text.
    public String getAbout()
    {
        return AboutPropertyEditor.getAboutText();
    }

    // The about text is read-only; this setter does nothing.
    public void setAbout(String about)
    {

    }

    // Instantiates the Https object.
    public Https()
    {
        // All defaults share one try block, so if any setter throws TelteTixException, the
        // remaining defaults are skipped and the exception is dropped. The initializing flag is
        // still cleared, because that line sits outside the try.
        try
        {
            // Passes this for both arguments, so the engine reports to this object and calls back
            // into it through the fire methods.
            engine = new MailTransport(this, this);
            ((ByteConstants) engine).initializing = true;
            // Tells the engine whether java.beans.Beans reports a GUI as available in the current
            // JVM.
            engine.setGuiAvailable(Beans.isGuiAvailable());
            engine.setAccept("");
            ((HttpConnection) engine).allowCompression = false;
            engine.setAuthScheme(0);
            ((HttpConnection) engine).followRedirects = 0;
            engine.setLocalFile("");
            engine.setPassword("");
            engine.setRange("");
            // Default timeout of 60, followed by a transferred-data limit of 65536 and empty URL
            // and user.
            engine.setTimeout(60);
            engine.setTransferredDataLimit(65536L);
            engine.setURL("");
            engine.setUser("");
        }
        catch (TelteTixException e) { }
        ((ByteConstants) engine).initializing = false;
    }

    public String getAccept()
    {
        // Reads the engine's field directly, so the value is exactly what the engine last stored,
        // with no conversion or copying at this layer.
        return engine.accept;
    }

    public void setAccept(String accept) throws ElvoVoException
    {
        try
        {
            engine.setAccept(accept);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public boolean isAllowHTTPCompression()
    {
        // Reads the field through the HttpConnection view of the engine; the setter below writes
        // the same field directly instead of calling an engine method.
        return ((HttpConnection) engine).allowCompression;
    }

    public void setAllowHTTPCompression(boolean allowHTTPCompression) throws ElvoVoException
    {
        try
        {
            ((HttpConnection) engine).allowCompression = allowHTTPCompression;
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public String getAttachedFile()
    {
        return ((ProtocolClient) engine).inputFilePath;
    }

    public void setAttachedFile(String attachedFile) throws ElvoVoException
    {
        try
        {
            engine.setAttachedFile(attachedFile);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public int getAuthScheme()
    {
        return engine.getAuthScheme();
    }

    public void setAuthScheme(int authScheme) throws ElvoVoException
    {
        try
        {
            engine.setAuthScheme(authScheme);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public boolean isConnected()
    {
        return engine.isConnected();
    }

    public void setConnected(boolean connected) throws ElvoVoException
    {
        try
        {
            engine.setConnected(connected);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public String getContentType()
    {
        return engine.getContentType();
    }

    public void setContentType(String contentType) throws ElvoVoException
    {
        try
        {
            engine.setContentType(contentType);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public HTTPCookieList getCookies()
    {
        // Builds a new HTTPCookieList around the engine's cookies on every call, passing false as
        // the second argument, whereas getParsedHeaders passes true.
        return new HTTPCookieList(engine.cookies, false);
    }

    public Firewall getFirewall()
    {
        FirewallSettings settings = ((SSLFirewallControl) engine).firewall;
        // Returns null when the engine has no firewall settings; otherwise it builds a new
        // Firewall wrapper on each call, so two calls return different objects over the same
        // settings.
        return settings != null ? new Firewall(settings) : null;
    }

    public void setFirewall(Firewall firewall) throws ElvoVoException
    {
        try
        {
            // A null Firewall is passed to the engine as null; otherwise only its delegate is
            // handed over, not the wrapper itself.
            engine.setFirewall(firewall != null ? firewall.delegate : null);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public int getFollowRedirects()
    {
        return ((HttpConnection) engine).followRedirects;
    }

    public void setFollowRedirects(int followRedirects) throws ElvoVoException
    {
        try
        {
            ((HttpConnection) engine).followRedirects = followRedirects;
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public String getFrom()
    {
        return engine.from;
    }

    public void setFrom(String from) throws ElvoVoException
    {
        try
        {
            engine.setFrom(from);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public String getHTTPMethod()
    {
        return engine.requestUrlOverride;
    }

    public void setHTTPMethod(String hTTPMethod) throws ElvoVoException
    {
        try
        {
            engine.setHTTPMethod(hTTPMethod);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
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

    public void setIfModifiedSince(String ifModifiedSince) throws ElvoVoException
    {
        try
        {
            engine.setIfModifiedSince(ifModifiedSince);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public String getLocalFile()
    {
        return engine.getLocalFile();
    }

    public void setLocalFile(String localFile) throws ElvoVoException
    {
        try
        {
            engine.setLocalFile(localFile);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public String getLocalHost()
    {
        return engine.getLocalHost();
    }

    public void setLocalHost(String localHost) throws ElvoVoException
    {
        try
        {
            engine.setLocalHost(localHost);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public String getOtherHeaders()
    {
        return engine.getOtherHeaders();
    }

    public void setOtherHeaders(String otherHeaders) throws ElvoVoException
    {
        try
        {
            engine.setOtherHeaders(otherHeaders);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public HeaderList getParsedHeaders()
    {
        // Builds a new HeaderList over the engine's responseHeaders on each call, with true as its
        // second argument.
        return new HeaderList(engine.responseHeaders, true);
    }

    public String getPassword()
    {
        return engine.getPassword();
    }

    public void setPassword(String password) throws ElvoVoException
    {
        try
        {
            engine.setPassword(password);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public byte[] getPostData()
    {
        // Returns the engine's own array, not a copy, so changing its bytes changes what the
        // engine holds.
        return engine.postData;
    }

    public void setPostData(byte[] postData) throws ElvoVoException
    {
        try
        {
            // Clones the caller's array before handing it over, so later edits to that array do
            // not reach the engine; null is passed through unchanged.
            engine.setPostData(postData != null ? postData.clone() : null);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }

    }

    public String getPragma()
    {
        return engine.pragma;
    }

    public void setPragma(String pragma) throws ElvoVoException
    {
        try
        {
            engine.setPragma(pragma);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public Proxy getProxy()
    {
        ProxySettings settings = engine.proxy;
        // Same pattern as getFirewall: null when unset, otherwise a new Proxy wrapper on each
        // call.
        return settings != null ? new Proxy(settings) : null;
    }

    public void setProxy(Proxy proxy) throws ElvoVoException
    {
        try
        {
            // Assigns the engine's proxy field directly rather than calling an engine setter; only
            // the settings object inside the Proxy is kept, and null clears the field.
            engine.proxy = proxy != null ? proxy.settings : null;
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public String getRange()
    {
        return engine.range;
    }

    public void setRange(String range) throws ElvoVoException
    {
        try
        {
            engine.setRange(range);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public String getReferer()
    {
        return engine.referer;
    }

    public void setReferer(String referer) throws ElvoVoException
    {
        try
        {
            engine.setReferer(referer);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public Certificate getSSLAcceptServerCert()
    {
        // Wraps the engine's clientCertificate field in a new Certificate, or returns null when
        // that field is unset.
        StoredCertificate cert = ((SSLFirewallControl)engine).clientCertificate;
        return cert != null ? new Certificate(cert) : null;
    }

    public void setSSLAcceptServerCert(Certificate sSLAcceptServerCert) throws ElvoVoException
    {
        try
        {
            ((SSLFirewallControl)engine).clientCertificate = sSLAcceptServerCert != null ? sSLAcceptServerCert.core : null;
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public Certificate getSSLCert()
    {
        StoredCertificate cert = engine.getSSLCert();
        return cert != null ? new Certificate(cert) : null;
    }

    public void setSSLCert(Certificate sSLCert) throws ElvoVoException
    {
        try
        {
            // Only the core StoredCertificate reaches the engine; a null Certificate is passed on
            // as null.
            engine.setSSLCert(sSLCert != null ? sSLCert.core : null);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public Certificate getSSLServerCert()
    {
        StoredCertificate cert = engine.getSSLServerCert();
        return cert != null ? new Certificate(cert) : null;
    }

    public String getStatusLine()
    {
        return engine.statusLine;
    }

    public int getTimeout()
    {
        // Reads timeoutSetting through the RecordingSession view of the engine, while setTimeout
        // goes through the engine's own setter.
        return ((RecordingSession) engine).timeoutSetting;
    }

    public void setTimeout(int timeout) throws ElvoVoException
    {
        try
        {
            engine.setTimeout(timeout);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public byte[] getTransferredData()
    {
        return engine.getTransferredData();
    }

    public long getTransferredDataLimit()
    {
        return engine.maxTransferredData;
    }

    public void setTransferredDataLimit(long transferredDataLimit) throws ElvoVoException
    {
        try
        {
            engine.setTransferredDataLimit(transferredDataLimit);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public String getTransferredHeaders()
    {
        return engine.getTransferredHeaders();
    }

    public String getURL()
    {
        return ((HttpConnection) engine).fullUrl;
    }

    public void setURL(String uRL) throws ElvoVoException
    {
        try
        {
            engine.setURL(uRL);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public String getURLPath()
    {
        return ((HttpConnection) engine).requestPath;
    }

    public void setURLPath(String uRLPath) throws ElvoVoException
    {
        try
        {
            engine.setURLPath(uRLPath);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public int getURLPort()
    {
        return engine.port;
    }

    public void setURLPort(int uRLPort) throws ElvoVoException
    {
        try
        {
            // Writes the engine's port field directly, so no range check happens at this layer and
            // a value such as -1 or 70000 is stored as given.
            engine.port = uRLPort;
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public String getURLScheme()
    {
        return engine.urlScheme;
    }

    public void setURLScheme(String uRLScheme) throws ElvoVoException
    {
        try
        {
            engine.setURLScheme(uRLScheme);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public String getURLServer()
    {
        return ((HttpConnection) engine).host;
    }

    public void setURLServer(String uRLServer) throws ElvoVoException
    {
        try
        {
            engine.setURLServer(uRLServer);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public String getUser()
    {
        return engine.getUser();
    }

    public void setUser(String user) throws ElvoVoException
    {
        try
        {
            engine.setUser(user);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void setPostData(byte[] buffer, int off, int len) throws ElvoVoException
    {
        try
        {
            // The bytes are copied out of buffer by StringUtil.copyRange before the engine sees
            // them, so the caller's buffer is not handed over.
            engine.setPostData(StringUtil.copyRange(buffer, off, len));
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void setPostData(String str) throws ElvoVoException
    {
        try
        {
            // Encodes with the platform's default charset, so non-ASCII text can produce different
            // bytes on different systems. A null str throws NullPointerException, which is not a
            // TelteTixException and so leaves the method unwrapped.
            engine.setPostData(str.getBytes());
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public String getRuntimeLicense()
    {
        // A cached non-empty key wins, so a key given to setRuntimeLicense is returned without
        // asking Dispatcher.
        if (runtimeLicense != null && runtimeLicense.length() > 0)
            return runtimeLicense;

        try
        {
        // On the first use anywhere, this resolves the Class and caches it, then asks Dispatcher.
        // Any Exception is dropped and runtimeLicense keeps its old value. A failed class lookup
        // arrives as NoClassDefFoundError, which is an Error, so this catch does not stop it.
        runtimeLicense = Dispatcher.getLicense(18, httpsClass == null ? (httpsClass = classForName("elvovo.Https")) : httpsClass, new int[1]);
        } catch (Exception e) { }

        // Never returns null: a null key becomes the empty string. An empty key fails the length
        // test above, so the next call asks Dispatcher again.
        return runtimeLicense == null ? "" : runtimeLicense;

    }

    public void setRuntimeLicense(String key)
    {
        // Null or empty keys leave the stored key unchanged. Trace for "-": its length is 1, so it
        // is first stored, then the equals test resets runtimeLicense to null, and the next
        // getRuntimeLicense asks Dispatcher.
        if (key != null && key.length() > 0)
            runtimeLicense = key;
        if ("-".equals(key))
            runtimeLicense = null;
    }

    public void addCookie(String name, String value) throws ElvoVoException
    {
        try
        {
            // The license is checked once per instance. The flag is set only after checkLicense
            // returns, so a failure surfaces wrapped as ElvoVoException and the next call
            // checks again. Every operation method below repeats this gate before touching the
            // engine.
            if (!licenseChecked)
            {
                // checkLicense receives the runtimeLicense field as it stands, not the result of
                // getRuntimeLicense, so an unset key is passed as null.
                Dispatcher.checkLicense(18, httpsClass == null ? (httpsClass = classForName("elvovo.Https")) : httpsClass, runtimeLicense);
                licenseChecked = true;
            }

            engine.addCookie(name, value);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public String config(String configurationString) throws ElvoVoException
    {
        try
        {
            if (!licenseChecked)
            {
                Dispatcher.checkLicense(18, httpsClass == null ? (httpsClass = classForName("elvovo.Https")) : httpsClass, runtimeLicense);
                licenseChecked = true;
            }

            return engine.config(configurationString);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void delete(String url) throws ElvoVoException
    {
        try
        {
            if (!licenseChecked)
            {
                Dispatcher.checkLicense(18, httpsClass == null ? (httpsClass = classForName("elvovo.Https")) : httpsClass, runtimeLicense);
                licenseChecked = true;
            }

            engine.delete(url);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void doEvents() throws ElvoVoException
    {
        try
        {
            if (!licenseChecked)
            {
                Dispatcher.checkLicense(18, httpsClass == null ? (httpsClass = classForName("elvovo.Https")) : httpsClass, runtimeLicense);
                licenseChecked = true;
            }

            engine.doEvents();
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void get(String url) throws ElvoVoException
    {
        try
        {
            if (!licenseChecked)
            {
                Dispatcher.checkLicense(18, httpsClass == null ? (httpsClass = classForName("elvovo.Https")) : httpsClass, runtimeLicense);
                licenseChecked = true;
            }

            engine.get(url);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void head(String url) throws ElvoVoException
    {
        try
        {
            if (!licenseChecked)
            {
                Dispatcher.checkLicense(18, httpsClass == null ? (httpsClass = classForName("elvovo.Https")) : httpsClass, runtimeLicense);
                licenseChecked = true;
            }

            engine.head(url);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void interrupt() throws ElvoVoException
    {
        try
        {
            if (!licenseChecked)
            {
                Dispatcher.checkLicense(18, httpsClass == null ? (httpsClass = classForName("elvovo.Https")) : httpsClass, runtimeLicense);
                licenseChecked = true;
            }

            // Even interrupt goes through the license gate, so on an instance not yet checked a
            // failed check is thrown before the engine is reached.
            engine.interrupt();
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void post(String url) throws ElvoVoException
    {
        try
        {
            if (!licenseChecked)
            {
                Dispatcher.checkLicense(18, httpsClass == null ? (httpsClass = classForName("elvovo.Https")) : httpsClass, runtimeLicense);
                licenseChecked = true;
            }

            engine.post(url);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void put(String url) throws ElvoVoException
    {
        try
        {
            if (!licenseChecked)
            {
                Dispatcher.checkLicense(18, httpsClass == null ? (httpsClass = classForName("elvovo.Https")) : httpsClass, runtimeLicense);
                licenseChecked = true;
            }

            engine.put(url);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void resetHeaders() throws ElvoVoException
    {
        try
        {
            if (!licenseChecked)
            {
                Dispatcher.checkLicense(18, httpsClass == null ? (httpsClass = classForName("elvovo.Https")) : httpsClass, runtimeLicense);
                licenseChecked = true;
            }

            engine.resetHeaders();
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void setDownloadStream(OutputStream stream) throws ElvoVoException
    {
        try
        {
            if (!licenseChecked)
            {
                Dispatcher.checkLicense(18, httpsClass == null ? (httpsClass = classForName("elvovo.Https")) : httpsClass, runtimeLicense);
                licenseChecked = true;
            }

        engine.setDownloadStream(stream);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    public void setUploadStream(InputStream stream) throws ElvoVoException
    {
        try
        {
            if (!licenseChecked)
            {
                Dispatcher.checkLicense(18, httpsClass == null ? (httpsClass = classForName("elvovo.Https")) : httpsClass, runtimeLicense);
                licenseChecked = true;
            }

        engine.setUploadStream(stream);
        }
        catch (TelteTixException e)
        {
            throw new ElvoVoException(e);
        }
    }

    // Event dispatch.

    public void fireConnected(int statusCode, String description)
    {
        // Copies the field into a local once, so a removeHttpsEventListener call between the null
        // test and the call cannot leave a null reference to invoke. With no listener registered,
        // the event is dropped and the engine is not told anything.
        HttpsEventListener listener = eventListener;
        if (listener != null)
        {
            HttpsConnectedEvent e = new HttpsConnectedEvent(this);
            e.statusCode = statusCode;
            e.description = description;
            try
            {
                listener.connected(e);
            }
            catch (Throwable t)
            {
                // Any Throwable from the listener, including runtime exceptions and errors,
                // becomes an TelteTixException with code -1 and the message prefixed "External
                // application error: ". The listener's error handler is told first, then the
                // engine gets the exception. Every fire method below except fireError follows this
                // pattern.
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent e1 = new HttpsErrorEvent(this);
                e1.errorCode = ex.errorCode;
                e1.description = ex.getMessage();
                // If the error handler itself throws, that throwable leaves this method and
                // reportException is not reached.
                listener.error(e1);
                engine.reportException(ex);
            }
        }
    }

    public void fireConnectionStatus(String connectionEvent, int statusCode, String description)
    {
        HttpsEventListener listener = eventListener;
        if (listener != null)
        {
            HttpsConnectionStatusEvent e = new HttpsConnectionStatusEvent(this);
            e.connectionEvent = connectionEvent;
            e.statusCode = statusCode;
            e.description = description;
            try
            {
                listener.connectionStatus(e);
            }
            catch (Throwable t)
            {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent e1 = new HttpsErrorEvent(this);
                e1.errorCode = ex.errorCode;
                e1.description = ex.getMessage();
                listener.error(e1);
                engine.reportException(ex);
            }
        }
    }

    public void fireDisconnected(int statusCode, String description)
    {
        HttpsEventListener listener = eventListener;
        if (listener != null)
        {
            HttpsDisconnectedEvent e = new HttpsDisconnectedEvent(this);
            e.statusCode = statusCode;
            e.description = description;
            try
            {
                listener.disconnected(e);
            }
            catch (Throwable t)
            {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent e1 = new HttpsErrorEvent(this);
                e1.errorCode = ex.errorCode;
                e1.description = ex.getMessage();
                listener.error(e1);
                engine.reportException(ex);
            }
        }
    }

    public void fireEndTransfer(int direction)
    {
        HttpsEventListener listener = eventListener;
        if (listener != null)
        {
            HttpsEndTransferEvent e = new HttpsEndTransferEvent(this);
            e.direction = direction;
            try
            {
                listener.endTransfer(e);
            }
            catch (Throwable t)
            {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent e1 = new HttpsErrorEvent(this);
                e1.errorCode = ex.errorCode;
                e1.description = ex.getMessage();
                listener.error(e1);
                engine.reportException(ex);
            }
        }
    }

    public void fireError(int errorCode, String description)
    {
        HttpsEventListener listener = eventListener;
        if (listener != null)
        {
            HttpsErrorEvent e = new HttpsErrorEvent(this);
            e.errorCode = errorCode;
            e.description = description;
            try
            {
                listener.error(e);
            }
            catch (Throwable t)
            {
                // No error event is raised here because the listener's error handler is the one
                // that failed, so the wrapped failure goes straight to the engine.
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                engine.reportException(ex);
            }
        }
    }

    public void fireHeader(String field, String value)
    {
        HttpsEventListener listener = eventListener;
        if (listener != null)
        {
            HttpsHeaderEvent e = new HttpsHeaderEvent(this);
            e.field = field;
            e.value = value;
            try
            {
                listener.header(e);
            }
            catch (Throwable t)
            {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent e1 = new HttpsErrorEvent(this);
                e1.errorCode = ex.errorCode;
                e1.description = ex.getMessage();
                listener.error(e1);
                engine.reportException(ex);
            }
        }
    }

    public void fireRedirect(String location, boolean[] accept)
    {
        HttpsEventListener listener = eventListener;
        if (listener != null)
        {
            HttpsRedirectEvent e = new HttpsRedirectEvent(this);
            e.location = location;
            // accept is a one-element in/out array. Its first element seeds the event, and the
            // listener's answer is written back below. A null or empty array throws here before
            // the listener runs, but only when a listener is registered; with none, the array is
            // left untouched.
            e.accept = accept[0];
            try
            {
                listener.redirect(e);
            }
            catch (Throwable t)
            {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent e1 = new HttpsErrorEvent(this);
                e1.errorCode = ex.errorCode;
                e1.description = ex.getMessage();
                listener.error(e1);
                engine.reportException(ex);
            }
            // The copy-back runs after the try/catch, so whatever the listener left in e.accept is
            // returned even if it threw. Example: the engine passes {true}, the listener sets
            // accept to false, and accept[0] becomes false for the engine to read.
            accept[0] = e.accept;
        }
    }

    public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure)
    {
        HttpsEventListener listener = eventListener;
        if (listener != null)
        {
            HttpsSetCookieEvent e = new HttpsSetCookieEvent(this);
            e.name = name;
            e.value = value;
            e.expires = expires;
            e.domain = domain;
            e.path = path;
            e.secure = secure;
            try
            {
                listener.setCookie(e);
            }
            catch (Throwable t)
            {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent e1 = new HttpsErrorEvent(this);
                e1.errorCode = ex.errorCode;
                e1.description = ex.getMessage();
                listener.error(e1);
                engine.reportException(ex);
            }
        }
    }

    public void fireSSLServerAuthentication(byte[] cert_encoded, String cert_subject, String cert_issuer, String status, boolean[] accept)
    {
        HttpsEventListener listener = eventListener;
        if (listener != null)
        {
            HttpsSSLServerAuthenticationEvent e = new HttpsSSLServerAuthenticationEvent(this);
            // The encoded certificate array is handed to the listener as is, so a listener that
            // edits it changes the caller's bytes.
            e.certEncoded = cert_encoded;
            e.certSubject = cert_subject;
            e.certIssuer = cert_issuer;
            e.status = status;
            e.accept = accept[0];
            try
            {
                listener.SSLServerAuthentication(e);
            }
            catch (Throwable t)
            {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent e1 = new HttpsErrorEvent(this);
                e1.errorCode = ex.errorCode;
                e1.description = ex.getMessage();
                listener.error(e1);
                engine.reportException(ex);
            }
            // Same copy-back as fireRedirect: the listener's accept value returns to the engine
            // through accept[0], even after a listener failure.
            accept[0] = e.accept;
        }
    }

    public void fireSSLStatus(String message)
    {
        HttpsEventListener listener = eventListener;
        if (listener != null)
        {
            HttpsSSLStatusEvent e = new HttpsSSLStatusEvent(this);
            e.message = message;
            try
            {
                listener.SSLStatus(e);
            }
            catch (Throwable t)
            {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent e1 = new HttpsErrorEvent(this);
                e1.errorCode = ex.errorCode;
                e1.description = ex.getMessage();
                listener.error(e1);
                engine.reportException(ex);
            }
        }
    }

    public void fireStartTransfer(int direction)
    {
        HttpsEventListener listener = eventListener;
        if (listener != null)
        {
            HttpsStartTransferEvent e = new HttpsStartTransferEvent(this);
            e.direction = direction;
            try
            {
                listener.startTransfer(e);
            }
            catch (Throwable t)
            {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent e1 = new HttpsErrorEvent(this);
                e1.errorCode = ex.errorCode;
                e1.description = ex.getMessage();
                listener.error(e1);
                engine.reportException(ex);
            }
        }
    }

    public void fireStatus(String HTTPVersion, int statusCode, String description)
    {
        HttpsEventListener listener = eventListener;
        if (listener != null)
        {
            HttpsStatusEvent e = new HttpsStatusEvent(this);
            e.HTTPVersion = HTTPVersion;
            e.statusCode = statusCode;
            e.description = description;
            try
            {
                listener.status(e);
            }
            catch (Throwable t)
            {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent e1 = new HttpsErrorEvent(this);
                e1.errorCode = ex.errorCode;
                e1.description = ex.getMessage();
                listener.error(e1);
                engine.reportException(ex);
            }
        }
    }

    public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text)
    {
        HttpsEventListener listener = eventListener;
        if (listener != null)
        {
            HttpsTransferEvent e = new HttpsTransferEvent(this);
            e.direction = direction;
            e.bytesTransferred = bytesTransferred;
            e.percentDone = percentDone;
            // The text array is shared with the listener, not copied, for every transfer event.
            e.text = text;
            try
            {
                listener.transfer(e);
            }
            catch (Throwable t)
            {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                HttpsErrorEvent e1 = new HttpsErrorEvent(this);
                e1.errorCode = ex.errorCode;
                e1.description = ex.getMessage();
                listener.error(e1);
                engine.reportException(ex);
            }
        }
    }

    // For registering component event listeners.
    public synchronized void addHttpsEventListener(HttpsEventListener listener) throws TooManyListenersException
    {
        // Replaces any listener already set instead of throwing, so only the most recent
        // registration receives events; passing null turns events off.
        eventListener = listener;
    }

    public synchronized void removeHttpsEventListener(HttpsEventListener listener)
    {
        // Compares by reference, so removing an object that is not the current listener leaves the
        // current one in place.
        if (eventListener == listener)
            eventListener = null;
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, keeping the message, so
     * it can be called inside expressions in methods that only declare ElvoVoException.
     */
    public static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ce)
        {
            throw new NoClassDefFoundError(ce.getMessage());
        }
    }

    public void writeObject(ObjectOutputStream out) throws IOException
    {
    }

    public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
    }

}
