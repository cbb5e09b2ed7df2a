package elvovo;

import java.util.EventListener;

/**
 * Callbacks from the Ipports component, one method per event; each gets its data as public fields
 * on the event object. DefaultIpportsEventListener implements every method as a no-op.
 */
public interface IpportsEventListener extends EventListener {
  public void connected(IpportsConnectedEvent e);
  public void connectionStatus(IpportsConnectionStatusEvent e);
  public void dataIn(IpportsDataInEvent e);
  public void disconnected(IpportsDisconnectedEvent e);
  public void error(IpportsErrorEvent e);
  public void readyToSend(IpportsReadyToSendEvent e);
  public void SSLServerAuthentication(IpportsSSLServerAuthenticationEvent e);
  public void SSLStatus(IpportsSSLStatusEvent e);
}
