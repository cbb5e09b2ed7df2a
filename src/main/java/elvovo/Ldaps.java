/*
 * Wraps a ConnectionManagerImpl engine as a serializable bean-style LDAP client component. The
 * constructor builds the engine with this object as its listener and seeds its defaults. Getters
 * read engine fields or accessors, and setters run inside try blocks that rethrow
 * TelteTixException as ElvoVoException. Each operation method first passes a one-time runtime
 * license check through Dispatcher, then calls one engine method. The engine reports back through
 * the LdapClientListener fire methods, which copy their arguments into event objects for the one
 * registered LdapsEventListener.
 */
package elvovo;

import EvnoTo.ByteConstants;
import EvnoTo.ConnectionManagerImpl;
import EvnoTo.Dispatcher;
import EvnoTo.FirewallSettings;
import EvnoTo.TelteTixException;
import EvnoTo.LdapClientListener;
import EvnoTo.RecordingSession;
import EvnoTo.SSLFirewallControl;
import EvnoTo.StoredCertificate;

/**
 * Component facade: every property and operation delegates to the single engine created in the
 * constructor, and engine exceptions are rethrown as ElvoVoException.
 */
public class Ldaps implements LdapClientListener, java.io.Serializable {
  
  /**
   * Create a new Ldaps component.
   */
  public Ldaps(){
    super();
  
    // A TelteTixException at any step is discarded, so construction does not fail on it. The steps
    // after the throwing one are skipped and keep whatever the engine had, and the embedded flag
    // is still cleared after the block.
    try{
      // Both constructor arguments are this component, which implements LdapClientListener.
      engine = new ConnectionManagerImpl(this, this);
      ((ByteConstants) engine).elvoVoEmbeddedSpecifier = true;
      // The GUI availability reported by java.beans is passed once, at construction; later changes
      // are not forwarded to the engine.
      engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
      
      engine.setBaseDn("");
      engine.setPageSize(0);
      // These direct field stores are read back unchanged: sizeLimit (sdaNever, 0) by
      // getSearchDerefAliases, retrieveAttributes (true) by isSearchReturnValues, derefPolicy
      // (ssWholeSubtree, 2) by getSearchScope, timeLimit (0) by getSearchSizeLimit and hopLimit
      // (0) by getSearchTimeLimit.
      engine.sizeLimit = sdaNever;
      engine.retrieveAttributes = true;
      engine.derefPolicy = ssWholeSubtree;
      engine.timeLimit = 0;
      engine.hopLimit = 0;
      engine.setRemoteHost("");
      engine.setSortKeys("");
      // sslAutomatic is 0; getSSLStartMode reads the waitMode field rather than a value stored by
      // this class.
      engine.setSslStartMode(sslAutomatic);
      // The timeout of 60 goes through the engine setter, while getTimeout reads the
      // RecordingSession timeout field directly.
      engine.setTimeout(60);

    } catch(TelteTixException e){};
    ((ByteConstants) engine).elvoVoEmbeddedSpecifier = false;
  }
  
  /**
   * The text comes from AboutPropertyEditor, not from the engine, so it can be read even when the
   * engine failed to construct.
   */
  public String getAbout(){
    return AboutPropertyEditor.getAboutText();
  }
  
  /**
   * The value is ignored, so getAbout keeps returning the AboutPropertyEditor text.
   */
  public void setAbout(String value){
    return;
  }
  
  /**
   * Reads autoRead through the SSLFirewallControl view of the engine, while the setter goes
   * through engine.setAcceptData.
   */
  public boolean isAcceptData() {
    return ((SSLFirewallControl) engine).autoRead;
  }
  /**
   * This setter pattern recurs below: the engine call runs in a try block, and a TelteTixException
   * becomes an ElvoVoException wrapping it, so callers see only the component's exception type.
   */
  public void setAcceptData(boolean value) throws ElvoVoException{
    try{
      engine.setAcceptData(value);
      return;
    } catch(TelteTixException e){
      throw new ElvoVoException(e);
    }
  }
  
  /**
   * A new LDAPAttributeList wraps engine.attributes on every call, with false as its second
   * argument; getReferences passes true instead.
   */
  public LDAPAttributeList getAttributes() {
    return new LDAPAttributeList(engine.attributes, false);
  }
  
  public boolean isConnected() {
    return engine.isConnected();
  }
  /**
   * Connecting or disconnecting is left entirely to engine.setConnected; its failures surface as
   * ElvoVoException.
   */
  public void setConnected(boolean value) throws ElvoVoException{
    try{
      engine.setConnected(value);
      return;
    } catch(TelteTixException e){
      throw new ElvoVoException(e);
    }
  }
  
