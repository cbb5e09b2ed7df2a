/*
 * Lists Proxy objects over a ConvertingList. decorate wraps a ProxySettings in a Proxy and
 * undecorate unwraps it, while both pass through an object already of the target type. Bulk
 * inserts and the list's own clone store copies made by Proxy.clone rather than the caller's
 * objects.
 */
package teltetix;

import MiteRex.ProxySettings;
import MiteRex.ConvertingList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class ProxyList extends ConvertingList implements Cloneable {

  public ProxyList(List l, boolean readOnly) {
    super(l, readOnly);
  }

  public Object decorate(Object o) {
    if (o instanceof Proxy)
      return o;
    else
      return new Proxy((ProxySettings) o);
  }

  public Object undecorate(Object o) {
    if (o instanceof ProxySettings)
      return o;
    else
      return ((Proxy) o).settings;
  }

  public Proxy item(int i) {
    return (Proxy) super.get(i);
  }

  public boolean addAll(Collection c) {
    return this.addAll(this.size(), c);
  }

  /**
   * Inserts copies at consecutive positions starting at index, keeping c's order: for [a, b],
   * addAll(1, [x, y]) gives [a, x', y', b]. Returns true exactly when c was non-empty. A non-Proxy
   * element throws ClassCastException after the earlier elements were already inserted.
   */
  public boolean addAll(int index, Collection c) {
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    boolean result = false;
    Iterator it = c.iterator();
    if (it.hasNext())
      result = true;
    while (it.hasNext()) {
      Proxy item = (Proxy) it.next();
      try {
        super.add(index++, item.clone());
      }
      catch (CloneNotSupportedException ex) {
        super.add(index++, item);
      }
    }
    return result;
  }
  
  public int size() {
    return super.size();
  }
  
  /**
   * Clones each element into a new Vector and keeps the readOnly flag, so the copy holds new Proxy
   * objects rather than this list's ones.
   */
  public Object clone() throws CloneNotSupportedException {
    Vector v = new Vector();
    for (int i = 0; i < this.size(); i++) {
      v.add(((Proxy) this.get(i)).clone());
    }
    return new ProxyList(v, readOnly);
  }
  
}
