/*
 * Fetches, parses, edits and uploads Atom feeds and entries over the HTTP machinery of
 * HttpConnection. Incoming bytes from a response, writeBytes or loadFromFile go through a reset of
 * all state and then a parse with feedElement, which wraps each entry child of the feed root in an
 * AtomEntry held by feedTree. postEntry and putEntry serialize entryTree with the shared
 * namespaces list, send it, and then replace entryTree and feedTree with the entry parsed from the
 * response. sendHttpConnect rebuilds the feed XML into data only while some dirty flag is set.
 * Every request first merges the slug into the custom headers and applies a content type, and
 * connection events reach the owner only when it implements AtomEventListener.
 */
package EvnoTo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class AtomPublisher extends HttpConnection {

  /**
   * Raised by writeComment and setFeedAttribute for an absolute path outside "/feed/", a path the
   * parser cannot select, or a missing attribute.
   */
  public static final int ERR_INVALID_PROPERTY = 501;
  /**
   * Raised by parseRss when the returned content type matches application/rss+xml.
   */
  public static final int ERR_RSS_PARSE = 230;


  /**
   * Set as the default namespace on both parsers, and added to namespaces before serializing when
   * no declaration uses it or the default prefix.
   */
  private static final String ATOM_NS = "http://www.w3.org/2005/Atom";

  /**
   * NameEntry items built as (uri, prefix). The list is replaced by the parser's own list on every
   * load, cloned into entryTree before post or put, and written out as xmlns attributes by
   * writeFeedXml.
   */
  public Vector namespaces = new Vector();

  public AtomFeed feed = new AtomFeed();

  /**
   * Holds one AtomEntry per kept entry element; the constructor's call to ensureSSLProvider gives
   * it its first value.
   */
  public EntryList feedTree = null;
  public AtomEntry entryTree = new AtomEntry();

  /**
   * Last raw bytes: a response body, the parsed input, or rebuilt feed XML; sendHttpConnect
   * returns it.
   */
  private byte[] data = EMPTY;

  /**
   * feedElement parses whole feeds and is navigated by writeComment; entryElement parses the
   * single entry that post and put get back.
   */
  private XmlParser feedElement = null;
  private XmlParser entryElement = null;

  /**
   * Path of a local file to upload.
   */
  public String filePath = "";

  /**
   * -1 keeps every entry; otherwise the loaders keep only the first maxEntries entry elements,
   * e.g. 2 of 5.
   */
  private int maxEntries = -1;

  /**
   * Slug sent with the request.
   */
  public String slug = "";

  /**
   * Stored normalized; buildSlugHeader adds the slug to a copy on each request, so this field
   * never accumulates Slug lines.
   */
  private String customHeaders = "";
  /**
   * When empty, applyContentType picks a type from filePath or falls back to application/atom+xml.
   */
  private String contentType = "";


  /**
   * UTF-8 byte order mark; parseBytes decodes past it when present.
   */
  private static final byte[] UTF8_BOM = new byte[] { (byte)0xef, (byte)0xbb, (byte)0xbf };

  private AtomEventListener listener = null;

  /**
   * Prefix that marks the unprefixed declaration; writeFeedXml writes it as a bare xmlns
   * attribute.
   */
  private static String defaultNamespace = "xmlns";


  public AtomPublisher(Object owner, Object config) {
    super(owner, config);
    if (owner instanceof AtomEventListener) {
      this.listener = (AtomEventListener)owner;
    }
    // The parsers must exist before ensureSSLProvider runs, because it resets and configures both
    // of them.
    setMaxTransferredData(0L);
    feedElement = new XmlParser(this, config);
    entryElement = new XmlParser(this, config);
    textCodec.setCharset("UTF-8");
    try {
      ensureSSLProvider();
    } catch (TelteTixException ipe) {
    }
  }

  /**
   * Resets all parsed state: a new empty feed, feedTree bound to its root, a blank entryTree,
   * empty data, and no namespaces. Both parsers are then set to be namespace-aware with the Atom
   * default. Every parse calls it first, so entries from an earlier document never mix into the
   * new one.
   */
  public void ensureSSLProvider() throws TelteTixException {
    feed = new AtomFeed();
    feedTree = new EntryList(feed.rootElement);
    entryTree = new AtomEntry();
    data = EMPTY;
    namespaces.clear();
    feedElement.reset();
    feedElement.setNamespaceAware(true);
    entryElement.reset();
    entryElement.setNamespaceAware(true);
    feedElement.setDefaultNamespace(ATOM_NS);
    entryElement.setDefaultNamespace(ATOM_NS);
  }

  /**
   * Parses the given bytes as an Atom document through parseBytes, replacing all current feed
   * state.
   */
  public void writeBytes(byte[] bytes) throws TelteTixException {
    parseBytes(StringUtil.copyBytes(bytes));
  }

  public byte[] sendHttpConnect() {
    // XML is rebuilt only when the feed or an entry is dirty. If the build fails, the error is
    // passed on to the caller.
    if (hasPendingChanges()) {
      try {
        writeFeedXml();
      } catch (TelteTixException ipe) {
        throw ipe;
      }
    }
    // When nothing is dirty, this is whatever data last held, e.g. the raw body of the last
    // response.
    return data;
  }

  /**
   * True when the feed or any entry is dirty; the scan stops at the first dirty entry, and with no
   * entries only feed.dirty counts.
   */
  private boolean hasPendingChanges() {
    boolean result = feed.dirty;
    if (!result) {
      for (int i = 0; i < feedTree.size(); i++) {
        result = ((AtomEntry)feedTree.elementAt(i)).dirty;
        if (result) break;
      }
    }
    return result;
  }

  private void setModified(boolean value) {
    feed.dirty = value;
    for (int i = 0; i < feedTree.size(); i++) {
      ((AtomEntry)feedTree.elementAt(i)).dirty = value;
    }
  }

  /**
   * Returns the count of namespace declarations.
   */
  public int getAuthScheme() {
    return namespaces.size();
  }

  public void setFeed(AtomFeed value) {
    feed = value;
    // Marking the new feed dirty makes the next sendHttpConnect rebuild data from it.
    feed.dirty = true;
  }

  public void toSocksAddress(String value) {
    // Only stores the type; it is applied to the superclass when a request is made.
    contentType = value;
  }

  public String sendHttpConnectWithAuth() {
    return contentType;
  }

  public int sendSocks4Connect() {
    return feedTree.size();
  }

  public void setCustomHeaders(String customHeaders) {
    this.customHeaders = StringUtil.normalize(customHeaders);
  }

  public String sendSocks4aConnect() {
    return customHeaders;
  }

  /**
   * Handles only "MaxEntries": a query returns the current limit as text, a set stores
   * opt.intValue() and returns "". Every other option goes to the superclass.
   */
  public String applyOption(ConfigProperty opt) throws TelteTixException {
    if (opt.matches("MaxEntries")) {
      if (opt.isQuery) {
        return Integer.toString(maxEntries);
      } else {
        maxEntries = opt.intValue();
        return "";
      }
    } else {
       return super.applyOption(opt);
    }
  }


  public void setAttribute(String name, String value) {
    // Registers a namespace with prefix name and URI value; duplicates are appended as well.
    namespaces.add(new NameEntry(value, name));
  }

  /**
   * Deletes the resource at the given location.
   */
  public void writeText(String value) {
    buildSlugHeader();
    super.toSocksAddress(this.contentType);
    // The body is emptied so that post data left by an earlier post or put is not sent with the
    // delete.
    setPostData(EMPTY);
    delete(value);
  }

  /**
   * Builds the header block sent with a request. For example, customHeaders "X-A: 1\r\n" with slug
   * "post" gives "X-A: 1\r\nSlug: post\r\n"; an empty slug adds nothing.
   */
  private void buildSlugHeader() {
    StringBuffer buff = new StringBuffer(this.customHeaders);
    if (slug.length() > 0) {
      buff.append("Slug: " + slug + "\r\n");
    }
    super.setCustomHeaders(buff.toString());
  }


  /**
   * Returns the XML of the feed element at the given path, or the value of
   * the attribute named after '@'.
   */
  public String writeComment(String xPath) {
      String value = "";
      String property = "";
      // Nothing has been parsed yet, e.g. after setFeed, so the parser navigates the in-memory
      // feed root.
      if (feedElement.rootElement == null) {
        feedElement.rootElement = feed.rootElement;
      }
      // A relative path is used as it is; an absolute one must start with "/feed/", which is
      // stripped, so "/feed/title" becomes "title".
      if (xPath.startsWith("/")) {
        if (xPath.startsWith("/feed/")) {
          xPath = xPath.substring("/feed/".length());
        } else {
          throw new TelteTixException(ERR_INVALID_PROPERTY, "Invalid property name");
        }
      }
      // Splits at '@' only when something comes before it: "link@href" selects "link" and reads
      // "href", while "@href" stays one path.
      if (xPath.indexOf("@") > 0) {
        property = xPath.substring(xPath.indexOf("@") + 1);
        xPath = xPath.substring(0, xPath.indexOf("@"));
      }
      try {
        feedElement.selectPath(xPath);
      } catch (Exception e) {
        throw new TelteTixException(ERR_INVALID_PROPERTY, "Invalid property name");
      }
      if (property.length() > 0) {
        XmlAttribute attr = findAttribute(feedElement.attributes, property);
        if (attr == null) {
          // PATH CORRECT BUT PROPERTY INVALID
          throw new TelteTixException(ERR_INVALID_PROPERTY, "Invalid property name");
        } else {
          value = attr.value;
        }
      } else {
        value = feedElement.getXml();
      }
      // Returns the selection to /feed so the next relative path starts from the feed root.
      feedElement.selectPath("/feed");
      return value;
  }

  /**
   * Linear search by exact name; returns the first match, or null when none matches.
   */
  private XmlAttribute findAttribute(Vector attributes, String property) {
    for (int i = 0; i < attributes.size(); i++) {
      if (((XmlAttribute)attributes.elementAt(i)).name.equals(property)) {
        return (XmlAttribute)attributes.elementAt(i);
      }
    }
    return null;
  }

  /**
   *	Requests the given location and parses the response when it is an atom document.
   */
  public void sendEntry(String entry) {
    buildSlugHeader();
    super.toSocksAddress(this.contentType);

    getResource(entry);
    // data keeps the raw body even when it is not Atom; parseBytes later stores the same body
    // again.
    data = getResponseBody();

    for (int i = 0; i < responseHeaders.size(); i++) {
      Header header = (Header)responseHeaders.elementAt(i);
      if (header != null) {
        if (StringUtil.textEquals(header.name, "content-type")) {
          // Matches the type without its parameters, so "application/atom+xml; charset=utf-8" is
          // parsed too. data keeps the raw response either way.
          if (StringUtil.isType(header.value, "application/atom+xml")) {
            parseBytes(getResponseBody());
          }
        }
      }
    }
  }

  /**
   * An explicit contentType always wins. Otherwise an existing file is typed by its lowercased
   * text after the last '.', e.g. "pic.PNG" gives image/png. An extension without a mapping leaves
   * the superclass type untouched. A missing file passes the empty contentType, and with no
   * filePath the type is application/atom+xml.
   */
  private void applyContentType() {
    if (this.contentType.length() > 0) {
      super.toSocksAddress(contentType);
    } else {
      if (filePath.length() > 0 && new File(filePath).exists()) {
        String ext = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase();
        if (ext.equals("htm")) {
          super.toSocksAddress("text/html");
        } else if (ext.equals("txt")) {
          super.toSocksAddress("text/plain");
        } else if (ext.equals("jpg")) {
          super.toSocksAddress("image/jpg");
        } else if (ext.equals("gif")) {
          super.toSocksAddress("image/gif");
        } else if (ext.equals("bmp")) {
          super.toSocksAddress("image/bmp");
        } else if (ext.equals("png")) {
          super.toSocksAddress("image/png");
        } else if (ext.equals("exe")) {
          super.toSocksAddress("application/stream");
        }
      } else if (filePath.length() > 0) {
        super.toSocksAddress(this.contentType);
      } else {
        super.toSocksAddress("application/atom+xml");
      }
    }
  }

  /**
   *	This method is used by the derived classes to post a new atom resource.
   *
   *	@param entry The ATOM entry. This parameter must specify a valid entry.
   */
  public void postEntry(String entry) {
    buildSlugHeader();
    applyContentType();
    if (filePath.length() > 0) {
      // UPLOAD FILE FROM DISK
      if (new File(filePath).exists()) {
        // The file is streamed as the body with post data emptied, and the path is cleared
        // afterwards so later requests do not send the file again.
        setInputFilePath(filePath);
        setPostData(EMPTY);
        postResource(entry);
        setInputFilePath("");
      } else {
        // Error 303 is raised when filePath names no existing file.
        throw new TelteTixException(303, "Cannot find file \"" + filePath + "\".");
      }
    } else {
      // USE CURRENT DATA

      addDefaultNamespace(); 

      // The clone keeps later setAttribute calls from changing the namespaces of the entry being
      // sent.
      entryTree.namespaces = (Vector) namespaces.clone();

      ByteBuilder builder =  new ByteBuilder();
      entryTree.writeTo(builder);
      setPostData(builder.toByteArray());

      postResource(entry);

      // The response is taken as the server's copy of the entry: entryTree becomes that entry, and
      // feedTree is left holding exactly one entry built from the same element.
      entryElement.parseText(textCodec.decode(getResponseBody()));
      entryTree = new AtomEntry(entryElement.rootElement, entryElement.rootElement.parent, -1, entryElement.getDocumentString(""));
      feedTree.clear();
      feedTree.add(new AtomEntry(entryElement.rootElement, entryElement.rootElement.parent, -1, entryElement.getDocumentString("")));
    }
    // data ends up holding the raw response in both branches.
    data = getResponseBody();
  }

  /**
   * This method is used by the derivative classes to update an existing atom resource.
   *
   * @param entry The ATOM entry. This parameter must specify a valid entry.
   */
  public void putEntry(String entry) {
    // Follows the same steps as postEntry but sends with putResource; the response replaces
    // entryTree and leaves feedTree with one entry.
    buildSlugHeader();
    applyContentType();
    if (filePath.length() > 0) {
      // UPLOAD FILE FROM DISK
      if (new File(filePath).exists()) {
        setInputFilePath(filePath);
        setPostData(EMPTY);
        putResource(entry);
        setInputFilePath("");
      } else {
        throw new TelteTixException(303, "Cannot find file \"" + filePath + "\".");
      }
    } else {
      // USE CURRENT DATA

      addDefaultNamespace();

      entryTree.namespaces = (Vector)namespaces.clone();

      ByteBuilder builder = new ByteBuilder();
      entryTree.writeTo(builder);
      setPostData(builder.toByteArray());
      putResource(entry);

      entryElement.parseText(textCodec.decode(getResponseBody()));
      entryTree = new AtomEntry(entryElement.rootElement, entryElement.rootElement.parent, -1, entryElement.getDocumentString(""));
      feedTree.clear();
      feedTree.add(new AtomEntry(entryElement.rootElement, entryElement.rootElement.parent, -1, entryElement.getDocumentString("")));
    }
    data = getResponseBody();
  }

  /**
   * Sets the value of the feed element at the given path.
   */
  public void setFeedAttribute(String xPath, String value) {
    // The same path rule as writeComment applies: "/feed/title" becomes "title", a relative path
    // passes unchanged, and any other absolute path is an error.
    if (xPath.startsWith("/")) {
      if (xPath.startsWith("/feed/")) {
        xPath = xPath.substring("/feed/".length());
      } else {
        throw new TelteTixException(ERR_INVALID_PROPERTY, "Invalid property name");
      }
    }
    feed.addAttribute(xPath, value);
  }

  public void saveToFile(String file) {
    // The XML is rebuilt first and that clears the dirty flags, so sendHttpConnect returns the
    // fresh data. The stream is closed in finally, and an IOException becomes error 304.
    writeFeedXml();
    try {
      FileOutputStream fos = new FileOutputStream(file);
      try {
        fos.write(sendHttpConnect());
      } finally {
        fos.close();
      }
    } catch (IOException ioe) {
      throw new TelteTixException(304, "Can't write to file \"" + file + "\".");
    }
  }

  public void loadFromFile(String file) {
    // State is reset, the file is opened, and namespaces are read at the document level before the
    // root element /feed is selected.
    ensureSSLProvider();
    setModified(false);
    feedElement.open(file);
    feedElement.selectPath("/");
    namespaces = feedElement.namespaces;
    feedElement.selectPath("/feed");
    feed.rootElement = feedElement.rootElement;
    feedTree = new EntryList(feedElement.rootElement);
    ElementData element = feedElement.rootElement.firstChild;
    // i counts every child, not only entries, so each AtomEntry gets its position among its
    // siblings: with children title, entry, entry the entries get 1 and 2.
    int i = 0;
    while (element != null) {
      if ("entry".equalsIgnoreCase(element.getName())) {
        if (maxEntries == -1 || feedTree.size() < maxEntries) {
          feedTree.addWithoutSync(new AtomEntry(element, feedElement.rootElement, i, ""));
        }
      }
      element = element.nextSibling;
      i++;
    }
    setModified(false);
  }

  public void parseRss(String rss) throws TelteTixException {
    buildSlugHeader();
    super.toSocksAddress(contentType);
    getResource(rss);
    data = getResponseBody();

    // Only a type equal to application/rss+xml is refused; any other response is parsed as Atom.
    if (StringUtil.textEquals(returnedContentType, "application/rss+xml")) {
      throw new TelteTixException(ERR_RSS_PARSE, "Cannot parse RSS data.");
    } else {
      parseBytes(getResponseBody());
    }
  }

  private void parseBytes(byte[] bytes) throws TelteTixException {
    // State is reset before data is assigned, because the reset empties data.
    ensureSSLProvider();
    this.data = bytes;
    // When the BOM is present, decoding starts three bytes in and covers the remaining length.
    if (ByteBuilder.hasPrefix(bytes, UTF8_BOM)) {
      loadEntries(textCodec.decode(bytes, UTF8_BOM.length, bytes.length - UTF8_BOM.length));
    } else {
      loadEntries(textCodec.decode(bytes));
    }
  }

  private void loadEntries(String xml) throws TelteTixException {
    // Flags are cleared before parsing and again at the end; the last call also reaches the newly
    // built entries.
    setModified(false);
    feedElement.parseText(xml);
    // Selecting "/" first reads the declarations on the document; the root element /feed is then
    // selected for the entry scan.
    feedElement.selectPath("/");
    namespaces = feedElement.namespaces;
    feedElement.selectPath("/feed");
    feed.rootElement = feedElement.rootElement;
    feedTree = new EntryList(feedElement.rootElement);
    ElementData element = feedElement.rootElement.firstChild;
    int i = 0;
    while (element != null) {
      if ("entry".equalsIgnoreCase(element.getName())) {
        if (maxEntries == -1 || feedTree.size() < maxEntries) {
          feedTree.addWithoutSync(new AtomEntry(element, feedElement.rootElement, i, ""));
        }
      }
      i++;  element = element.nextSibling;
    }
    setModified(false);
  }

  /**
   * Nothing is added when any declaration has the Atom URI or uses the default prefix. A document
   * whose bare xmlns points elsewhere therefore keeps that URI.
   */
  private void addDefaultNamespace() {
    boolean found = false;
    for (int i = 0; i < namespaces.size(); i++) {
      NameEntry e = (NameEntry)namespaces.get(i);
      if (ATOM_NS.equals(e.uri) || defaultNamespace.equals(e.prefix)) {
        found = true;
        break;
      }
    }
    if (!found) {
      namespaces.add(new NameEntry(ATOM_NS, defaultNamespace));
    }
  }

  /**
   * Writes the XML header and an opening feed tag with one attribute per namespace, then the feed
   * body and the closing tag. With (Atom, "xmlns") and ("urn:a", "dc") the tag reads <feed
   * xmlns="…Atom URI…" xmlns:dc="urn:a">. The dirty flags are cleared once data is set.
   */
  private void writeFeedXml() throws TelteTixException {
    ByteBuilder builder = new ByteBuilder();
    builder.setString("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<feed");
    addDefaultNamespace();
    for (int i = 0; i < namespaces.size(); i++) {
      NameEntry ne = (NameEntry)namespaces.get(i);
      builder.append(" xmlns");
      if (!ne.prefix.equals(defaultNamespace)) {
        builder.append(":");
        builder.append(ne.prefix);
      }
      builder.append("=\"");
      builder.append(ne.uri);
      builder.append("\"");
    }
    builder.append(">");
    feed.writeTo(builder);
    builder.append("\r\n</feed>");
    data = builder.toByteArray();
    setModified(false);
  }

  public void notifyConnected(int statusCode, String description) {
    // Events are forwarded only when the owner implements AtomEventListener.
    if (listener != null) {
      listener.fireConnected(statusCode, description);
    }
  }

  /**
   * param is received but not passed on.
   */
  public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String param) {
    if (listener != null) {
      listener.fireConnectionStatus(connectionEvent, statusCode, description);
    }
  }

  public void notifyDisconnected(int statusCode, String description) {
    // The superclass handles the disconnect before the listener is told.
    super.notifyDisconnected(statusCode, description);
    if (listener != null) {
      listener.fireDisconnected(statusCode, description);
    }
  }

  /**
   * Forwards the start of a transfer in the given direction.
   */
  public void isJdkAtLeast(int direction) {
    if (listener != null) {
      listener.fireStartTransfer(direction);
    }
  }

  public void onData(int direction, long bytesTransferred, byte[] bytes) {
    if (listener != null) {
      // Passes the byte count, the position mapped by blocks[direction] and the data chunk.
      listener.fireTransfer(direction, bytesTransferred, blocks[direction].mapPosition(bytesTransferred), bytes);
    }
  }

  /**
   * Forwards the end of a transfer in the given direction.
   */
  public void initFactory(int direction) {
    if (listener != null) {
      listener.fireEndTransfer(direction);
    }
  }

  /**
   * Forwards an error code and its message.
   */
  public void writeIndented(int errorCode, String message) {
    if (listener != null) {
      listener.fireError(errorCode, message);
    }
  }

  public void notifyHeader(String field, String value) {
    if (listener != null) {
      listener.fireHeader(field, value);
    }
  }

  public void notifyRedirect(String location, boolean[] doit) {
    if (listener != null) {
      // The array is passed through, so the listener can set the redirect decision in it.
      listener.fireRedirect(location, doit);
    }
  }

  public void notifySetCookie(String domain, String path, String name, String value, String expire, boolean secure) {
    if (listener != null) {
      listener.fireSetCookie(domain, path, name, value, expire, secure);
    }
  }

  public void notifyStatus(String httpVersion, int statusCode, String statusDescription) {
    if (listener != null) {
      listener.fireStatus(httpVersion, statusCode, statusDescription);
    }
  }

}
