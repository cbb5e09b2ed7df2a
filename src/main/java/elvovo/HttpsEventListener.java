package elvovo;

import java.util.EventListener;

/**
 * Callbacks from the Https component, one method per event; each gets its data as public fields
 * on the event object. DefaultHttpsEventListener implements every method as a no-op.
 */
public interface HttpsEventListener extends EventListener {
  public void connected(HttpsConnectedEvent e);
  public void connectionStatus(HttpsConnectionStatusEvent e);
  public void disconnected(HttpsDisconnectedEvent e);
  public void endTransfer(HttpsEndTransferEvent e);
  public void error(HttpsErrorEvent e);
  public void header(HttpsHeaderEvent e);
  public void redirect(HttpsRedirectEvent e);
  public void setCookie(HttpsSetCookieEvent e);
  public void SSLServerAuthentication(HttpsSSLServerAuthenticationEvent e);
  public void SSLStatus(HttpsSSLStatusEvent e);
  public void startTransfer(HttpsStartTransferEvent e);
  public void status(HttpsStatusEvent e);
  public void transfer(HttpsTransferEvent e);
}
