package MiteRex;

// XML callback interface.
public interface XmlListener {
  // Fired when the connection is established.
  public void fireConnected(int statusCode, String description);

  // Fired when the state of the connection changes.
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description);

  // Fired when the server redirects the request.
  public void fireRedirect(String redirectURL, boolean[] cancel);

  // Fired when the connection is terminated.
  public void fireDisconnected(int statusCode, String description);

  // Fired every time a header line comes in.
  public void fireHeader(String field, String value);

  // A cookie came in from the server.
  public void fireSetCookie(String name, String value, String expiration, String domain, String path, boolean secure);

  // Fired with the status of the response.
  public void fireStatus(String httpVersion, int statusCode, String description);

  // Character data found.
  public void fireCharacters(byte[] data);

  // A comment was found.
  public void fireComment(String text);

  // Fired when the end of an XML element is encountered.
  public void fireEndElement(String namespace, String localName, String name, boolean isEmpty);

  // End of a namespace prefix mapping.
  public void fireEndPrefixMapping(String prefix);

  // Used to evaluate entities.
  public void fireEvalEntity(String entityName, String[] evalFlags);

  // Ignorable whitespace found.
  public void fireIgnorableWhitespace(String text);

  // Meta section found.
  public void fireMeta(String text);

  // Processing instruction found.
  public void firePI(String text);

  // Special section found.
  public void fireSpecialSection(String kind, String text);

  // Fired when a begin tag is encountered.
  public void fireStartElement(String namespace, String localName, String name, boolean isEmpty);

  // Start of a namespace prefix mapping.
  public void fireStartPrefixMapping(String prefix, String namespace);

  // Fired when an error occurs.
  public void fireError(int errorCode, String description);
}
