package elvovo;

/**
 *  Listener for the events of the Rests component. 
 **/
public interface RestsEventListener extends java.util.EventListener {

  /**
   *  Fired to report the character data in the document.  
   **/
  public void characters(RestsCharactersEvent e);

  /**
   *  Fired to report each of the comments in the document. 
   **/
  public void comment(RestsCommentEvent e);

  /**
   *  Fired immediately after a connection completes (or fails). 
   **/
  public void connected(RestsConnectedEvent e);

  /**
   *  Reports the connection status. 
   **/
  public void connectionStatus(RestsConnectionStatusEvent e);

  /**
   *  Fired when a connection is disconnected. 
   **/
  public void disconnected(RestsDisconnectedEvent e);

  /**
   *  Fired at the end of an element. 
   **/
  public void endElement(RestsEndElementEvent e);

  /**
   *  Called at the end of a namespace prefix-to-namespace mapping. 
   **/
  public void endPrefixMapping(RestsEndPrefixMappingEvent e);

  /**
   *  Information about errors during data delivery. 
   **/
  public void error(RestsErrorEvent e);

  /**
   *  Called when the parser encounters an entity for which it does not have a definition. 
   **/
  public void evalEntity(RestsEvalEntityEvent e);

  /**
   *  Fired for every header returned by the server. 
   **/
  public void header(RestsHeaderEvent e);

  /**
   *  Fired to report whitespace characters in the document. 
   **/
  public void ignorableWhitespace(RestsIgnorableWhitespaceEvent e);

  /**
   *  Information about a <h>META</h> tag in an HTML document. 
   **/
  public void meta(RestsMetaEvent e);

  /**
   *  Fired to report each of the processing instructions (PIs) in the document. 
   **/
  public void PI(RestsPIEvent e);

  /**
   *  Information about redirection. 
   **/
  public void redirect(RestsRedirectEvent e);

  /**
   *  Fired for cookies sent by the server. 
   **/
  public void setCookie(RestsSetCookieEvent e);

  /**
   *  Fired to report what type of section an entity is stored in. 
   **/
  public void specialSection(RestsSpecialSectionEvent e);

  /**
   *  Information about the SSL server handshake. 
   **/
  public void SSLServerAuthentication(RestsSSLServerAuthenticationEvent e);

  /**
   *  Information about the progress of the SSL handshake. 
   **/
  public void SSLStatus(RestsSSLStatusEvent e);

  /**
   *  Fired at the beginning of an encountered element. 
   **/
  public void startElement(RestsStartElementEvent e);

  /**
   *  Called at the start of a namespace prefix-to-namespace mapping. 
   **/
  public void startPrefixMapping(RestsStartPrefixMappingEvent e);

  /**
   *  Information about the progress of the document delivery. 
   **/
  public void status(RestsStatusEvent e);

}
