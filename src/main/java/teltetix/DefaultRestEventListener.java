package teltetix;

/**
 * Empty defaults for the RestEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultRestEventListener implements RestEventListener {

  public void characters(RestCharactersEvent e) { }
  public void comment(RestCommentEvent e) { }
  public void connected(RestConnectedEvent e) { }
  public void connectionStatus(RestConnectionStatusEvent e) { }
  public void disconnected(RestDisconnectedEvent e) { }
  public void endElement(RestEndElementEvent e) { }
  public void endPrefixMapping(RestEndPrefixMappingEvent e) { }
  public void error(RestErrorEvent e) { }
  public void evalEntity(RestEvalEntityEvent e) { }
  public void header(RestHeaderEvent e) { }
  public void ignorableWhitespace(RestIgnorableWhitespaceEvent e) { }
  public void meta(RestMetaEvent e) { }
  public void PI(RestPIEvent e) { }
  public void redirect(RestRedirectEvent e) { }
  public void setCookie(RestSetCookieEvent e) { }
  public void specialSection(RestSpecialSectionEvent e) { }
  public void startElement(RestStartElementEvent e) { }
  public void startPrefixMapping(RestStartPrefixMappingEvent e) { }
  public void status(RestStatusEvent e) { }

}
