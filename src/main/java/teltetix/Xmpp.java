/*
 * Exposes one XmppAgent as bean properties, actions and events. The constructor builds the agent
 * with this object passed twice and loads defaults. Most getters and setters then read or write
 * the agent directly. Each action method first runs a one-time license verification, keyed on
 * runtimeLicense and the cached Class of teltetix.Xmpp, and then calls a single agent method. In
 * the other direction the agent calls the fire methods, which pack their arguments into an event
 * object and hand it to the one registered listener. A key given through setRuntimeLicense only
 * counts if set before the first action, since afterwards no call checks again.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ConnectionBase;
import MiteRex.ControlException;
import MiteRex.Endpoint;
import MiteRex.ProtocolBase;
import MiteRex.XmppAgent;
import MiteRex.XmppListener;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean-style wrapper around one XmppAgent: every property reads or writes the agent, and setters
 * turn ControlException into TelteTixException. It is also the agent's event sink, so the agent
 * calls the fire methods below, which forward to at most one listener.
 */
public class Xmpp implements XmppListener, Serializable {

  private transient String cachedText = null;

  /**
   * Message type codes 0 through 4. getMessageType and setMessageType pass ints straight through
   * to the agent, and nothing here checks them against this range.
   */
  public static final int mtNormal = 0;
  public static final int mtChat = 1;
  public static final int mtGroupChat = 2;
  public static final int mtHeadline = 3;
  public static final int mtError = 4;

  /**
   * Presence codes 0 through 4, also passed unchecked by setPresence and changePresence.
   */
  public static final int pcOffline = 0;
  public static final int pcChat = 1;
  public static final int pcAway = 2;
  public static final int pcXA = 3;
  public static final int pcDND = 4;

  /**
   * Created only in the constructor. Because the field is transient, serialization does not write
   * it.
   */
  private transient XmppAgent agent = null;

  /**
   * A single slot rather than a list. Adding a listener overwrites it, and the fire methods read
   * it without taking the lock.
   */
  private transient XmppEventListener eventListener = null;
  
  /**
   * Holds either a key stored by setRuntimeLicense or one fetched lazily by getRuntimeLicense. Its
   * value at the first action is what verifyLicense sees.
   */
  private String runtimeLicense = null;
  /**
   * Per-instance flag. It is set to true only after verifyLicense returns, and nothing in this
   * class resets it, so later changes to runtimeLicense are never verified.
   */
  private boolean licenseChecked = false;

  /**
   * Returns the shared text from AboutPropertyEditor; no agent state is involved.
   */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * The value is discarded, so the About property reads the same whatever is written to it.
   */
  public void setAbout(String value) {
  }

  /**
   * The agent receives this object twice, so it can call back into the fire methods below.
   */
  public Xmpp() {
    try {
      agent = new XmppAgent(this,this);
      // defaults are applied while the agent is flagged as initializing
      ((ProtocolBase) agent).initializing = true;
      // Tells the agent whether the bean environment reports a usable GUI.
      agent.setGuiAvailable(Beans.isGuiAvailable());
      agent.setServerOverride("");
      agent.setAuthMethods("*");
      // Port 5222 is the standard XMPP client port.
      agent.setServerPort(5222);
      agent.setServerHost("");
      agent.setStatusBuffer("");
      // The password is written straight into the field, while every other default goes through an
      // agent setter.
      agent.password = "";
      agent.setResource("IP*Works! XMPP Agent");
      agent.setServerName("");
      agent.setTimeout(60);
      agent.setUserName("");
      agent.setDomain("");
    }
    catch (ControlException e) { }
    ((ProtocolBase) agent).initializing = false;
  }

  public String getAuthDomain() {
    // AuthDomain maps onto the agent's server override. It reads the field directly, while the
    // setter goes through setServerOverride.
    return agent.serverOverride;
  }

  public void setAuthDomain(String value) throws TelteTixException {
    try {
      agent.setServerOverride(value);
    }
    catch (ControlException e) { throw new TelteTixException(e); }    
  }

  public String getAuthMethods() {
    return agent.getAuthMethods();
  }

  public void setAuthMethods(String value) throws TelteTixException {
    try {
      agent.setAuthMethods(value);
    }
    catch (ControlException e) { throw new TelteTixException(e); }    
  }

