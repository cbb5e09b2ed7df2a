package teltetix;

/**
 * Empty defaults for the LdapEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultLdapEventListener implements LdapEventListener {

  public void connected(LdapConnectedEvent e) { }
  public void connectionStatus(LdapConnectionStatusEvent e) { }
  public void disconnected(LdapDisconnectedEvent e) { }
  public void error(LdapErrorEvent e) { }
  public void extendedResponse(LdapExtendedResponseEvent e) { }
  public void result(LdapResultEvent e) { }
  public void searchComplete(LdapSearchCompleteEvent e) { }
  public void searchPage(LdapSearchPageEvent e) { }
  public void searchResult(LdapSearchResultEvent e) { }
  public void searchResultReference(LdapSearchResultReferenceEvent e) { }

}
