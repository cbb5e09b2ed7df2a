package elvovo;

import java.util.EventListener;

/**
 * Callbacks from the Webforms component, one method per event; each gets its data as public fields
 * on the event object. DefaultWebformsEventListener implements every method as a no-op.
 */
public interface WebformsEventListener extends EventListener {
  public void connected(WebformsConnectedEvent e);
  public void connectionStatus(WebformsConnectionStatusEvent e);
  public void disconnected(WebformsDisconnectedEvent e);
  public void endTransfer(WebformsEndTransferEvent e);
  public void error(WebformsErrorEvent e);
  public void header(WebformsHeaderEvent e);
  public void redirect(WebformsRedirectEvent e);
  public void setCookie(WebformsSetCookieEvent e);
  public void SSLServerAuthentication(WebformsSSLServerAuthenticationEvent e);
  public void SSLStatus(WebformsSSLStatusEvent e);
  public void startTransfer(WebformsStartTransferEvent e);
  public void status(WebformsStatusEvent e);
  public void transfer(WebformsTransferEvent e);
}
