package EvnoTo;

/**
 * An RSS item with its title, link, description, author and category.
 */
public class RssItem extends RecordBase {
  public String description;
  public String category;
  public String author;
  public String title;
  public int index;
  public String link;

  /**
   * Construct an RssItem object.
   * 
   * @param title	The item's Title
   * @param link	The item's Link
   * @param description The item's Description
   * @param author	The item's Author
   * @param category	The item's Category
   * @param i		The index for the item.
   */
  public RssItem(String title, String link, String description, String author,
      String category, int i) {
    super();
    this.title = title;
    this.link = link;
    this.description = description;
    this.author = author;
    this.category = category;
    this.index = i;
  }

  /**
   * Construct an RssItem object.
   */
  public RssItem() {
    // Every string field starts as "", never null, so callers can call length() directly.
    super();
    this.title = "";
    this.link = "";
    this.description = "";
    this.author = "";
    this.category = "";
    this.index = 0;
  }

  /**
   * Returns a copy of this RssItem object.
   * 
   * @return		The copy
   * @throws CloneNotSupportedException If the class does not implement Cloneable
   */
  public Object clone() throws CloneNotSupportedException {
    // Delegates to RecordBase's clone. CloneNotSupportedException reaches the caller unchanged.
    return (super.clone());
  }
}
