package elvovo;

import java.util.EventListener;

/**
 * Callbacks from the Smtps component, one method per event; each gets its data as public fields
 * on the event object. DefaultSmtpsEventListener implements every method as a no-op.
 */
public interface SmtpsEventListener extends EventListener {
  public void connectionStatus(SmtpsConnectionStatusEvent e);
  public void endTransfer(SmtpsEndTransferEvent e);
  public void error(SmtpsErrorEvent e);
  public void expand(SmtpsExpandEvent e);
  public void PITrail(SmtpsPITrailEvent e);
  public void SSLServerAuthentication(SmtpsSSLServerAuthenticationEvent e);
  public void SSLStatus(SmtpsSSLStatusEvent e);
  public void startTransfer(SmtpsStartTransferEvent e);
  public void transfer(SmtpsTransferEvent e);
}
