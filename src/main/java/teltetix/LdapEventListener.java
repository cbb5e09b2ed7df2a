package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Ldap component; each gets its data as public fields of the event object.
 */
public interface LdapEventListener extends EventListener {
  public void connected(LdapConnectedEvent e);
  public void connectionStatus(LdapConnectionStatusEvent e);
  public void disconnected(LdapDisconnectedEvent e);
  public void error(LdapErrorEvent e);
  public void extendedResponse(LdapExtendedResponseEvent e);
  public void result(LdapResultEvent e);
  public void searchComplete(LdapSearchCompleteEvent e);
  public void searchPage(LdapSearchPageEvent e);
  public void searchResult(LdapSearchResultEvent e);
  public void searchResultReference(LdapSearchResultReferenceEvent e);
}
