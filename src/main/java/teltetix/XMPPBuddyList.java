package teltetix;

import MiteRex.BuddyEntry;
import MiteRex.ConvertingList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The backing list holds BuddyEntry or XMPPBuddy objects; decorate and undecorate convert at
 * the boundary.
 */
public final class XMPPBuddyList extends ConvertingList implements Cloneable {

  public XMPPBuddyList(List delegate, boolean readOnly) {
    super(delegate, readOnly);
  }

  public Object decorate(Object element) {
    if (element instanceof XMPPBuddy) {
      return element;
    }
    // Builds a new wrapper on every call, sharing the stored BuddyEntry. Any other element type
    // throws ClassCastException.
    return new XMPPBuddy((BuddyEntry)element);
  }

  public Object undecorate(Object element) {
    if (element instanceof BuddyEntry) { // allows Collection operations
      return element;
    }
    return ((XMPPBuddy)element).data;
  }

  public XMPPBuddy item(int i) {
    return (XMPPBuddy)get(i);
  }
  /**
   * Adds clones of all of the elements in the specified collection to the
   * end of this list.
   *
   * @param c elements to be inserted into this collection.
   * @return <tt>true</tt> if the specified collection was not empty.
   * @throws UnsupportedOperationException if this list is read-only.
   * @throws ClassCastException if an element of the specified collection
   *            is not an XMPPBuddy.
   * @see Collection#add(Object)
   */
  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }

  public boolean addAll(int index, Collection ec) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    Iterator e = ec.iterator();
    // True whenever ec had at least one element, matching the addAll contract.
    boolean hasMore = e.hasNext();
    while (e.hasNext()) {
      XMPPBuddy item = (XMPPBuddy)e.next();
      try{
        add(index++, item.clone());
      }
      catch(CloneNotSupportedException cnse) {
        add(index++, item);
      }
    }
    return hasMore;
  }

  public int size() {
    return super.size();
  }

  /**
   * The copy's Vector holds XMPPBuddy clones, which decorate passes through unchanged. The
   * read-only flag carries over.
   */
  public Object clone() throws CloneNotSupportedException {
    Vector v = new Vector();
    for (int i = 0; i < size(); i++) {
      v.add( ((XMPPBuddy)get(i)).clone() );
    }
    return new XMPPBuddyList(v, readOnly);
  }

}
