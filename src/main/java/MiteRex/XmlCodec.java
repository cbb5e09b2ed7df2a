package MiteRex;

/**
 * The feed-level elements of an Atom feed (the "channel" of AtomPublisher): the children of the feed
 * element, read and written by path ("author/name" is a child of a child, "link@href" an attribute).
 * The static helpers also serve FeedEntry.
 */
public class XmlCodec implements Cloneable {
  /** Text construct types, as the type attribute writes them. */
  public static final String[] TYPE_NAMES = {"text", "html", "xhtml"};
  public XmlNode root = null;
  /** Set when a value changes, so that the feed document is built again. */
  public boolean dirty = false;

  public XmlCodec() {
    root = new XmlNode();
    root.name = "feed";
  }

  /** Sets the text (or the attribute) that a path names, creating the elements it needs. */
  public void addProperty(String path, String value) {
    writeText(root, path, value);
    dirty = true;
  }

  /** Writes the feed's children (its options and entries) as XML. */
  public void writeTo(ByteBuffer bb) {
    for (XmlNode n = root.firstChild; n != null; n = n.nextSibling) {
      bb.append("\r\n");
      writeNode(n, bb);
    }
  }

  public String getAuthorEmail() { return readText(root, "author/email"); }
  public void setAuthorEmail(String value) { addProperty("author/email", value); }

  public String getAuthorName() { return readText(root, "author/name"); }
  public void setAuthorName(String value) { addProperty("author/name", value); }

  public String getAuthorUri() { return readText(root, "author/uri"); }
  public void setAuthorUri(String value) { addProperty("author/uri", value); }

  public String getCategoryLabel() { return readText(root, "category@label"); }
  public void setCategoryLabel(String value) { addProperty("category@label", value); }

  public String getCategoryScheme() { return readText(root, "category@scheme"); }
  public void setCategoryScheme(String value) { addProperty("category@scheme", value); }

  public String getCategoryTerm() { return readText(root, "category@term"); }
  public void setCategoryTerm(String value) { addProperty("category@term", value); }

  public String getContributorEmail() { return readText(root, "contributor/email"); }
  public void setContributorEmail(String value) { addProperty("contributor/email", value); }

  public String getContributorName() { return readText(root, "contributor/name"); }
  public void setContributorName(String value) { addProperty("contributor/name", value); }

  public String getContributorUri() { return readText(root, "contributor/uri"); }
  public void setContributorUri(String value) { addProperty("contributor/uri", value); }

  public String getGenerator() { return readText(root, "generator"); }
  public void setGenerator(String value) { addProperty("generator", value); }

  public String getIcon() { return readText(root, "icon"); }
  public void setIcon(String value) { addProperty("icon", value); }

  public String getId() { return readText(root, "id"); }
  public void setId(String value) { addProperty("id", value); }

  public String getLinkHref() { return readText(root, "link@href"); }
  public void setLinkHref(String value) { addProperty("link@href", value); }

  public String getLinkHrefLang() { return readText(root, "link@hreflang"); }
  public void setLinkHrefLang(String value) { addProperty("link@hreflang", value); }

  public String getLinkLength() { return readText(root, "link@length"); }
  public void setLinkLength(String value) { addProperty("link@length", value); }

  public String getLinkRel() { return readText(root, "link@rel"); }
  public void setLinkRel(String value) { addProperty("link@rel", value); }

  public String getLinkTitle() { return readText(root, "link@title"); }
  public void setLinkTitle(String value) { addProperty("link@title", value); }

  public String getLinkType() { return readText(root, "link@type"); }
  public void setLinkType(String value) { addProperty("link@type", value); }

  public String getLogo() { return readText(root, "logo"); }
  public void setLogo(String value) { addProperty("logo", value); }

  public String getRights() { return readText(root, "rights"); }
  public void setRights(String value) { addProperty("rights", value); }

  public String getSubtitle() { return readText(root, "subtitle"); }
  public void setSubtitle(String value) { addProperty("subtitle", value); }

  public String getTitle() { return readText(root, "title"); }
  public void setTitle(String value) { addProperty("title", value); }

  public String getUpdated() { return readText(root, "updated"); }
  public void setUpdated(String value) { addProperty("updated", value); }

  public int getRightsTextType() { return typeIndex(readText(root, "rights@type")); }
  public void setRightsTextType(int value) { addProperty("rights@type", TYPE_NAMES[value < 0 || value > 2 ? 0 : value]); }

