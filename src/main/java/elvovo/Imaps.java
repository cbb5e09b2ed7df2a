/*
 * Exposes an IMAP client core through bean properties, operations and events. The constructor
 * builds one ImapClient, passing this instance as both its IMAP and SSL event listener, and fills
 * in defaults while the core's initializing flag is set. Property accessors either read core
 * fields directly or call core setters, and they rethrow TelteTixException as ElvoVoException.
 * Each operation first runs a license check once per instance and then delegates. The core reports
 * activity by calling the fire methods, which pack their arguments into an event object for the
 * single registered ImapsEventListener.
 */
package elvovo;

import EvnoTo.StoredCertificate;
import EvnoTo.Dispatcher;
import EvnoTo.ImapEventListener;
import EvnoTo.SslEventListener;
import EvnoTo.ImapClient;
import EvnoTo.TelteTixException;
import EvnoTo.ProtocolClient;
import EvnoTo.SSLFirewallControl;
import EvnoTo.Asn1Object;
import EvnoTo.ByteConstants;
import EvnoTo.FirewallSettings;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Bean that wraps a ImapClient core. Accessors and methods forward to the core, and a core
 * TelteTixException is rethrown as ElvoVoException. The instance passes itself to the core as
 * its event sink, so the core calls the fire methods below.
 */
public class Imaps implements ImapEventListener, SslEventListener, Serializable {

  private transient String cachedText = null;

  /* Constants */

  public static final int amUserPassword = 0;
  /**
   * Codes for setAuthMechanism. The constructor passes 0, which matches amUserPassword, and the
   * numbering skips 3.
   */
  public static final int amCRAMMD5 = 1;
  public static final int amNTLM = 2;
  public static final int amSASLPlain = 4;
  public static final int amSASLDigestMD5 = 5;
  public static final int amKerberos = 6;

  /**
   * Codes for setSSLStartMode. The constructor passes 0, which matches sslAutomatic.
   */
  public static final int sslAutomatic = 0;
  public static final int sslImplicit = 1;
  public static final int sslExplicit = 2;
  public static final int sslNone = 3;

  /**
   * Created once in the constructor and not reassigned anywhere in this class. Every accessor,
   * operation and fire method dereferences it.
   */
  private transient ImapClient imapClient = null;

  /**
   * A single listener slot. Add fills it, remove clears it, and each fire method copies it into a
   * local before use.
   */
  private transient ImapsEventListener eventListener = null;

  /* Constructors */

  public String getAbout() { return AboutPropertyEditor.getAboutText(); }

  /**
   * The argument is ignored, so getAbout always returns AboutPropertyEditor's text whatever a bean
   * editor tries to store.
   */
  public void setAbout(String about) { }


  /**
   * Any TelteTixException thrown while the defaults are applied is swallowed, so construction
   * never fails on them. The initializing flag is reset after the try block, so it is cleared even
   * when a setter throws partway through.
   */
  public Imaps() {
    try {
      // This instance fills both listener roles, so core callbacks for IMAP and SSL events arrive
      // at the fire methods below.
      imapClient = new ImapClient(this, this);

      ((ByteConstants)imapClient).initializing = true;
      // java.beans.Beans reports whether a GUI can be used, which lets the core tell a design-time
      // host from a headless runtime.
      imapClient.setGuiAvailable(java.beans.Beans.isGuiAvailable());

      // Defaults are auth code 0, MIME fetching off, empty strings for output path, server,
      // message set, password, sort criteria and user, mailbox "Inbox", SSL start mode 0 and
      // timeout 60. No unit for the timeout is stated here.
      imapClient.setAuthMechanism(0);
      imapClient.fetchMime = false;
      imapClient.outputFilePath = "";
      imapClient.setMailbox("Inbox");
      imapClient.setMailServer("");
      imapClient.setMessageSet("");
      imapClient.setPassword("");
      imapClient.setSortCriteria("");
      imapClient.setSSLStartMode(0);
      imapClient.setTimeout(60);
      imapClient.setUser("");
    } catch (TelteTixException e) { }
    ((ByteConstants)imapClient).initializing = false;
  }

