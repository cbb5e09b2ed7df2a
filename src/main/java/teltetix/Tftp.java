package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ControlException;
import MiteRex.ProtocolBase;
import MiteRex.TftpClient;
import MiteRex.TransferListener;

/**
 * Bean wrapper around a TftpClient engine. The engine reports progress through the
 * TransferListener methods below, which forward to the single registered listener.
 */
public class Tftp implements TransferListener, java.io.Serializable {
  private transient java.lang.String about_text = null;
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  /**
   * Does nothing. getAbout always returns AboutPropertyEditor.getAboutText().
   */
  public void setAbout(String value) {
  }

  private transient TftpClient engine = null;

  /**
   * Transient, so a serialized Tftp comes back with no listener attached.
   */
  private transient TftpEventListener eventListener = null;
  /**
   * TFTP (Trivial File Transfer Protocol) Client service component.
   */
  public Tftp() {
    try {
      engine = new TftpClient(this, this);
      ((ProtocolBase) engine).initializing = true;
      engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
      engine.SetLocalFile("");
      engine.setRetries(3);
      engine.SetRemoteFile("");
      // Unlike the other defaults, this is assigned directly rather than through a setter.
      engine.timeoutSeconds = 5;
      engine.setServerHost("");
      engine.setTimeout(60);
    }
    catch (ControlException ex) {
    }
    ((ProtocolBase) engine).initializing = false;
  }

