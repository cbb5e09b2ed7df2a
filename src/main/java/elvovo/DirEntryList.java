package elvovo;

import EvnoTo.ConnectionInfo;
import EvnoTo.ListBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
  A list of DirEntry objects.
  */
public final class DirEntryList extends ListBase implements Cloneable {

  /**
    Constructs a DirEntryList over the given list.
  */

  public DirEntryList(List l, boolean readOnly) {
    super(l, readOnly);
  }

  /**
   * A stored ConnectionInfo is wrapped in a new DirEntry that refers to it. A DirEntry passes
   * through unchanged, and any other type throws ClassCastException.
   */
  public Object wrap(Object o) {
    if (o instanceof DirEntry) {
      return o;
    }

    ConnectionInfo tmp = (ConnectionInfo)o;
    return new DirEntry(tmp);

  }

  /**
   * Reverse of wrap: hands back the DirEntry's own entry, so the list holds the same
   * ConnectionInfo the wrapper refers to.
   */
  public Object unwrap(Object o) {
    if (o instanceof ConnectionInfo) {
      return o;
    }

    DirEntry tmp = (DirEntry)o;
    return tmp.entry;

  }

  /**
    Returns the DirEntry at the given index.

    @param index The index of the desired DirEntry.
    @return The DirEntry at the given index.
   */
  public DirEntry item(int index) {
    return (DirEntry)get(index); 
  }

  /**
    Appends the passed Collection of DirEntry objects to the end of this list.

    @param c The collection of DirEntry objects to append.
   */
  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }

  /**
    Inserts the passed Collection of DirEntry objects starting at the given
    index.

    @param index The index at which to begin inserting.
    @param c The collection to be appended.
   */
  public boolean addAll(int index, Collection c) {

    // A read-only list rejects a bulk insert before any item is added.
    if (readOnly) {
      throw new UnsupportedOperationException(
          "Operation prohibited: list is read-only.");
    }

    // The result is true whenever c is non-empty and false for an empty c.
    boolean ret = false;
    Iterator i = c.iterator();
    if (i.hasNext())
      ret = true;

    while (i.hasNext()) {
      DirEntry d = (DirEntry)i.next();
      try {
        // Adds the clone, not the caller's object. index advances each time, so items keep c's
        // order starting at index.
        add(index, d.clone());
      } catch (CloneNotSupportedException cnse) {
        add(index, d);
      }
      index++;
    }

    return ret;

  }

  /**
    Returns the number of items in this DirEntryList.

    @return The number of items in this DirEntryList.
   */
  public int size() {
    return super.size();
  }


  /**
   * Clones every item and carries over the read-only flag.
   */
  public Object clone() throws CloneNotSupportedException { 
    Vector tmp = new Vector();
    
    for (int i = 0; i < size(); i++) 
      tmp.add(((DirEntry)get(i)).clone()); 
    
    return new DirEntryList(tmp, readOnly); 
  }
}
