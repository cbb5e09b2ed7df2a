package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Rest component; each gets its data as public fields of the event object.
 */
public interface RestEventListener extends EventListener {
  public void characters(RestCharactersEvent e);
  public void comment(RestCommentEvent e);
  public void connected(RestConnectedEvent e);
  public void connectionStatus(RestConnectionStatusEvent e);
  public void disconnected(RestDisconnectedEvent e);
  public void endElement(RestEndElementEvent e);
  public void endPrefixMapping(RestEndPrefixMappingEvent e);
  public void error(RestErrorEvent e);
  public void evalEntity(RestEvalEntityEvent e);
  public void header(RestHeaderEvent e);
  public void ignorableWhitespace(RestIgnorableWhitespaceEvent e);
  public void meta(RestMetaEvent e);
  public void PI(RestPIEvent e);
  public void redirect(RestRedirectEvent e);
  public void setCookie(RestSetCookieEvent e);
  public void specialSection(RestSpecialSectionEvent e);
  public void startElement(RestStartElementEvent e);
  public void startPrefixMapping(RestStartPrefixMappingEvent e);
  public void status(RestStatusEvent e);
}