  public boolean isDeleteOldRDN() {
    return engine.critical;
  }
  /**
   * Stored straight into engine.critical with no engine setter, so no engine-side check runs when
   * the value changes.
   */
  public void setDeleteOldRDN(boolean value) throws ElvoVoException{
    try{
      engine.critical = value;
      return;
    } catch(TelteTixException e){
      throw new ElvoVoException(e);
    }
  }
  
  /**
   * The DN property and the search base share engine.baseDn; the constructor seeds it with an
   * empty string through setBaseDn.
   */
  public String getDN() {
    return engine.baseDn;
  }
  public void setDN(String value) throws ElvoVoException{
    try{
      engine.setBaseDn(value);
      return;
    } catch(TelteTixException e){
      throw new ElvoVoException(e);
    }
  }
  
  /**
   * Each call wraps the engine's current FirewallSettings in a new Firewall, so repeated calls
   * give distinct wrappers over the same settings; a null field gives null.
   */
  public Firewall getFirewall() {
    FirewallSettings val = ((SSLFirewallControl) engine).firewall;
    return (val == null ? null : new Firewall(val));
  }
  /**
   * Null is passed on as null; otherwise the wrapper's delegate object itself is handed to
   * engine.setFirewall.
   */
  public void setFirewall(Firewall value) throws ElvoVoException{
    try{
      engine.setFirewall((value == null ? null : value.delegate));
      return;
    } catch(TelteTixException e){
      throw new ElvoVoException(e);
    }
  }
  
  public boolean isIdle() {
    return engine.isIdle();
  }
  
  public int getLDAPVersion() {
    return engine.protocolVersion;
  }
  /**
   * The int is stored as given, with no range check in this class.
   */
  public void setLDAPVersion(int value) throws ElvoVoException{
    try{
      engine.protocolVersion = value;
      return;
    } catch(TelteTixException e){
      throw new ElvoVoException(e);
    }
  }
  
  public String getLocalHost() {
    return engine.getLocalHost();
  }
  public void setLocalHost(String value) throws ElvoVoException{
    try{
      engine.setLocalHost(value);
      return;
    } catch(TelteTixException e){
      throw new ElvoVoException(e);
    }
  }
  
  public int getMessageId() {
    return engine.messageId;
  }
  public void setMessageId(int value) throws ElvoVoException{
    try{
      engine.messageId = value;
      return;
    } catch(TelteTixException e){
      throw new ElvoVoException(e);
    }
  }
  
  public int getPageSize() {
    return engine.pageSize;
  }
  /**
   * Written through engine.setPageSize but read from the engine.pageSize field; the constructor
   * starts it at 0.
   */
  public void setPageSize(int value) throws ElvoVoException{
    try{
      engine.setPageSize(value);
      return;
    } catch(TelteTixException e){
      throw new ElvoVoException(e);
    }
  }
  
  public String getPassword() {
    return engine.password;
  }
  public void setPassword(String value) throws ElvoVoException{
    try{
      engine.setPassword(value);
      return;
    } catch(TelteTixException e){
      throw new ElvoVoException(e);
    }
  }
  
  public LDAPReferenceList getReferences() {
    return new LDAPReferenceList(engine.references, true);
  }
  
  /**
   * The result code, description (engine.errorMessage) and matched DN are read-only here; only the
   * engine updates them.
   */
  public int getResultCode() {
    return engine.resultCode;
  }
  
  public String getResultDescription() {
    return engine.errorMessage;
  }
  
  public String getResultDN() {
    return engine.matchedDn;
  }
  
  /**
   * Backed by engine.sizeLimit, which the constructor sets to sdaNever, so a new component reports
   * 0 here.
   */
  public int getSearchDerefAliases() {
    return engine.sizeLimit;
  }
  public void setSearchDerefAliases(int value) throws ElvoVoException{
    try{
      engine.sizeLimit = value;
      return;
    } catch(TelteTixException e){
      throw new ElvoVoException(e);
    }
  }
  
  /**
   * Backed by engine.retrieveAttributes, which the constructor sets to true.
   */
  public boolean isSearchReturnValues() {
    return engine.retrieveAttributes;
  }
  public void setSearchReturnValues(boolean value) throws ElvoVoException{
    try{
      engine.retrieveAttributes = value;
      return;
    } catch(TelteTixException e){
      throw new ElvoVoException(e);
    }
  }
  
