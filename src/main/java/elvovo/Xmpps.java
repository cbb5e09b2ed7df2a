/*
 * Wraps a ProtocolSession, held in agentImpl, as a bean. The constructor creates the session and
 * loads its defaults. Each property getter reads a session field or method, and each setter passes
 * its value on, turning TelteTixException into ElvoVoException. Action methods such as connect,
 * sendMessage and retrieveRoster first run Dispatcher.dispatch once per instance with the stored
 * runtimeLicense, then call the matching session operation. The fire methods build event objects
 * from their arguments and hand them to the one registered XmppsEventListener, copying back any
 * boolean the handler may change.
 */
package elvovo;

import EvnoTo.ByteConstants;
import EvnoTo.Dispatcher;
import EvnoTo.FirewallSettings;
import EvnoTo.ImListener;
import EvnoTo.TelteTixException;
import EvnoTo.ProtocolSession;
import EvnoTo.SSLFirewallControl;
import EvnoTo.StoredCertificate;
import EvnoTo.RecordingSession;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Of its instance fields, only runtimeLicense and licenseChecked are non-transient, so they are
 * the only ones default serialization writes.
 */
public class Xmpps implements ImListener, Serializable {
  private transient String cachedText = null;
  public static final int mtNormal = 0;
  public static final int mtChat = 1;
  public static final int mtGroupChat = 2;
  public static final int mtHeadline = 3;
  public static final int mtError = 4;
  public static final int pcOffline = 0;
  public static final int pcChat = 1;
  public static final int pcAway = 2;
  public static final int pcXA = 3;
  public static final int pcDND = 4;
  /**
   * The constructor passes 0, the value of sslAutomatic, to setWaitMode, which is the setter
   * setSSLStartMode also uses, so a new instance starts at that mode.
   */
  public static final int sslAutomatic = 0;
  public static final int sslImplicit = 1;
  public static final int sslExplicit = 2;
  public static final int sslNone = 3;
  /**
   * Assigned only in the constructor and never replaced. Every property and action method goes
   * through it.
   */
  private transient ProtocolSession agentImpl = null;
  /**
   * Holds at most one listener at a time, and each fire method reads it once into a local.
   */
  private transient XmppsEventListener eventListener = null;
  /**
   * Written by setRuntimeLicense or filled lazily by getRuntimeLicense. Action methods pass this
   * field as it stands, possibly null, to Dispatcher.dispatch, so a lookup happens only if
   * getRuntimeLicense ran earlier.
   */
  private String runtimeLicense = null;
  /**
   * Becomes true only after a Dispatcher.dispatch call returns without throwing. If dispatch
   * throws, it stays false and the next action method dispatches again. Once it is true, later
   * changes to runtimeLicense trigger no new dispatch.
   */
  private boolean licenseChecked = false;
  /**
   * getAbout returns AboutPropertyEditor's text. setAbout discards its argument and changes
   * nothing.
   */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  public void setAbout(String s) {
  }
  /**
   * Defaults are applied through agentImpl's own setters: port 5222, timeout 60 and wait mode 0.
   * An TelteTixException from any setter is swallowed, so the later defaults are skipped while
   * construction still succeeds.
   */
  public Xmpps() {
    try {
      // this is passed as both constructor arguments of the session.
      this.agentImpl = new ProtocolSession(this, this);
      // flag stays set while the defaults below are applied
      ((ByteConstants) this.agentImpl).initializing = true;
      // Beans.isGuiAvailable reports whether the JavaBeans environment allows a GUI, and that flag
      // is copied to the session.
      this.agentImpl.setGuiAvailable(Beans.isGuiAvailable());
      this.agentImpl.setDomain("");
      this.agentImpl.setAuthMethods("*");
      this.agentImpl.setPort4(5222);
      this.agentImpl.setConnectHost("");
      this.agentImpl.setStatusText("");
      // password is a plain field that is assigned directly with no setter, unlike the steps
      // around it, which go through session setters.
      this.agentImpl.password = "";
      this.agentImpl.setResource("IP*Works! XMPP Agent");
      this.agentImpl.setHost("");
      this.agentImpl.setWaitMode(0);
      this.agentImpl.setTimeoutSetting(60);
      this.agentImpl.setUsername("");
      this.agentImpl.setDomain("");
    }
    catch (TelteTixException ex) {
    }
    ((ByteConstants) this.agentImpl).initializing = false;
  }
  /**
   * Reads domain2, the same field getUserDomain reads. setAuthDomain and setUserDomain both write
   * through setDomain, so AuthDomain and UserDomain always hold the same value.
   */
  public String getAuthDomain() {
    return this.agentImpl.domain2;
  }
  /**
   * Like every setter here, a TelteTixException from the session is wrapped in an ElvoVoException,
   * so callers deal with one checked type. Whether the value is valid is decided by the session,
   * not here.
   */
  public void setAuthDomain(String authDomain) throws ElvoVoException {
    try {
      this.agentImpl.setDomain(authDomain);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  public String getAuthMethods() {
    return this.agentImpl.sendSocks5Greeting();
  }
  public void setAuthMethods(String authMethods) throws ElvoVoException {
    try {
      this.agentImpl.setAuthMethods(authMethods);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * Builds a new XMPPBuddyList over the session's buddies on each call, with the flag true.
   * getUserInfo wraps roster the same way but with the flag false.
   */
  public XMPPBuddyList getBuddies() {
    return new XMPPBuddyList(this.agentImpl.buddies, true);
  }
  public boolean isConnected() {
    return this.agentImpl.isConnected2();
  }
  /**
   * The boolean goes straight to open, so connecting and disconnecting both run through this
   * setter. isConnected reads the state back through isConnected2.
   */
  public void setConnected(boolean connected) throws ElvoVoException {
    try {
      this.agentImpl.open(connected);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * Wraps the session's firewall in a new Firewall on each call, so two calls give different
   * wrapper objects over the same settings. Returns null when the session has none.
   */
  public Firewall getFirewall() {
    FirewallSettings core = ((SSLFirewallControl) this.agentImpl).firewall;
    return core != null ? new Firewall(core) : null;
  }
  /**
   * Unwraps the Firewall's delegate. A null argument passes null to the session's setFirewall.
   */
  public void setFirewall(Firewall firewall) throws ElvoVoException {
    try {
      this.agentImpl.setFirewall(firewall != null ? firewall.delegate : null);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * The port is read through getPort and written through setPort4, the same setter that sets the
   * constructor's default of 5222.
   */
  public int getIMPort() {
    return this.agentImpl.getPort();
  }
  public void setIMPort(int IMPort) throws ElvoVoException {
    try {
      this.agentImpl.setPort4(IMPort);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * Read through sendSocks5Connect and written through setConnectHost, whose constructor default
   * is the empty string.
   */
  public String getIMServer() {
    return this.agentImpl.sendSocks5Connect();
  }
  public void setIMServer(String IMServer) throws ElvoVoException {
    try {
      this.agentImpl.setConnectHost(IMServer);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  public String getLocalHost() {
    return this.agentImpl.getLocalHost();
  }
  public void setLocalHost(String localHost) throws ElvoVoException {
    try {
      this.agentImpl.setLocalHost(localHost);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * Reads the session's bodyXml field, and setMessageHTML writes it through setBody.
   */
  public String getMessageHTML() {
    return this.agentImpl.bodyXml;
  }
  public void setMessageHTML(String messageHTML) throws ElvoVoException {
    try {
      this.agentImpl.setBody(messageHTML);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  public String getMessageOtherData() {
    return this.agentImpl.sendSocks5Bind();
  }
  public void setMessageOtherData(String messageOtherData) throws ElvoVoException {
    try {
      this.agentImpl.setStatusText(messageOtherData);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  public String getMessageSubject() {
    return this.agentImpl.subject;
  }
  public void setMessageSubject(String messageSubject) throws ElvoVoException {
    try {
      this.agentImpl.setSubject(messageSubject);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * MessageText is the session's body field, read and written directly.
   */
  public String getMessageText() {
    return this.agentImpl.body;
  }
  public void setMessageText(String messageText) throws ElvoVoException {
    try {
      this.agentImpl.body = messageText;
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  public String getMessageThread() {
    return this.agentImpl.thread;
  }
  public void setMessageThread(String messageThread) throws ElvoVoException {
    try {
      this.agentImpl.setThread(messageThread);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  public int getMessageType() {
    return this.agentImpl.messageType;
  }
  public void setMessageType(int messageType) throws ElvoVoException {
    try {
      this.agentImpl.setMessageType(messageType);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * Password is the session's password field, read and written directly. The constructor starts it
   * as the empty string.
   */
  public String getPassword() {
    return this.agentImpl.password;
  }
  public void setPassword(String password) throws ElvoVoException {
    try {
      this.agentImpl.password = password;
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * Reads presenceShow directly, while setPresence writes through setPresenceIndex. changePresence
   * sets a code and a text in one call.
   */
  public int getPresence() {
    return this.agentImpl.presenceShow;
  }
  public void setPresence(int presence) throws ElvoVoException {
    try {
      this.agentImpl.setPresenceIndex(presence);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * Read through sendSocks4Connect and written through setResource, which the constructor also
   * uses to set its default.
   */
  public String getResource() {
    return this.agentImpl.sendSocks4Connect();
  }
  public void setResource(String resource) throws ElvoVoException {
    try {
      this.agentImpl.setResource(resource);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * Read through getAuthScheme and written through setHost, whose constructor default is the empty
   * string.
   */
  public String getServerDomain() {
    return this.agentImpl.getAuthScheme();
  }
  public void setServerDomain(String serverDomain) throws ElvoVoException {
    try {
      this.agentImpl.setHost(serverDomain);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * Reads the session's clientCertificate field directly, and setSSLAcceptServerCert writes that
   * same field with no session setter in between. Each get wraps the core in a new Certificate,
   * and null stays null in both directions.
   */
  public Certificate getSSLAcceptServerCert() {
    StoredCertificate core = ((SSLFirewallControl) this.agentImpl).clientCertificate;
    return core != null ? new Certificate(core) : null;
  }
  public void setSSLAcceptServerCert(Certificate sSLAcceptServerCert) throws ElvoVoException {
    try {
      ((SSLFirewallControl) this.agentImpl).clientCertificate = sSLAcceptServerCert != null ? sSLAcceptServerCert.core : null;
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * Reaches the session through getProgressListener and setProgressListener, wrapping or
   * unwrapping the StoredCertificate core, with null passed through.
   */
  public Certificate getSSLCert() {
    StoredCertificate core = this.agentImpl.getProgressListener();
    return core != null ? new Certificate(core) : null;
  }
  public void setSSLCert(Certificate sSLCert) throws ElvoVoException {
    try {
      this.agentImpl.setProgressListener(sSLCert != null ? sSLCert.core : null);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * Read-only, with no matching setter. Returns null when the session holds no certificate.
   */
  public Certificate getSSLServerCert() {
    StoredCertificate core = this.agentImpl.getProviderCert();
    return core != null ? new Certificate(core) : null;
  }
  /**
   * Reads waitMode directly but writes through setWaitMode. The ssl* constants hold the codes, and
   * the constructor sets 0.
   */
  public int getSSLStartMode() {
    return ((SSLFirewallControl) this.agentImpl).waitMode;
  }
  public void setSSLStartMode(int sSLStartMode) throws ElvoVoException {
    try {
      this.agentImpl.setWaitMode(sSLStartMode);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * Reads presenceStatus directly and writes through setPresenceStatus.
   */
  public String getStatus() {
    return this.agentImpl.presenceStatus;
  }
  public void setStatus(String status) throws ElvoVoException {
    try {
      this.agentImpl.setPresenceStatus(status);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * Read from the RecordingSession field and written through setTimeoutSetting; the constructor
   * default is 60.
   */
  public int getTimeout() {
    return ((RecordingSession) this.agentImpl).timeout;
  }
  public void setTimeout(int timeout) throws ElvoVoException {
    try {
      this.agentImpl.setTimeoutSetting(timeout);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * Read through sendHttpConnect and written through setUsername, whose constructor default is the
   * empty string.
   */
  public String getUser() {
    return this.agentImpl.sendHttpConnect();
  }
  public void setUser(String user) throws ElvoVoException {
    try {
      this.agentImpl.setUsername(user);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  public String getUserDomain() {
    return this.agentImpl.domain2;
  }
  public void setUserDomain(String userDomain) throws ElvoVoException {
    try {
      this.agentImpl.setDomain(userDomain);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * Builds a new XMPPUserInfoMap over the session's roster on each call, with the flag false.
   * Fields are added through setUserInfoField, which calls addField.
   */
  public XMPPUserInfoMap getUserInfo() {
    return new XMPPUserInfoMap(this.agentImpl.roster, false);
  }
  /**
   * Looks a value up only while none is stored, treating null and empty the same. Example: with
   * runtimeLicense null, lookupLicense runs; if it throws, the exception is swallowed, the field
   * stays null, the method returns "", and the next call tries again. A non-empty result is kept,
   * and later calls return it without another lookup.
   */
  public String getRuntimeLicense() {
    if ((this.runtimeLicense == null || this.runtimeLicense.length() == 0)) {
      try {
        // The Class argument comes from the static xmppsClass cache, loaded on first use. The
        // one-element int array is created here, and nothing reads it afterwards.
        this.runtimeLicense = Dispatcher.lookupLicense(70, (xmppsClass != null) ? xmppsClass : (xmppsClass = loadClass("elvovo.Xmpps")), new int[1]);
      }
      catch (Exception e) {
      }
    }
    return (this.runtimeLicense != null) ? this.runtimeLicense : "";
  }
  public void setRuntimeLicense(String license) {
    // Null and empty input are ignored, so the previous value stays. For "-" this first check
    // stores it and the next check clears it, so the field ends null and the next
    // getRuntimeLicense looks a value up again.
    if ((license != null && license.length() > 0)) {
      this.runtimeLicense = license;
    }
    // "-" clears the stored license
    if ("-".equals(license)) {
      this.runtimeLicense = null;
    }
  }
  /**
   * Every action method opens with the same guard. On the first call on this instance it runs
   * Dispatcher.dispatch with code 70, this class and the current runtimeLicense field, then sets
   * licenseChecked. A TelteTixException from dispatch or the session becomes an ElvoVoException.
   * When dispatch throws, the session call is skipped.
   */
  public void add(String sUsername, String sNickname, String sReserved) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        // The ternary returns the cached xmppsClass, or loads it through loadClass and stores it
        // in the same expression.
        Dispatcher.dispatch(70, (xmppsClass != null) ? xmppsClass : (xmppsClass = loadClass("elvovo.Xmpps")), runtimeLicense);
        licenseChecked = true;
      }
      this.agentImpl.addBuddy(sUsername, sNickname, sReserved);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * Hands the contact to the session's denySubscription.
   */
  public void cancel(String dContact) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(70, (xmppsClass != null) ? xmppsClass : (xmppsClass = loadClass("elvovo.Xmpps")), runtimeLicense);
        licenseChecked = true;
      }
      this.agentImpl.denySubscription(dContact);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  public void changePassword(String password) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(70, (xmppsClass != null) ? xmppsClass : (xmppsClass = loadClass("elvovo.Xmpps")), runtimeLicense);
        licenseChecked = true;
      }
      this.agentImpl.changePassword(password);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * Passes the code and the text together to the session's setPresence, while setPresence(int) on
   * this class sets only the index.
   */
  public void changePresence(int presenceCode, String presenceText) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(70, (xmppsClass != null) ? xmppsClass : (xmppsClass = loadClass("elvovo.Xmpps")), runtimeLicense);
        licenseChecked = true;
      }
      this.agentImpl.setPresence(presenceCode, presenceText);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * Returns the string that the session's config gives back for the configuration string.
   */
  public String config(String configurationString) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(70, (xmppsClass != null) ? xmppsClass : (xmppsClass = loadClass("elvovo.Xmpps")), runtimeLicense);
        licenseChecked = true;
      }
      return this.agentImpl.config(configurationString);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * The user and password are passed as arguments to the session's connect, separately from the
   * User and Password properties.
   */
  public void connect(String user, String password) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(70, (xmppsClass != null) ? xmppsClass : (xmppsClass = loadClass("elvovo.Xmpps")), runtimeLicense);
        licenseChecked = true;
      }
      this.agentImpl.connect(user, password);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  public void disconnect() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(70, (xmppsClass != null) ? xmppsClass : (xmppsClass = loadClass("elvovo.Xmpps")), runtimeLicense);
        licenseChecked = true;
      }
      this.agentImpl.disconnect();
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * doEvents maps to the session's waitShort, and interrupt maps to interruptOp. Both go through
   * the same one-time dispatch guard.
   */
  public void doEvents() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(70, (xmppsClass != null) ? xmppsClass : (xmppsClass = loadClass("elvovo.Xmpps")), runtimeLicense);
        licenseChecked = true;
      }
      this.agentImpl.waitShort();
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  public void interrupt() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(70, (xmppsClass != null) ? xmppsClass : (xmppsClass = loadClass("elvovo.Xmpps")), runtimeLicense);
        licenseChecked = true;
      }
      this.agentImpl.interruptOp();
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  public void probePresence(String sUsername) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(70, (xmppsClass != null) ? xmppsClass : (xmppsClass = loadClass("elvovo.Xmpps")), runtimeLicense);
        licenseChecked = true;
      }
      this.agentImpl.sendProbe(sUsername);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * queryRegister goes through requestRegistration, register through submitRegistration, and
   * unregister through removeRegistration.
   */
  public void queryRegister(String username) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(70, (xmppsClass != null) ? xmppsClass : (xmppsClass = loadClass("elvovo.Xmpps")), runtimeLicense);
        licenseChecked = true;
      }
      this.agentImpl.requestRegistration(username);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  public void register(String username) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(70, (xmppsClass != null) ? xmppsClass : (xmppsClass = loadClass("elvovo.Xmpps")), runtimeLicense);
        licenseChecked = true;
      }
      this.agentImpl.submitRegistration(username);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * Mirrors add with the same three arguments, handing them to removeBuddy.
   */
  public void remove(String sUsername, String sNickname, String sReserved) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(70, (xmppsClass != null) ? xmppsClass : (xmppsClass = loadClass("elvovo.Xmpps")), runtimeLicense);
        licenseChecked = true;
      }
      this.agentImpl.removeBuddy(sUsername, sNickname, sReserved);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  public void retrieveRoster() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(70, (xmppsClass != null) ? xmppsClass : (xmppsClass = loadClass("elvovo.Xmpps")), runtimeLicense);
        licenseChecked = true;
      }
      this.agentImpl.requestRoster();
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * The command string goes unchanged to the session's sendXml.
   */
  public void sendCommand(String command) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(70, (xmppsClass != null) ? xmppsClass : (xmppsClass = loadClass("elvovo.Xmpps")), runtimeLicense);
        licenseChecked = true;
      }
      this.agentImpl.sendXml(command);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * Returns the session's sendMessage result for the destination.
   */
  public String sendMessage(String destination) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(70, (xmppsClass != null) ? xmppsClass : (xmppsClass = loadClass("elvovo.Xmpps")), runtimeLicense);
        licenseChecked = true;
      }
      return this.agentImpl.sendMessage(destination);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * Hands the field name and value to the session's addField.
   */
  public void setUserInfoField(String sFieldName, String sFieldValue) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(70, (xmppsClass != null) ? xmppsClass : (xmppsClass = loadClass("elvovo.Xmpps")), runtimeLicense);
        licenseChecked = true;
      }
      this.agentImpl.addField(sFieldName, sFieldValue);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  /**
   * subscribeTo goes through subscribe and unsubscribeTo through unsubscribe, each with the
   * contact passed unchanged.
   */
  public void subscribeTo(String dContact) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(70, (xmppsClass != null) ? xmppsClass : (xmppsClass = loadClass("elvovo.Xmpps")), runtimeLicense);
        licenseChecked = true;
      }
      this.agentImpl.subscribe(dContact);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  public void unregister() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(70, (xmppsClass != null) ? xmppsClass : (xmppsClass = loadClass("elvovo.Xmpps")), runtimeLicense);
        licenseChecked = true;
      }
      this.agentImpl.removeRegistration();
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  public void unsubscribeTo(String dContact) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.dispatch(70, (xmppsClass != null) ? xmppsClass : (xmppsClass = loadClass("elvovo.Xmpps")), runtimeLicense);
        licenseChecked = true;
      }
      this.agentImpl.unsubscribe(dContact);
    }
    catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }
  public void writeObject(ObjectOutputStream out) throws IOException {
  }
  public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
  }
  /**
   * Every fire method follows one pattern: with no listener registered the event is dropped. Any
   * Throwable from the handler is wrapped as an TelteTixException with code -1 and an "External
   * application error" message. It is passed to the listener's error handler and then to
   * agentImpl.reportError. A throw from error() inside the catch is not caught here and reaches
   * the caller of the fire method.
   */
  public void fireBuddyUpdate(int buddyIndex) {
    // The field is read once into a local, so the null check and every later call use the same
    // listener, even if removeXmppsEventListener clears the field in the meantime.
    XmppsEventListener listener = eventListener;
    if (listener != null) {
      XmppsBuddyUpdateEvent e = new XmppsBuddyUpdateEvent(this);
      e.buddyIdx = buddyIndex;
      try {
        listener.buddyUpdate(e);
      }
      catch (Throwable thrExc) {
        TelteTixException mapEx = new TelteTixException(thrExc, -1,
                "External application error: " + thrExc.getMessage());
        XmppsErrorEvent ee = new XmppsErrorEvent(this);
        ee.errorCode = mapEx.errorCode;
        ee.description = mapEx.getMessage();
        listener.error(ee);
        this.agentImpl.reportError(mapEx);
      }
    }
  }
  /**
   * The status code and description are copied into the event unchanged, the same as in
   * fireDisconnected.
   */
  public void fireConnected(int statusCode, String description) {
    XmppsEventListener listener = eventListener;
    if (listener != null) {
      XmppsConnectedEvent e = new XmppsConnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.connected(e);
      }
      catch (Throwable thrExc) {
        TelteTixException mapEx = new TelteTixException(thrExc, -1,
                "External application error: " + thrExc.getMessage());
        XmppsErrorEvent ee = new XmppsErrorEvent(this);
        ee.errorCode = mapEx.errorCode;
        ee.description = mapEx.getMessage();
        listener.error(ee);
        this.agentImpl.reportError(mapEx);
      }
    }
  }
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    XmppsEventListener listener = eventListener;
    if (listener != null) {
      XmppsConnectionStatusEvent e = new XmppsConnectionStatusEvent(this);
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.connectionStatus(e);
      }
      catch (Throwable thrExc) {
        TelteTixException mapEx = new TelteTixException(thrExc, -1,
                "External application error: " + thrExc.getMessage());
        XmppsErrorEvent ee = new XmppsErrorEvent(this);
        ee.errorCode = mapEx.errorCode;
        ee.description = mapEx.getMessage();
        listener.error(ee);
        this.agentImpl.reportError(mapEx);
      }
    }
  }
  public void fireDisconnected(int statusCode, String description) {
    XmppsEventListener listener = eventListener;
    if (listener != null) {
      XmppsDisconnectedEvent e = new XmppsDisconnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.disconnected(e);
      }
      catch (Throwable thrExc) {
        TelteTixException mapEx = new TelteTixException(thrExc, -1,
                "External application error: " + thrExc.getMessage());
        XmppsErrorEvent ee = new XmppsErrorEvent(this);
        ee.errorCode = mapEx.errorCode;
        ee.description = mapEx.getMessage();
        listener.error(ee);
        this.agentImpl.reportError(mapEx);
      }
    }
  }
  /**
   * Unlike the other fire methods, a failure here is not sent back to listener.error, which would
   * call the failing handler again. It goes only to reportError.
   */
  public void fireError(int errorCode, String description) {
    XmppsEventListener listener = eventListener;
    if (listener != null) {
      XmppsErrorEvent e = new XmppsErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        listener.error(e);
      }
      catch (Throwable thrExc) {
        TelteTixException mapEx = new TelteTixException(thrExc, -1,
                "External application error: " + thrExc.getMessage());
        this.agentImpl.reportError(mapEx);
      }
    }
  }
  /**
   * ignore is an in-out flag: ignore[0] seeds e.ignore, and the handler's final value is copied
   * back, also after a caught failure. Example: a caller passes {false}, the handler sets e.ignore
   * to true, and the caller then sees ignore[0] == true. With no listener the array is left as
   * passed.
   */
  public void fireIQ(String iq, String id, String iqType, boolean[] ignore) {
    XmppsEventListener listener = eventListener;
    if (listener != null) {
      XmppsIQEvent e = new XmppsIQEvent(this);
      e.iq = iq;
      e.id = id;
      e.iqType = iqType;
      e.ignore = ignore[0];
      try {
        listener.IQ(e);
      }
      catch (Throwable thrExc) {
        TelteTixException mapEx = new TelteTixException(thrExc, -1,
                "External application error: " + thrExc.getMessage());
        XmppsErrorEvent ee = new XmppsErrorEvent(this);
        ee.errorCode = mapEx.errorCode;
        ee.description = mapEx.getMessage();
        listener.error(ee);
        this.agentImpl.reportError(mapEx);
      }
      // This line does not run if listener.error throws inside the catch, and ignore[0] then keeps
      // the value the caller passed.
      ignore[0] = e.ignore;
    }
  }
  /**
   * All ten arguments are copied into the event unchanged, so the handler sees exactly what the
   * caller passed.
   */
  public void fireMessageIn(String messageId, String from, String domain, String resource, int messageType, String subject, String messageThread, String messageText, String messageHTML, String other) {
    XmppsEventListener listener = eventListener;
    if (listener != null) {
      XmppsMessageInEvent e = new XmppsMessageInEvent(this);
      e.messageId = messageId;
      e.from = from;
      e.domain = domain;
      e.resource = resource;
      e.messageType = messageType;
      e.subject = subject;
      e.messageThread = messageThread;
      e.messageText = messageText;
      e.messageHTML = messageHTML;
      e.other = other;
      try {
        listener.messageIn(e);
      }
      catch (Throwable thrExc) {
        TelteTixException mapEx = new TelteTixException(thrExc, -1,
                "External application error: " + thrExc.getMessage());
        XmppsErrorEvent ee = new XmppsErrorEvent(this);
        ee.errorCode = mapEx.errorCode;
        ee.description = mapEx.getMessage();
        listener.error(ee);
        this.agentImpl.reportError(mapEx);
      }
    }
  }
  public void firePITrail(int direction, String pi) {
    XmppsEventListener listener = eventListener;
    if (listener != null) {
      XmppsPITrailEvent e = new XmppsPITrailEvent(this);
      e.direction = direction;
      e.pi = pi;
      try {
        listener.PITrail(e);
      }
      catch (Throwable thrExc) {
        TelteTixException mapEx = new TelteTixException(thrExc, -1,
                "External application error: " + thrExc.getMessage());
        XmppsErrorEvent ee = new XmppsErrorEvent(this);
        ee.errorCode = mapEx.errorCode;
        ee.description = mapEx.getMessage();
        listener.error(ee);
        this.agentImpl.reportError(mapEx);
      }
    }
  }
  public void firePresence(String user, String domain, String resource, int availability, String status) {
    XmppsEventListener listener = eventListener;
    if (listener != null) {
      XmppsPresenceEvent e = new XmppsPresenceEvent(this);
      e.user = user;
      e.domain = domain;
      e.resource = resource;
      e.availability = availability;
      e.status = status;
      try {
        listener.presence(e);
      }
      catch (Throwable thrExc) {
        TelteTixException mapEx = new TelteTixException(thrExc, -1,
                "External application error: " + thrExc.getMessage());
        XmppsErrorEvent ee = new XmppsErrorEvent(this);
        ee.errorCode = mapEx.errorCode;
        ee.description = mapEx.getMessage();
        listener.error(ee);
        this.agentImpl.reportError(mapEx);
      }
    }
  }
  /**
   * accept works like fireIQ's ignore: the caller's accept[0] seeds e.accept, and the handler's
   * answer is written back. A caller that passed {false} sees true only if the handler set it.
   */
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    XmppsEventListener listener = eventListener;
    if (listener != null) {
      XmppsSSLServerAuthenticationEvent e = new XmppsSSLServerAuthenticationEvent(this);
      e.certEncoded = certEncoded;
      e.certSubject = certSubject;
      e.certIssuer = certIssuer;
      e.status = status;
      e.accept = accept[0];
      try {
        listener.SSLServerAuthentication(e);
      }
      catch (Throwable thrExc) {
        TelteTixException mapEx = new TelteTixException(thrExc, -1,
                "External application error: " + thrExc.getMessage());
        XmppsErrorEvent ee = new XmppsErrorEvent(this);
        ee.errorCode = mapEx.errorCode;
        ee.description = mapEx.getMessage();
        listener.error(ee);
        this.agentImpl.reportError(mapEx);
      }
      accept[0] = e.accept;
    }
  }
  public void fireSSLStatus(String message) {
    XmppsEventListener listener = eventListener;
    if (listener != null) {
      XmppsSSLStatusEvent e = new XmppsSSLStatusEvent(this);
      e.message = message;
      try {
        listener.SSLStatus(e);
      }
      catch (Throwable thrExc) {
        TelteTixException mapEx = new TelteTixException(thrExc, -1,
                "External application error: " + thrExc.getMessage());
        XmppsErrorEvent ee = new XmppsErrorEvent(this);
        ee.errorCode = mapEx.errorCode;
        ee.description = mapEx.getMessage();
        listener.error(ee);
        this.agentImpl.reportError(mapEx);
      }
    }
  }
  /**
   * The who argument becomes the event's from field. accept is copied in and back the same way as
   * in fireSSLServerAuthentication.
   */
  public void fireSubscriptionRequest(String who, String domain, boolean[] accept) {
    XmppsEventListener listener = eventListener;
    if (listener != null) {
      XmppsSubscriptionRequestEvent e = new XmppsSubscriptionRequestEvent(this);
      e.from = who;
      e.domain = domain;
      e.accept = accept[0];
      try {
        listener.subscriptionRequest(e);
      }
      catch (Throwable thrExc) {
        TelteTixException mapEx = new TelteTixException(thrExc, -1,
                "External application error: " + thrExc.getMessage());
        XmppsErrorEvent ee = new XmppsErrorEvent(this);
        ee.errorCode = mapEx.errorCode;
        ee.description = mapEx.getMessage();
        listener.error(ee);
        this.agentImpl.reportError(mapEx);
      }
      accept[0] = e.accept;
    }
  }
  /**
   * The sync event carries no data beyond its source.
   */
  public void fireSync() {
    XmppsEventListener listener = eventListener;
    if (listener != null) {
      XmppsSyncEvent e = new XmppsSyncEvent(this);
      try {
        listener.sync(e);
      }
      catch (Throwable thrExc) {
        TelteTixException mapEx = new TelteTixException(thrExc, -1,
                "External application error: " + thrExc.getMessage());
        XmppsErrorEvent ee = new XmppsErrorEvent(this);
        ee.errorCode = mapEx.errorCode;
        ee.description = mapEx.getMessage();
        listener.error(ee);
        this.agentImpl.reportError(mapEx);
      }
    }
  }
  /**
   * Keeps a single listener, so a second call replaces the first, and this body does not throw the
   * declared TooManyListenersException. The fire methods read the field without taking this lock.
   */
  public synchronized void addXmppsEventListener(XmppsEventListener listener)
          throws TooManyListenersException {
    this.eventListener = listener;
  }
  /**
   * Clears the single listener only if it is the one passed.
   */
  public synchronized void removeXmppsEventListener(XmppsEventListener listener) {
    if (this.eventListener == listener)
      this.eventListener = null;
  }
  /**
   * A missing class surfaces as NoClassDefFoundError, an Error, so callers of the action methods
   * see it outside their ElvoVoException contract.
   */
  public static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
  /**
   * Shared by all instances. It is filled by the first action method or getRuntimeLicense call
   * that needs it, and written without locking.
   */
  public static Class xmppsClass = null;
}
