package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ClientEventListener;
import MiteRex.ConnectionBase;
import MiteRex.ControlException;
import MiteRex.ProtocolBase;
import MiteRex.SmtpClient;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean wrapper around SmtpClient: sends mail over SMTP. Setters forward to the engine and rethrow
 * its ControlException as TelteTixException; the engine calls back into the fire methods below.
 */
public class Smtp implements ClientEventListener, Serializable {

  private transient SmtpClient engine = null;
  private transient SmtpEventListener eventListener = null;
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

  public Smtp() {
    try {
      engine = new SmtpClient(this, this);
      ((ProtocolBase) engine).initializing = true;
      engine.setGuiAvailable(Beans.isGuiAvailable());
      engine.setBcc("");
      engine.setCc("");
      engine.setFrom("");
      engine.setRemoteHost("");
      engine.setContentName("");
      engine.setReplyTo("");
      engine.setTo("");
      engine.setSubject("");
      engine.setTimeout(60);
    } catch (ControlException e) {
    }
    ((ProtocolBase) engine).initializing = false;
  }

  public boolean isAllowExtensions() {
    return engine.useEhlo;
  }

  public void setAllowExtensions(boolean val) throws TelteTixException {
    try {
      engine.useEhlo = val;
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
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

  public boolean isIdle() {
    return engine.isIdle();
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

  public HeaderList getMessageHeaders() {
    return new HeaderList(engine.getHeaderList(), true);
  }

  public String getMessageHeadersString() {
    return engine.getHeaderText();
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
    return engine.getBodyString();
  }

  public void setMessageText(String val) throws TelteTixException {
    try {
      engine.setContentName(val);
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

  public String getReturnPath() {
    return engine.returnPath;
  }

  public void setReturnPath(String val) throws TelteTixException {
    try {
      engine.setReturnPath(val);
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
        runtimeLicense = LicenseChecker.fetchLicense(23, smtpClass == null ? smtpClass = loadClass("teltetix.Smtp") : smtpClass, new int[1]);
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
        LicenseChecker.verifyLicense(23, smtpClass == null ? smtpClass = loadClass("teltetix.Smtp") : smtpClass, runtimeLicense);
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
        LicenseChecker.verifyLicense(23, smtpClass == null ? smtpClass = loadClass("teltetix.Smtp") : smtpClass, runtimeLicense);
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
        LicenseChecker.verifyLicense(23, smtpClass == null ? smtpClass = loadClass("teltetix.Smtp") : smtpClass, runtimeLicense);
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
        LicenseChecker.verifyLicense(23, smtpClass == null ? smtpClass = loadClass("teltetix.Smtp") : smtpClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.processEvents();
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void expand(String emailAddress) throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(23, smtpClass == null ? smtpClass = loadClass("teltetix.Smtp") : smtpClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.expandAddress(emailAddress);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void resetHeaders() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(23, smtpClass == null ? smtpClass = loadClass("teltetix.Smtp") : smtpClass, runtimeLicense);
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
        LicenseChecker.verifyLicense(23, smtpClass == null ? smtpClass = loadClass("teltetix.Smtp") : smtpClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.sendMail();
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void verify(String emailAddress) throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(23, smtpClass == null ? smtpClass = loadClass("teltetix.Smtp") : smtpClass, runtimeLicense);
        licenseChecked = true;
      }
      engine.verifyAddress(emailAddress);
    } catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void writeObject(ObjectOutputStream out) throws IOException {
  }

  public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
  }

  /**
   * With no listener the event is dropped. A Throwable from the handler is wrapped in a
   * ControlException with code -1, passed to the error handler and then reported to the engine.
   */
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    SmtpEventListener listener = eventListener;
    if (listener != null) {
      SmtpConnectionStatusEvent e = new SmtpConnectionStatusEvent(this);
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;
      try {
        listener.connectionStatus(e);
      } catch (Throwable t) {
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        SmtpErrorEvent ee = new SmtpErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.reportError(ex);
      }
    }
  }

  public void fireEndTransfer(int direction) {
    SmtpEventListener listener = eventListener;
    if (listener != null) {
      SmtpEndTransferEvent e = new SmtpEndTransferEvent(this);
      e.direction = direction;
      try {
        listener.endTransfer(e);
      } catch (Throwable t) {
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        SmtpErrorEvent ee = new SmtpErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.reportError(ex);
      }
    }
  }

  public void fireError(int errorCode, String description) {
    SmtpEventListener listener = eventListener;
    if (listener != null) {
      SmtpErrorEvent e = new SmtpErrorEvent(this);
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

  public void fireExpand(String address) {
    SmtpEventListener listener = eventListener;
    if (listener != null) {
      SmtpExpandEvent e = new SmtpExpandEvent(this);
      e.address = address;
      try {
        listener.expand(e);
      } catch (Throwable t) {
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        SmtpErrorEvent ee = new SmtpErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.reportError(ex);
      }
    }
  }

  public void firePITrail(int direction, String message) {
    SmtpEventListener listener = eventListener;
    if (listener != null) {
      SmtpPITrailEvent e = new SmtpPITrailEvent(this);
      e.direction = direction;
      e.message = message;
      try {
        listener.PITrail(e);
      } catch (Throwable t) {
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        SmtpErrorEvent ee = new SmtpErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.reportError(ex);
      }
    }
  }

  public void fireStartTransfer(int direction) {
    SmtpEventListener listener = eventListener;
    if (listener != null) {
      SmtpStartTransferEvent e = new SmtpStartTransferEvent(this);
      e.direction = direction;
      try {
        listener.startTransfer(e);
      } catch (Throwable t) {
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        SmtpErrorEvent ee = new SmtpErrorEvent(this);
        ee.errorCode = ex.errorCode;
        ee.description = ex.getMessage();
        listener.error(ee);
        engine.reportError(ex);
      }
    }
  }

  public void fireTransfer(int direction, long bytesTransferred, int percentDone) {
    SmtpEventListener listener = eventListener;
    if (listener != null) {
      SmtpTransferEvent e = new SmtpTransferEvent(this);
      e.direction = direction;
      e.bytesTransferred = bytesTransferred;
      e.percentDone = percentDone;
      try {
        listener.transfer(e);
      } catch (Throwable t) {
        ControlException ex = new ControlException(t, -1, "External application error: " + t.getMessage());
        SmtpErrorEvent ee = new SmtpErrorEvent(this);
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
  public synchronized void addSmtpEventListener(SmtpEventListener l) throws TooManyListenersException {
    eventListener = l;
  }

  public synchronized void removeSmtpEventListener(SmtpEventListener l) {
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

  public static Class smtpClass;

}
