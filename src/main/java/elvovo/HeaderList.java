package elvovo;

import EvnoTo.ListBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of Header objects over a ListBase container. Elements are converted to and from EvnoTo.Header
 * records at the boundary.
 */
public final class HeaderList extends ListBase implements Cloneable {
  public HeaderList(List containerList, boolean readOnly) {
    super(containerList, readOnly);
  }

  // Wraps a core header record in its public Header form.
  public Object wrap(Object elem) {
    // Elements that are already wrapped pass through unchanged, so wrapping twice is harmless.
    if (elem instanceof Header) {
      return elem;
    }
    return new Header((EvnoTo.Header)elem);
  }

  // Returns the core header record behind a public Header.
  public Object unwrap(Object btelem) {
    if (btelem instanceof EvnoTo.Header) {
      return btelem;
    }
    return ((Header)btelem).headerData;
  }

  public Header item(int i) {
    return (Header)get(i);
  }

  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }

  /**
   * The read-only check runs first. Clones are inserted in source order starting at index, and the
   * method returns true whenever c is non-empty.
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
      Header next = (Header)i.next();
      Object elem;
      try {
        elem = next.clone();
      }
      catch (CloneNotSupportedException cNSE) {
        elem = next;
      }
      this.add(index++, elem);
    }
    return elementsWereAdded;
  }

  public int size() {
    return super.size();
  }

  /**
   * Deep copy: each header is cloned, and the new list keeps this list's read-only flag.
   */
  public Object clone() throws CloneNotSupportedException
  {
    Vector containerList = new Vector();
    for (int i = 0; i < size(); i++)
    {
      containerList.add(((Header)get(i)).clone());
    }
    return new HeaderList(containerList, this.readOnly);
  }
}
