package EvnoTo;

/**
 * The channel of an Atom feed (the feed element's own children: title, subtitle, author, link, ...),
 * kept in the feed element itself, which also holds the entries. The accessors go through an
 * AtomEntry view of the same element (same paths: "author/name", "link@href", ...).
 */
public class AtomFeed extends RecordBase {

  public ElementData rootElement;
  public boolean dirty = true;
  private AtomEntry view;

  public AtomFeed() {
    this(new ElementData(null, "", "feed", "", "feed", new java.util.Vector(), new java.util.Vector(), -1, -1));
  }

  public AtomFeed(ElementData rootElement) {
    this.rootElement = rootElement;
  }

  private AtomEntry view() {
    if (view == null || view.root != rootElement) view = new AtomEntry(rootElement, null, -1, "");
    return view;
  }

  private String get(String path) {
    return view().readText(path);
  }

  private void set(String path, String value) {
    view().setElementValue(path, value == null ? "" : value);
    dirty = true;
  }

  private int getType(String path) {
    int t = view().readTypeAttribute(path);
    return t < 0 ? 0 : t;
  }

  private void setType(String path, int type) {
    view().setTypedAttribute(path, type, false);
    dirty = true;
  }

  /** Sets the value at a path below the feed element ("title", "author/name", "link@href"). */
  public void addAttribute(String path, String value) {
    set(path, value);
  }

  /** The feed element's children, entries included. */
  public void writeTo(ByteBuilder bb) {
    view().writeChildren(rootElement, bb, "\t");
  }

  public Object clone() throws CloneNotSupportedException {
    AtomFeed copy = (AtomFeed) super.clone();
    copy.view = null;
    return copy;
  }

  public String authorEmail() { return get("author/email"); }
  public void authorEmail(String v) { set("author/email", v); }
  public String authorName() { return get("author/name"); }
  public void authorName(String v) { set("author/name", v); }
  public String authorUri() { return get("author/uri"); }
  public void authorUri(String v) { set("author/uri", v); }
  public String categoryLabel() { return get("category@label"); }
  public void categoryLabel(String v) { set("category@label", v); }
  public String categoryScheme() { return get("category@scheme"); }
  public void categoryScheme(String v) { set("category@scheme", v); }
  public String categoryTerm() { return get("category@term"); }
  public void categoryTerm(String v) { set("category@term", v); }
  public String contributorEmail() { return get("contributor/email"); }
  public void contributorEmail(String v) { set("contributor/email", v); }
  public String contributorName() { return get("contributor/name"); }
  public void contributorName(String v) { set("contributor/name", v); }
  public String contributorUri() { return get("contributor/uri"); }
  public void contributorUri(String v) { set("contributor/uri", v); }
  public String generator() { return get("generator"); }
  public void generator(String v) { set("generator", v); }
  public String icon() { return get("icon"); }
  public void icon(String v) { set("icon", v); }
  public String id() { return get("id"); }
  public void id(String v) { set("id", v); }
  public String linkHref() { return get("link@href"); }
  public void linkHref(String v) { set("link@href", v); }
  public String linkHrefLang() { return get("link@hreflang"); }
  public void linkHrefLang(String v) { set("link@hreflang", v); }
  public String linkLength() { return get("link@length"); }
  public void linkLength(String v) { set("link@length", v); }
  public String linkRel() { return get("link@rel"); }
  public void linkRel(String v) { set("link@rel", v); }
  public String linkTitle() { return get("link@title"); }
  public void linkTitle(String v) { set("link@title", v); }
  public String linkType() { return get("link@type"); }
  public void linkType(String v) { set("link@type", v); }
  public String logo() { return get("logo"); }
  public void logo(String v) { set("logo", v); }
  public String rights() { return get("rights"); }
  public void rights(String v) { set("rights", v); }
  public int rightsTextType() { return getType("rights@type"); }
  public void rightsTextType(int v) { setType("rights@type", v); }
  public String subtitle() { return get("subtitle"); }
  public void subtitle(String v) { set("subtitle", v); }
  public int subtitleTextType() { return getType("subtitle@type"); }
  public void subtitleTextType(int v) { setType("subtitle@type", v); }
  public String title() { return get("title"); }
  public void title(String v) { set("title", v); }
  public int titleTextType() { return getType("title@type"); }
  public void titleTextType(int v) { setType("title@type", v); }
  public String updated() { return get("updated"); }
  public void updated(String v) { set("updated", v); }
}
