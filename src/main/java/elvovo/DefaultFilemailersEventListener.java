/*
 * Adapter for FilemailersEventListener with an empty body in every handler, so a subclass can
 * override just the transfer, status or error callbacks it uses.
 */
package elvovo;

public class DefaultFilemailersEventListener implements FilemailersEventListener {

  public DefaultFilemailersEventListener() { }

  /**
   * Events the subclass does not override are accepted and dropped without effect.
   */
  public void connectionStatus(FilemailersConnectionStatusEvent e) { }
  public void endTransfer(FilemailersEndTransferEvent e) { }
  public void error(FilemailersErrorEvent e) { }
  public void PITrail(FilemailersPITrailEvent e) { }
  public void SSLServerAuthentication(FilemailersSSLServerAuthenticationEvent e) { }
  public void SSLStatus(FilemailersSSLStatusEvent e) { }
  public void startTransfer(FilemailersStartTransferEvent e) { }
  public void transfer(FilemailersTransferEvent e) { }
}
