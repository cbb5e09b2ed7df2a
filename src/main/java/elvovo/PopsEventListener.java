package elvovo;

import java.util.EventListener;

/**
 * Callbacks from the Pops component, one method per event; each gets its data as public fields
 * on the event object. DefaultPopsEventListener implements every method as a no-op.
 */
public interface PopsEventListener extends EventListener {
  public void connectionStatus(PopsConnectionStatusEvent e);
  public void endTransfer(PopsEndTransferEvent e);
  public void error(PopsErrorEvent e);
  public void header(PopsHeaderEvent e);
  public void messageList(PopsMessageListEvent e);
  public void PITrail(PopsPITrailEvent e);
  public void SSLServerAuthentication(PopsSSLServerAuthenticationEvent e);
  public void SSLStatus(PopsSSLStatusEvent e);
  public void startTransfer(PopsStartTransferEvent e);
  public void transfer(PopsTransferEvent e);
}
