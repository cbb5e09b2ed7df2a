/*
 * Implements every WebdavsEventListener method as a no-op. A subclass overrides only the events it
 * handles, and the rest return at once.
 */
package elvovo;

/**
 
The DefaultWebdavsEventListener implements empty defaults for the WebdavsEventListener events.

*/
public class DefaultWebdavsEventListener implements WebdavsEventListener {

  /**
   * These methods hold no state and do not call each other.
   */
  public void connected(WebdavsConnectedEvent e) { }
  public void connectionStatus(WebdavsConnectionStatusEvent e) { }
  /**
   * Empty by default, so whatever this event carries is dropped unless a subclass overrides it.
   */
  public void dirList(WebdavsDirListEvent e) { }
  public void disconnected(WebdavsDisconnectedEvent e) { }
  public void endTransfer(WebdavsEndTransferEvent e) { }
  /**
   * Errors are ignored silently by default.
   */
  public void error(WebdavsErrorEvent e) { }
  public void header(WebdavsHeaderEvent e) { }
  public void redirect(WebdavsRedirectEvent e) { }
  public void resourceProperties(WebdavsResourcePropertiesEvent e) { }
  public void setCookie(WebdavsSetCookieEvent e) { }
  public void SSLServerAuthentication(WebdavsSSLServerAuthenticationEvent e) { }
  public void SSLStatus(WebdavsSSLStatusEvent e) { }
  public void startTransfer(WebdavsStartTransferEvent e) { }
  public void status(WebdavsStatusEvent e) { }
  public void transfer(WebdavsTransferEvent e) { }

}