  /**
   * Backed by engine.derefPolicy; the constructor stores ssWholeSubtree there, so a new component
   * reports 2.
   */
  public int getSearchScope() {
    return engine.derefPolicy;
  }
  public void setSearchScope(int value) throws ElvoVoException{
    try{
      engine.derefPolicy = value;
      return;
    } catch(TelteTixException e){
      throw new ElvoVoException(e);
    }
  }
  
  /**
   * Backed by engine.timeLimit, which the constructor sets to 0.
   */
  public int getSearchSizeLimit() {
    return engine.timeLimit;
  }
  public void setSearchSizeLimit(int value) throws ElvoVoException{
    try{
      engine.timeLimit = value;
      return;
    } catch(TelteTixException e){
      throw new ElvoVoException(e);
    }
  }
  
  /**
   * Backed by engine.hopLimit, which the constructor sets to 0.
   */
  public int getSearchTimeLimit() {
    return engine.hopLimit;
  }
  public void setSearchTimeLimit(int value) throws ElvoVoException{
    try{
      engine.hopLimit = value;
      return;
    } catch(TelteTixException e){
      throw new ElvoVoException(e);
    }
  }
  
  /**
   * The getter's value comes from engine.sendSocks5Command(), while the setter writes through
   * engine.setRemoteHost, which the constructor called with an empty string.
   */
  public String getServerName() {
    return engine.sendSocks5Command();
  }
  public void setServerName(String value) throws ElvoVoException{
    try{
      engine.setRemoteHost(value);
      return;
    } catch(TelteTixException e){
      throw new ElvoVoException(e);
    }
  }
  
  /**
   * Read through engine.sendSocks5Bind() and written through engine.setPort3; the constructor sets
   * no port, so the starting value is the engine's own.
   */
  public int getServerPort() {
    return engine.sendSocks5Bind();
  }
  public void setServerPort(int value) throws ElvoVoException{
    try{
      engine.setPort3(value);
      return;
    } catch(TelteTixException e){
      throw new ElvoVoException(e);
    }
  }
  
  /**
   * Written through engine.setSortKeys and read from engine.controlSpec; the constructor passes an
   * empty string to setSortKeys.
   */
  public String getSortAttributes() {
    return engine.controlSpec;
  }
  public void setSortAttributes(String value) throws ElvoVoException{
    try{
      engine.setSortKeys(value);
      return;
    } catch(TelteTixException e){
      throw new ElvoVoException(e);
    }
  }
  
  /**
   * Reads the clientCertificate field of the SSLFirewallControl view; each call wraps it in a new
   * Certificate, and null stays null.
   */
  public Certificate getSSLAcceptServerCert() {
    StoredCertificate val = ((SSLFirewallControl) engine).clientCertificate;
    return (val == null ? null : new Certificate(val));
  }
  /**
   * The certificate's core object is stored straight into that field, bypassing any engine setter;
   * null clears it.
   */
  public void setSSLAcceptServerCert(Certificate value) throws ElvoVoException{
    try{
      ((SSLFirewallControl) engine).clientCertificate = (value == null ? null : value.core);
      return;
    } catch(TelteTixException e){
      throw new ElvoVoException(e);
    }
  }
  
  /**
   * The getter wraps the StoredCertificate from the engine's progress-listener accessor, and the
   * setter unwraps value.core; null passes through both ways.
   */
  public Certificate getSSLCert() {
    StoredCertificate val = engine.getProgressListener();
    return (val == null ? null : new Certificate(val));
  }
  public void setSSLCert(Certificate value) throws ElvoVoException{
    try{
      engine.setProgressListener((value == null ? null : value.core));
      return;
    } catch(TelteTixException e){
      throw new ElvoVoException(e);
    }
  }
  
  /**
   * There is no setter, so only the engine changes this certificate.
   */
  public Certificate getSSLServerCert() {
    StoredCertificate val = engine.getProviderCert();
    return (val == null ? null : new Certificate(val));
  }
  
  /**
   * Read from waitMode but written through engine.setSslStartMode; the accepted codes are
   * sslAutomatic 0, sslImplicit 1, sslExplicit 2 and sslNone 3.
   */
  public int getSSLStartMode() {
    return ((SSLFirewallControl) engine).waitMode;
  }
  public void setSSLStartMode(int value) throws ElvoVoException{
    try{
      engine.setSslStartMode(value);
      return;
    } catch(TelteTixException e){
      throw new ElvoVoException(e);
    }
  }
  
