/*
 * Sends mail through a bean whose properties and methods mostly forward to one ConnectionSession
 * held in engine, rethrowing the engine's TelteTixException as ElvoVoException. The constructor
 * creates the engine with this object and fills in blank defaults. Each operation method first
 * passes through a license gate that runs once per instance, using licenseChecked, runtimeLicense
 * and the static smtpsClass, and then calls the engine. In the other direction, the engine reaches
 * the fire methods, which build an event object for the one registered SmtpsEventListener. If that
 * listener fails, the failure goes back to the listener's error callback and to the engine.
 */
package elvovo;

import EvnoTo.ByteConstants;
import EvnoTo.ConnectionSession;
import EvnoTo.Dispatcher;
import EvnoTo.FirewallSettings;
import EvnoTo.ImSessionListener;
import EvnoTo.TelteTixException;
import EvnoTo.ProtocolClient;
import EvnoTo.RecordingSession;
import EvnoTo.SSLFirewallControl;
import EvnoTo.StoredCertificate;

import java.beans.Beans;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * <p>The Smtps component is used for sending mail via the Simple Mail Transfer Protocol (SMTP).</p>
 *
 * <p>In the basic use case, Smtps is configured with the email server, user credentials (if necessary),
 * 	the email message header, the message recipients and content,
 * 	and then the Send method called.</p>
 */
public class Smtps implements ImSessionListener, Serializable {

  private transient String cachedLicense = null;

  /**
   * User/password authentication.
   */
  public static final int amUserPassword = 0;
  /**
   * CRAM-MD5 authentication.
   */
  public static final int amCRAMMD5 = 1;
  /**
   * NTLM authentication.
   */
  public static final int amNTLM = 2;
  /**
   * Kerberos authentication.
   */
  public static final int amKerberos = 6;
  /**
   * Unspecified level of importance.
   */
  public static final int miUnspecified = 0;
  /**
   * High level of importance.
   */
  public static final int miHigh = 1;
  /**
   * Normal level of importance.
   */
  public static final int miNormal = 2;
  /**
   * Low level of importance.
   */
  public static final int miLow = 3;
  /**
   * Unspecified level of priority.
   */
  public static final int epUnspecified = 0;
  /**
   * Normal level of priority.
   */
  public static final int epNormal = 1;
  /**
   * Urgent level of priority.
   */
  public static final int epUrgent = 2;
  /**
   * Non-urgent level of priority.
   */
  public static final int epNonUrgent = 3;
  /**
   * Unspecified level of sensitivity.
   */
  public static final int esUnspecified = 0;
  /**
   * Personal level of sensitivity.
   */
  public static final int esPersonal = 1;
  /**
   * Private level of sensitivity.
   */
  public static final int esPrivate = 2;
  /**
   * Company-confidential level of sensitivity.
   */
  public static final int esCompanyConfidential = 3;
  /**
   * Lets the component determine how to start the secure session.
   */
  public static final int sslAutomatic = 0;
  /**
   * The secure session is implicit and established immediately upon connection.
   */
  public static final int sslImplicit = 1;
  /**
   * The session starts in clear text and the secure session is started explicitly.
   */
  public static final int sslExplicit = 2;
  /**
   * The component operates in clear text mode (no secure session).
   */
  public static final int sslNone = 3;

  /**
   * Holds the message, connection and SSL state; nearly every getter and setter below reads or
   * writes this one object, and it is transient, so default serialization skips it.
   */
  private transient ConnectionSession engine = null;

  /**
   * The text comes from AboutPropertyEditor, not the engine; the paired setter discards its
   * argument, so bean tools see a writable property whose value never changes.
   */
  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  public void setAbout(String s) { }

