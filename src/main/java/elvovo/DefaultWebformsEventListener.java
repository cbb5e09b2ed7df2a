/*
 * Provides empty bodies for all WebformsEventListener methods. A subclass writes only the handlers
 * it needs, and other events pass with no effect.
 */
package elvovo;

/**
 
The DefaultWebformsEventListener implements empty defaults for the WebformsEventListener events.

*/
public class DefaultWebformsEventListener implements WebformsEventListener {

  /**
   * No state is kept between these callbacks, so each can be overridden alone.
   */
  public void connected(WebformsConnectedEvent e) { }
  public void connectionStatus(WebformsConnectionStatusEvent e) { }
  public void disconnected(WebformsDisconnectedEvent e) { }
  public void endTransfer(WebformsEndTransferEvent e) { }
  /**
   * An error event is discarded here unless this method is overridden.
   */
  public void error(WebformsErrorEvent e) { }
  public void header(WebformsHeaderEvent e) { }
  public void redirect(WebformsRedirectEvent e) { }
  public void setCookie(WebformsSetCookieEvent e) { }
  public void SSLServerAuthentication(WebformsSSLServerAuthenticationEvent e) { }
  public void SSLStatus(WebformsSSLStatusEvent e) { }
  public void startTransfer(WebformsStartTransferEvent e) { }
  public void status(WebformsStatusEvent e) { }
  public void transfer(WebformsTransferEvent e) { }

}
