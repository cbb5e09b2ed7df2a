package elvovo;

import java.util.EventListener;

/**
 * Callbacks from the Ipdaemons component, one method per event; each gets its data as public fields
 * on the event object. DefaultIpdaemonsEventListener implements every method as a no-op.
 */
public interface IpdaemonsEventListener extends EventListener {
  public void connected(IpdaemonsConnectedEvent e);
  public void connectionRequest(IpdaemonsConnectionRequestEvent e);
  public void dataIn(IpdaemonsDataInEvent e);
  public void disconnected(IpdaemonsDisconnectedEvent e);
  public void error(IpdaemonsErrorEvent e);
  public void readyToSend(IpdaemonsReadyToSendEvent e);
  public void SSLClientAuthentication(IpdaemonsSSLClientAuthenticationEvent e);
  public void SSLStatus(IpdaemonsSSLStatusEvent e);
}
