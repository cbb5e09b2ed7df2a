/*
 * Wraps a MimeMailer engine as a JavaBean. Property getters read engine fields or accessors, and
 * setters forward to the engine, rethrowing ControlException as TelteTixException. Action methods
 * such as send, connect and queue first verify the runtime license and record success in
 * licenseChecked, then call the engine. The engine is built with this object as its callback
 * target, and its notifications come back through the fire methods. Each fire method builds an
 * event object and hands it to the one registered FilemailerEventListener; a listener that throws
 * is turned into an error event and also reported back to the engine.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ControlException;
import MiteRex.ConnectionBase;
import MiteRex.Endpoint;
import MiteRex.MailEventListener;
import MiteRex.MimeMailer;
import MiteRex.ProtocolBase;

import java.beans.Beans;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean front end for a MimeMailer engine. Properties and methods forward to the engine and turn
 * ControlException into TelteTixException. Engine callbacks come back through the fire methods to a
 * single listener.
 */
public class Filemailer implements MailEventListener, Serializable {

        private transient String cachedText = null;


        /**
         * The text comes from AboutPropertyEditor, not from any instance state, so every instance
         * reports the same value.
         */
        public String getAbout() {
                        return AboutPropertyEditor.getAboutText();
        }
        /**
         * Discards its argument; nothing here changes what getAbout returns.
         */
        public void setAbout(String about) { }


  /**
   * Builds the engine and loads empty defaults while the engine's initializing flag is set. The
   * flag is cleared after the try block, so it resets even when a default setter throws; in that
   * case the remaining defaults are skipped and the exception is dropped.
   */
  public Filemailer() {
    try {
      engine = new MimeMailer(this, this);
      ((ProtocolBase) engine).initializing = true;
      engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
      engine.authMechanism = amUserPassword;
engine.setBcc("");
engine.setCc("");
engine.setReturnReceipt("");
engine.setFrom("");
engine.importance = miUnspecified;
engine.setRemoteHost("");
engine.setBody("");
engine.priority = epUnspecified;
engine.setDispositionNotify("");
engine.setReplyTo("");
engine.setTo("");
engine.sensitivity = esUnspecified;
engine.setSubject("");
// Starting timeout of 60, in whatever unit engine.setTimeout uses; getTimeout reports it until
// changed.
engine.setTimeout(60);

}
catch (ControlException e) { }
    ((ProtocolBase) engine).initializing = false;
  }


    // Attachments collection view.
    public FileAttachmentList getAttachments() {
      // Builds a new wrapper on engine.attachments on every call, with readOnly false so the
      // returned list accepts changes; two calls give distinct list objects.
      return new FileAttachmentList(engine.attachments, false);
    }


    /**
     * Codes for authMechanism; the same values 0 to 2 appear, in the same order, in
     * FilemailerAuthMechanismPropertyEditor, and amUserPassword is the constructor default.
     */
    public static final int amUserPassword = 0,
      amCRAMMD5 = 1,
      amNTLM = 2;

    public int getAuthMechanism() { return engine.authMechanism; }
    /**
     * Stores the code straight into the engine field; this method does no range check of its own.
     */
    public void setAuthMechanism(int authMechanism) throws TelteTixException {
        try {
          engine.authMechanism = authMechanism;
      }
        catch (ControlException e) {
          throw new TelteTixException(e);
    }
    }


    /**
     * The BCc property maps to the engine's Bcc value.
     */
    public String getBCc() { return engine.getBcc(); }
    public void setBCc(String BCc) throws TelteTixException {
        try {
          engine.setBcc(BCc);
      }
        catch (ControlException e) {
          throw new TelteTixException(e);
    }
    }


    public String getCc() { return engine.getCc(); }
    public void setCc(String Cc) throws TelteTixException {
        try {
          engine.setCc(Cc);
      }
        catch (ControlException e) {
          throw new TelteTixException(e);
    }
    }


        /**
         * Write-only property: the string goes to the engine as a raw command and there is no
         * matching getter.
         */
        public void setCommand(String command) throws TelteTixException {
            try {
              engine.setRawCommand(command);
          }
            catch (ControlException e) {
              throw new TelteTixException(e);
        }
        }