  /**
   * Reports whether the client is idle.
   */
  public boolean isIdle() {
    return engine.isIdle();
  }
  /**
   * Get the value of LocalFile.
   * Name of a local file. 
   */
  public String getLocalFile() {
    return engine.localFile;
  }
  /**
   * Set the value of LocalFile.
   * Name of a local file. 
   */
  public void setLocalFile(String value) throws TelteTixException {
    try {
      engine.SetLocalFile(value);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  /**
   * Get the value of LocalHost.
   * The name of the local host or user-assigned IP interface. 
   */
  public String getLocalHost() {
    return engine.getLocalHost();
  }
  /**
   * Set the value of LocalHost.
   * The name of the local host or user-assigned IP interface. 
   */
  public void setLocalHost(String value) throws TelteTixException {
    try {
      engine.setLocalHost(value);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  /**
   * Get the value of MaxRetransmits.
   * The number of times to retry sending a failed packet before disconnecting. 
   */
  public int getMaxRetransmits() {
    return engine.retries;
  }
  /**
   * Set the value of MaxRetransmits.
   * The number of times to retry sending a failed packet before disconnecting. 
   */
  public void setMaxRetransmits(int value) throws TelteTixException {
    try {
      engine.setRetries(value);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  /**
   * Get the value of RemoteFile.
   * Name of the remote file. 
   */
  public String getRemoteFile() {
    return engine.remoteFile;
  }
  /**
   * Set the value of RemoteFile.
   * Name of the remote file. 
   */
  public void setRemoteFile(String value) throws TelteTixException {
    try {
      engine.SetRemoteFile(value);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  /**
   * Get the value of RetransmitTimeout.
   * Maximum time in seconds to wait for a reply packet from the server before retransmitting the last packet. 
   */
  public int getRetransmitTimeout() {
    return engine.timeoutSeconds;
  }
  /**
   * Set the value of RetransmitTimeout.
   * Maximum time in seconds to wait for a reply packet from the server before retransmitting the last packet. 
   */
  public void setRetransmitTimeout(int value) throws TelteTixException {
    try {
      engine.timeoutSeconds = value;
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  /**
   * Get the value of TFTPPort.
   * The UDP port where the TFTP server (remote) is listening. 
   */
  public int getTFTPPort() {
    return engine.port;
  }
  /**
   * Set the value of TFTPPort.
   * The UDP port where the TFTP server (remote) is listening. 
   */
  public void setTFTPPort(int value) throws TelteTixException {
    try {
      engine.port = value;
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  /**
   * Get the value of TFTPServer.
   * Address of the TFTP server. 
   */
  public String getTFTPServer() {
    return engine.getServerHost();
  }
  /**
   * Set the value of TFTPServer.
   * Address of the TFTP server. 
   */
  public void setTFTPServer(String value) throws TelteTixException {
    try {
      engine.setServerHost(value);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }
  /**
   * Get the value of Timeout.
   * A timeout for the class. 
   */
  public int getTimeout() {
    return engine.timeout;
  }
  /**
   * Set the value of Timeout.
   * A timeout for the class. 
   */
  public void setTimeout(int value) throws TelteTixException {
    try {
      engine.setTimeout(value);
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  private java.lang.String runtime_license = null;
  /**
   * Becomes true only after checkLicense returns normally. If the check throws, the next guarded
   * call runs it again. The flag is per instance and is not synchronized.
   */
  private boolean license_checked = false;
  public String getRuntimeLicense() {
      // A non-empty key set by the caller or read earlier is returned without asking LicenseChecker
      // again.
      if (runtime_license != null && runtime_license.length() > 0)
          return runtime_license;

      try {
        // Uses code 46, the same value passed to checkLicense and used by the Tftp editors. Any
        // failure is swallowed, so this method returns "" rather than null.
        runtime_license = LicenseChecker.fetchLicense(46, 
          tftpClass == null ? tftpClass = classForName("teltetix.Tftp") : tftpClass, new int[1]);
      }
      catch (Exception ex) {}
      return runtime_license == null ? "" : runtime_license;
  }
  /**
   * A null or empty key leaves the current key unchanged. "-" clears it, so the next
   * getRuntimeLicense reads from LicenseChecker again.
   */
  public void setRuntimeLicense(String key) {
      if (key != null && key.length() > 0) {
          runtime_license = key;
      }

      if ("-".equals(key))
          runtime_license = null;
  }

  /**
   * Sets or retrieves configuration settings.
   */
  public String config(String configurationString) throws TelteTixException {
    // The license is checked before the engine is touched. If checkLicense throws, the engine call
    // is skipped and license_checked stays false.
    try { if (!license_checked) { LicenseChecker.verifyLicense(46, 
          tftpClass == null ? tftpClass = classForName("teltetix.Tftp") : tftpClass,
          runtime_license); license_checked = true; }
          return engine.config(configurationString); }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Allows the programmer to handle events synchronously.
   * The DoEvents method processes callback events during its execution. 
   */
  public void doEvents() throws TelteTixException {
    try { if (!license_checked) { LicenseChecker.verifyLicense(46, 
          tftpClass == null ? tftpClass = classForName("teltetix.Tftp") : tftpClass,
          runtime_license); license_checked = true; }
          engine.processEvents(); }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Get a file from the remote server.
   * The GetFile method retrieves a file from the remote TFTP server. 
   */
  public void getFile() throws TelteTixException {
    try { if (!license_checked) { LicenseChecker.verifyLicense(46, 
          tftpClass == null ? tftpClass = classForName("teltetix.Tftp") : tftpClass,
          runtime_license); license_checked = true; }
          engine.getFile(); }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Halt the current data transfer.
   */
  public void interrupt() throws TelteTixException {
    try { if (!license_checked) { LicenseChecker.verifyLicense(46, 
          tftpClass == null ? tftpClass = classForName("teltetix.Tftp") : tftpClass,
          runtime_license); license_checked = true; }
          engine.interrupt(); }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Put a file on the remote server.
   * The PutFile method uploads a file to the remote TFTP server. 
   */
  public void putFile() throws TelteTixException {
    try { if (!license_checked) { LicenseChecker.verifyLicense(46, 
          tftpClass == null ? tftpClass = classForName("teltetix.Tftp") : tftpClass,
          runtime_license); license_checked = true; }
          engine.putFile(); }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Assign an OutputStream for the received data.
   * This property is write-only.
   */
  public void setDownloadStream(java.io.OutputStream value) throws TelteTixException {
    try { if (!license_checked) { LicenseChecker.verifyLicense(46, 
          tftpClass == null ? tftpClass = classForName("teltetix.Tftp") : tftpClass,
          runtime_license); license_checked = true; }
          engine.setOutputStream(value); }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Assign an InputStream for sending data.
   * This property is write-only.
   */
  public void setUploadStream(java.io.InputStream value) throws TelteTixException {
    try { if (!license_checked) { LicenseChecker.verifyLicense(46, 
          tftpClass == null ? tftpClass = classForName("teltetix.Tftp") : tftpClass,
          runtime_license); license_checked = true; }
          engine.setInputStream(value); }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void writeObject(java.io.ObjectOutputStream oos) throws java.io.IOException {
  }

  public void readObject(java.io.ObjectInputStream ois) throws java.io.IOException, ClassNotFoundException {
  }

  // TransferListener implementation
  public void fireEndTransfer(int direction) {
    TftpEventListener listener = eventListener;
    if (listener == null)
      return;

    TftpEndTransferEvent e = new TftpEndTransferEvent(this);
    e.direction = direction;
    try {
      listener.endTransfer(e);
    }
    catch (Throwable t) {
      // String.valueOf turns a null message into "null". For example, a handler that throws new
      // RuntimeException() produces the text "External application error: null".
      java.lang.String mess = String.valueOf(t.getMessage());
      ControlException ce = new ControlException(t, -1, "External application error: " + mess);
      TftpErrorEvent ee = new TftpErrorEvent(this);
      ee.errorCode = ce.errorCode;
      ee.description = ce.getMessage();
      listener.error(ee);
      engine.reportError(ce);
    }
  }

  /**
   * A failure inside the error handler is only reported to the engine and is not passed to error()
   * again, so a throwing handler cannot loop back into itself.
   */
  public void fireError(int error_code, String error_desc) {
    TftpEventListener listener = eventListener;
    if (listener == null)
      return;

    TftpErrorEvent e = new TftpErrorEvent(this);
    e.errorCode = error_code;
    e.description = error_desc;
    try {
      listener.error(e);
    }
    catch (Throwable t) {
      java.lang.String mess = String.valueOf(t.getMessage());
      ControlException ce = new ControlException(t, -1, "External application error: " + mess);
      engine.reportError(ce);
    }
  }

  public void fireStartTransfer(int direction) {
    TftpEventListener listener = eventListener;
    if (listener == null)
      return;

    TftpStartTransferEvent e = new TftpStartTransferEvent(this);
    e.direction = direction;
    try {
      listener.startTransfer(e);
    }
    catch (Throwable t) {
      java.lang.String mess = String.valueOf(t.getMessage());
      ControlException ce = new ControlException(t, -1, "External application error: " + mess);
      TftpErrorEvent ee = new TftpErrorEvent(this);
      ee.errorCode = ce.errorCode;
      ee.description = ce.getMessage();
      listener.error(ee);
      engine.reportError(ce);
    }
  }

  public void fireTransfer(int direction, long bytes_transferred, int percent_done, byte[] text) {
    TftpEventListener listener = eventListener;
    if (listener == null)
      return;

    TftpTransferEvent e = new TftpTransferEvent(this);
    e.direction = direction;
    e.bytesTransferred = bytes_transferred;
    e.percentDone = percent_done;
    // The engine's array is passed as is, not copied, so the handler sees and can change the
    // engine's buffer.
    e.text = text;
    try {
      listener.transfer(e);
    }
    catch (Throwable t) {
      java.lang.String mess = String.valueOf(t.getMessage());
      ControlException ce = new ControlException(t, -1, "External application error: " + mess);
      TftpErrorEvent ee = new TftpErrorEvent(this);
      ee.errorCode = ce.errorCode;
      ee.description = ce.getMessage();
      listener.error(ee);
      engine.reportError(ce);
    }
  }

  /**
   * Only one listener is held, and a second add replaces the first. TooManyListenersException is
   * never thrown here.
   */
  public synchronized void addTftpEventListener(TftpEventListener listener) throws java.util.TooManyListenersException {
    eventListener = listener;
  }
  /**
   * Clears the listener only if it is the one passed.
   */
  public synchronized void removeTftpEventListener(TftpEventListener listener) {
    if (eventListener == listener)
      eventListener = null;
  }
  /**
   * Cached Class for teltetix.Tftp, filled on first use by the license calls above.
   */
  public static Class tftpClass;
  /**
   * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so the lookup can sit
   * inside expressions without a try block.
   */
  public static Class classForName(java.lang.String clsName) {
  	  try {
  	  	return Class.forName(clsName);
  	  }
  	  catch (ClassNotFoundException ex) {
  	  	throw new NoClassDefFoundError(ex.getMessage());
  	  }
  	}

}
