/*
 * Callback contract for events from the LDAP component. Each of the twelve methods takes its own
 * event type, so an implementer must provide a body for every one, even an empty one.
 */
package elvovo;

public interface LdapsEventListener extends java.util.EventListener {
	public void connected(LdapsConnectedEvent e);

	public void connectionStatus(LdapsConnectionStatusEvent e);

	public void disconnected(LdapsDisconnectedEvent e);

	public void error(LdapsErrorEvent e);

	public void extendedResponse(LdapsExtendedResponseEvent e);

	public void result(LdapsResultEvent e);

	public void searchComplete(LdapsSearchCompleteEvent e);

	public void searchPage(LdapsSearchPageEvent e);

	public void searchResult(LdapsSearchResultEvent e);

	public void searchResultReference(LdapsSearchResultReferenceEvent e);

	public void SSLServerAuthentication(LdapsSSLServerAuthenticationEvent e);

	public void SSLStatus(LdapsSSLStatusEvent e);

}
