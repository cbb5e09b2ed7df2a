/*
 * Wraps one MimeMessageSender engine per instance as a JavaBean. The constructor builds the engine
 * with empty or zero defaults, and most properties then pass straight to engine setters or engine
 * fields. The action methods run a license check through EvnoTo.Dispatcher on first use before
 * calling the engine. The Class object used for those license calls is resolved once and kept in
 * the static ownClass. Events flow the other way, from engine callbacks into the fire methods and
 * out to the registered listener.
 */
package elvovo;

import EvnoTo.StoredCertificate;
import EvnoTo.ClientEventSink;
import EvnoTo.MimeMessageSender;
import EvnoTo.TelteTixException;
import EvnoTo.ProtocolClient;
import EvnoTo.SSLFirewallControl;
import EvnoTo.RecordingSession;
import EvnoTo.ByteConstants;
import EvnoTo.FirewallSettings;



/**
 * Bean front end for a MimeMessageSender engine. Getters read the engine's state, and setters and
 * methods rethrow the engine's TelteTixException as ElvoVoException. The engine reports back
 * through the ClientEventSink callbacks (the fire methods below), which forward to at most one
 * listener.
 */
public class Filemailers implements ClientEventSink, java.io.Serializable {

  // Auth Mechanisms

  public static final int amUserPassword = 0;
  public static final int amCRAMMD5 = 1;
  public static final int amNTLM = 2;
  /**
   * amKerberos is 6, not 3, so the values are not consecutive;
   * FilemailersAuthMechanismPropertyEditor pairs these same four numbers with these names for bean
   * tools.
   */
  public static final int amKerberos = 6;

  // Importance levels

  public static final int miUnspecified = 0;
  /**
   * Importance, priority and sensitivity codes each run from 0 to 3, with 0 meaning unspecified.
   * The constructor starts each at 0, and the setters store whatever int they are given without
   * checking it against these constants.
   */
  public static final int miHigh = 1;
  public static final int miNormal = 2;
  public static final int miLow = 3;

  // Priorities

  public static final int epUnspecified = 0;
  public static final int epNormal = 1;
  public static final int epUrgent = 2;
  public static final int epNonUrgent = 3;

  // Sensitivity levels

  public static final int esUnspecified = 0;
  public static final int esPersonal = 1;
  public static final int esPrivate = 2;
  public static final int esCompanyConfidential = 3;

  // SSL Start Modes

  public static final int sslAutomatic = 0;
  /**
   * The constructor passes 0 to setSSLStartMode, so sslAutomatic is the starting mode.
   */
  public static final int sslImplicit = 1;
  public static final int sslExplicit = 2;
  public static final int sslNone = 3;


  private transient String cachedText = null;
  
  /**
   * The text comes from the static AboutPropertyEditor.getAboutText, so every instance reports the
   * same value.
   */
  public String getAbout(){
    return AboutPropertyEditor.getAboutText();
  }
  /**
   * Ignores its argument, so no value set here ever changes what getAbout returns.
   */
  public void setAbout(String s){
    return;
  }
  






  // Instance Data

  private transient MimeMessageSender engine = null;

  // Constructor

  public Filemailers() {
    // Each default is pushed into the engine in turn. If any step throws TelteTixException, the
    // empty catch swallows it and every default after that step is skipped. The initializing flag
    // is cleared after the try block, so it is reset even when a step fails.
    try {
      // The bean itself, a ClientEventSink, goes in both argument positions; the fire methods
      // below are the callbacks the engine reports through.
      engine = new MimeMessageSender(this,this);
      ((ByteConstants)engine).initializing = true;
      // The engine is told whether java.beans.Beans reports a GUI, so in a headless bean tool it
      // receives false.
      engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
      engine.setAuthMechanism(0);
      engine.setBcc("");
      engine.setCc("");
      engine.setDispositionNotificationTo("");
      engine.setFrom("");
      // Importance, priority and sensitivity are plain engine fields, so they are assigned
      // directly, while the other defaults go through engine methods.
      engine.importance = 0;
      engine.setServer("");
      engine.setMessageFile("");
      engine.priority = 0;
      engine.setReturnReceiptTo("");
      engine.setReplyTo("");
      engine.setTo("");
      engine.sensitivity = 0;
      engine.setSSLStartMode(0);
      engine.setSubject("");
      engine.setTimeout(60);
    } catch (TelteTixException e) { }
    ((ByteConstants)engine).initializing = false;
  }

