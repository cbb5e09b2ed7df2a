package MiteRex;

import java.io.StringReader;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses XML text into a tree of XmlNode (parsing hands on to the JDK's SAX parser) and navigates it
 * with simple paths: "/" is the document element, "/a/b" an absolute path (a names the document element), "b" a child of the current element,
 * "[2]" its second child, "b[2]" the second child named b, ".." the parent.
 * While parsing, the hooks (startElement, endElement, characters, ...) are called in document order and
 * the events go to the listener when it is an XmlParserListener.
 * Text can also come in pieces (write, onChar and processInput): each tag is handled as soon as it is
 * complete, which is how an endless XMPP stream is read; then only the open elements are kept.
 */
public class XmlParser {
  public Object listener;
  public XmlParserListener events = null;
  /** Attributes of the element whose start is being reported. */
  public Vector elementAttributes = new Vector();
  /** An undeclared attribute / element prefix is taken as no namespace instead of an error. */
  public boolean ignoreBadAttributePrefixes = true;
  public boolean ignoreBadElementPrefixes = true;
  public boolean autoFlush = true;
  /** Set while every streamed end tag must close an element of the stream (XmppAgent clears it to send a stream's close tag). */
  public boolean ended = false;
  /** Streamed input not yet handled, and the elements the stream has open. */
  private StringBuffer pending = new StringBuffer();
  private Vector openElements = new Vector();
  public Object context;
  /** The document element of the last parse. */
  public XmlNode root = null;
  /** Holder whose only child is root; absolute paths start from it. */
  public XmlNode document = new XmlNode();
  public XmlNode currentNode = null;
  /** Attributes (XmlAttribute) of the current element. */
  public Vector attributes = new Vector();
  public Vector currentAttributes = attributes;
  /** Namespaces added by the caller. */
  public Vector namespaces = new Vector();
  /** Namespaces declared in the last parsed document. */
  public Vector parsedNamespaces = new Vector();
  /** The attributes (XmlAttribute) of the current element, as DavClient hands them on. */
  public Vector elements = new Vector();
  public String innerXml = "";
  public String prefix = "";
  public String defaultNamespace = "";
  public String source = "";
  public boolean namespaceAware = true;
  public boolean strict = false;
  public boolean validate = false;
  public boolean buildDom = true;
  public boolean cacheEnabled = false;
  public boolean dirty = false;
  public int currentIndex = 0;

  public XmlParser(Object listener, Object context) {
    this.listener = listener;
    this.context = context;
    if (listener instanceof XmlParserListener) events = (XmlParserListener) listener;
  }

  public void reset() {
    root = null;
    document = new XmlNode();
    currentNode = null;
    setCurrent(null);
    parsedNamespaces = new Vector();
    source = "";
    dirty = false;
    currentIndex = 0;
    pending.setLength(0);
    openElements.clear();
  }

  public QualifiedName createName(String name, String prefix, String localName, String namespace) {
    return new QualifiedName(name, prefix, localName, namespace);
  }

  public void setNamespaceAware(boolean aware) { namespaceAware = aware; }
  public void setDefaultNamespace(String uri) { defaultNamespace = uri; }
  public void setStrict(boolean strict) { this.strict = strict; }
  public void setValidate(boolean validate) { this.validate = validate; }
  public void setBuildDom(boolean buildDom) { this.buildDom = buildDom; }
  public boolean getCacheContent() { return cacheEnabled; }
  public void setCacheContent(boolean cache) { cacheEnabled = cache; }
  public void setDirty(boolean dirty) { this.dirty = dirty; }

  public void parse(String text) throws ControlException { parse(text, true); }
  public void parseText(String text) throws ControlException { parse(text, true); }
  public void parseString(String text) throws ControlException { parse(text, true); }
  public void input(String text) throws ControlException { parse(text, true); }

  /** Parses text; the current element is then the document element. Malformed text raises 101. */
  public void parse(String text, boolean buildTree) throws ControlException {
    reset();
    source = text == null ? "" : text;
    if (namespaceAware && (ignoreBadElementPrefixes || ignoreBadAttributePrefixes)) source = declareUnbound(source);
    SaxHandler handler = new SaxHandler();
    try {
      SAXParserFactory f = SAXParserFactory.newInstance();
      f.setNamespaceAware(namespaceAware);
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      try {
        // Reports &lt; &gt; &amp; &quot; &apos; through startEntity, for the EvalEntity event.
        f.setFeature("http://apache.org/xml/features/scanner/notify-builtin-refs", true);
      } catch (Exception e) {
      }
      javax.xml.parsers.SAXParser p = f.newSAXParser();
      p.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
      p.parse(new InputSource(new StringReader(source)), handler);
    } catch (ControlException e) {
      throw e;
    } catch (Exception e) {
      throw new ControlException(101, "XML parse error: " + e.getMessage());
    }
    setCurrent(root);
  }

  public void load(String text, boolean buildTree) throws ControlException { parse(text, buildTree); }

  /** Namespace of the prefixes declared by declareUnbound; it reads as no namespace. */
  private static final String UNBOUND = "urn:x-unbound-prefix:";

  /**
   * With the IgnoreBadElementPrefixes / IgnoreBadAttributePrefixes settings, a prefix that the text
   * uses without declaring it (an XMPP stanza read apart from its stream) is declared on the document
   * element, so that the JDK parser accepts it; its elements and attributes then have no namespace.
   */
  private String declareUnbound(String text) {
    java.util.regex.Pattern unbound = java.util.regex.Pattern.compile("prefix \"([^\"]+)\" for (element|attribute)");
    for (int tries = 0; tries < 32; tries++) {
      try {
        SAXParserFactory f = SAXParserFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.newSAXParser().parse(new InputSource(new StringReader(text)), new DefaultHandler());
        return text;
      } catch (SAXParseException e) {
        java.util.regex.Matcher m = unbound.matcher(String.valueOf(e.getMessage()));
        if (!m.find() || !(m.group(2).equals("element") ? ignoreBadElementPrefixes : ignoreBadAttributePrefixes)) return text;
        int at = rootNameEnd(text);
        if (at < 0) return text;
        text = text.substring(0, at) + " xmlns:" + m.group(1) + "=\"" + UNBOUND + m.group(1) + "\"" + text.substring(at);
      } catch (Exception e) {
        return text;
      }
    }
    return text;
  }

  /** The offset just after the name of the document element's start tag, or -1. */
  private static int rootNameEnd(String text) {
    for (int i = text.indexOf('<'); i >= 0 && i + 1 < text.length(); i = text.indexOf('<', i + 1)) {
      char c = text.charAt(i + 1);
      if (c == '?' || c == '!' || c == '/') continue;
      int j = i + 1;
      while (j < text.length() && " \t\r\n/>".indexOf(text.charAt(j)) < 0) j++;
      return j;
    }
    return -1;
  }

  private static String unboundToNone(String uri) {
    return uri == null || uri.startsWith(UNBOUND) ? "" : uri;
  }

  /** Receives the JDK parser's events, builds the tree and reports each one in document order. */
  private class SaxHandler extends DefaultHandler implements LexicalHandler {
    private XmlNode node = document;
    private Vector scope = new Vector();
    private Vector declared = new Vector();
    private XmlNode started = null;
    private Vector startedDecls = null;
    private boolean inCdata = false;
    private org.xml.sax.Locator locator = null;
    private int[] lineStarts = null;

    public void setDocumentLocator(org.xml.sax.Locator locator) {
      this.locator = locator;
    }

    /** The offset in source where the parser stands (just after the last event's markup). */
    private int offset() {
      if (locator == null) return 0;
      if (lineStarts == null) {
        Vector starts = new Vector();
        starts.add(Integer.valueOf(0));
        for (int i = 0; i < source.length(); i++) {
          char c = source.charAt(i);
          if (c == '\n' || (c == '\r' && (i + 1 >= source.length() || source.charAt(i + 1) != '\n'))) starts.add(Integer.valueOf(i + 1));
        }
        lineStarts = new int[starts.size()];
        for (int i = 0; i < lineStarts.length; i++) lineStarts[i] = ((Integer) starts.get(i)).intValue();
      }
      int line = Math.max(1, Math.min(locator.getLineNumber(), lineStarts.length));
      return Math.max(0, Math.min(source.length(), lineStarts[line - 1] + locator.getColumnNumber() - 1));
    }

    private StringBuffer textRun = new StringBuffer();

    /** Reports a pending start tag, then the text run read since (one event per run). */
    private void flush() {
      if (started != null) {
        openElement(started, startedDecls, false, null);
        started = null;
      }
      if (textRun.length() > 0) {
        String data = textRun.toString();
        textRun.setLength(0);
        node.text.append(data);
        if (inCdata) {
          characterData("CDATA", data);
          if (events != null) events.fireSpecialSection("CDATA", data);
        } else {
          text(data, null);
        }
      }
    }

    public void startPrefixMapping(String prefix, String uri) {
      flush();
      if (uri != null && uri.startsWith(UNBOUND)) return;
      declared.add(new Namespace(uri, prefix == null ? "" : prefix));
    }

    public void endPrefixMapping(String prefix) {
      if (prefix != null && prefix.length() > 0 && source.indexOf(UNBOUND + prefix + "\"") >= 0) return;
      removeNamespace(prefix == null ? "" : prefix);
      if (events != null) events.fireEndPrefixMapping(prefix == null ? "" : prefix);
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) {
      flush();
      XmlNode child = new XmlNode();
      int colon = qName.indexOf(':');
      child.name = localName != null && localName.length() > 0 ? localName : (colon > 0 ? qName.substring(colon + 1) : qName);
      child.prefix = colon > 0 ? qName.substring(0, colon) : "";
      uri = unboundToNone(uri);
      child.namespace = uri.length() > 0 ? uri : defaultNamespace;
      for (int i = 0; i < atts.getLength(); i++) {
        String aq = atts.getQName(i);
        if (aq.equals("xmlns") || aq.startsWith("xmlns:")) continue;
        int ac = aq.indexOf(':');
        String al = atts.getLocalName(i);
        child.attributes.add(new XmlAttribute(al != null && al.length() > 0 ? al : aq, ac > 0 ? aq.substring(0, ac) : "",
            unboundToNone(atts.getURI(i)), atts.getValue(i)));
      }
      scope = new Vector(scope);
      scope.addAll(declared);
      child.namespaces = scope;
      child.contentStart = offset();
      child.startIndex = Math.max(0, source.lastIndexOf('<', child.contentStart - 1));
      node.appendChild(child);
      if (root == null) root = child;
      node = child;
      started = child;
      startedDecls = declared;
      declared = new Vector();
    }

    public void endElement(String uri, String localName, String qName) {
      boolean empty = started == node;
      if (!empty) flush();
      node.endIndex = offset();
      node.contentEnd = empty ? node.contentStart : Math.max(node.contentStart, source.lastIndexOf('<', node.endIndex - 1));
      if (empty) {
        openElement(started, startedDecls, true, null);
        started = null;
      }
      closeElement(node, empty, null);
      node = node.parent;
      scope = node == null || node == document ? new Vector() : node.namespaces;
    }

    public void characters(char[] ch, int start, int length) {
      if (started != null) flush();
      if (entityValue != null) {
        // The text of a predefined entity reference: the value the listener gave for it.
        textRun.append(entityValue);
        entityValue = "";
      } else {
        textRun.append(ch, start, length);
      }
    }

    public void processingInstruction(String target, String data) {
      flush();
      if (events != null) events.firePI(data == null || data.length() == 0 ? target : target + " " + data);
    }

    public void comment(char[] ch, int start, int length) {
      flush();
      if (events != null) events.fireComment(new String(ch, start, length));
    }

    public void startCDATA() { flush(); inCdata = true; }
    public void endCDATA() { flush(); inCdata = false; }
    public void startDTD(String name, String publicId, String systemId) { }
    public void endDTD() { }
    /** Value of the predefined entity reference being read (EvalEntity may change it), else null. */
    private String entityValue = null;

    public void startEntity(String name) {
      String text = name.equals("lt") ? "<" : name.equals("gt") ? ">" : name.equals("amp") ? "&"
          : name.equals("quot") ? "\"" : name.equals("apos") ? "'" : null;
      if (text == null) return;
      String[] value = {text};
      if (events != null) events.fireEvalEntity(name, value);
      entityValue = value[0] == null ? "" : value[0];
    }

    public void endEntity(String name) {
      entityValue = null;
    }

    public void fatalError(SAXParseException e) throws SAXParseException {
      if (events != null) events.fireError(101, "XML parse error: " + e.getMessage());
      throw e;
    }
  }

  /** Reports the start of node: its namespace declarations, then its start tag (raw, or rebuilt when null). */
  private void openElement(XmlNode node, Vector decls, boolean empty, String raw) {
    for (int i = 0; i < decls.size(); i++) {
      Namespace ns = (Namespace) decls.get(i);
      addNamespace(ns.prefix, ns.uri);
      if (events != null) events.fireStartPrefixMapping(ns.prefix, ns.uri);
    }
    if (raw == null) {
      StringBuffer sb = new StringBuffer("<").append(node.getQualifiedName());
      for (int i = 0; i < decls.size(); i++) {
        Namespace ns = (Namespace) decls.get(i);
        sb.append(ns.prefix.length() > 0 ? " xmlns:" + ns.prefix : " xmlns").append("=\"").append(escape(ns.uri)).append('"');
      }
      for (int i = 0; i < node.attributes.size(); i++) {
        XmlAttribute a = (XmlAttribute) node.attributes.get(i);
        sb.append(' ').append(a.prefix.length() > 0 ? a.prefix + ":" + a.name : a.name).append("=\"").append(escape(a.value)).append('"');
      }
      raw = sb.append(empty ? "/>" : ">").toString();
    }
    for (int i = 0; i < raw.length(); i++) onRawChar(raw.charAt(i));
    setCurrent(node);
    elementAttributes = node.attributes;
    String q = node.getQualifiedName();
    startElement(node.namespace, node.name, q, empty);
    onStartElement(node.namespace, node.name, q, empty);
    if (events != null) events.fireStartElement(node.namespace, node.name, q, empty);
  }

  private void closeElement(XmlNode node, boolean empty, String raw) {
    if (raw == null) raw = empty ? "" : "</" + node.getQualifiedName() + ">";
    for (int i = 0; i < raw.length(); i++) onRawChar(raw.charAt(i));
    setCurrent(node);
    String q = node.getQualifiedName();
    endElement(node.namespace, node.name, q, empty);
    onEndElement(node.namespace, node.name, q, empty);
    if (events != null) events.fireEndElement(node.namespace, node.name, q, empty);
  }

  private void text(String data, String raw) {
    if (raw == null) raw = escape(data);
    for (int i = 0; i < raw.length(); i++) onRawChar(raw.charAt(i));
    characters(data);
    if (events != null) events.fireCharacters(StringUtil.toBytes(data));
  }

  /** Streamed input: each char is taken by onChar, then what is complete is handled. */
  public void write(String text) throws ControlException {
    for (int i = 0; i < text.length(); i++) onChar(text.charAt(i));
    processInput();
  }

  public void onChar(char c) throws ControlException {
    pending.append(c);
  }

  /** Handles every complete tag and text run of the streamed input; the rest waits for more input. */
  public void processInput() throws ControlException {
    while (pending.length() > 0) {
      String p = pending.toString();
      int end;
      if (p.charAt(0) != '<') {
        end = p.indexOf('<');
        if (end < 0) return;
        String raw = p.substring(0, end);
        pending.delete(0, end);
        if (!openElements.isEmpty()) {
          String data = decodeText(raw);
          ((XmlNode) openElements.lastElement()).text.append(data);
          text(data, raw);
        }
        continue;
      }
      String close = p.startsWith("<!--") ? "-->" : p.startsWith("<![CDATA[") ? "]]>" : p.startsWith("<?") ? "?>" : null;
      if (close != null) {
        end = p.indexOf(close, 2);
        if (end < 0) return;
        end += close.length();
      } else {
        end = -1;
        char quote = 0;
        for (int i = 1; i < p.length() && end < 0; i++) {
          char c = p.charAt(i);
          if (quote != 0) { if (c == quote) quote = 0; }
          else if (c == '"' || c == '\'') quote = c;
          else if (c == '>') end = i + 1;
        }
        if (end < 0) return;
      }
      String raw = p.substring(0, end);
      pending.delete(0, end);
      handleToken(raw);
    }
  }

  private void handleToken(String raw) throws ControlException {
    if (raw.startsWith("<!--")) {
      if (events != null) events.fireComment(raw.substring(4, raw.length() - 3));
    } else if (raw.startsWith("<![CDATA[")) {
      String data = raw.substring(9, raw.length() - 3);
      if (!openElements.isEmpty()) ((XmlNode) openElements.lastElement()).text.append(data);
      for (int i = 0; i < raw.length(); i++) onRawChar(raw.charAt(i));
      characterData("CDATA", data);
      if (events != null) events.fireSpecialSection("CDATA", data);
    } else if (raw.startsWith("<?")) {
      if (events != null) events.firePI(raw.substring(2, raw.length() - 2).trim());
    } else if (raw.startsWith("<!")) {
      if (events != null) events.fireMeta(raw.substring(2, raw.length() - 1));
    } else if (raw.startsWith("</")) {
      String name = raw.substring(2, raw.length() - 1).trim();
      XmlNode node = openElements.isEmpty() ? null : (XmlNode) openElements.lastElement();
      // With ended cleared, the end tag of an element opened in an earlier piece of text (a stream's
      // close tag sent on its own) is let through.
      if (node == null && !ended) return;
      if (node == null || !node.getQualifiedName().equals(name)) {
        reportError(new ControlException(101, "XML parse error: unexpected end tag </" + name + ">."));
        return;
      }
      openElements.remove(openElements.size() - 1);
      closeElement(node, false, raw);
      endScope(node);
      if (node.parent != null && node.parent != document) setCurrent(node.parent);
    } else {
      XmlNode node = parseTag(raw);
      if (node == null) return;
      boolean empty = raw.endsWith("/>");
      Vector decls = node.namespaces;
      node.namespaces = new Vector(openElements.isEmpty() ? new Vector() : ((XmlNode) openElements.lastElement()).namespaces);
      node.namespaces.addAll(decls);
      if (openElements.isEmpty()) {
        document = new XmlNode();
        document.appendChild(node);
        root = node;
      } else {
        node.parent = (XmlNode) openElements.lastElement();
      }
      openElements.add(node);
      openElement(node, decls, empty, raw);
      if (empty) {
        openElements.remove(openElements.size() - 1);
        closeElement(node, true, "");
        endScope(node);
      }
    }
  }

  /** The end of the scope of a streamed element's own namespace declarations. */
  private void endScope(XmlNode node) {
    int inherited = node.parent == null || node.parent == document ? 0 : node.parent.namespaces.size();
    for (int i = node.namespaces.size() - 1; i >= inherited; i--) {
      String prefix = ((Namespace) node.namespaces.get(i)).prefix;
      removeNamespace(prefix);
      if (events != null) events.fireEndPrefixMapping(prefix);
    }
  }

  /** One start tag of the stream, read by the JDK parser with the namespaces in scope; namespaces holds its own declarations. */
  private XmlNode parseTag(String raw) throws ControlException {
    StringBuffer doc = new StringBuffer("<x");
    Vector scope = openElements.isEmpty() ? new Vector() : ((XmlNode) openElements.lastElement()).namespaces;
    Vector written = new Vector();
    // The innermost declaration of each prefix is the one in force.
    for (int i = scope.size() - 1; i >= 0; i--) {
      Namespace ns = (Namespace) scope.get(i);
      if (written.contains(ns.prefix)) continue;
      written.add(ns.prefix);
      doc.append(ns.prefix.length() > 0 ? " xmlns:" + ns.prefix : " xmlns").append("=\"").append(escape(ns.uri)).append('"');
    }
    doc.append('>').append(raw.endsWith("/>") ? raw : raw.substring(0, raw.length() - 1) + "/>").append("</x>");
    org.w3c.dom.Element el;
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(namespaceAware);
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      el = (org.w3c.dom.Element) f.newDocumentBuilder().parse(new InputSource(new StringReader(doc.toString())))
          .getDocumentElement().getFirstChild();
    } catch (Exception e) {
      reportError(new ControlException(101, "XML parse error: " + e.getMessage()));
      return null;
    }
    XmlNode node = new XmlNode();
    String tag = el.getTagName();
    int colon = tag.indexOf(':');
    node.name = colon > 0 ? tag.substring(colon + 1) : tag;
    node.prefix = colon > 0 ? tag.substring(0, colon) : "";
    node.namespace = el.getNamespaceURI() != null ? el.getNamespaceURI() : defaultNamespace;
    NamedNodeMap attrs = el.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr a = (Attr) attrs.item(i);
      String qn = a.getName();
      if (qn.equals("xmlns") || qn.startsWith("xmlns:")) {
        node.namespaces.add(new Namespace(a.getValue(), qn.equals("xmlns") ? "" : qn.substring(6)));
        continue;
      }
      int ac = qn.indexOf(':');
      node.attributes.add(new XmlAttribute(ac > 0 ? qn.substring(ac + 1) : qn, ac > 0 ? qn.substring(0, ac) : "",
          a.getNamespaceURI() == null ? "" : a.getNamespaceURI(), a.getValue()));
    }
    return node;
  }

  /** Streamed text with its entity and character references resolved (by the JDK parser). */
  private String decodeText(String raw) throws ControlException {
    if (raw.indexOf('&') < 0) return raw;
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(new StringReader("<x>" + raw + "</x>"))).getDocumentElement().getTextContent();
    } catch (Exception e) {
      reportError(new ControlException(101, "XML parse error: " + e.getMessage()));
      return raw;
    }
  }

  /** Errors go to the listener when there is one, else they are thrown. */
  public void reportError(ControlException e) throws ControlException {
    if (events == null) throw e;
    events.fireError(e.errorCode, e.getMessage());
  }

  public void setAutoFlush(boolean autoFlush) { this.autoFlush = autoFlush; }

  /** Namespace declarations met while parsing: added to the declarations of the document. */
  public void addNamespace(String prefix, String uri) {
    for (int i = 0; i < parsedNamespaces.size(); i++) {
      Namespace ns = (Namespace) parsedNamespaces.get(i);
      if (ns.prefix.equals(prefix) && ns.uri.equals(uri)) return;
    }
    parsedNamespaces.add(new Namespace(uri, prefix));
  }

  /** The end of a declaration's scope; the document's declarations keep it. */
  public void removeNamespace(String prefix) {
  }

  /** "IgnoreBadAttributePrefixes" and "IgnoreBadElementPrefixes": read (no value) or set. */
  public String readHeader(NameValuePair nvp) throws ControlException {
    if (nvp.matchesName("IgnoreBadAttributePrefixes")) {
      if (nvp.valueless) return "" + ignoreBadAttributePrefixes;
      ignoreBadAttributePrefixes = nvp.asBoolean();
    } else if (nvp.matchesName("IgnoreBadElementPrefixes")) {
      if (nvp.valueless) return "" + ignoreBadElementPrefixes;
      ignoreBadElementPrefixes = nvp.asBoolean();
    }
    return "";
  }

  private void setCurrent(XmlNode node) {
    currentNode = node;
    attributes = node == null ? new Vector() : node.attributes;
    currentAttributes = attributes;
    prefix = node == null ? "" : node.prefix;
    elements = attributes;
  }

  /** The node a path leads to from the current node, or null. */
  public XmlNode find(String path) {
    XmlNode node = currentNode;
    if (path.startsWith("/")) {
      node = document;
      path = path.substring(1);
      // "/" alone is the document element.
      if (path.length() == 0) return root;
    }
    String[] steps = path.split("/");
    for (int s = 0; s < steps.length && node != null; s++) {
      String step = steps[s];
      if (step.length() == 0 || step.equals(".")) continue;
      if (step.equals("..")) {
        node = node.parent;
        continue;
      }
      int index = 1;
      int br = step.indexOf('[');
      if (br >= 0 && step.endsWith("]")) {
        try {
          index = Integer.parseInt(step.substring(br + 1, step.length() - 1).trim());
        } catch (NumberFormatException e) {
          return null;
        }
        step = step.substring(0, br);
      }
      XmlNode found = null;
      for (XmlNode n = node.firstChild; n != null && found == null; n = n.nextSibling) {
        if ((step.length() == 0 || step.equals("*") || step.equals(n.name) || step.equals(n.getQualifiedName()))
            && --index == 0) {
          found = n;
        }
      }
      node = found;
    }
    return node;
  }

  public void navigate(String path) throws ControlException {
    // An empty path stays where it is (a component's XPath property set to "").
    if (path.length() == 0) return;
    XmlNode node = find(path);
    if (node == null) throw new ControlException(102, "XPath not found: " + path);
    setCurrent(node);
  }

  public void select(String path) throws ControlException { navigate(path); }
  public boolean exists(String path) { return find(path) != null; }
  public boolean hasChild(String name) { return currentNode != null && find(name) != null; }
  public Vector children() { return getChildren(); }
  public String text() { return getText(); }
  public String currentName() { return currentNode == null ? "" : currentNode.getQualifiedName(); }
  public String localName() { return getName(); }
  public String namespace() { return getNamespace(); }
  public String attribute(String name) { return getAttribute(name); }
  public int childCount() { return getChildren().size(); }
  /** The current element and its subtree as XML text. */
  public String content() { return getSubTree(); }
  /** The text of the current element and all its descendants (an error element's description). */
  public String errorText() { return currentNode == null ? "" : currentNode.getInnerText().trim(); }

  /** The value of the current element's attribute (name or prefix:name), or "" when it has none. */
  public String getAttribute(String name) {
    for (int i = 0; i < attributes.size(); i++) {
      XmlAttribute a = (XmlAttribute) attributes.get(i);
      if (a.name.equals(name) || (a.prefix + ":" + a.name).equals(name)) return a.value;
    }
    return "";
  }

  public void setPath(String path) throws ControlException { navigate(path); }
  public void setXPath(String path) throws ControlException { navigate(path); }
  public void selectPath(String path) throws ControlException { navigate(path); }
  public boolean hasPath(String path) { return find(path) != null; }
  public boolean hasXPath(String path) { return find(path) != null; }

  /** The absolute path of the current element, e.g. "/feed/entry[2]". */
  public String getPath() {
    StringBuffer sb = new StringBuffer();
    for (XmlNode n = currentNode; n != null && n != document; n = n.parent) {
      int index = 1;
      if (n.parent != null) {
        for (XmlNode s = n.parent.firstChild; s != null && s != n; s = s.nextSibling) {
          if (s.name.equals(n.name)) index++;
        }
      }
      sb.insert(0, "/" + n.name + (index > 1 ? "[" + index + "]" : ""));
    }
    return sb.length() == 0 ? "/" : sb.toString();
  }

  public String getText() { return currentNode == null ? "" : currentNode.getText(); }
  public String getContent() { return getText(); }
  public String getName() { return currentNode == null ? "" : currentNode.name; }
  public String getElementName() { return getName(); }
  public String getPrefix() { return prefix; }
  public String getNamespace() { return currentNode == null ? "" : currentNode.namespace; }
  public String getNamespaceUri() { return getNamespace(); }
  public Vector getNamespaces() { return currentNode == null ? parsedNamespaces : currentNode.namespaces; }
  public int getNamespaceCount() { return namespaces.size(); }

  public String getParent() {
    return currentNode == null || currentNode.parent == null || currentNode.parent == document
        ? "" : currentNode.parent.name;
  }

  /** The child elements (XmlNode) of the current element. */
  public Vector getChildren() {
    Vector v = new Vector();
    for (XmlNode n = currentNode == null ? null : currentNode.firstChild; n != null; n = n.nextSibling) {
      v.add(n);
    }
    return v;
  }

  /** The text of the element a path leads to, or "" when there is none. */
  public String getValue(String path) {
    XmlNode node = find(path);
    return node == null ? "" : node.getText();
  }

  public String getPathValue(String path) { return getValue(path); }

  public String getSourceText(int start, int end) {
    if (start < 0 || end > source.length() || start > end) return "";
    return source.substring(start, end);
  }

  /** Hooks called in document order while a document is parsed; subclasses override them. */
  public void startElement(String namespaceUri, String localName, String qName, boolean isEmptyTag) {
  }

  public void endElement(String namespaceUri, String localName, String qName, boolean isEmptyTag) {
  }

  public void characters(String data) {
  }

  public void characterData(String type, String data) {
  }

  public void onStartElement(String namespaceUri, String localName, String qName, boolean isEmptyTag) {
  }

  public void onEndElement(String namespaceUri, String localName, String qName, boolean isEmptyTag) {
  }

  public void onRawChar(char c) throws ControlException {
  }

  /** The namespace added by the caller at index. */
  public Namespace getNamespace(int index) throws ControlException {
    if (index < 0 || index >= namespaces.size()) throw new ControlException(103, "Namespace index out of range.");
    return (Namespace) namespaces.get(index);
  }

  /** The current element and its subtree as XML text. */
  public String getSubTree() {
    StringBuffer sb = new StringBuffer();
    if (currentNode != null) writeTree(currentNode, sb);
    return sb.toString();
  }

  private static void writeTree(XmlNode node, StringBuffer sb) {
    sb.append('<').append(node.getQualifiedName());
    for (int i = 0; i < node.attributes.size(); i++) {
      XmlAttribute a = (XmlAttribute) node.attributes.get(i);
      sb.append(' ').append(a.prefix.length() > 0 ? a.prefix + ":" + a.name : a.name)
        .append("=\"").append(escape(a.value)).append('"');
    }
    sb.append('>').append(escape(node.text.toString()));
    for (XmlNode n = node.firstChild; n != null; n = n.nextSibling) writeTree(n, sb);
    sb.append("</").append(node.getQualifiedName()).append('>');
  }

  private static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /** The nodes from the document element down to the current element. */
  public Vector getNodes() {
    Vector v = new Vector();
    for (XmlNode n = currentNode; n != null && n != document; n = n.parent) v.add(0, n);
    return v;
  }

  /** The attributes of the current element as name="value" pairs separated by spaces. */
  public String getAttributeText() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < attributes.size(); i++) {
      XmlAttribute a = (XmlAttribute) attributes.get(i);
      if (sb.length() > 0) sb.append(' ');
      sb.append(a.prefix.length() > 0 ? a.prefix + ":" + a.name : a.name).append("=\"").append(escape(a.value)).append('"');
    }
    return sb.toString();
  }
}
