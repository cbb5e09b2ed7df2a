/*
 * getResource, post, put and delete let the inherited HTTP code perform the request and then call
 * parseResponse. parseResponse picks a parser from the returned content type, resets it, parses
 * the whole body at once and records the choice in useXml. Every property getter and setXPath
 * branch on useXml, so until a later body changes it they read that parser's tree. Both parsers
 * are built with this object as their handler, so their events come back through its onX, writeX,
 * addX and setX methods before reaching the client. ensureSSLProvider, run by the constructor,
 * clears redirectUrl and custom headers and resets both parsers.
 */
package EvnoTo;

/**
 * Fetches a resource over HTTP and parses the body with the XML or the JSON parser, depending on
 * the returned content type. The property getters read from whichever parser handled the last
 * body. Parser events are forwarded to the client only when the client is an ProtocolEventSink.
 */
public class XmlJsonReader extends HttpConnection implements XmlSink, ContentHandler
{
  private XmlParser xmlParser;
  private JsonStreamParser jsonParser;

  /**
   * Starts true, so before any body is parsed the getters read the XML parser.
   */
  private boolean useXml = true;

  private ProtocolEventSink listener;

  /**
   * A path looked up after each parse, where an empty string turns the lookup off;
   * ensureSSLProvider clears it.
   */
  public String redirectUrl;

  public XmlJsonReader(Object client, Object runtime)
  {
    super(client, runtime);

    // If the client is not an ProtocolEventSink, listener stays null and every notify method below
    // does nothing.
    if (client instanceof ProtocolEventSink)
    {
      listener = (ProtocolEventSink)client;
    }

    // Both parsers must exist before ensureSSLProvider runs, because it resets them.
    xmlParser = new XmlParser(this, lock);
    jsonParser = new JsonStreamParser(this, lock);

    // Any TelteTixException from the initial reset is discarded, so construction does not fail on
    // it.
    try
    {
      ensureSSLProvider();
    }
    catch (TelteTixException iwe)
    {
    }
  }

  /*
   * --------------------------------------------------------------------------------
   * [XmlReader/JsonReader interface]
   * --------------------------------------------------------------------------------
   */

  public String applyOption(ConfigProperty option) throws TelteTixException
  {
    // A set of From or CacheContent returns an empty string. CacheContent here reaches only the
    // XML parser; the JSON parser keeps the recording its reset turned on.
    if (option.matches("From"))
    {
      if (option.isGet)
        return String.valueOf(from);

      super.setFrom(option.value);
    }
    else if (option.matches("CacheContent"))
    {
      if (option.isGet)
        return String.valueOf(xmlParser.isCacheContent());

      xmlParser.setCacheContent(option.booleanValue());
    }
    else
    {
      return super.applyOption(option);
    }

    return "";
  }

  public void ensureSSLProvider() throws TelteTixException
  {
    this.setMaxTransferredData(-1L);
    redirectUrl = "";

    setCustomHeaders("");
    super.execute(4);

    toSocksAddress("text/xml");

    xmlParser.reset();
    jsonParser.reset7();
  }

  public void getResource(String url) throws TelteTixException
  {
    setUrl(url);
    // The parse runs only after execute returns, and a matched redirectUrl path makes the call end
    // in an exception.
    execute(1);
    parseResponse();
  }

  // A POST's, PUT's or DELETE's response is parsed as a GET's is.
  public void post(String url) throws TelteTixException { super.post(url); parseResponse(); }
  public void put(String url) throws TelteTixException { super.put(url); parseResponse(); }
  public void delete(String url) throws TelteTixException { super.delete(url); parseResponse(); }

  private void parseResponse() throws TelteTixException
  {
    // String.indexOf is case-sensitive, and xml is tested first, so a type naming both goes to the
    // XML parser. Any other type sends the raw body to writeBytes and leaves useXml unchanged, so
    // the getters keep reading the previous parser's tree.
    if (returnedContentType.indexOf("xml") >= 0)
    {
      useXml = true;
      xmlParser.reset();
      xmlParser.parse(StringUtil.bytesToString(getResponseBody()));

      // When redirectUrl names a path present in the parsed body, that node's raw content is
      // delivered as an TelteTixException with code 0, not as a normal return.
      if (redirectUrl.length() > 0 && xmlParser.hasPath(redirectUrl))
      {
        xmlParser.setXPath(redirectUrl);
        throw new TelteTixException(0, xmlParser.getRawContent());
      }
    }
    else if (returnedContentType.indexOf("json") >= 0)
    {
      useXml = false;
      // The reset drops the previous tree and selected path before the new body is fed.
      jsonParser.reset7();
      jsonParser.feed(StringUtil.bytesToString(getResponseBody()));

      // hasPath is checked first so that a missing path does not make setXPath throw.
      if (redirectUrl.length() > 0 && jsonParser.hasPath(redirectUrl))
      {
        jsonParser.setXPath(redirectUrl);
        throw new TelteTixException(0, jsonParser.getRawContent());
      }
    }
    else
    {
      // unknown markup type: pass the raw body on as characters.
      writeBytes(getResponseBody());
    }
  }

  /**
   * For JSON this is always an empty string, since the JSON parser has no attributes.
   */
  public String query(String path)
  {
    return useXml ?
      xmlParser.getAttribute(path) :
      jsonParser.getAttribute(path);
  }

  /*
   * --------------------------------------------------------------------------------
   * [XmlReader/JsonReader properties]
   * --------------------------------------------------------------------------------
   */

  public boolean sendHttpConnect()
  {
    // This pair reads and writes the XML parser's validate flag, not buildDom; setBuildDOM is the
    // one that sets buildDom.
    return xmlParser.validate;
  }

