/*
 * Wraps a list of engine RssItem objects so callers see RSSItem wrappers, converting in both
 * directions through decorate and undecorate; addAll and clone store cloned wrappers where cloning
 * succeeds.
 */
package teltetix;

import MiteRex.ConvertingList;
import MiteRex.RssItem;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class RSSItemList extends  ConvertingList implements Cloneable {

  public RSSItemList(List list, boolean readOnly) {
    super(list, readOnly);
  }

  /**
   * RSSItem values pass through unchanged, so an element that is already wrapped is not wrapped a
   * second time.
   */
  public Object decorate(Object obj) {
    if (obj instanceof RSSItem)
      return obj;
    else
      return new RSSItem((RssItem)obj);
  }

  public Object undecorate(Object obj) {
    if (obj instanceof RssItem)
      return obj;
    else
      return ((RSSItem)obj).item;
  }
  public RSSItem item(int index) {
    return (RSSItem)get(index);
  }

  public boolean addAll(Collection c) {
    return addAll(this.size(), c);
  }

  /**
   * Returns true when c has at least one element, and every element must be an RSSItem. Inserts go
   * to consecutive positions starting at index, so adding [a, b] at 2 puts a at 2 and b at 3.
   */
  public boolean addAll(int index, Collection c) {
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    boolean added = false;
    Iterator iter = c.iterator();
    if (iter.hasNext())
      added = true;
    while (iter.hasNext()) {
      RSSItem item = (RSSItem)iter.next();
      try {
        this.add(index++, item.clone());
      }
      catch (CloneNotSupportedException e) {
        this.add(index++, item);
      }
    }
    return added;
  }

  public int size() {
    return super.size();
  }

  public Object clone() throws CloneNotSupportedException {
    Vector v = new Vector();
    for (int i = 0; i < size(); i++)
      v.add(((RSSItem)get(i)).clone());
    return new RSSItemList(v, readOnly);
  }

}
