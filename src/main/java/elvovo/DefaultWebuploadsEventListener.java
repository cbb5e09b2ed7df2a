/*
 * Supplies a no-op for each WebuploadsEventListener method. Subclass it and override only the
 * callbacks of interest; every other event is accepted and ignored.
 */
package elvovo;

/**
 
The DefaultWebuploadsEventListener implements empty defaults for the WebuploadsEventListener events.

*/
public class DefaultWebuploadsEventListener implements WebuploadsEventListener {

  public void connected(WebuploadsConnectedEvent e) { }
  public void connectionStatus(WebuploadsConnectionStatusEvent e) { }
  public void disconnected(WebuploadsDisconnectedEvent e) { }
  public void endTransfer(WebuploadsEndTransferEvent e) { }
  /**
   * Errors are dropped silently by default.
   */
  public void error(WebuploadsErrorEvent e) { }
  public void header(WebuploadsHeaderEvent e) { }
  public void redirect(WebuploadsRedirectEvent e) { }
  public void setCookie(WebuploadsSetCookieEvent e) { }
  public void SSLServerAuthentication(WebuploadsSSLServerAuthenticationEvent e) { }
  public void SSLStatus(WebuploadsSSLStatusEvent e) { }
  public void startTransfer(WebuploadsStartTransferEvent e) { }
  public void status(WebuploadsStatusEvent e) { }
  public void transfer(WebuploadsTransferEvent e) { }
  /**
   * Left empty, so progress events have no effect unless a subclass overrides this method.
   */
  public void uploadProgress(WebuploadsUploadProgressEvent e) { }

}
