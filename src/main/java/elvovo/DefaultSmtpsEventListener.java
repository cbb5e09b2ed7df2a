/*
 * Implements SmtpsEventListener with empty bodies throughout, so a subclass overrides just the
 * callbacks it needs.
 */
package elvovo;

/**
 
The DefaultSmtpsEventListener implements empty defaults for the SmtpsEventListener events.

*/
public class DefaultSmtpsEventListener implements SmtpsEventListener {

  public void connectionStatus(SmtpsConnectionStatusEvent e) { }
  public void endTransfer(SmtpsEndTransferEvent e) { }
  /**
   * By default, any error event passed in is discarded without effect.
   */
  public void error(SmtpsErrorEvent e) { }
  public void expand(SmtpsExpandEvent e) { }
  public void PITrail(SmtpsPITrailEvent e) { }
  public void SSLServerAuthentication(SmtpsSSLServerAuthenticationEvent e) { }
  public void SSLStatus(SmtpsSSLStatusEvent e) { }
  public void startTransfer(SmtpsStartTransferEvent e) { }
  public void transfer(SmtpsTransferEvent e) { }

}
