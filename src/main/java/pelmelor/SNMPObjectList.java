/*
 * List that hands out SnmpValue elements wrapped as SNMPObject. wrap and unwrap convert between
 * the two forms. Bulk insertion and clone copy each element through SNMPObject.clone, so the lists
 * do not share wrappers with their sources.
 */
package pelmelor;

import EvdeRia.WrappedList;
import EvdeRia.SnmpValue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class SNMPObjectList extends WrappedList implements Cloneable {
	public SNMPObjectList(List _l, boolean _b)
	{
		super(_l, _b);
	}

	/**
	 * An SNMPObject passes through unchanged; anything else must be an SnmpValue, or the cast
	 * fails with ClassCastException.
	 */
	public Object wrap(Object o) {
    if (o instanceof SNMPObject)
      return o;
    return new SNMPObject((SnmpValue)o);
  }

  public Object unwrap(Object o) {
    if (o instanceof SnmpValue)
      return o;
    return ((SNMPObject)o).snmpObject;
  }

  public SNMPObject item(int index) {
    return (SNMPObject)get(index);
  }

  public boolean addAll(Collection c) {
    return addAll(size(), c);
  }

  /**
   * Each element of c must be an SNMPObject. Its clone is inserted at consecutive positions from
   * i, falling back to the original object if cloning fails. Example: inserting two items at 3
   * places them at 3 and 4.
   */
  public boolean addAll(int i, Collection c) {
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

    boolean _bl = false;
    Iterator _it = c.iterator();
    // The result is decided before the loop: true exactly when c had at least one element.
    if (_it.hasNext()) _bl = true;
    while (_it.hasNext()) {
      SNMPObject _o = (SNMPObject)_it.next();
      try { Object _c = _o.clone(); add(i++, _c); }
      catch (CloneNotSupportedException _e) {
        add(i++, _o);
      }
    }

    return _bl;
  }

  public int size() { return super.size(); }

  public Object clone() throws CloneNotSupportedException {
    // Builds a new backing Vector of cloned wrappers and keeps the same readOnly flag.
    Vector _v = new Vector();
    for (int i = 0; i < size(); ++i)
      _v.add((((SNMPObject)this.get(i))).clone());

    return new SNMPObjectList(_v, readOnly);
  }
}
