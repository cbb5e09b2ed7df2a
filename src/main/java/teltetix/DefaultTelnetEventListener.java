package teltetix;

/**
 * Empty defaults for the TelnetEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultTelnetEventListener implements TelnetEventListener {

  public void command(TelnetCommandEvent e) { }
  public void connected(TelnetConnectedEvent e) { }
  public void connectionStatus(TelnetConnectionStatusEvent e) { }
  public void dataIn(TelnetDataInEvent e) { }
  public void disconnected(TelnetDisconnectedEvent e) { }
  public void doDo(TelnetDoDoEvent e) { }
  public void dont(TelnetDontEvent e) { }
  public void error(TelnetErrorEvent e) { }
  public void readyToSend(TelnetReadyToSendEvent e) { }
  public void subOption(TelnetSubOptionEvent e) { }
  public void will(TelnetWillEvent e) { }
  public void wont(TelnetWontEvent e) { }

}
