package teltetix;

import MiteRex.AttachmentPart;
import MiteRex.ConvertingList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Presents raw AttachmentPart objects as FileAttachment objects. Elements are converted on the way
 * in and on the way out.
 */
public final class FileAttachmentList extends ConvertingList implements Cloneable {

  public FileAttachmentList(List list, boolean readOnly) {
    super(list, readOnly);
  }

  /**
   * Wraps an AttachmentPart in a FileAttachment. An element that is already a FileAttachment is
   * returned unchanged.
   */
  public Object decorate(Object object) {
    if (object instanceof FileAttachment)
      return object;
    else
      return new FileAttachment((AttachmentPart) object);
  }

  /**
   * Unwraps a FileAttachment to the AttachmentPart that the backing list stores.
   */
  public Object undecorate(Object object) {
    if (object instanceof AttachmentPart)
      return object;
    else
      return ((FileAttachment) object).attachment;
  }

  /**
  * Gets the object located at <i>index</i>.
  */
  public FileAttachment item(int index) {
    return (FileAttachment) get(index);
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
      FileAttachment item = (FileAttachment) itr.next();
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
      v.add(((FileAttachment) get(i)).clone());
    }
    return new FileAttachmentList(v, readOnly);
  }

}