  /**
   * Read from the RecordingSession timeout field and written through engine.setTimeout; the
   * constructor passes 60.
   */
  public int getTimeout() {
    return ((RecordingSession) engine).timeout;
  }
  public void setTimeout(int value) throws ElvoVoException{
    try{
      engine.setTimeout(value);
      return;
    } catch(TelteTixException e){
      throw new ElvoVoException(e);
    }
  }
  
  /**
   * A cached non-empty key is returned at once; otherwise Dispatcher is asked with product 33 and
   * the lazily resolved Ldaps class, and its answer is cached.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense .length() > 0) return runtimeLicense;
    // Any Exception from the lookup is swallowed, so the method returns an empty string instead of
    // failing; a NoClassDefFoundError from classForName is an Error and still propagates.
    try {
      // The one-element int array is created on each call and not read afterwards.
      runtimeLicense = Dispatcher.getRuntimeLicense(33, ldapsClass == null ? Ldaps.ldapsClass = Ldaps.classForName("elvovo.Ldaps") : ldapsClass, new int[1]);
    } catch (Exception ex) {
    }
    return (runtimeLicense == null ? "" : runtimeLicense);
  }
  
  /**
   * Null or empty keys leave the cached key unchanged. licenseChecked is not reset here, so once a
   * check has passed, a new key does not affect later operations.
   */
  public void setRuntimeLicense(String key) {
    if (key != null && key.length() > 0) runtimeLicense = key;
    // The dash clears the key: setRuntimeLicense("-") first stores "-", then resets it to null, so
    // the next getRuntimeLicense asks Dispatcher again.
    if("-".equals(key)) {
      runtimeLicense = null;
    }
  }
  
  /**
   * Every operation below shares this license gate. checkRuntimeLicense runs with product 33, the
   * Ldaps class and the current runtimeLicense, and licenseChecked is set only after it returns
   * normally. A TelteTixException from the check leaves the flag false and is rethrown as
   * ElvoVoException, so the next operation retries the check.
   */
  public void abandon(int msgId) throws ElvoVoException{
    try {
      if(!licenseChecked) {
        Dispatcher.checkRuntimeLicense(33, ldapsClass == null ? Ldaps.ldapsClass = Ldaps.classForName("elvovo.Ldaps") : ldapsClass, runtimeLicense);licenseChecked = true;
      }

    // msgId goes to engine.setScope without validation in this class.
    engine.setScope(msgId);
    return;
    }
    catch(TelteTixException e){
    throw new ElvoVoException(e);
    }
  }
  
  public void add() throws ElvoVoException{
    try {
      if(!licenseChecked) {
        Dispatcher.checkRuntimeLicense(33, ldapsClass == null ? Ldaps.ldapsClass = Ldaps.classForName("elvovo.Ldaps") : ldapsClass, runtimeLicense);licenseChecked = true;
      }

    // Runs only after the license gate has passed; engine failures surface as ElvoVoException.
    engine.ensureSSLProvider();
    return;
    }
    catch(TelteTixException e){
    throw new ElvoVoException(e);
    }
  }
  
  public String attr(String dn) throws ElvoVoException{
    try {
      if(!licenseChecked) {
        Dispatcher.checkRuntimeLicense(33, ldapsClass == null ? Ldaps.ldapsClass = Ldaps.classForName("elvovo.Ldaps") : ldapsClass, runtimeLicense);licenseChecked = true;
      }

    // The engine's string is returned unchanged, and dn is passed without checks, so null handling
    // is up to the engine.
    return engine.toSocksAddress(dn);
    }
    catch(TelteTixException e){
    throw new ElvoVoException(e);
    }
  }
  
  public void bind() throws ElvoVoException{
    try {
      if(!licenseChecked) {
        Dispatcher.checkRuntimeLicense(33, ldapsClass == null ? Ldaps.ldapsClass = Ldaps.classForName("elvovo.Ldaps") : ldapsClass, runtimeLicense);licenseChecked = true;
      }

    // Called only once the license gate has passed; nothing is returned to the caller.
    engine.sendHttpConnect();
    return;
    }
    catch(TelteTixException e){
    throw new ElvoVoException(e);
    }
  }
  
  public void compare() throws ElvoVoException{
    try {
      if(!licenseChecked) {
        Dispatcher.checkRuntimeLicense(33, ldapsClass == null ? Ldaps.ldapsClass = Ldaps.classForName("elvovo.Ldaps") : ldapsClass, runtimeLicense);licenseChecked = true;
      }

    // The return value of engine.getAuthScheme is discarded.
    engine.getAuthScheme();
    return;
    }
    catch(TelteTixException e){
    throw new ElvoVoException(e);
    }
  }
  