        public boolean isConnected() { return engine.isConnected(); }
        /**
         * true maps to engine.connect and false to engine.disconnect; isConnected asks the engine
         * rather than returning a stored flag, so it need not match the last value set.
         */
        public void setConnected(boolean newConnected) throws TelteTixException {
            try {
              if (newConnected) engine.connect(); else engine.disconnect();
          }
            catch (ControlException e) {
              throw new TelteTixException(e);
        }
        }


    /**
     * Reads the engine field returnReceipt, which the setter fills through setReturnReceipt.
     */
    public String getDeliveryNotificationTo() { return engine.returnReceipt; }
    public void setDeliveryNotificationTo(String deliveryNotificationTo) throws TelteTixException {
        try {
          engine.setReturnReceipt(deliveryNotificationTo);
      }
        catch (ControlException e) {
          throw new TelteTixException(e);
    }
    }


    /**
     * Returns a new Firewall wrapper around the engine's Endpoint on each call, or null when the
     * engine holds none, so callers get distinct objects each time.
     */
    public Firewall getFirewall() {
      Endpoint retval = ((ConnectionBase) engine).firewall;
      return retval == null ? null : new Firewall(retval);
    }
    public void setFirewall(Firewall firewall) throws TelteTixException {
      try {
        // Unwraps the Firewall to its delegate Endpoint; a null argument is passed on to the
        // engine as null.
        engine.setFirewall(firewall == null ? null : firewall.delegate);
      }
      catch (ControlException e) {
        throw new TelteTixException(e);
      }
    }


    /**
     * Reads engine.fromAddress, which setFrom fills through engine.setFrom.
     */
    public String getFrom() { return engine.fromAddress; }
    public void setFrom(String from) throws TelteTixException {
        try {
          engine.setFrom(from);
      }
        catch (ControlException e) {
          throw new TelteTixException(e);
    }
    }


        public boolean isIdle() { return engine.isIdle(); }


    /**
     * Codes for importance; miUnspecified is the constructor default.
     */
    public static final int miUnspecified = 0,
      miHigh = 1,
      miNormal = 2,
      miLow = 3;

    public int getImportance() { return engine.importance; }
    public void setImportance(int importance) throws TelteTixException {
        try {
          engine.importance = importance;
      }
        catch (ControlException e) {
          throw new TelteTixException(e);
    }
    }


    /**
     * Read-only: the engine's last response line as it keeps it.
     */
    public String getLastReply() { return engine.getResponseLine(); }


    public String getLocalHost() { return engine.getLocalHost(); }
    public void setLocalHost(String localHost) throws TelteTixException {
        try {
          engine.setLocalHost(localHost);
      }
        catch (ControlException e) {
          throw new TelteTixException(e);
    }
    }


    public int getMailPort() { return engine.getPort(); }
    public void setMailPort(int mailPort) throws TelteTixException {
        try {
          engine.setPort(mailPort);
      }
        catch (ControlException e) {
          throw new TelteTixException(e);
    }
    }


    /**
     * The MailServer property is the engine's remoteHost.
     */
    public String getMailServer() { return engine.remoteHost; }
    public void setMailServer(String mailServer) throws TelteTixException {
        try {
          engine.setRemoteHost(mailServer);
      }
        catch (ControlException e) {
          throw new TelteTixException(e);
    }
    }


    /**
     * The getter goes through engine.getDate while the setter assigns the messageDate field
     * directly.
     */
    public String getMessageDate() { return engine.getDate(); }
    public void setMessageDate(String messageDate) throws TelteTixException {
        try {
          engine.messageDate = messageDate;
      }
        catch (ControlException e) {
          throw new TelteTixException(e);
    }
    }


    public String getMessageId() { return engine.getMessageId(); }
    public void setMessageId(String messageId) throws TelteTixException {
        try {
          engine.setMessageId(messageId);
      }
        catch (ControlException e) {
          throw new TelteTixException(e);
    }
    }


