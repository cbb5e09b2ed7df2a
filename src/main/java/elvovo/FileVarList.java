package elvovo;

import EvnoTo.ListBase;
import EvnoTo.MimeFilePart;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
  A list of FileVar objects.
  */
public final class FileVarList extends ListBase implements Cloneable {

  /**
    Constructs a FileVarList over the given list.
  */

  public FileVarList(List l, boolean readOnly) {
    super(l, readOnly);
  }

  /**
   * A stored MimeFilePart is wrapped in a new FileVar that refers to it. A FileVar passes through
   * unchanged, and other types throw ClassCastException.
   */
  public Object wrap(Object o) {
    if (o instanceof FileVar) {
      return o;
    }

    MimeFilePart tmp = (MimeFilePart)o;
    return new FileVar(tmp);

  }

  /**
   * Reverse of wrap: returns the FileVar's own part, so the list and the wrapper share it.
   */
  public Object unwrap(Object o) {
    if (o instanceof MimeFilePart) {
      return o;
    }

    FileVar tmp = (FileVar)o;
    return tmp.fileVar;

  }

  /**
    Returns the FileVar at the given index.

    @param index The index of the desired FileVar.
    @return The FileVar at the given index.
   */
  public FileVar item(int index) {
    return (FileVar)get(index); 
  }

  /**
    Appends the passed Collection of FileVar objects to the end of this list.

    @param c The collection of FileVar objects to append.
   */
  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }

  /**
    Inserts the passed Collection of FileVar objects starting at the given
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
      FileVar fv = (FileVar)i.next();
      try {
        // Adds each item's clone at an increasing index, keeping c's order from index onward.
        add(index, fv.clone());
      } catch (CloneNotSupportedException cnse) {
        add(index, fv);
      }
      index++;
    }

    return ret;

  }

  /**
    Returns the number of items in this FileVarList.

    @return The number of items in this FileVarList.
   */
  public int size() {
    return super.size();
  }


  /**
   * Clones every item into a new list that keeps the read-only flag.
   */
  public Object clone() throws CloneNotSupportedException { 
    Vector tmp = new Vector();
    
    for (int i = 0; i < size(); i++) 
      tmp.add(((FileVar)get(i)).clone()); 
    
    return new FileVarList(tmp, readOnly); 
  }
}
