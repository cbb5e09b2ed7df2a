package EvnoTo;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * XML parser: the JDK's StAX reader reads the text into an ElementData tree (root, rootElement)
 * and a path navigator walks it ("/", "..", "name", "[n]", "name[n]", joined by "/"); attributes
 * holds the attributes of the element the navigator is on.
 */
public class XmlParser {

  public Object owner;
  public Object eventTarget;

  /** The document's root element (rootElement is the same element). */
  public ElementData root;
  public ElementData rootElement;
  /** Every namespace declared in the document (NameEntry). */
  public Vector namespaces = new Vector();
  /** The attributes (XmlAttribute) of the current element. */
  public Vector attributes = new Vector();
  public boolean namespaceAware = true;
  /** Kept for the callers (the JDK parser checks well-formedness, not a DTD). */
  public boolean validate = false;
  /** Kept for the callers: the tree is always built. */
  public boolean buildDom = true;
  /** The path setXPath last moved to. */
  public String currentXPath = "";
  private boolean cacheContent = false;

  private ElementData current;
  private String source = "";
  private int scan;
  private String defaultNamespace = "";
  private boolean ignoreWhitespace = false;
  /** Kept for the callers; the JDK parser always requires well-formed XML. */
  public boolean strict = true;
  public int maxAttempts = 0;
  /** The message of the last parse error ("" when the last parse went well). */
  public String lastError = "";
  private java.util.Hashtable options = new java.util.Hashtable();
  private boolean loaded = false;

  public XmlParser(Object owner, Object eventTarget) {
    this.owner = owner;
    this.eventTarget = eventTarget;
  }

  public void setDefaultNamespace(String uri) { defaultNamespace = uri == null ? "" : uri; }
  public void setIgnoreWhitespace(boolean z) { ignoreWhitespace = z; }
  public void setStrict(boolean z) { strict = z; }
  public void setLoaded(boolean z) { loaded = z; }
  public void setBuildDom(boolean z) { buildDom = z; }
  public boolean isCacheContent() { return cacheContent; }
  public void setCacheContent(boolean z) { cacheContent = z; }
  /** Compact: text made only of white space is left out. */
  public void setCompact(boolean z) { ignoreWhitespace = z; }
  public void setNamespaceAware(boolean z) { namespaceAware = z; }

  /** Parser settings kept by name (IgnoreBadAttributePrefixes, CacheContent, ...); "false" until set. */
  public String getOption(ConfigProperty prop) {
    if (prop.query) return (String) options.getOrDefault(prop.name.toLowerCase(), "false");
    options.put(prop.name.toLowerCase(), prop.value);
    return "";
  }

  public void reset() {
    clear();
    namespaces.clear();
    pending.setLength(0);
    scopes.clear();
  }

  public void clear() {
    root = rootElement = current = null;
    attributes = new Vector();
    source = "";
    loaded = false;
  }

  public ParsedName createName(String name, String prefix, String localName, String namespaceUri) {
    return new ParsedName(name, prefix, localName, namespaceUri);
  }

  /** Reads the file and parses it. */
  public void open(String file) throws TelteTixException {
    String text;
    try {
      text = new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
    } catch (Exception e) {
      throw new TelteTixException(303, "Cannot find file \"" + file + "\".");
    }
    parseText(text, true);
  }

  /** The tree is always built: every caller reads it. */
  public void parse(String text, boolean buildDom, boolean validate) throws TelteTixException {
    parseText(text, buildDom);
  }

  public void parse(String text) throws TelteTixException {
    parseText(text, true);
  }

  public void parse(String text, boolean buildDom) throws TelteTixException {
    parseText(text, buildDom);
  }

  public void parseText(String text) throws TelteTixException {
    parseText(text, true);
  }

