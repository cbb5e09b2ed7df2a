package MiteRex;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses a WebDAV multistatus response with a state machine that moves Idle, InMultiStatus,
 * InResponse, InPropstat, InProp and back up on the matching end tags. Results go to client:
 * either one onDirList call per propstat when client.collectingResources is set, or property
 * entries plus one onResourceProperties call per response.
 */
public class PropfindParser extends XmlParser {

  // States for the parse state machine.
  private static final int Idle = 0;
  private static final int InMultiStatus = 1;
  private static final int InResponse = 2;
  private static final int InPropstat = 3;
  private static final int InProp = 4;

  // Buffer for collecting data for "href" elements.
  private StringBuffer hrefText = new StringBuffer();

  // Buffer for collecting data from the "status" elements.
  private StringBuffer statusText = new StringBuffer();

  // Buffer for collecting data from the "responsedescription" elements.
  private StringBuffer descriptionText = new StringBuffer();

  // Buffer for collecting data from the "displayname" elements.
  private StringBuffer displayName = new StringBuffer();

  // Buffer for collecting data from the "getcontentlanguage" elements.
  private StringBuffer contentLanguage = new StringBuffer();

  // Buffer for collecting data from the "getcontentlength" elements.
  private StringBuffer contentLength = new StringBuffer();

  // Buffer for collecting data from the "getcontenttype" elements.
  private StringBuffer contentType = new StringBuffer();

  // Buffer for collecting data from the "getlastmodified" elements.
  private StringBuffer lastModified = new StringBuffer();

  // Instance of WebDavClient that receives the parsed results.
  private WebDavClient client;

  // Current parse state.
  private int state = Idle;

  // Current parse depth. Outside of the InProp state, elements are skipped
  // while depth is greater than 0. Depth is used to determine when certain
  // element end tags have been encountered so states may be switched to an
  // upper state in the state machine.
  private int depth;

  // Index of the first property entry added for the current <propstat>.
  private int propStatStart = -1;

  // Buffer for collecting top-level element data.
  private StringBuffer textBuffer;

  // Buffer to collect raw XML data in InProp State.
  private StringBuffer rawXml;

  // Buffer for collecting inner XML Data of "response" elements.
  private ByteBuffer xmlWriter;

  // Lists to store namespace prefix and namespace uri values.
  private Vector namespacePrefixes = new Vector();
  private Vector namespaceUris = new Vector();

  // Attributes of the last element whose attribute text was built.
  private Vector attributes = new Vector();

  public PropfindParser(WebDavClient webDavClient, Object app) {
    super(null, app);
    client = webDavClient;
    setStrict(false);
    cacheEnabled = true;
  }

  // Raw document character; copied into the active raw XML buffers.
  public void onRawChar(char c) throws ControlException {
    if (rawXml != null)
      rawXml.append(c);
    if (xmlWriter != null)
      xmlWriter.appendChar(c);
    super.onRawChar(c);
  }

  // Build attribute text from the namespace declarations and the current
  // element attributes.
  private String buildAttributes() {
    StringBuffer buf = new StringBuffer();
    int idx;

    // Write XMLNS attributes.
    for (idx = 0; idx < namespacePrefixes.size(); idx++) {
      try {
        // The default namespace (empty prefix) is declared as xmlns="uri".
        String nsPrefix = (String) namespacePrefixes.elementAt(idx);
        buf.append(nsPrefix.length() > 0 ? " xmlns:" : " xmlns")
          .append(nsPrefix)
          .append("=\"")
          .append((String) namespaceUris.elementAt(idx))
          .append("\"");
      }
      catch (Exception e) {
      }
    }

    // Write Attributes.
    for (idx = 0; idx < elementAttributes.size(); idx++) {
      XmlAttribute attribute = (XmlAttribute) elementAttributes.elementAt(idx);
      try {
        buf.append(" ")
          .append(attribute.name)
          .append("=\"")
          .append(attribute.value)
          .append("\"");
      }
      catch (ControlException e) {
        reportError(e);
      }
    }

    // The copy keeps this element's attributes for endElement, which builds the property's
    // attributeText from it even after later start tags.
    attributes = (Vector) elementAttributes.clone();
    return buf.toString();
  }