  public int getSubtitleTextType() { return typeIndex(readText(root, "subtitle@type")); }
  public void setSubtitleTextType(int value) { addProperty("subtitle@type", TYPE_NAMES[value < 0 || value > 2 ? 0 : value]); }

  public int getTitleTextType() { return typeIndex(readText(root, "title@type")); }
  public void setTitleTextType(int value) { addProperty("title@type", TYPE_NAMES[value < 0 || value > 2 ? 0 : value]); }

  static int typeIndex(String name) {
    for (int i = 0; i < TYPE_NAMES.length; i++) {
      if (TYPE_NAMES[i].equalsIgnoreCase(name)) return i;
    }
    return 0;
  }

  /** The first child of node named name (local or prefixed name), or null. */
  static XmlNode child(XmlNode node, String name) {
    for (XmlNode n = node.firstChild; n != null; n = n.nextSibling) {
      if (n.name.equals(name) || n.getQualifiedName().equals(name)) return n;
    }
    return null;
  }

  /** The text of the element a path names, or the attribute after '@'; "" when absent. */
  static String readText(XmlNode node, String path) {
    String attr = null;
    int at = path.indexOf('@');
    if (at >= 0) {
      attr = path.substring(at + 1);
      path = path.substring(0, at);
    }
    String[] steps = StringUtil.split(path, "/");
    for (int i = 0; i < steps.length && node != null; i++) {
      if (steps[i].length() > 0) node = child(node, steps[i]);
    }
    if (node == null) return "";
    if (attr == null) return node.getText();
    for (int i = 0; i < node.attributes.size(); i++) {
      XmlAttribute a = (XmlAttribute) node.attributes.get(i);
      if (a.name.equals(attr)) return a.value;
    }
    return "";
  }

  static void writeText(XmlNode node, String path, String value) {
    String attr = null;
    int at = path.indexOf('@');
    if (at >= 0) {
      attr = path.substring(at + 1);
      path = path.substring(0, at);
    }
    String[] steps = StringUtil.split(path, "/");
    for (int i = 0; i < steps.length; i++) {
      if (steps[i].length() == 0) continue;
      XmlNode next = child(node, steps[i]);
      if (next == null) {
        next = new XmlNode();
        next.name = steps[i];
        node.appendChild(next);
      }
      node = next;
    }
    if (value == null) value = "";
    if (attr == null) {
      node.text.setLength(0);
      node.text.append(value);
      return;
    }
    for (int i = 0; i < node.attributes.size(); i++) {
      XmlAttribute a = (XmlAttribute) node.attributes.get(i);
      if (a.name.equals(attr)) {
        a.value = value;
        return;
      }
    }
    node.attributes.add(new XmlAttribute(attr, "", "", value));
  }

  /** One element and its subtree as XML; xhtml content is wrapped in its div when it has none. */
  static void writeNode(XmlNode node, ByteBuffer bb) {
    bb.append("<" + node.getQualifiedName());
    String type = "";
    for (int i = 0; i < node.attributes.size(); i++) {
      XmlAttribute a = (XmlAttribute) node.attributes.get(i);
      if (a.name.equals("type")) type = a.value;
      bb.append(" " + (a.prefix.length() > 0 ? a.prefix + ":" + a.name : a.name) + "=\"" + escape(a.value, true) + "\"");
    }
    String text = node.getText();
    if (node.firstChild == null && text.length() == 0) {
      bb.append("/>");
      return;
    }
    bb.append(">");
    if (type.equalsIgnoreCase("xhtml") && node.firstChild == null) {
      bb.append(text.indexOf("<div") < 0 ? "<div xmlns=\"http://www.w3.org/1999/xhtml\">" + text + "</div>" : text);
    } else {
      bb.append(escape(text, false));
    }
    for (XmlNode n = node.firstChild; n != null; n = n.nextSibling) writeNode(n, bb);
    bb.append("</" + node.getQualifiedName() + ">");
  }

  static String escape(String s, boolean quote) {
    s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    return quote ? s.replace("\"", "&quot;") : s;
  }

  /** A copy with its own tree. */
  public Object clone() {
    try {
      XmlCodec copy = (XmlCodec) super.clone();
      copy.root = (XmlNode) root.clone();
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }
}
