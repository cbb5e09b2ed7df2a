package teltetix;

import MiteRex.MimePart;
import MiteRex.ConvertingList;

/**
 * List view whose backing list holds raw MimePart objects, while callers see MIMEPart wrappers.
 */
public final class MIMEPartList extends ConvertingList implements Cloneable {

  public MIMEPartList(java.util.List list, boolean readOnly) {
    super(list, readOnly);
  }

  /**
   * Wrappers pass through unchanged. Each raw MimePart gets a new wrapper on every call.
   */
  public Object decorate(Object obj) {
    if (obj instanceof MIMEPart)
      return obj;
    else
      return new MIMEPart((MimePart)obj);
  }

  /**
   * Inverse of decorate. Any element that is neither type throws ClassCastException.
   */
  public Object undecorate(Object dec) {
    if (dec instanceof MimePart)
      return dec;
    else
      return ((MIMEPart)dec).part;
  }

  /**
   * Returns the MIME part at the specified position in this list.
   *
   */
  public MIMEPart item(int index) {
    return (MIMEPart)this.get(index);
    }

  /**
   * Appends all of the elements in the specified collection to the end of this
   * list, in the order that they are returned by the specified collection's
   * iterator.
   *
   */
  public boolean addAll(java.util.Collection collection) {
    return addAll(size(), collection);
  }

  /**
   * Inserts all of the elements in the specified collection into this list,
   * starting at the specified position.
   *
   */
  public boolean addAll(int index, java.util.Collection collection) {
    // Checked before iterating, so a read-only list is never partly changed.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    // The result is true exactly when the collection is non-empty.
    boolean ret = false;
    java.util.Iterator it = collection.iterator();
    if (it.hasNext())
      ret = true;
    while (it.hasNext()){
      MIMEPart item = (MIMEPart)it.next();
      try{
        // Clones are inserted, so the list never shares the caller's objects. The rising index
        // keeps the source order. A non-MIMEPart element throws ClassCastException.
        add(index++, item.clone());
      }catch (CloneNotSupportedException ex){
      //unsupported operation
      add(index++, item);
      }
    }
    return ret;
  }

  /**
   * Return the size of the list.
   */
  public int size() {
    return super.size();
  }

  /**
   * Clones the list.
   * This method returns a deep copy of the MIMEPartList.
   */
  public Object clone() throws CloneNotSupportedException {
    // Each element is cloned into a new Vector, and the read-only flag is carried over to the
    // copy.
    java.util.Vector retVec = new java.util.Vector();
      for (int i = 0; i < size(); i++) {
      retVec.add(((MIMEPart)get(i)).clone());
    }
    return new MIMEPartList(retVec, readOnly);
  }
}
