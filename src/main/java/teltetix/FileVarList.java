package teltetix;

import MiteRex.ConvertingList;
import MiteRex.FileUpload;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of FileVar wrappers over FileUpload entries; the read-only flag passed in is kept by clones.
 */
public final class FileVarList extends ConvertingList implements Cloneable {

  public FileVarList(final List lst, boolean readOnly) {
    super(lst, readOnly);
  }

  /**
   * Wraps raw FileUpload as FileVar. A value that is already a FileVar passes through, so decorating
   * twice gives the same object.
   */
  public Object decorate(Object undecorated) {
    if (undecorated instanceof FileVar)
      return undecorated;
    else
      return new FileVar((FileUpload) undecorated);
  }

  /**
   * Inverse of decorate: returns the FileUpload inside a FileVar, and passes FileUpload through as is.
   */
  public Object undecorate(Object decorated) {
    if (decorated instanceof FileUpload)
      return decorated;
    else
      return ((FileVar) decorated).file;
  }

  public FileVar item(int idx) {
    return (FileVar) get(idx);
  }

  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }

  public boolean addAll(int index, Collection c) {
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    boolean retval = false;
    Iterator it = c.iterator();
    if (it.hasNext()) retval = true;
    while (it.hasNext()) {
      FileVar item = (FileVar)it.next();
      try {
        add(index++, item.clone());
      }
      catch (CloneNotSupportedException e) {
        add(index++, item);
      }
    }
    return retval;
  }

  public int size() {
    return super.size();
  }

  /**
   * Deep copy: each FileVar is cloned into a new Vector.
   */
  public Object clone() throws CloneNotSupportedException {
    Vector v = new Vector();
    for (int i = 0; i < this.size(); i++)
      v.add(((FileVar)get(i)).clone());
    return new FileVarList(v, readOnly);
  }

}
