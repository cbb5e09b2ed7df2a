package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ClientEventListener;
import MiteRex.ConnectionBase;
import MiteRex.ControlException;
import MiteRex.ProtocolBase;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Sends HTML mail with embedded images and file attachments through an HtmlMailClient engine, whose
 * events come back through the fire methods below.
 */
public class Htmlmailer implements ClientEventListener, Serializable {

  private transient HtmlMailClient engine = null;
  private transient HtmlmailerEventListener eventListener = null;
  private String runtimeLicense = null;
  // Set after the first verifyLicense that returns normally; the methods below check it first.
  private boolean licenseChecked = false;

  public static final int amUserPassword = 0, amCRAMMD5 = 1, amNTLM = 2;
  public static final int miUnspecified = 0, miHigh = 1, miNormal = 2, miLow = 3;
  public static final int epUnspecified = 0, epNormal = 1, epUrgent = 2, epNonUrgent = 3;
  public static final int esUnspecified = 0, esPersonal = 1, esPrivate = 2, esCompanyConfidential = 3;

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  public void setAbout(String val) {
  }

  public Htmlmailer() {
    try {
      engine = new HtmlMailClient(this, this);
      ((ProtocolBase) engine).initializing = true;
      engine.setGuiAvailable(Beans.isGuiAvailable());
      engine.setBcc("");
      engine.setCc("");
      engine.setFrom("");
      engine.setRemoteHost("");
      engine.setReplyTo("");
      engine.setTo("");
      engine.setSubject("");
      engine.setTimeout(60);
    } catch (ControlException e) {
    }
    ((ProtocolBase) engine).initializing = false;
  }

  public FileAttachmentList getAttachments() {
    return new FileAttachmentList(engine.attachments, false);
  }

  public int getAuthMechanism() {
    return ((ProtocolBase) engine).authMechanism;
  }

