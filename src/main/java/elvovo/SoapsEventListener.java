package elvovo;

import java.util.EventListener;

/**
 * Callbacks from the Soaps component, one method per event; each gets its data as public fields
 * on the event object. DefaultSoapsEventListener implements every method as a no-op.
 */
public interface SoapsEventListener extends EventListener {
  public void connected(SoapsConnectedEvent e);
  public void connectionStatus(SoapsConnectionStatusEvent e);
  public void disconnected(SoapsDisconnectedEvent e);
  public void endTransfer(SoapsEndTransferEvent e);
  public void error(SoapsErrorEvent e);
  public void header(SoapsHeaderEvent e);
  public void redirect(SoapsRedirectEvent e);
  public void setCookie(SoapsSetCookieEvent e);
  public void SSLServerAuthentication(SoapsSSLServerAuthenticationEvent e);
  public void SSLStatus(SoapsSSLStatusEvent e);
  public void startTransfer(SoapsStartTransferEvent e);
  public void status(SoapsStatusEvent e);
  public void transfer(SoapsTransferEvent e);
}
