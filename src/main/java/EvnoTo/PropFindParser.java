/*
 * Parses a WebDAV multistatus response from XML events and hands each response's results to the
 * owning DavClient. A state machine walks down through multistatus, response, propstat and prop,
 * while depth counts skipped elements outside prop, or nesting inside one prop child. In listing
 * mode five directory fields are collected and reported through onDirList when each propstat ends.
 * Otherwise each prop child becomes a new owner property with its attributes and inner XML, gets
 * its status when the propstat closes, and the raw response text goes to onResourceProperties.
 */
package EvnoTo;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class PropFindParser extends XmlParser
{

  private StringBuffer statusBuffer = new StringBuffer();
  private StringBuffer displayName = new StringBuffer();
  private StringBuffer contentLanguage = new StringBuffer();
  private StringBuffer contentLength = new StringBuffer();
  private StringBuffer contentType = new StringBuffer();
  private StringBuffer lastModified = new StringBuffer();
  private StringBuffer responseDescription = new StringBuffer();
  private StringBuffer href = new StringBuffer();
  /**
   * Current level among the st* constants; it moves down one level on each recognised start tag
   * and back up on the matching end tag.
   */
  private int parseState;
  /**
   * Outside stProp this counts open elements being skipped; inside stProp it counts nesting below
   * prop, so 1 means inside a direct child.
   */
  private int depth;
  /**
   * Buffer that appendText and appendCdata write into, or null to drop text; every start tag
   * resets it.
   */
  private StringBuffer currentText;
  /**
   * Raw characters of the current prop child in non-listing mode, fed by appendChar; its inner XML
   * is cut from this when the child closes.
   */
  private StringBuffer propBuffer;
  /**
   * Raw characters of the whole current response, fed by appendChar and passed to
   * onResourceProperties.
   */
  private ByteBuilder responseXml;
  /**
   * Owner property count when the current propstat began, so its status reaches only properties
   * added since; -1 when no propstat is open.
   */
  private int propstatStart;
  /**
   * nsPrefixes and nsUris are parallel lists of in-scope namespace declarations, written back out
   * as xmlns attributes by buildAttributes.
   */
  private Vector nsPrefixes;
  private Vector nsUris;
  /**
   * Attributes of the last element whose start tag buildAttributes rebuilt, later turned into a
   * property's attributeText.
   */
  private Vector savedAttributes;

  private DavClient owner;

  private static final int stStart = 0;
  private static final int stMultistatus = 1;
  private static final int stResponse = 2;
  private static final int stPropstat = 3;
  private static final int stProp = 4;

  public PropFindParser(DavClient p_owner, Object p_eventTarget)
  {
    super(null, p_eventTarget);
    parseState = stStart;
    propstatStart = -1;
    nsPrefixes = new Vector();
    nsUris = new Vector();
    savedAttributes = new Vector();
    owner = p_owner;
    this.setStrict(false);
    // Matching below relies on resolved namespace URIs, so namespace awareness is required.
    namespaceAware = true;
  }

  public void appendChar(char c)
    throws TelteTixException
  {
    if (propBuffer != null)
    {
      propBuffer.append(c);
    }
    if (responseXml != null)
    {
      responseXml.append(c);
    }
    super.appendChar(c);
  }

  /**
   * Rebuilds the attribute part of a start tag, every in-scope xmlns declaration first, then the
   * element's own attributes, and snapshots those attributes for endElement.
   */
  private String buildAttributes()
  {
    StringBuffer ret = new StringBuffer();
    for (int i = 0; i < nsPrefixes.size(); i++)
    {
      try
      {
        ret.append(" xmlns:").append((String) nsPrefixes.elementAt(i)).append("=\"").append((String) nsUris.elementAt(i)).append("\"");
      }
      catch (Exception e)
      {
      }
    }
    for (int i = 0; i < attributes.size(); i++)
    {
      XmlAttribute a = (XmlAttribute) attributes.elementAt(i);
      try
      {
        ret.append(" ").append(a.name).append("=\"").append(a.value).append("\"");
      }
      catch (TelteTixException e)
      {
        this.reportError(e);
      }
    }
    // A clone is kept so endElement can still read these attributes after later start tags.
    savedAttributes = (Vector) attributes.clone();
    return ret.toString();
  }

  public void startElement(String uri, String localName, String nsTag, boolean isempty)
  {
    currentText = null;
    // While skipping outside prop, nested tags only deepen the skip; inside prop the switch still
    // runs so depth tracks the child's nesting.
    if (depth > 0 && parseState != stProp)
    {
      depth++;
      return;
    }
    // Matching uses URI plus local name, so any prefix works: D:href with xmlns:D="DAV:" gives the
    // key "DAV:href".
    String key = uri + localName;
    switch (parseState)
    {
      case stStart:
        if (key.equals("DAV:multistatus"))
        {
          parseState = stMultistatus;
        }
        else
        {
          depth++;
        }
        break;
      case stMultistatus:
        if (key.equals("DAV:response"))
        {
          parseState = stResponse;
          // Each response starts with an empty property list on the owner.
          owner.clearProperties();
          responseXml = new ByteBuilder();
          href = new StringBuffer();
          responseXml.append("<").append(nsTag).append(buildAttributes()).append(">");
        }
        else
        {
          depth++;
        }
        break;
      case stResponse:
        if (key.equals("DAV:href"))
        {
          // href still falls through to depth++, so its end tag takes the early depth-- path and
          // leaves the state alone.
          currentText = href;
        }
        else if (key.equals("DAV:propstat"))
        {
          parseState = stPropstat;
          // Remembers where this propstat's properties begin in the owner's list.
          propstatStart = owner.getPropertyCount();
          statusBuffer = new StringBuffer();
          break;
        }
        // elements other than propstat are tracked by depth until they close
        depth++;
        break;
      case stPropstat:
        // status and responsedescription also add depth, so their text is captured while they
        // count as skipped elements.
        if (key.equals("DAV:status"))
        {
          currentText = statusBuffer;
        }
        else if (key.equals("DAV:prop"))
        {
          parseState = stProp;
          break;
        }
        else if (key.equals("DAV:responsedescription"))
        {
          currentText = responseDescription;
        }
        depth++;
        break;
      case stProp:
        // Only direct children of prop, at depth 0, start a new capture; deeper elements just add
        // depth.
        if (depth == 0)
        {
          if (owner.listingResources)
          {
            // Each recognised listing field gets a fresh buffer; any other property leaves
            // currentText null and its text is dropped.
            if (key.equals("DAV:displayname"))
              currentText = new StringBuffer();
            else if (key.equals("DAV:getcontentlanguage"))
              currentText = new StringBuffer();
            else if (key.equals("DAV:getcontentlength"))
              currentText = new StringBuffer();
            else if (key.equals("DAV:getcontenttype"))
              currentText = new StringBuffer();
            else if (key.equals("DAV:getlastmodified"))
              currentText = new StringBuffer();
          }
          else
          {
            // The child's start tag is rebuilt with its namespaces so innerXml can later be cut
            // between the first '>' and the last '<'.
            propBuffer = new StringBuffer();
            propBuffer.append("<").append(nsTag).append(buildAttributes()).append(isempty ? "/>": ">");
          }
        }
        depth++;
        break;
      default:
    }
  }

  public void endElement(String uri, String localName, String nsTag, boolean isempty)
  {
    if (depth > 0 && parseState != stProp)
    {
      depth--;
      return;
    }
    switch (parseState)
    {
      case stStart:
        break;
      // At depth 0 an end tag here closes the element this state was entered on, so the state
      // steps back one level.
      case stMultistatus:
        parseState = stStart;
        break;
      case stResponse:
        parseState = stMultistatus;
        // Only non-listing mode reports the whole response, because listing mode reports at each
        // propstat end.
        if (!owner.listingResources)
        {
          owner.onResourceProperties(href.toString(), responseXml.toString());
        }
        href = null;
        responseXml = null;
        break;
      case stPropstat:
        parseState = stResponse;
        if (owner.listingResources)
        {
          // Listing fields are reported once per propstat, so a response with several propstats
          // gives several onDirList calls for the same href.
          owner.onDirList(href.toString(), displayName.toString(), contentLanguage.toString(), contentLength.toString(), contentType.toString(), lastModified.toString());
        }
        else
        {
          try
          {
            // A status line "HTTP/1.1 404 Not Found" gives code "404" and message "Not Found"; a
            // non-200 code with a responsedescription appends it after a colon.
            String status = parseStatusCode(statusBuffer.toString());
            String statusMessage = parseStatusMessage(statusBuffer.toString());
            if (!status.equals("200") && responseDescription.length() > 0)
            {
              statusMessage += ": "
                + responseDescription.toString();
            }
            // Only properties added since this propstat began receive the message, and only when a
            // status line was seen.
            if (propstatStart > -1 && statusBuffer.length() > 0)
            {
              for (int i = propstatStart; i < owner.getPropertyCount(); i++)
              {
                owner.getProperty(i).statusMessage = statusMessage;
              }
            }
          }
          catch (TelteTixException ex)
          {
          }
        }
        // Fresh buffers and markers keep one propstat's values from leaking into the next.
        displayName = new StringBuffer();
        contentLanguage = new StringBuffer();
        contentLength = new StringBuffer();
        contentType = new StringBuffer();
        lastModified = new StringBuffer();
        statusBuffer = new StringBuffer();
        propstatStart = -1;
        responseDescription = new StringBuffer();
        break;
      case stProp:
        // depth 0 means this is prop's own end tag, so control returns to the propstat.
        if (depth == 0)
        {
          parseState = stPropstat;
        }
        else
        {
          depth--;
          // Reaching 0 again means a direct prop child just closed, which is when its value is
          // stored.
          if (depth == 0)
          {
            String key = uri + localName;
            try
            {
              if (owner.listingResources)
              {
                if (key.equals("DAV:displayname"))
                {
                  displayName = currentText;
                }
                else if (key.equals("DAV:getcontentlanguage"))
                {
                  contentLanguage = currentText;
                }
                else if (key.equals("DAV:getcontentlength"))
                {
                  contentLength = currentText;
                }
                else if (key.equals("DAV:getcontenttype"))
                {
                  contentType = currentText;
                }
                else if (key.equals("DAV:getlastmodified"))
                {
                  lastModified = currentText;
                }
              }
              else
              {
                // A property slot is appended by growing the owner's count and fetching the new
                // last entry.
                int count = owner.getPropertyCount();
                owner.setPropertyCount(count + 1);
                DavProperty elem = owner.getProperty(count);
                String attr = "";
                for (int i = 0; i < savedAttributes.size(); i++)
                {
                  if (i > 0)
                  {
                    attr += " ";
                  }
                  XmlAttribute a2 = (XmlAttribute) savedAttributes.get(i);
                  // Each saved attribute becomes prefix:name="value", with single spaces between
                  // attributes.
                  attr += a2.prefix
                                                        + ":" + a2.name + "=\"" + a2.value
                                                        + "\"";
                }
                savedAttributes.clear();
                // The tag's prefix, or empty if unprefixed, is mapped back to a namespace URI
                // through the owner's list.
                String pfx = nsTag.indexOf(":") >= 0 ? nsTag.substring(0, nsTag.indexOf(":")) : "";
                elem.attributeText = attr;
                elem.localName = localName;
                elem.namespacePrefix = this.resolvePrefix(pfx);
                String prop = propBuffer.toString();
                // Inner XML lies between the first '>' and the last '<': a buffer "<D:x>abc</D:x>"
                // gives "abc", while "<D:x/>" has no such span and keeps the default innerXml.
                int startIx = prop.indexOf(">") + 1;
                int endIx = prop.lastIndexOf("<");
                if (startIx > 0 && endIx > startIx)
                {
                  elem.innerXml = prop.substring(startIx, endIx);
                }
                propBuffer = null;
              }
            }
            catch (TelteTixException ex)
            {
            }
          }
        }
        break;
      default:
    }
  }

  /**
   * Replaces the buffer's contents with the decoded entity: the five predefined names and decimal
   * &#N; forms. Anything unrecognised or malformed, such as "#x41", is kept literally, giving
   * "&#x41;".
   */
  public void decodeEntity(String code, StringBuffer buffer)
  {
    buffer.setLength(0);
    if (code.equals("lt"))
    {
      buffer.append("<");
    }
    else if (code.equals("gt"))
    {
      buffer.append(">");
    }
    else if (code.equals("amp"))
    {
      buffer.append("&");
    }
    else if (code.equals("apos"))
    {
      buffer.append("'");
    }
    else if (code.equals("quot"))
    {
      buffer.append("\"");
    }
    else if (code.startsWith("#"))
    {
      try
      {
        buffer.appendCodePoint(Integer.parseInt(code.substring(1)));
      }
      catch (Exception e)
      {
      }
    }
    if (buffer.length() == 0)
    {
      buffer.append("&" + code + ";");
    }
  }

  /**
   * Returns the URI of the first owner namespace entry with this prefix, or empty if none matches.
   */
  private String resolvePrefix(String pxname)
  {
    String ret = "";
    for (int i = 0; i < owner.namespaces.size(); i++)
    {
      NameEntry ne = (NameEntry) owner.namespaces.get(i);
      if (ne.prefix.equals(pxname))
      {
        ret = ne.uri;
        break;
      }
    }
    return ret;
  }

  /**
   * Takes the second whitespace-separated token of the status line; fewer than two tokens yields
   * "200".
   */
  public String parseStatusCode(String status)
  {
    StringTokenizer tokenizer = new StringTokenizer(status);
    try
    {
      tokenizer.nextToken();
      return tokenizer.nextToken();
    }
    catch (NoSuchElementException ex)
    {
      return "200";
    }
  }

  /**
   * Returns the text after the code token: "HTTP/1.1 200 OK" finds "200" at index 9 and returns
   * from 13, "OK". Math.min keeps "HTTP/1.1 200" in range, giving an empty string; fewer than two
   * tokens gives "OK".
   */
  public String parseStatusMessage(String status)
  {
    StringTokenizer tokenizer = new StringTokenizer(status);
    try
    {
      tokenizer.nextToken();
      String tmp = tokenizer.nextToken();
      return status.substring(Math.min(status.indexOf(tmp) + tmp.length() + 1, status.length()));
    }
    catch (NoSuchElementException ex)
    {
      return "OK";
    }
  }

  /**
   * Records the declaration in two places: the owner's list, which keeps the first prefix seen for
   * each URI, and the local in-scope lists, where a repeated prefix replaces its URI.
   */
  public void addNamespace(String prefix, String namespaceUri)
  {
    Vector nsp = this.owner.namespaces;
    boolean gotit = false;
    for (int i = 0; i < nsp.size(); i++)
    {
      if (((NameEntry) nsp.get(i)).uri.equals(namespaceUri))
      {
        gotit = true;
      }
    }
    if (!gotit)
    {
      owner.namespaces.add(new NameEntry(namespaceUri, prefix));
    }
    int idx = nsPrefixes.indexOf(prefix);
    if (idx < 0)
    {
      nsPrefixes.addElement(prefix);
      nsUris.addElement(namespaceUri);
    }
    else
    {
      nsUris.setElementAt(namespaceUri, idx);
    }
  }

  /**
   * Drops the prefix from the in-scope lists only; the owner's list keeps it.
   */
  public void removeNamespace(String prefix)
  {
    int idx = nsPrefixes.indexOf(prefix);
    if (idx > -1)
    {
      nsPrefixes.removeElementAt(idx);
      nsUris.removeElementAt(idx);
    }
  }

  /**
   * Text arriving while no capture buffer is set is discarded.
   */
  public void appendText(String text)
  {
    if (currentText != null)
    {
      currentText.append(text);
    }
  }

  /**
   * Only sections named CDATA add to the current capture.
   */
  public void appendCdata(String name, String value)
  {
    if (currentText != null && name.equals("CDATA"))
    {
      currentText.append(value);
    }
  }

}
