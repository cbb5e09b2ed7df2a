/*
 * No-op implementation of HttpsEventListener. A subclass can override any single handler, such as
 * header or transfer, and inherit empty handling for all the others.
 */
package elvovo;

public class DefaultHttpsEventListener implements HttpsEventListener {

  /**
   * Keeps no fields, so instances do not differ from one another.
   */
  public DefaultHttpsEventListener() { }

   public void connected(HttpsConnectedEvent e) { }
   public void connectionStatus(HttpsConnectionStatusEvent e) { }
   public void disconnected(HttpsDisconnectedEvent e) { }
   public void endTransfer(HttpsEndTransferEvent e) { }
   public void error(HttpsErrorEvent e) { }
   public void header(HttpsHeaderEvent e) { }
   public void redirect(HttpsRedirectEvent e) { }
   public void setCookie(HttpsSetCookieEvent e) { }
   public void SSLServerAuthentication(HttpsSSLServerAuthenticationEvent e) { }
   public void SSLStatus(HttpsSSLStatusEvent e) { }
   public void startTransfer(HttpsStartTransferEvent e) { }
   public void status(HttpsStatusEvent e) { }
   public void transfer(HttpsTransferEvent e) { }
}