  public String config(String configurationString) throws ElvoVoException{
    try {
      if(!licenseChecked) {
        Dispatcher.checkRuntimeLicense(33, ldapsClass == null ? Ldaps.ldapsClass = Ldaps.classForName("elvovo.Ldaps") : ldapsClass, runtimeLicense);licenseChecked = true;
      }

    // Returns whatever engine.config produces for the configuration string, unchanged.
    return engine.config(configurationString);
    }
    catch(TelteTixException e){
    throw new ElvoVoException(e);
    }
  }
  
  public void copyToDN(String newDN) throws ElvoVoException{
    try {
      if(!licenseChecked) {
        Dispatcher.checkRuntimeLicense(33, ldapsClass == null ? Ldaps.ldapsClass = Ldaps.classForName("elvovo.Ldaps") : ldapsClass, runtimeLicense);licenseChecked = true;
      }

    // copyToDN, modifyRDN and moveToDN call engine.renameKeepOld, rename and renameDeleteOld
    // respectively, passing the argument as given.
    engine.renameKeepOld(newDN);
    return;
    }
    catch(TelteTixException e){
    throw new ElvoVoException(e);
    }
  }
  
  public void delete() throws ElvoVoException{
    try {
      if(!licenseChecked) {
        Dispatcher.checkRuntimeLicense(33, ldapsClass == null ? Ldaps.ldapsClass = Ldaps.classForName("elvovo.Ldaps") : ldapsClass, runtimeLicense);licenseChecked = true;
      }

    engine.sendHttpConnectWithAuth();
    return;
    }
    catch(TelteTixException e){
    throw new ElvoVoException(e);
    }
  }
  
  public void doEvents() throws ElvoVoException{
    try {
      if(!licenseChecked) {
        Dispatcher.checkRuntimeLicense(33, ldapsClass == null ? Ldaps.ldapsClass = Ldaps.classForName("elvovo.Ldaps") : ldapsClass, runtimeLicense);licenseChecked = true;
      }

    // engine.doEvents runs on the calling thread, after the license gate.
    engine.doEvents();
    return;
    }
    catch(TelteTixException e){
    throw new ElvoVoException(e);
    }
  }
  
  public void extendedRequest(String requestOID, byte[] requestValue) throws ElvoVoException{
    try {
      if(!licenseChecked) {
        Dispatcher.checkRuntimeLicense(33, ldapsClass == null ? Ldaps.ldapsClass = Ldaps.classForName("elvovo.Ldaps") : ldapsClass, runtimeLicense);licenseChecked = true;
      }

    // The OID string and the value array reach the engine as the same references; no copy is made
    // here.
    engine.extended(requestOID, requestValue);
    return;
    }
    catch(TelteTixException e){
    throw new ElvoVoException(e);
    }
  }
  
  public void interrupt() throws ElvoVoException{
    try {
      if(!licenseChecked) {
        Dispatcher.checkRuntimeLicense(33, ldapsClass == null ? Ldaps.ldapsClass = Ldaps.classForName("elvovo.Ldaps") : ldapsClass, runtimeLicense);licenseChecked = true;
      }

    engine.interrupt();
    return;
    }
    catch(TelteTixException e){
    throw new ElvoVoException(e);
    }
  }
  
  public void modify() throws ElvoVoException{
    try {
      if(!licenseChecked) {
        Dispatcher.checkRuntimeLicense(33, ldapsClass == null ? Ldaps.ldapsClass = Ldaps.classForName("elvovo.Ldaps") : ldapsClass, runtimeLicense);licenseChecked = true;
      }

    engine.sendSocks4Connect();
    return;
    }
    catch(TelteTixException e){
    throw new ElvoVoException(e);
    }
  }
  
  public void modifyRDN(String newRDN) throws ElvoVoException{
    try {
      if(!licenseChecked) {
        Dispatcher.checkRuntimeLicense(33, ldapsClass == null ? Ldaps.ldapsClass = Ldaps.classForName("elvovo.Ldaps") : ldapsClass, runtimeLicense);licenseChecked = true;
      }

    engine.rename(newRDN);
    return;
    }
    catch(TelteTixException e){
    throw new ElvoVoException(e);
    }
  }
  