  public XMPPBuddyList getBuddies() {
    // A new XMPPBuddyList wrapper is built on every call, so two calls do not return the same
    // object.
    return new XMPPBuddyList(agent.buddies,true);
  }

  public boolean isConnected() {
    return agent.isConnected();
  }

  public void setConnected(boolean value) throws TelteTixException {
    try {
      agent.setConnected(value);
    }
    catch (ControlException e) { throw new TelteTixException(e); }    
  }

  public Firewall getFirewall() {
    // The firewall field lives on ConnectionBase, hence the cast. A null endpoint yields null;
    // otherwise a fresh Firewall wrapper is returned each call.
    Endpoint ep = ((ConnectionBase)agent).firewall;
    return ep != null ? new Firewall(ep) : null;
  }

  public void setFirewall(Firewall value) throws TelteTixException {
    try {
      // The wrapper's delegate endpoint is handed to the agent; passing null clears the firewall.
      agent.setFirewall(value != null ? value.delegate : null);
    }
    catch (ControlException e) { throw new TelteTixException(e); }
  }

  public int getIMPort() {
    return agent.getServerPort();
  }

  public void setIMPort(int value) throws TelteTixException {
    try {
      agent.setServerPort(value);
    }
    catch (ControlException e) { throw new TelteTixException(e); }    
  }

  public String getIMServer() {
    return agent.getServerHost();
  }

  public void setIMServer(String value) throws TelteTixException {
    try {
      agent.setServerHost(value);
    }
    catch (ControlException e) { throw new TelteTixException(e); }    
  }

  public String getLocalHost() {
    return agent.getLocalHost();
  }

  public void setLocalHost(String value) throws TelteTixException {
    try {
      agent.setLocalHost(value);
    }
    catch (ControlException e) { throw new TelteTixException(e); }    
  }

  public String getMessageHTML() {
    // Reads the htmlText field, while setMessageHTML goes through setBody. What setBody stores is
    // decided by the agent.
    return agent.htmlText;
  }

  public void setMessageHTML(String value) throws TelteTixException {
    try {
      agent.setBody(value);
    }
    catch (ControlException e) { throw new TelteTixException(e); }    
  }

  public String getMessageOtherData() {
    // The getter uses getStatusText but the setter uses setStatusBuffer, so a value written here
    // need not read back unchanged.
    return agent.getStatusText();
  }

  public void setMessageOtherData(String value) throws TelteTixException {
    try {
      agent.setStatusBuffer(value);
    }
    catch (ControlException e) { throw new TelteTixException(e); }    
  }

  public String getMessageSubject() {
    return agent.subjectText;
  }

  public void setMessageSubject(String value) throws TelteTixException {
    try {
      agent.setSubjectText(value);
    }
    catch (ControlException e) { throw new TelteTixException(e); }    
  }

  public String getMessageText() {
    return agent.bodyText;
  }

  public void setMessageText(String value) throws TelteTixException {
    try {
      // Writes the bodyText field directly, so no agent setter logic runs for the plain-text body.
      agent.bodyText = value;
    }
    catch (ControlException e) { throw new TelteTixException(e); }    
  }

  public String getMessageThread() {
    return agent.threadId;
  }

  public void setMessageThread(String value) throws TelteTixException {
    try {
      agent.setThreadId(value);
    }
    catch (ControlException e) { throw new TelteTixException(e); }    
  }

  public int getMessageType() {
    return agent.messageType;
  }

  public void setMessageType(int value) throws TelteTixException {
    try {
      agent.setMessageType(value);
    }
    catch (ControlException e) { throw new TelteTixException(e); }    
  }

  public String getPassword() {
    return agent.password;
  }

  public void setPassword(String value) throws TelteTixException {
    try {
      // Assigned as a field, like the constructor default, with no agent setter in between.
      agent.password = value;
    }
    catch (ControlException e) { throw new TelteTixException(e); }    
  }

  public int getPresence() {
    // Read from presenceIndex, which setPresence fills through setPresenceIndex. The values follow
    // the pc codes above.
    return agent.presenceIndex;
  }

  public void setPresence(int value) throws TelteTixException {
    try {
      agent.setPresenceIndex(value);
    }
    catch (ControlException e) { throw new TelteTixException(e); }    
  }