  public void setBuildDom(boolean z)
  {
    xmlParser.validate = z;
  }

  /**
   * Reports buildDom of the active parser. setBuildDOM below sets it on both parsers.
   */
  public boolean isBuildDOM()
  {
    return
      useXml ?
      xmlParser.buildDom :
      jsonParser.buildDom;
  }
  
  public void setBuildDOM(boolean z)
  {
    xmlParser.setBuildDom(z);
    // Without buildDom the JSON parser links no nodes below json, so only "/json" can be selected.
    jsonParser.buildDom = z;
  }

  public java.util.Vector sendSocks4Connect()
  {
    return useXml ? xmlParser.namespaces : new java.util.Vector();
  }

  public java.util.Vector resetDecompression()
  {
    return useXml ?
      xmlParser.getChildNodes() :
      jsonParser.getChildNodes();
  }

  public String handleRedirect()
  {
    return useXml ?
      xmlParser.getName() :
      jsonParser.getName();
  }

  public String buildProxyAuthorization()
  {
    return useXml ?
      xmlParser.getPrefix() :
      "";
  }

  public String buildAuthorization()
  {
    return useXml ?
      xmlParser.getParentName() :
      jsonParser.getParentName();
  }

  public String getXPath()
  {
    return useXml ?
      xmlParser.currentXPath :
      jsonParser.currentXPath;
  }

  public void setXPath(String path) throws TelteTixException
  {
    if (useXml)
    {
      xmlParser.setXPath(path);
    }
    else
    {
      // The JSON parser throws ERROR_NO_DOM when it has no tree, and ERROR_INVALID_XPATH when the
      // path matches nothing.
      jsonParser.setXPath(path);
    }
  }

  public String getAttribute()
  {
    return useXml ?
      xmlParser.getNamespace() :
      "";
  }

  public String getText()
  {
    // JSON text comes from recorded characters, so it is an empty string while JSON recording is
    // off.
    return useXml ?
      xmlParser.getText() :
      jsonParser.getText();
  }

  public String getContent()
  {
    return useXml ?
      xmlParser.getRawContent() :
      jsonParser.getRawContent();
  }

  public java.util.Vector getChildElements()
  {
    return useXml ?
      xmlParser.getAttributes() :
      new java.util.Vector();
  }

  /*
   * --------------------------------------------------------------------------------
   * [Event firing]
   * --------------------------------------------------------------------------------
   */

  public void notifyConnected(int statusCode, String description)
  {
    if (listener != null)
      listener.fireConnected(statusCode, description);
  }

  /**
   * The parameters argument is not forwarded.
   */
  public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String parameters)
  {
    if (listener != null)
      listener.fireConnectionStatus(connectionEvent, statusCode, description);
  }

  public void notifyRedirect(String location, boolean[] wrapper)
  {
    if (listener != null)
      listener.fireRedirect(location, wrapper);
  }

  public void notifyDisconnected(int statusCode, String description)
  {
    if (listener != null)
      listener.fireDisconnected(statusCode, description);
  }

  public void notifyHeader(String field, String value)
  {
    // Header and cookie events are held back while the inherited pendingError is set.
    if (listener != null && pendingError == null)
      listener.fireHeader(field, value);
  }

  public void notifySetCookie(String name, String value, String expires, String domain, String path, boolean secure)
  {
    if (listener != null && pendingError == null)
      listener.fireSetCookie(name, value, expires, domain, path, secure);
  }

  public void writeIndented(int errorCode, String description)
  {
    if (listener != null)
      listener.fireError(errorCode, description);
  }

  public void notifyStatus(String code, int description, String host)
  {
    if (listener != null)
      listener.fireStatus(code, description, host);
  }

  /**
   * Receives both the JSON parser's character data and the raw body of an unrecognised content
   * type.
   */
  public void writeBytes(byte[] bytes)
  {
    if (listener != null)
      listener.fireCharacters(bytes);
  }

  public void writeText(String text)
  {
    if (listener != null)
      listener.fireComment(text);
  }

  public void addElement(String namespace, String localName, String name, boolean isEmpty)
  {
    if (listener != null)
      listener.fireEndElement(namespace, localName, name, isEmpty);
  }

  public void onEndElementName(String text)
  {
    // JSON names arrive with no namespace or qualified name, are passed as localName, and are
    // never marked empty; onStartElementName does the same.
    if (listener != null)
      listener.fireEndElement("", text, "", false);
  }

  public void writeComment(String prefix)
  {
    if (listener != null)
      listener.fireEndPrefixMapping(prefix);
  }

  public void addValues(String name, String[] values)
  {
    if (listener != null)
      listener.fireEvalEntity(name, values);
  }

  public void writeEntity(String data)
  {
    if (listener != null)
      listener.fireIgnorableWhitespace(data);
  }

  public void writeInstruction(String data)
  {
    if (listener != null)
      listener.fireMeta(data);
  }

  public void writeCdata(String target)
  {
    if (listener != null)
      listener.firePI(target);
  }

  public void setAttribute(String error, String description)
  {
    if (listener != null)
      listener.fireSpecialSection(error, description);
  }

  public void addReference(String namespace, String localName, String name, boolean isEmpty)
  {
    if (listener != null)
      listener.fireStartElement(namespace, localName, name, isEmpty);
  }

  public void onStartElementName(String text)
  {
    if (listener != null)
      listener.fireStartElement("", text, "", false);
  }

  public void setProperty(String name, String attribs)
  {
    if (listener != null)
      listener.fireStartPrefixMapping(name, attribs);
  }
}
