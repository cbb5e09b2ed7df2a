/*
 * Holds an RSS item as an XmlElement whose child elements are the item's fields; each property
 * reads or writes a child through a path constant. A cached XML string backs getXml: when built
 * from a parser it is the item's raw markup wrapped with its namespace declarations, and once a
 * setter, loadXml or the creating constructor sets modified, getXml rebuilds it through write. The
 * local permaLink flag and the guid's isPermaLink attribute are kept in step by isPermaLink,
 * setGuid and setPermaLink.
 */
package EvnoTo;

import java.util.Vector;

/* **************************************************************************
 * CLASS: RssFeedItem
 * An RSS <item> element.
****************************************************************************/


public class RssFeedItem extends XmlElement
{
  /**
   * Each constant is a child path for getValue and setValue; text after @ names an attribute of
   * that child, so "enclosure@url" addresses url on the enclosure child.
   */
  public static final String TITLE = "title";
  public static final String DESCRIPTION = "description";
  public static final String LINK = "link";
  public static final String AUTHOR = "author";
  public static final String COMMENTS = "comments";
  public static final String PUB_DATE = "pubDate";
  public static final String SOURCE = "source";
  public static final String SOURCE_URL = "source@url";
  public static final String CATEGORY = "category";
  public static final String CATEGORY_DOMAIN = "category@domain";
  public static final String GUID = "guid";
  public static final String GUID_IS_PERMA_LINK = "guid@isPermaLink";
  public static final String ENCLOSURE_LENGTH = "enclosure@length";
  public static final String ENCLOSURE_TYPE = "enclosure@type";
  public static final String ENCLOSURE_URL = "enclosure@url";
    
  /**
   * Cached serialized item; stale while modified is true.
   */
  private String xml = "";
  /**
   * Used when the guid carries no isPermaLink value; starts true.
   */
  private boolean permaLink = true;

  public RssFeedItem() {
    this("", "", "");
  }
  
  public RssFeedItem(String title, String description) {
    this(title, description, "");
  }
  
  public RssFeedItem(String title, String description, String link) {
    super("item", "");
    // Set so the first getXml serializes the children instead of returning the empty cache.
    this.modified = true;

    // No children exist yet, so each setter appends one: a new item has title, description and
    // link children in that order, and an empty one serializes as a self-closing tag such as
    // <title/>.
    setTitle(title);
    setDescription(description);      
    setLink(link);
  }

  public RssFeedItem(XmlParser parser, ElementData data, boolean isXml)
  {
    super(parser, data, isXml);
    
    StringBuffer xmlString = new StringBuffer();
    xmlString.append("<item");

    Vector namespaces = data.namespaces;
    // Each namespace entry of the element is redeclared on the item tag; prefix p with uri U adds
    // xmlns:p="U", and an empty prefix adds xmlns="U".
    for (int x = 0; x < namespaces.size(); x++)
    {
        NameEntry entry = (NameEntry) namespaces.elementAt(x);
        if (entry.prefix.length() > 0)
        {
          xmlString.append(" xmlns:" + entry.prefix + "=\"" + entry.uri + "\"");
        }
        else
        {
          xmlString.append(" xmlns=\"" + entry.uri + "\"");
        }
    }

    // The content between dataStart and dataEnd is copied as-is, without escaping.
    xmlString.append(">" + parser.getRawText(data.dataStart, data.dataEnd) + "</item>");
        
    // modified stays false on this path, so getXml returns this string until a setter runs.
    xml = xmlString.toString();
  }


  public String getXml() throws TelteTixException { 
    // write clears modified, so repeated calls reuse the rebuilt string until the next change.
    if (modified) {
      StringBuffer b = new StringBuffer();
      write(b);
      xml = b.toString();
    }
    return xml; 
  }
  
