/*
 * Runs HTTP requests through the inherited client and parses each downloaded body with its own
 * XmlParser. That parser reports its events back here, and they are forwarded to the listener
 * along with connection events when the listener implements XmlListener. validateUrl performs a
 * check with an empty content type, then resets the parser and sets the content type to text/xml.
 * fetchXml downloads and re-parses from a reset parser; if pendingError names a path the parsed
 * document contains, it throws that element's text. The remaining accessors read or set parser
 * state directly, so they reflect the most recent parse.
 */
package MiteRex;

import java.util.Vector;

public class DavClient extends HttpClient implements XmlParserListener {

  // Actions passed on to the base class.
  private final static int DOWNLOAD_URL = 1;

  private final static int CHECK_URL = 4;

  private XmlParser xmlParser;

  /**
   * Stays null when the listener passed in does not implement XmlListener; every forwarding method
   * below then drops its event.
   */
  private XmlListener listener4 = null;

  /**
   * Path looked up in each parsed response by fetchXml; an empty string turns the lookup off.
   * validateUrl resets it to empty, so set it after validation and before fetching.
   */
  public String pendingError;



  public DavClient(Object listener, Object app) {
    super(listener, app);
    if (listener instanceof XmlListener) {
      listener4 = (XmlListener) listener;
    }
    // The parser receives this object as its event receiver and shares the base class lock.
    xmlParser = new XmlParser(this, lock);
    // Runs an initial check so the parser and content type start in their validated state; a
    // failure here is ignored and construction still completes.
    try {
      validateUrl();
    }
    catch (ControlException ex) {

    }
  }

  /**
   * Handles two extra property names before deferring to the base class. A valueless pair reads
   * the current value as text; a pair with a value sets it and yields an empty string. For
   * example, a valueless CacheContent returns "true" or "false" from the parser.
   */
  public String readHeader(NameValuePair nvp) throws ControlException {
    // Check for custom properties.
    if (nvp.matchesName("From")) {
      if (nvp.valueless)
        return "" + from;
      else
        super.setFrom(nvp.value);
    }
    else if (nvp.matchesName("CacheContent")) {
      if (nvp.valueless)
        return "" + xmlParser.getCacheContent();
      else
        xmlParser.setCacheContent(nvp.asBoolean());
    }
    else {
      return super.readHeader(nvp);
    }
    return "";
  }


  public void validateUrl() throws ControlException {
    // Set transferred data limit to -1.
    setTransferredDataLimit( -1L);
    pendingError = "";
    setContentType("");
    // The check runs with the content type cleared; text/xml is applied only after it returns, and
    // an exception here skips both that step and the parser reset.
    super.run(CHECK_URL);

    setContentType("text/xml");

    // Reset the parser.
    xmlParser.reset();
  }

  // Download the URL and parse the response as XML.
  public void fetchXml(String url) throws ControlException {
    setUrl(url);
    run(DOWNLOAD_URL);

    // Parse the downloaded result.
    xmlParser.reset();
    // Resetting first keeps elements of an earlier response out of this parse; the body bytes are
    // turned into a string before parsing.
    xmlParser.parse(
      StringUtil.bytesToString(getResponseBody()));

    // An error is recognised only by path: if pendingError is set and present in this response,
    // the parser moves to it and that element's text becomes the exception message with code 0.
    if ( (pendingError.length() > 0) && xmlParser.hasPath(pendingError)) {
      xmlParser.setPath(pendingError);
      throw new ControlException(0, xmlParser.getText());
    }
  }

  public String sendRequest(String xmlRequest) {
    // Returns the parser's getAttribute result for the given string; nothing is sent over the
    // network.
    return xmlParser.getAttribute(xmlRequest);
  }

  public boolean beginRequest() {
    // Reports the parser's caching flag; no request is started.
    return xmlParser.cacheEnabled;
  }

  public void setCacheEnabled(boolean cache) {
    xmlParser.cacheEnabled = cache;
  }

  public boolean finishResponse() {
    // Returns the parser's strict flag; the response is not touched.
    return xmlParser.strict;
  }

  public void setStrict(boolean strict) {
    xmlParser.setStrict(strict);
  }

  public Vector checkStatus() {
    // Returns the parser's own elements field rather than a copy, so changes made by the caller
    // reach the parser.
    return xmlParser.elements;
  }

  public Vector resetDefaults() {
    return xmlParser.getNamespaces();
  }

  public String clearInflater() {
    return xmlParser.getName();
  }

