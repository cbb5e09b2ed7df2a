/*
 * Exposes a SoapClient engine as a JavaBean-style component. Property getters read engine state,
 * either through engine methods or directly from fields reached by casting to HttpConnection,
 * SSLFirewallControl, RecordingSession or ByteConstants, and setters forward values to the engine.
 * Action methods run a per-instance license check and then make one engine call. The engine
 * reports back through the HttpListener fire methods, which build event objects for the single
 * registered SoapsEventListener. State shared across methods is the engine, the listener slot, the
 * license string, the licenseChecked flag and the static ownClass cache. Every method dereferences
 * engine, so the constructor must have run first.
 */
package elvovo;

import EvnoTo.StoredCertificate;
import EvnoTo.ProxySettings;
import EvnoTo.LicenseManager;
import EvnoTo.TelteTixException;
import EvnoTo.HttpListener;
import EvnoTo.SoapClient;
import EvnoTo.HttpConnection;
import EvnoTo.SSLFirewallControl;
import EvnoTo.RecordingSession;
import EvnoTo.ByteConstants;
import EvnoTo.FirewallSettings;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean wrapper around a SoapClient. Most getters read engine fields or methods directly. Setters
 * pass values to the engine and rethrow any TelteTixException as ElvoVoException. Action methods
 * validate the license first and then delegate in the same way.
 */
public class Soaps implements HttpListener, Serializable {
    private transient String lastValue = null;
    /**
     * Values passed to setAuthScheme and returned by getAuthScheme. The constructor's
     * setAuthScheme(0) matches authBasic.
     */
    public static final int authBasic = 0;
    public static final int authDigest = 1;
    public static final int authProprietary = 2;
    public static final int authNone = 3;
    public static final int authNtlm = 4;
    public static final int authNegotiate = 5;
    /**
     * Values for the FollowRedirects property, which is stored in HttpConnection.followRedirects.
     * The constructor writes 0 there, which matches frNever.
     */
    public static final int frNever = 0;
    public static final int frAlways = 1;
    public static final int frSameScheme = 2;
    /**
     * Values for the ValueFormat property, which is stored in engine.valueMode. The constructor
     * does not set it, so its starting value is whatever the engine holds.
     */
    public static final int vfText = 0;
    public static final int vfXML = 1;
    public static final int vfFullXML = 2;
    /**
     * Created only in the constructor and never reassigned, so every getter, setter, action and
     * fire method here works on this one engine instance.
     */
    private transient SoapClient engine = null;
    /**
     * A single slot rather than a list, so at most one listener receives events at a time. The
     * fire methods read it unsynchronized into a local before use.
     */
    private transient SoapsEventListener eventListener = null;
    /**
     * Null until setRuntimeLicense stores a non-empty value or getRuntimeLicense resolves one.
     * Whatever it holds at the first action call is what validateLicense receives.
     */
    private String runtimeLicense = null;
    /**
     * Becomes true only after a validateLicense call returns normally. If validation throws, it
     * stays false and the next action method tries again. Nothing in this class sets it back to
     * false, so later license changes are not rechecked.
     */
    private boolean licenseChecked = false;
    /**
     * Static lazy cache of the Soaps class, filled through loadClass the first time any license
     * call needs it and then shared by all instances. The null check and assignment are not
     * synchronized, so two threads may both call loadClass and the later write simply overwrites
     * the earlier one.
     */
    public static Class ownClass;
    
    /**
     * The About text comes only from AboutPropertyEditor, and setAbout ignores its argument, so
     * the property behaves as read-only.
     */
    public String getAbout() {
        return AboutPropertyEditor.getAboutText();
    }
    
    public void setAbout(String about) {
    }
    
    public Soaps() {
        // A TelteTixException from any default setter is swallowed. Construction still succeeds, and
        // settings after the failing one keep the engine's own values. singleLineMode is still
        // reset because that assignment follows the catch.
        try {
            // Soaps implements HttpListener, so passing this lets engine events come back
            // through the fire methods below.
            engine = new SoapClient(this, this);
            ((ByteConstants)engine).singleLineMode = true;
            // Default property values
            engine.setGuiAvailable(Beans.isGuiAvailable());
            engine.setAccept("");
            // writeComment is the same engine call setActionURI makes, so this sets the ActionURI
            // default to empty through the normal write path.
            engine.writeComment("");
            // Zero is authBasic among the auth constants above.
            engine.setAuthScheme(0);
            ((HttpConnection)engine).followRedirects = 0;
            engine.setLocalFile("");
            engine.setMethodName("");
            engine.setMethodUri("");
            engine.setPassword("");
            // Default SOAP encoding namespace. getSOAPEncoding reads it back from
            // engine.encodingNamespace.
            engine.setEncodingNamespace("http://schemas.xmlsoap.org/soap/encoding/");
            // getTimeout reads this value back from RecordingSession.timeoutSetting rather than
            // through a getter.
            engine.setTimeout(60);
            // Default transfer limit. getTransferredDataLimit reads it back from
            // engine.maxTransferredData.
            engine.setTransferredDataLimit(65536L);
            engine.setURL("");
            engine.setUser("");
            // selectElement is the call setXPath makes, so the XPath property starts from the
            // empty string.
            engine.selectElement("");
        }
        catch (TelteTixException ex) {}
        ((ByteConstants)engine).singleLineMode = false;
    }
    