    // Recipients collection view.
    public MessageRecipientList getMessageRecipients() {
      // Like getAttachments, a new writable wrapper on engine.recipients per call.
      return new MessageRecipientList(engine.recipients, false);
    }


    /**
     * Returns the engine's decoded body, while the setter passes raw text to setBody.
     */
    public String getMessageText() { return engine.getDecodedBody(); }
    public void setMessageText(String messageText) throws TelteTixException {
        try {
          engine.setBody(messageText);
      }
        catch (ControlException e) {
          throw new TelteTixException(e);
    }
    }


    public String getOtherHeaders() { return engine.getOtherHeaders(); }
    public void setOtherHeaders(String otherHeaders) throws TelteTixException {
        try {
          engine.setOtherHeaders(otherHeaders);
      }
        catch (ControlException e) {
          throw new TelteTixException(e);
    }
    }


    public String getPassword() { return engine.authPassword; }
    public void setPassword(String password) throws TelteTixException {
        try {
          engine.setAuthPassword(password);
      }
        catch (ControlException e) {
          throw new TelteTixException(e);
    }
    }


    /**
     * Codes for priority; epUnspecified is the constructor default.
     */
    public static final int epUnspecified = 0,
      epNormal = 1,
      epUrgent = 2,
      epNonUrgent = 3;

    public int getPriority() { return engine.priority; }
    public void setPriority(int priority) throws TelteTixException {
        try {
          engine.priority = priority;
      }
        catch (ControlException e) {
          throw new TelteTixException(e);
    }
    }


    /**
     * The ReadReceiptTo property maps to the engine's dispositionNotify value.
     */
    public String getReadReceiptTo() { return engine.dispositionNotify; }
    public void setReadReceiptTo(String readReceiptTo) throws TelteTixException {
        try {
          engine.setDispositionNotify(readReceiptTo);
      }
        catch (ControlException e) {
          throw new TelteTixException(e);
    }
    }


    public String getReplyTo() { return engine.replyTo; }
    public void setReplyTo(String replyTo) throws TelteTixException {
        try {
          engine.setReplyTo(replyTo);
      }
        catch (ControlException e) {
          throw new TelteTixException(e);
    }
    }


    /**
     * The SendTo property is the engine's To address.
     */
    public String getSendTo() { return engine.getTo(); }
    public void setSendTo(String sendTo) throws TelteTixException {
        try {
          engine.setTo(sendTo);
      }
        catch (ControlException e) {
          throw new TelteTixException(e);
    }
    }


    /**
     * Codes for sensitivity; esUnspecified is the constructor default.
     */
    public static final int esUnspecified = 0,
      esPersonal = 1,
      esPrivate = 2,
      esCompanyConfidential = 3;

    public int getSensitivity() { return engine.sensitivity; }
    public void setSensitivity(int sensitivity) throws TelteTixException {
        try {
          engine.sensitivity = sensitivity;
      }
        catch (ControlException e) {
          throw new TelteTixException(e);
    }
    }


    public String getSubject() { return engine.subject; }
    public void setSubject(String subject) throws TelteTixException {
        try {
          engine.setSubject(subject);
      }
        catch (ControlException e) {
          throw new TelteTixException(e);
    }
    }


    public int getTimeout() { return engine.timeout; }
    public void setTimeout(int t) throws TelteTixException {
        try {
          engine.setTimeout(t);
      }
        catch (ControlException e) {
          throw new TelteTixException(e);
    }
    }


    public String getUser() { return engine.authUser; }
    public void setUser(String user) throws TelteTixException {
        try {
          engine.setAuthUser(user);
      }
        catch (ControlException e) {
          throw new TelteTixException(e);
    }
    }


  /**
   * Created in the constructor and marked transient, so it is not part of the default serialized
   * form.
   */
  private transient MimeMailer engine = null;
  /**
   * A single listener slot; while it is null the fire methods build no events and return at once.
   */
  private transient FilemailerEventListener eventListener =  null;
  /**
   * Cached license string; a null or empty value makes getRuntimeLicense fetch one.
   */
  private String runtimeLicense = null;
  /**
   * Set only after verifyLicense returns normally; every action method reads it, so once the check
   * passes it is not repeated for this instance.
   */
  private boolean licenseChecked = false;

