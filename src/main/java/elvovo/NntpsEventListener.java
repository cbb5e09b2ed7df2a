package elvovo;

import java.util.EventListener;

/**
 * Callbacks from the Nntps component, one method per event; each gets its data as public fields
 * on the event object. DefaultNntpsEventListener implements every method as a no-op.
 */
public interface NntpsEventListener extends EventListener {
  public void connectionStatus(NntpsConnectionStatusEvent e);
  public void endTransfer(NntpsEndTransferEvent e);
  public void error(NntpsErrorEvent e);
  public void groupList(NntpsGroupListEvent e);
  public void groupOverview(NntpsGroupOverviewEvent e);
  public void groupSearch(NntpsGroupSearchEvent e);
  public void header(NntpsHeaderEvent e);
  public void PITrail(NntpsPITrailEvent e);
  public void SSLServerAuthentication(NntpsSSLServerAuthenticationEvent e);
  public void SSLStatus(NntpsSSLStatusEvent e);
  public void startTransfer(NntpsStartTransferEvent e);
  public void transfer(NntpsTransferEvent e);
}
