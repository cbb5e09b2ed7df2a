/*
 * List of Firewall objects. wrap turns a FirewallSettings into a Firewall, and unwrap returns a
 * Firewall's delegate; each passes through a value that is already of the target type. Bulk
 * insertion and clone copy the elements rather than sharing them.
 */
package elvovo;

import EvnoTo.FirewallSettings;
import EvnoTo.ListBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class FirewallList extends ListBase implements Cloneable {

	public FirewallList(List list, boolean readonly) {
		super(list, readonly);
	}

	public Object wrap(Object raw) {
		if (raw instanceof Firewall) {
			return raw;
		} else {
			return new Firewall((FirewallSettings) raw);
		}
	}

	public Object unwrap(Object element) {
		if (element instanceof FirewallSettings) {
			return element;
		} else {
			return ((Firewall) element).delegate;
		}
	}

	public Firewall item(int index) {
		return (Firewall) get(index);
	}


	public boolean addAll(Collection es) {
		return addAll(size(), es);
	}

	/**
	 * Inserts a clone of each element at consecutive positions starting at index; for example,
	 * index 2 with [a, b] puts a's clone at 2 and b's at 3. An element whose clone fails is added
	 * as it is. Returns true only if es is non-empty. An element that is not a Firewall causes a
	 * ClassCastException.
	 */
	public boolean addAll(int index, Collection es) {
		if (readOnly) {
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		}
		boolean any = false;
		Iterator iter = es.iterator();
		if (iter.hasNext()) {
			any = true;
		}
		int i = index;
		while (iter.hasNext()) {
			Firewall item = (Firewall) iter.next();
			try {
				add(i++, item.clone());
			} catch (CloneNotSupportedException ex) {
				add(i++, item);
			}
		}
		return any;
	}

	public int size() {
		return super.size();
	}

	/**
	 * Deep copy: each Firewall is cloned into a new Vector, and the read-only flag carries over to
	 * the copy.
	 */
	public Object clone() throws CloneNotSupportedException {
		Vector v = new Vector();
		for (int i = 0; i < size(); i++) {
			v.add(((Firewall) get(i)).clone());
		}
		return new FirewallList(v, readOnly);
	}
}
