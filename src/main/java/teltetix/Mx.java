/*
 * Exposes a mail-server lookup core as a JavaBean. Accessors forward to an MxCore, resolve,
 * doEvents and interrupt drive it, and fireError and fireResponse turn callback values into events
 * for at most one MxEventListener. As in Mime, each action verifies the runtime license once per
 * instance, recorded in licenseChecked after the first successful check, and rethrows any
 * ControlException as TelteTixException. Listener exceptions become ControlExceptions with code -1
 * that go to the core's reportError.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ControlException;
import MiteRex.MxCore;
import MiteRex.ProtocolBase;
import MiteRex.ResponseListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Wraps an MxCore and forwards its callbacks to one MxEventListener. Every public operation first
 * runs the license check once per instance, and any ControlException comes back wrapped in
 * TelteTixException.
 */
public class Mx implements ResponseListener, Serializable {
// Constructor...
  public Mx() {
    // The state flag is raised only while the default timeout is applied. It is lowered outside
    // the try, so it also drops after a failed setter, whose ControlException is discarded.
    try {
      core = new MxCore(this, this);
      ((ProtocolBase)core).state = true;
      core.setGuiAvailable(java.beans.Beans.isGuiAvailable());

      core.setTimeout(60);
    }
    catch (ControlException e) {
    }
    ((ProtocolBase)core).state = false;
  }

// Events...
  public void writeObject(ObjectOutputStream out) throws IOException {
  }
  public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
  }
  public void fireError(int errorCode, String description) {
    // Reads the field once, so a concurrent removeMxEventListener cannot null it between the check
    // and the call.
    MxEventListener listener = eventListener;
    if (listener == null) {
      return;
    }
    MxErrorEvent e = new MxErrorEvent(this);
    e.errorCode = errorCode;
    e.description = description;
    try {
      listener.error(e);
    }
    catch (Throwable t) {
      // A failure inside error() goes to the core only, because calling listener.error again would
      // re-enter the handler that just failed.
      ControlException cex = new ControlException(t, -1, "External application error: " + t.getMessage());

      core.reportError(cex);
    }
  }
  public void fireResponse(int requestId, String domain, String mailServer, int precedence, int timeToLive, int statusCode, String description, boolean authoritative) {
    MxEventListener listener = eventListener;
    if (listener == null) {
      return;
    }
    MxResponseEvent e = new MxResponseEvent(this);
    e.requestId = requestId;
    e.domain = domain;
    e.mailServer = mailServer;
    e.precedence = precedence;
    e.timeToLive = timeToLive;
    e.statusCode = statusCode;
    e.description = description;
    e.authoritative = authoritative;

    try {
      listener.response(e);
    }
    catch (Throwable t) {
      // A failing response handler is first shown to the same listener as an error event with the
      // wrapped exception's code and message, then reported to the core.
      ControlException cex = new ControlException(t, -1, "External application error: " + t.getMessage());

      MxErrorEvent ej = new MxErrorEvent(this);
      ej.errorCode = cex.errorCode;
      ej.description = cex.getMessage();
      listener.error(ej);

      core.reportError(cex);
    }
  }
  /**
   * Replaces any earlier listener; only one is ever held.
   */
  public synchronized void addMxEventListener(MxEventListener eventListener) throws java.util.TooManyListenersException {
    this.eventListener = eventListener;
  }
  /**
   * Clears only when the argument is the registered listener itself, by identity.
   */
  public synchronized void removeMxEventListener(MxEventListener eventListener) {
    if (this.eventListener == eventListener)
      this.eventListener = null;
  }

// Property accessors...
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  /**
   * Ignores the value; the About text always comes from AboutPropertyEditor.getAboutText.
   */
  public void setAbout(String about) { ; }

  public int getDNSPort() {
    return core.getDNSPort();
  }
  public void setDNSPort(int DNSPort) throws TelteTixException {
    try {
      core.setDNSPort(DNSPort);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  public String getDNSServer() {
    return core.getDNSServer();
  }
  public void setDNSServer(String DNSServer) throws TelteTixException {
    try {
      core.setDNSServer(DNSServer);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  public boolean isIdle() {
    return core.isIdle();
  }
  public String getLocalHost() {
    return core.getLocalHost();
  }
  public void setLocalHost(String localHost) throws TelteTixException {
    try {
      core.setLocalHost(localHost);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  public String getMailServer() {
    // Reads the core's mailServer field directly. There is no setter, and the bean descriptor
    // lists the property as read-only.
    return core.mailServer;
  }
  public int getRequestId() {
    return core.getRequestId();
  }
  public void setRequestId(int requestId) throws TelteTixException {
    try {
      core.setRequestId(requestId);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  public String getStatus() {
    return core.getStatus();
  }
  public int getTimeout() {
    // Reads the field directly, while setTimeout goes through the core's setter, which can reject
    // a value with ControlException.
    return core.timeout;
  }
  public void setTimeout(int timeout) throws TelteTixException {
    try {
      core.setTimeout(timeout);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

// Runtime
  private String runtimeLicense = null;
  /**
   * Set only after verifyLicense succeeds, so a failed check is retried on the next action. Key
   * changes made after a successful check are never re-verified.
   */
  private boolean licenseChecked = false;

  public String getRuntimeLicense() {
    // An empty cached key counts as unset and triggers a new fetch.
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }
    try {
      // 29 is the first argument this class passes to every LicenseChecker call. Exceptions are
      // swallowed, and the getter then returns an empty string instead of null.
      runtimeLicense = LicenseChecker.fetchLicense(29, Mx.class, new int[1]);
    }
    catch (Exception ex) { /* do nothing */ }
    return (runtimeLicense == null ? "" : runtimeLicense);
  }

  public void setRuntimeLicense(String key) {
    // Null and empty keys are ignored. "-" is stored and then immediately cleared to null, so the
    // next getRuntimeLicense fetches again.
    if (key != null && key.length() > 0) {
      runtimeLicense = key;
    }
    if ("-".equals(key)) {
      runtimeLicense = null;
    }
  }

// Methods
  public String config(String configurationString) throws TelteTixException {
    try {
      // The guard runs before any core call. A verifyLicense failure skips the core and surfaces
      // as TelteTixException. doEvents, interrupt and resolve repeat it, so each of them can be
      // the call that performs the check.
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(29, Mx.class, this.runtimeLicense);
        licenseChecked = true;
      }
      return core.config(configurationString);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void doEvents() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(29, Mx.class, this.runtimeLicense);
        licenseChecked = true;
      }
      core.processEvents();
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void interrupt() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(29, Mx.class, this.runtimeLicense);
        licenseChecked = true;
      }
      core.interrupt();
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void resolve(String domain) throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(29, Mx.class, this.runtimeLicense);
        licenseChecked = true;
      }
      core.resolve(domain);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

// Fields
  private transient MxCore core = null;
  private transient MxEventListener eventListener = null;

// Fields
  private transient String aboutText = null;
}
