/*
 * Supplies do-nothing bodies for every method of NntpsEventListener. A subclass overrides only the
 * callbacks it needs and inherits silent no-ops for the rest.
 */
package elvovo;

/**
 
The DefaultNntpsEventListener implements empty defaults for the NntpsEventListener events.

*/
public class DefaultNntpsEventListener implements NntpsEventListener {

  public void connectionStatus(NntpsConnectionStatusEvent e) { }
  public void endTransfer(NntpsEndTransferEvent e) { }
  /**
   * Because this body is empty, any error event passed here is dropped unless a subclass overrides
   * it.
   */
  public void error(NntpsErrorEvent e) { }
  public void groupList(NntpsGroupListEvent e) { }
  public void groupOverview(NntpsGroupOverviewEvent e) { }
  public void groupSearch(NntpsGroupSearchEvent e) { }
  public void header(NntpsHeaderEvent e) { }
  public void PITrail(NntpsPITrailEvent e) { }
  public void SSLServerAuthentication(NntpsSSLServerAuthenticationEvent e) { }
  public void SSLStatus(NntpsSSLStatusEvent e) { }
  public void startTransfer(NntpsStartTransferEvent e) { }
  public void transfer(NntpsTransferEvent e) { }

}
