package teltetix;

/**
 * Empty defaults for the PopEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultPopEventListener implements PopEventListener {

  public void connectionStatus(PopConnectionStatusEvent e) { }
  public void endTransfer(PopEndTransferEvent e) { }
  public void error(PopErrorEvent e) { }
  public void header(PopHeaderEvent e) { }
  public void messageList(PopMessageListEvent e) { }
  public void PITrail(PopPITrailEvent e) { }
  public void startTransfer(PopStartTransferEvent e) { }
  public void transfer(PopTransferEvent e) { }

}
