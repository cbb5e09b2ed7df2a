/*
 * Empty-bodied IpdaemonsEventListener for server-side events, from connection requests through
 * dataIn to disconnection. A subclass overrides only the handlers it needs.
 */
package elvovo;

public class DefaultIpdaemonsEventListener implements IpdaemonsEventListener {

  public DefaultIpdaemonsEventListener() { }

   /**
    * Holds no state between events.
    */
   public void connected(IpdaemonsConnectedEvent e) { }
   public void connectionRequest(IpdaemonsConnectionRequestEvent e) { }
   public void dataIn(IpdaemonsDataInEvent e) { }
   public void disconnected(IpdaemonsDisconnectedEvent e) { }
   public void error(IpdaemonsErrorEvent e) { }
   public void readyToSend(IpdaemonsReadyToSendEvent e) { }
   public void SSLClientAuthentication(IpdaemonsSSLClientAuthenticationEvent e) { }
   public void SSLStatus(IpdaemonsSSLStatusEvent e) { }
}
