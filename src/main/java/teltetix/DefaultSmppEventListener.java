package teltetix;

/**
 * Empty defaults for the SmppEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultSmppEventListener implements SmppEventListener {

  public void connected(SmppConnectedEvent e) { }
  public void connectionStatus(SmppConnectionStatusEvent e) { }
  public void disconnected(SmppDisconnectedEvent e) { }
  public void error(SmppErrorEvent e) { }
  public void messageIn(SmppMessageInEvent e) { }
  public void messageStatus(SmppMessageStatusEvent e) { }
  public void PITrail(SmppPITrailEvent e) { }

}
