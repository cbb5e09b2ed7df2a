package EvnoTo;

import java.util.AbstractList;
import java.util.List;

/**
 * A list view of a core list whose elements are wrapped on the way out (wrap) and unwrapped on
 * the way in (unwrap). A read-only view refuses every change.
 */
public abstract class ListBase extends AbstractList {

  private final List list;
  public boolean readOnly;

  public ListBase(List list, boolean readOnly) {
    this.list = list;
    this.readOnly = readOnly;
  }

  public abstract Object wrap(Object raw);

  public abstract Object unwrap(Object element);

  private void checkWritable() {
    if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
  }

  public Object get(int index) {
    Object o = list.get(index);
    return o == null ? null : wrap(o);
  }

  public int size() {
    return list.size();
  }

  public Object set(int index, Object element) {
    checkWritable();
    Object old = list.set(index, element == null ? null : unwrap(element));
    return old == null ? null : wrap(old);
  }

  public void add(int index, Object element) {
    checkWritable();
    list.add(index, element == null ? null : unwrap(element));
  }

  public Object remove(int index) {
    checkWritable();
    Object old = list.remove(index);
    return old == null ? null : wrap(old);
  }
}