  public void moveToDN(String newParent) throws ElvoVoException{
    try {
      if(!licenseChecked) {
        Dispatcher.checkRuntimeLicense(33, ldapsClass == null ? Ldaps.ldapsClass = Ldaps.classForName("elvovo.Ldaps") : ldapsClass, runtimeLicense);licenseChecked = true;
      }

    engine.renameDeleteOld(newParent);
    return;
    }
    catch(TelteTixException e){
    throw new ElvoVoException(e);
    }
  }
  
  public void search(String dn) throws ElvoVoException{
    try {
      if(!licenseChecked) {
        Dispatcher.checkRuntimeLicense(33, ldapsClass == null ? Ldaps.ldapsClass = Ldaps.classForName("elvovo.Ldaps") : ldapsClass, runtimeLicense);licenseChecked = true;
      }

    // dn is passed to engine.search as given, without checks in this class.
    engine.search(dn);
    return;
    }
    catch(TelteTixException e){
    throw new ElvoVoException(e);
    }
  }
  
  public void unbind() throws ElvoVoException{
    try {
      if(!licenseChecked) {
        Dispatcher.checkRuntimeLicense(33, ldapsClass == null ? Ldaps.ldapsClass = Ldaps.classForName("elvovo.Ldaps") : ldapsClass, runtimeLicense);licenseChecked = true;
      }

    engine.sendSocks4aConnect();
    return;
    }
    catch(TelteTixException e){
    throw new ElvoVoException(e);
    }
  }
  
  /**
   * Java serialization calls only private writeObject and readObject hooks, so these public no-op
   * methods take no part in it. The default mechanism writes the non-transient runtimeLicense and
   * licenseChecked, and the constructor does not run on deserialization, so engine and
   * eventListener come back null.
   */
  public void writeObject(java.io.ObjectOutputStream oos) throws java.io.IOException {
  }

  public void readObject(java.io.ObjectInputStream ois) throws java.io.IOException, ClassNotFoundException {
  }

