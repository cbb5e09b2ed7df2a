package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Telnet component; each gets its data as public fields of the event object.
 */
public interface TelnetEventListener extends EventListener {
  public void command(TelnetCommandEvent e);
  public void connected(TelnetConnectedEvent e);
  public void connectionStatus(TelnetConnectionStatusEvent e);
  public void dataIn(TelnetDataInEvent e);
  public void disconnected(TelnetDisconnectedEvent e);
  public void doDo(TelnetDoDoEvent e);
  public void dont(TelnetDontEvent e);
  public void error(TelnetErrorEvent e);
  public void readyToSend(TelnetReadyToSendEvent e);
  public void subOption(TelnetSubOptionEvent e);
  public void will(TelnetWillEvent e);
  public void wont(TelnetWontEvent e);
}
