/*
 * Holds DAVResource elements over a backing java.util.List, with a read-only flag fixed at
 * construction. wrap and unwrap convert between DAVResource and DavResourceInfo and pass through
 * values already in the target form. Bulk inserts and clone copy the elements rather than sharing
 * them.
 */
package elvovo;

import EvnoTo.DavResourceInfo;

public final class DAVResourceList extends EvnoTo.ListBase implements Cloneable {

    public DAVResourceList(java.util.List list, boolean readonly) {
	super(list, readonly);
    }
  
    public Object wrap(Object impl) {
      if (impl instanceof DAVResource) return impl;
      return new DAVResource((DavResourceInfo)impl);
    }

    public Object unwrap(Object wrapper) {
      if (wrapper instanceof DavResourceInfo) return wrapper;
      return ((DAVResource)wrapper).impl;
    }

    public DAVResource item(int index) {
      return (DAVResource)super.get(index);
    }

    /**
     * Appends at the end by inserting at index size().
     */
    public boolean addAll(java.util.Collection c) {
      return addAll(size(), c);
    }

    /**
     * Throws UnsupportedOperationException on a read-only list. Otherwise it returns true when c
     * is non-empty. Each element must be a DAVResource; its clone, or the original if cloning is
     * refused, goes in at the next index, so inserting [x, y] at 0 into [a] gives [x', y', a].
     */
    public boolean addAll(int index, java.util.Collection c) {
      if (super.readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
      boolean result = false;
      java.util.Iterator itor = c.iterator();
      if (itor.hasNext()) result = true;
      while (itor.hasNext()) {
        DAVResource item = (DAVResource)itor.next();
        try {
          add(index++, item.clone());
        }
        catch (CloneNotSupportedException ex) {
          add(index++, item);
        }
      }
      return result;
    }

    public int size() {
      return super.size();
    }

    /**
     * Returns a deep copy that keeps the read-only flag and holds a Vector of cloned elements.
     */
    public Object clone() throws CloneNotSupportedException {
      java.util.Vector clone = new java.util.Vector();
      for (int i = 0; i < size(); ++i) {
        clone.add(((DAVResource)get(i)).clone());
      }
      return new DAVResourceList(clone, super.readOnly);
    }
}
