package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Nntp component; each gets its data as public fields of the event object.
 */
public interface NntpEventListener extends EventListener {
  public void connectionStatus(NntpConnectionStatusEvent e);
  public void endTransfer(NntpEndTransferEvent e);
  public void error(NntpErrorEvent e);
  public void groupList(NntpGroupListEvent e);
  public void groupOverview(NntpGroupOverviewEvent e);
  public void groupSearch(NntpGroupSearchEvent e);
  public void header(NntpHeaderEvent e);
  public void PITrail(NntpPITrailEvent e);
  public void startTransfer(NntpStartTransferEvent e);
  public void transfer(NntpTransferEvent e);
}
