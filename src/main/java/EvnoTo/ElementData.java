package EvnoTo;

import java.util.Vector;

/**
 * One element of a parsed XML document (XmlParser): name, namespace, attributes (XmlAttribute),
 * the namespaces declared on it (NameEntry), its text, and its children as a linked list.
 * start/end span the whole element in the parsed text, dataStart/dataEnd its content.
 */
public class ElementData extends RecordBase {

  public ElementData owner;
  public ElementData parent;
  public ElementData firstChild;
  public ElementData lastChild;
  public ElementData nextSibling;
  public ElementData previousSibling;
  public int childCount = 0;

  public String prefix = "";
  public String localName = "";
  public String namespaceUri = "";
  public Vector attributes = new Vector();
  public Vector namespaces = new Vector();

  /** The element's text; content is the same buffer. */
  public StringBuffer text = new StringBuffer();
  public StringBuffer content = text;
  public int kind = 0;

  public int start = -1;
  public int end = -1;
  public int dataStart = -1;
  public int dataEnd = -1;

  public ElementData() {
  }

  public ElementData(ElementData parent, String prefix, String localName, String namespaceUri, String qName,
      Vector attributes, Vector namespaces, int start, int end) {
    this.owner = this.parent = parent;
    setName(prefix, localName, namespaceUri);
    if (attributes != null) this.attributes = attributes;
    if (namespaces != null) this.namespaces = namespaces;
    this.start = start;
    this.end = end;
  }

  public ElementData(ElementData parent, ParsedName name, Vector attributes, Vector namespaces, int start, int end) {
    this(parent, name.prefix, name.localName, name.namespaceUri, "", attributes, namespaces, start, end);
  }

  public void setName(String prefix, String localName, String namespaceUri) {
    this.prefix = prefix == null ? "" : prefix;
    this.localName = localName == null ? "" : localName;
    this.namespaceUri = namespaceUri == null ? "" : namespaceUri;
  }

  /** The qualified name (prefix:local, or local without a prefix). */
  public String getName() {
    return prefix.length() > 0 ? prefix + ":" + localName : localName;
  }

  public String getNamespaceUri() {
    return namespaceUri;
  }

  public String getText() {
    return text.toString();
  }

  public void setText(String value) {
    text.setLength(0);
    if (value != null) text.append(value);
  }

  /** The first child whose qualified or local name is name, or null. */
  public ElementData getChild(String name) {
    for (ElementData c = firstChild; c != null; c = c.nextSibling) {
      if (c.getName().equals(name) || c.localName.equals(name)) return c;
    }
    return null;
  }

  public ElementData getChildAt(int index) {
    ElementData c = firstChild;
    for (int i = 0; c != null && i < index; i++) c = c.nextSibling;
    return c;
  }

  public void addChild(ElementData child) {
    insertChild(child, childCount);
  }

  /** Inserts child before the child at index (at the end when index >= childCount). */
  public void insertChild(ElementData child, int index) {
    child.owner = child.parent = this;
    ElementData next = index < childCount ? getChildAt(index) : null;
    ElementData prev = next == null ? lastChild : next.previousSibling;
    child.previousSibling = prev;
    child.nextSibling = next;
    if (prev == null) firstChild = child; else prev.nextSibling = child;
    if (next == null) lastChild = child; else next.previousSibling = child;
    childCount++;
  }

  public void setChildAt(ElementData child, int index) {
    removeChildAt(index);
    insertChild(child, index);
  }

  public void removeChild(ElementData child) {
    for (ElementData c = firstChild; c != null; c = c.nextSibling) {
      if (c != child) continue;
      if (c.previousSibling == null) firstChild = c.nextSibling; else c.previousSibling.nextSibling = c.nextSibling;
      if (c.nextSibling == null) lastChild = c.previousSibling; else c.nextSibling.previousSibling = c.previousSibling;
      c.previousSibling = c.nextSibling = null;
      childCount--;
      return;
    }
  }

  public void removeChildAt(int index) {
    ElementData c = getChildAt(index);
    if (c != null) removeChild(c);
  }

  public void removeChildNamed(String name) {
    ElementData c = getChild(name);
    if (c != null) removeChild(c);
  }
}
