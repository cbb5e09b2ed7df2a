/*
 * Gives every SmppsEventListener method an empty body, so subclasses override only the events they
 * handle.
 */
package elvovo;

/**
 
The DefaultSmppsEventListener implements empty defaults for the SmppsEventListener events.

*/
public class DefaultSmppsEventListener implements SmppsEventListener {

  public void connected(SmppsConnectedEvent e) { }
  public void connectionStatus(SmppsConnectionStatusEvent e) { }
  public void disconnected(SmppsDisconnectedEvent e) { }
  /**
   * Error events are swallowed here unless a subclass overrides this method.
   */
  public void error(SmppsErrorEvent e) { }
  public void messageIn(SmppsMessageInEvent e) { }
  public void messageStatus(SmppsMessageStatusEvent e) { }
  public void PITrail(SmppsPITrailEvent e) { }
  public void SSLServerAuthentication(SmppsSSLServerAuthenticationEvent e) { }
  public void SSLStatus(SmppsSSLStatusEvent e) { }
}
