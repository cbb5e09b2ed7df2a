package EvnoTo;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * A view of a collection whose elements are converted on the way out (decodeElement) and in
 * (encodeElement). A read-only view refuses every change.
 */
public abstract class CollectionDecorator extends AbstractCollection {

  private final Collection decoree;
  public final boolean readOnly;

  public CollectionDecorator(Collection decoree, boolean readOnly) {
    this.decoree = decoree;
    this.readOnly = readOnly;
  }

  public abstract Object decodeElement(Object element);

  public abstract Object encodeElement(Object element);

  private void checkWritable() {
    if (readOnly) throw new UnsupportedOperationException("Operation prohibited: collection is read-only.");
  }

  public Iterator iterator() {
    return new TransformingIterator(decoree.iterator(), readOnly) {
      public Object transformBack(Object value) {
        return decodeElement(value);
      }
    };
  }

  public int size() {
    return decoree.size();
  }

  public boolean contains(Object o) {
    return decoree.contains(o == null ? null : encodeElement(o));
  }

  public boolean add(Object o) {
    checkWritable();
    return decoree.add(o == null ? null : encodeElement(o));
  }

  public boolean remove(Object o) {
    checkWritable();
    return decoree.remove(o == null ? null : encodeElement(o));
  }

  public void clear() {
    checkWritable();
    decoree.clear();
  }

  public boolean equals(Object o) {
    return o == this || decoree.equals(o);
  }

  public int hashCode() {
    return decoree.hashCode();
  }
}
