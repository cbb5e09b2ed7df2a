package teltetix;

import MiteRex.ConvertingList;
import MiteRex.DirEntryData;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Presents raw DirEntryData as DirEntry objects. Elements are converted on the way in and on the
 * way out.
 */
public final class DirEntryList extends ConvertingList implements Cloneable {

  public DirEntryList(List list, boolean readOnly) {
    super(list, readOnly);
  }

  /**
   * Wraps raw DirEntryData in a DirEntry. An element that is already a DirEntry is returned
   * unchanged.
   */
  public Object decorate(Object object) {
    if (object instanceof DirEntry)
      return object;
    else
      return new DirEntry((DirEntryData) object);
  }

  /**
   * Unwraps a DirEntry to the DirEntryData that the backing list stores.
   */
  public Object undecorate(Object object) {
    if (object instanceof DirEntryData)
      return object;
    else
      return ((DirEntry) object).data;
  }

  /**
  * Gets the object located at <i>index</i>.
  */
  public DirEntry item(int index) {
    return (DirEntry) get(index);
  }

  /**
  * Adds the contents of collection to the end of the list.
  */
  public boolean addAll(Collection c) {

    return addAll(size(), c);

  }

  /**
  * Adds the contents of collection to the list at position <i>index</i>.
  */
  public boolean addAll(int index, Collection c) {

    // A list built with readOnly set rejects bulk inserts.
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

    // Returns true if the collection had any element and false if it was empty.
    boolean mutated = false;
    Iterator itr = c.iterator();
    if (itr.hasNext())
      mutated = true;

    while (itr.hasNext()) {
      DirEntry item = (DirEntry) itr.next();
      try {
        add(index++, item.clone());
      } catch (CloneNotSupportedException e) {
        add(index++, item);
      }
    }

    return mutated;

  }

  /**
  * Gets the number of elements in the collection.
  */
  public int size() {
    return super.size();
  }

  /**
   * Builds a new Vector of element clones and keeps the read-only flag.
   */
  public Object clone() throws CloneNotSupportedException {
    List v = new Vector();
    for (int i = 0; i < size(); ++i) {
      v.add(((DirEntry) get(i)).clone());
    }
    return new DirEntryList(v, readOnly);
  }

}
