package EvnoTo;

import java.io.InputStream;

/**
 * Base of the FTP client over the protocol client: the action the client runs (beginAction /
 * clearAction, events raised on other threads kept for its thread), the error met meanwhile, TLS
 * started and stopped on the command connection (securityMode: 0 automatic, 1 implicit, 2
 * explicit, 3 none), the local file and the transfer progress in each direction. It hears its data
 * connection's events (SocketListener) and passes them to the notify hooks the client overrides.
 */
public class SslClient extends ProtocolClient implements SocketListener {

  public int securityMode = 3;
  public Thread eventThread = null;
  public ProgressTracker[] progress = {new ProgressTracker(), new ProgressTracker()};
  public String localFile = "";
  public InputStream inputStream = null;
  /** Milliseconds in a unit of timeout. */
  public int timeoutScale = 1000;
  public boolean enabled = true;
  public boolean urgentData = false;

  public SslClient(Object listener, Object context) {
    super(listener, context);
    // Replies are read on demand (readLine), so nothing is taken from the socket meanwhile.
    autoRead = false;
    setEol(ByteConstants.LINE_END);
  }

  public void applyListener(Object listener) {
    attachEventTarget(listener);
  }

  public void setSSLStartMode(int mode) {
    securityMode = mode;
  }

  public boolean isConnectedForCommand() {
    return isConnected2();
  }

  public void waitForAsync() throws TelteTixException {
    doEvents();
  }

  public void setPendingError(Exception e) {
    pendingError = e == null ? null : e instanceof TelteTixException ? (TelteTixException) e : new TelteTixException(e);
  }

  public void checkPendingError() throws TelteTixException {
    throwPendingError();
  }

  public void resetConnectionState() {
    pendingError = null;
    setLastError((Exception) null);
  }

  /** Connects the command connection in the clear; TLS is started by the client (startSsl). */
  public void connectSocket(boolean connect) throws TelteTixException {
    setWaitMode(3);
    open(connect);
  }

  public void startSsl() throws TelteTixException {
    startSSLHandshake();
  }

  public void stopSsl() throws TelteTixException {
    abortSSL();
  }

  public void readLine() throws TelteTixException {
    transactLine();
  }

  /** A reply line is read as a whole; there is no prompt to wait for. */
  public void waitForPrompt(boolean prompt) {
  }

  public void setUrgentData(boolean urgent) {
    urgentData = urgent;
  }

  public void setOutputFilePath(String path) {
    localFile = StringUtil.nullToEmpty(path);
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void beginAction() {
    reset();
    eventThread = Thread.currentThread();
  }

  public void clearAction() {
    eventThread = null;
    endAction();
  }

  /** Lets events queued for the action's thread run. */
  public void flushEvents() {
    if (Thread.currentThread() == eventThread) {
      try {
        waitFor(1);
      } catch (TelteTixException e) {
      }
    }
  }

  public StoredCertificate getSslServerCert() {
    return getProviderCert();
  }

  public String getSslCertPassword() {
    return sslCertPassword;
  }

  public StoredCertificate getClientCertificate() {
    return clientCertificate;
  }

  // ------------------------------------------------------------ hooks the client overrides

  public void notifyStartTransfer(int direction) {
  }

  public void notifyTransfer(int direction, long bytesTransferred, byte[] data) {
  }

  public void notifyEndTransfer(int direction) {
  }

  public void parseListLine(String line, boolean isShortLine) {
  }

  public void notifyError(int errorCode, String description) {
  }

  // ------------------------------------------------------------ the data connection's events

  public void isJdkAtLeast(int direction) {
    notifyStartTransfer(direction);
  }

  public void onData(int direction, long bytesTransferred, byte[] data) {
    notifyTransfer(direction, bytesTransferred, data);
  }

  public void initFactory(int direction) {
    notifyEndTransfer(direction);
  }

  public void onLineReceived(String line, boolean isShortLine) {
    parseListLine(line, isShortLine);
  }

  public void handleError(Exception e) {
    setPendingError(e);
  }

  public void writeIndented(int errorCode, String description) {
    notifyError(errorCode, description);
  }
}