  public String handleRedirect() {
    return xmlParser.getPrefix();
  }

  public String handleAuthRetry() {
    return xmlParser.getNamespace();
  }

  public String buildProxyAuth() {
    return xmlParser.getSubTree();
  }

  public void sendUpload(String caContent) throws ControlException {
    // Moves the parser to the given path; getErrorMessage then reads the text at that position, as
    // fetchXml does.
    xmlParser.setPath(caContent);
  }

  public String buildAuth() {
    return xmlParser.getParent();
  }


  public String getStatus() {
    return xmlParser.getPath();
  }

  public String getErrorMessage() {
    return xmlParser.getText();
  }

  public Vector getProperties() {
    return xmlParser.getChildren();
  }

  public void notifyConnected(int status, String description) {
    // Connection callbacks from the base class are passed to the XmlListener unchanged when one is
    // present.
    if (listener4 != null)
      listener4.fireConnected(status, description);
  }

  public void notifyConnectionStatus(String connectionEvent, int statusCode, String description,
                                   String intermediaryAddr) {
    // intermediaryAddr is not passed on, because the listener method takes only three values.
    if (listener4 != null)
      listener4.fireConnectionStatus(connectionEvent, statusCode, description);
  }

  public void notifyRedirect(String url, boolean[] fred) {
    if (listener4 != null)
      listener4.fireRedirect(url, fred);
  }

  public void notifyDisconnected(int status, String raw) {
    // The base class handles the disconnect before the listener hears of it.
    super.notifyDisconnected(status, raw);
    if (listener4 != null)
      listener4.fireDisconnected(status, raw);
  }

  public void notifyHeader(String name, String value) {
    // Header and cookie events are suppressed once an error is recorded (lastError).
    if ( (listener4 != null) && (lastError == null))
      listener4.fireHeader(name, value);
  }

  public void notifySetCookie(String name, String expires, String tme,
                      String url, String type, boolean fred) {
    if ( (listener4 != null) && (lastError == null))
      listener4.fireSetCookie(name, expires, tme, url, type, fred);
  }

  public void notifyStatus(String data, int result, String cmd) {
    if (listener4 != null)
      listener4.fireStatus(data, result, cmd);
  }



/************************ callback methods *****************/

  public void fireError (int status, String raw) {
    // Parse events from the XmlParser arrive through these methods and go to the listener with the
    // same arguments; with no listener they are discarded.
    if (listener4 != null)
      listener4.fireError(status, raw);
  }

  // Character data found.
  public void fireCharacters(byte[] text) {
    if (listener4 != null) {
      listener4.fireCharacters(text);
    }

  }



  // A comment was found.
  public void fireComment(String comment) {
    if (listener4 != null) {
      listener4.fireComment(comment);
    }

  }

  // The end of a tag was encountered.
  public void fireEndElement(String uri, String name, String qName,
                              boolean emptyElement) {
    if (listener4 != null) {
      listener4.fireEndElement(uri, name, qName, emptyElement);
    }

  }

  // End of a namespace in the current tag.
  public void fireEndPrefixMapping(String prefix) {
    if (listener4 != null) {
      listener4.fireEndPrefixMapping(prefix);
    }

  }

  public void fireEvalEntity(String value, String[] parts) {
    if (listener4 != null) {
      listener4.fireEvalEntity(value, parts);
    }

  }

  // Ignorable whitespace found.
  public void fireIgnorableWhitespace(String chars) {
    if (listener4 != null) {
      listener4.fireIgnorableWhitespace(chars);
    }

  }

  // Meta tag found.
  public void fireMeta(String meta) {
    if (listener4 != null) {
      listener4.fireMeta(meta);
    }

  }

  // Processing Instruction found.
  public void firePI(String inst) {
    if (listener4 != null) {
      listener4.firePI(inst);
    }

  }

  // Special section found.
  public void fireSpecialSection(String eventType, String text) {
    if (listener4 != null) {
      listener4.fireSpecialSection(eventType, text);
    }

  }

  // Beginning of new tag.
  public void fireStartElement(String namespaceUri, String localName,
                                String qName, boolean isEmptyTag) {
    if (listener4 != null) {
      listener4.fireStartElement(namespaceUri, localName, qName, isEmptyTag);
    }

  }

  // New namespace found.
  public void fireStartPrefixMapping(String prefix, String namespaceUri) {
    if (listener4 != null) {
      listener4.fireStartPrefixMapping(prefix, namespaceUri);
    }

  }

}
