package elvovo;

import java.util.EventListener;

/**
 * Callbacks from the Webdavs component, one method per event; each gets its data as public fields
 * on the event object. DefaultWebdavsEventListener implements every method as a no-op.
 */
public interface WebdavsEventListener extends EventListener {
  public void connected(WebdavsConnectedEvent e);
  public void connectionStatus(WebdavsConnectionStatusEvent e);
  public void dirList(WebdavsDirListEvent e);
  public void disconnected(WebdavsDisconnectedEvent e);
  public void endTransfer(WebdavsEndTransferEvent e);
  public void error(WebdavsErrorEvent e);
  public void header(WebdavsHeaderEvent e);
  public void redirect(WebdavsRedirectEvent e);
  public void resourceProperties(WebdavsResourcePropertiesEvent e);
  public void setCookie(WebdavsSetCookieEvent e);
  public void SSLServerAuthentication(WebdavsSSLServerAuthenticationEvent e);
  public void SSLStatus(WebdavsSSLStatusEvent e);
  public void startTransfer(WebdavsStartTransferEvent e);
  public void status(WebdavsStatusEvent e);
  public void transfer(WebdavsTransferEvent e);
}