  // Begin processing for element.
  public void startElement(String namespaceUri, String localName, String qName, boolean isEmptyTag) {
    textBuffer = null;

    // Outside InProp, depth counts levels inside an element that is skipped or collected as text.
    // Children are not examined until the matching end tags bring depth back to 0.
    if ((depth > 0) && (state != InProp)) {
      depth++;
      return;
    }

    // Names are compared as namespace URI plus local name, so "DAV:" and "href" give "DAV:href"
    // whatever prefix the document uses.
    String fullName = namespaceUri + localName;

    switch (state) {
      case Idle : // <multistatus>
        if (fullName.equals("DAV:multistatus"))
          state = InMultiStatus;
        else
          depth++;
        break;

      case InMultiStatus : // <response>
        if (fullName.equals("DAV:response")) {
          state = InResponse;
          client.finishResponse();
          xmlWriter = new ByteBuffer();
          hrefText = new StringBuffer();
          // The response capture starts with a rebuilt start tag that carries the namespace
          // declarations in scope, so the captured XML can stand on its own.
          xmlWriter.append("<").append(qName).append(buildAttributes()).append(">");
        }
        else
          depth++;
        break;

      case InResponse : // <href> or <propstat> elements
        // <href>
        if (fullName.equals("DAV:href")) {
          // Text is collected only until the next tag, because every startElement and endElement
          // clears textBuffer. depth++ makes the end tag only decrement depth.
          textBuffer = hrefText;
          depth++;
        }

        // <propstat>
        else if (fullName.equals("DAV:propstat")) {
          state = InPropstat;
          // The value returned by checkStatus() is used as the next property index. It is kept so
          // the status can be applied to every entry added for this propstat.
          propStatStart = client.checkStatus();
          statusText = new StringBuffer();
        }
        else
          depth++;
        break;

      case InPropstat : // <status>, <prop>, or <responsedescription>
        // <status>
        if (fullName.equals("DAV:status")) {
          textBuffer = statusText;
          depth++;
        }

        // <prop>
        else if (fullName.equals("DAV:prop"))
          state = InProp;

        // <responsedescription>
        else if (fullName.equals("DAV:responsedescription")) {
          textBuffer = descriptionText;
          depth++;
        }

        else
          depth++;
        break;

      case InProp : // Element within <prop>
        // In InProp, depth 0 means a direct child of <prop>, which is a single property. Deeper
        // levels belong to that property's content.
        if (depth == 0) {
          if (client.collectingResources) {
            // If we are caching dir items, look for element text to cache.
            if (fullName.equals("DAV:displayname"))
              textBuffer = new StringBuffer();
            else if (fullName.equals("DAV:getcontentlanguage"))
              textBuffer = new StringBuffer();
            else if (fullName.equals("DAV:getcontentlength"))
              textBuffer = new StringBuffer();
            else if (fullName.equals("DAV:getcontenttype"))
              textBuffer = new StringBuffer();
            else if (fullName.equals("DAV:getlastmodified"))
              textBuffer = new StringBuffer();
          }
          else {
            // Otherwise we are processing a property. Begin caching its inner
            // XML.
            rawXml = new StringBuffer();
            // An empty tag is closed here with "/>", so its capture is already a complete element.
            rawXml.append("<").append(qName).append(buildAttributes())
              .append(isEmptyTag ? "/>" : ">");
          }
        }
        depth++;
        break;
    }
  }

