/*
 * Lists RSSChannel objects over a ConvertingList. decorate wraps an RssChannel in an RSSChannel
 * and undecorate unwraps it, passing through objects already of the target type. Bulk inserts and
 * the list's own clone store copies made by RSSChannel.clone.
 */
package teltetix;

import MiteRex.ConvertingList;
import MiteRex.RssChannel;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class RSSChannelList extends ConvertingList implements Cloneable {

  public RSSChannelList(List l, boolean readOnly) {
    super(l, readOnly);
  }

  public Object decorate(Object o) {
    if (o instanceof RSSChannel)
      return o;
    else
      return new RSSChannel((RssChannel) o);
  }

  public Object undecorate(Object o) {
    if (o instanceof RssChannel)
      return o;
    else
      return ((RSSChannel) o).channel;
  }

  public RSSChannel item(int i) {
    return (RSSChannel) super.get(i);
  }

  public boolean addAll(Collection c) {
    return this.addAll(this.size(), c);
  }

  /**
   * Inserts copies at consecutive positions from index in c's order, and returns true exactly when
   * c was non-empty. On clone failure the original is inserted instead. A non-RSSChannel element
   * throws ClassCastException after the earlier ones were added.
   */
  public boolean addAll(int index, Collection c) {
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    boolean result = false;
    Iterator it = c.iterator();
    if (it.hasNext())
      result = true;
    while (it.hasNext()) {
      RSSChannel item = (RSSChannel) it.next();
      try {
        super.add(index++, item.clone());
      }
      catch (CloneNotSupportedException ex) {
        super.add(index++, item);
      }
    }
    return result;
  }
  
  public int size() {
    return super.size();
  }
  
  /**
   * Clones each element and keeps the readOnly flag, so the copy holds new RSSChannel objects.
   */
  public Object clone() throws CloneNotSupportedException {
    Vector v = new Vector();
    for (int i = 0; i < this.size(); i++) {
      v.add(((RSSChannel) this.get(i)).clone());
    }
    return new RSSChannelList(v, readOnly);
  }
  
}
