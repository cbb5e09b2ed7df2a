/*
 * List of Firewall objects kept over a base list of Endpoint objects: decorate wraps endpoints as
 * Firewall, undecorate unwraps them, and addAll and clone copy each element.
 */
package teltetix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class FirewallList extends MiteRex.ConvertingList implements Cloneable {

  public FirewallList(List base, boolean readOnly) {
    super(base, readOnly);
  }

  /**
   * Already wrapped objects pass through unchanged; anything else must be an Endpoint, or the cast
   * throws ClassCastException.
   */
  public Object decorate(Object delegate) {
    if (delegate instanceof Firewall) return delegate;
    return new Firewall((MiteRex.Endpoint) delegate);
  }
  
  public Object undecorate(Object decorated) {
    if (decorated instanceof MiteRex.Endpoint) return decorated;
    return ((Firewall) decorated).delegate;
  }

  public Firewall item(int index) {
    return (Firewall) get(index);
  }


  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }

  /**
   * Inserts clones in iteration order at consecutive positions, so index 2 with two items puts
   * them at 2 and 3; returns true only if c had elements.
   */
  public boolean addAll(int index, Collection c) {
    if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    boolean result = false;
    for (Iterator it = c.iterator(); it.hasNext(); ) {
      if (!result) result = true;
      Firewall item = (Firewall) it.next();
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
    // Copies each element's clone into a fresh Vector and keeps the read-only flag.
    Vector base = new Vector();
    for (int i = 0; i < size(); i++) base.add(((Firewall) get(i)).clone());
    return new FirewallList(base, readOnly);
  }


}