  public String getResource() {
    return agent.getResource();
  }

  public void setResource(String value) throws TelteTixException {
    try {
      agent.setResource(value);
    }
    catch (ControlException e) { throw new TelteTixException(e); }    
  }

  public String getServerDomain() {
    return agent.getServerName();
  }

  public void setServerDomain(String value) throws TelteTixException {
    try {
      agent.setServerName(value);
    }
    catch (ControlException e) { throw new TelteTixException(e); }    
  }

  public String getStatus() {
    // Status is read from presenceStatus but written through setPresenceText.
    return agent.presenceStatus;
  }

  public void setStatus(String value) throws TelteTixException {
    try {
      agent.setPresenceText(value);
    }
    catch (ControlException e) { throw new TelteTixException(e); }    
  }

  public int getTimeout() {
    return agent.timeout;
  }

  public void setTimeout(int value) throws TelteTixException {
    try {
      agent.setTimeout(value);
    }
    catch (ControlException e) { throw new TelteTixException(e); }    
  }

  public String getUser() {
    return agent.getUserName();
  }

  public void setUser(String value) throws TelteTixException {
    try {
      agent.setUserName(value);
    }
    catch (ControlException e) { throw new TelteTixException(e); }    
  }

  public String getUserDomain() {
    return agent.getDomain();
  }

  public void setUserDomain(String value) throws TelteTixException {
    try {
      agent.setDomain(value);
    }
    catch (ControlException e) { throw new TelteTixException(e); }    
  }

  public XMPPUserInfoMap getUserInfo() {
    // A new map wrapper over agent.userFields is built on each call.
    return new XMPPUserInfoMap(agent.userFields,false);
  }

  

  public String getRuntimeLicense() {
    // A null or empty cached key triggers a fetch on every call. If the fetch yields "", that
    // empty string is stored and fetched again next time.
    if (runtimeLicense == null || runtimeLicense.length() <= 0){
      try {
        // Any exception from the fetch is swallowed below, leaving the key null so the caller gets
        // "". The int array is an output slot whose value is discarded.
        runtimeLicense = LicenseChecker.fetchLicense(70,xmppClass == null?(xmppClass = classForName("teltetix.Xmpp")):xmppClass,new int[1]);
      } catch(Exception ignored) {}
      // When a fetch returns null, the caller gets "" instead of null.
      if (runtimeLicense != null) {
        return runtimeLicense;
      } else {
        return "";
      }
    } else {
      return runtimeLicense;
    }
  }

  public void setRuntimeLicense(String key) {
    // A null or empty key is ignored, so it cannot clear a stored key.
    if (key != null && key.length() > 0) {
      runtimeLicense = key;
    }
    // "-" is the reset value. Traced: its length is 1, so the line above first stores "-", and
    // this line then sets null, which makes the next getRuntimeLicense fetch again.
    if ("-".equals(key)){
      runtimeLicense = null;
    }
  }


  // each method verifies the license once before its first use of the agent
  public void add(String domain, String contactName, String contactDomain) throws TelteTixException {
    try {
      if (!licenseChecked){
        LicenseChecker.verifyLicense(70,xmppClass == null?(xmppClass = classForName("teltetix.Xmpp")):xmppClass,runtimeLicense);
        // The flag is set only when verifyLicense returns normally. A thrown ControlException
        // becomes TelteTixException, the flag stays false, and the next action checks again.
        licenseChecked = true;
      }

      // The three strings are passed to addBuddy in the same order they were received.
      agent.addBuddy(domain,contactName,contactDomain);
    }
    catch (ControlException e) { throw new TelteTixException(e); }
  }

  public void cancel(String contactDomain) throws TelteTixException {
    try {
      if (!licenseChecked){
        LicenseChecker.verifyLicense(70,xmppClass == null?(xmppClass = classForName("teltetix.Xmpp")):xmppClass,runtimeLicense);
        licenseChecked = true;
      }

      // Despite the method name, this rejects a subscription request through denySubscription.
      // Withdrawing one's own subscription is unsubscribeTo.
      agent.denySubscription(contactDomain);
    }
    catch (ControlException e) { throw new TelteTixException(e); }
  }

