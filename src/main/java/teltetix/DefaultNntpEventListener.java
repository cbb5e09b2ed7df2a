package teltetix;

/**
 * Empty defaults for the NntpEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultNntpEventListener implements NntpEventListener {

  public void connectionStatus(NntpConnectionStatusEvent e) { }
  public void endTransfer(NntpEndTransferEvent e) { }
  public void error(NntpErrorEvent e) { }
  public void groupList(NntpGroupListEvent e) { }
  public void groupOverview(NntpGroupOverviewEvent e) { }
  public void groupSearch(NntpGroupSearchEvent e) { }
  public void header(NntpHeaderEvent e) { }
  public void PITrail(NntpPITrailEvent e) { }
  public void startTransfer(NntpStartTransferEvent e) { }
  public void transfer(NntpTransferEvent e) { }

}
