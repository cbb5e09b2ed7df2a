package teltetix;

/**
 * Empty defaults for the FilemailerEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultFilemailerEventListener implements FilemailerEventListener {

  public void connectionStatus(FilemailerConnectionStatusEvent e) { }
  public void endTransfer(FilemailerEndTransferEvent e) { }
  public void error(FilemailerErrorEvent e) { }
  public void PITrail(FilemailerPITrailEvent e) { }
  public void startTransfer(FilemailerStartTransferEvent e) { }
  public void transfer(FilemailerTransferEvent e) { }

}