    public String getAccept() {
        return engine.accept;
    }
    
    /**
     * Each setter has this shape. The engine call runs inside try, and a TelteTixException is
     * wrapped in ElvoVoException so callers see only the bean's exception type. Runtime exceptions
     * and errors pass through unwrapped.
     */
    public void setAccept(String s) throws ElvoVoException {
        try {
            engine.setAccept(s);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    /**
     * Reads the soapAction field directly, while setActionURI writes through engine.writeComment.
     * The read and the write therefore go through different engine members.
     */
    public String getActionURI() {
        return engine.soapAction;
    }
    
    public void setActionURI(String s) throws ElvoVoException {
        try {
            engine.writeComment(s);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    public int getAuthScheme() {
        return engine.getAuthScheme();
    }
    
    public void setAuthScheme(int n) throws ElvoVoException {
        try {
            engine.setAuthScheme(n);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    public boolean isConnected() {
        return engine.isConnected();
    }
    
    public void setConnected(boolean b) throws ElvoVoException {
        try {
            engine.setConnected(b);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    public String getContentType() {
        return engine.getContentType();
    }
    
    public void setContentType(String s) throws ElvoVoException {
        try {
            engine.setContentType(s);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    /**
     * Each call builds a new HTTPCookieList around engine.cookies with flag false, so two calls
     * return distinct wrapper objects.
     */
    public HTTPCookieList getCookies() {
        return new HTTPCookieList(engine.cookies, false);
    }
    
    public String getFaultActor() {
        return engine.getFaultActor();
    }
    
    public String getFaultCode() {
        return engine.getFaultCode();
    }
    
    public String getFaultString() {
        return engine.getFaultString();
    }
    
    /**
     * Returns null when the engine has no firewall settings. Otherwise each call wraps the current
     * FirewallSettings in a new Firewall.
     */
    public Firewall getFirewall() {
        FirewallSettings firewall = ((SSLFirewallControl)engine).firewall;
        return (firewall != null) ? new Firewall(firewall) : null;
    }
    
    /**
     * A null argument passes null to the engine. Otherwise the wrapper's delegate settings object
     * is handed over, not the Firewall wrapper itself.
     */
    public void setFirewall(Firewall firewall) throws ElvoVoException {
        try {
            engine.setFirewall((firewall != null) ? firewall.delegate : null);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    public int getFollowRedirects() {
        return ((HttpConnection)engine).followRedirects;
    }
    
    /**
     * Assigns the field directly without calling any engine setter, so any int is stored as given.
     * For example, 7 is later returned unchanged by getFollowRedirects even though only 0 to 2
     * have named constants.
     */
    public void setFollowRedirects(int n) throws ElvoVoException {
        try {
            ((HttpConnection)engine).followRedirects = n;
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    public boolean isIdle() {
        return engine.isIdle();
    }
    
    public String getIfModifiedSince() {
        return engine.ifModifiedSince;
    }
    
    public void setIfModifiedSince(String s) throws ElvoVoException {
        try {
            engine.setIfModifiedSince(s);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    public String getLocalFile() {
        return engine.getLocalFile();
    }
    
    public void setLocalFile(String s) throws ElvoVoException {
        try {
            engine.setLocalFile(s);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    public String getLocalHost() {
        return engine.getLocalHost();
    }
    
    public void setLocalHost(String s) throws ElvoVoException {
        try {
            engine.setLocalHost(s);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    /**
     * Reads engine.methodName directly, while setMethod goes through engine.setMethodName.
     */
    public String getMethod() {
        return engine.methodName;
    }
    
    public void setMethod(String s) throws ElvoVoException {
        try {
            engine.setMethodName(s);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    public String getMethodURI() {
        return engine.methodNamespace;
    }
    
    public void setMethodURI(String s) throws ElvoVoException {
        try {
            engine.setMethodUri(s);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    /**
     * Wraps the value returned by engine.buildProxyAuthorization() in a new XMLNamespaceList with
     * flag false on each call.
     */
    public XMLNamespaceList getNamespaces() {
        return new XMLNamespaceList(engine.buildProxyAuthorization(), false);
    }
    
    public String getOtherHeaders() {
        return engine.getOtherHeaders();
    }
    
    public void setOtherHeaders(String s) throws ElvoVoException {
        try {
            engine.setOtherHeaders(s);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    /**
     * Each call builds a new SOAPParamList over engine.parameters with flag false. addParam feeds
     * the engine through addParameter.
     */
    public SOAPParamList getParams() {
        return new SOAPParamList(engine.parameters, false);
    }
    
    /**
     * Unlike the cookie, namespace and parameter lists, this wrapper is built with flag true.
     */
    public HeaderList getParsedHeaders() {
        return new HeaderList(engine.responseHeaders, true);
    }
    
    public String getPassword() {
        return engine.getPassword();
    }
    
    public void setPassword(String s) throws ElvoVoException {
        try {
            engine.setPassword(s);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    public String getPragma() {
        return engine.pragma;
    }
    
    public void setPragma(String s) throws ElvoVoException {
        try {
            engine.setPragma(s);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    /**
     * Returns null when engine.proxy is null. Otherwise each call wraps the current ProxySettings
     * in a new Proxy.
     */
    public Proxy getProxy() {
        ProxySettings proxy = engine.proxy;
        return (proxy != null) ? new Proxy(proxy) : null;
    }
    
    /**
     * Writes the engine.proxy field directly, so a later getProxy wraps this same settings
     * reference in a new Proxy. Null clears the field.
     */
    public void setProxy(Proxy proxy) throws ElvoVoException {
        try {
            engine.proxy = ((proxy != null) ? proxy.settings : null);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    public String getReferer() {
        return engine.referer;
    }
    
    public void setReferer(String s) throws ElvoVoException {
        try {
            engine.setReferer(s);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    /**
     * The return value is whatever engine.getFirstParameterValue() yields at call time. Nothing is
     * cached on this side.
     */
    public String getReturnValue() {
        return engine.getFirstParameterValue();
    }
    
    public String getSOAPEncoding() {
        return engine.encodingNamespace;
    }
    
    public void setSOAPEncoding(String s) throws ElvoVoException {
        try {
            engine.setEncodingNamespace(s);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    public String getSOAPHeader() {
        return engine.headerXml;
    }
    
    public void setSOAPHeader(String s) throws ElvoVoException {
        try {
            engine.setHeaderXml(s);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    /**
     * The getter reads engine.getResponseString() and the setter calls engine.setRequestXml(), two
     * different engine members.
     */
    public String getSOAPPacket() {
        return engine.getResponseString();
    }
    
    public void setSOAPPacket(String s) throws ElvoVoException {
        try {
            engine.setRequestXml(s);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    /**
     * Reads and writes the SSLFirewallControl.clientCertificate field directly. Null on either
     * side maps to null, and otherwise the getter wraps the stored certificate in a new
     * Certificate on each call.
     */
    public Certificate getSSLAcceptServerCert() {
        StoredCertificate certificate = ((SSLFirewallControl)engine).clientCertificate;
        return (certificate != null) ? new Certificate(certificate) : null;
    }
    
    public void setSSLAcceptServerCert(Certificate certificate) throws ElvoVoException {
        try {
            ((SSLFirewallControl)engine).clientCertificate = ((certificate != null) ? certificate.core : null);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    public Certificate getSSLCert() {
        StoredCertificate certificate = engine.getSSLCert();
        return (certificate != null) ? new Certificate(certificate) : null;
    }
    
    /**
     * Passes the Certificate's core object to engine.setSSLCert, or null when the argument is
     * null.
     */
    public void setSSLCert(Certificate certificate) throws ElvoVoException {
        try {
            engine.setSSLCert((certificate != null) ? certificate.core : null);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    /**
     * The server certificate has a getter only. A null from the engine becomes null here rather
     * than an empty Certificate.
     */
    public Certificate getSSLServerCert() {
        StoredCertificate certificate = engine.getSSLServerCert();
        return (certificate != null) ? new Certificate(certificate) : null;
    }
    
    public String getStatusLine() {
        return engine.statusLine;
    }
    
    /**
     * Read straight from the RecordingSession timeoutSetting field, not through a getter.
     */
    public int getTimeout() {
        return ((RecordingSession)engine).timeoutSetting;
    }
    
    public void setTimeout(int n) throws ElvoVoException {
        try {
            engine.setTimeout(n);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    public byte[] getTransferredData() {
        return engine.getTransferredData();
    }
    
    /**
     * Read directly from engine.maxTransferredData. The constructor's default puts 65536 here.
     */
    public long getTransferredDataLimit() {
        return engine.maxTransferredData;
    }
    
    public void setTransferredDataLimit(long l) throws ElvoVoException {
        try {
            engine.setTransferredDataLimit(l);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    public String getTransferredHeaders() {
        return engine.getTransferredHeaders();
    }
    
    /**
     * Reads HttpConnection.fullUrl directly, while setURL goes through engine.setURL.
     */
    public String getURL() {
        return ((HttpConnection)engine).fullUrl;
    }
    
    public void setURL(String s) throws ElvoVoException {
        try {
            engine.setURL(s);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    public String getUser() {
        return engine.getUser();
    }
    
    public void setUser(String s) throws ElvoVoException {
        try {
            engine.setUser(s);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    public int getValueFormat() {
        return engine.valueMode;
    }
    
    /**
     * Assigns engine.valueMode directly with no range check, so values outside vfText to vfFullXML
     * are stored as given.
     */
    public void setValueFormat(int n) throws ElvoVoException {
        try {
            engine.valueMode = n;
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    /**
     * Builds a new XMLAttributeList over engine.getAttributes() with flag true on each call.
     */
    public XMLAttributeList getXAttributes() {
        return new XMLAttributeList(engine.getAttributes(), true);
    }
    
    public int getXChildren() {
        return engine.getElementCount();
    }
    
    public String getXElement() {
        return engine.getElementName();
    }
    
    public String getXNamespace() {
        return engine.getElementPrefix();
    }
    
    public String getXParent() {
        return engine.getElementNamespace();
    }
    
    public String getXPath() {
        return engine.getLastError();
    }
    
    /**
     * setXPath and the constructor are the only places in this class that call
     * engine.selectElement. The getter reads engine.getLastError().
     */
    public void setXPath(String s) throws ElvoVoException {
        try {
            engine.selectElement(s);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    public String getXPrefix() {
        return engine.getCurrentPath();
    }
    
    public String getXText() {
        return engine.getResult();
    }
    
    /**
     * Returns the cached license when it is non-empty. Otherwise it asks
     * LicenseManager.resolveLicense, discards the one-element int array it passes, and swallows
     * any Exception. For example, with nothing set and a resolve result of "abc", the first call
     * stores and returns "abc" and later calls return it without resolving. If resolve throws, the
     * field stays null and "" is returned. An empty result also triggers a new resolve on the next
     * call.
     */
    public String getRuntimeLicense() {
        if (runtimeLicense != null && runtimeLicense.length() > 0) {
            return runtimeLicense;
        }
        try {
            // The ternary loads and caches the Soaps class on first use. A NoClassDefFoundError
            // from loadClass is an Error, so the catch of Exception below does not absorb it.
            runtimeLicense = LicenseManager.resolveLicense(55, (Soaps.ownClass == null) ? (Soaps.ownClass = loadClass("elvovo.Soaps")) : Soaps.ownClass, new int[1]);
        }
        catch (Exception ex) {}
        return (runtimeLicense == null) ? "" : runtimeLicense;
    }
    
    /**
     * An empty string is ignored and keeps the previous license. "-" is first stored by the
     * non-empty branch and then cleared to null by the check below. licenseChecked is not touched
     * here, so a license set after the first successful action is never validated.
     */
    public void setRuntimeLicense(final String runtimeLicense) {
        if (runtimeLicense != null && runtimeLicense.length() > 0) {
            this.runtimeLicense = runtimeLicense;
        }
        // "-" clears a previously set license
        if (runtimeLicense.equals("-")) {
            this.runtimeLicense = null;
        }
    }
    
    /**
     * Every action method opens with this guard. Until one validateLicense call returns normally,
     * each action calls it with the current runtimeLicense. If it throws a TelteTixException, that
     * is wrapped like an engine failure, licenseChecked stays false and the engine call is
     * skipped. After the first success, the flag skips validation for every action on this
     * instance.
     */
    public void addCookie(String s, String s2) throws ElvoVoException {
        try {
            if (!licenseChecked) {
                LicenseManager.validateLicense(55, (Soaps.ownClass == null) ? (Soaps.ownClass = loadClass("elvovo.Soaps")) : Soaps.ownClass, runtimeLicense);
                licenseChecked = true;
            }
            engine.addCookie(s, s2);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    /**
     * Forwards the pair to engine.setAttribute(s, s2).
     */
    public void addNamespace(String s, String s2) throws ElvoVoException {
        try {
            if (!licenseChecked) {
                LicenseManager.validateLicense(55, (Soaps.ownClass == null) ? (Soaps.ownClass = loadClass("elvovo.Soaps")) : Soaps.ownClass, runtimeLicense);
                licenseChecked = true;
            }
            engine.setAttribute(s, s2);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    /**
     * Each call forwards one name and value pair to engine.addParameter. getParams exposes the
     * engine's parameter list.
     */
    public void addParam(String s, String s2) throws ElvoVoException {
        try {
            if (!licenseChecked) {
                LicenseManager.validateLicense(55, (Soaps.ownClass == null) ? (Soaps.ownClass = loadClass("elvovo.Soaps")) : Soaps.ownClass, runtimeLicense);
                licenseChecked = true;
            }
            engine.addParameter(s, s2);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    /**
     * Returns the engine's string for the given name directly. Engine failures and license
     * failures both arrive as ElvoVoException.
     */
    public String attr(String s) throws ElvoVoException {
        try {
            if (!licenseChecked) {
                LicenseManager.validateLicense(55, (Soaps.ownClass == null) ? (Soaps.ownClass = loadClass("elvovo.Soaps")) : Soaps.ownClass, runtimeLicense);
                licenseChecked = true;
            }
            return engine.getAttribute(s);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    /**
     * buildPacket and evalPacket both call engine.execute and differ only in the argument, 3 here
     * and 5 in evalPacket.
     */
    public void buildPacket() throws ElvoVoException {
        try {
            if (!licenseChecked) {
                LicenseManager.validateLicense(55, (Soaps.ownClass == null) ? (Soaps.ownClass = loadClass("elvovo.Soaps")) : Soaps.ownClass, runtimeLicense);
                licenseChecked = true;
            }
            engine.execute(3);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    /**
     * Passes the text straight to engine.config and returns its string result unchanged.
     */
    public String config(String s) throws ElvoVoException {
        try {
            if (!licenseChecked) {
                LicenseManager.validateLicense(55, (Soaps.ownClass == null) ? (Soaps.ownClass = loadClass("elvovo.Soaps")) : Soaps.ownClass, runtimeLicense);
                licenseChecked = true;
            }
            return engine.config(s);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    public void doEvents() throws ElvoVoException {
        try {
            if (!licenseChecked) {
                LicenseManager.validateLicense(55, (Soaps.ownClass == null) ? (Soaps.ownClass = loadClass("elvovo.Soaps")) : Soaps.ownClass, runtimeLicense);
                licenseChecked = true;
            }
            engine.doEvents();
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    /**
     * Same guard and wrapping as buildPacket, with 5 passed to engine.execute.
     */
    public void evalPacket() throws ElvoVoException {
        try {
            if (!licenseChecked) {
                LicenseManager.validateLicense(55, (Soaps.ownClass == null) ? (Soaps.ownClass = loadClass("elvovo.Soaps")) : Soaps.ownClass, runtimeLicense);
                licenseChecked = true;
            }
            engine.execute(5);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    /**
     * Even interrupting goes through the license guard, so on an instance that never validated, a
     * failing license check prevents engine.interruptOp from running.
     */
    public void interrupt() throws ElvoVoException {
        try {
            if (!licenseChecked) {
                LicenseManager.validateLicense(55, (Soaps.ownClass == null) ? (Soaps.ownClass = loadClass("elvovo.Soaps")) : Soaps.ownClass, runtimeLicense);
                licenseChecked = true;
            }
            engine.interruptOp();
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    /**
     * Only the engine is reset. This object's runtimeLicense, licenseChecked flag and listener
     * keep their values.
     */
    public void reset() throws ElvoVoException {
        try {
            if (!licenseChecked) {
                LicenseManager.validateLicense(55, (Soaps.ownClass == null) ? (Soaps.ownClass = loadClass("elvovo.Soaps")) : Soaps.ownClass, runtimeLicense);
                licenseChecked = true;
            }
            engine.reset();
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    /**
     * Forwards to engine.sendSocks4Connect() after the license guard.
     */
    public void sendPacket() throws ElvoVoException {
        try {
            if (!licenseChecked) {
                LicenseManager.validateLicense(55, (Soaps.ownClass == null) ? (Soaps.ownClass = loadClass("elvovo.Soaps")) : Soaps.ownClass, runtimeLicense);
                licenseChecked = true;
            }
            engine.sendSocks4Connect();
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    /**
     * Forwards to engine.resetDecompression() after the license guard.
     */
    public void sendRequest() throws ElvoVoException {
        try {
            if (!licenseChecked) {
                LicenseManager.validateLicense(55, (Soaps.ownClass == null) ? (Soaps.ownClass = loadClass("elvovo.Soaps")) : Soaps.ownClass, runtimeLicense);
                licenseChecked = true;
            }
            engine.resetDecompression();
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    /**
     * Returns the result of engine.writeText(s) unchanged.
     */
    public String value(String s) throws ElvoVoException {
        try {
            if (!licenseChecked) {
                LicenseManager.validateLicense(55, (Soaps.ownClass == null) ? (Soaps.ownClass = loadClass("elvovo.Soaps")) : Soaps.ownClass, runtimeLicense);
                licenseChecked = true;
            }
            return engine.writeText(s);
        }
        catch (TelteTixException ex) {
            throw new ElvoVoException(ex);
        }
    }
    
    public void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
    }
    
    public void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
    }
    
    /**
     * Every fire method follows this pattern. With no listener nothing is built or called. A
     * Throwable from the listener is wrapped in a TelteTixException with code -1 and shown to the
     * listener's error handler. It is then handed to the engine. The error handler call sits
     * inside the catch block, so anything it throws leaves this method and nothing is reported.
     */
    public void fireConnected(int n, String s) {
        // The field is read once into a local, so a removeSoapsEventListener on another thread
        // between the null check and the call cannot cause a NullPointerException. The catch block
        // then reports to the same listener that failed.
        SoapsEventListener listener = eventListener;
        if (listener != null) {
            SoapsConnectedEvent soapsConnectedEvent = new SoapsConnectedEvent(this);
            soapsConnectedEvent.statusCode = n;
            soapsConnectedEvent.description = s;
            try {
                listener.connected(soapsConnectedEvent);
            }
            catch (Throwable t) {
                // Code -1 marks failures raised by listener code. The message prefixes the thrown
                // object's own message, for example "External application error: boom".
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                SoapsErrorEvent soapsErrorEvent = new SoapsErrorEvent(this);
                soapsErrorEvent.errorCode = ex.errorCode;
                soapsErrorEvent.description = ex.getMessage();
                listener.error(soapsErrorEvent);
                engine.reportException(ex);
            }
        }
    }
    
    /**
     * Carries the connection event text, status code and description unchanged into the event
     * object.
     */
    public void fireConnectionStatus(String s, int n, String s2) {
        SoapsEventListener listener = eventListener;
        if (listener != null) {
            SoapsConnectionStatusEvent soapsConnectionStatusEvent = new SoapsConnectionStatusEvent(this);
            soapsConnectionStatusEvent.connectionEvent = s;
            soapsConnectionStatusEvent.statusCode = n;
            soapsConnectionStatusEvent.description = s2;
            try {
                listener.connectionStatus(soapsConnectionStatusEvent);
            }
            catch (Throwable t) {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                SoapsErrorEvent soapsErrorEvent = new SoapsErrorEvent(this);
                soapsErrorEvent.errorCode = ex.errorCode;
                soapsErrorEvent.description = ex.getMessage();
                listener.error(soapsErrorEvent);
                engine.reportException(ex);
            }
        }
    }
    
    public void fireDisconnected(int n, String s) {
        SoapsEventListener listener = eventListener;
        if (listener != null) {
            SoapsDisconnectedEvent soapsDisconnectedEvent = new SoapsDisconnectedEvent(this);
            soapsDisconnectedEvent.statusCode = n;
            soapsDisconnectedEvent.description = s;
            try {
                listener.disconnected(soapsDisconnectedEvent);
            }
            catch (Throwable t) {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                SoapsErrorEvent soapsErrorEvent = new SoapsErrorEvent(this);
                soapsErrorEvent.errorCode = ex.errorCode;
                soapsErrorEvent.description = ex.getMessage();
                listener.error(soapsErrorEvent);
                engine.reportException(ex);
            }
        }
    }
    
    /**
     * direction is passed through as the engine supplied it. No mapping is done on this side.
     */
    public void fireEndTransfer(int n) {
        SoapsEventListener listener = eventListener;
        if (listener != null) {
            SoapsEndTransferEvent soapsEndTransferEvent = new SoapsEndTransferEvent(this);
            soapsEndTransferEvent.direction = n;
            try {
                listener.endTransfer(soapsEndTransferEvent);
            }
            catch (Throwable t) {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                SoapsErrorEvent soapsErrorEvent = new SoapsErrorEvent(this);
                soapsErrorEvent.errorCode = ex.errorCode;
                soapsErrorEvent.description = ex.getMessage();
                listener.error(soapsErrorEvent);
                engine.reportException(ex);
            }
        }
    }
    
    /**
     * Unlike the other fire methods, a failure in the listener's error handler is not reported
     * back to that same handler. It goes straight to engine.reportException, so error is not
     * called again from its own failure.
     */
    public void fireError(int n, String s) {
        SoapsEventListener listener = eventListener;
        if (listener != null) {
            SoapsErrorEvent soapsErrorEvent = new SoapsErrorEvent(this);
            soapsErrorEvent.errorCode = n;
            soapsErrorEvent.description = s;
            try {
                listener.error(soapsErrorEvent);
            }
            catch (Throwable t) {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                engine.reportException(ex);
            }
        }
    }
    
    public void fireHeader(String s, String s2) {
        SoapsEventListener listener = eventListener;
        if (listener != null) {
            SoapsHeaderEvent soapsHeaderEvent = new SoapsHeaderEvent(this);
            soapsHeaderEvent.field = s;
            soapsHeaderEvent.value = s2;
            try {
                listener.header(soapsHeaderEvent);
            }
            catch (Throwable t) {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                SoapsErrorEvent soapsErrorEvent = new SoapsErrorEvent(this);
                soapsErrorEvent.errorCode = ex.errorCode;
                soapsErrorEvent.description = ex.getMessage();
                listener.error(soapsErrorEvent);
                engine.reportException(ex);
            }
        }
    }
    
    /**
     * array is an in/out slot and must have at least one element. array[0] seeds the event's
     * accept flag, and the listener may change it. For example, if the engine passes {true} and
     * the listener sets accept to false, array[0] becomes false. With no listener the array is
     * left unchanged.
     */
    public void fireRedirect(String s, boolean[] array) {
        SoapsEventListener listener = eventListener;
        if (listener != null) {
            SoapsRedirectEvent soapsRedirectEvent = new SoapsRedirectEvent(this);
            soapsRedirectEvent.location = s;
            soapsRedirectEvent.accept = array[0];
            try {
                listener.redirect(soapsRedirectEvent);
            }
            catch (Throwable t) {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                SoapsErrorEvent soapsErrorEvent = new SoapsErrorEvent(this);
                soapsErrorEvent.errorCode = ex.errorCode;
                soapsErrorEvent.description = ex.getMessage();
                listener.error(soapsErrorEvent);
                engine.reportException(ex);
            }
            // The copy-back sits after the try/catch, so a listener that sets accept and then
            // throws still has its choice returned to the engine.
            array[0] = soapsRedirectEvent.accept;
        }
    }
    
    /**
     * All six cookie fields are copied into the event as given, with no parsing or defaulting on
     * this side.
     */
    public void fireSetCookie(String s, String s2, String s3, String s4, String s5, boolean b) {
        SoapsEventListener listener = eventListener;
        if (listener != null) {
            SoapsSetCookieEvent soapsSetCookieEvent = new SoapsSetCookieEvent(this);
            soapsSetCookieEvent.name = s;
            soapsSetCookieEvent.value = s2;
            soapsSetCookieEvent.expires = s3;
            soapsSetCookieEvent.domain = s4;
            soapsSetCookieEvent.path = s5;
            soapsSetCookieEvent.secure = b;
            try {
                listener.setCookie(soapsSetCookieEvent);
            }
            catch (Throwable t) {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                SoapsErrorEvent soapsErrorEvent = new SoapsErrorEvent(this);
                soapsErrorEvent.errorCode = ex.errorCode;
                soapsErrorEvent.description = ex.getMessage();
                listener.error(soapsErrorEvent);
                engine.reportException(ex);
            }
        }
    }
    
    /**
     * certEncoded is assigned the engine's array reference, so the event holds that same array.
     * array2 works like fireRedirect's array: element 0 seeds accept and receives the listener's
     * final choice.
     */
    public void fireSSLServerAuthentication(byte[] array, String s, String s2, String s3, final boolean[] array2) {
        SoapsEventListener listener = eventListener;
        if (listener != null) {
            SoapsSSLServerAuthenticationEvent sslServerAuthenticationEvent = new SoapsSSLServerAuthenticationEvent(this);
            sslServerAuthenticationEvent.certEncoded = array;
            sslServerAuthenticationEvent.certSubject = s;
            sslServerAuthenticationEvent.certIssuer = s2;
            sslServerAuthenticationEvent.status = s3;
            sslServerAuthenticationEvent.accept = array2[0];
            try {
                listener.SSLServerAuthentication(sslServerAuthenticationEvent);
            }
            catch (Throwable t) {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                SoapsErrorEvent soapsErrorEvent = new SoapsErrorEvent(this);
                soapsErrorEvent.errorCode = ex.errorCode;
                soapsErrorEvent.description = ex.getMessage();
                listener.error(soapsErrorEvent);
                engine.reportException(ex);
            }
            // Runs whether or not the listener threw, so the engine always sees the event's accept
            // value once a listener is registered.
            array2[0] = sslServerAuthenticationEvent.accept;
        }
    }
    
    public void fireSSLStatus(String s) {
        SoapsEventListener listener = eventListener;
        if (listener != null) {
            SoapsSSLStatusEvent soapsSSLStatusEvent = new SoapsSSLStatusEvent(this);
            soapsSSLStatusEvent.message = s;
            try {
                listener.SSLStatus(soapsSSLStatusEvent);
            }
            catch (Throwable t) {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                SoapsErrorEvent soapsErrorEvent = new SoapsErrorEvent(this);
                soapsErrorEvent.errorCode = ex.errorCode;
                soapsErrorEvent.description = ex.getMessage();
                listener.error(soapsErrorEvent);
                engine.reportException(ex);
            }
        }
    }
    
    /**
     * Paired with fireEndTransfer. Both carry only the direction value the engine passed.
     */
    public void fireStartTransfer(int n) {
        SoapsEventListener listener = eventListener;
        if (listener != null) {
            SoapsStartTransferEvent soapsStartTransferEvent = new SoapsStartTransferEvent(this);
            soapsStartTransferEvent.direction = n;
            try {
                listener.startTransfer(soapsStartTransferEvent);
            }
            catch (Throwable t) {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                SoapsErrorEvent soapsErrorEvent = new SoapsErrorEvent(this);
                soapsErrorEvent.errorCode = ex.errorCode;
                soapsErrorEvent.description = ex.getMessage();
                listener.error(soapsErrorEvent);
                engine.reportException(ex);
            }
        }
    }
    
    /**
     * Passes the HTTP version, status code and description through unchanged.
     */
    public void fireStatus(String s, int n, String s2) {
        SoapsEventListener listener = eventListener;
        if (listener != null) {
            SoapsStatusEvent soapsStatusEvent = new SoapsStatusEvent(this);
            soapsStatusEvent.HTTPVersion = s;
            soapsStatusEvent.statusCode = n;
            soapsStatusEvent.description = s2;
            try {
                listener.status(soapsStatusEvent);
            }
            catch (Throwable t) {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                SoapsErrorEvent soapsErrorEvent = new SoapsErrorEvent(this);
                soapsErrorEvent.errorCode = ex.errorCode;
                soapsErrorEvent.description = ex.getMessage();
                listener.error(soapsErrorEvent);
                engine.reportException(ex);
            }
        }
    }
    
    /**
     * bytesTransferred is a long and percentDone an int, both copied from the engine's arguments
     * without recalculation.
     */
    public void fireTransfer(int n, long n2, int n3) {
        SoapsEventListener listener = eventListener;
        if (listener != null) {
            SoapsTransferEvent soapsTransferEvent = new SoapsTransferEvent(this);
            soapsTransferEvent.direction = n;
            soapsTransferEvent.bytesTransferred = n2;
            soapsTransferEvent.percentDone = n3;
            try {
                listener.transfer(soapsTransferEvent);
            }
            catch (Throwable t) {
                TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
                SoapsErrorEvent soapsErrorEvent = new SoapsErrorEvent(this);
                soapsErrorEvent.errorCode = ex.errorCode;
                soapsErrorEvent.description = ex.getMessage();
                listener.error(soapsErrorEvent);
                engine.reportException(ex);
            }
        }
    }
    
    /**
     * A second call replaces the first listener instead of adding to it. This body never throws
     * the declared TooManyListenersException.
     */
    public synchronized void addSoapsEventListener(final SoapsEventListener eventListener) throws TooManyListenersException {
        this.eventListener = eventListener;
    }
    
    /**
     * This clears the listener only if it is the one currently set.
     */
    public synchronized void removeSoapsEventListener(final SoapsEventListener eventListener) {
        // The comparison is by reference, so an equal but distinct listener object does not clear
        // the slot.
        if (this.eventListener == eventListener)
            this.eventListener = null;
    }
    
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError. Callers need no extra
     * handling, and the error is not caught by the TelteTixException handlers around it.
     */
    public static Class loadClass(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
