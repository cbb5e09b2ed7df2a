package teltetix;

import MiteRex.ConvertingList;
import MiteRex.MailboxInfo;

/**
 * List view whose backing list holds MailboxInfo objects, while callers see Mailbox wrappers.
 */
public final class MailboxList extends ConvertingList implements Cloneable {

  public MailboxList(java.util.List list, boolean readOnly) {
    super(list, readOnly);
  }

  /**
   * Wrappers pass through unchanged. Each raw MailboxInfo gets a new wrapper on every call.
   */
  public Object decorate(Object obj) {
    if (obj instanceof Mailbox)
      return obj;
    else
      return new Mailbox((MailboxInfo)obj);
  }

  /**
   * Inverse of decorate. Any element of another type throws ClassCastException.
   */
  public Object undecorate(Object dec) {
    if (dec instanceof MailboxInfo)
      return dec;
    else
      return ((Mailbox)dec).data;
  }

  /**
   * Returns the Mailbox at the specified position in this list.
   *
   */
  public Mailbox item(int index) {
    return (Mailbox)this.get(index);
  }

  /**
   * Appends all of the elements in the specified collection to the end of this
   * list, in the order that they are returned by the specified collection's
   * iterator.
   *
   */
  public boolean addAll(java.util.Collection collection) {
    // Appends by inserting at the current size.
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
      Mailbox item = (Mailbox)it.next();
      try{
        // Clones are inserted, in source order. A non-Mailbox element throws ClassCastException.
        add(index++, item.clone());
      }catch (CloneNotSupportedException ex){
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
   * This method returns a deep copy of the MailboxList.
   */
  public Object clone() throws CloneNotSupportedException {
    // Each element is cloned into a new Vector, and the read-only flag is kept.
    java.util.Vector retVec = new java.util.Vector();
    for (int i = 0; i < size(); i++) {
      retVec.add(((Mailbox)get(i)).clone());
    }
    return new MailboxList(retVec, readOnly);
  }

}
