/*
 * Adapts the inherited connection manager to the names a TCP server component uses. SSL events are
 * passed to a ClientEventListener, and the public setters and actions are mapped onto the
 * inherited methods. The listener is set only when the sink given to the constructor implements
 * ClientEventListener. Each forwarding method checks it for null, so with any other sink the SSL
 * events are dropped.
 */
package EvnoTo;

public class SslEventForwarder extends ConnectionManager implements SslEventMarker {

  private ClientEventListener listener;

  public SslEventForwarder(Object sink, Object securityHandler) {
    super(sink, securityHandler);
    // initFactory(0) runs only for a listener sink; otherwise no factory is initialised here and
    // setConnectionBacklog must do it.
    if (sink instanceof ClientEventListener) {
      listener = (ClientEventListener) sink;
      try {
        // An TelteTixException here is swallowed, so construction always succeeds.
        initFactory(0);
      } catch (TelteTixException e) {
        ;
      }
    }
  }

  /**
   * The host is always passed as "", and the listener reports its answer back through the cancel
   * array.
   */
  public void forwardClientAuthentication(byte[] certEncoded,
      String certSubject,
      String certIssuer,
      String certSerialNumber,
      boolean[] cancel) {
    if (listener != null)
      listener.fireSSLClientAuthentication("", certEncoded, certSubject, certIssuer, certSerialNumber, cancel);
  }

  /**
   * Forwards to the listener's fireSSLClientAuthentication with an empty host, the same call the
   * client path makes.
   */
  public void fireSSLServerAuthentication(byte[] certEncoded,
      String certSubject,
      String certIssuer,
      String certSerialNumber,
      boolean[] cancel) {
    if (listener != null)
      listener.fireSSLClientAuthentication("", certEncoded, certSubject, certIssuer, certSerialNumber, cancel);
  }

  public void fireSSLStatus(String message) {
    if (listener != null)
      listener.fireSSLStatus("", message);
  }
  // The names the TCP server component calls the daemon by.
  public void setSSLAuthenticateClients(boolean value) {
    sslAuthenticateClients = value;
  }

  public boolean isSSLAuthenticateClients() {
    return sslAuthenticateClients;
  }

  /**
   * Calls initFactory again with the given backlog.
   */
  public void setConnectionBacklog(int backlog) throws TelteTixException {
    initFactory(backlog);
  }

  public void setListening(boolean listen) throws TelteTixException {
    startListening(listen);
  }

  /**
   * The certificate is held through the inherited progress listener accessors: getSSLCert reads it
   * with getProgressListener and setSSLCert writes it with setProgressListener.
   */
  public StoredCertificate getSSLCert() {
    return getProgressListener();
  }

  public void setSSLCert(StoredCertificate cert) throws TelteTixException {
    setProgressListener(cert);
  }

  /**
   * The id must name a known connection; the result of getConnection is used without a null check.
   */
  public void disconnect(Object connectionId) throws TelteTixException {
    getConnection(connectionId).open(false);
  }

  public void interrupt(String connectionId) {
    resetConnection(connectionId);
  }

  public void send(String connectionId, byte[] data) throws TelteTixException {
    sendData(connectionId, data);
  }

  public void sendFile(String connectionId, String fileName) throws TelteTixException {
    getConnection(connectionId).sendFile(fileName);
  }

  public void startSSL(String connectionId) throws TelteTixException {
    getConnection(connectionId).startSSLHandshake();
  }

  /** Stops listening and closes every connection. */
  public void shutdown() {
    // Delegates to the inherited sendSocks4aConnect.
    sendSocks4aConnect();
  }

  /**
   * Hands the exception to the inherited reportError.
   */
  public void raiseError(Exception e) {
    reportError(e);
  }
}