  public void changePassword(String newPassword) throws TelteTixException {
    try {
      if (!licenseChecked){
        LicenseChecker.verifyLicense(70,xmppClass == null?(xmppClass = classForName("teltetix.Xmpp")):xmppClass,runtimeLicense);
        licenseChecked = true;
      }

      agent.changePassword(newPassword);
    }
    catch (ControlException e) { throw new TelteTixException(e); }
  }

  public void changePresence(int showCode, String status) throws TelteTixException {
    try {
      if (!licenseChecked){
        LicenseChecker.verifyLicense(70,xmppClass == null?(xmppClass = classForName("teltetix.Xmpp")):xmppClass,runtimeLicense);
        licenseChecked = true;
      }

      // Unlike setPresence and setStatus, this sends the code and the text together in one agent
      // call.
      agent.setPresence(showCode,status);
    }
    catch (ControlException e) { throw new TelteTixException(e); }
  }

  public String config(String configurationString) throws TelteTixException {
    try {
      if (!licenseChecked){
        LicenseChecker.verifyLicense(70,xmppClass == null?(xmppClass = classForName("teltetix.Xmpp")):xmppClass,runtimeLicense);
        licenseChecked = true;
      }

      // The agent's result string is returned unchanged, and a ControlException is wrapped like
      // the setters' failures.
      return agent.config(configurationString);
    }
    catch (ControlException e) { throw new TelteTixException(e); }
  }

  public void connect(String userName, String password) throws TelteTixException {
    try {
      if (!licenseChecked){
        LicenseChecker.verifyLicense(70,xmppClass == null?(xmppClass = classForName("teltetix.Xmpp")):xmppClass,runtimeLicense);
        licenseChecked = true;
      }

      // Credentials go to login as arguments; this method does not write the User or Password
      // properties itself.
      agent.login(userName,password);
    }
    catch (ControlException e) { throw new TelteTixException(e); }
  }

  public void disconnect() throws TelteTixException {
    try {
      if (!licenseChecked){
        LicenseChecker.verifyLicense(70,xmppClass == null?(xmppClass = classForName("teltetix.Xmpp")):xmppClass,runtimeLicense);
        licenseChecked = true;
      }

      agent.disconnect();
    }
    catch (ControlException e) { throw new TelteTixException(e); }
  }

  public void doEvents() throws TelteTixException {
    try {
      if (!licenseChecked){
        LicenseChecker.verifyLicense(70,xmppClass == null?(xmppClass = classForName("teltetix.Xmpp")):xmppClass,runtimeLicense);
        licenseChecked = true;
      }

      // Delegates to processEvents, whose queued work decides which fire methods run.
      agent.processEvents();
    }
    catch (ControlException e) { throw new TelteTixException(e); }
  }

  public void interrupt() throws TelteTixException {
    try {
      if (!licenseChecked){
        LicenseChecker.verifyLicense(70,xmppClass == null?(xmppClass = classForName("teltetix.Xmpp")):xmppClass,runtimeLicense);
        licenseChecked = true;
      }

      agent.interrupt();
    }
    catch (ControlException e) { throw new TelteTixException(e); }
  }

  public void probePresence(String userIds) throws TelteTixException {
    try {
      if (!licenseChecked){
        LicenseChecker.verifyLicense(70,xmppClass == null?(xmppClass = classForName("teltetix.Xmpp")):xmppClass,runtimeLicense);
        licenseChecked = true;
      }

      agent.probePresence(userIds);
    }
    catch (ControlException e) { throw new TelteTixException(e); }
  }

  public void queryRegister(String domain) throws TelteTixException {
    try {
      if (!licenseChecked){
        LicenseChecker.verifyLicense(70,xmppClass == null?(xmppClass = classForName("teltetix.Xmpp")):xmppClass,runtimeLicense);
        licenseChecked = true;
      }

      // queryRegister only fetches the registration form; register below submits through
      // registerAccount.
      agent.fetchRegistrationForm(domain);
    }
    catch (ControlException e) { throw new TelteTixException(e); }
  }

  public void register(String domain) throws TelteTixException {
    try {
      if (!licenseChecked){
        LicenseChecker.verifyLicense(70,xmppClass == null?(xmppClass = classForName("teltetix.Xmpp")):xmppClass,runtimeLicense);
        licenseChecked = true;
      }

      agent.registerAccount(domain);
    }
    catch (ControlException e) { throw new TelteTixException(e); }
  }

