/*
 * Implements each RestsEventListener method with an empty body. A subclass extends it and
 * overrides only the callbacks it cares about, and every other event is accepted and ignored.
 */
package elvovo;

/**
 
The DefaultRestsEventListener implements empty defaults for the RestsEventListener events.

*/
public class DefaultRestsEventListener implements RestsEventListener {

  /**
   * None of these methods keeps state or calls another, so overriding any one of them needs no
   * matching override elsewhere.
   */
  public void characters(RestsCharactersEvent e) { }
  public void comment(RestsCommentEvent e) { }
  public void connected(RestsConnectedEvent e) { }
  public void connectionStatus(RestsConnectionStatusEvent e) { }
  public void disconnected(RestsDisconnectedEvent e) { }
  public void endElement(RestsEndElementEvent e) { }
  public void endPrefixMapping(RestsEndPrefixMappingEvent e) { }
  /**
   * Left empty, so error events are dropped; override this to observe failures.
   */
  public void error(RestsErrorEvent e) { }
  public void evalEntity(RestsEvalEntityEvent e) { }
  public void header(RestsHeaderEvent e) { }
  public void ignorableWhitespace(RestsIgnorableWhitespaceEvent e) { }
  public void meta(RestsMetaEvent e) { }
  public void PI(RestsPIEvent e) { }
  public void redirect(RestsRedirectEvent e) { }
  public void setCookie(RestsSetCookieEvent e) { }
  public void specialSection(RestsSpecialSectionEvent e) { }
  public void SSLServerAuthentication(RestsSSLServerAuthenticationEvent e) { }
  public void SSLStatus(RestsSSLStatusEvent e) { }
  public void startElement(RestsStartElementEvent e) { }
  public void startPrefixMapping(RestsStartPrefixMappingEvent e) { }
  public void status(RestsStatusEvent e) { }

}
