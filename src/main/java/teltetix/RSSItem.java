/*
 * Presents an RssItem's values as bean properties. Each getter returns the matching RssItem value
 * and each setter hands its argument to the matching RssItem setter. Most property names match
 * RssItem's accessors. guidIsPermaLink, itemXML and sourceURL map to the differently named
 * isPermaLink and setPermaLink, getXml and setXml, and getSourceUrl and setSourceUrl. All values
 * are strings except guidIsPermaLink, which is a boolean.
 */
package teltetix;

import MiteRex.ControlException;
import MiteRex.RssItem;

/**
 * Wrapper over an RssItem. Getters forward directly, and setters rethrow ControlException wrapped
 * in TelteTixException.
 */
public class RSSItem implements Cloneable {
  /**
   * Every accessor dereferences this field without a null check.
   */
  public
  RssItem item = null;

  public RSSItem() {
    item = new RssItem();
  }
  
  /**
   * Passes title and description to the two-argument RssItem constructor in that order.
   */
  public RSSItem(String itemTitle, String itemDescription) {
    item = new RssItem(itemTitle, itemDescription);
  }
  
  /**
   * Adopts the given RssItem without copying, so edits made through this object change the same
   * item every other holder sees.
   */
  public RSSItem(RssItem item) {
    this.item = item;
  }


  public String getAuthor() {
    return item.getAuthor();
  }
  
  public void setAuthor(String author) throws TelteTixException {
    try {
      item.setAuthor(author);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getCategory() {
    return item.getCategory();
  }
  
  public void setCategory(String category) throws TelteTixException {
    try {
      item.setCategory(category);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getCategoryDomain() {
    return item.getCategoryDomain();
  }
  
  public void setCategoryDomain(String categoryDomain) throws TelteTixException {
    try {
      item.setCategoryDomain(categoryDomain);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getComments() {
    return item.getComments();
  }
  
  public void setComments(String comments) throws TelteTixException {
    try {
      item.setComments(comments);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getDescription() {
    return item.getDescription();
  }
  
  public void setDescription(String description) throws TelteTixException {
    try {
      item.setDescription(description);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The enclosure length is a string here and is forwarded without conversion to a number, like
   * the enclosure type and URL.
   */
  public String getEnclosureLength() {
    return item.getEnclosureLength();
  }
  
  public void setEnclosureLength(String enclosureLength) throws TelteTixException {
    try {
      item.setEnclosureLength(enclosureLength);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getEnclosureType() {
    return item.getEnclosureType();
  }
  
  public void setEnclosureType(String enclosureType) throws TelteTixException {
    try {
      item.setEnclosureType(enclosureType);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getEnclosureUrl() {
    return item.getEnclosureUrl();
  }
  
  public void setEnclosureUrl(String enclosureUrl) throws TelteTixException {
    try {
      item.setEnclosureUrl(enclosureUrl);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getGuid() {
    return item.getGuid();
  }
  
  public void setGuid(String guid) throws TelteTixException {
    try {
      item.setGuid(guid);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Uses the get prefix although the value is boolean, which the Introspector accepts for boolean
   * read methods; it forwards to RssItem.isPermaLink.
   */
  public boolean getGuidIsPermaLink() {
    return item.isPermaLink();
  }
  
  public void setGuidIsPermaLink(boolean guidIsPermaLink) throws TelteTixException {
    try {
      item.setPermaLink(guidIsPermaLink);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * itemXML reads and writes RssItem's xml value through getXml and setXml.
   */
  public String getItemXML() {
    return item.getXml();
  }
  
  public void setItemXML(String itemXML) throws TelteTixException {
    try {
      item.setXml(itemXML);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getLink() {
    return item.getLink();
  }
  
  public void setLink(String link) throws TelteTixException {
    try {
      item.setLink(link);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getPubDate() {
    return item.getPubDate();
  }
  
  public void setPubDate(String pubDate) throws TelteTixException {
    try {
      item.setPubDate(pubDate);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getSource() {
    return item.getSource();
  }
  
  public void setSource(String source) throws TelteTixException {
    try {
      item.setSource(source);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * The bean property is spelled sourceURL, but it forwards to RssItem's getSourceUrl and
   * setSourceUrl.
   */
  public String getSourceURL() {
    return item.getSourceUrl();
  }
  
  public void setSourceURL(String sourceUrl) throws TelteTixException {
    try {
      item.setSourceUrl(sourceUrl);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getTitle() {
    return item.getTitle();
  }
  
  public void setTitle(String title) throws TelteTixException {
    try {
      item.setTitle(title);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Wraps the result of item.clone() in a new RSSItem instead of calling super.clone(), so the
   * copy holds whatever object RssItem.clone returns.
   */
  public Object clone() throws CloneNotSupportedException {
    return new RSSItem((RssItem) item.clone());
  }
  
}
