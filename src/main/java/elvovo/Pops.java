/*
 * Exposes a mail retrieval client as a JavaBean by relaying each property and action to one
 * PopClient engine created in the constructor. The engine is handed this object twice, as its
 * PopEvents and as its SslEventListener. Setters forward to engine methods or assign engine
 * fields, and getters mostly read engine fields, wrapping engine objects in Firewall, Certificate,
 * HeaderList or MessageRecipientList where needed. Action methods share a per-instance license
 * gate, with licenseChecked and licenseKey as state shared across all of them, before calling the
 * engine. The fire methods wrap their arguments in event objects for the single registered
 * PopsEventListener and route failures in that listener back to the engine's reportError.
 */
package elvovo;

import EvnoTo.PopEvents;
import EvnoTo.SslEventListener;
import EvnoTo.Dispatcher;
import EvnoTo.TelteTixException;
import EvnoTo.PopClient;
import EvnoTo.ProtocolClient;
import EvnoTo.SSLFirewallControl;
import EvnoTo.ByteConstants;
import EvnoTo.StoredCertificate;
import EvnoTo.FirewallSettings;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean facade over PopClient. Setters and actions forward to the engine and rewrap any
 * TelteTixException as ElvoVoException, while many getters read engine fields directly. At most
 * one event listener is held at a time.
 */
