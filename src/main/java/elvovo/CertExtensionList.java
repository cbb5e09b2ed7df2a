/*
 * A list of CertExtension objects built on ListBase: wrap and unwrap convert between CertExtension
 * and ByteData, and pass through values already in the target form. Bulk adds respect the
 * read-only flag and insert a clone of each element. clone builds a new list of cloned elements
 * that keeps the same flag.
 */
package elvovo;

import EvnoTo.ByteData;
import EvnoTo.ListBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
  A collection of extensions.
   */
public final class CertExtensionList extends ListBase implements Cloneable{
  public CertExtensionList(List x, boolean y) {
    super(x, y);
  }

  public Object wrap(Object x) {
    if (x instanceof CertExtension) return x;
    return new CertExtension((ByteData)x);
  }

  public Object unwrap(Object x) {
    if (x instanceof ByteData) return x;
    return ((CertExtension)x).extension;
  }

  /**
    The extension at position index in the list.
    
    <i>(Read-only)</i>
    */
  public CertExtension item(int index) {
    return (CertExtension)(super.get(index));
  }

  public boolean addAll(Collection c) {
    // Appends at the end by passing the current size to the indexed form.
    return addAll(size(), c);
  }

  /**
   * Returns true if c had any element, checked before adding. Each element must be a
   * CertExtension, or the cast throws ClassCastException, and any elements before it stay added.
   */
  public boolean addAll(int index, Collection c) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    boolean x = false;

    Iterator i = c.iterator();
    if (i.hasNext()) x = true;

    while (i.hasNext()) {
      CertExtension item = (CertExtension)(i.next());
      try {
        // index++ keeps c's order: adding A and B at index 2 puts A at 2 and B at 3.
        super.add(index++, item.clone());
      } catch (CloneNotSupportedException e) {
        // If cloning fails, the original object is inserted and is shared with c.
        super.add(index++, item);
      }
    }
    return x;
  }

  public int size() {
    return super.size();
  }

  public Object clone() throws CloneNotSupportedException {
    Vector x = new Vector();
    for (int i = 0; i < size(); i++) {
      x.add(((CertExtension)(super.get(i))).clone());
    }
    // The copy keeps readOnly, so cloning a read-only list yields a read-only list.
    return (Object) (new CertExtensionList(x, readOnly));
  }
}
