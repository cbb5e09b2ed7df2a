package teltetix;

/**
 * Empty defaults for the IpdaemonEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultIpdaemonEventListener implements IpdaemonEventListener {

  public void connected(IpdaemonConnectedEvent e) { }
  public void connectionRequest(IpdaemonConnectionRequestEvent e) { }
  public void dataIn(IpdaemonDataInEvent e) { }
  public void disconnected(IpdaemonDisconnectedEvent e) { }
  public void error(IpdaemonErrorEvent e) { }
  public void readyToSend(IpdaemonReadyToSendEvent e) { }

}
