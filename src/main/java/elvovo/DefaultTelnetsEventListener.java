/*
 * Gives each TelnetsEventListener method an empty body. A subclass overrides only the callbacks it
 * needs, and every other event is accepted and ignored.
 */
package elvovo;

/**
 
The DefaultTelnetsEventListener implements empty defaults for the TelnetsEventListener events.

*/
public class DefaultTelnetsEventListener implements TelnetsEventListener {

  public void command(TelnetsCommandEvent e) { }
  public void connected(TelnetsConnectedEvent e) { }
  public void connectionStatus(TelnetsConnectionStatusEvent e) { }
  public void dataIn(TelnetsDataInEvent e) { }
  public void disconnected(TelnetsDisconnectedEvent e) { }
  /**
   * Like will, wont and dont, this default takes no action in reply to the event.
   */
  public void doDo(TelnetsDoDoEvent e) { }
  public void dont(TelnetsDontEvent e) { }
  /**
   * Error events are dropped unless this method is overridden.
   */
  public void error(TelnetsErrorEvent e) { }
  public void readyToSend(TelnetsReadyToSendEvent e) { }
  public void SSLServerAuthentication(TelnetsSSLServerAuthenticationEvent e) { }
  public void SSLStatus(TelnetsSSLStatusEvent e) { }
  public void subOption(TelnetsSubOptionEvent e) { }
  public void will(TelnetsWillEvent e) { }
  public void wont(TelnetsWontEvent e) { }

}
