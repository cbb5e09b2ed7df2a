/*
 * List of FormVar objects over a base list of FormPart objects, converting in both directions;
 * addAll inserts clones of the given FormVar items, and clone copies every element while keeping
 * the read-only flag.
 */
package teltetix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class FormVarList extends MiteRex.ConvertingList implements Cloneable {

  public FormVarList(List base, boolean readOnly) {
    super(base, readOnly);
  }

  public Object decorate(Object delegate) {
    if (delegate instanceof FormVar) return delegate;
    return new FormVar((MiteRex.FormPart) delegate);
  }
  
  public Object undecorate(Object decorated) {
    if (decorated instanceof MiteRex.FormPart) return decorated;
    return ((FormVar) decorated).delegate;
  }

  public FormVar item(int index) {
    return (FormVar) get(index);
  }


  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }

  /**
   * Fails at once on a read-only list; otherwise inserts at index, index+1 and so on to keep the
   * order, adds the item itself if cloning fails, and returns false only for an empty collection.
   */
  public boolean addAll(int index, Collection c) {
    if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    boolean result = false;
    for (Iterator it = c.iterator(); it.hasNext(); ) {
      if (!result) result = true;
      FormVar item = (FormVar) it.next();
      try {
        add(index++, item.clone());
      }
      catch (CloneNotSupportedException e) {
        add(index++, item);
      }
    }
    return result;
  }

  public int size() {
    return super.size();
  }

  public Object clone() throws CloneNotSupportedException {
    Vector base = new Vector();
    for (int i = 0; i < size(); i++) base.add(((FormVar) get(i)).clone());
    return new FormVarList(base, readOnly);
  }


}
