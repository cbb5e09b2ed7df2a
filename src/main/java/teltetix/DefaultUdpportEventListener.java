package teltetix;

/**
 * Empty defaults for the UdpportEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultUdpportEventListener implements UdpportEventListener {

  public void dataIn(UdpportDataInEvent e) { }
  public void error(UdpportErrorEvent e) { }
  public void readyToSend(UdpportReadyToSendEvent e) { }

}