  // End processing for element.
  public void endElement(String namespaceUri, String localName, String qName, boolean isEmptyTag) {
    int idx;

    // Mirrors the skip in startElement. Each end tag of a skipped or text-collecting element only
    // decrements depth.
    if ((depth > 0) && (state != InProp)) {
      textBuffer = null;
      depth--;
      return;
    }

    switch (state) {
      case InMultiStatus:
        // </multistatus>
        state = Idle;
        break;

      case InResponse:
        // </response>
        state = InMultiStatus;

        // In resource-collecting mode no per-response call is made; results go out through
        // onDirList at each </propstat>.
        if (!client.collectingResources)
          client.onResourceProperties(hrefText.toString(), xmlWriter.toString());

        hrefText = null;
        xmlWriter = null;
        break;

      case InPropstat:
        // </propstat>
        state = InResponse;

        // The href comes from the enclosing response, so several propstats in one response produce
        // several onDirList calls with the same href.
        if (client.collectingResources)
          client.onDirList(hrefText.toString(), displayName.toString(), contentLanguage.toString(),
            contentLength.toString(), contentType.toString(), lastModified
            .toString());
        else {
          try {
            String status = parseStatusCode(statusText.toString());
            String statusMessage = parseStatusMessage(statusText.toString());

            // A description is appended only for codes other than "200". For example, "HTTP/1.1
            // 404 Not Found" with description "gone" gives "Not Found: gone".
            if (!status.equals("200") && (descriptionText.length() > 0))
              statusMessage += ": " + descriptionText.toString();

            // Set propstat statusMessage for each entry.
            if ((propStatStart > -1) && (statusText.length() > 0)) {
              for (idx = propStatStart; idx < client.checkStatus(); idx++)
                client.getProperty(idx).statusMessage = statusMessage;
            }
          }
          catch (ControlException ex) {
          }
        }

        // Resetting here keeps the next propstat from inheriting values, status or description
        // from this one.
        displayName = new StringBuffer();
        contentLanguage = new StringBuffer();
        contentLength = new StringBuffer();
        contentType = new StringBuffer();
        lastModified = new StringBuffer();
        propStatStart = -1;
        statusText = new StringBuffer();
        descriptionText = new StringBuffer();
        break;

      case InProp:
        // Element within <prop>
        if (depth == 0) {
          // Switch state back to InPropstat state after </prop>
          state = InPropstat;
          break;
        }

        depth--;

        if (depth == 0) {
          // Processing complete for a direct prop element.
          String fullName = namespaceUri + localName;
          try {
            if (client.collectingResources) {
              // If we are caching dir items, look for element text to cache.
              if (fullName.equals("DAV:displayname"))
                displayName = textBuffer;
              else if (fullName.equals("DAV:getcontentlanguage"))
                contentLanguage = textBuffer;
              else if (fullName.equals("DAV:getcontentlength"))
                contentLength = textBuffer;
              else if (fullName.equals("DAV:getcontenttype"))
                contentType = textBuffer;
              else if (fullName.equals("DAV:getlastmodified"))
                lastModified = textBuffer;
            }
            else {
              // Otherwise, a property has been fully processed so capture it.
              int index = client.checkStatus();
              // Each completed property grows the client's list by one, and the new entry is
              // filled in place.
              client.setPropertyCount(index + 1);

              DavEntry entry = client.getProperty(index);

              // Attributes are joined with single spaces as prefix:name="value" and then cleared,
              // so the next property starts empty.
              String attributeText = "";
              for (int i = 0; i < attributes.size(); i++) {
                if (i > 0)
                  attributeText += " ";

                XmlAttribute attribute = (XmlAttribute) attributes.get(i);
                attributeText += new StringBuffer().append(
                  attribute.prefix)
                  .append(":")
                  .append(attribute.name)
                  .append("=\"")
                  .append(attribute.value)
                  .append("\"")
                  .toString();
              }
              attributes.clear();

              // The namespace is the element's resolved URI.
              entry.attributeText = attributeText;
              entry.href = localName;
              entry.namespace = namespaceUri;

              // Content is the text between the first '>' and the last '<'. "<a:p>x</a:p>" gives
              // "x"; if there is no such span, entry.content is left unchanged.
              String caContent = rawXml.toString();
              int firstAngle = caContent.indexOf(">") + 1;
              int endAngle = caContent.lastIndexOf("<");
              if ((firstAngle > 0) && (endAngle > firstAngle))
                entry.content = caContent.substring(firstAngle, endAngle);

              rawXml = null;
            }
          }
          catch (ControlException ex) {
          }
        }
        break;
    }
    textBuffer = null;
  }