  /**
   * Returns the cached license when it is non-empty. Otherwise it asks LicenseChecker with 41 and
   * the Filemailer class, ignores any exception, and returns an empty string instead of null.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0)
      return runtimeLicense;
    try {
      runtimeLicense =
      LicenseChecker.fetchLicense(41,
      filemailerClass == null ? (filemailerClass = loadClass("teltetix.Filemailer")) : filemailerClass,
       new int[1]);
        }
    catch (Exception e) { }
    if (runtimeLicense == null) return "";
    else return runtimeLicense;
  }
  /**
   * Null or empty input is ignored. A "-" is first stored, because it is non-empty, and is then
   * replaced with null, so the next getRuntimeLicense fetches again. For example,
   * setRuntimeLicense("abc") makes getRuntimeLicense return "abc", and a later "-" clears it.
   */
  public void setRuntimeLicense(String s) {
    if (s != null && s.length() > 0)
      runtimeLicense = s;
    if ("-".equals(s))
      runtimeLicense = null;
  }

        /**
         * Checks the license before the first engine call, then passes the file name to
         * engine.sendText2. If verifyLicense throws, licenseChecked stays false and the next
         * action method checks again. The action methods below repeat this check-then-forward
         * pattern.
         */
        public void addAttachment(String sFile) throws TelteTixException {
                  try {
                    if (!licenseChecked) {
                  // On first use the Filemailer class is loaded and cached in the static
                  // filemailerClass; later calls reuse it.
                  LicenseChecker.verifyLicense(41,
			filemailerClass == null ? (filemailerClass = loadClass("teltetix.Filemailer")) : filemailerClass, runtimeLicense);
                    licenseChecked = true;
    }
                    engine.sendText2(sFile);
    }
                  catch (ControlException e) {
                    throw new TelteTixException(e);
    }
        }



        /**
         * Returns whatever engine.config gives back for the setting string.
         */
        public String config(String s) throws TelteTixException {
                  try {
                    if (!licenseChecked) {
                  LicenseChecker.verifyLicense(41,
			filemailerClass == null ? (filemailerClass = loadClass("teltetix.Filemailer")) : filemailerClass, runtimeLicense);
                    licenseChecked = true;
    }
                    return engine.config(s);
    }
                  catch (ControlException e) {
                    throw new TelteTixException(e);
    }
        }



        public void connect() throws TelteTixException {
                  try {
                    if (!licenseChecked) {
                  LicenseChecker.verifyLicense(41,
			filemailerClass == null ? (filemailerClass = loadClass("teltetix.Filemailer")) : filemailerClass, runtimeLicense);
                    licenseChecked = true;
    }
                    engine.connect();
    }
                  catch (ControlException e) {
                    throw new TelteTixException(e);
    }
        }



        public void disconnect() throws TelteTixException {
                  try {
                    if (!licenseChecked) {
                  LicenseChecker.verifyLicense(41,
			filemailerClass == null ? (filemailerClass = loadClass("teltetix.Filemailer")) : filemailerClass, runtimeLicense);
                    licenseChecked = true;
    }
                    engine.disconnect();
    }
                  catch (ControlException e) {
                    throw new TelteTixException(e);
    }
        }



        /**
         * Hands control to engine.processEvents so pending engine work can run.
         */
        public void doEvents() throws TelteTixException {
                  try {
                    if (!licenseChecked) {
                  LicenseChecker.verifyLicense(41,
			filemailerClass == null ? (filemailerClass = loadClass("teltetix.Filemailer")) : filemailerClass, runtimeLicense);
                    licenseChecked = true;
    }
                    engine.processEvents();
    }
                  catch (ControlException e) {
                    throw new TelteTixException(e);
    }
        }



        /**
         * Maps to engine.cancel.
         */
        public void interrupt() throws TelteTixException {
                  try {
                    if (!licenseChecked) {
                  LicenseChecker.verifyLicense(41,
			filemailerClass == null ? (filemailerClass = loadClass("teltetix.Filemailer")) : filemailerClass, runtimeLicense);
                    licenseChecked = true;
    }
                    engine.cancel();
    }
                  catch (ControlException e) {
                    throw new TelteTixException(e);
    }
        }