  public void loadXml(String s) throws TelteTixException {
    // reset drops children and attributes and blanks the name "item"; load then takes the name
    // from the parsed root.
    this.reset();
    XmlParser parser = new XmlParser(this, new Object());
    parser.parseText(s, true);
    ElementData base = parser.root;
    // Not deep, so value keeps only the root's own text.
    this.load(parser, base, false);

    ElementData child;
    // Each direct child of the root is loaded deep, so raw text from its own children is appended
    // to its value.
    for (child = base.firstChild; child != null; child = child.nextSibling) {
      XmlElement e = new XmlElement(parser, child, true);
      if (e != null) {
        this.add(e);
      }
    }
    
    // Forces getXml to rebuild from the loaded tree rather than return the previous cache.
    this.modified = true;
  }
  
  
  /* ************************************************************************
   * Properties
  **************************************************************************/
  public String getAuthor() throws TelteTixException { return getValue(AUTHOR); }
  /**
   * A missing child reads as an empty string; for the @ paths, a present child lacking the
   * attribute reads as null.
   */
  public String getCategory() throws TelteTixException  { return getValue(CATEGORY); }
  public String getCategoryDomain() throws TelteTixException  { return getValue(CATEGORY_DOMAIN); }
  public String getComments() throws TelteTixException  { return getValue(COMMENTS); }
  public String getDescription() throws TelteTixException  { return getValue(DESCRIPTION); }
  public String getEnclosureLength() throws TelteTixException  { return getValue(ENCLOSURE_LENGTH); }
  public String getEnclosureType() throws TelteTixException  { return getValue(ENCLOSURE_TYPE); }
  public String getEnclosureUrl() throws TelteTixException  { return getValue(ENCLOSURE_URL); }
  public String getGuid() throws TelteTixException  { return getValue(GUID); }
  public boolean isPermaLink() throws TelteTixException  { 
    // the attribute lookup yields null when the guid has no isPermaLink attribute
    String perma = getValue(GUID_IS_PERMA_LINK);
    // Any non-empty value other than exactly "true" gives false, and the result is stored for
    // later setGuid calls.
    if (perma != null && perma.length() > 0) {
      permaLink = perma.equals("true");
    }
    return permaLink; 
  }
  public String getLink() throws TelteTixException  { return getValue(LINK); }
  public String getPubDate() throws TelteTixException  { return getValue(PUB_DATE); }
  public String getSource() throws TelteTixException  { return getValue(SOURCE); }
  public String getSourceUrl() throws TelteTixException  { return getValue(SOURCE_URL); }
  public String getTitle() throws TelteTixException  { return getValue(TITLE); }

  public void setAuthor(String value) throws TelteTixException { setValue(AUTHOR, value); }
  public void setCategory(String value) throws TelteTixException  { setValue(CATEGORY, value); }
  public void setCategoryDomain(String value) throws TelteTixException  { setValue(CATEGORY_DOMAIN, value); }
  public void setComments(String value) throws TelteTixException  { setValue(COMMENTS, value); }
  public void setDescription(String value) throws TelteTixException  { setValue(DESCRIPTION, value); }
  public void setEnclosureLength(String value) throws TelteTixException  { setValue(ENCLOSURE_LENGTH, value); }
  public void setEnclosureType(String value) throws TelteTixException  { setValue(ENCLOSURE_TYPE, value); }
  public void setEnclosureUrl(String value) throws TelteTixException  { setValue(ENCLOSURE_URL, value); }
  public void setGuid(String value) throws TelteTixException  { 
    setValue(GUID, value); 
    
    // An empty guid sets the attribute to an empty string, which isPermaLink treats as unset.
    if (value.length() == 0) {
      setValue(GUID_IS_PERMA_LINK, "");
    } else {
      setValue(GUID_IS_PERMA_LINK, permaLink ? "true" : "false");
    }
  }

  public void setPermaLink(boolean value) throws TelteTixException  { 
    this.permaLink = value;
    // Without a guid no attribute is written; setGuid applies the stored flag later.
    if (getGuid().length() > 0) {
      setValue(GUID_IS_PERMA_LINK, permaLink ? "true" : "false");
    }
  }

  public void setLink(String value) throws TelteTixException  { setValue(LINK, value); }
  public void setPubDate(String value) throws TelteTixException  { setValue(PUB_DATE, value); }
  public void setSource(String value) throws TelteTixException  { setValue(SOURCE, value); }
  public void setSourceUrl(String value) throws TelteTixException  { setValue(SOURCE_URL, value); }
  public void setTitle(String value) throws TelteTixException  { setValue(TITLE, value); }


  public Object clone() {
    // The fresh item's three empty children are removed before copying, and only the child list is
    // copied; the name stays "item" from the constructor and the attributes start empty.
    RssFeedItem e = new RssFeedItem();
    e.removeAllElements();
    for (int x = 0; x < this.size(); x++) {
      // XmlElement is a Vector and so Cloneable; such children are cloned, others are shared with
      // this item.
      if (this.elementAt(x) instanceof java.lang.Cloneable) {
        e.add(((XmlElement) this.elementAt(x)).clone());
      } else {
        e.add(this.elementAt(x));
      }
    }
    return e;
  }
  
}
