/*
 * Holds DAVProperty elements over a backing java.util.List, with a read-only flag fixed at
 * construction. Bulk inserts and clone store clones of the elements, so the new list does not
 * share DAVProperty objects with the source.
 */
package elvovo;

import EvnoTo.DavProperty;

/**
 * List of DAVProperty wrappers over DavProperty values. wrap and unwrap pass through values
 * already in the target form.
 */
public final class DAVPropertyList extends EvnoTo.ListBase implements Cloneable {

    public DAVPropertyList(java.util.List list, boolean readonly) {
	super(list, readonly);
    }
  
    public Object wrap(Object impl) {
      if (impl instanceof DAVProperty) return impl;
      return new DAVProperty((DavProperty)impl);
    }

    public Object unwrap(Object wrapper) {
      if (wrapper instanceof DavProperty) return wrapper;
      return ((DAVProperty)wrapper).impl;
    }

    /**
     * Casts the element stored at index to DAVProperty.
     */
    public DAVProperty item(int index) {
      return (DAVProperty)super.get(index);
    }

    public boolean addAll(java.util.Collection c) {
      return addAll(size(), c);
    }

    /**
     * Returns true exactly when c has at least one element, which is checked once before the loop.
     * Each element must be a DAVProperty, or the cast throws ClassCastException. Items go in at
     * consecutive indices, so their order is kept: adding [x, y] at index 1 to [a, b] gives [a,
     * x', y', b], where x' and y' are clones, or the originals if cloning is refused.
     */
    public boolean addAll(int index, java.util.Collection c) {
      if (super.readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
      boolean result = false;
      java.util.Iterator itor = c.iterator();
      if (itor.hasNext()) result = true;
      while (itor.hasNext()) {
        DAVProperty item = (DAVProperty)itor.next();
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
     * Builds a Vector of cloned elements and keeps the same read-only flag.
     */
    public Object clone() throws CloneNotSupportedException {
      java.util.Vector clone = new java.util.Vector();
      for (int i = 0; i < size(); ++i) {
        clone.add(((DAVProperty)get(i)).clone());
      }
      return new DAVPropertyList(clone, super.readOnly);
    }
}