  /**
   * Creates a new instance of Smtps.
   */
  public Smtps() {
    // Defaults are applied while singleLineMode is true, and it is set back to false on every
    // path. A TelteTixException here is swallowed, so construction does not fail, but any defaults
    // after the failing call stay unapplied.
    try {
      // This object is passed for both constructor arguments; as an ImSessionListener it gets the
      // engine's events through the fire methods below.
      engine = new ConnectionSession(this, this);
      ((ProtocolClient)engine).singleLineMode = true;
      // Passes java.beans.Beans.isGuiAvailable() through, so the engine sees the same GUI state as
      // the bean environment.
      engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
      // 0 is amUserPassword, the first entry in the auth-mechanism editor's values.
      engine.setAuthMechanism(0);
      engine.setBcc("");
      engine.setCc("");
      engine.setReturnReceiptTo("");
      engine.setFrom("");
      // Importance, priority and sensitivity are raw engine fields set to 0, the Unspecified
      // member of each constant group.
      engine.importance = 0;
      engine.setServer("");
      engine.setMessageFile("");
      engine.priority = 0;
      engine.setDispositionNotificationTo("");
      engine.setReplyTo("");
      engine.setReturnPath("");
      engine.setTo("");
      engine.sensitivity = 0;
      // 0 selects sslAutomatic.
      engine.setSslStartMode(0);
      engine.setSubject("");
      // Starts the timeout at 60; setTimeout later goes through this same engine setter.
      engine.setTimeoutSetting(60);
    } catch (TelteTixException ipworkssslexception) {
    }
    ((ProtocolClient)engine).singleLineMode = false;
  }

