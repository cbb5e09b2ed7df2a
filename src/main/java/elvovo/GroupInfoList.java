package elvovo;

import EvnoTo.GroupInfoData;
import EvnoTo.ListBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of GroupInfo objects over a ListBase container. wrap and unwrap convert
 * between the public objects and the core records.
 */
public final class GroupInfoList extends ListBase implements Cloneable {
  public GroupInfoList(List containerList, boolean readOnly) {
    super(containerList, readOnly);
  }

  // Wraps a core group record in its public GroupInfo form.
  public Object wrap(Object elem) {
    // Elements that are already wrapped pass through unchanged, so wrapping twice is harmless.
    if (elem instanceof GroupInfo) {
      return elem;
    }
    return new GroupInfo((GroupInfoData)elem);
  }

  // Returns the core group record behind a public GroupInfo.
  public Object unwrap(Object btelem) {
    if (btelem instanceof GroupInfoData) {
      return btelem;
    }
    return ((GroupInfo)btelem).groupData;
  }

  public GroupInfo item(int i) {
    return (GroupInfo)get(i);
  }

  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }

  /**
   * The read-only check runs before the iterator is touched. Clones are inserted, and index
   * advances per element to keep the source order. Returns true whenever c is non-empty.
   */
  public boolean addAll(int index, Collection c) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    boolean elementsWereAdded = false;
    Iterator i = c.iterator();
    if (i.hasNext()) {
      elementsWereAdded = true;
    }
    while (i.hasNext()) {
      Object elem;
      GroupInfo current = (GroupInfo)i.next();
      try {
        elem = current.clone();
      }
      catch (CloneNotSupportedException cNSE) {
        elem = current;
      }
      this.add(index++, elem);
    }
    return elementsWereAdded;
  }

  public int size() {
    return super.size();
  }

  /**
   * Deep copy: every element is cloned, and the new list keeps this list's read-only flag.
   */
  public Object clone() throws CloneNotSupportedException
  {
    Vector containerList = new Vector();
    for (int i = 0; i < size(); i++)
    {
      containerList.add(((GroupInfo)get(i)).clone());
    }
    return new GroupInfoList(containerList, this.readOnly);
  }
}
