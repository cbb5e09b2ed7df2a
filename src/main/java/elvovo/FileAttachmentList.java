package elvovo;

import EvnoTo.Attachment;
import EvnoTo.ListBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
  A list of FileAttachment objects.
  */
public final class FileAttachmentList extends ListBase implements Cloneable {

  /**
    Constructs a FileAttachmentList over the given list.
  */

  public FileAttachmentList(List l, boolean readOnly) {
    super(l, readOnly);
  }

  /**
   * A stored Attachment is wrapped in a new FileAttachment that refers to it. A FileAttachment
   * passes through unchanged, and any other type throws ClassCastException.
   */
  public Object wrap(Object o) {
    if (o instanceof FileAttachment) {
      return o;
    }

    Attachment tmp = (Attachment)o;
    return new FileAttachment(tmp);

  }

  /**
   * Reverse of wrap: returns the FileAttachment's own Attachment, so list and wrapper share one
   * object.
   */
  public Object unwrap(Object o) {
    if (o instanceof Attachment) {
      return o;
    }

    FileAttachment tmp = (FileAttachment)o;
    return tmp.attachment;

  }

  /**
    Returns the FileAttachment at the given index.

    @param index The index of the desired FileAttachment.
    @return The FileAttachment at the given index.
   */
  public FileAttachment item(int index) {
    return (FileAttachment)get(index); 
  }

  /**
    Appends the passed Collection of FileAttachment objects to the end of this list.

    @param c The collection of FileAttachment objects to append.
   */
  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }

  /**
    Inserts the passed Collection of FileAttachment objects starting at the given
    index.

    @param index The index at which to begin inserting.
    @param c The collection to be appended.
   */
  public boolean addAll(int index, Collection c) {

    // A read-only list rejects a bulk insert before touching any item.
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
      FileAttachment fa = (FileAttachment)i.next();
      try {
        // Inserts each item's clone at an increasing index, so c's order is kept from index
        // onward.
        add(index, fa.clone());
      } catch (CloneNotSupportedException cnse) {
        add(index, fa);
      }
      index++;
    }

    return ret;

  }

  /**
    Returns the number of items in this FileAttachmentList.

    @return The number of items in this FileAttachmentList.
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
      tmp.add(((FileAttachment)get(i)).clone()); 
    
    return new FileAttachmentList(tmp, readOnly); 
  }
}