  /* Field Accessors */

  public int getAuthMechanism() {
    // Reads the field through the ProtocolClient view instead of calling a getter, so it returns
    // whatever value the core last stored.
    return ((ProtocolClient)imapClient).authMechanism;
  }

  /**
   * The core's setter decides which codes it accepts. Its failure reaches the caller as
   * ElvoVoException with the original exception wrapped.
   */
  public void setAuthMechanism(int authMechanism)
      throws ElvoVoException {
    try {
      imapClient.setAuthMechanism(authMechanism);
    } catch(TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * AutoDecodeParts is backed by the core's fetchMime flag, which the constructor sets to false.
   */
  public boolean isAutoDecodeParts() {
    return imapClient.fetchMime;
  }

  /**
   * This is a plain field write with no core validation, so nothing here can throw despite the
   * declared exception.
   */
  public void setAutoDecodeParts(boolean autoDecodeParts)
      throws ElvoVoException {
    imapClient.fetchMime = autoDecodeParts;
  }

  /**
   * This property can only be written. Each set sends the given command right away through
   * sendCommand, and no getter exists.
   */
  public void setCommand(String command)
      throws ElvoVoException {
    try {
      imapClient.sendCommand(command);
    } catch(TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public boolean isConnected() {
    return imapClient.isConnected();
  }

  /**
   * Connection state can be changed here as a property, or through connect and disconnect. Only
   * the operations run the license check.
   */
  public void setConnected(boolean connected)
      throws ElvoVoException {
    try {
      imapClient.setConnected(connected);
    } catch(TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * EndByte and StartByte map to the core's partEnd and partStart. They are written with no range
   * or ordering check.
   */
  public int getEndByte() {
    return imapClient.partEnd;
  }

  public void setEndByte(int endByte)
      throws ElvoVoException {
    imapClient.partEnd = endByte;
  }

  /**
   * Builds a new Firewall wrapper on each call and returns null when the core holds no settings.
   */
  public Firewall getFirewall() {
    FirewallSettings coreObj = ((SSLFirewallControl)imapClient).firewall;
    return (coreObj != null) ? new Firewall(coreObj) : null;
  }

  /**
   * Hands the wrapper's delegate to the core. Passing null clears the firewall settings.
   */
  public void setFirewall(Firewall firewall)
      throws ElvoVoException {
    try {
      imapClient.setFirewall((firewall != null) ? firewall.delegate : null);
    } catch(TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public boolean isIdle() {
    return imapClient.isIdle();
  }

  /**
   * Returns the core's response field, the text of the last server reply it stored.
   */
  public String getLastReply() {
    return imapClient.response;
  }

  public String getLocalFile() {
    return imapClient.outputFilePath;
  }

  /**
   * A null path is stored as an empty string, so the core's output path is never null. This
   * matches the constructor default of "".
   */
  public void setLocalFile(String localFile)
      throws ElvoVoException {
    try {
      imapClient.outputFilePath = localFile == null ? "" : localFile;
    } catch(TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getLocalHost() {
    return imapClient.getLocalHost();
  }

  public void setLocalHost(String localHost)
      throws ElvoVoException {
    try {
      imapClient.setLocalHost(localHost);
    } catch(TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getMailbox() {
    return imapClient.mailbox;
  }

  public void setMailbox(String mailbox)
      throws ElvoVoException {
    try {
      imapClient.setMailbox(mailbox);
    } catch(TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getMailboxFlags() {
    return imapClient.mailboxFlags;
  }

  /**
   * Each call wraps the core's mailboxes in a new MailboxList. The second argument is true here,
   * but false for HeaderList below.
   */
  public MailboxList getMailboxList() {
    return new MailboxList(imapClient.mailboxes, true);
  }

  public int getMailPort() {
    return imapClient.getMailPort();
  }

  public void setMailPort(int mailPort)
      throws ElvoVoException {
    try {
      imapClient.setMailPort(mailPort);
    } catch(TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getMailServer() {
    return imapClient.getMailServer();
  }

  public void setMailServer(String mailServer)
      throws ElvoVoException {
    try {
      imapClient.setMailServer(mailServer);
    } catch(TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Like the other message getters without a setter, this only reads a field the core fills in.
   * Writing to it is not possible through this class.
   */
  public String getMessageContentEncoding() {
    return imapClient.contentTransferEncoding;
  }

  public String getMessageContentType() {
    return imapClient.mimeType;
  }

  public int getMessageCount() {
    return imapClient.messageCount;
  }

  public String getMessageDate() {
    return imapClient.envelopeDate;
  }

  public String getMessageDeliveryTime() {
    return imapClient.internalDate;
  }

  public String getMessageFlags() {
    return imapClient.messageFlags;
  }

  public void setMessageFlags(String messageFlags)
      throws ElvoVoException {
    try {
      imapClient.setMessageFlags(messageFlags);
    } catch(TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getMessageFrom() {
    return imapClient.envelopeFrom;
  }

  /**
   * Wraps the core's headers with false as the second argument, unlike the mailbox, message info,
   * part and recipient lists, which pass true.
   */
  public HeaderList getMessageHeaders() {
    return new HeaderList(imapClient.headers, false);
  }

  public String getMessageHeadersString() {
    return imapClient.getMessageHeadersString();
  }

  public void setMessageHeadersString(String messageHeadersString)
      throws ElvoVoException {
    try {
      imapClient.setMessageHeadersString(messageHeadersString);
    } catch(TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * MessageId is read from the core's uid field. The envelope's own id is returned separately by
   * getMessageNetId.
   */
  public String getMessageId() {
    return imapClient.uid;
  }

  public MessageInfoList getMessageInfo() {
    return new MessageInfoList(imapClient.messageInfos, true);
  }

  public String getMessageInReplyTo() {
    return imapClient.envelopeInReplyTo;
  }

  /**
   * Returns the envelope message id, which differs from the uid that getMessageId returns.
   */
  public String getMessageNetId() {
    return imapClient.envelopeMessageId;
  }

  public MessagePartList getMessageParts() {
    return new MessagePartList(imapClient.messageParts, true);
  }

  public MessageRecipientList getMessageRecipients() {
    return new MessageRecipientList(imapClient.recipients, true);
  }

  public String getMessageReplyTo() {
    return imapClient.envelopeTo;
  }

  public String getMessageSender() {
    return imapClient.envelopeCc;
  }

  public String getMessageSet() {
    return imapClient.messageSet;
  }

  public void setMessageSet(String messageSet)
      throws ElvoVoException {
    try {
      imapClient.setMessageSet(messageSet);
    } catch(TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public int getMessageSize() {
    return imapClient.size;
  }

  public String getMessageSubject() {
    return imapClient.envelopeSubject;
  }

  public String getMessageText() {
    return imapClient.rawMessage;
  }

  /**
   * The setter goes through setRawMessage, while the getter reads the rawMessage field directly.
   */
  public void setMessageText(String messageText)
      throws ElvoVoException {
    try {
      imapClient.setRawMessage(messageText);
    } catch(TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public String getPassword() {
    return imapClient.password;
  }

  /**
   * The core's setPassword decides whether the value is accepted, and a rejection arrives as
   * ElvoVoException.
   */
  public void setPassword(String password)
      throws ElvoVoException {
    try {
      imapClient.setPassword(password);
    } catch(TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public boolean isPeekMode() {
    return imapClient.usePeek;
  }

  /**
   * A plain field write to usePeek with no core validation.
   */
  public void setPeekMode(boolean peekMode)
      throws ElvoVoException {
    imapClient.usePeek = peekMode;
  }

  public int getRecentMessageCount() {
    return imapClient.recentCount;
  }

  public String getSortCriteria() {
    return imapClient.sortCriteria;
  }

  public void setSortCriteria(String sortCriteria)
      throws ElvoVoException {
    try {
      imapClient.setSortCriteria(sortCriteria);
    } catch(TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * The getter and the setter share the clientCertificate field of the SSLFirewallControl view.
   * Null on either side means no certificate, and a new Certificate wrapper is built on each get.
   */
  public Certificate getSSLAcceptServerCert() {
    StoredCertificate coreObj = ((SSLFirewallControl)imapClient).clientCertificate;
    return (coreObj != null) ? new Certificate(coreObj) : null;
  }

  public void setSSLAcceptServerCert(Certificate sslAcceptServerCert)
      throws ElvoVoException {
    ((SSLFirewallControl)imapClient).clientCertificate = (sslAcceptServerCert != null) ? sslAcceptServerCert.core : null;
  }

  /**
   * Read through getProgressListener and written through setProgressListener on the core, so a set
   * followed by a get returns a wrapper around the same core object.
   */
  public Certificate getSSLCert() {
    StoredCertificate coreObj = imapClient.getProgressListener();
    return (coreObj != null) ? new Certificate(coreObj) : null;
  }

  public void setSSLCert(Certificate sslCert)
      throws ElvoVoException {
    try {
      imapClient.setProgressListener((sslCert != null) ? sslCert.core : null);
    } catch(TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Read-only. Returns null when the core has no server certificate.
   */
  public Certificate getSSLServerCert() {
    StoredCertificate coreObj = imapClient.getProviderCert();
    return (coreObj != null) ? new Certificate(coreObj) : null;
  }

  /**
   * Read from the waitMode field of the SSLFirewallControl view but written through
   * setSSLStartMode, whose values are the ssl constants above.
   */
  public int getSSLStartMode() {
    return ((SSLFirewallControl)imapClient).waitMode;
  }

  public void setSSLStartMode(int sslStartMode)
      throws ElvoVoException {
    try {
      imapClient.setSSLStartMode(sslStartMode);
    } catch(TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public int getStartByte() {
    return imapClient.partStart;
  }

  public void setStartByte(int startByte)
      throws ElvoVoException {
    imapClient.partStart = startByte;
  }

  /**
   * Read through the RecordingSession view of the core. The setter goes through the core's
   * setTimeout, which may reject a value.
   */
  public int getTimeout() {
    return ((EvnoTo.RecordingSession)imapClient).timeout;
  }

  public void setTimeout(int timeout)
      throws ElvoVoException {
    try {
      imapClient.setTimeout(timeout);
    } catch(TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public boolean isUIDMode() {
    return imapClient.useUid;
  }

  public void setUIDMode(boolean uidMode)
      throws ElvoVoException {
    // A plain field write to useUid, so the mode takes effect with no call into the core.
    imapClient.useUid = uidMode;
  }

  public String getUIDValidity() {
    return imapClient.uidValidity;
  }

  public String getUser() {
    return imapClient.userName;
  }

  public void setUser(String user)
      throws ElvoVoException {
    try {
      imapClient.setUser(user);
    } catch(TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Holds the license text. It stays null until setRuntimeLicense stores a non-empty value or
   * getRuntimeLicense resolves one.
   */
  private String runtimeLicense = null;
  /**
   * Set per instance after the first check that passes. If checkLicense throws, the flag stays
   * false, so the next operation checks again.
   */
  private boolean runtimeLicenseChecked = false;
  /**
   * A cached non-empty value is returned as is. Otherwise a value is resolved through Dispatcher,
   * any exception is swallowed, and the result is cached. The method returns "" rather than null,
   * and an empty result is resolved again on the next call.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0){
      return runtimeLicense;
    }
    try {
      // imapsClass is resolved on first use and reused afterwards.
      runtimeLicense = Dispatcher.resolveLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, new int[]{0});
    } catch (Exception e) {}
    return runtimeLicense == null ? "" : runtimeLicense;
  }

  /**
   * Null or empty input is ignored, and "-" clears the stored value. For example, "abc" stores
   * "abc", then "" leaves "abc", then "-" makes it null. runtimeLicenseChecked is not reset, so a
   * change after the first operation does not trigger another check.
   */
  public void setRuntimeLicense(String runtimeLicense) {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      this.runtimeLicense = runtimeLicense;
    }
    if ("-".equals(runtimeLicense)) {
      this.runtimeLicense = null;
    }
  }

  /* Methods */

  public void addMessageFlags(String messageSet) throws ElvoVoException {
    // Every operation follows this pattern: check once, then delegate. A TelteTixException from
    // either the check or the core becomes ElvoVoException.
    try {
      if (!runtimeLicenseChecked){
        // classForName can throw NoClassDefFoundError. That error is not a TelteTixException, so
        // it passes through unwrapped.
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      // The argument goes straight to the core, which is separate from the MessageSet property.
      imapClient.addMessageFlags(messageSet);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void appendToMailbox() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.appendToMailbox();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void checkMailbox() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.checkMailbox();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void closeMailbox() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.closeMailbox();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Returns whatever string the core's config produces for the given configuration string.
   */
  public String config(String configurationString) throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      return imapClient.config(configurationString);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Like every operation here, it runs the license check once per instance before the core is
   * reached.
   */
  public void connect() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.connect();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void copyToMailbox() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.copyToMailbox();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void createMailbox() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.createMailbox();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void deleteFromMailbox() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.deleteFromMailbox();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void deleteMailbox() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.deleteMailbox();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void deleteMailboxACL(String userName) throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.deleteMailboxACL(userName);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Disconnecting also goes through the license check, so it can fail on the license when it is
   * the first operation called.
   */
  public void disconnect() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.disconnect();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * doEvents and interrupt also run the license check before delegating.
   */
  public void doEvents() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.doEvents();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void examineMailbox() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.examineMailbox();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void expungeMailbox() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.expungeMailbox();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void fetchMessageHeaders() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.fetchMessageHeaders();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void fetchMessageInfo() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.fetchMessageInfo();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void fetchMessagePart(String partId) throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.fetchMessagePart(partId);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void fetchMessageText() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.fetchMessageText();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Returns nothing. The ACL-related output available in this class is the fireMailboxACL event.
   */
  public void getMailboxACL() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.getMailboxACL();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Like every operation, it waits for the license check to finish before the core's interrupt is
   * reached.
   */
  public void interrupt() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.interrupt();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void listMailboxes() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.listMailboxes();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void listSubscribedMailboxes() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.listSubscribedMailboxes();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Delegates to the core's convertDate and returns its string unchanged.
   */
  public String localizeDate(String maildate) throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      return imapClient.convertDate(maildate);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void moveToMailbox() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.moveToMailbox();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void noop() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.noop();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void renameMailbox(String newName) throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.renameMailbox(newName);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Delegates to the core's storeMessageFlags, which takes no arguments.
   */
  public void resetMessageFlags() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.storeMessageFlags();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void searchMailbox(String searchCriteria) throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.searchMailbox(searchCriteria);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void selectMailbox() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.selectMailbox();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void setMailboxACL(String userName, String rights) throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.setMailboxACL(userName, rights);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Takes the stream as an argument, not as a property. It is handed to the core's setOutputStream
   * after the license check.
   */
  public void setMessageStream(java.io.OutputStream stream) throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.setOutputStream(stream);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void subscribeMailbox() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.subscribeMailbox();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Delegates to the core's removeMessageFlags, which takes no arguments.
   */
  public void unsetMessageFlags() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.removeMessageFlags();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public void unsubscribeMailbox() throws ElvoVoException {
    try {
      if (!runtimeLicenseChecked){
        Dispatcher.checkLicense(31,imapsClass == null ? (imapsClass = classForName("elvovo.Imaps")) : imapsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }

      imapClient.unsubscribeMailbox();
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Both bodies are empty, so calling either one writes or reads nothing.
   */
  public void writeObject(ObjectOutputStream oos) throws IOException {
  }
  
  public void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
  }
  



  /* Event Firers */

  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {

    // The field is read once into a local, so a removal racing with this method cannot null the
    // reference between the check and the call. The fire methods are not synchronized.
    ImapsEventListener listener = eventListener;
    if (listener != null) {      
      ImapsConnectionStatusEvent e = new ImapsConnectionStatusEvent(this);
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;


      try {
        // A Throwable from the listener is wrapped with error code -1 and an "External application
        // error: " prefix. It is sent to the same listener's error method and then reported to the
        // core. That second call has no try around it, so a throw from error leaves this method.
        listener.connectionStatus(e);
      } catch (Throwable throwable) {
        TelteTixException ex = new TelteTixException(throwable, -1, "External application error: " + throwable.getMessage());
        ImapsErrorEvent exEvent = new ImapsErrorEvent(this);
        exEvent.errorCode = ex.errorCode;
        exEvent.description = ex.getMessage();
        listener.error(exEvent);
        imapClient.reportException(ex);
      }
      
      
    }
  }

  /**
   * Same pattern with only a direction value, which is passed through as given.
   */
  public void fireEndTransfer(int direction) {

    ImapsEventListener listener = eventListener;
    if (listener != null) {      
      ImapsEndTransferEvent e = new ImapsEndTransferEvent(this);
      e.direction = direction;


      try {
        listener.endTransfer(e);
      } catch (Throwable throwable) {
        TelteTixException ex = new TelteTixException(throwable, -1, "External application error: " + throwable.getMessage());
        ImapsErrorEvent exEvent = new ImapsErrorEvent(this);
        exEvent.errorCode = ex.errorCode;
        exEvent.description = ex.getMessage();
        listener.error(exEvent);
        imapClient.reportException(ex);
      }
      
      
    }
  }

  /**
   * When the listener's error handler itself throws, only reportException is called. Sending
   * another error event would loop back into the same failing handler.
   */
  public void fireError(int errorCode, String description) {

    ImapsEventListener listener = eventListener;
    if (listener != null) {      
      ImapsErrorEvent e = new ImapsErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;


      try {
        listener.error(e);
      } catch (Throwable throwable) {
        TelteTixException ex = new TelteTixException(throwable, -1, "External application error: " + throwable.getMessage());
        imapClient.reportException(ex);
      }
      
      
    }
  }

  /**
   * Same delivery and failure handling as fireConnectionStatus, carrying one header field and its
   * value.
   */
  public void fireHeader(String field, String value) {

    ImapsEventListener listener = eventListener;
    if (listener != null) {      
      ImapsHeaderEvent e = new ImapsHeaderEvent(this);
      e.field = field;
      e.value = value;


      try {
        listener.header(e);
      } catch (Throwable throwable) {
        TelteTixException ex = new TelteTixException(throwable, -1, "External application error: " + throwable.getMessage());
        ImapsErrorEvent exEvent = new ImapsErrorEvent(this);
        exEvent.errorCode = ex.errorCode;
        exEvent.description = ex.getMessage();
        listener.error(exEvent);
        imapClient.reportException(ex);
      }
      
      
    }
  }

  /**
   * Carries a mailbox, a user and rights. Failure handling is the same as for the other events.
   */
  public void fireMailboxACL(String mailbox, String user, String rights) {

    ImapsEventListener listener = eventListener;
    if (listener != null) {      
      ImapsMailboxACLEvent e = new ImapsMailboxACLEvent(this);
      e.mailbox = mailbox;
      e.user = user;
      e.rights = rights;


      try {
        listener.mailboxACL(e);
      } catch (Throwable throwable) {
        TelteTixException ex = new TelteTixException(throwable, -1, "External application error: " + throwable.getMessage());
        ImapsErrorEvent exEvent = new ImapsErrorEvent(this);
        exEvent.errorCode = ex.errorCode;
        exEvent.description = ex.getMessage();
        listener.error(exEvent);
        imapClient.reportException(ex);
      }
      
      
    }
  }

  /**
   * Carries the mailbox name, separator and flags, one event per call.
   */
  public void fireMailboxList(String mailbox, String separator, String flags) {

    ImapsEventListener listener = eventListener;
    if (listener != null) {      
      ImapsMailboxListEvent e = new ImapsMailboxListEvent(this);
      e.mailbox = mailbox;
      e.separator = separator;
      e.flags = flags;


      try {
        listener.mailboxList(e);
      } catch (Throwable throwable) {
        TelteTixException ex = new TelteTixException(throwable, -1, "External application error: " + throwable.getMessage());
        ImapsErrorEvent exEvent = new ImapsErrorEvent(this);
        exEvent.errorCode = ex.errorCode;
        exEvent.description = ex.getMessage();
        listener.error(exEvent);
        imapClient.reportException(ex);
      }
      
      
    }
  }

  /**
   * Copies six values into the event. The size is passed as an int with no check.
   */
  public void fireMessageInfo(String messageId, String subject, String messageDate, String from, String flags, int size) {

    ImapsEventListener listener = eventListener;
    if (listener != null) {      
      ImapsMessageInfoEvent e = new ImapsMessageInfoEvent(this);
      e.messageId = messageId;
      e.subject = subject;
      e.messageDate = messageDate;
      e.from = from;
      e.flags = flags;
      e.size = size;


      try {
        listener.messageInfo(e);
      } catch (Throwable throwable) {
        TelteTixException ex = new TelteTixException(throwable, -1, "External application error: " + throwable.getMessage());
        ImapsErrorEvent exEvent = new ImapsErrorEvent(this);
        exEvent.errorCode = ex.errorCode;
        exEvent.description = ex.getMessage();
        listener.error(exEvent);
        imapClient.reportException(ex);
      }
      
      
    }
  }

  /**
   * Copies seven values, including the part id and size, into one event.
   */
  public void fireMessagePart(String partId, int size, String contentType, String filename, String contentEncoding, String parameters, String multipartMode) {

    ImapsEventListener listener = eventListener;
    if (listener != null) {      
      ImapsMessagePartEvent e = new ImapsMessagePartEvent(this);
      e.partId = partId;
      e.size = size;
      e.contentType = contentType;
      e.filename = filename;
      e.contentEncoding = contentEncoding;
      e.parameters = parameters;
      e.multipartMode = multipartMode;


      try {
        listener.messagePart(e);
      } catch (Throwable throwable) {
        TelteTixException ex = new TelteTixException(throwable, -1, "External application error: " + throwable.getMessage());
        ImapsErrorEvent exEvent = new ImapsErrorEvent(this);
        exEvent.errorCode = ex.errorCode;
        exEvent.description = ex.getMessage();
        listener.error(exEvent);
        imapClient.reportException(ex);
      }
      
      
    }
  }

  /**
   * Carries a direction and a message line. Failure handling is the same as for the other events.
   */
  public void firePITrail(int direction, String message) {

    ImapsEventListener listener = eventListener;
    if (listener != null) {      
      ImapsPITrailEvent e = new ImapsPITrailEvent(this);
      e.direction = direction;
      e.message = message;


      try {
        listener.PITrail(e);
      } catch (Throwable throwable) {
        TelteTixException ex = new TelteTixException(throwable, -1, "External application error: " + throwable.getMessage());
        ImapsErrorEvent exEvent = new ImapsErrorEvent(this);
        exEvent.errorCode = ex.errorCode;
        exEvent.description = ex.getMessage();
        listener.error(exEvent);
        imapClient.reportException(ex);
      }
      
      
    }
  }

  /**
   * accept is an in/out holder. Its first element seeds e.accept, and the listener's choice is
   * written back even when the listener threw. With no listener, accept[0] is left unchanged and
   * the array is not read. Otherwise it needs at least one element.
   */
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {

    ImapsEventListener listener = eventListener;
    if (listener != null) {      
      ImapsSSLServerAuthenticationEvent e = new ImapsSSLServerAuthenticationEvent(this);
      e.certEncoded = certEncoded;
      e.certSubject = certSubject;
      e.certIssuer = certIssuer;
      e.status = status;
      e.accept = accept[0];


      try {
        listener.SSLServerAuthentication(e);
      } catch (Throwable throwable) {
        TelteTixException ex = new TelteTixException(throwable, -1, "External application error: " + throwable.getMessage());
        ImapsErrorEvent exEvent = new ImapsErrorEvent(this);
        exEvent.errorCode = ex.errorCode;
        exEvent.description = ex.getMessage();
        listener.error(exEvent);
        imapClient.reportException(ex);
      }
      
      // This write-back is what returns the listener's accept decision to the core through the
      // array.
      accept[0] = e.accept;
    }
  }

  /**
   * Carries one status message. Failure handling is the same as for the other events.
   */
  public void fireSSLStatus(String message) {

    ImapsEventListener listener = eventListener;
    if (listener != null) {      
      ImapsSSLStatusEvent e = new ImapsSSLStatusEvent(this);
      e.message = message;


      try {
        listener.SSLStatus(e);
      } catch (Throwable throwable) {
        TelteTixException ex = new TelteTixException(throwable, -1, "External application error: " + throwable.getMessage());
        ImapsErrorEvent exEvent = new ImapsErrorEvent(this);
        exEvent.errorCode = ex.errorCode;
        exEvent.description = ex.getMessage();
        listener.error(exEvent);
        imapClient.reportException(ex);
      }
      
      
    }
  }

  /**
   * Same pattern as fireEndTransfer, for the start of a transfer.
   */
  public void fireStartTransfer(int direction) {

    ImapsEventListener listener = eventListener;
    if (listener != null) {      
      ImapsStartTransferEvent e = new ImapsStartTransferEvent(this);
      e.direction = direction;


      try {
        listener.startTransfer(e);
      } catch (Throwable throwable) {
        TelteTixException ex = new TelteTixException(throwable, -1, "External application error: " + throwable.getMessage());
        ImapsErrorEvent exEvent = new ImapsErrorEvent(this);
        exEvent.errorCode = ex.errorCode;
        exEvent.description = ex.getMessage();
        listener.error(exEvent);
        imapClient.reportException(ex);
      }
      
      
    }
  }

  /**
   * bytesTransferred is a long and percentDone an int. Both are passed on without range checks.
   */
  public void fireTransfer(int direction, long bytesTransferred, int percentDone, String text) {

    ImapsEventListener listener = eventListener;
    if (listener != null) {      
      ImapsTransferEvent e = new ImapsTransferEvent(this);
      e.direction = direction;
      e.bytesTransferred = bytesTransferred;
      e.percentDone = percentDone;
      e.text = text;


      try {
        listener.transfer(e);
      } catch (Throwable throwable) {
        TelteTixException ex = new TelteTixException(throwable, -1, "External application error: " + throwable.getMessage());
        ImapsErrorEvent exEvent = new ImapsErrorEvent(this);
        exEvent.errorCode = ex.errorCode;
        exEvent.description = ex.getMessage();
        listener.error(exEvent);
        imapClient.reportException(ex);
      }
      
      
    }
  }


  /* Event Registration */

  public synchronized void addImapsEventListener(ImapsEventListener
      imapsEventListener) throws java.util.TooManyListenersException {
    
    // Only one listener is kept. A second add replaces the first without throwing, even though
    // TooManyListenersException is declared.
    this.eventListener = imapsEventListener;
  }

  public synchronized void removeImapsEventListener(ImapsEventListener
      imapsEventListener) {
    // Clears the slot only when the same reference is passed. Removing any other listener leaves
    // the current one in place.
    if (this.eventListener == imapsEventListener)
      this.eventListener = null;
  }

  /* Internal Housekeeping */

  // Lazily resolved Class object of this component, passed to the license checks.
  public static Class imapsClass;

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError with the same message, so
   * it can be used inside the ternary expressions above without a try. Concurrent first calls may
   * each resolve the class, and they get the same Class object.
   */
  public static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
