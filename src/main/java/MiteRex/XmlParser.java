package MiteRex;

import java.io.StringReader;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Parses XML text into a tree of XmlNode (parsing hands on to the JDK's DOM parser) and navigates it
 * with simple paths: "/" is the document, "/a/b" an absolute path, "b" a child of the current element,
 * "[2]" its second child, "b[2]" the second child named b, ".." the parent.
 */
public class XmlParser {
  public Object listener;
  public Object context;
  /** The document element of the last parse. */
  public XmlNode root = null;
  /** Holder whose only child is root; "/" selects it. */
  public XmlNode document = new XmlNode();
  public XmlNode currentNode = null;
  /** Attributes (XmlAttribute) of the current element. */
  public Vector attributes = new Vector();
  public Vector currentAttributes = attributes;
  /** Namespaces added by the caller. */
  public Vector namespaces = new Vector();
  /** Namespaces declared in the last parsed document. */
  public Vector parsedNamespaces = new Vector();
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

  /** Parses text; the current element is then the document element. */
  public void parse(String text, boolean buildTree) throws ControlException {
    reset();
    source = text == null ? "" : text;
    org.w3c.dom.Document doc;
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(namespaceAware);
      f.setExpandEntityReferences(false);
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(source)));
    } catch (Exception e) {
      throw new ControlException(101, "XML parse error: " + e.getMessage());
    }
    root = convert(doc.getDocumentElement(), new Vector());
    document.appendChild(root);
    setCurrent(root);
  }

  private XmlNode convert(org.w3c.dom.Element el, Vector inScope) {
    XmlNode node = new XmlNode();
    String local = el.getLocalName() != null ? el.getLocalName() : el.getTagName();
    int colon = local.indexOf(':');
    node.name = colon > 0 ? local.substring(colon + 1) : local;
    node.prefix = el.getPrefix() != null ? el.getPrefix() : (colon > 0 ? local.substring(0, colon) : "");
    node.namespace = el.getNamespaceURI() != null ? el.getNamespaceURI() : defaultNamespace;
    Vector scope = new Vector(inScope);
    NamedNodeMap attrs = el.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr a = (Attr) attrs.item(i);
      String qn = a.getName();
      if (qn.equals("xmlns") || qn.startsWith("xmlns:")) {
        Namespace ns = new Namespace(a.getValue(), qn.equals("xmlns") ? "" : qn.substring(6));
        scope.add(ns);
        parsedNamespaces.add(ns);
        continue;
      }
      String an = a.getLocalName() != null ? a.getLocalName() : qn;
      node.attributes.add(new XmlAttribute(an, a.getPrefix() == null ? "" : a.getPrefix(),
          a.getNamespaceURI() == null ? "" : a.getNamespaceURI(), a.getValue()));
    }
    node.namespaces = scope;
    boolean empty = el.getFirstChild() == null;
    startElement(node.namespace, node.name, node.getQualifiedName(), empty);
    for (Node c = el.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c.getNodeType() == Node.ELEMENT_NODE) {
        node.appendChild(convert((org.w3c.dom.Element) c, scope));
      } else if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE) {
        node.text.append(c.getNodeValue());
        characters(c.getNodeValue());
      }
    }
    endElement(node.namespace, node.name, node.getQualifiedName(), empty);
    return node;
  }

  private void setCurrent(XmlNode node) {
    currentNode = node;
    attributes = node == null ? new Vector() : node.attributes;
    currentAttributes = attributes;
    prefix = node == null ? "" : node.prefix;
    elements = getChildren();
  }

  /** The node a path leads to from the current node, or null. */
  public XmlNode find(String path) {
    XmlNode node = currentNode;
    if (path.startsWith("/")) {
      node = document;
      path = path.substring(1);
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
    XmlNode node = find(path);
    if (node == null) throw new ControlException(102, "XPath not found: " + path);
    setCurrent(node);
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
        for (XmlNode s = n.parent.firstChild; s != n; s = s.nextSibling) {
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