  /**
   * Copying eventListener into a local means a concurrent remove cannot null it between the check
   * and the call. If the listener throws, the Throwable is wrapped with code -1 and the "External
   * application error: " prefix, sent to listener.error, then to engine.handleError.
   * listener.error sits outside the try, so if it throws, that exception propagates and
   * handleError is skipped.
   */
  public void fireConnected(int statusCode, String description) {
    LdapsEventListener listener = eventListener;
    if (listener != null) {
      LdapsConnectedEvent e = new LdapsConnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.connected(e);
      } catch (Throwable thr) {
        TelteTixException ie = new TelteTixException(thr, -1, "External application error: " + thr.getMessage());
        LdapsErrorEvent ee = new LdapsErrorEvent(this);
        ee.errorCode = ie.errorCode;
        ee.description = ie.getMessage();
        listener.error(ee);
        engine.handleError((Exception) ie);
      }
    }
  }

  /**
   * Follows the same reporting path as fireConnected, with connectionEvent added to the event.
   */
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    LdapsEventListener listener = eventListener;
    if (listener != null) {
      LdapsConnectionStatusEvent e = new LdapsConnectionStatusEvent(this);
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.connectionStatus(e);
      } catch (Throwable thr) {
        TelteTixException ie = new TelteTixException(thr, -1, "External application error: " + thr.getMessage());
        LdapsErrorEvent ee = new LdapsErrorEvent(this);
        ee.errorCode = ie.errorCode;
        ee.description = ie.getMessage();
        listener.error(ee);
        engine.handleError((Exception) ie);
      }
    }
  }

  /**
   * Follows the same reporting path as fireConnected, delivered to listener.disconnected.
   */
  public void fireDisconnected(int statusCode, String description) {
    LdapsEventListener listener = eventListener;
    if (listener != null) {
      LdapsDisconnectedEvent e = new LdapsDisconnectedEvent(this);
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.disconnected(e);
      } catch (Throwable thr) {
        TelteTixException ie = new TelteTixException(thr, -1, "External application error: " + thr.getMessage());
        LdapsErrorEvent ee = new LdapsErrorEvent(this);
        ee.errorCode = ie.errorCode;
        ee.description = ie.getMessage();
        listener.error(ee);
        engine.handleError((Exception) ie);
      }
    }
  }

  /**
   * A failure in listener.error is not reported back to the listener's error method; it goes only
   * to engine.handleError, so an error callback never triggers another.
   */
  public void fireError(int errorCode, String description) {
    LdapsEventListener listener = eventListener;
    if (listener != null) {
      LdapsErrorEvent e = new LdapsErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        listener.error(e);
      } catch (Throwable thr) {
        TelteTixException ie = new TelteTixException(thr, -1, "External application error: " + thr.getMessage());
        engine.handleError((Exception) ie);
      }
    }
  }

  /**
   * The event holds the same responseValue array reference, so a listener that changes its
   * contents changes the caller's array too.
   */
  public void fireExtendedResponse(int messageId, String DN, int resultCode, String description, String responseName, byte[] responseValue) {
    LdapsEventListener listener = eventListener;
    if (listener != null) {
      LdapsExtendedResponseEvent e = new LdapsExtendedResponseEvent(this);
      e.messageId = messageId;
      e.DN = DN;
      e.resultCode = resultCode;
      e.description = description;
      e.responseName = responseName;
      e.responseValue = responseValue;
      try {
        listener.extendedResponse(e);
      } catch (Throwable thr) {
        TelteTixException ie = new TelteTixException(thr, -1, "External application error: " + thr.getMessage());
        LdapsErrorEvent ee = new LdapsErrorEvent(this);
        ee.errorCode = ie.errorCode;
        ee.description = ie.getMessage();
        listener.error(ee);
        engine.handleError((Exception) ie);
      }
    }
  }

  /**
   * Follows the same reporting path as fireConnected, delivered to listener.result.
   */
  public void fireResult(int messageId, String DN, int resultCode, String description) {
    LdapsEventListener listener = eventListener;
    if (listener != null) {
      LdapsResultEvent e = new LdapsResultEvent(this);
      e.messageId = messageId;
      e.DN = DN;
      e.resultCode = resultCode;
      e.description = description;
      try {
        listener.result(e);
      } catch (Throwable thr) {
        TelteTixException ie = new TelteTixException(thr, -1, "External application error: " + thr.getMessage());
        LdapsErrorEvent ee = new LdapsErrorEvent(this);
        ee.errorCode = ie.errorCode;
        ee.description = ie.getMessage();
        listener.error(ee);
        engine.handleError((Exception) ie);
      }
    }
  }

  /**
   * Follows the same reporting path as fireConnected, delivered to listener.searchComplete.
   */
  public void fireSearchComplete(int messageId, String DN, int resultCode, String description) {
    LdapsEventListener listener = eventListener;
    if (listener != null) {
      LdapsSearchCompleteEvent e = new LdapsSearchCompleteEvent(this);
      e.messageId = messageId;
      e.DN = DN;
      e.resultCode = resultCode;
      e.description = description;
      try {
        listener.searchComplete(e);
      } catch (Throwable thr) {
        TelteTixException ie = new TelteTixException(thr, -1, "External application error: " + thr.getMessage());
        LdapsErrorEvent ee = new LdapsErrorEvent(this);
        ee.errorCode = ie.errorCode;
        ee.description = ie.getMessage();
        listener.error(ee);
        engine.handleError((Exception) ie);
      }
    }
  }

  /**
   * cancelSearch is a one-element in/out array: its first slot seeds the event and is overwritten
   * with the listener's choice. For example, with {false} passed in and the listener setting
   * e.cancelSearch to true, the caller's array ends as {true}.
   */
  public void fireSearchPage(int messageId, String DN, int resultCode, String description, boolean[] cancelSearch) {
    LdapsEventListener listener = eventListener;
    if (listener != null) {
      LdapsSearchPageEvent e = new LdapsSearchPageEvent(this);
      e.messageId = messageId;
      e.DN = DN;
      e.resultCode = resultCode;
      e.description = description;
      e.cancelSearch = cancelSearch[0];
      try {
        listener.searchPage(e);
      } catch (Throwable thr) {
        TelteTixException ie = new TelteTixException(thr, -1, "External application error: " + thr.getMessage());
        LdapsErrorEvent ee = new LdapsErrorEvent(this);
        ee.errorCode = ie.errorCode;
        ee.description = ie.getMessage();
        listener.error(ee);
        engine.handleError((Exception) ie);
      }
      // This runs after the catch, so a throwing listener's cancel choice is still copied back,
      // unless listener.error itself throws.
      cancelSearch[0] = e.cancelSearch;
    }
  }

  public void fireSearchResult(int messageId, String DN) {
    LdapsEventListener listener = eventListener;
    if (listener != null) {
      LdapsSearchResultEvent e = new LdapsSearchResultEvent(this);
      e.messageId = messageId;
      e.DN = DN;
      try {
        listener.searchResult(e);
      } catch (Throwable thr) {
        TelteTixException ie = new TelteTixException(thr, -1, "External application error: " + thr.getMessage());
        LdapsErrorEvent ee = new LdapsErrorEvent(this);
        ee.errorCode = ie.errorCode;
        ee.description = ie.getMessage();
        listener.error(ee);
        engine.handleError((Exception) ie);
      }
    }
  }

  public void fireSearchResultReference(int messageId, String LDAPURL) {
    LdapsEventListener listener = eventListener;
    if (listener != null) {
      LdapsSearchResultReferenceEvent e = new LdapsSearchResultReferenceEvent(this);
      e.messageId = messageId;
      e.ldapUrl = LDAPURL;
      try {
        listener.searchResultReference(e);
      } catch (Throwable thr) {
        TelteTixException ie = new TelteTixException(thr, -1, "External application error: " + thr.getMessage());
        LdapsErrorEvent ee = new LdapsErrorEvent(this);
        ee.errorCode = ie.errorCode;
        ee.description = ie.getMessage();
        listener.error(ee);
        engine.handleError((Exception) ie);
      }
    }
  }

  /**
   * accept works like cancelSearch in fireSearchPage: accept[0] seeds the event, and after the
   * listener runs, its final accept value is written back for the engine to read.
   */
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    LdapsEventListener listener = eventListener;
    if (listener != null) {
      LdapsSSLServerAuthenticationEvent e = new LdapsSSLServerAuthenticationEvent(this);
      e.certEncoded = certEncoded;
      e.certSubject = certSubject;
      e.certIssuer = certIssuer;
      e.status = status;
      e.accept = accept[0];
      try {
        listener.SSLServerAuthentication(e);
      } catch (Throwable thr) {
        TelteTixException ie = new TelteTixException(thr, -1, "External application error: " + thr.getMessage());
        LdapsErrorEvent ee = new LdapsErrorEvent(this);
        ee.errorCode = ie.errorCode;
        ee.description = ie.getMessage();
        listener.error(ee);
        engine.handleError((Exception) ie);
      }
      accept[0] = e.accept;
    }
  }

  public void fireSSLStatus(String message) {
    LdapsEventListener listener = eventListener;
    if (listener != null) {
      LdapsSSLStatusEvent e = new LdapsSSLStatusEvent(this);
      e.message = message;
      try {
        listener.SSLStatus(e);
      } catch (Throwable thr) {
        TelteTixException ie = new TelteTixException(thr, -1, "External application error: " + thr.getMessage());
        LdapsErrorEvent ee = new LdapsErrorEvent(this);
        ee.errorCode = ie.errorCode;
        ee.description = ie.getMessage();
        listener.error(ee);
        engine.handleError((Exception) ie);
      }
    }
  }

  /**
   * The body never throws TooManyListenersException; a second registration replaces the first
   * listener.
   */
  public synchronized void addLdapsEventListener(LdapsEventListener lel) throws java.util.TooManyListenersException {
    this.eventListener = lel;
  }

  /**
   * Clears the listener only if the same instance is registered; any other argument is a no-op.
   */
  public synchronized void removeLdapsEventListener(LdapsEventListener lel) {
    if (this.eventListener == lel)
      this.eventListener = null;
  }

  private transient java.lang.String text = null;
  /**
   * The public int codes accepted by the setters are the deref codes 0 to 3, the scope codes 0 to
   * 2 and the SSL start modes 0 to 3.
   */
  public static final int sdaNever = 0;
  public static final int sdaInSearching = 1;
  public static final int sdaFindingBaseObject = 2;
  public static final int sdaAlways = 3;
  public static final int ssBaseObject = 0;
  public static final int ssSingleLevel = 1;
  public static final int ssWholeSubtree = 2;
  public static final int sslAutomatic = 0;
  public static final int sslImplicit = 1;
  public static final int sslExplicit = 2;
  public static final int sslNone = 3;
  /**
   * Transient, so it is not serialized; it is set only by the constructor.
   */
  private transient ConnectionManagerImpl engine = null;
  /**
   * Only one listener is held; each fire method reads it without the lock the add and remove
   * methods take.
   */
  private transient LdapsEventListener eventListener = null;
  /**
   * Non-transient, so a set key survives serialization; null means Dispatcher must be asked.
   */
  private java.lang.String runtimeLicense = null;
  /**
   * A per-instance latch that goes true after the first passing license check and is never reset
   * by this class.
   */
  private boolean licenseChecked = false;

  /**
   * Resolved lazily on first use by the license calls and shared by all instances.
   */
  public static Class ldapsClass;
  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError. The
   * TelteTixException and Exception handlers around its callers do not catch it.
   */
  public static Class classForName(String name) {
    try {
      return Class.forName(name);
    }catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
