/*
 * Supplies an empty body for each SoapsEventListener method. A subclass overrides the events it
 * wants and inherits no-ops for the rest.
 */
package elvovo;

/**
 
The DefaultSoapsEventListener implements empty defaults for the SoapsEventListener events.

*/
public class DefaultSoapsEventListener implements SoapsEventListener {

  /**
   * No shared state links these methods, so connected and disconnected can be overridden
   * independently.
   */
  public void connected(SoapsConnectedEvent e) { }
  public void connectionStatus(SoapsConnectionStatusEvent e) { }
  public void disconnected(SoapsDisconnectedEvent e) { }
  public void endTransfer(SoapsEndTransferEvent e) { }
  /**
   * Errors are ignored here; override this method to react to them.
   */
  public void error(SoapsErrorEvent e) { }
  public void header(SoapsHeaderEvent e) { }
  public void redirect(SoapsRedirectEvent e) { }
  public void setCookie(SoapsSetCookieEvent e) { }
  public void SSLServerAuthentication(SoapsSSLServerAuthenticationEvent e) { }
  public void SSLStatus(SoapsSSLStatusEvent e) { }
  public void startTransfer(SoapsStartTransferEvent e) { }
  public void status(SoapsStatusEvent e) { }
  public void transfer(SoapsTransferEvent e) { }

}
