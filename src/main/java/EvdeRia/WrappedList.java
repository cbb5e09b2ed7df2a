package EvdeRia;

import java.util.AbstractList;
import java.util.List;

/**
 * A list view over an engine list: get wraps each stored element for the caller, add and set
 * store the unwrapped form. A read-only view refuses every change.
 */
public abstract class WrappedList extends AbstractList {

  public List list;
  public boolean readOnly;

  public WrappedList(List list, boolean readOnly) {
    this.list = list;
    this.readOnly = readOnly;
  }

  public abstract Object wrap(Object o);

  public abstract Object unwrap(Object o);

  public Object get(int index) {
    return wrap(list.get(index));
  }

  public int size() {
    return list.size();
  }

  public Object set(int index, Object o) {
    checkWritable();
    return wrap(list.set(index, unwrap(o)));
  }

  public void add(int index, Object o) {
    checkWritable();
    list.add(index, unwrap(o));
  }

  public Object remove(int index) {
    checkWritable();
    return wrap(list.remove(index));
  }

  private void checkWritable() {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
  }
}
