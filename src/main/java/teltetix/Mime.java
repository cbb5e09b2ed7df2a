/*
 * Exposes a MIME encoder as a JavaBean. Property accessors and the action methods (config, the
 * decode and encode methods, resetData) forward to one MimeEncoder core, and the fire methods turn
 * callback values into events for at most one registered MimeEventListener. Each action verifies
 * the runtime license on its first successful pass and records that in licenseChecked, so the key
 * must be set before the first action. Every ControlException from the core is rethrown as
 * TelteTixException, and an exception thrown by the listener becomes a ControlException with code
 * -1 that is passed to the core's reportError.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ControlException;
import MiteRex.MimeEncoder;
import MiteRex.ProtocolBase;
import MiteRex.StringUtil;
import MiteRex.TransferProgressListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Wraps a MimeEncoder and forwards its callbacks to one MimeEventListener. Every public operation
 * first runs the license check once per instance, and any ControlException comes back wrapped in
 * TelteTixException.
 */
public class Mime implements TransferProgressListener, Serializable {
// Constructor...
  public Mime() {
    // The state flag is raised while the defaults are applied and lowered afterwards. The lowering
    // sits outside the try, so it also runs when a setter throws; that ControlException is
    // dropped, and the remaining defaults stay unset.
    try {
      core = new MimeEncoder(this, this);
      ((ProtocolBase)core).state = true;
      core.setGuiAvailable(java.beans.Beans.isGuiAvailable());

      // Each wrapped property starts empty: empty strings for the text values and a zero-length
      // array for the message.
      core.setBoundary("");
      core.setTransferEncoding("");
      core.setContentType("");
      core.setMessageBytes(new byte[0]);
      core.setFileName("");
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
    // Reads the field once, so a concurrent removeMimeEventListener cannot null it between the
    // check and the call; fireHeader and fireProgress use the same single read.
    MimeEventListener listener = eventListener;
    if (listener == null) {
      return;
    }
    MimeErrorEvent e = new MimeErrorEvent(this);
    e.errorCode = errorCode;
    e.description = description;
    try {
      listener.error(e);
    }
    catch (Throwable t) {
      // A failure inside error() is reported to the core only and is not fed back to
      // listener.error, which is the method that just failed.
      ControlException cex = new ControlException(t, -1, "External application error: " + t.getMessage());

      core.reportError(cex);
    }
  }
  public void fireHeader(int partNumber, String field, byte[] value) {
    MimeEventListener listener = eventListener;
    if (listener == null) {
      return;
    }
    MimeHeaderEvent e = new MimeHeaderEvent(this);
    e.partIndex = partNumber;
    e.field = field;
    e.value = value;
    try {
      listener.header(e);
    }
    catch (Throwable t) {
      // A failing header handler is first shown to the same listener as an error event carrying
      // the wrapped exception's code and message, then reported to the core.
      ControlException cex = new ControlException(t, -1, "External application error: " + t.getMessage());

      MimeErrorEvent ej = new MimeErrorEvent(this);
      ej.errorCode = cex.errorCode;
      ej.description = cex.getMessage();
      listener.error(ej);

      core.reportError(cex);
    }
  }
  public void fireProgress(int percentDone) {
    MimeEventListener listener = eventListener;
    if (listener == null) {
      return;
    }
    MimeProgressEvent e = new MimeProgressEvent(this);
    e.percentDone = percentDone;
    try {
      listener.progress(e);
    }
    catch (Throwable t) {
      // Handled the same way as a failing header handler: error event to the listener first, then
      // reportError on the core.
      ControlException cex = new ControlException(t, -1, "External application error: " + t.getMessage());

      MimeErrorEvent ej = new MimeErrorEvent(this);
      ej.errorCode = cex.errorCode;
      ej.description = cex.getMessage();
      listener.error(ej);

      core.reportError(cex);
    }
  }
  /**
   * Single-listener registration: a new listener replaces the previous one instead of joining a
   * list.
   */
  public synchronized void addMimeEventListener(MimeEventListener eventListener) throws java.util.TooManyListenersException {
    this.eventListener = eventListener;
  }
  /**
   * Compares by identity, so passing a listener other than the registered one leaves the
   * registration unchanged.
   */
  public synchronized void removeMimeEventListener(MimeEventListener eventListener) {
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

  public String getBoundary() {
    return core.getBoundary();
  }
  public void setBoundary(String boundary) throws TelteTixException {
    try {
      core.setBoundary(boundary);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  public String getContentType() {
    return core.getTransferEncoding();
  }
  public void setContentType(String contentType) throws TelteTixException {
    try {
      core.setTransferEncoding(contentType);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  public String getContentTypeAttr() {
    return core.getContentType();
  }
  public void setContentTypeAttr(String contentTypeAttr) throws TelteTixException {
    try {
      core.setContentType(contentTypeAttr);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  public byte[] getMessage() {
    return core.getMessageBytes();
  }
  public void setMessage(byte[] message) throws TelteTixException {
    try {
      // Stores a copy, so later changes to the caller's array do not reach the core; null is
      // passed through as null.
      core.setMessageBytes(message == null ? null : message.clone() );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  public HeaderList getMessageHeaders() {
    // Builds a new HeaderList around the core's headers on every call.
    return new HeaderList(core.getHeaders(), false);
  }
  public String getMessageHeadersString() {
    return core.getFileName();
  }
  public void setMessageHeadersString(String messageHeadersString) throws TelteTixException {
    try {
      core.setFileName(messageHeadersString);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  public MIMEPartList getParts() {
    return new MIMEPartList(core.parts, false);
  }

  public void setMessage(byte[] message, int offset, int length) throws TelteTixException {
    try {
      core.setMessageBytes(StringUtil.subBytes(message, offset, length));
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  public void setMessage(String message) throws TelteTixException {
    try {
      // Encodes with the platform default charset. A null string throws NullPointerException here,
      // not TelteTixException.
      core.setMessageBytes(message.getBytes());
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

// Runtime
  private String runtimeLicense = null;
  /**
   * Becomes true only after verifyLicense returns without throwing, so a failed check is tried
   * again on the next action. Once it is true, later changes to runtimeLicense are not verified
   * again.
   */
  private boolean licenseChecked = false;

  public String getRuntimeLicense() {
    // An empty cached key counts as unset, so a fetch that stored an empty string is tried again
    // on the next call.
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }
    try {
      // 28 is the same first argument this class passes to every LicenseChecker call. Any
      // exception leaves the field as it was, and the return falls back to an empty string, never
      // null.
      runtimeLicense = LicenseChecker.fetchLicense(28, Mime.class, new int[1]);
    }
    catch (Exception ex) { /* do nothing */ }
    return (runtimeLicense == null ? "" : runtimeLicense);
  }

  public void setRuntimeLicense(String key) {
    // Null and empty keys are ignored. The value "-" acts as a reset: it is stored first and then
    // cleared to null. For example, setRuntimeLicense("-") followed by getRuntimeLicense() calls
    // fetchLicense again.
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
      // The check runs before the core is touched. If verifyLicense throws, its ControlException
      // skips the core call and surfaces as TelteTixException. The same guard opens every action
      // method below.
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(28, Mime.class, this.runtimeLicense);
        licenseChecked = true;
      }
      // Returns whatever text the core produces for the configuration string, unchanged.
      return core.config(configurationString);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void decodeFromFile() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(28, Mime.class, this.runtimeLicense);
        licenseChecked = true;
      }
      core.encodeFile();
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void decodeFromStream(InputStream input) throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(28, Mime.class, this.runtimeLicense);
        licenseChecked = true;
      }
      core.setInputStream(input);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void decodeFromString() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(28, Mime.class, this.runtimeLicense);
        licenseChecked = true;
      }
      core.encodeBytes();
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void encodeToFile() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(28, Mime.class, this.runtimeLicense);
        licenseChecked = true;
      }
      core.decodeFile();
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void encodeToStream(OutputStream output) throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(28, Mime.class, this.runtimeLicense);
        licenseChecked = true;
      }
      core.setOutputStream(output);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void encodeToString() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(28, Mime.class, this.runtimeLicense);
        licenseChecked = true;
      }
      core.decodeBytes();
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  public void resetData() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(28, Mime.class, this.runtimeLicense);
        licenseChecked = true;
      }
      core.writeStream();
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

// Fields
  private transient MimeEncoder core = null;
  private transient MimeEventListener eventListener = null;

// Fields
  private transient String aboutText = null;
}