public class Pops
implements PopEvents, SslEventListener, Serializable { 

  private transient String pendingText = null;


  /**
   * Authentication mechanism codes for setAuthMechanism; the values 0 to 6 are the same ones
   * PopsAuthMechanismPropertyEditor offers under these names.
   */
  public static final int amUserPassword = 0;
  public static final int amCRAMMD5 = 1;
  public static final int amNTLM = 2;
  public static final int amAPOP = 3;
  public static final int amSASLPlain = 4;
  public static final int amSASLDigestMD5 = 5;
  public static final int amKerberos = 6;
  
  /**
   * SSL start modes for setSSLStartMode; the constructor selects sslAutomatic.
   */
  public static final int sslAutomatic = 0;
  public static final int sslImplicit = 1;
  public static final int sslExplicit = 2;
  public static final int sslNone = 3;

  /**
   * Assigned only in the constructor and never replaced, so every property and action goes through
   * this one instance. Being transient, it is not written by default serialization.
   */
  private transient PopClient engine = null;
  /**
   * The single listener the fire methods notify; while it is null, events are dropped before any
   * event object is built.
   */
  private transient PopsEventListener eventListener = null;
  /**
   * Holds the key from setRuntimeLicense or the one cached by getRuntimeLicense; null or empty
   * makes getRuntimeLicense load it again, and every license check passes whatever this holds at
   * that moment.
   */
  private String licenseKey = null;
  /**
   * Set true only after a Dispatcher.checkLicense call returns normally, so later actions skip the
   * check; a check that throws leaves it false and the next action checks again.
   */
  private boolean licenseChecked = false;
  
  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  /**
   * Discards its argument, so the About text always comes from AboutPropertyEditor.
   */
  public void setAbout(String val) { } 
  
  public Pops() { 
    // A TelteTixException from any default below stops the remaining defaults and is swallowed;
    // the flag is still cleared afterwards because that assignment sits outside the try.
    try {
      engine = new PopClient(this, this);
      // default property values are applied while this flag is set
      ((ByteConstants) engine).singleLineMode = true;
      // Tells the engine whether the bean runs where a GUI is available.
      engine.setGuiAvailable(Beans.isGuiAvailable());
      engine.setAuthMechanism(amUserPassword);
      engine.includeHeaders = 
        false;
      engine.outputFilePath = "";
      engine.setCommandArgument("");
      engine.setMaxLines(0);
      engine.setMessageNumber(1);
      engine.setPassword("");
      engine.setSSLStartMode(sslAutomatic);
      engine.setTimeout(60);
      engine.setUser("");
    } catch (TelteTixException e) { }
    ((ByteConstants) engine).singleLineMode = 
      false;
  }


  public int getAuthMechanism() {
    return ((ProtocolClient) engine).timeout;
  }

  public void setAuthMechanism(int authMechanism) throws ElvoVoException {
    try {
      engine.setAuthMechanism(authMechanism);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  
  public void setCommand(String value) throws ElvoVoException {
    try { engine.sendCustomCommand(value); } 
    catch (TelteTixException e) { throw new ElvoVoException(e); }
  }


  public boolean isConnected() { return engine.isConnected(); }

  public void setConnected(boolean connected) throws ElvoVoException {
    try { engine.setConnected(connected); }
    catch (TelteTixException e) { throw new ElvoVoException(e); }
  }


  public Firewall getFirewall() {
    FirewallSettings firewall = ((SSLFirewallControl) engine).firewall;
    // Each call wraps the engine's current settings in a new Firewall; when the engine holds none,
    // the result is null rather than an empty wrapper.
    return (firewall == null) ? null : new Firewall(firewall);
  }

  public void setFirewall(Firewall firewall) throws ElvoVoException {
    try {
      // Null clears the engine's firewall; otherwise the wrapper's delegate is handed to the
      // engine as is.
      engine.setFirewall((firewall == null) ? null: firewall.delegate);
    } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }


  public boolean isIdle() { return engine.isIdle(); }


  public boolean isIncludeHeaders() { return engine.includeHeaders; }

  public void setIncludeHeaders(boolean includeHeaders) throws ElvoVoException {
    try {
      engine.includeHeaders = includeHeaders;
    } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }


  public String getLastReply() { return engine.response; }


  public String getLocalFile() { return engine.outputFilePath; }

  public void setLocalFile(String localFile) throws ElvoVoException {
    try {
      // Null is stored as the empty string, so after setLocalFile(null) getLocalFile returns ""
      // rather than null.
      engine.outputFilePath = localFile == null ? "" : localFile;
    } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }


  public String getLocalHost() { return engine.getLocalHost(); }

  public void setLocalHost(String localHost) throws ElvoVoException {
    try { engine.setLocalHost(localHost); } 
    catch (TelteTixException e) { throw new ElvoVoException(e); }
  }


  public int getMailPort() { return engine.getPort(); }

  public void setMailPort(int mailPort) throws ElvoVoException {
    try {
      engine.setSecurityMode(mailPort);
    } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }


  public String getMailServer() { return engine.getServerName(); }

  public void setMailServer(String mailServer) throws ElvoVoException {
    try {
      engine.setCommandArgument(mailServer);
    } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }


  public int getMaxLines() { return engine.maxLines; }

  public void setMaxLines(int max) throws ElvoVoException {
    try {
      engine.setMaxLines(max);
    } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }


  public String getMessageCc() { return engine.cc; }


  public int getMessageCount() { return engine.messageCount; }


  public String getMessageDate() { return engine.date; }


  public String getMessageFrom() { return engine.from; }


  public HeaderList getMessageHeaders() { 
    // A new HeaderList is built on every call from the engine's current headers.
    return new HeaderList(engine.getHeaders(), true);
  }


  public String getMessageHeadersString() { return engine.getHeaderString(); }


  public int getMessageNumber() { return engine.messageIndex; }

  public void setMessageNumber(int messageNumber) throws ElvoVoException {
    try {
      engine.setMessageNumber(messageNumber);
    } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }


  public MessageRecipientList getMessageRecipients() { 
    // A new list wrapper is built on every call over the engine's current recipients.
    return new MessageRecipientList(engine.recipients, true);
  }


  public String getMessageReplyTo() { return engine.replyTo; }


  public int getMessageSize() { return engine.onRemoteReady(); }


  public String getMessageSubject() { return engine.subject; }


  public String getMessageText() { return engine.getHeadersBuffer(); }


  public String getMessageTo() { return engine.to; }


  public String getMessageUID() { return engine.getMessageId(); }


  public String getPassword() { return engine.password; }

  public void setPassword(String pw) throws ElvoVoException {
    try {
      engine.setPassword(pw);
    } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }


  public Certificate getSSLAcceptServerCert() {
    StoredCertificate clientCertificate = ((SSLFirewallControl) engine).clientCertificate;
    // A new Certificate wrapper per call; null when the engine field holds none.
    return (clientCertificate == null) ? null : new Certificate(clientCertificate);
  }

  public void setSSLAcceptServerCert(Certificate sslAcceptServerCert) throws ElvoVoException {
    // Assigns the certificate's core directly to the engine field rather than through a setter;
    // null clears it.
    try {
	  ((SSLFirewallControl) engine).clientCertificate = (sslAcceptServerCert == null) ? null : sslAcceptServerCert.core;
    } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }


  public Certificate getSSLCert() {
    StoredCertificate storedCert = engine.getSSLCert();
    return (storedCert == null) ? null : new Certificate(storedCert);
  }

  public void setSSLCert(Certificate sslCert) throws ElvoVoException {
    try { 
      // Null clears the certificate; otherwise only its core is passed to the engine.
      engine.setSSLCert((sslCert == null) ? null : sslCert.core); 
    } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }


  public Certificate getSSLServerCert() { 
    StoredCertificate storedCert = engine.getSSLServerCert();
    return (storedCert == null) ? null : new Certificate(storedCert);
  }


  public int getSSLStartMode() { return ((SSLFirewallControl) engine).waitMode; }

  public void setSSLStartMode(int mode) throws ElvoVoException {
    try {
      engine.setSSLStartMode(mode);
    } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }


  public int getTimeout() { return ((SSLFirewallControl) engine).timeoutSetting; }

  public void setTimeout(int timeout) throws ElvoVoException {
    try {
      engine.setTimeout(timeout);
    } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }


  public long getTotalSize() { return engine.onFirewallReady(); }


  public String getUser() { return engine.user; }

  public void setUser(String user) throws ElvoVoException {
    try {
      engine.setUser(user);
    } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }



  public String getRuntimeLicense() {
    // A non-empty cached key is returned without asking Dispatcher; an empty string counts as
    // unset and triggers a fresh load.
    if (licenseKey != null && licenseKey.length() > 0) return licenseKey;
    try {
      // popsClass is resolved through class$ on first use and reused by every later license call.
      // Any exception from the load is swallowed, leaving licenseKey unchanged.
      licenseKey = Dispatcher.loadLicense(24, (popsClass == null) ? Pops.popsClass = Pops.class$("elvovo.Pops") : Pops.popsClass, new int[1]);
    } catch (Exception e) { }
    // Never returns null: a missing key comes back as "".
    return (licenseKey == null) ? "" : licenseKey;
  }

  /**
   * Changing the key does not reset licenseChecked, so a new key only affects checks made before
   * the first successful one.
   */
  public void setRuntimeLicense(String runtimeLicense) {
      // Null or empty input leaves the current key in place instead of clearing it.
      if (runtimeLicense != null && runtimeLicense.length() > 0) {
        this.licenseKey = runtimeLicense;
      } 
      // "-" clears the key: it passes the check above and is stored, then is reset to null here,
      // so the next getRuntimeLicense loads a key again.
      if ("-".equals(runtimeLicense)) this.licenseKey = null;
    }

  public String config(String value) throws ElvoVoException { 
        try {
          if(!licenseChecked){
              // Every action below repeats this gate before its engine call. On the first call of
              // a new instance, Dispatcher checks licenseKey as it stands at that moment.
              Dispatcher.checkLicense(24, (popsClass == null) ? Pops.popsClass = Pops.class$("elvovo.Pops") : Pops.popsClass, licenseKey);
              licenseChecked = true;
          }
          return engine.config(value);  }
        catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  public void connect() throws ElvoVoException{
        try {
          if(!licenseChecked){
              Dispatcher.checkLicense(24, (popsClass == null) ? Pops.popsClass = Pops.class$("elvovo.Pops") : Pops.popsClass, licenseKey);
              licenseChecked = true;
          }
          engine.ensureSSLProvider();  }
        catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  public void delete() throws ElvoVoException{
        try {
          if(!licenseChecked){
              Dispatcher.checkLicense(24, (popsClass == null) ? Pops.popsClass = Pops.class$("elvovo.Pops") : Pops.popsClass, licenseKey);
              licenseChecked = true;
          }
          engine.sendHttpConnect();  }
        catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  /**
   * Being gated like the other actions, disconnect can fail on the license check before it reaches
   * the engine.
   */
  public void disconnect() throws ElvoVoException{
        try {
          if(!licenseChecked){
              Dispatcher.checkLicense(24, (popsClass == null) ? Pops.popsClass = Pops.class$("elvovo.Pops") : Pops.popsClass, licenseKey);
              licenseChecked = true;
          }
          engine.disconnect();  }
        catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  public void doEvents() throws ElvoVoException{
        try {
          if(!licenseChecked){
              Dispatcher.checkLicense(24, (popsClass == null) ? Pops.popsClass = Pops.class$("elvovo.Pops") : Pops.popsClass, licenseKey);
              licenseChecked = true;
          }
          engine.doEvents();  }
        catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  /**
   * Interrupt is gated too, so on an unchecked instance it runs the license check first.
   */
  public void interrupt() throws ElvoVoException{
        try {
          if(!licenseChecked){
              Dispatcher.checkLicense(24, (popsClass == null) ? Pops.popsClass = Pops.class$("elvovo.Pops") : Pops.popsClass, licenseKey);
              licenseChecked = true;
          }
          engine.interrupt();  }
        catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  public void listMessageSizes() throws ElvoVoException{
        try {
          if(!licenseChecked){
              Dispatcher.checkLicense(24, (popsClass == null) ? Pops.popsClass = Pops.class$("elvovo.Pops") : Pops.popsClass, licenseKey);
              licenseChecked = true;
          }
          engine.sendSocks4aConnect();  }
        catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  public void listMessageUIDs() throws ElvoVoException{
        try {
          if(!licenseChecked){
              Dispatcher.checkLicense(24, (popsClass == null) ? Pops.popsClass = Pops.class$("elvovo.Pops") : Pops.popsClass, licenseKey);
              licenseChecked = true;
          }
          engine.sendSocks5Greeting();  }
        catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  public String localizeDate(String utcTime) throws ElvoVoException{
        try {
          if(!licenseChecked){
              Dispatcher.checkLicense(24, (popsClass == null) ? Pops.popsClass = Pops.class$("elvovo.Pops") : Pops.popsClass, licenseKey);
              licenseChecked = true;
          }
          return engine.toSocksAddress(utcTime);  }
        catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  public void reset() throws ElvoVoException{
        try {
          if(!licenseChecked){
              Dispatcher.checkLicense(24, (popsClass == null) ? Pops.popsClass = Pops.class$("elvovo.Pops") : Pops.popsClass, licenseKey);
              licenseChecked = true;
          }
          engine.reset();  }
        catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  public void retrieve() throws ElvoVoException{
        try {
          if(!licenseChecked){
              Dispatcher.checkLicense(24, (popsClass == null) ? Pops.popsClass = Pops.class$("elvovo.Pops") : Pops.popsClass, licenseKey);
              licenseChecked = true;
          }
          engine.sendHttpConnectWithAuth();  }
        catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  public void retrieveHeaders() throws ElvoVoException{
        try {
          if(!licenseChecked){
              Dispatcher.checkLicense(24, (popsClass == null) ? Pops.popsClass = Pops.class$("elvovo.Pops") : Pops.popsClass, licenseKey);
              licenseChecked = true;
          }
          engine.sendSocks4Connect();  }
        catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  /**
   * Unlike the plain property setters, this one passes the license gate before handing the stream
   * to the engine.
   */
  public void setMessageStream(OutputStream messageStream) throws ElvoVoException{
        try {
          if(!licenseChecked){
              Dispatcher.checkLicense(24, (popsClass == null) ? Pops.popsClass = Pops.class$("elvovo.Pops") : Pops.popsClass, licenseKey);
              licenseChecked = true;
          }
          engine.setOutputStream(messageStream);  }
        catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  //// Serialization. ////
  public void writeObject(ObjectOutputStream oos) throws IOException {
  }

  public void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
  }



	//// Methods to fire events. ////
  public void fireConnectionStatus(String connectionEvent, int statusCode,
      String description) {
    // With no listener, no event object is built. A Throwable from the handler is turned into an
    // TelteTixException with code -1. It is then passed to the listener's error handler and
    // afterwards to engine.reportError. The other fire methods follow this pattern.
    PopsEventListener listener = eventListener;
    // The field is read once into listener, so the null check and every later call here,
    // listener.error included, use the same object even if removePopsEventListener runs meanwhile.
    if (listener == null) return;

    PopsConnectionStatusEvent e = new PopsConnectionStatusEvent(this);
    e.connectionEvent = connectionEvent;
    e.statusCode = statusCode;
    e.description = description;

    try { 
      listener.connectionStatus(e);
    } catch (Throwable t) {
      TelteTixException ex = 
        new TelteTixException(t, -1, "External application error: " + t.getMessage());
      PopsErrorEvent ee = new PopsErrorEvent(this);
      ee.errorCode = ex.errorCode;
      ee.description = ex.getMessage();
      listener.error(ee);
      // The engine is told only after the listener's error handler has returned; if listener.error
      // itself throws, that exception leaves this method and the engine report is skipped.
      engine.reportError((Exception)ex);
    }

  }

  public void fireEndTransfer(int direction) {
    PopsEventListener listener = eventListener;
    if (listener == null) return;

    PopsEndTransferEvent e = new PopsEndTransferEvent(this);
    e.direction = direction;

    try { 
      listener.endTransfer(e);
    } catch (Throwable t) {
      TelteTixException ex = 
        new TelteTixException(t, -1, "External application error: " + t.getMessage());
      PopsErrorEvent ee = new PopsErrorEvent(this);
      ee.errorCode = ex.errorCode;
      ee.description = ex.getMessage();
      listener.error(ee);
      engine.reportError((Exception)ex);
    }

  }

  public void fireError(int errorCode, String description) {
    PopsEventListener listener = eventListener;
    if (listener == null) return;

    PopsErrorEvent e = new PopsErrorEvent(this);
    e.errorCode = errorCode;
    e.description = description;

    try { 
      listener.error(e);
    } catch (Throwable t) {
      TelteTixException ex = 
        new TelteTixException(t, -1, "External application error: " + t.getMessage());
      // Here a failing error handler is not called again with its own failure; the wrapped
      // exception goes straight to the engine.
      engine.reportError((Exception)ex);
    }

  }

  public void fireHeader(String field, String value) {
    PopsEventListener listener = eventListener;
    if (listener == null) return;

    PopsHeaderEvent e = new PopsHeaderEvent(this);
    e.field = field;
    e.value = value;

    try { 
      listener.header(e);
    } catch (Throwable t) {
      TelteTixException ex = 
        new TelteTixException(t, -1, "External application error: " + t.getMessage());
      PopsErrorEvent ee = new PopsErrorEvent(this);
      ee.errorCode = ex.errorCode;
      ee.description = ex.getMessage();
      listener.error(ee);
      engine.reportError((Exception)ex);
    }

  }

  public void fireMessageList(int messageNumber, String messageUID,
      int messageSize) {
    PopsEventListener listener = eventListener;
    if (listener == null) return;

    PopsMessageListEvent e = new PopsMessageListEvent(this);
    e.messageNumber = messageNumber;
    e.messageUID = messageUID;
    e.messageSize = messageSize;

    try { 
      listener.messageList(e);
    } catch (Throwable t) {
      TelteTixException ex = 
        new TelteTixException(t, -1, "External application error: " + t.getMessage());
      PopsErrorEvent ee = new PopsErrorEvent(this);
      ee.errorCode = ex.errorCode;
      ee.description = ex.getMessage();
      listener.error(ee);
      engine.reportError((Exception)ex);
    }

  }

  public void firePITrail(int direction, String message) {
    PopsEventListener listener = eventListener;
    if (listener == null) return;

    PopsPITrailEvent e = new PopsPITrailEvent(this);
    e.direction = direction;
    e.message = message;

    try { 
      listener.PITrail(e);
    } catch (Throwable t) {
      TelteTixException ex = 
        new TelteTixException(t, -1, "External application error: " + t.getMessage());
      PopsErrorEvent ee = new PopsErrorEvent(this);
      ee.errorCode = ex.errorCode;
      ee.description = ex.getMessage();
      listener.error(ee);
      engine.reportError((Exception)ex);
    }

  }

  public void fireSSLServerAuthentication(byte[] certEncoded,
      String certSubject, String certIssuer, String status, boolean[] accept) {
    PopsEventListener listener = eventListener;
    if (listener == null) return;

    PopsSSLServerAuthenticationEvent e = new PopsSSLServerAuthenticationEvent(this);
    e.certEncoded = certEncoded;
    e.certSubject = certSubject;
    e.certIssuer = certIssuer;
    e.status = status;
    // accept is a one-element in/out array whose current value seeds the event; with no listener
    // the method returns earlier and the array keeps the engine's value.
    e.accept = accept[0];
    try { 
      listener.SSLServerAuthentication(e);
    } catch (Throwable t) {
      TelteTixException ex = 
        new TelteTixException(t, -1, "External application error: " + t.getMessage());
      PopsErrorEvent ee = new PopsErrorEvent(this);
      ee.errorCode = ex.errorCode;
      ee.description = ex.getMessage();
      listener.error(ee);
      engine.reportError((Exception)ex);
    }
    // Runs after the catch, so a handler that set e.accept to true and then threw still leaves
    // accept[0] true for the engine.
    accept[0] = e.accept;

  }

  public void fireSSLStatus(String message) {
    PopsEventListener listener = eventListener;
    if (listener == null) return;

    PopsSSLStatusEvent e = new PopsSSLStatusEvent(this);
    e.message = message;

    try { 
      listener.SSLStatus(e);
    } catch (Throwable t) {
      TelteTixException ex = 
        new TelteTixException(t, -1, "External application error: " + t.getMessage());
      PopsErrorEvent ee = new PopsErrorEvent(this);
      ee.errorCode = ex.errorCode;
      ee.description = ex.getMessage();
      listener.error(ee);
      engine.reportError((Exception)ex);
    }

  }

  public void fireStartTransfer(int direction) {
    PopsEventListener listener = eventListener;
    if (listener == null) return;

    PopsStartTransferEvent e = new PopsStartTransferEvent(this);
    e.direction = direction;

    try { 
      listener.startTransfer(e);
    } catch (Throwable t) {
      TelteTixException ex = 
        new TelteTixException(t, -1, "External application error: " + t.getMessage());
      PopsErrorEvent ee = new PopsErrorEvent(this);
      ee.errorCode = ex.errorCode;
      ee.description = ex.getMessage();
      listener.error(ee);
      engine.reportError((Exception)ex);
    }

  }

  public void fireTransfer(int direction, long bytesTransferred,
      int percentDone, byte[] text, boolean EOL) {
    PopsEventListener listener = eventListener;
    if (listener == null) return;

    PopsTransferEvent e = new PopsTransferEvent(this);
    e.direction = direction;
    e.bytesTransferred = bytesTransferred;
    e.percentDone = percentDone;
    // The event holds the same byte array the engine passed, not a copy.
    e.text = text;
    e.EOL = EOL;

    try { 
      listener.transfer(e);
    } catch (Throwable t) {
      TelteTixException ex = 
        new TelteTixException(t, -1, "External application error: " + t.getMessage());
      PopsErrorEvent ee = new PopsErrorEvent(this);
      ee.errorCode = ex.errorCode;
      ee.description = ex.getMessage();
      listener.error(ee);
      engine.reportError((Exception)ex);
    }

  }


  public synchronized void addPopsEventListener(PopsEventListener value) 
      throws TooManyListenersException {
    // Overwrites any listener already registered without throwing, so only the latest one receives
    // events.
    eventListener = value; 
  }
  
  /**
   * Clears the registered listener only if it is the one passed.
   */
  public synchronized void removePopsEventListener(PopsEventListener value) {
    if (eventListener == value)
      eventListener = null;
  }


  /**
   * Resolves a class by name for the cached popsClass fields, turning ClassNotFoundException into
   * NoClassDefFoundError.
   */
  public static Class class$(String s) {
    Class c = null;
    try { 
      c = Class.forName(s); 
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
    return c; 
  }

  /**
   * Null until the first license call fills it through class$; later calls reuse the stored value.
   */
  public static Class popsClass;

}