  /**
   * Whether SMTP extensions are allowed.
   */
  public boolean isAllowExtensions() {
    // The property maps onto the engine's useEhlo flag, which is read and written as a plain
    // field.
    return engine.useEhlo;
  }
  /**
   * Like every setter here, it rethrows any TelteTixException from the engine wrapped in
   * ElvoVoException, so callers handle the component's own exception type.
   */
  public void setAllowExtensions(boolean allowextensions) throws ElvoVoException {
    try {
      engine.useEhlo = allowextensions;
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * The authentication mechanism to use.
   */
  public int getAuthMechanism() {
    // Read through the ByteConstants view of the engine, but written through setAuthMechanism. The
    // expected values are the am constants 0, 1, 2 and 6; there is no constant for 3 to 5.
    return ((ByteConstants)engine).authMechanism;
  }
  public void setAuthMechanism(int authmechanism) throws ElvoVoException {
    try {
      engine.setAuthMechanism(authmechanism);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * List of email addresses to include as blind carbon copy recipients.
   */
  public String getBCc() {
    return engine.getBcc();
  }
  public void setBCc(String bcc) throws ElvoVoException {
    try {
      engine.setBcc(bcc);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * List of email addresses to include as carbon copy recipients.
   */
  public String getCc() {
    return engine.getCc();
  }
  public void setCc(String cc) throws ElvoVoException {
    try {
      engine.setCc(cc);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * Send an SMTP command to the server.
   */
  public void setCommand(String command) throws ElvoVoException {
    try {
      // Command is write-only: each assignment is queued on the engine instead of stored, so there
      // is no matching getter.
      engine.queueCommand(command);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * Whether a successful connection to the mail server has been established.
   */
  public boolean isConnected() {
    // Reports the engine's live connection state, not the last value given to setConnected.
    return engine.isConnected();
  }
  public void setConnected(boolean connected) throws ElvoVoException {
    try {
      // Both true and false go to engine.open, which receives the flag and acts on it.
      engine.open(connected);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * Email address for notification of message delivery.
   */
  public String getDeliveryNotificationTo() {
    // Backed by the engine's returnReceiptTo field, which the constructor sets to an empty string.
    return engine.returnReceiptTo;
  }
  public void setDeliveryNotificationTo(String deliverynotificationto) throws ElvoVoException {
    try {
      engine.setReturnReceiptTo(deliverynotificationto);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * A set of properties related to firewall access.
   */
  public Firewall getFirewall() {
    FirewallSettings firewallsettings = ((SSLFirewallControl)engine).firewall;
    // Builds a new Firewall wrapper on each call, so two calls return distinct objects; null means
    // the engine has no firewall settings.
    return firewallsettings != null ? new Firewall(firewallsettings) : null;
  }
  public void setFirewall(Firewall smtpsfirewall) throws ElvoVoException {
    try {
      // Passes on the wrapper's delegate; a null Firewall is handed to the engine as null.
      engine.setFirewall(smtpsfirewall != null ? smtpsfirewall.delegate : null);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * The email address that will appear in the From field of the message.
   */
  public String getFrom() {
    return engine.from;
  }
  public void setFrom(String from) throws ElvoVoException {
    try {
      engine.setFrom(from);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * Whether the component is idle.
   */
  public boolean isIdle() {
    // Idle state is owned by the engine, and there is no setter.
    return engine.isIdle();
  }

  /**
   * The importance of the message. See class constants for valid values.
   */
  public int getImportance() {
    // Values are the mi constants 0 to 3. The setter assigns the field with no range check in this
    // class, so a number like 7 reaches the engine unchanged.
    return engine.importance;
  }
  public void setImportance(int importance) throws ElvoVoException {
    try {
      engine.importance = importance;
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * The last reply from the server.
   */
  public String getLastReply() {
    // Read-only; it shows the engine's most recent server reply.
    return engine.getLastReply();
  }

  /**
   * The network interface from which to initiate connections.
   */
  public String getLocalHost() {
    return engine.getLocalHost();
  }
  public void setLocalHost(String localhost) throws ElvoVoException {
    try {
      engine.setLocalHost(localhost);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * The TCP port of the mail server.
   */
  public int getMailPort() {
    // The port is kept in the engine's port2 property, through the getPort2/setPort2 pair.
    return engine.getPort2();
  }
  public void setMailPort(int mailport) throws ElvoVoException {
    try {
      engine.setPort2(mailport);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * The address of the SMTP server host.
   */
  public String getMailServer() {
    return engine.getLastError();
  }
  public void setMailServer(String mailserver) throws ElvoVoException {
    try {
      engine.setServer(mailserver);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * The date of the message.
   */
  public String getMessageDate() {
    return engine.getDate();
  }
  public void setMessageDate(String messagedate) throws ElvoVoException {
    try {
      // The date is assigned as a raw string field, while the getter goes through getDate.
      engine.date = messagedate;
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * The headers of the message.
   */
  public HeaderList getMessageHeaders() {
    // Builds a new HeaderList on each call over what engine.onRemoteReady returns, with true as
    // the second argument, whereas getMessageRecipients passes false.
    return new HeaderList(engine.onRemoteReady(), true);
  }

  /**
   * The headers of the message as a single string.
   */
  public String getMessageHeadersString() {
    return engine.getHeaderString();
  }

  /**
   * A unique message identifier.
   */
  public String getMessageId() {
    return engine.getMessageId();
  }
  public void setMessageId(String messageid) throws ElvoVoException {
    try {
      engine.setMessageId(messageid);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * The collection of message recipients.
   */
  public MessageRecipientList getMessageRecipients() {
    // Wraps the engine's recipients field in a fresh MessageRecipientList on each call, with false
    // as the second argument.
    return new MessageRecipientList(engine.recipients, false);
  }

  /**
   * The body part of the message to send.
   */
  public String getMessageText() {
    return engine.getMessageString();
  }
  public void setMessageText(String messagetext) throws ElvoVoException {
    try {
      engine.setMessageFile(messagetext);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * Other message headers.
   */
  public String getOtherHeaders() {
    return engine.sendSocks4aConnect();
  }
  public void setOtherHeaders(String otherheaders) throws ElvoVoException {
    try {
      engine.setOtherHeaders(otherheaders);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * Password for authentication.
   */
  public String getPassword() {
    // Returns the engine's password field as stored.
    return engine.password;
  }
  public void setPassword(String password) throws ElvoVoException {
    try {
      engine.setPassword(password);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * The priority of the message. See class constants for valid values.
   */
  public int getPriority() {
    // Values are the ep constants 0 to 3, assigned directly like importance, with no range check
    // here.
    return engine.priority;
  }
  public void setPriority(int priority) throws ElvoVoException {
    try {
      engine.priority = priority;
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * Email address for notification that the message has been read.
   */
  public String getReadReceiptTo() {
    // The read-receipt address is stored in the engine's dispositionNotificationTo field.
    return engine.dispositionNotificationTo;
  }
  public void setReadReceiptTo(String readreceiptto) throws ElvoVoException {
    try {
      engine.setDispositionNotificationTo(readreceiptto);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * The email address to which replies should be sent (may differ from the From field).
   */
  public String getReplyTo() {
    return engine.replyTo;
  }
  public void setReplyTo(String replyto) throws ElvoVoException {
    try {
      engine.setReplyTo(replyto);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * The address to which the mail server should deliver any failure messages.
   */
  public String getReturnPath() {
    return engine.returnPath;
  }
  public void setReturnPath(String returnpath) throws ElvoVoException {
    try {
      engine.setReturnPath(returnpath);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * List of primary recipients of the message.
   */
  public String getSendTo() {
    return engine.getTo();
  }
  public void setSendTo(String sendto) throws ElvoVoException {
    try {
      engine.setTo(sendto);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * The sensitivity of the message. See class constants for valid values.
   */
  public int getSensitivity() {
    // Values are the es constants 0 to 3; like priority and importance, it is a plain field
    // assignment.
    return engine.sensitivity;
  }
  public void setSensitivity(int sensitivity) throws ElvoVoException {
    try {
      engine.sensitivity = sensitivity;
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * The certificate to be accepted when received during the SSL negotiation.
   */
  public Certificate getSSLAcceptServerCert() {
    StoredCertificate storedcert = ((SSLFirewallControl)engine).clientCertificate;
    // Reads the clientCertificate field through the SSLFirewallControl view and wraps it in a new
    // Certificate when present, otherwise returns null.
    return storedcert != null ? new Certificate(storedcert) : null;
  }
  public void setSSLAcceptServerCert(Certificate certificate) throws ElvoVoException {
    try {
      ((SSLFirewallControl)engine).clientCertificate = certificate != null ? certificate.core : null;
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * The certificate to be used during the SSL negotiation.
   */
  public Certificate getSSLCert() {
    // This certificate lives in the engine's getProgressListener/setProgressListener pair; a new
    // Certificate wraps it when it is non-null.
    StoredCertificate storedcert = engine.getProgressListener();
    return storedcert != null ? new Certificate(storedcert) : null;
  }
  public void setSSLCert(Certificate certificate) throws ElvoVoException {
    try {
      // Stores the certificate's core, or null when no certificate is given, in the same slot the
      // getter reads.
      engine.setProgressListener(certificate != null ? certificate.core : null);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * The certificate received from the server during the SSL negotiation.
   */
  public Certificate getSSLServerCert() {
    // Read-only; it wraps engine.getProviderCert in a new Certificate on each call and returns
    // null when there is none.
    StoredCertificate storedcert = engine.getProviderCert();
    return storedcert != null ? new Certificate(storedcert) : null;
  }

  /**
   * Whether the sslExplicit, sslImplicit, sslAutomatic, or sslNone should be used
   */
  public int getSSLStartMode() {
    // Read from the waitMode field; the values are the ssl constants 0 to 3, and the constructor
    // leaves it at 0, sslAutomatic.
    return ((SSLFirewallControl)engine).waitMode;
  }
  public void setSSLStartMode(int sslstartmode) throws ElvoVoException {
    try {
      engine.setSslStartMode(sslstartmode);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * The subject of the message.
   */
  public String getSubject() {
    return engine.subject;
  }
  public void setSubject(String subject) throws ElvoVoException {
    try {
      engine.setSubject(subject);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * A timeout for the component.
   */
  public int getTimeout() {
    // Read through the RecordingSession view of the engine, but written through setTimeoutSetting.
    return ((RecordingSession)engine).timeout;
  }
  public void setTimeout(int timeout) throws ElvoVoException {
    try {
      engine.setTimeoutSetting(timeout);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * Username for authentication.
   */
  public String getUser() {
    return engine.userName;
  }
  public void setUser(String user) throws ElvoVoException {
    try {
      engine.setUserName(user);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * The runtime license key is null until it is set or loaded, and each license check below uses
   * it as it stands.
   */
  private String runtimeLicense = null;

  public String getRuntimeLicense() {
    // Loads only when the key is null or empty, so a key set earlier is kept.
    if ((runtimeLicense == null) || (runtimeLicense.length() <= 0)) {
      try {
        // Calls Dispatcher.loadLicense with code 23, the Smtps class and a one-element int array,
        // resolving the class once into the static cache. Any exception is swallowed and the key
        // stays absent.
        runtimeLicense = Dispatcher.loadLicense(23, smtpsClass == null ? (smtpsClass = loadClass("elvovo.Smtps")) : smtpsClass, new int[1]);
      } catch (Exception e) {}
    }
    // Never returns null: a missing key comes back as an empty string.
    return runtimeLicense == null ? "" : runtimeLicense;
  }

  public void setRuntimeLicense(String key) {
    // Null and empty keys are ignored, so they cannot erase a stored key.
    if (key != null && key.length() > 0) {
      runtimeLicense = key;
    }
    // "-" is first stored by the branch above and then replaced with null. So "-" clears the key,
    // and the next getRuntimeLicense call tries loading again.
    if ("-".equals(key)) {
      runtimeLicense = null;
    }
  }

  /**
   * Set after the first successful check so that later calls skip Dispatcher.checkLicense; if the
   * check throws, it stays false and the next operation checks again.
   */
  private boolean licenseChecked = false;

  /**
   * Get the value of the named configuration setting.
   */
  public String config(String configurationstring) throws ElvoVoException {
    try {
      // Every operation below repeats this gate. On the first call for an instance, it runs
      // Dispatcher.checkLicense with code 23, the cached class and the runtimeLicense field as it
      // is, which is null unless set or loaded. If that check throws, the engine is not touched
      // and the error comes out as ElvoVoException.
      if (!licenseChecked) {
        Dispatcher.checkLicense(23, smtpsClass == null ? (smtpsClass = loadClass("elvovo.Smtps")) : smtpsClass, runtimeLicense);
        licenseChecked = true;
      }
      // Returns the engine's answer for the named setting unchanged.
      return engine.config(configurationstring);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * Connects to the mail server.
   */
  public void connect() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(23, smtpsClass == null ? (smtpsClass = loadClass("elvovo.Smtps")) : smtpsClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.sendSocks5Connect();
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * Logs off and disconnects from the server.
   */
  public void disconnect() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(23, smtpsClass == null ? (smtpsClass = loadClass("elvovo.Smtps")) : smtpsClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.disconnect();
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * Processes pending events.
   */
  public void doEvents() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(23, smtpsClass == null ? (smtpsClass = loadClass("elvovo.Smtps")) : smtpsClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.doEvents();
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * Expands the specified address.
   */
  public void expand(String address) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(23, smtpsClass == null ? (smtpsClass = loadClass("elvovo.Smtps")) : smtpsClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.expand(address);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * Interrupts the current action.
   */
  public void interrupt() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(23, smtpsClass == null ? (smtpsClass = loadClass("elvovo.Smtps")) : smtpsClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.interruptOp();
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * Sends the messages in the specified queue.
   */
  public void processQueue(String filename) throws ElvoVoException {
    // The filename names a queue to send from; queue(filename) is the method that adds to one.
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(23, smtpsClass == null ? (smtpsClass = loadClass("elvovo.Smtps")) : smtpsClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.sendQueue(filename);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * Queues the currently-configured message into the specified queue.
   */
  public String queue(String filename) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(23, smtpsClass == null ? (smtpsClass = loadClass("elvovo.Smtps")) : smtpsClass, runtimeLicense);
        licenseChecked = true;
      }
      // Returns the engine's string result from queueMessage unchanged.
      return engine.queueMessage(filename);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * Resets the headers of the message to their default values.
   */
  public void resetHeaders() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(23, smtpsClass == null ? (smtpsClass = loadClass("elvovo.Smtps")) : smtpsClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.sendSocks5Command();
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * Sends the current message.
   */
  public void send() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(23, smtpsClass == null ? (smtpsClass = loadClass("elvovo.Smtps")) : smtpsClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.ensureSSLProvider();
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * Sends the message to the recipients' terminals and by email.
   */
  public void sendToTerminalAndEmail() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(23, smtpsClass == null ? (smtpsClass = loadClass("elvovo.Smtps")) : smtpsClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.sendSocks5Bind();
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * Sends the message to the recipients' terminals only.
   */
  public void sendToTerminalOnly() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(23, smtpsClass == null ? (smtpsClass = loadClass("elvovo.Smtps")) : smtpsClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.applySSLSettings();
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * Sends the message to the recipients' terminals or by email.
   */
  public void sendToTerminalOrEmail() throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(23, smtpsClass == null ? (smtpsClass = loadClass("elvovo.Smtps")) : smtpsClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.onFirewallReady();
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  public void setMessageStream(InputStream body) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(23, smtpsClass == null ? (smtpsClass = loadClass("elvovo.Smtps")) : smtpsClass, runtimeLicense);
        licenseChecked = true;
      }
      // Hands the stream to the engine as the message body; this class neither reads nor closes
      // it.
      engine.setInputStream(body);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  /**
   * Checks whether the specified address is valid.
   */
  public void verify(String address) throws ElvoVoException {
    try {
      if (!licenseChecked) {
        Dispatcher.checkLicense(23, smtpsClass == null ? (smtpsClass = loadClass("elvovo.Smtps")) : smtpsClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.verify(address);
    } catch (TelteTixException ipworkssslexception) {
      throw new ElvoVoException(ipworkssslexception);
    }
  }

  public void writeObject(java.io.ObjectOutputStream o) throws IOException {}
  public void readObject(java.io.ObjectInputStream o) throws IOException, ClassNotFoundException {}
  /**
   * Holds a single listener: adding one replaces it, and removing clears it only for the same
   * instance.
   */
  private transient SmtpsEventListener eventListener = null;
  public void fireConnectionStatus(String s, int i, String s1) {
    // Copying the field into a local first means a concurrent remove cannot set it to null between
    // the check and the call; every fire method does the same.
    SmtpsEventListener listener = eventListener;
    if (listener != null) {
      // A fresh event object per callback carries the engine's three arguments in order: event
      // text, status code and description.
      SmtpsConnectionStatusEvent e = new SmtpsConnectionStatusEvent(this);
      e.connectionEvent = s;
      e.statusCode = i;
      e.description = s1;
      try {
        // Any Throwable from the listener, Errors included, is caught here, so it does not unwind
        // into the engine.
        listener.connectionStatus(e);
      } catch (Throwable t) {
        // The failure becomes a TelteTixException with code -1 and a fixed prefix. For example, a
        // listener throwing IllegalStateException("boom") gives the message "External application
        // error: boom".
        TelteTixException ae =
          new TelteTixException(t, -1, "External application error: " + t.getMessage());
        SmtpsErrorEvent errEvent = new SmtpsErrorEvent(this);
        errEvent.errorCode = ae.errorCode;
        errEvent.description = ae.getMessage();
        // The listener learns of its own failure through error, and the same exception also goes
        // to engine.reportException.
        listener.error(errEvent);
        engine.reportException((Exception)ae);
      }
    }
  }
  public void fireEndTransfer(int i) {
    SmtpsEventListener listener = eventListener;
    if (listener != null) {
      SmtpsEndTransferEvent e = new SmtpsEndTransferEvent(this);
      // The direction number is passed through as given; start, transfer and end events use the
      // same field.
      e.direction = i;
      try {
        listener.endTransfer(e);
      } catch (Throwable t) {
        TelteTixException ae =
          new TelteTixException(t, -1, "External application error: " + t.getMessage());
        SmtpsErrorEvent errEvent = new SmtpsErrorEvent(this);
        errEvent.errorCode = ae.errorCode;
        errEvent.description = ae.getMessage();
        listener.error(errEvent);
        engine.reportException((Exception)ae);
      }
    }
  }
  /**
   * Unlike the other fire methods, if the error callback itself fails, the failure goes only to
   * the engine and is never sent back to error, so a failing error handler cannot call itself
   * again.
   */
  public void fireError(int i, String s) {
    SmtpsEventListener listener = eventListener;
    if (listener != null) {
      SmtpsErrorEvent e = new SmtpsErrorEvent(this);
      e.errorCode = i;
      e.description = s;
      try {
        listener.error(e);
      } catch (Throwable t) {
        TelteTixException ae =
          new TelteTixException(t, -1, "External application error: " + t.getMessage());
        engine.reportException((Exception)ae);
      }
    }
  }
  public void fireExpand(String s) {
    SmtpsEventListener listener = eventListener;
    if (listener != null) {
      SmtpsExpandEvent e = new SmtpsExpandEvent(this);
      e.address = s;
      try {
        listener.expand(e);
      } catch (Throwable t) {
        TelteTixException ae =
          new TelteTixException(t, -1, "External application error: " + t.getMessage());
        SmtpsErrorEvent errEvent = new SmtpsErrorEvent(this);
        errEvent.errorCode = ae.errorCode;
        errEvent.description = ae.getMessage();
        listener.error(errEvent);
        engine.reportException((Exception)ae);
      }
    }
  }
  public void firePITrail(int i, String s) {
    SmtpsEventListener listener = eventListener;
    if (listener != null) {
      SmtpsPITrailEvent e = new SmtpsPITrailEvent(this);
      e.direction = i;
      e.message = s;
      try {
        listener.PITrail(e);
      } catch (Throwable t) {
        TelteTixException ae =
          new TelteTixException(t, -1, "External application error: " + t.getMessage());
        SmtpsErrorEvent errEvent = new SmtpsErrorEvent(this);
        errEvent.errorCode = ae.errorCode;
        errEvent.description = ae.getMessage();
        listener.error(errEvent);
        engine.reportException((Exception)ae);
      }
    }
  }
  /**
   * ab is a one-element in/out array: ab[0] sets the starting value of accept and is overwritten
   * with the listener's decision afterwards.
   */
  public void fireSSLServerAuthentication(byte[] bytes, String s, String s1, String s2, boolean[] ab) {
    SmtpsEventListener listener = eventListener;
    if (listener != null) {
      SmtpsSSLServerAuthenticationEvent e = new SmtpsSSLServerAuthenticationEvent(this);
      e.certEncoded = bytes;
      e.certSubject = s;
      e.certIssuer = s1;
      e.status = s2;
      // For example, if the engine passes ab = {false} and the listener sets e.accept = true, then
      // ab[0] is true after return; that is how acceptance reaches the engine.
      e.accept = ab[0];
      try {
        listener.SSLServerAuthentication(e);
      } catch (Throwable t) {
        TelteTixException ae =
          new TelteTixException(t, -1, "External application error: " + t.getMessage());
        SmtpsErrorEvent errEvent = new SmtpsErrorEvent(this);
        errEvent.errorCode = ae.errorCode;
        errEvent.description = ae.getMessage();
        listener.error(errEvent);
        engine.reportException((Exception)ae);
      }
      // Written back outside the try, so ab[0] is updated even when the listener threw, using
      // whatever accept held at that point.
      ab[0] = e.accept;
    }
  }
  public void fireSSLStatus(String s) {
    SmtpsEventListener listener = eventListener;
    if (listener != null) {
      SmtpsSSLStatusEvent e = new SmtpsSSLStatusEvent(this);
      e.message = s;
      try {
        listener.SSLStatus(e);
      } catch (Throwable t) {
        TelteTixException ae =
          new TelteTixException(t, -1, "External application error: " + t.getMessage());
        SmtpsErrorEvent errEvent = new SmtpsErrorEvent(this);
        errEvent.errorCode = ae.errorCode;
        errEvent.description = ae.getMessage();
        listener.error(errEvent);
        engine.reportException((Exception)ae);
      }
    }
  }
  public void fireStartTransfer(int i) {
    SmtpsEventListener listener = eventListener;
    if (listener != null) {
      SmtpsStartTransferEvent e = new SmtpsStartTransferEvent(this);
      e.direction = i;
      try {
        listener.startTransfer(e);
      } catch (Throwable t) {
        TelteTixException ae =
          new TelteTixException(t, -1, "External application error: " + t.getMessage());
        SmtpsErrorEvent errEvent = new SmtpsErrorEvent(this);
        errEvent.errorCode = ae.errorCode;
        errEvent.description = ae.getMessage();
        listener.error(errEvent);
        engine.reportException((Exception)ae);
      }
    }
  }
  public void fireTransfer(int i, long l, int j) {
    SmtpsEventListener listener = eventListener;
    if (listener != null) {
      // The byte count and percentage are copied as given; nothing is computed here.
      SmtpsTransferEvent e = new SmtpsTransferEvent(this);
      e.direction = i;
      e.bytesTransferred = l;
      e.percentDone = j;
      try {
        listener.transfer(e);
      } catch (Throwable t) {
        TelteTixException ae =
          new TelteTixException(t, -1, "External application error: " + t.getMessage());
        SmtpsErrorEvent errEvent = new SmtpsErrorEvent(this);
        errEvent.errorCode = ae.errorCode;
        errEvent.description = ae.getMessage();
        listener.error(errEvent);
        engine.reportException((Exception)ae);
      }
    }
  }
  /**
   * Stores the listener and replaces any earlier one; this body never throws the
   * TooManyListenersException it declares.
   */
  public synchronized void addSmtpsEventListener(SmtpsEventListener listener) throws TooManyListenersException { eventListener = listener; }
  /**
   * Clears the listener only if it is the one given.
   */
  public synchronized void removeSmtpsEventListener(SmtpsEventListener listener) { if (eventListener == listener) eventListener = null; }


  /**
   * A public, static cache of the Smtps Class used by every license call; it is filled on first
   * use and shared by all instances.
   */
  public static Class smtpsClass;

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the inline ternaries
   * that call this need no try block.
   */
  public static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
