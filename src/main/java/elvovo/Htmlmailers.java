/*
 * Wraps an HtmlMailer engine as a JavaBean. The constructor creates the engine, passing this
 * object in twice, and applies default settings. Property getters and setters then read or write
 * engine state, and the action methods pass calls through to the engine. The fire methods turn
 * their arguments into event objects for the single registered listener. Every action method runs
 * a one-time license check against the current runtime license string before its engine call, so a
 * custom key only counts if setRuntimeLicense is called before the first action. Engine failures
 * reach callers as ElvoVoException.
 */
package elvovo;

import EvnoTo.ByteConstants;
import EvnoTo.Dispatcher;
import EvnoTo.FirewallSettings;
import EvnoTo.FtpClientListener;
import EvnoTo.TelteTixException;
import EvnoTo.ProtocolClient;
import EvnoTo.RecordingSession;
import EvnoTo.SSLFirewallControl;
import EvnoTo.HtmlMailer;
import EvnoTo.StoredCertificate;

/**
* HTML mailer bean that delegates to an internal mail engine.
* Messages can be sent directly with send, or placed in a queue with queue
* and sent later with processQueue.
*/
public class Htmlmailers implements FtpClientListener, java.io.Serializable
{
  
  private transient String cachedText = null;
  
  public String getAbout()
  {
    return AboutPropertyEditor.getAboutText();
  }
  /**
   * Discards its argument, so the About text cannot be changed through the bean and always comes
   * from AboutPropertyEditor.
   */
  public void setAbout(String value)
  {
    //ignore it
  }


  /**
   * The field initializers, including engine = null, run before this body even though they appear
   * below it, so the assignment inside the try is the one that sticks.
   */
  public Htmlmailers()
  {
    // If any default setter throws a TelteTixException, it is swallowed and the defaults after it
    // in this list are not applied, but construction still completes.
    try
    {
      // singleLineMode is switched on only while the defaults are applied. The assignment after
      // the catch turns it off again whether or not a setter threw.
      engine = new HtmlMailer(this, this);
      ((ByteConstants)engine).singleLineMode = true;
      // Tells the engine whether java.beans reports a GUI, so its behaviour can differ between a
      // designer and headless use.
      engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
      engine.setAuthMechanism(amUserPassword);
      engine.setBcc("");
      engine.setCc("");
      engine.setReturnReceiptTo("");
      engine.setFrom("");
      engine.setHtmlFile("");
      // Importance, parseHtml, priority and sensitivity are set by direct field writes, not
      // setters, so no check runs on these values.
      engine.importance = miUnspecified;
      engine.setServer("");
      engine.setHtml("");
      engine.setMessageFile("");
      engine.parseHtml = true;
      engine.priority = epUnspecified;
      engine.setDispositionNotificationTo("");
      engine.setReplyTo("");
      engine.setTo("");
      engine.sensitivity = esUnspecified;
      engine.setSslStartMode(sslAutomatic);
      engine.setSubject("");
      // The engine is given a timeout of 60 here. getTimeout reports it later.
      engine.setTimeout(60);
    }
    catch (TelteTixException ex)
    {
      //ignore the exception
    }
    ((ByteConstants)engine).singleLineMode = false;
  }
  
  /**
   * Every property and action in this class goes through this engine. It is not written by the
   * serialization methods because it is transient.
   */
  private transient HtmlMailer engine = null;
  /**
   * Only one listener is held at a time. See addHtmlmailersEventListener.
   */
  transient private HtmlmailersEventListener eventListener = null;
  