  public void parseText(String text, boolean buildDom) throws TelteTixException {
    clear();
    lastError = "";
    source = text;
    scan = 0;
    rawPos = 0;
    try {
      XMLInputFactory f = XMLInputFactory.newInstance();
      f.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.valueOf(namespaceAware));
      f.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
      f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
      f.setProperty("javax.xml.stream.isSupportingExternalEntities", Boolean.FALSE);
      XMLStreamReader r = f.createXMLStreamReader(new StringReader(source));
      ElementData el = null;
      int[] empty = null;
      // An owner that is an XmlSink gets the document as events (RssFeed, XmlJsonReader).
      XmlSink sink = owner instanceof XmlSink ? (XmlSink) owner : null;
      while (r.hasNext()) {
        int ev = r.next();
        if (ev == XMLStreamConstants.START_ELEMENT) {
          Vector ns = new Vector(el == null ? new Vector() : el.namespaces);
          for (int i = 0; i < r.getNamespaceCount(); i++) {
            NameEntry e = new NameEntry(r.getNamespaceURI(i), r.getNamespacePrefix(i));
            for (int j = ns.size() - 1; j >= 0; j--) {
              if (((NameEntry) ns.get(j)).prefix.equals(e.prefix)) ns.remove(j);
            }
            ns.add(e);
            boolean known = false;
            for (int j = 0; j < namespaces.size(); j++) {
              NameEntry k = (NameEntry) namespaces.get(j);
              known |= k.prefix.equals(e.prefix) && k.uri.equals(e.uri);
            }
            if (!known) namespaces.add(e);
            if (sink != null) sink.setProperty(e.prefix, e.uri);
            addNamespace(e.prefix, e.uri);
          }
          Vector atts = new Vector();
          for (int i = 0; i < r.getAttributeCount(); i++) {
            atts.add(new XmlAttribute(r.getAttributeLocalName(i), str(r.getAttributeNamespace(i)),
                str(r.getAttributePrefix(i)), r.getAttributeValue(i)));
          }
          String uri = str(r.getNamespaceURI());
          ElementData child = new ElementData(el, str(r.getPrefix()), r.getLocalName(),
              uri.length() == 0 ? defaultNamespace : uri, "", atts, ns, -1, -1);
          int[] tag = nextTag();
          child.start = tag[0];
          child.dataStart = tag[1];
          empty = tag[2] == 2 ? tag : null;
          if (el == null) root = rootElement = child; else el.addChild(child);
          el = child;
          feedRaw(tag[1]);
          attributes = atts;
          startElement(child.namespaceUri, child.localName, child.getName(), tag[2] == 2);
          if (sink != null) sink.addReference(child.namespaceUri, child.localName, child.getName(), tag[2] == 2);
        } else if (ev == XMLStreamConstants.END_ELEMENT) {
          int[] tag = empty != null ? empty : nextTag();
          el.dataEnd = empty != null ? tag[1] : tag[0];
          el.end = tag[1];
          feedRaw(tag[1]);
          endElement(el.namespaceUri, el.localName, el.getName(), empty != null);
          for (int i = 0; i < r.getNamespaceCount(); i++) removeNamespace(str(r.getNamespacePrefix(i)));
          if (sink != null) {
            sink.addElement(el.namespaceUri, el.localName, el.getName(), empty != null);
            for (int i = 0; i < r.getNamespaceCount(); i++) sink.writeComment(str(r.getNamespacePrefix(i)));
          }
          empty = null;
          el = el.parent;
        } else if (el != null && (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA
            || ev == XMLStreamConstants.SPACE)) {
          String t = r.getText();
          if (!ignoreWhitespace || t.trim().length() > 0) el.text.append(t);
          appendText(t);
          if (sink != null && ev == XMLStreamConstants.SPACE) sink.writeEntity(t);
          else if (sink != null) sink.writeBytes(StringUtil.encode(t));
        } else if (sink != null && ev == XMLStreamConstants.COMMENT) {
          sink.writeText(r.getText());
        } else if (sink != null && ev == XMLStreamConstants.PROCESSING_INSTRUCTION) {
          String data = str(r.getPIData()).trim();
          sink.writeCdata(r.getPITarget() + (data.length() > 0 ? " " + data : ""));
        }
      }
      r.close();
    } catch (XMLStreamException e) {
      lastError = e.getMessage();
      throw new TelteTixException(603, "XML data is invalid: " + e.getMessage());
    }
    if (root == null) throw new TelteTixException(603, "XML data is invalid: no root element.");
    loaded = true;
    select(root);
  }

  /**
   * The next tag in the (well-formed) source after the scan position: {start, end, 0 start tag,
   * 1 end tag, 2 empty tag}; comments, CDATA, instructions and the DOCTYPE are passed over.
   */
  private int rawPos = 0;

  // ------------------------------------------------ incremental parsing (a stream of elements)

  private StringBuffer pending = new StringBuffer();
  private Vector scopes = new Vector();

  public void setValidate(boolean validate) {
    this.validate = validate;
  }

  public void characters(char c) throws TelteTixException {
    pending.append(c);
  }

  /** Fires the events of every complete tag in the characters handed in so far. */
  public void parseBuffered() throws TelteTixException {
    while (true) {
      int lt = pending.indexOf("<");
      if (lt < 0) {
        pending.setLength(0);
        return;
      }
      int gt;
      if (pending.indexOf("<!--", lt) == lt) {
        gt = pending.indexOf("-->", lt);
        if (gt < 0) return;
        gt += 2;
      } else {
        gt = -1;
        char quote = 0;
        for (int i = lt + 1; i < pending.length() && gt < 0; i++) {
          char c = pending.charAt(i);
          if (quote != 0) {
            if (c == quote) quote = 0;
          } else if (c == '"' || c == '\'') {
            quote = c;
          } else if (c == '>') {
            gt = i;
          }
        }
        if (gt < 0) return;
      }
      String tag = pending.substring(lt + 1, gt);
      pending.delete(0, gt + 1);
      if (tag.startsWith("?") || tag.startsWith("!")) continue;
      if (tag.startsWith("/")) {
        String qName = tag.substring(1).trim();
        endElement(uriOf(qName), localOf(qName), qName, false);
        if (scopes.size() > 0) scopes.removeElementAt(scopes.size() - 1);
        continue;
      }
      boolean empty = tag.endsWith("/");
      if (empty) tag = tag.substring(0, tag.length() - 1);
      int sp = 0;
      while (sp < tag.length() && !Character.isWhitespace(tag.charAt(sp))) sp++;
      String qName = tag.substring(0, sp);
      java.util.Hashtable scope = new java.util.Hashtable();
      Vector atts = new Vector();
      java.util.regex.Matcher m = java.util.regex.Pattern.compile("([^\\s=]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')").matcher(tag.substring(sp));
      while (m.find()) {
        String name = m.group(1);
        String value = m.group(3) != null ? m.group(3) : m.group(4);
        if (name.equals("xmlns")) scope.put("", value);
        else if (name.startsWith("xmlns:")) scope.put(name.substring(6), value);
        else atts.add(new XmlAttribute(localOf(name), "", name.indexOf(':') > 0 ? name.substring(0, name.indexOf(':')) : "", value));
      }
      scopes.add(scope);
      attributes = atts;
      startElement(uriOf(qName), localOf(qName), qName, empty);
      if (empty) {
        endElement(uriOf(qName), localOf(qName), qName, true);
        scopes.removeElementAt(scopes.size() - 1);
      }
    }
  }

  private static String localOf(String qName) {
    return qName.substring(qName.indexOf(':') + 1);
  }

  /** The URI the element's prefix (or the default namespace) stands for in the open elements. */
  private String uriOf(String qName) {
    String prefix = qName.indexOf(':') > 0 ? qName.substring(0, qName.indexOf(':')) : "";
    for (int i = scopes.size() - 1; i >= 0; i--) {
      Object uri = ((java.util.Hashtable) scopes.get(i)).get(prefix);
      if (uri != null) return (String) uri;
    }
    return "";
  }

  public String getTagName() {
    return getCurrentName();
  }

  public String getContent() {
    return getRawContent();
  }

  public int getNodeCount() {
    return getChildren().size();
  }

  /** The markup of the current element. */
  public String getXml() {
    return current == null ? "" : getRawText(current.start, current.end);
  }

  /**
   * Parses a piece of a larger document (an XMPP stanza): a prefix the piece uses but does not
   * declare is declared on its root, with a URN naming the prefix.
   */
  public void load(String text, boolean buildDom) throws TelteTixException {
    text = text.trim();
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("</?([A-Za-z_][\\w.-]*):").matcher(text);
    StringBuffer decl = new StringBuffer();
    while (m.find()) {
      String p = m.group(1);
      if (text.indexOf("xmlns:" + p + "=") < 0 && decl.indexOf(" xmlns:" + p + "=") < 0 && !p.equals("xml")) {
        decl.append(" xmlns:").append(p).append("='urn:undeclared:").append(p).append("'");
      }
    }
    if (decl.length() > 0) {
      int end = 1;
      while (end < text.length() && " \t\r\n/>".indexOf(text.charAt(end)) < 0) end++;
      text = text.substring(0, end) + decl + text.substring(end);
    }
    parseText(text, buildDom);
  }

  /** The source characters up to end go to appendChar, once each, in order. */
  private void feedRaw(int end) throws TelteTixException {
    for (; rawPos < end && rawPos < source.length(); rawPos++) appendChar(source.charAt(rawPos));
  }

  // The document as events, for a parser class that handles them (PropFindParser, XmlStreamHandler):
  // each source character (appendChar) up to the end of a tag, then the start or end of the element;
  // the namespaces an element declares before its start, and after its end; its text.
  public void appendChar(char c) throws TelteTixException {
  }

  public void startElement(String uri, String localName, String qName, boolean isEmpty) {
  }

  public void endElement(String uri, String localName, String qName, boolean isEmpty) {
  }

  public void appendText(String text) {
  }

  public void addNamespace(String prefix, String uri) {
  }

  public void removeNamespace(String prefix) {
  }

  public void reportError(TelteTixException e) {
    lastError = e.getMessage();
  }

  private int[] nextTag() {
    while (true) {
      int lt = source.indexOf('<', scan);
      if (lt < 0) return new int[] {source.length(), source.length(), 1};
      if (source.startsWith("<!--", lt)) {
        scan = source.indexOf("-->", lt) + 3;
      } else if (source.startsWith("<![CDATA[", lt)) {
        scan = source.indexOf("]]>", lt) + 3;
      } else if (source.startsWith("<?", lt)) {
        scan = source.indexOf("?>", lt) + 2;
      } else if (source.startsWith("<!", lt)) {
        int sub = source.indexOf('[', lt), gt = source.indexOf('>', lt);
        scan = (sub >= 0 && sub < gt ? source.indexOf("]", sub) : lt) + 1;
        scan = source.indexOf('>', scan) + 1;
      } else {
        int i = lt + 1;
        for (char q = 0; i < source.length(); i++) {
          char c = source.charAt(i);
          if (q != 0) { if (c == q) q = 0; }
          else if (c == '"' || c == '\'') q = c;
          else if (c == '>') break;
        }
        scan = i + 1;
        return new int[] {lt, scan, source.charAt(lt + 1) == '/' ? 1 : source.charAt(i - 1) == '/' ? 2 : 0};
      }
    }
  }

  /** The parsed text between two offsets (ElementData start/end, dataStart/dataEnd). */
  public String getRawText(int start, int end) {
    if (start < 0 || end < start || end > source.length()) return "";
    return source.substring(start, end);
  }

  /** Moves the navigator; an unknown path raises error 202 and leaves it where it was. */
  public void navigate(String path) throws TelteTixException {
    ElementData e = find(path);
    if (e == null) throw new TelteTixException(202, "XML path not found: \"" + path + "\".");
    select(e);
  }

  public void selectPath(String path) throws TelteTixException { navigate(path); }
  public void setXPath(String path) throws TelteTixException { navigate(path); currentXPath = getPath(); }
  public Vector getChildNodes() { return getChildren(); }
  public Vector getAttributes() { return attributes; }
  public String getName() { return getCurrentName(); }
  public String getPrefix() { return getElementPrefix(); }
  public String getNamespace() { return getElementNamespace(); }
  public String getParentName() { return current == null || current.parent == null ? "" : current.parent.getName(); }
  /** The markup inside the current element. */
  public String getRawContent() { return current == null ? "" : getRawText(current.dataStart, current.dataEnd); }
  public boolean hasPath(String path) { return root != null && find(path) != null; }
  public Vector getElements() { return getChildren(); }
  public Vector getAttributeList() { return attributes; }
  public String getElementName() { return getCurrentName(); }
  public String getElementPrefix() { return current == null ? "" : current.prefix; }
  public String getElementNamespace() { return current == null ? "" : current.namespaceUri; }
  public String getText() { return current == null ? "" : current.getText(); }
  public int getNamespaceCount() { return namespaces.size(); }

  /** The value of the current element's attribute, or "". */
  public String getAttribute(String name) {
    for (int i = 0; i < attributes.size(); i++) {
      XmlAttribute a = (XmlAttribute) attributes.get(i);
      if (a.matchesName(name)) return a.value;
    }
    return "";
  }

  public NameEntry getNamespaceAt(int index) throws TelteTixException {
    if (index < 0 || index >= namespaces.size()) throw new TelteTixException(202, "Invalid namespace index.");
    return (NameEntry) namespaces.get(index);
  }

  /** The URI the prefix stands for where the navigator is, or "". */
  public String getNamespaceUri(String prefix) {
    Vector ns = current == null ? namespaces : current.namespaces;
    for (int i = ns.size() - 1; i >= 0; i--) {
      NameEntry e = (NameEntry) ns.get(i);
      if (e.prefix.equals(prefix)) return e.uri;
    }
    return "";
  }

  /** The path of the current element, e.g. /Envelope/Body/x. */
  public String getPath() {
    String path = "";
    for (ElementData e = current; e != null; e = e.parent) path = "/" + e.getName() + path;
    return path;
  }

  public String getCurrentPath() { return getPath(); }

  /** The current element's position among its parent's children (0 for the first). */
  public int getCurrentIndex() {
    int i = 0;
    for (ElementData e = current == null ? null : current.previousSibling; e != null; e = e.previousSibling) i++;
    return i;
  }

  public String getElementNameAt(int index) {
    ElementData c = current == null ? null : current.getChildAt(index);
    return c == null ? "" : c.getName();
  }

  public String getElementValueAt(int index) {
    ElementData c = current == null ? null : current.getChildAt(index);
    return c == null ? "" : c.getText();
  }

  /** The markup of the element at path (the whole document for ""), or "". */
  public String getDocumentString(String path) {
    if (path == null || path.length() == 0) return source;
    ElementData e = root == null ? null : find(path);
    return e == null ? "" : getRawText(e.start, e.end);
  }

  public boolean hasChild(String name) {
    return current != null && find(name) != null;
  }

  public Vector getChildren() {
    Vector v = new Vector();
    for (ElementData c = current == null ? null : current.firstChild; c != null; c = c.nextSibling) v.add(c);
    return v;
  }

  public String getCurrentName() {
    return current == null ? "" : current.getName();
  }

  /** The text of the element at path ("" is the current one), or an attribute with path@name. */
  public String getText(String path) throws TelteTixException {
    int at = path.indexOf('@');
    String p = at < 0 ? path : path.substring(0, at);
    ElementData e = p.length() == 0 ? current : find(p);
    if (e == null) throw new TelteTixException(202, "XML path not found: \"" + path + "\".");
    if (at < 0) return e.getText();
    for (int i = 0; i < e.attributes.size(); i++) {
      XmlAttribute a = (XmlAttribute) e.attributes.get(i);
      if (a.matchesName(path.substring(at + 1))) return a.value;
    }
    return "";
  }

  private void select(ElementData e) {
    current = e;
    attributes = e.attributes;
  }

  private ElementData find(String path) {
    ElementData e = current;
    StringTokenizer st = new StringTokenizer(path, "/");
    if (path.startsWith("/")) {
      // An absolute path names the root element first ("/" alone is the root).
      e = root;
      if (st.hasMoreTokens()) {
        String tok = st.nextToken().trim();
        if (!tok.equals("[1]") && !root.getName().equals(tok) && !root.localName.equals(tok)) return null;
      }
    }
    while (e != null && st.hasMoreTokens()) {
      String tok = st.nextToken().trim();
      if (tok.equals(".")) continue;
      if (tok.equals("..")) { e = e.parent == null ? e : e.parent; continue; }
      int n = 1;
      int b = tok.indexOf('[');
      if (b >= 0) {
        try {
          n = Integer.parseInt(tok.substring(b + 1, tok.indexOf(']', b)).trim());
        } catch (RuntimeException ex) {
          return null;
        }
        tok = tok.substring(0, b);
      }
      ElementData c = e.firstChild;
      for (; c != null; c = c.nextSibling) {
        if ((tok.length() == 0 || c.getName().equals(tok) || c.localName.equals(tok)) && --n == 0) break;
      }
      e = c;
    }
    return e;
  }

  private static String str(String s) {
    return s == null ? "" : s;
  }
}
