package elvovo;

import java.util.EventListener;

/**
 * Callbacks from the Webuploads component, one method per event; each gets its data as public fields
 * on the event object. DefaultWebuploadsEventListener implements every method as a no-op.
 */
public interface WebuploadsEventListener extends EventListener {
  public void connected(WebuploadsConnectedEvent e);
  public void connectionStatus(WebuploadsConnectionStatusEvent e);
  public void disconnected(WebuploadsDisconnectedEvent e);
  public void endTransfer(WebuploadsEndTransferEvent e);
  public void error(WebuploadsErrorEvent e);
  public void header(WebuploadsHeaderEvent e);
  public void redirect(WebuploadsRedirectEvent e);
  public void setCookie(WebuploadsSetCookieEvent e);
  public void SSLServerAuthentication(WebuploadsSSLServerAuthenticationEvent e);
  public void SSLStatus(WebuploadsSSLStatusEvent e);
  public void startTransfer(WebuploadsStartTransferEvent e);
  public void status(WebuploadsStatusEvent e);
  public void transfer(WebuploadsTransferEvent e);
  public void uploadProgress(WebuploadsUploadProgressEvent e);
}