  /**
   * These values go unchanged to engine.setAuthMechanism. amKerberos is 6, not 3, and the property
   * editor's tag table must keep the same pairing.
   */
  public static final int amUserPassword = 0, amCRAMMD5 = 1, amNTLM = 2, amKerberos = 6;
  /**
   * Written straight into engine.importance by setImportance, with no range check.
   */
  public static final int miUnspecified = 0, miHigh = 1, miNormal = 2, miLow = 3;
  public static final int epUnspecified = 0, epNormal = 1, epUrgent = 2, epNonUrgent = 3;
  public static final int esUnspecified = 0, esPersonal = 1, esPrivate = 2, esCompanyConfidential = 3;
  /**
   * sslAutomatic is the start mode the constructor applies.
   */
  public static final int sslAutomatic = 0, sslImplicit = 1, sslExplicit = 2, sslNone = 3;
  

// serialization


  public void readObject(java.io.ObjectInputStream ois)
          throws java.io.IOException, ClassNotFoundException
  {
  }

  public void writeObject(java.io.ObjectOutputStream oos)
          throws java.io.IOException
  {
  }

  // event sources
  public synchronized void addHtmlmailersEventListener(HtmlmailersEventListener l) throws java.util.TooManyListenersException
  {
    // Replaces any listener already set instead of adding a second one. The declared
    // TooManyListenersException is never thrown here.
    eventListener = l;
  }
  
  public synchronized void removeHtmlmailersEventListener(HtmlmailersEventListener l)
  {
    // The listener is cleared only if the same reference is passed. Passing any other object
    // leaves the current listener in place.
    if (eventListener == l)
      eventListener = null;
  }
  
