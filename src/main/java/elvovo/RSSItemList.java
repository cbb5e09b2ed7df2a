package elvovo;

import EvnoTo.ListBase;
import EvnoTo.RssFeedItem;

/** 
 *  A wrapper class for the list of RSSItems to be put into the RSS feed. 
 **/
public final class RSSItemList extends ListBase implements Cloneable {


  //constructor  
  public RSSItemList(java.util.List vi, boolean isReadOnly) {
    super(vi, isReadOnly);
  }


  // Methods from ListBase that need to be overridden

  public Object wrap(Object ni) { 
    // Items already wrapped pass through, so wrapping twice changes nothing. Anything else must be
    // an RssFeedItem, or the cast throws ClassCastException.
    if (ni instanceof RSSItem) { 
      return ni; //already wrapped
    } else {
      return new RSSItem((RssFeedItem) ni); 
    }
  }

  public Object unwrap(Object wi) { 
    // Mirror of wrap: native items pass through, and anything else must be an RSSItem.
    if (wi instanceof RssFeedItem) {
      return wi; //already unwrapped
    } else {
      return ((RSSItem) wi).nativeItem; 
    }
  }


  // Accessor Methods

  /**
   *  Returns the RSSItem at index. 
   **/
  public RSSItem item(int index){
    return (RSSItem) get(index); 
  }
  public boolean addAll(java.util.Collection c) {
    return addAll(size(), c);
  }

  public boolean addAll(int index, java.util.Collection c) {
    boolean result;

    // Checked before c is read, so a read-only list rejects even an empty collection.
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

    java.util.Iterator iter = c.iterator();
    // True whenever c had at least one element; the value is fixed before any add runs.
    result = iter.hasNext();
    while(iter.hasNext()) {
      RSSItem item = (RSSItem) iter.next();
      try {
        // Each item goes in as its clone, not the caller's instance. index++ keeps the items in
        // c's order.
        add(index++, item.clone());
      } catch (CloneNotSupportedException e) {
        add(index++, item);
      }
    }
    return result;
  }
  public int size() {
    return super.size(); 
  }


  /** 
   *  Clones the collection. 
   **/
  public Object clone() throws CloneNotSupportedException {
    // Clones every item and keeps this list's read-only flag.
    java.util.Vector vc = new java.util.Vector();
    for (int i = 0; i < size(); i++) {
      vc.add(((RSSItem) get(i)).clone());
    }
    return new RSSItemList(vc, this.readOnly);
  }



} //class