  // Events

  private transient FilemailersEventListener eventListener = null;

  // properties

  public FileAttachmentList getAttachments() {
    // Each call builds a new FileAttachmentList around engine.attachments, so two calls return
    // different wrapper objects over the same engine field.
    return new FileAttachmentList(engine.attachments, false);
  }

  public int getAuthMechanism() {
    return ((ProtocolClient)engine).timeout;
  }
  public void setAuthMechanism(int authMechanism) throws ElvoVoException {
    try {
      engine.setAuthMechanism(authMechanism);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getBCc() {
    return engine.getBcc();
  }
  public void setBCc(String pVal) throws ElvoVoException {
    try {
      engine.setBcc(pVal);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getCc() {
    return engine.getCc();
  }
  public void setCc(String pVal) throws ElvoVoException {
    try {
      engine.setCc(pVal);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Command is write-only: the text goes to engine.queueCommand, and no getter exists.
   */
  public void setCommand(String command) throws ElvoVoException {
    try {
      engine.queueCommand(command);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

   
  public boolean isConnected() {
    return engine.isConnected();
  }
  public void setConnected(boolean connected) throws ElvoVoException {
    try {
      engine.setConnected(connected);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getDeliveryNotificationTo() {
    return engine.dispositionNotificationTo;
  }
  /**
   * The bean property DeliveryNotificationTo is stored through the engine's
   * setDispositionNotificationTo, and its getter reads the dispositionNotificationTo field.
   */
  public void setDeliveryNotificationTo(String deliveryNotificationTo) throws ElvoVoException {
    try {
      engine.setDispositionNotificationTo(deliveryNotificationTo);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public Firewall getFirewall() {
    FirewallSettings s = ((SSLFirewallControl)engine).firewall;
    // A new Firewall wrapper is made on each call; null means the engine holds no
    // FirewallSettings.
    return s != null ? new Firewall(s) : null;
  }
  public void setFirewall(Firewall firewall) throws ElvoVoException {
    try {
      // Passes the wrapper's delegate, so passing a null Firewall sets the engine's firewall to
      // null.
      engine.setFirewall(firewall != null ? firewall.delegate : null);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getFrom() {
    return engine.from;
  }
  public void setFrom(String from) throws ElvoVoException {
    try {
      engine.setFrom(from);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public boolean isIdle() {
    return engine.isIdle();
  }

  public int getImportance() {
    return engine.importance;
  }
  public void setImportance(int importance) throws ElvoVoException {
    try {
      // Assigned straight to the engine field, so no engine method runs and no range check happens
      // for values outside 0 to 3.
      engine.importance = importance;
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getLastReply() {
    return engine.getLastReply();
  }

  public String getLocalHost() {
    return engine.getLocalHost();
  }
  public void setLocalHost(String localhost) throws ElvoVoException {
    try {
      engine.setLocalHost(localhost);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public int getMailPort() {
    return engine.getPort2();
  }
  public void setMailPort(int port) throws ElvoVoException {
    try {
      engine.setPort2(port);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getMailServer() {
    return engine.getLastError();
  }
  public void setMailServer(String server) throws ElvoVoException {
    try {
      engine.setServer(server);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getMessageDate() {
    return engine.getDate();
  }
  public void setMessageDate(String messageDate) throws ElvoVoException {
    try {
      // The date string is assigned straight to engine.date without going through an engine
      // setter, while getMessageDate reads it back through engine.getDate.
      engine.date = messageDate;
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getMessageId() {
    return engine.getMessageId();
  }
  public void setMessageId(String messageId) throws ElvoVoException {
    try {
      engine.setMessageId(messageId);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public MessageRecipientList getMessageRecipients() {
    // Like getAttachments, this returns a fresh wrapper around engine.recipients on each call.
    return new MessageRecipientList(engine.recipients, false);
  }

  public String getMessageText() {
    return engine.sendSocks5Auth();
  }
  public void setMessageText(String messageText) throws ElvoVoException {
    try {
      engine.setMessageFile(messageText);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getOtherHeaders() {
    return engine.sendSocks4aConnect();
  }
  public void setOtherHeaders(String otherHeaders) throws ElvoVoException {
    try {
      engine.setOtherHeaders(otherHeaders);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getPassword() {
    return engine.password;
  }
  public void setPassword(String password) throws ElvoVoException {
    try {
      engine.setPassword(password);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public int getPriority() {
    return engine.priority;
  }
  public void setPriority(int priority) throws ElvoVoException {
    try {
      // Assigned directly, as with importance; values outside the ep constants are stored as
      // given.
      engine.priority = priority;
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getReadReceiptTo() {
    return engine.returnReceiptTo;
  }
  public void setReadReceiptTo(String readReceiptTo) throws ElvoVoException {
    try {
      // ReadReceiptTo maps onto the engine's returnReceiptTo field and setter.
      engine.setReturnReceiptTo(readReceiptTo);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getReplyTo() {
    return engine.replyTo;
  }
  public void setReplyTo(String replyTo) throws ElvoVoException {
    try {
      engine.setReplyTo(replyTo);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getSendTo() {
    return engine.getTo();
  }
  public void setSendTo(String sendTo) throws ElvoVoException {
    try {
      // SendTo maps onto the engine's To field and setter.
      engine.setTo(sendTo);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public int getSensitivity() {
    return engine.sensitivity;
  }
  public void setSensitivity(int sensitivity) throws ElvoVoException {
    try {
      // Assigned directly, as with importance and priority.
      engine.sensitivity = sensitivity;
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public Certificate getSSLAcceptServerCert() {
    // Reads clientCertificate through the SSLFirewallControl view of the engine. It returns a new
    // Certificate wrapper, or null when none is stored.
    StoredCertificate s = ((SSLFirewallControl)engine).clientCertificate;
    return s != null ? new Certificate(s) : null;
  }
  public void setSSLAcceptServerCert(Certificate sSLAcceptServerCert) throws ElvoVoException {
    // Stores the Certificate's core straight into the engine field without calling an engine
    // method; passing null clears the field.
    try {
      ((SSLFirewallControl)engine).clientCertificate = sSLAcceptServerCert != null ? sSLAcceptServerCert.core : null;
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public Certificate getSSLCert() {
    StoredCertificate s = engine.getSSLCert();
    return s != null ? new Certificate(s) : null;
  }
  public void setSSLCert(Certificate sSLCert) throws ElvoVoException {
    try {
      // A null Certificate is passed on as null to engine.setSSLCert.
      engine.setSSLCert(sSLCert != null ? sSLCert.core : null);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Read-only: the server certificate is fetched from the engine, and there is no matching setter.
   */
  public Certificate getSSLServerCert() {
    StoredCertificate s = engine.getSSLServerCert();
    return s != null ? new Certificate(s) : null;
  }

  public int getSSLStartMode() {
    // The value is read back from waitMode on the SSLFirewallControl view, while setSSLStartMode
    // writes through engine.setSSLStartMode.
    return ((SSLFirewallControl)engine).waitMode;
  }
  public void setSSLStartMode(int sSLStartMode) throws ElvoVoException {
    try {
      engine.setSSLStartMode(sSLStartMode);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getSubject() {
    return engine.subject;
  }
  public void setSubject(String subject) throws ElvoVoException {
    try {
      engine.setSubject(subject);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public int getTimeout() {
    return ((RecordingSession)engine).timeout;
  }
  public void setTimeout(int timeout) throws ElvoVoException {
    try {
      engine.setTimeout(timeout);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getUser() {
    return engine.userName;
  }
  public void setUser(String user) throws ElvoVoException {
    try {
      engine.setUserName(user);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  
  /**
   * This is the Class object for elvovo.Filemailers, filled by the first license call that needs
   * it and reused afterwards. FilemailersAboutPropertyEditor resolves the same name into its own
   * separate ownClass.
   */
  public static Class ownClass = null;

  public String getRuntimeLicense() {
    // A stored non-empty license is returned without asking the dispatcher. A null or "" value
    // falls through to a fresh lookup, and that lookup is repeated on every call until it yields
    // something non-empty.
    if (runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;

    try {
      // data is a one-element array passed to getLicense; this method does not read it afterwards.
      int[] data = new int[1];
      // A thrown Exception is swallowed and leaves runtimeLicense unchanged. A
      // NoClassDefFoundError from classForName is an Error, so it is not caught here.
      runtimeLicense=
        EvnoTo.Dispatcher.getLicense(41,(ownClass ==
           null ? (ownClass = classForName("elvovo.Filemailers")) : ownClass),data);
    } catch (Exception e) {}

    // Callers never get null: if the lookup failed or returned null, the result is "".
    return runtimeLicense == null ? "" : runtimeLicense;
  }

  /**
   * null and "" are ignored and leave the current license in place. "-" is first stored by the
   * length test and then cleared to null by the next line, so a later getRuntimeLicense looks the
   * license up again.
   */
  public void setRuntimeLicense(String rtLic) {
    if (rtLic != null && rtLic.length() > 0) runtimeLicense = rtLic;
    if ("-".equals(rtLic)) runtimeLicense = null;
  }

  /**
   * Filled by setRuntimeLicense or getRuntimeLicense; null means no license is known yet. The
   * action methods pass this field as it stands to checkLicense, not the result of
   * getRuntimeLicense, so a bean whose license was never set or read passes null.
   */
  private String runtimeLicense = null;
  // set once the license has been validated by the first method call
  private boolean licenseChecked = false;

  // Methods

  public void addAttachment(String fileName) throws ElvoVoException {
    try {
      // The check runs once per instance. licenseChecked is set only after checkLicense returns,
      // so if it throws TelteTixException the flag stays false and the next call checks again.
      // Every action method below repeats this guard; property getters and setters never run it.
      if (!licenseChecked) {
        EvnoTo.Dispatcher.checkLicense(41,(ownClass ==
           null ? (ownClass = classForName("elvovo.Filemailers")) : ownClass),runtimeLicense);
        licenseChecked = true;
      }
      engine.toSocksAddress(fileName);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String config(String configurationString) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        EvnoTo.Dispatcher.checkLicense(41,(ownClass ==
           null ? (ownClass = classForName("elvovo.Filemailers")) : ownClass),runtimeLicense);
        licenseChecked = true;
      }
      // The engine's reply for the configuration string is returned unchanged.
      return engine.config(configurationString);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void connect() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        EvnoTo.Dispatcher.checkLicense(41,(ownClass ==
           null ? (ownClass = classForName("elvovo.Filemailers")) : ownClass),runtimeLicense);
        licenseChecked = true;
      }
      engine.sendSocks5Connect();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void disconnect() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        EvnoTo.Dispatcher.checkLicense(41,(ownClass ==
           null ? (ownClass = classForName("elvovo.Filemailers")) : ownClass),runtimeLicense);
        licenseChecked = true;
      }
      engine.disconnect();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void doEvents() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        EvnoTo.Dispatcher.checkLicense(41,(ownClass ==
           null ? (ownClass = classForName("elvovo.Filemailers")) : ownClass),runtimeLicense);
        licenseChecked = true;
      }
      engine.doEvents();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void interrupt() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        EvnoTo.Dispatcher.checkLicense(41,(ownClass ==
           null ? (ownClass = classForName("elvovo.Filemailers")) : ownClass),runtimeLicense);
        licenseChecked = true;
      }
      engine.interrupt();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void processQueue(String queuePath) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        EvnoTo.Dispatcher.checkLicense(41,(ownClass ==
           null ? (ownClass = classForName("elvovo.Filemailers")) : ownClass),runtimeLicense);
        licenseChecked = true;
      }
      engine.sendQueue(queuePath);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String queue(String queuePath) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        EvnoTo.Dispatcher.checkLicense(41,(ownClass ==
           null ? (ownClass = classForName("elvovo.Filemailers")) : ownClass),runtimeLicense);
        licenseChecked = true;
      }
      // Returns the engine's queueMessage result for the given path unchanged.
      return engine.queueMessage(queuePath);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void resetHeaders() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        EvnoTo.Dispatcher.checkLicense(41,(ownClass ==
           null ? (ownClass = classForName("elvovo.Filemailers")) : ownClass),runtimeLicense);
        licenseChecked = true;
      }
      engine.sendSocks5Command();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void send() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        EvnoTo.Dispatcher.checkLicense(41,(ownClass ==
           null ? (ownClass = classForName("elvovo.Filemailers")) : ownClass),runtimeLicense);
        licenseChecked = true;
      }
      engine.ensureSSLProvider();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Although named like a property setter, this carries the license guard like the action methods,
   * and it has no getter.
   */
  public void setMessageStream(java.io.InputStream messageStream) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        EvnoTo.Dispatcher.checkLicense(41,(ownClass ==
           null ? (ownClass = classForName("elvovo.Filemailers")) : ownClass),runtimeLicense);
        licenseChecked = true;
      }
      engine.setInputStream(messageStream);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }


   
  public void writeObject(java.io.ObjectOutputStream oos) throws java.io.IOException {}

  public void readObject(java.io.ObjectInputStream ois) throws java.io.IOException, ClassNotFoundException {}

  /**
   * With no listener the event is dropped. A throwing listener does not unwind into the engine.
   * Its Throwable becomes an TelteTixException with code -1, goes to the listener's error handler,
   * then to engine.reportException. If error itself throws, that escapes and reportException is
   * skipped.
   */
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    // The field is read once into a local, so the null test and every call below use the same
    // listener. These fire methods are not synchronized, unlike add and remove, so another thread
    // may replace the listener while this call runs.
    FilemailersEventListener listener = eventListener;
    if (listener != null) {
      FilemailersConnectionStatusEvent e = new FilemailersConnectionStatusEvent(this);
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.connectionStatus(e);
      } catch (Throwable t) {
        // A listener failure becomes error code -1 with the Throwable's message appended. A
        // Throwable with no message yields the text "External application error: null".
        TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        FilemailersErrorEvent ee = new FilemailersErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        // The listener hears about its own failure through error before the engine is told. Every
        // fire method except fireError repeats this pattern.
        listener.error(ee);
        engine.reportException(ex);
      }
    }
  }

  public void fireEndTransfer(int direction) {
    FilemailersEventListener listener = eventListener;
    if (listener != null) {
      FilemailersEndTransferEvent e = new FilemailersEndTransferEvent(this);
      e.direction = direction;
      try {
        listener.endTransfer(e);
      } catch (Throwable t) {
        TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        FilemailersErrorEvent ee = new FilemailersErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.reportException(ex);
      }
    }
  }

  public void fireError(int errorCode, String description) {
    FilemailersEventListener listener = eventListener;
    if (listener != null) {
      FilemailersErrorEvent e = new FilemailersErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        listener.error(e);
      } catch (Throwable t) {
        // A throwing error handler is not called again with its own failure; the wrapped exception
        // goes straight to engine.reportException, so no second error event is raised.
        TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        engine.reportException(ex);
      }
    }
  }

  public void firePITrail(int direction, String message) {
    FilemailersEventListener listener = eventListener;
    if (listener != null) {
      FilemailersPITrailEvent e = new FilemailersPITrailEvent(this);
      e.direction = direction;
      e.message = message;
      try {
        listener.PITrail(e);
      } catch (Throwable t) {
        TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        FilemailersErrorEvent ee = new FilemailersErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.reportException(ex);
      }
    }
  }

  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    FilemailersEventListener listener = eventListener;
    if (listener != null) {
      FilemailersSSLServerAuthenticationEvent e = new FilemailersSSLServerAuthenticationEvent(this);
      e.certEncoded = certEncoded;
      e.certSubject = certSubject;
      e.certIssuer = certIssuer;
      e.status = status;
      // accept is an in-out flag: element 0 seeds the event, and the event's value is copied back
      // at the end, so the listener's choice reaches the engine's array. With no listener, the
      // array is left as it was.
      e.accept = accept[0];
      try {
        listener.SSLServerAuthentication(e);
      } catch (Throwable t) {
        TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        FilemailersErrorEvent ee = new FilemailersErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.reportException(ex);
      }
      // This runs even after a caught listener failure, copying back whatever e.accept held when
      // the listener threw. Only a throw from listener.error skips it.
      accept[0] = e.accept;
    }
  }

  public void fireSSLStatus(String status) {
    FilemailersEventListener listener = eventListener;
    if (listener != null) {
      FilemailersSSLStatusEvent e = new FilemailersSSLStatusEvent(this);
      e.message = status;
      try {
        listener.SSLStatus(e);
      } catch (Throwable t) {
        TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        FilemailersErrorEvent ee = new FilemailersErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.reportException(ex);
      }
    }
  }

  public void fireStartTransfer(int direction) {
    FilemailersEventListener listener = eventListener;
    if (listener != null) {
      FilemailersStartTransferEvent e = new FilemailersStartTransferEvent(this);
      e.direction = direction;
      try {
        listener.startTransfer(e);
      } catch (Throwable t) {
        TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        FilemailersErrorEvent ee = new FilemailersErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.reportException(ex);
      }
    }
  }

  public void fireTransfer(int direction, long bytesTransferred, int percentDone) {
    FilemailersEventListener listener = eventListener;
    if (listener != null) {
      FilemailersTransferEvent e = new FilemailersTransferEvent(this);
      e.direction = direction;
      e.bytesTransferred = bytesTransferred;
      // bytesTransferred and percentDone are passed on as given; nothing here checks their range.
      e.percentDone = percentDone;
      try {
        listener.transfer(e);
      } catch (Throwable t) {
        TelteTixException ex = new TelteTixException(t, -1, "External application error: " + t.getMessage());
        FilemailersErrorEvent ee = new FilemailersErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.reportException(ex);
      }
    }
  }

  public synchronized void addFilemailersEventListener(FilemailersEventListener l) throws java.util.TooManyListenersException {
    // Replaces any listener already registered rather than adding a second one; the declared
    // TooManyListenersException is not thrown here.
    eventListener = l;
  }

  /**
   * Clears the current listener only if it is the one passed.
   */
  public synchronized void removeFilemailersEventListener(FilemailersEventListener l) {
    // Compares by reference, so a different listener object that merely equals the current one
    // does not remove it.
    if (eventListener == l)
      eventListener = null;
  }

  // Internal Support

  public static Class classForName(String className) {
    // Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the inline
    // lazy ownClass expressions need no catch. Only the message is carried over, not the exception
    // as a cause.
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
