package MiteRex;

import java.util.Vector;

/**
 * One entry of an Atom feed: its entry element (parsed from a feed or built new), the feed element
 * it belongs to, its position there, and the namespaces declared when it is sent on its own.
 */
public class FeedEntry implements Cloneable {
  public XmlNode root = null;
  public XmlNode feed = null;
  public int position = -1;
  public String path = "";
  /** Set while the entry differs from what was parsed, so that the feed document is built again. */
  public boolean dirty = true;
  public Vector namespaces = new Vector();

  public FeedEntry() {
    this(null, null, -1, "");
  }

  public FeedEntry(XmlNode root, XmlNode feed, int position, String path) {
    if (root == null) {
      root = new XmlNode();
      root.name = "entry";
    }
    this.root = root;
    this.feed = feed;
    this.position = position;
    this.path = path == null ? "" : path;
  }

  /** The entry element as a document of its own, with the namespaces declared on it. */
  public void writeTo(ByteBuffer bb) {
    bb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<" + root.getQualifiedName());
    for (int i = 0; i < namespaces.size(); i++) {
      Namespace ns = (Namespace) namespaces.get(i);
      boolean plain = ns.prefix.length() == 0 || ns.prefix.equals("xmlns");
      bb.append(" xmlns" + (plain ? "" : ":" + ns.prefix) + "=\"" + ns.uri + "\"");
    }
    for (int i = 0; i < root.attributes.size(); i++) {
      XmlAttribute a = (XmlAttribute) root.attributes.get(i);
      bb.append(" " + (a.prefix.length() > 0 ? a.prefix + ":" + a.name : a.name) + "=\"" + XmlCodec.escape(a.value, true) + "\"");
    }
    bb.append(">" + XmlCodec.escape(root.getText(), false));
    for (XmlNode n = root.firstChild; n != null; n = n.nextSibling) {
      XmlCodec.writeNode(n, bb);
    }
    bb.append("</" + root.getQualifiedName() + ">");
    dirty = false;
  }

  /** A copy with its own entry element. */
  public Object clone() throws CloneNotSupportedException {
    FeedEntry copy = (FeedEntry) super.clone();
    copy.root = (XmlNode) root.clone();
    copy.namespaces = new Vector(namespaces);
    return copy;
  }
}
