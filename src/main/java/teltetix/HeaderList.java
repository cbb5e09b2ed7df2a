/*
 * Presents NameValue pairs as Header wrappers: decorate wraps a raw pair and undecorate unwraps
 * it, each passing through values already in the target form. addAll inserts copies of the given
 * elements, and clone builds a new list of element clones.
 */
package teltetix;

import MiteRex.ConvertingList;
import MiteRex.NameValue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class HeaderList extends ConvertingList
  implements Cloneable {
  public HeaderList(java.util.List list, boolean autoDecorate) {
    super(list, autoDecorate);
  }

  public Object decorate(Object element) {
    if (element instanceof Header)
      return element;
    else
      return new Header( (NameValue) element);
  }

  /**
   * An element that is not a NameValue must be a Header, or the cast throws ClassCastException.
   */
  public Object undecorate(Object element) {
    if (element instanceof NameValue)
      return element;
    else
      return ( (Header) element).header;
  }

  public Header item(int i) {
    return (Header)get(i);
  }

  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }

  /**
   * Every element of c must be a Header. Each is inserted as a clone, or as itself if cloning
   * fails, so with index 0 and two elements they land at 0 and 1. Returns true only when c is
   * non-empty.
   */
  public boolean addAll(int index, Collection c) {
    if (readOnly)
      throw new UnsupportedOperationException(
          "Operation prohibited: list is read-only.");
    boolean result = false;
    Iterator i = c.iterator();
    if (i.hasNext())
      result = true;
    while (i.hasNext()) {
      Header item = (Header) i.next();
      try {
        add(index++, item.clone());
      }
      catch (CloneNotSupportedException e) {
        add(index++, item);
      }
    }
    return result;
  }

  public int size() {
    return super.size();
  }

  /**
   * Every element is cloned into a fresh Vector, so the copy shares no wrappers with this list.
   */
  public Object clone() throws CloneNotSupportedException {
    List clist = new Vector();
    for (int i = 0; i < size(); i++) {
      clist.add(( (Header) get(i)).clone());
    }
    return new HeaderList(clist, readOnly);
  }

}
