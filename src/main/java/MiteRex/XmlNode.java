package MiteRex;

import java.util.Vector;

/**
 * One element of a parsed XML tree: local name, prefix, namespace URI, text, attributes (XmlAttribute),
 * the namespaces in scope (Namespace) and links to its parent, first child and next sibling.
 * contentStart/contentEnd are the offsets of the element's content in the source text (0 when unknown).
 */
public class XmlNode implements Cloneable {
  public String name = "";
  public String prefix = "";
  public String namespace = "";
  public StringBuffer text = new StringBuffer();
  public Vector attributes = new Vector();
  public Vector namespaces = new Vector();
  public XmlNode parent = null;
  public XmlNode firstChild = null;
  public XmlNode nextSibling = null;
  public int childCount = 0;
  public int contentStart = 0;
  public int contentEnd = 0;
  /** Offsets of the whole element (start tag to end tag) in the source text (0 when unknown). */
  public int startIndex = 0;
  public int endIndex = 0;

  public XmlNode() {
  }

  /** A node named by qname under parent (not yet linked into it), with its attributes and namespaces. */
  public XmlNode(XmlNode parent, QualifiedName qname, Vector attributes, Vector namespaces, int startIndex, int endIndex) {
    this.parent = parent;
    this.name = qname.localName;
    this.prefix = qname.prefix;
    this.namespace = qname.namespace;
    this.attributes = attributes;
    this.namespaces = namespaces;
    this.startIndex = startIndex;
    this.endIndex = endIndex;
  }

  public String getName() {
    return name;
  }

  public String getPrefix() {
    return prefix;
  }

  public String getNamespace() {
    return namespace;
  }

  public String getText() {
    return text.toString();
  }

  /** prefix:name, or the bare name when there is no prefix. */
  public String getQualifiedName() {
    return prefix.length() > 0 ? prefix + ":" + name : name;
  }

  /** The text of this element and of all its descendants, in document order. */
  public String getInnerText() {
    StringBuffer sb = new StringBuffer(text.toString());
    for (XmlNode n = firstChild; n != null; n = n.nextSibling) {
      sb.append(n.getInnerText());
    }
    return sb.toString();
  }

  /** Adds child as the last child of this node. */
  public void appendChild(XmlNode child) {
    child.parent = this;
    child.nextSibling = null;
    if (firstChild == null) {
      firstChild = child;
    } else {
      XmlNode last = firstChild;
      while (last.nextSibling != null) {
        last = last.nextSibling;
      }
      last.nextSibling = child;
    }
    childCount++;
  }

  /** A deep copy of this node and its subtree, detached from its parent and siblings. */
  public Object clone() {
    XmlNode copy;
    try {
      copy = (XmlNode) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
    copy.text = new StringBuffer(text.toString());
    copy.attributes = new Vector();
    for (int i = 0; i < attributes.size(); i++) {
      copy.attributes.add(((XmlAttribute) attributes.get(i)).clone());
    }
    copy.namespaces = new Vector(namespaces);
    copy.parent = null;
    copy.nextSibling = null;
    copy.firstChild = null;
    copy.childCount = 0;
    for (XmlNode n = firstChild; n != null; n = n.nextSibling) {
      copy.appendChild((XmlNode) n.clone());
    }
    return copy;
  }
}
