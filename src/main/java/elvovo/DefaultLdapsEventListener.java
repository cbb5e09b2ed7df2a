/*
 * Adapter for LdapsEventListener with an empty body in every handler, covering search results,
 * paging, references and extended responses, so a subclass can pick out just the events it needs.
 */
package elvovo;

public class DefaultLdapsEventListener implements LdapsEventListener {

  public DefaultLdapsEventListener() { }

   /**
    * Connection events that are not overridden are dropped silently.
    */
   public void connected(LdapsConnectedEvent e) { }
   public void connectionStatus(LdapsConnectionStatusEvent e) { }
   public void disconnected(LdapsDisconnectedEvent e) { }
   public void error(LdapsErrorEvent e) { }
   public void extendedResponse(LdapsExtendedResponseEvent e) { }
   public void result(LdapsResultEvent e) { }
   public void searchComplete(LdapsSearchCompleteEvent e) { }
   public void searchPage(LdapsSearchPageEvent e) { }
   public void searchResult(LdapsSearchResultEvent e) { }
   public void searchResultReference(LdapsSearchResultReferenceEvent e) { }
   public void SSLServerAuthentication(LdapsSSLServerAuthenticationEvent e) { }
   public void SSLStatus(LdapsSSLStatusEvent e) { }
}