        /**
         * Passes s to engine.sendQueueDirectory and returns nothing, unlike queue.
         */
        public void processQueue(String s) throws TelteTixException {
                  try {
                    if (!licenseChecked) {
                  LicenseChecker.verifyLicense(41,
			filemailerClass == null ? (filemailerClass = loadClass("teltetix.Filemailer")) : filemailerClass, runtimeLicense);
                    licenseChecked = true;
    }
                    engine.sendQueueDirectory(s);
    }
                  catch (ControlException e) {
                    throw new TelteTixException(e);
    }
        }



        /**
         * Returns the engine's result from queueMessage(s) unchanged.
         */
        public String queue(String s) throws TelteTixException {
                  try {
                    if (!licenseChecked) {
                  LicenseChecker.verifyLicense(41,
			filemailerClass == null ? (filemailerClass = loadClass("teltetix.Filemailer")) : filemailerClass, runtimeLicense);
                    licenseChecked = true;
    }
                    return engine.queueMessage(s);
    }
                  catch (ControlException e) {
                    throw new TelteTixException(e);
    }
        }



        public void resetHeaders() throws TelteTixException {
                  try {
                    if (!licenseChecked) {
                  LicenseChecker.verifyLicense(41,
			filemailerClass == null ? (filemailerClass = loadClass("teltetix.Filemailer")) : filemailerClass, runtimeLicense);
                    licenseChecked = true;
    }
                    engine.resetHeaders();
    }
                  catch (ControlException e) {
                    throw new TelteTixException(e);
    }
        }



        public void send() throws TelteTixException {
                  try {
                    if (!licenseChecked) {
                  LicenseChecker.verifyLicense(41,
			filemailerClass == null ? (filemailerClass = loadClass("teltetix.Filemailer")) : filemailerClass, runtimeLicense);
                    licenseChecked = true;
    }
                    engine.send();
    }
                  catch (ControlException e) {
                    throw new TelteTixException(e);
    }
        }



        /**
         * Gives the stream to engine.setInputStream; this method neither reads nor closes it.
         */
        public void setMessageStream(InputStream s) throws TelteTixException {
                  try {
                    if (!licenseChecked) {
                  LicenseChecker.verifyLicense(41,
			filemailerClass == null ? (filemailerClass = loadClass("teltetix.Filemailer")) : filemailerClass, runtimeLicense);
                    licenseChecked = true;
    }
                    engine.setInputStream(s);
    }
                  catch (ControlException e) {
                    throw new TelteTixException(e);
    }
        }



  // Engine state is not serialized.
  public void writeObject(ObjectOutputStream s) throws IOException {
  }

