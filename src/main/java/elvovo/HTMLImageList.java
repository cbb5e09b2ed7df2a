package elvovo;

import EvnoTo.ListBase;
import EvnoTo.EmbeddedResource;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * List of HTMLImage objects over a ListBase container. Elements are converted to and from
 * EmbeddedResource records at the boundary.
 */
public final class HTMLImageList extends ListBase implements Cloneable {
  public HTMLImageList(List containerList, boolean readOnly) {
    super(containerList, readOnly);
  }

  // Wraps a core image record in its public HTMLImage form.
  public Object wrap(Object elem) {
    // Elements that are already wrapped pass through unchanged, so wrapping twice is harmless.
    if (elem instanceof HTMLImage) {
      return elem;
    }
    return new HTMLImage((EmbeddedResource)elem);
  }

  // Returns the core image record behind a public HTMLImage.
  public Object unwrap(Object btelem) {
    if (btelem instanceof EmbeddedResource) {
      return btelem;
    }
    return ((HTMLImage)btelem).imageData;
  }

  public HTMLImage item(int i) {
    return (HTMLImage)get(i);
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
      Object elem;
      HTMLImage image = (HTMLImage)i.next();
      try {
        elem = image.clone();
      }
      catch (CloneNotSupportedException cNSE) {
        elem = image;
      }
      this.add(index++, elem);
    }
    return elementsWereAdded;
  }

  public int size() {
    return super.size();
  }

  /**
   * Deep copy: each image is cloned, and the new list keeps this list's read-only flag.
   */
  public Object clone() throws CloneNotSupportedException
  {
    Vector containerList = new Vector();
    for (int i = 0; i < size(); i++)
    {
      containerList.add(((HTMLImage)get(i)).clone());
    }
    return new HTMLImageList(containerList, this.readOnly);
  }
}