  public void remove(String domain, String contactName, String contactDomain) throws TelteTixException {
    try {
      if (!licenseChecked){
        LicenseChecker.verifyLicense(70,xmppClass == null?(xmppClass = classForName("teltetix.Xmpp")):xmppClass,runtimeLicense);
        licenseChecked = true;
      }

      agent.removeBuddy(domain,contactName,contactDomain);
    }
    catch (ControlException e) { throw new TelteTixException(e); }
  }

  public void retrieveRoster() throws TelteTixException {
    try {
      if (!licenseChecked){
        LicenseChecker.verifyLicense(70,xmppClass == null?(xmppClass = classForName("teltetix.Xmpp")):xmppClass,runtimeLicense);
        licenseChecked = true;
      }

      // Only requests the roster. The result is read later through getBuddies, which wraps
      // agent.buddies.
      agent.requestRoster();
    }
    catch (ControlException e) { throw new TelteTixException(e); }
  }

  public void sendCommand(String command) throws TelteTixException {
    try {
      if (!licenseChecked){
        LicenseChecker.verifyLicense(70,xmppClass == null?(xmppClass = classForName("teltetix.Xmpp")):xmppClass,runtimeLicense);
        licenseChecked = true;
      }

      // The command text reaches sendRaw as given, with nothing here checking it.
      agent.sendRaw(command);
    }
    catch (ControlException e) { throw new TelteTixException(e); }
  }

  public String sendMessage(String userId) throws TelteTixException {
    try {
      if (!licenseChecked){
        LicenseChecker.verifyLicense(70,xmppClass == null?(xmppClass = classForName("teltetix.Xmpp")):xmppClass,runtimeLicense);
        licenseChecked = true;
      }

      // Returns whatever identifier string the agent's sendMessage produces.
      return agent.sendMessage(userId);
    }
    catch (ControlException e) { throw new TelteTixException(e); }
  }

  public void setUserInfoField(String fieldName, String value) throws TelteTixException {
    try {
      if (!licenseChecked){
        LicenseChecker.verifyLicense(70,xmppClass == null?(xmppClass = classForName("teltetix.Xmpp")):xmppClass,runtimeLicense);
        licenseChecked = true;
      }

      // Passes the name and value to addUserField; getUserInfo wraps agent.userFields.
      agent.addUserField(fieldName,value);
    }
    catch (ControlException e) { throw new TelteTixException(e); }
  }

  public void subscribeTo(String userId) throws TelteTixException {
    try {
      if (!licenseChecked){
        LicenseChecker.verifyLicense(70,xmppClass == null?(xmppClass = classForName("teltetix.Xmpp")):xmppClass,runtimeLicense);
        licenseChecked = true;
      }

      agent.requestSubscription(userId);
    }
    catch (ControlException e) { throw new TelteTixException(e); }
  }

  public void unregister() throws TelteTixException {
    try {
      if (!licenseChecked){
        LicenseChecker.verifyLicense(70,xmppClass == null?(xmppClass = classForName("teltetix.Xmpp")):xmppClass,runtimeLicense);
        licenseChecked = true;
      }

      agent.unregisterAccount();
    }
    catch (ControlException e) { throw new TelteTixException(e); }
  }

  public void unsubscribeTo(String userId) throws TelteTixException {
    try {
      if (!licenseChecked){
        LicenseChecker.verifyLicense(70,xmppClass == null?(xmppClass = classForName("teltetix.Xmpp")):xmppClass,runtimeLicense);
        licenseChecked = true;
      }

      // Cancels this account's subscription to userId, the counterpart of subscribeTo.
      agent.cancelSubscription(userId);
    }
    catch (ControlException e) { throw new TelteTixException(e); }
  }



  public void writeObject(ObjectOutputStream oos) throws IOException { }

  public void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException { }

