/*
 * List of RSSChannel items. wrap turns an RssChannel into an RSSChannel (an RSSChannel passes
 * through), and unwrap returns the RssChannel inside. addAll and clone insert copies of each
 * channel, falling back to the original item only if its clone throws.
 */
package elvovo;

import EvnoTo.ListBase;
import EvnoTo.RssChannel;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class RSSChannelList extends ListBase implements Cloneable {

  public RSSChannelList(List src, boolean readonly) {
    super(src, readonly);
  }

  public Object wrap(Object src) {

    if (src instanceof RSSChannel) {
      return src;
    }

    return new RSSChannel((RssChannel) src);
  }

  public Object unwrap(Object src) {

    if (src instanceof RssChannel) {
      return src;
    }

    return ((RSSChannel) src).channel;
  }

  /**
   * A channel contained in the XML document.
   */
  public RSSChannel item(int index) {
    return (RSSChannel) get(index);
  }

  public boolean addAll(Collection c) {

    return addAll(size(), c);
  }

  /*
   * The following code handles cloning of items that are added to the list through addAll().
   */

  public boolean addAll(int index, Collection c) {

    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    boolean result = false;

    Iterator iterator = c.iterator();
    // The result reports whether c was non-empty, because every element of a non-empty c gets
    // inserted.
    if (iterator.hasNext()) {
      result = true;
    }

    while (iterator.hasNext()) {
      RSSChannel item = (RSSChannel) iterator.next();
      try {
        // Each clone is inserted at the next index, keeping c's order. For example, adding two
        // channels at index 0 puts them at 0 and 1, ahead of existing items.
        add(index, item.clone());
      }
      catch (CloneNotSupportedException e) {
        add(index, item);
      }
      index++;
    }

    return result;
  }

  public int size() {
    return super.size();
  }

  public Object clone() throws CloneNotSupportedException {

    // Every element's RssChannel is cloned into a fresh Vector, and the copy keeps the same
    // read-only flag.
    Vector v = new Vector();

    for (int i = 0; i < size(); i++) {
      v.add(((RSSChannel) get(i)).clone());
    }

    return new RSSChannelList(v, readOnly);
  }

}
