package elvovo;

import java.util.EventListener;

/**
 * Callbacks from the Filemailers component, one method per event; each gets its data as public fields
 * on the event object. DefaultFilemailersEventListener implements every method as a no-op.
 */
public interface FilemailersEventListener extends EventListener {
  public void connectionStatus(FilemailersConnectionStatusEvent e);
  public void endTransfer(FilemailersEndTransferEvent e);
  public void error(FilemailersErrorEvent e);
  public void PITrail(FilemailersPITrailEvent e);
  public void SSLServerAuthentication(FilemailersSSLServerAuthenticationEvent e);
  public void SSLStatus(FilemailersSSLStatusEvent e);
  public void startTransfer(FilemailersStartTransferEvent e);
  public void transfer(FilemailersTransferEvent e);
}