  public void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
  }



  // Simple event delegation methods.
  public void fireConnectionStatus(String connectionEvent, int statusCode, String message) {
    // Copied into a local first, so a concurrent removeFilemailerEventListener cannot null the
    // field between the check and the call.
    FilemailerEventListener listener = eventListener;
    if (listener != null) {
      // A new event object for each notification, filled from the engine's arguments.
      FilemailerConnectionStatusEvent event = new FilemailerConnectionStatusEvent(this);
          event.connectionEvent = connectionEvent;
          event.statusCode = statusCode;
          event.description = message;
          try {
              listener.connectionStatus(event);
          } catch (Throwable t) {
              ControlException e = new ControlException(t, -1,
      "External application error: " + t.getMessage());
              FilemailerErrorEvent err = new FilemailerErrorEvent(this);
          err.errorCode = e.errorCode;
          err.description = e.getMessage();
              // If listener.error itself throws, that propagates out of this method and the
              // engine.reportError call below is not reached.
              listener.error(err);
              this.engine.reportError(e);
          }
      }
  }

  public void fireEndTransfer(int direction) {
    FilemailerEventListener listener = eventListener;
    if (listener != null) {
      FilemailerEndTransferEvent event = new FilemailerEndTransferEvent(this);
          event.direction = direction;
          try {
              listener.endTransfer(event);
          } catch (Throwable t) {
              ControlException e = new ControlException(t, -1,
      "External application error: " + t.getMessage());
              FilemailerErrorEvent err = new FilemailerErrorEvent(this);
          err.errorCode = e.errorCode;
          err.description = e.getMessage();
              listener.error(err);
              this.engine.reportError(e);
          }
      }
  }

  /**
   * Unlike the other fire methods, a throwing handler here is only reported to the engine and is
   * not sent back to listener.error, since listener.error is the call that just failed.
   */
  public void fireError(int errorCode, String description) {
    FilemailerEventListener listener = eventListener;
    if (listener != null) {
      FilemailerErrorEvent event = new FilemailerErrorEvent(this);
          event.errorCode = errorCode;
          event.description = description;
          try {
              listener.error(event);
          } catch (Throwable t) {
              ControlException e = new ControlException(t, -1,
      "External application error: " + t.getMessage());
              this.engine.reportError(e);
          }
      }
  }

  /**
   * Same snapshot, wrap and report handling as fireConnectionStatus, carrying the direction and
   * message text.
   */
  public void firePITrail(int direction, String message) {
    FilemailerEventListener listener = eventListener;
    if (listener != null) {
      FilemailerPITrailEvent event = new FilemailerPITrailEvent(this);
          event.direction = direction;
          event.message = message;
          try {
              listener.PITrail(event);
          } catch (Throwable t) {
              ControlException e = new ControlException(t, -1,
      "External application error: " + t.getMessage());
              FilemailerErrorEvent err = new FilemailerErrorEvent(this);
          err.errorCode = e.errorCode;
          err.description = e.getMessage();
              listener.error(err);
              this.engine.reportError(e);
          }
      }
  }

  public void fireStartTransfer(int direction) {
    FilemailerEventListener listener = eventListener;
    if (listener != null) {
      FilemailerStartTransferEvent event = new FilemailerStartTransferEvent(this);
          event.direction = direction;
          try {
              listener.startTransfer(event);
          } catch (Throwable t) {
              ControlException e = new ControlException(t, -1,
      "External application error: " + t.getMessage());
              FilemailerErrorEvent err = new FilemailerErrorEvent(this);
          err.errorCode = e.errorCode;
          err.description = e.getMessage();
              listener.error(err);
              this.engine.reportError(e);
          }
      }
  }

  /**
   * bytesTransferred and percentDone pass through unchanged from the engine; this method does no
   * arithmetic on them.
   */
  public void fireTransfer(int direction, long bytesTransferred, int percentDone) {
    FilemailerEventListener listener = eventListener;
    if (listener != null) {
      FilemailerTransferEvent event = new FilemailerTransferEvent(this);
          event.direction = direction;
          event.bytesTransferred = bytesTransferred;
          event.percentDone = percentDone;
          try {
              listener.transfer(event);
          } catch (Throwable t) {
              ControlException e = new ControlException(t, -1,
      "External application error: " + t.getMessage());
              FilemailerErrorEvent err = new FilemailerErrorEvent(this);
          err.errorCode = e.errorCode;
          err.description = e.getMessage();
              listener.error(err);
              this.engine.reportError(e);
          }
      }
  }



  // Event Registration methods.
  public synchronized void addFilemailerEventListener(FilemailerEventListener l) throws TooManyListenersException {
    // Replaces any existing listener. TooManyListenersException is declared but never thrown here,
    // so only the last registered listener receives events.
    this.eventListener = l;
  }

  public synchronized void removeFilemailerEventListener(FilemailerEventListener l) {
    // Clears the slot only when l is the current listener, compared by identity; removing any
    // other listener does nothing.
    if (this.eventListener == l)
      this.eventListener = null;
  }




  /**
   * A lazily filled cache shared by all instances. The check-then-assign is not synchronized, so
   * two threads may both call loadClass, and both get the same Class from Class.forName.
   */
  public static Class filemailerClass;
  /**
   * Converts the checked ClassNotFoundException into NoClassDefFoundError, so the callers' inline
   * expressions need no throws clause.
   */
  public static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
