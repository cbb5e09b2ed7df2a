package teltetix;

/**
 * Empty defaults for the IpportEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultIpportEventListener implements IpportEventListener {

  public void connected(IpportConnectedEvent e) { }
  public void connectionStatus(IpportConnectionStatusEvent e) { }
  public void dataIn(IpportDataInEvent e) { }
  public void disconnected(IpportDisconnectedEvent e) { }
  public void error(IpportErrorEvent e) { }
  public void readyToSend(IpportReadyToSendEvent e) { }

}