  /**
   * Every fire method does nothing when no listener is set. If the listener throws, the Throwable
   * is wrapped in an TelteTixException with code -1. It then goes to the listener's error handler
   * and to engine.reportError instead of propagating from this call.
   */
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description)
  {
    // Reading the field once into a local means a concurrent remove between the null check and the
    // call cannot cause a NullPointerException.
    HtmlmailersEventListener listener = eventListener;
    if (listener != null) {
      HtmlmailersConnectionStatusEvent e = new HtmlmailersConnectionStatusEvent(this);
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;
      try
      {
        listener.connectionStatus(e);
      }
      catch (Throwable ex) {
        TelteTixException exc = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
        HtmlmailersErrorEvent ee = new HtmlmailersErrorEvent(this);
        ee.errorCode = exc.errorCode;
        ee.description = exc.getMessage();
        listener.error(ee);
        engine.reportError(exc);
      }
    }
  }
  
  public void fireEndTransfer(int direction)
  {
    HtmlmailersEventListener listener = eventListener;
    if (listener != null) {
      HtmlmailersEndTransferEvent e = new HtmlmailersEndTransferEvent(this);
      e.direction = direction;
      try
      {
        listener.endTransfer(e);
      }
      catch (Throwable ex) {
        TelteTixException exc = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
        HtmlmailersErrorEvent ee = new HtmlmailersErrorEvent(this);
        ee.errorCode = exc.errorCode;
        ee.description = exc.getMessage();
        listener.error(ee);
        engine.reportError(exc);
      }
    }
  }
  
  public void fireError(int errorCode, String description)
  {
    HtmlmailersEventListener listener = eventListener;
    if (listener != null) {
      HtmlmailersErrorEvent e = new HtmlmailersErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try
      {
        listener.error(e);
      }
      catch (Throwable ex) {
        TelteTixException exc = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
        // Unlike the other fire methods, a failure inside the error handler is passed only to
        // engine.reportError. It is not sent back to listener.error, which avoids calling the
        // failing handler again.
        engine.reportError(exc);
      }
    }
  }
  
  public void firePITrail(int direction, String message)
  {
    HtmlmailersEventListener listener = eventListener;
    if (listener != null) {
      HtmlmailersPITrailEvent e = new HtmlmailersPITrailEvent(this);
      e.direction = direction;
      e.message = message;
      try
      {
        listener.PITrail(e);
      }
      catch (Throwable ex) {
        TelteTixException exc = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
        HtmlmailersErrorEvent ee = new HtmlmailersErrorEvent(this);
        ee.errorCode = exc.errorCode;
        ee.description = exc.getMessage();
        listener.error(ee);
        engine.reportError(exc);
      }
    }
  }
  
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept)
  {
    HtmlmailersEventListener listener = eventListener;
    if (listener != null) {
      HtmlmailersSSLServerAuthenticationEvent e = new HtmlmailersSSLServerAuthenticationEvent(this);
      e.certEncoded = certEncoded;
      e.certSubject = certSubject;
      e.certIssuer = certIssuer;
      e.status = status;
      // accept works as an in-out parameter. The event starts with the caller's value in
      // accept[0], and the listener's choice is copied back below.
      e.accept = accept[0];
      try
      {
        listener.SSLServerAuthentication(e);
      }
      catch (Throwable ex) {
        TelteTixException exc = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
        HtmlmailersErrorEvent ee = new HtmlmailersErrorEvent(this);
        ee.errorCode = exc.errorCode;
        ee.description = exc.getMessage();
        listener.error(ee);
        engine.reportError(exc);
      }
      // The write-back runs even if the listener threw. For example, if accept[0] was false and
      // the listener set e.accept to true before failing, the caller still sees true.
      accept[0] = e.accept;
    }
  }
  
  public void fireSSLStatus(String message)
  {
    HtmlmailersEventListener listener = eventListener;
    if (listener != null) {
      HtmlmailersSSLStatusEvent e = new HtmlmailersSSLStatusEvent(this);
      e.message = message;
      try
      {
        listener.SSLStatus(e);
      }
      catch (Throwable ex) {
        TelteTixException exc = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
        HtmlmailersErrorEvent ee = new HtmlmailersErrorEvent(this);
        ee.errorCode = exc.errorCode;
        ee.description = exc.getMessage();
        listener.error(ee);
        engine.reportError(exc);
      }
    }
  }
  
  public void fireStartTransfer(int direction)
  {
    HtmlmailersEventListener listener = eventListener;
    if (listener != null) {
      HtmlmailersStartTransferEvent e = new HtmlmailersStartTransferEvent(this);
      e.direction = direction;
      try
      {
        listener.startTransfer(e);
      }
      catch (Throwable ex) {
        TelteTixException exc = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
        HtmlmailersErrorEvent ee = new HtmlmailersErrorEvent(this);
        ee.errorCode = exc.errorCode;
        ee.description = exc.getMessage();
        listener.error(ee);
        engine.reportError(exc);
      }
    }
  }
  
  public void fireTransfer(int direction, long bytesTransferred, int percentDone)
  {
    HtmlmailersEventListener listener = eventListener;
    if (listener != null) {
      HtmlmailersTransferEvent e = new HtmlmailersTransferEvent(this);
      e.direction = direction;
      e.bytesTransferred = bytesTransferred;
      e.percentDone = percentDone;
      try
      {
        listener.transfer(e);
      }
      catch (Throwable ex) {
        TelteTixException exc = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
        HtmlmailersErrorEvent ee = new HtmlmailersErrorEvent(this);
        ee.errorCode = exc.errorCode;
        ee.description = exc.getMessage();
        listener.error(ee);
        engine.reportError(exc);
      }
    }
  }
  
  
  // properties

  public FileAttachmentList getAttachments()
  {
    // Each call builds a new wrapper around the engine's attachment collection. Calls that change
    // it, such as addAttachment, are visible through later wrappers.
    return new FileAttachmentList(engine.attachments, false);
  }
  
  
  public int getAuthMechanism()
  {
    return ((ProtocolClient)engine).timeout;
  }
  
  /**
   * Each setter converts the engine's TelteTixException into ElvoVoException, so callers see
   * only the public exception type.
   */
  public void setAuthMechanism(int authMechanism)
    throws ElvoVoException
  {
    try
    {
      engine.setAuthMechanism(authMechanism);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public String getBCc()
  {
    return engine.getBcc();
  }
  
  public void setBCc(String BCc)
    throws ElvoVoException
  {
    try
    {
      engine.setBcc(BCc);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public String getCc()
  {
    return engine.getCc();
  }
  
  public void setCc(String Cc)
    throws ElvoVoException
  {
    try
    {
      engine.setCc(Cc);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  /**
   * There is no getter. Each call hands the string to the engine's command queue instead of
   * storing it as a property value.
   */
  public void setCommand(String command)
    throws ElvoVoException
  {
    try
    {
      engine.queueCommand(command);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public boolean isConnected()
  {
    return engine.isConnected();
  }
  
  public void setConnected(boolean connected)
    throws ElvoVoException
  {
    try
    {
      // The flag goes to engine.open unchanged, and isConnected asks the engine for the resulting
      // state.
      engine.open(connected);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public String getDeliveryNotificationTo()
  {
    // The public name DeliveryNotificationTo maps to the engine's returnReceiptTo field, which
    // setReturnReceiptTo writes.
    return engine.returnReceiptTo;
  }
  
  public void setDeliveryNotificationTo(String deliveryNotificationTo)
    throws ElvoVoException
  {
    try
    {
      engine.setReturnReceiptTo(deliveryNotificationTo);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public Firewall getFirewall()
  {
    // Returns null when the engine has no firewall. Otherwise each call returns a new Firewall
    // wrapper, so two calls never give the same object.
    Object inst = ((SSLFirewallControl)engine).firewall;
    if (inst == null)
    {
      return null;
    }
    return new Firewall((FirewallSettings) inst);
  }
  
  public void setFirewall(Firewall firewall)
    throws ElvoVoException
  {
    try
    {
      // Passing null clears the engine's firewall. Otherwise the wrapper's delegate, not the
      // wrapper, is given to the engine.
      engine.setFirewall((firewall != null) ? firewall.delegate : null);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public String getFrom()
  {
    return engine.from;
  }
  
  public void setFrom(String from)
    throws ElvoVoException
  {
    try
    {
      engine.setFrom(from);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public String getHTMLFile()
  {
    return engine.htmlFile;
  }
  
  public void setHTMLFile(String HTMLFile)
    throws ElvoVoException
  {
    try
    {
      engine.setHtmlFile(HTMLFile);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public boolean isIdle()
  {
    return engine.isIdle();
  }
  
  public HTMLImageList getImages()
  {
    // Like getAttachments, this returns a new wrapper over the engine's image collection on each
    // call.
    return new HTMLImageList(engine.images, false);
  }
  
  public int getImportance()
  {
    return engine.importance;
  }
  
  public void setImportance(int importance)
    throws ElvoVoException
  {
    try
    {
      // The value is written directly to the engine field, so any int is accepted, not just the mi
      // constants.
      engine.importance = importance;
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public String getLastReply()
  {
    return engine.getLastReply();
  }
  
  public String getLocalHost()
  {
    return engine.getLocalHost();
  }
  
  public void setLocalHost(String localHost)
    throws ElvoVoException
  {
    try
    {
      engine.setLocalHost(localHost);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public int getMailPort()
  {
    // The mail port is kept in the engine under the getPort2/setPort2 pair.
    return engine.getPort2();
  }
  
  public void setMailPort(int mailPort)
    throws ElvoVoException
  {
    try
    {
      engine.setPort2(mailPort);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public String getMailServer()
  {
    return engine.getLastError();
  }
  
  public void setMailServer(String mailServer)
    throws ElvoVoException
  {
    try
    {
      engine.setServer(mailServer);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public String getMessageDate()
  {
    return engine.getDate();
  }
  
  public void setMessageDate(String messageDate)
    throws ElvoVoException
  {
    try
    {
      // The date is written as a raw string with no parsing here. The getter reads it back through
      // engine.getDate.
      engine.date = messageDate;
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public String getMessageHTML()
  {
    return engine.getHtml();
  }
  
  public void setMessageHTML(String messageHTML)
    throws ElvoVoException
  {
    try
    {
      engine.setHtml(messageHTML);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public String getMessageId()
  {
    return engine.getMessageId();
  }
  
  public void setMessageId(String MessageId)
    throws ElvoVoException
  {
    try
    {
      engine.setMessageId(MessageId);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public MessageRecipientList getMessageRecipients()
  {
    // Recipients are exposed as a fresh list wrapper over the engine's recipient collection.
    return new MessageRecipientList(engine.recipients, false);
  }
  
  public String getMessageText()
  {
    return engine.getMessageString();
  }
  
  public void setMessageText(String messageText)
    throws ElvoVoException
  {
    try
    {
      engine.setMessageFile(messageText);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public String getOtherHeaders()
  {
    return engine.sendSocks4aConnect();
  }
  
  public void setOtherHeaders(String otherHeaders)
    throws ElvoVoException
  {
    try
    {
      engine.setOtherHeaders(otherHeaders);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public boolean isParseHTML()
  {
    return engine.parseHtml;
  }
  
  public void setParseHTML(boolean parseHTML)
    throws ElvoVoException
  {
    try
    {
      // Written directly to the engine field, so changing it has no effect of its own until the
      // engine next uses the flag.
      engine.parseHtml = parseHTML;
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public String getPassword()
  {
    return engine.password;
  }
  
  public void setPassword(String password)
    throws ElvoVoException
  {
    try
    {
      engine.setPassword(password);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public int getPriority()
  {
    return engine.priority;
  }
  
  public void setPriority(int priority)
    throws ElvoVoException
  {
    try
    {
      // Stored without a range check, so values outside the ep constants reach the engine
      // unchanged.
      engine.priority = priority;
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public String getReadReceiptTo()
  {
    // ReadReceiptTo maps to the engine's dispositionNotificationTo field, which the constructor
    // sets to an empty string.
    return engine.dispositionNotificationTo;
  }
  
  public void setReadReceiptTo(String readReceiptTo)
    throws ElvoVoException
  {
    try
    {
      engine.setDispositionNotificationTo(readReceiptTo);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public String getReplyTo()
  {
    return engine.replyTo;
  }
  
  public void setReplyTo(String replyTo)
    throws ElvoVoException
  {
    try
    {
      engine.setReplyTo(replyTo);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public String getSendTo()
  {
    return engine.getTo();
  }
  
  public void setSendTo(String sendTo)
    throws ElvoVoException
  {
    try
    {
      engine.setTo(sendTo);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public int getSensitivity()
  {
    return engine.sensitivity;
  }
  
  public void setSensitivity(int sensitivity)
    throws ElvoVoException
  {
    try
    {
      // Like importance and priority, sensitivity goes to the engine field unchecked, so values
      // outside the es constants are kept as given.
      engine.sensitivity = sensitivity;
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public Certificate getSSLAcceptServerCert()
  {
    Object inst = ((SSLFirewallControl)engine).clientCertificate;
    if (inst == null)
    {
      return null;
    }
    return new Certificate((StoredCertificate) inst);
  }
  
  public void setSSLAcceptServerCert(Certificate SSLAcceptServerCert)
    throws ElvoVoException
  {
    try
    {
      ((SSLFirewallControl)engine).clientCertificate = (SSLAcceptServerCert != null) ? SSLAcceptServerCert.core : null;
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public Certificate getSSLCert()
  {
    Object inst = engine.getProgressListener();
    if (inst == null)
    {
      return null;
    }
    return new Certificate((StoredCertificate) inst);
  }
  
  public void setSSLCert(Certificate SSLCert)
    throws ElvoVoException
  {
    try
    {
      engine.setProgressListener((SSLCert != null) ? SSLCert.core : null);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public Certificate getSSLServerCert()
  {
    // This property is read-only: there is no setter. The result is null until the engine has a
    // provider certificate, and a new Certificate wrapper is built on each call.
    Object inst = engine.getProviderCert();
    if (inst == null)
    {
      return null;
    }
    return new Certificate((StoredCertificate) inst);
  }
  
  public int getSSLStartMode()
  {
    return ((SSLFirewallControl)engine).waitMode;
  }
  
  public void setSSLStartMode(int SSLStartMode)
    throws ElvoVoException
  {
    try
    {
      engine.setSslStartMode(SSLStartMode);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public String getSubject()
  {
    return engine.subject;
  }
  
  public void setSubject(String subject)
    throws ElvoVoException
  {
    try
    {
      engine.setSubject(subject);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public int getTimeout()
  {
    return ((RecordingSession)engine).timeoutSetting;
  }
  
  public void setTimeout(int timeout)
    throws ElvoVoException
  {
    try
    {
      engine.setTimeout(timeout);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public String getUser()
  {
    return engine.userName;
  }
  
  public void setUser(String user)
    throws ElvoVoException
  {
    try
    {
      engine.setUserName(user);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  /**
   * Shared by all instances and the license calls. It is filled lazily by class$ the first time it
   * is found null, and later calls reuse it.
   */
  public static java.lang.Class ownerClass = null;
  /**
   * Per instance. Once a check succeeds, later actions skip it, so changing runtimeLicense
   * afterwards has no effect on this instance.
   */
  private boolean licenseChecked = false;
  private String runtimeLicense = null;
  
  /**
   * A non-empty cached key is returned as is. Otherwise the Dispatcher is asked and the answer is
   * cached, with any exception ignored.
   */
  public String getRuntimeLicense()
  {
    if (runtimeLicense != null && runtimeLicense.length() > 0)
      return runtimeLicense;
    
    try
    {
      runtimeLicense = Dispatcher.getLicense(42, ownerClass != null ? ownerClass : (ownerClass = class$("elvovo.Htmlmailers")), new int[1]);
    }
    catch (Exception ex)
    {
      //ignore no license
    }
    
    // Callers get an empty string instead of null. Since only non-empty values count as cached, an
    // empty answer makes the next call ask the Dispatcher again.
    if (runtimeLicense == null)
      return "";
    return runtimeLicense;
  }
  
  /**
   * A null or empty key leaves the stored key unchanged. For the key "-", the first branch stores
   * "-" and the second then resets it to null, so the next getRuntimeLicense asks the Dispatcher
   * again.
   */
  public void setRuntimeLicense(String key)
  {
    if (key != null && key.length() > 0)
    {
      runtimeLicense = key;
    }
    if ("-".equals(key))
    {
      runtimeLicense = null;
    }
  }
  
  // methods
  
  public void addAttachment(String filename)
    throws ElvoVoException
  {
    try
    {
      if (!licenseChecked)
      {
        // The check runs before the engine call, so if it throws, the engine is not touched. Its
        // TelteTixException is wrapped like an engine failure. Every method below repeats this
        // pattern with the same arguments.
        Dispatcher.checkLicense(42, ownerClass != null ? ownerClass : (ownerClass = class$("elvovo.Htmlmailers")), runtimeLicense);
        licenseChecked = true;
      }
      engine.addAttachment(filename);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public String config(String propName)
    throws ElvoVoException
  {
    try
    {
      if (!licenseChecked)
      {
        Dispatcher.checkLicense(42, ownerClass != null ? ownerClass : (ownerClass = class$("elvovo.Htmlmailers")), runtimeLicense);
        licenseChecked = true;
      }
      // Returns whatever string the engine produces for propName. Engine errors are wrapped like
      // those of the other actions.
      return engine.config(propName);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public void connect()
    throws ElvoVoException
  {
    try
    {
      if (!licenseChecked)
      {
        Dispatcher.checkLicense(42, ownerClass != null ? ownerClass : (ownerClass = class$("elvovo.Htmlmailers")), runtimeLicense);
        licenseChecked = true;
      }
      engine.sendSocks5Connect();
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public void disconnect()
    throws ElvoVoException
  {
    try
    {
      if (!licenseChecked)
      {
        Dispatcher.checkLicense(42, ownerClass != null ? ownerClass : (ownerClass = class$("elvovo.Htmlmailers")), runtimeLicense);
        licenseChecked = true;
      }
      // Unlike setConnected(false), this goes through the license check first.
      engine.disconnect();
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public void doEvents()
    throws ElvoVoException
  {
    try
    {
      if (!licenseChecked)
      {
        Dispatcher.checkLicense(42, ownerClass != null ? ownerClass : (ownerClass = class$("elvovo.Htmlmailers")), runtimeLicense);
        licenseChecked = true;
      }
      // Lets the engine handle pending work on the caller's thread. Any TelteTixException it
      // raises reaches the caller as ElvoVoException.
      engine.doEvents();
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public void interrupt()
    throws ElvoVoException
  {
    try
    {
      if (!licenseChecked)
      {
        Dispatcher.checkLicense(42, ownerClass != null ? ownerClass : (ownerClass = class$("elvovo.Htmlmailers")), runtimeLicense);
        licenseChecked = true;
      }
      // Calls engine.interruptOp. Because the license check comes first, an instance that has
      // never passed it must pass it here before an interrupt can reach the engine.
      engine.interruptOp();
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public void processQueue(String type)
    throws ElvoVoException
  {
    try
    {
      if (!licenseChecked)
      {
        Dispatcher.checkLicense(42, ownerClass != null ? ownerClass : (ownerClass = class$("elvovo.Htmlmailers")), runtimeLicense);
        licenseChecked = true;
      }
      // The type string goes to engine.sendQueue unchanged, so messages placed earlier with queue
      // are sent in this call.
      engine.sendQueue(type);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public String queue(String filename)
    throws ElvoVoException
  {
    try
    {
      if (!licenseChecked)
      {
        Dispatcher.checkLicense(42, ownerClass != null ? ownerClass : (ownerClass = class$("elvovo.Htmlmailers")), runtimeLicense);
        licenseChecked = true;
      }
      // Returns the engine's result from queueMessage for the given filename, unchanged.
      return engine.queueMessage(filename);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public void resetHeaders()
    throws ElvoVoException
  {
    try
    {
      if (!licenseChecked)
      {
        Dispatcher.checkLicense(42, ownerClass != null ? ownerClass : (ownerClass = class$("elvovo.Htmlmailers")), runtimeLicense);
        licenseChecked = true;
      }
      engine.sendSocks5Command();
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public void send()
    throws ElvoVoException
  {
    try
    {
      if (!licenseChecked)
      {
        Dispatcher.checkLicense(42, ownerClass != null ? ownerClass : (ownerClass = class$("elvovo.Htmlmailers")), runtimeLicense);
        licenseChecked = true;
      }
      engine.ensureSSLProvider();
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  
  public void setMessageHTMLStream(java.io.InputStream stream)
    throws ElvoVoException
  {
    try
    {
      if (!licenseChecked)
      {
        Dispatcher.checkLicense(42, ownerClass != null ? ownerClass : (ownerClass = class$("elvovo.Htmlmailers")), runtimeLicense);
        licenseChecked = true;
      }
      // Unlike the string setter setMessageHTML, this stream overload counts as an action and is
      // license-checked before the engine reads the stream.
      engine.setHtml(stream);
    }
    catch (TelteTixException ex)
    {
      throw new ElvoVoException(ex);
    }
  }
  

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError. As an Error, it passes through the
   * TelteTixException catches in the action methods instead of being wrapped.
   */
  public static java.lang.Class class$(String clsname)
  {
    try
    {
      return java.lang.Class.forName(clsname);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  
}
