/*
 * Keeps an RSS document as an editable model (a channel, a list of items and a list of namespace
 * declarations) and converts it to and from the XML text held in xml. Text from sendRequest,
 * loadFile or appendXml is stored in xml and handed to clearInflater, which empties the model with
 * finishResponse, parses the text and rebuilds channel and items in parseChildren. Edits through
 * setProperty, setVersion, the item and namespace methods and readHeader set modified, and
 * validateUrl then regenerates xml through resetDefaults before it is returned, saved or sent by
 * put. Network and transfer events from the inherited HTTP client are passed on to an RssListener
 * when the constructor's listener object implements one.
 */
package MiteRex;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Property paths take the form "owner/property@attribute", where the owner is "channel" or
 * "item[n]" and the attribute part is optional; parsePath splits them and getChannelOrItem
 * resolves the owner.
 */
public class RssFeed  extends HttpClient implements FeedEvents,
    XmlParserListener
{

  /**
   * Error codes carried by ControlException: setVersion throws 230, out-of-range indexes throw
   * 232, and unknown property or attribute paths throw 233.
   */
  public static final int ERR_INVALID_VERSION = 230;
  public static final int ERR_INVALID_DOCUMENT = 231;
  public static final int ERR_INVALID_INDEX = 232;
  public static final int ERR_INVALID_PROPERTY = 233;
  /**
   * TYPE_TEXT, TYPE_URL and TYPE_INT are the values 1, 2 and 4 given as the first PropertyInfo
   * argument in the static tables.
   */
  public static final int TYPE_NONE = 0;
  public static final int TYPE_TEXT = 1;
  public static final int TYPE_URL = 2;
  public static final int TYPE_INT = 4;
  /**
   * Indexed by version: index 0 writes no version attribute, and 1 to 3 write "0.91", "0.92" and
   * "2.0"; setVersion accepts only these four indexes.
   */
  private static final String VERSION_NAMES[];
  private static final int VERSION_FLAGS[];
  private static Hashtable channelProperties;
  private static Hashtable extraProperties;
  private static Hashtable attributeProperties;
  private static Hashtable itemProperties;
  /**
   * Changes made directly to the public Vectors and channel do not set modified.
   */
  public RssChannel channel;
  public Vector namespaces;
  public Vector items;
  /**
   * -1 means no limit; parseChildren keeps only the first maxItems items it meets, and
   * finishResponse does not reset this value, so a limit set through "MaxItems" applies to every
   * later load.
   */
  private int maxItems;
  /**
   * Index into VERSION_NAMES, reset to 3 by finishResponse.
   */
  public int version;
  /**
   * Text written before the rss element in place of the default XML declaration; filled by firePI
   * during parsing or set through "XMLProlog".
   */
  private String prolog;
  /**
   * Last loaded, received or generated XML text; it can be stale while edits are pending, which is
   * why callers read it through validateUrl.
   */
  private String xml;
  /**
   * Tracks edits of the feed itself; edits inside an item are tracked by that item's own flag,
   * which checkStatus also checks.
   */
  private boolean modified;
  private XmlParser parser;
  private OpmlParser extensions;
  private RssListener eventListener;
  /**
   * FORMAT_TEXT (0) or FORMAT_XML (1), copied onto each item just before it is written.
   */
  public int valueFormat;
  public static final int FORMAT_TEXT = 0;
  public static final int FORMAT_XML = 1;

  public RssFeed(Object listenerObject, Object runtimeLicense)
  {
    super(listenerObject, runtimeLicense);
    channel = new RssChannel();
    namespaces = new Vector();
    items = new Vector();
    maxItems = -1;
    version = 0;
    prolog = "";
    xml = "";
    modified = false;
    parser = null;
    extensions = null;
    eventListener = null;
    valueFormat = 0;
    // The listener is kept only if it implements RssListener; otherwise every event forwarder
    // below does nothing.
    if(listenerObject instanceof RssListener)
      eventListener = (RssListener)listenerObject;
    setTransferredDataLimit(0L);
    // parser and extensions must exist before finishResponse runs, because it resets both.
    parser = new XmlParser(this, runtimeLicense);
    // loadFile, parseAuthChallenge, put and saveFile convert between bytes and text with this
    // codec, matching the utf-8 declaration that resetDefaults writes by default.
    codec.setCharset("UTF-8");
    extensions = new OpmlParser(this, runtimeLicense);
    // Brings every model field to its empty state; a ControlException here is discarded.
    try
    {
      finishResponse();
    }
    catch(ControlException controlexception) { }
  }

  public void sendRequest(String s)
    throws ControlException
  {
    // The text is stored first because clearInflater reads its input from xml; the whole model is
    // replaced by the parsed result.
    xml = s;
    clearInflater();
  }

  public String validateUrl()
  {
    // The feed is rebuilt only when checkStatus reports an edit; if the rebuild fails, xml is
    // overwritten with the exception message and that message is returned.
    if(checkStatus())
      try
      {
        resetDefaults();
      }
      catch(ControlException controlexception)
      {
        xml = controlexception.getMessage();
      }
    return xml;
  }

  private boolean checkStatus()
  {
    // True when the feed or any single item has been edited since the last parse or rebuild.
    if(modified)
      return true;
    for(int i = 0; i < items.size(); i++)
      if(((XmlElement)items.elementAt(i)).modified)
        return true;

    return false;
  }

  public void setVersion(int i)
    throws ControlException
  {
    if(i >= 0 && i <= 3)
    {
      version = i;
      modified = true;
    } else
    {
      throw new ControlException(230, "Invalid RSS version.");
    }
  }

  public Namespace getNamespace(int i)
    throws ControlException
  {
    // Throws 232 for an index outside the list.
    ensureNamespace(i);
    return (Namespace)namespaces.elementAt(i);
  }

  /**
   * A null slot at a valid index is filled with an empty Namespace, so getNamespace never
   * returns null.
   */
  public void ensureNamespace(int i)
    throws ControlException
  {
    if(i >= 0 && i < namespaces.size())
    {
      if(namespaces.elementAt(i) == null)
        namespaces.setElementAt(new Namespace(), i);
    } else
    {
      throw new ControlException(232, "Invalid array index.");
    }
  }

  public int beginRequest()
  {
    // Item count; insertItem uses it as its upper bound.
    return items.size();
  }

  private void checkItemIndex(int i)
    throws ControlException
  {
    if(i < 0 || i >= items.size())
      throw new ControlException(232, "Invalid array index.");
    else
      return;
  }

  private RssItem getItem(int i)
    throws ControlException
  {
    checkItemIndex(i);
    return (RssItem)items.get(i);
  }

  public void setValueFormat(int i)
    throws ControlException
  {
    // 0 is FORMAT_TEXT and 1 is FORMAT_XML; any other value throws 202.
    if(i == 0 || i == 1)
      valueFormat = i;
    else
      throw new ControlException(202, "Invalid value for ValueFormat.");
  }

  public String readHeader(NameValuePair namevaluepair)
    throws ControlException
  {
    // A pair without a value reads the setting and one with a value writes it and returns an empty
    // string; for example a valueless "MaxItems" returns "-1" until a limit is set. Names not
    // handled here go to the inherited readHeader.
    if(namevaluepair.matchesName("ValueFormat"))
    {
      if(namevaluepair.valueless)
        return (new StringBuffer()).append("").append(valueFormat).toString();
      setValueFormat(namevaluepair.asInt());
    } else
    if(namevaluepair.matchesName("GetPropertyCount"))
      return getPropertyCount(namevaluepair.value);
    else
    if(namevaluepair.matchesName("MaxItems"))
    {
      if(namevaluepair.valueless)
        return (new StringBuffer()).append("").append(maxItems).toString();
      maxItems = namevaluepair.asInt();
    } else
    if(namevaluepair.matchesName("XMLProlog"))
    {
      if(namevaluepair.valueless)
        return prolog;
      // Setting the prolog marks the feed modified so the next validateUrl writes it; setting
      // MaxItems or ValueFormat does not set the flag.
      prolog = namevaluepair.value;
      modified = true;
    } else
    {
      return super.readHeader(namevaluepair);
    }
    return "";
  }

  private String getPropertyCount(String s)
    throws ControlException
  {
    // The attribute part is ignored: "item[2]/category" runs countNamed("category") on the second
    // item.
    String parts[] = parsePath(s);
    return getChannelOrItem(parts[0]).countNamed(parts[1]);
  }

  // Splits "owner/property@attribute"; the owner defaults to "channel".
  private String[] parsePath(String s)
    throws ControlException
  {
    // Slots hold owner, property and attribute, in that order.
    String parts[] = new String[3];
    // Only the first "/" separates the owner, so "image/url" alone would make "image" the owner;
    // sendUpload and setProperty prefix "channel/" for that case.
    int i = s.indexOf("/");
    // With no slash, or one at position 0, the owner defaults to "channel" and s is kept whole, so
    // "/title" leaves the property as "/title".
    if(i <= 0)
      parts[0] = "channel";
    else
    if(i > 0)
    {
      parts[0] = s.substring(0, i);
      s = s.substring(i + 1);
    }
    // Example: "item[1]/enclosure@url" gives "item[1]", "enclosure" and "url"; "title" gives
    // "channel", "title" and an empty attribute.
    i = s.indexOf("@");
    if(i < 0)
    {
      parts[1] = s;
      parts[2] = "";
    } else
    {
      parts[1] = s.substring(0, i);
      parts[2] = s.substring(i + 1);
    }
    return parts;
  }

  public String sendUpload(String s)
    throws ControlException
  {
    // The prefix test ignores letter case; "image/url" becomes "channel/image/url", so parsePath
    // yields owner "channel" and property "image/url", which findChild looks up under the channel.
    if(s.toLowerCase().startsWith("image") || s.toLowerCase().startsWith("textinput"))
      s = (new StringBuffer()).append("channel/").append(s).toString();
    String parts[] = parsePath(s);
    XmlElement xmlelement = getChannelOrItem(parts[0]);
    XmlElement child = xmlelement.findChild(parts[1]);
    if(child == null)
      throw new ControlException(233, (new StringBuffer()).append((new StringBuffer()).append("Invalid property name (").append(s).append(").").toString()).toString());
    // With an attribute in the path its value is returned, and a missing attribute throws 233;
    // otherwise the element's own value is returned.
    if(parts[2].length() > 0)
    {
      String attributeValue = child.getAttribute(parts[2]);
      if(attributeValue == null)
        throw new ControlException(233, (new StringBuffer()).append((new StringBuffer()).append("Invalid attribute name (").append(s).append(").").toString()).toString());
      else
        return attributeValue;
    } else
    {
      return child.value;
    }
  }

  public void setProperty(String s, String value)
    throws ControlException
  {
    if(s.toLowerCase().startsWith("image") || s.toLowerCase().startsWith("textinput"))
      s = (new StringBuffer()).append("channel/").append(s).toString();
    String parts[] = parsePath(s);
    XmlElement xmlelement = getChannelOrItem(parts[0]);
    // Only existing child elements can be written; a property missing from the element throws 233
    // rather than being created.
    XmlElement child = xmlelement.findChild(parts[1]);
    if(child == null)
      throw new ControlException(233, (new StringBuffer()).append((new StringBuffer()).append("Invalid property name (").append(s).append(").").toString()).toString());
    if(parts[2].length() > 0)
      child.setAttribute(parts[2], value);
    else
      child.value = value;
    modified = true;
  }

  public void parseAuthChallenge(String s)
    throws ControlException
  {
    get(s);
    // The decoded response body is stored in xml without parsing, so the model is unchanged until
    // clearInflater runs.
    xml = codec.decode(getResponseBody());
  }

  public void put(String s)
    throws ControlException
  {
    // The current feed, rebuilt first if edited, is encoded as the request body; afterwards xml
    // holds the decoded response, and validateUrl returns that response text until the model is
    // edited again.
    setPostData(codec.encode(validateUrl()));
    super.put(s);
    xml = codec.decode(getResponseBody());
  }

  public void appendXml(String s)
    throws ControlException
  {
    parseAuthChallenge(s);
    // clearInflater starts with finishResponse, so the fetched document replaces the current
    // channel and items instead of adding to them.
    clearInflater();
  }

  public void addItem(String s)
    throws ControlException
  {
    // Inserts at the front with only a title; link and description are empty.
    insertItem(0, s, "", "");
  }

  public void insertItem(String title, String link, String description)
    throws ControlException
  {
    insertItem(0, title, link, description);
  }

  public void insertItem(int i, String title, String link, String description)
    throws ControlException
  {
    // Index 0 is always accepted, even with no items; any other index must name an existing item,
    // so with three items i = 2 inserts before the last one and i = 3 is rejected.
    if(i < 0 || i > 0 && i >= beginRequest())
    {
      throw new ControlException(202, "Index must be between 0 and ItemCount.");
    } else
    {
      items.insertElementAt(new RssItem(title, description, link), i);
      modified = true;
      return;
    }
  }

  public void removeItem(int i)
    throws ControlException
  {
    // Throws 232 for an index outside 0 to count - 1.
    checkItemIndex(i);
    items.removeElementAt(i);
    modified = true;
  }

  public void addNamespace(String prefix, String uri)
    throws ControlException
  {
    // No check for an existing prefix, so duplicates can be added; getNamespaceIndex then finds
    // only the first of them.
    namespaces.add(new Namespace(uri, prefix));
    modified = true;
  }

  public int getNamespaceIndex(String s)
    throws ControlException
  {
    // Null slots are filled with empty Namespace objects by getNamespace during the search; -1
    // means no match.
    for(int i = 0; i < namespaces.size(); i++)
      if(getNamespace(i).prefix.equals(s))
        return i;

    return -1;
  }

  public void setNamespace(String prefix, String uri)
    throws ControlException
  {
    // An empty prefix updates the URI at index 0, which must already exist or 232 is thrown.
    if(prefix.length() == 0)
    {
      getNamespace(0).uri = uri;
    } else
    {
      int i;
      if((i = getNamespaceIndex(prefix)) >= 0)
        getNamespace(i).uri = uri;
      else
        addNamespace(prefix, uri);
    }
    modified = true;
  }

  public void finishResponse()
    throws ControlException
  {
    channel.reset();
    items.clear();
    xml = "";
    // A fresh feed is written as version "2.0".
    version = 3;
    namespaces.clear();
    // The reset comes before setBuildDom(true) so that the next parse builds the node tree that
    // clearInflater walks.
    parser.reset();
    parser.setBuildDom(true);
    prolog = "";
    modified = false;
    setValueFormat(0);
    extensions.begin();
  }

  public String getExtension(String s)
    throws ControlException
  {
    return extensions.getValue(s);
  }

  public void setExtension(String s)
    throws ControlException
  {
    extensions.parse(s);
  }

  public void loadFile(String s)
    throws ControlException
  {
    ByteBuffer bytebuffer = new ByteBuffer();
    FileInputStream fileinputstream = null;
    try
    {
      fileinputstream = new FileInputStream(s);
      // The file is read in 16 KB chunks until read reports end of stream.
      byte chunk[] = new byte[16384];
      int i = 0;
      while((i = fileinputstream.read(chunk, 0, chunk.length)) > 0)
        bytebuffer.append(chunk, 0, i);
    }
    catch(IOException ioexception)
    {
      // A read failure throws 305 before any decoding, so the model stays as it was.
      throw new ControlException(305, (new StringBuffer()).append((new StringBuffer()).append("Can't read file \"").append(s).append("\".").toString()).toString());
    }
    finally
    {
      // The stream is closed whether or not reading failed; errors from close are ignored.
      if(fileinputstream != null)
        try
        {
          fileinputstream.close();
        }
        catch(IOException ignored) { }
    }
    xml = codec.decode(bytebuffer.toByteArray());
    clearInflater();
  }

  public void saveFile(String s)
    throws ControlException
  {
    FileOutputStream fileoutputstream = null;
    try
    {
      fileoutputstream = new FileOutputStream(s);
      // Writes validateUrl's result, so a failed rebuild writes the error message text; an
      // existing file is overwritten, and an open or write failure throws 304.
      fileoutputstream.write(codec.encode(validateUrl()));
    }
    catch(IOException ioexception)
    {
      throw new ControlException(304, (new StringBuffer()).append((new StringBuffer()).append("Can't write to file \"").append(s).append("\".").toString()).toString());
    }
    finally
    {
      if(fileoutputstream != null)
        try
        {
          fileoutputstream.close();
        }
        catch(IOException ignored) { }
    }
  }

  // Resolves "channel" or "item[n]" (1-based) to its element.
  private XmlElement getChannelOrItem(String s)
    throws ControlException
  {
    // "channel" and "item" are matched in any letter case.
    if(s.equalsIgnoreCase("channel"))
      return channel;
    if(!s.toLowerCase().startsWith("item"))
      throw new ControlException(233, (new StringBuffer()).append((new StringBuffer()).append("Invalid property name (").append(s).append(").").toString()).toString());
    int i = -1;
    // After "item" a "[" must follow; plain "item", or a missing "]", leaves i at -1 and throws
    // 232.
    if(s.length() > 4)
    {
      if(s.charAt(4) != '[')
        throw new ControlException(233, (new StringBuffer()).append((new StringBuffer()).append("Invalid property name (").append(s).append(").").toString()).toString());
      i = s.indexOf("]", 4);
    }
    if(i > -1)
    {
      // The number is 1-based, so "item[2]" gives j = 1; text between the brackets that is not an
      // integer makes Integer.parseInt throw NumberFormatException.
      int j = Integer.parseInt(s.substring(5, i)) - 1;
      checkItemIndex(j);
      return (XmlElement)items.elementAt(j);
    } else
    {
      throw new ControlException(232, "Invalid array index.");
    }
  }

  private void resetDefaults()
    throws ControlException
  {
    String s = "";
    // With version 3 this gives version="2.0"; version 0 leaves the rss tag without the attribute.
    s = version != 0 ? (new StringBuffer()).append("version=\"").append(VERSION_NAMES[version]).append("\"").toString() : "";
    // An empty generator is filled with a fixed default, and the channel keeps that value
    // afterwards.
    if(channel.getGenerator().equals(""))
      channel.setGenerator("IP*Works! Version 7.0 RSS Component");
    StringBuffer stringbuffer = new StringBuffer();
    // A custom prolog replaces the default declaration and gets a trailing CRLF if it lacks one.
    if(prolog != null && prolog.length() > 0)
    {
      stringbuffer.append(prolog);
      if(!prolog.endsWith("\r\n"))
        stringbuffer.append("\r\n");
    } else
    {
      stringbuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
    }
    stringbuffer.append((new StringBuffer()).append("<rss ").append(s).toString());
    for(int i = 0; i < namespaces.size(); i++)
    {
      Namespace xmlnamespace = getNamespace(i);
      stringbuffer.append(" xmlns");
      // An empty prefix writes a plain xmlns attribute; prefix "dc" writes xmlns:dc="uri".
      if(xmlnamespace.prefix.length() > 0)
      {
        stringbuffer.append(":");
        stringbuffer.append(xmlnamespace.prefix);
      }
      stringbuffer.append("=\"");
      stringbuffer.append(xmlnamespace.uri);
      stringbuffer.append("\"");
    }

    stringbuffer.append(">\r\n");
    channel.writeOpenTag(stringbuffer);
    channel.writeBody(stringbuffer);
    channel.writeImage(stringbuffer);
    channel.writeTextInput(stringbuffer);
    // Items are written inside the channel element, after the image and textInput parts.
    for(int j = 0; j < items.size(); j++)
    {
      ((XmlElement)items.elementAt(j)).format = valueFormat;
      ((XmlElement)items.elementAt(j)).writeTo(stringbuffer);
    }

    channel.writeCloseTag(stringbuffer);
    stringbuffer.append("</rss>\r\n");
    xml = stringbuffer.toString();
    modified = false;
  }

  private void clearInflater()
    throws ControlException
  {
    // The text is saved first because finishResponse empties xml.
    String s = xml;
    finishResponse();
    if(s != null && s.length() > 0)
    {
      xml = s;
      // A fixed three-character marker at the start is removed from the parsed copy only; xml
      // keeps the text as given.
      if(s.startsWith("\u0239\u0187\u0191"))
        s = s.substring("\u0239\u0187\u0191".length());
      parser.parse(s);
      // version stays 3 unless the root's version attribute equals a VERSION_NAMES entry, e.g.
      // "0.92" gives 2.
      version = 3;
      parser.setXPath("/");
      // namespaces now refers to the parser's Vector of the document's declarations, so later
      // namespace edits act on it.
      namespaces = parser.parsedNamespaces;
      String versionName = parser.getAttribute("version");
      for(int i = 0; i < VERSION_NAMES.length; i++)
        if(VERSION_NAMES[i].equals(versionName))
          version = i;

      // The walk starts at the children of the node selected by setXPath("/").
      parseChildren(null, parser.currentNode);
    }
    // Cleared after loading, even when there was no text to parse.
    modified = false;
  }

  private void parseChildren(XmlElement xmlelement, XmlNode xmlnode)
    throws ControlException
  {
    // Unrecognised elements are added to xmlelement, the parent passed in for this level.
    for(XmlNode child = xmlnode.firstChild; child != null; child = child.nextSibling)
    {
      String s = child.getName();
      if(s.equalsIgnoreCase("channel"))
      {
        // The channel reads its own fields first, then its children are walked with the channel as
        // parent.
        channel.parseFrom(parser, child, false);
        parseChildren(channel, child);
        continue;
      }
      if(s.equalsIgnoreCase("image"))
      {
        // Children of image and textInput are walked with the channel as parent, so they are added
        // directly to the channel.
        parseChildren(channel, child);
        continue;
      }
      if(s.equalsIgnoreCase("textInput"))
      {
        parseChildren(channel, child);
        continue;
      }
      if(s.equalsIgnoreCase("item"))
      {
        RssItem rssitem = new RssItem(parser, child, false);
        // With maxItems 2 and five item elements only the first two are kept; the others are still
        // parsed and then discarded.
        if(maxItems == -1 || items.size() < maxItems)
          items.add(rssitem);
        parseChildren(rssitem, child);
        continue;
      }
      // Any other element becomes a generic child of the current parent, and at the top level,
      // where the parent is null, it is dropped.
      XmlElement childElement = new XmlElement(parser, child, true);
      if(xmlelement != null)
        xmlelement.add(childElement);
    }

  }

  public void onProgress2(int i, String s)
  {
    if(eventListener != null)
      eventListener.fireConnected(i, s);
  }

  public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String intermediaryAddr)
  {
    if(eventListener != null)
      eventListener.fireConnectionStatus(connectionEvent, statusCode, description);
  }

  public void notifyDisconnected(int statusCode, String description)
  {
    if(eventListener != null)
      eventListener.fireDisconnected(statusCode, description);
  }

  public void onProgress(int direction)
  {
    if(eventListener != null)
      eventListener.fireStartTransfer(direction);
  }

  public void onData(int direction, long bytesReceived, byte data[])
  {
    // The percentage comes from percentOf on the inherited parts entry for the given direction.
    if(eventListener != null)
      eventListener.fireTransfer(direction, bytesReceived, parts[direction].percentOf(bytesReceived), data);
  }

  public void onStateChanged(int direction)
  {
    if(eventListener != null)
      eventListener.fireEndTransfer(direction);
  }

  public void fireError(int errorCode, String description)
  {
    if(eventListener != null)
      eventListener.fireError(errorCode, description);
  }

  public void notifyHeader(String field, String value)
  {
    if(eventListener != null)
      eventListener.fireHeader(field, value);
  }

  public void notifyRedirect(String location, boolean accept[])
  {
    if(eventListener != null)
      eventListener.fireRedirect(location, accept);
  }

  public void notifySetCookie(String name, String value, String expires, String domain, String path, boolean secure)
  {
    if(eventListener != null)
      eventListener.fireSetCookie(name, value, expires, domain, path, secure);
  }

  public void notifyStatus(String httpVersion, int statusCode, String description)
  {
    if(eventListener != null)
      eventListener.fireStatus(httpVersion, statusCode, description);
  }

  public void fireOPMLHeader(String name, String value)
  {
    if(eventListener != null)
      eventListener.fireOPMLHeader(name, value);
  }

  public void fireOPMLOutline(int level, String text, String type, String title, String url, String xmlUrl, String htmlUrl, String created, String description, String otherAttributes)
  {
    if(eventListener != null)
      eventListener.fireOPMLOutline(level, text, type, title, url, xmlUrl, htmlUrl, created, description, otherAttributes);
  }

  /**
   * The model is read from the parser's node tree after parsing, so these streaming callbacks are
   * empty; firePI is the only one with an effect.
   */
  public void fireCharacters(byte data[])
  {
  }

  public void fireComment(String s)
  {
  }

  public void fireEndElement(String s, String namespace, String element, boolean empty)
  {
  }

  public void fireEndPrefixMapping(String s)
  {
  }

  public void fireEvalEntity(String s, String values[])
  {
  }

  public void fireIgnorableWhitespace(String s)
  {
  }

  public void fireMeta(String s)
  {
  }

  public void firePI(String s)
  {
    // Each processing instruction is appended as "<?...?>" plus CRLF; finishResponse clears prolog
    // before parsing, so a loaded feed is written back with its own instructions instead of the
    // default declaration.
    prolog = (new StringBuffer()).append(prolog).append((new StringBuffer()).append((new StringBuffer()).append("<?").append(s).append("?>\r\n").toString()).toString()).toString();
  }

  public void fireSpecialSection(String s, String text)
  {
  }

  public void fireStartElement(String s, String namespace, String element, boolean empty)
  {
  }

  public void fireStartPrefixMapping(String s, String uri)
  {
  }

  static 
  {
    // VERSION_FLAGS pairs each version index with the value 0, 1, 2 or 4.
    VERSION_NAMES = new String[] {"", "0.91", "0.92", "2.0"};
    VERSION_FLAGS = new int[] {0, 1, 2, 4};
    channelProperties = new Hashtable();
    extraProperties = new Hashtable();
    attributeProperties = new Hashtable();
    itemProperties = new Hashtable();
    // Each PropertyInfo takes a TYPE_ value as its first argument.
    MapUtil.put(channelProperties, "title", new PropertyInfo(1, 1));
    MapUtil.put(channelProperties, "link", new PropertyInfo(1, 1));
    MapUtil.put(channelProperties, "description", new PropertyInfo(1, 1));
    MapUtil.put(channelProperties, "language", new PropertyInfo(1, 1));
    MapUtil.put(channelProperties, "copyright", new PropertyInfo(1, 0));
    MapUtil.put(channelProperties, "managingEditor", new PropertyInfo(1, 0));
    MapUtil.put(channelProperties, "webMaster", new PropertyInfo(1, 0));
    MapUtil.put(channelProperties, "pubDate", new PropertyInfo(1, 0));
    MapUtil.put(channelProperties, "lastBuildDate", new PropertyInfo(1, 0));
    MapUtil.put(channelProperties, "docs", new PropertyInfo(1, 0));
    MapUtil.put(channelProperties, "ttl", new PropertyInfo(4, 0));
    MapUtil.put(channelProperties, "generator", new PropertyInfo(4, 0));
    MapUtil.put(channelProperties, "rating", new PropertyInfo(1, 0));
    MapUtil.put(channelProperties, "skipHours", new PropertyInfo(1, 0));
    MapUtil.put(channelProperties, "skipDays", new PropertyInfo(1, 0));
    MapUtil.put(channelProperties, "category", new PropertyInfo(4, 0));
    MapUtil.put(channelProperties, "cloud", new PropertyInfo(2, 0));
    MapUtil.put(channelProperties, "image/description", new PropertyInfo(1, 1));
    MapUtil.put(channelProperties, "image/url", new PropertyInfo(1, 1));
    MapUtil.put(channelProperties, "image/title", new PropertyInfo(1, 1));
    MapUtil.put(channelProperties, "image/link", new PropertyInfo(1, 1));
    MapUtil.put(channelProperties, "image/width", new PropertyInfo(1, 0));
    MapUtil.put(channelProperties, "image/height", new PropertyInfo(1, 0));
    MapUtil.put(channelProperties, "textInput/title", new PropertyInfo(1, 1));
    MapUtil.put(channelProperties, "textInput/description", new PropertyInfo(1, 1));
    MapUtil.put(channelProperties, "textInput/name", new PropertyInfo(1, 1));
    MapUtil.put(channelProperties, "textInput/link", new PropertyInfo(1, 1));
    MapUtil.put(itemProperties, "title", new PropertyInfo(1, 1));
    MapUtil.put(itemProperties, "description", new PropertyInfo(1, 1));
    MapUtil.put(itemProperties, "link", new PropertyInfo(1, 0));
    MapUtil.put(itemProperties, "author", new PropertyInfo(4, 0));
    MapUtil.put(itemProperties, "comments", new PropertyInfo(4, 0));
    MapUtil.put(itemProperties, "pubDate", new PropertyInfo(4, 0));
    MapUtil.put(itemProperties, "source", new PropertyInfo(2, 0));
    MapUtil.put(itemProperties, "category", new PropertyInfo(2, 0));
    MapUtil.put(itemProperties, "guid", new PropertyInfo(4, 0));
    MapUtil.put(itemProperties, "enclosure", new PropertyInfo(2, 0));
  }
}
