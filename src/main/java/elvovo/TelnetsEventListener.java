package elvovo;

import java.util.EventListener;

/**
 * Callbacks from the Telnets component, one method per event; each gets its data as public fields
 * on the event object. DefaultTelnetsEventListener implements every method as a no-op.
 */
public interface TelnetsEventListener extends EventListener {
  public void command(TelnetsCommandEvent e);
  public void connected(TelnetsConnectedEvent e);
  public void connectionStatus(TelnetsConnectionStatusEvent e);
  public void dataIn(TelnetsDataInEvent e);
  public void disconnected(TelnetsDisconnectedEvent e);
  public void doDo(TelnetsDoDoEvent e);
  public void dont(TelnetsDontEvent e);
  public void error(TelnetsErrorEvent e);
  public void readyToSend(TelnetsReadyToSendEvent e);
  public void SSLServerAuthentication(TelnetsSSLServerAuthenticationEvent e);
  public void SSLStatus(TelnetsSSLStatusEvent e);
  public void subOption(TelnetsSubOptionEvent e);
  public void will(TelnetsWillEvent e);
  public void wont(TelnetsWontEvent e);
}