  public void fireBuddyUpdate(int buddyIdx) {
    // The listener is copied into a local first, so a concurrent removeXmppEventListener cannot
    // null it between the check and the call.
    XmppEventListener listener = eventListener;
    if (listener != null) {
      XmppBuddyUpdateEvent e = new XmppBuddyUpdateEvent(this);
      e.buddyIdx = buddyIdx;

      // Any Throwable from listener code is caught so it does not escape into the agent that
      // called this method.
      try {
        listener.buddyUpdate(e);
      } catch (Throwable t) {
       // Listener failures are wrapped with error code -1 and an "External application error: "
       // prefix on the message.
       ControlException ce = new ControlException(t, -1,
       "External application error: "+t.getMessage());
        XmppErrorEvent ee = new XmppErrorEvent(this);
        // The code is copied from the wrapping exception, not written as a literal.
        ee.errorCode = ce.errorCode;
        ee.description = ce.getMessage();
        // This call to error() is not guarded. If it throws, the exception leaves this method and
        // reportError below is not reached.
        listener.error(ee);
        // Hands the same failure to the agent, so it is seen on the listener side and on the agent
        // side.
        agent.reportError(ce);
      }
    }
  }
  public void fireConnected(int statusCode, String description) {
    XmppEventListener listener = eventListener;
    if (listener != null) {
      XmppConnectedEvent e = new XmppConnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;

      try {
        listener.connected(e);
      } catch (Throwable t) {
       ControlException ce = new ControlException(t, -1,
       "External application error: "+t.getMessage());
        XmppErrorEvent ee = new XmppErrorEvent(this);
        ee.errorCode = ce.errorCode;
        ee.description = ce.getMessage();
        listener.error(ee);
        agent.reportError(ce);
      }
    }
  }
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    XmppEventListener listener = eventListener;
    if (listener != null) {
      XmppConnectionStatusEvent e = new XmppConnectionStatusEvent(this);
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;

      try {
        listener.connectionStatus(e);
      } catch (Throwable t) {
       ControlException ce = new ControlException(t, -1,
       "External application error: "+t.getMessage());
        XmppErrorEvent ee = new XmppErrorEvent(this);
        ee.errorCode = ce.errorCode;
        ee.description = ce.getMessage();
        listener.error(ee);
        agent.reportError(ce);
      }
    }
  }
  public void fireDisconnected(int statusCode, String description) {
    XmppEventListener listener = eventListener;
    if (listener != null) {
      XmppDisconnectedEvent e = new XmppDisconnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;

      try {
        listener.disconnected(e);
      } catch (Throwable t) {
       ControlException ce = new ControlException(t, -1,
       "External application error: "+t.getMessage());
        XmppErrorEvent ee = new XmppErrorEvent(this);
        ee.errorCode = ce.errorCode;
        ee.description = ce.getMessage();
        listener.error(ee);
        agent.reportError(ce);
      }
    }
  }
  public void fireError(int errorCode, String description) {
    XmppEventListener listener = eventListener;
    if (listener != null) {
      XmppErrorEvent e = new XmppErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;

      try {
        listener.error(e);
      } catch (Throwable t) {
       ControlException ce = new ControlException(t, -1,
       "External application error: "+t.getMessage());
        // Unlike the other fire methods, no second error() call is made here, since error() is the
        // handler that just failed; only the agent is told.
        agent.reportError(ce);
      }
    }
  }
  public void fireIQ(String iQ, String id, String iqType, boolean[] ignore) {
    XmppEventListener listener = eventListener;
    if (listener != null) {
      XmppIQEvent e = new XmppIQEvent(this);
      e.iq = iQ;
      e.id = id;
      e.iqType = iqType;
      // ignore is a one-element in/out array. Its starting value is copied into the event so the
      // listener can read and change it.
      e.ignore = ignore[0];

      try {
        listener.IQ(e);
      } catch (Throwable t) {
       ControlException ce = new ControlException(t, -1,
       "External application error: "+t.getMessage());
        XmppErrorEvent ee = new XmppErrorEvent(this);
        ee.errorCode = ce.errorCode;
        ee.description = ce.getMessage();
        listener.error(ee);
        agent.reportError(ce);
      }

      // The result is written back after the try, so it also happens when the listener threw. For
      // example, the agent passes {false} and the listener sets e.ignore = true, so ignore[0]
      // becomes true. With no listener registered, the array is left untouched.
      ignore[0] = e.ignore;
    }
  }
  public void fireMessageIn(String messageId, String from, String domain, String resource, int messageType, String subject, String messageThread, String messageText, String messageHTML, String other) {
    XmppEventListener listener = eventListener;
    if (listener != null) {
      XmppMessageInEvent e = new XmppMessageInEvent(this);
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
      } catch (Throwable t) {
       ControlException ce = new ControlException(t, -1,
       "External application error: "+t.getMessage());
        XmppErrorEvent ee = new XmppErrorEvent(this);
        ee.errorCode = ce.errorCode;
        ee.description = ce.getMessage();
        listener.error(ee);
        agent.reportError(ce);
      }
    }
  }
  public void firePITrail(int direction, String pI) {
    XmppEventListener listener = eventListener;
    if (listener != null) {
      XmppPITrailEvent e = new XmppPITrailEvent(this);
      e.direction = direction;
      e.pi = pI;

      try {
        listener.PITrail(e);
      } catch (Throwable t) {
       ControlException ce = new ControlException(t, -1,
       "External application error: "+t.getMessage());
        XmppErrorEvent ee = new XmppErrorEvent(this);
        ee.errorCode = ce.errorCode;
        ee.description = ce.getMessage();
        listener.error(ee);
        agent.reportError(ce);
      }
    }
  }
  public void firePresence(String user, String domain, String resource, int availability, String status) {
    XmppEventListener listener = eventListener;
    if (listener != null) {
      XmppPresenceEvent e = new XmppPresenceEvent(this);
      e.user = user;
      e.domain = domain;
      e.resource = resource;
      e.availability = availability;
      e.status = status;

      try {
        listener.presence(e);
      } catch (Throwable t) {
       ControlException ce = new ControlException(t, -1,
       "External application error: "+t.getMessage());
        XmppErrorEvent ee = new XmppErrorEvent(this);
        ee.errorCode = ce.errorCode;
        ee.description = ce.getMessage();
        listener.error(ee);
        agent.reportError(ce);
      }
    }
  }
  public void fireSubscriptionRequest(String from, String domain, boolean[] accept) {
    XmppEventListener listener = eventListener;
    if (listener != null) {
      XmppSubscriptionRequestEvent e = new XmppSubscriptionRequestEvent(this);
      e.from = from;
      e.domain = domain;
      // accept follows the same in/out pattern as the ignore flag in fireIQ.
      e.accept = accept[0];

      try {
        listener.subscriptionRequest(e);
      } catch (Throwable t) {
       ControlException ce = new ControlException(t, -1,
       "External application error: "+t.getMessage());
        XmppErrorEvent ee = new XmppErrorEvent(this);
        ee.errorCode = ce.errorCode;
        ee.description = ce.getMessage();
        listener.error(ee);
        agent.reportError(ce);
      }

      // Written back outside the try, so a value the listener set before throwing still reaches
      // the agent.
      accept[0] = e.accept;
    }
  }
  public void fireSync() {
    XmppEventListener listener = eventListener;
    if (listener != null) {
      XmppSyncEvent e = new XmppSyncEvent(this);

      try {
        listener.sync(e);
      } catch (Throwable t) {
       ControlException ce = new ControlException(t, -1,
       "External application error: "+t.getMessage());
        XmppErrorEvent ee = new XmppErrorEvent(this);
        ee.errorCode = ce.errorCode;
        ee.description = ce.getMessage();
        listener.error(ee);
        agent.reportError(ce);
      }
    }
  } 
  public synchronized void addXmppEventListener(XmppEventListener eventListener) throws TooManyListenersException {
    // Replaces any listener already registered instead of throwing TooManyListenersException.
    this.eventListener = eventListener;
  }

  /**
   * Clears the current listener only if it is the one passed.
   */
  public synchronized void removeXmppEventListener(XmppEventListener eventListener) {
    // The comparison is by reference, so an equal but distinct listener object leaves the current
    // one in place.
    if (this.eventListener == eventListener)
      this.eventListener = null;
  }

  


  /**
   * A static cache shared by every instance and filled lazily by the license calls. Two threads
   * racing here both store the same Class object.
   */
  private static Class xmppClass;
  private static Class classForName(String name) {
    try {
      // The checked ClassNotFoundException becomes a NoClassDefFoundError, which lets callers use
      // this inside the inline ternaries without a throws clause.
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