  public void setAuthMechanism(int val) throws TelteTixException {
    try {
      ((ProtocolBase) engine).authMechanism = val;
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getBCc() {
    return engine.getBcc();
  }

  public void setBCc(String val) throws TelteTixException {
    try {
      engine.setBcc(val);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getCc() {
    return engine.getCc();
  }

  public void setCc(String val) throws TelteTixException {
    try {
      engine.setCc(val);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void setCommand(String val) throws TelteTixException {
    try {
      engine.setRawCommand(val);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public boolean isConnected() {
    return engine.isConnected();
  }

  public void setConnected(boolean val) throws TelteTixException {
    try {
      if (val) engine.connect(); else engine.disconnect();
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getDeliveryNotificationTo() {
    return engine.returnReceipt;
  }

  public void setDeliveryNotificationTo(String val) throws TelteTixException {
    try {
      engine.setReturnReceipt(val);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public Firewall getFirewall() {
    return ((ConnectionBase) engine).firewall == null ? null : new Firewall(((ConnectionBase) engine).firewall);
  }

  public void setFirewall(Firewall val) throws TelteTixException {
    try {
      engine.setFirewall(val == null ? null : val.delegate);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getFrom() {
    return engine.fromAddress;
  }

  public void setFrom(String val) throws TelteTixException {
    try {
      engine.setFrom(val);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getHTMLFile() {
    return engine.htmlFile;
  }

  public void setHTMLFile(String val) throws TelteTixException {
    try {
      engine.setHtmlFile(val);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public boolean isIdle() {
    return engine.isIdle();
  }

  public HTMLImageList getImages() {
    return new HTMLImageList(engine.images, false);
  }

  public int getImportance() {
    return engine.importance;
  }

  public void setImportance(int val) throws TelteTixException {
    try {
      engine.importance = val;
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getLastReply() {
    return engine.getResponseLine();
  }

  public String getLocalHost() {
    return engine.getLocalHost();
  }

  public void setLocalHost(String val) throws TelteTixException {
    try {
      engine.setLocalHost(val);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public int getMailPort() {
    return engine.getPort();
  }

  public void setMailPort(int val) throws TelteTixException {
    try {
      engine.setPort(val);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getMailServer() {
    return ((ConnectionBase) engine).remoteHost;
  }

  public void setMailServer(String val) throws TelteTixException {
    try {
      engine.setRemoteHost(val);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getMessageDate() {
    return engine.getDate();
  }

  public void setMessageDate(String val) throws TelteTixException {
    try {
      engine.messageDate = val;
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getMessageHTML() {
    return engine.messageHtml;
  }

  public void setMessageHTML(String val) throws TelteTixException {
    try {
      engine.setMessageHtml(val);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getMessageId() {
    return engine.getMessageId();
  }

  public void setMessageId(String val) throws TelteTixException {
    try {
      engine.setMessageId(val);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public MessageRecipientList getMessageRecipients() {
    return new MessageRecipientList(engine.recipients, false);
  }

  public String getMessageText() {
    return engine.messageText;
  }

  public void setMessageText(String val) throws TelteTixException {
    try {
      engine.messageText = val == null ? "" : val;
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getOtherHeaders() {
    return engine.getOtherHeaders();
  }

  public void setOtherHeaders(String val) throws TelteTixException {
    try {
      engine.setOtherHeaders(val);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public boolean isParseHTML() {
    return engine.parseHtml;
  }

  public void setParseHTML(boolean val) throws TelteTixException {
    try {
      engine.parseHtml = val;
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getPassword() {
    return engine.authPassword;
  }

  public void setPassword(String val) throws TelteTixException {
    try {
      engine.setAuthPassword(val);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public int getPriority() {
    return engine.priority;
  }

  public void setPriority(int val) throws TelteTixException {
    try {
      engine.priority = val;
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getReadReceiptTo() {
    return engine.dispositionNotify;
  }

  public void setReadReceiptTo(String val) throws TelteTixException {
    try {
      engine.setDispositionNotify(val);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getReplyTo() {
    return engine.replyTo;
  }

  public void setReplyTo(String val) throws TelteTixException {
    try {
      engine.setReplyTo(val);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getSendTo() {
    return engine.getTo();
  }

  public void setSendTo(String val) throws TelteTixException {
    try {
      engine.setTo(val);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public int getSensitivity() {
    return engine.sensitivity;
  }

  public void setSensitivity(int val) throws TelteTixException {
    try {
      engine.sensitivity = val;
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getSubject() {
    return engine.subject;
  }

  public void setSubject(String val) throws TelteTixException {
    try {
      engine.setSubject(val);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public int getTimeout() {
    return engine.timeout;
  }

  public void setTimeout(int val) throws TelteTixException {
    try {
      engine.setTimeout(val);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getUser() {
    return engine.authUser;
  }

  public void setUser(String val) throws TelteTixException {
    try {
      engine.setAuthUser(val);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public String getRuntimeLicense() {
    if (runtimeLicense == null || runtimeLicense.length() == 0) {
      try {
        runtimeLicense = LicenseChecker.fetchLicense(42, htmlmailerClass == null ? htmlmailerClass = loadClass("teltetix.Htmlmailer") : htmlmailerClass, new int[1]);
      } catch (Exception e) {
      }
    }
    return runtimeLicense == null ? "" : runtimeLicense;
  }

  // Sets the run-time license key; "-" clears it.
  public void setRuntimeLicense(String key) {
    if (key != null && key.length() > 0) {
      runtimeLicense = key;
    }
    if ("-".equals(key)) {
      runtimeLicense = null;
    }
  }

  public String config(String configurationString) throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(42, htmlmailerClass == null ? htmlmailerClass = loadClass("teltetix.Htmlmailer") : htmlmailerClass, runtimeLicense);
        licenseChecked = true;
      }
      return engine.config(configurationString);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void connect() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(42, htmlmailerClass == null ? htmlmailerClass = loadClass("teltetix.Htmlmailer") : htmlmailerClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.connect();
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void disconnect() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(42, htmlmailerClass == null ? htmlmailerClass = loadClass("teltetix.Htmlmailer") : htmlmailerClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.disconnect();
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void doEvents() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(42, htmlmailerClass == null ? htmlmailerClass = loadClass("teltetix.Htmlmailer") : htmlmailerClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.processEvents();
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void resetHeaders() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(42, htmlmailerClass == null ? htmlmailerClass = loadClass("teltetix.Htmlmailer") : htmlmailerClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.resetHeaders();
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void send() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(42, htmlmailerClass == null ? htmlmailerClass = loadClass("teltetix.Htmlmailer") : htmlmailerClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.sendHtml();
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void writeObject(ObjectOutputStream out) throws IOException {
  }

  public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
  }

  // Htmlmailer offers no Expand method, so the engine never reports an expansion.
  public void fireExpand(String address) {
  }

  /**
   * With no listener the event is dropped. A Throwable from the handler is wrapped in a
   * ControlException with code -1, passed to the error handler and then reported to the engine.
   */
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    HtmlmailerEventListener listener = eventListener;
    if (listener != null) {
      HtmlmailerConnectionStatusEvent e = new HtmlmailerConnectionStatusEvent(this);
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.connectionStatus(e);
      } catch (Throwable t) {
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        HtmlmailerErrorEvent ee = new HtmlmailerErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.reportError(ex);
      }
    }
  }

  public void fireEndTransfer(int direction) {
    HtmlmailerEventListener listener = eventListener;
    if (listener != null) {
      HtmlmailerEndTransferEvent e = new HtmlmailerEndTransferEvent(this);
      e.direction = direction;
      try {
        listener.endTransfer(e);
      } catch (Throwable t) {
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        HtmlmailerErrorEvent ee = new HtmlmailerErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.reportError(ex);
      }
    }
  }

  public void fireError(int errorCode, String description) {
    HtmlmailerEventListener listener = eventListener;
    if (listener != null) {
      HtmlmailerErrorEvent e = new HtmlmailerErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        listener.error(e);
      } catch (Throwable t) {
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        engine.reportError(ex);
      }
    }
  }

  public void firePITrail(int direction, String message) {
    HtmlmailerEventListener listener = eventListener;
    if (listener != null) {
      HtmlmailerPITrailEvent e = new HtmlmailerPITrailEvent(this);
      e.direction = direction;
      e.message = message;
      try {
        listener.PITrail(e);
      } catch (Throwable t) {
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        HtmlmailerErrorEvent ee = new HtmlmailerErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.reportError(ex);
      }
    }
  }

  public void fireStartTransfer(int direction) {
    HtmlmailerEventListener listener = eventListener;
    if (listener != null) {
      HtmlmailerStartTransferEvent e = new HtmlmailerStartTransferEvent(this);
      e.direction = direction;
      try {
        listener.startTransfer(e);
      } catch (Throwable t) {
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        HtmlmailerErrorEvent ee = new HtmlmailerErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.reportError(ex);
      }
    }
  }

  public void fireTransfer(int direction, long bytesTransferred, int percentDone) {
    HtmlmailerEventListener listener = eventListener;
    if (listener != null) {
      HtmlmailerTransferEvent e = new HtmlmailerTransferEvent(this);
      e.direction = direction;
      e.bytesTransferred = bytesTransferred;
      e.percentDone = percentDone;
      try {
        listener.transfer(e);
      } catch (Throwable t) {
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        HtmlmailerErrorEvent ee = new HtmlmailerErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.reportError(ex);
      }
    }
  }

  /**
   * Only one listener is held: adding replaces the previous one, and TooManyListenersException is
   * never thrown.
   */
  public synchronized void addHtmlmailerEventListener(HtmlmailerEventListener l) throws TooManyListenersException {
    eventListener = l;
  }

  public synchronized void removeHtmlmailerEventListener(HtmlmailerEventListener l) {
    if (eventListener == l)
      eventListener = null;
  }

  // Loads a class by name, turning a missing class into NoClassDefFoundError.
  public static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException x) {
      throw new NoClassDefFoundError(x.getMessage());
    }
  }

  public static Class htmlmailerClass;

}