  /**
   * Handles the five predefined entities and decimal character references; "#65" gives "A".
   * Anything unrecognized or unparsable, such as "#x41", is written back literally as "&#x41;".
   */
  public void decodeEntity(String EntityName, StringBuffer result) {
    result.setLength(0);
    if (EntityName.equals("lt"))
      result.append("<");
    else if (EntityName.equals("gt"))
      result.append(">");
    else if (EntityName.equals("amp"))
      result.append("&");
    else if (EntityName.equals("apos"))
      result.append("'");
    else if (EntityName.equals("quot"))
      result.append("\"");
    else if (EntityName.startsWith("#")) {
      try {
        result.appendCodePoint(Integer.parseInt(EntityName.substring(1)));
      }
      catch (Exception e) {
      }
    }

    if (result.length() == 0)
      result.append(new StringBuffer().append("&")
        .append(EntityName)
        .append(";"));
  }

  // Parse status code text in the format:
  // HTTP/1.1 code msg
  public String parseStatusCode(String statusLine) {
    StringTokenizer tokenizer = new StringTokenizer(statusLine);
    try {
      tokenizer.nextToken();
      return tokenizer.nextToken();
    }
    catch (NoSuchElementException ex) {
      return "200";
    }
  }

  // Parse status message from status text in the format:
  // HTTP/1.1 code msg
  public String parseStatusMessage(String statusLine) {
    StringTokenizer tokenizer = new StringTokenizer(statusLine);
    try {
      tokenizer.nextToken();
      String statusCode = tokenizer.nextToken();
      int start = statusLine.indexOf(statusCode) + statusCode.length() + 1;
      // A status line may end right after the code.
      return (start <= statusLine.length()) ? statusLine.substring(start) : "";
    }
    catch (NoSuchElementException ex) {
      return "OK";
    }
  }

  /**
   * The client's namespace list holds each URI once and keeps the first prefix seen. The local
   * parallel lists hold each prefix once, and a redeclared prefix takes the new URI.
   */
  public void addNamespace(String prefix, String uri) {
    Vector namespaces = client.namespaces;

    boolean nsFound = false;
    for (int i = 0; i < namespaces.size(); i++)
      if (((Namespace) namespaces.get(i)).uri.equals(uri))
        nsFound = true;

    if (!nsFound) {
      client.namespaces.add(new Namespace(uri, prefix));
    }

    int index = namespacePrefixes.indexOf(prefix);
    if (index < 0) {
      // Add the name and value to the parallel lists.
      namespacePrefixes.addElement(prefix);
      namespaceUris.addElement(uri);
    }
    else {
      // Replace the URI for the existing namespace prefix.
      namespaceUris.setElementAt(uri, index);
    }
  }

  // Remove a namespace.
  public void removeNamespace(String prefix) {
    // Only the local declarations are removed; the client's namespace list keeps its entry. An
    // unknown prefix is ignored.
    int index = namespacePrefixes.indexOf(prefix);
    if (index > -1) {
      namespacePrefixes.removeElementAt(index);
      namespaceUris.removeElementAt(index);
    }
  }

  // Character data event occurred.
  public void characters(String data) {
    if (textBuffer != null)
      textBuffer.append(data);
  }

  // Character data event occurred; only CDATA is collected.
  public void characterData(String type, String data) {
    if ((textBuffer != null) && type.equals("CDATA"))
      textBuffer.append(data);
  }
}
