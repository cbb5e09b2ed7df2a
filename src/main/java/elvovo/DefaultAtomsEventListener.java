/*
 * No-op implementation of AtomsEventListener: every handler has an empty body, so a subclass can
 * override only the events it needs and let the rest be ignored.
 */
package elvovo;

public class DefaultAtomsEventListener implements AtomsEventListener {

  /**
   * Holds no state, so one instance can be registered with any number of sources.
   */
  public DefaultAtomsEventListener() { }

  public void connected(AtomsConnectedEvent e) { }
  public void connectionStatus(AtomsConnectionStatusEvent e) { }
  public void disconnected(AtomsDisconnectedEvent e) { }
  public void endTransfer(AtomsEndTransferEvent e) { }
  public void error(AtomsErrorEvent e) { }
  public void header(AtomsHeaderEvent e) { }
  public void redirect(AtomsRedirectEvent e) { }
  public void setCookie(AtomsSetCookieEvent e) { }
  public void SSLServerAuthentication(AtomsSSLServerAuthenticationEvent e) { }
  public void SSLStatus(AtomsSSLStatusEvent e) { }
  public void startTransfer(AtomsStartTransferEvent e) { }
  public void status(AtomsStatusEvent e) { }
  public void transfer(AtomsTransferEvent e) { }
}
