/*
 * Provides empty implementations of all RsssEventListener methods. A subclass writes only the
 * handlers it wants, and the remaining events fall through with no effect.
 */
package elvovo;

/**
 
The DefaultRsssEventListener implements empty defaults for the RsssEventListener events.

*/
public class DefaultRsssEventListener implements RsssEventListener {

  /**
   * Nothing here tracks state between connected and disconnected, so each can be overridden alone.
   */
  public void connected(RsssConnectedEvent e) { }
  public void connectionStatus(RsssConnectionStatusEvent e) { }
  public void disconnected(RsssDisconnectedEvent e) { }
  public void endTransfer(RsssEndTransferEvent e) { }
  /**
   * With no override, an error event is ignored and nothing is logged or rethrown.
   */
  public void error(RsssErrorEvent e) { }
  public void header(RsssHeaderEvent e) { }
  public void OPMLHeader(RsssOPMLHeaderEvent e) { }
  public void OPMLOutline(RsssOPMLOutlineEvent e) { }
  public void redirect(RsssRedirectEvent e) { }
  public void setCookie(RsssSetCookieEvent e) { }
  public void SSLServerAuthentication(RsssSSLServerAuthenticationEvent e) { }
  public void SSLStatus(RsssSSLStatusEvent e) { }
  public void startTransfer(RsssStartTransferEvent e) { }
  public void status(RsssStatusEvent e) { }
  public void transfer(RsssTransferEvent e) { }

}
