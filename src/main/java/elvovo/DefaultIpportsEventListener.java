/*
 * No-op IpportsEventListener, in which each callback does nothing unless a subclass overrides it
 * to react to connection, data or SSL events.
 */
package elvovo;

public class DefaultIpportsEventListener implements IpportsEventListener {

  public DefaultIpportsEventListener() { }

   public void connected(IpportsConnectedEvent e) { }
   public void connectionStatus(IpportsConnectionStatusEvent e) { }
   public void dataIn(IpportsDataInEvent e) { }
   public void disconnected(IpportsDisconnectedEvent e) { }
   public void error(IpportsErrorEvent e) { }
   public void readyToSend(IpportsReadyToSendEvent e) { }
   public void SSLServerAuthentication(IpportsSSLServerAuthenticationEvent e) { }
   public void SSLStatus(IpportsSSLStatusEvent e) { }
}
