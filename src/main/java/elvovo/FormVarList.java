/*
 * List of FormVar objects. wrap turns an EvnoTo.FormVar into the elvovo FormVar, and unwrap
 * returns its delegate; each passes through a value that is already of the target type. Bulk
 * insertion and clone copy the elements rather than sharing them.
 */
package elvovo;

import EvnoTo.ListBase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class FormVarList extends ListBase implements Cloneable {

	public FormVarList(List list, boolean readonly) {
		super(list, readonly);
	}

	public Object wrap(Object raw) {
		if (raw instanceof FormVar) {
			return raw;
		} else {
			return new FormVar((EvnoTo.FormVar) raw);
		}
	}

	public Object unwrap(Object element) {
		if (element instanceof EvnoTo.FormVar) {
			return element;
		} else {
			return ((FormVar) element).delegate;
		}
	}

	public FormVar item(int index) {
		return (FormVar) get(index);
	}


	public boolean addAll(Collection es) {
		return addAll(size(), es);
	}

	/**
	 * Inserts a clone of each element at consecutive positions from index; for example, index 0
	 * with [x, y] puts x's clone at 0 and y's at 1. An element whose clone fails is added as it
	 * is. Returns true only if es is non-empty. A non-FormVar element causes a ClassCastException.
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
			FormVar item = (FormVar) iter.next();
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
	 * Deep copy: each FormVar is cloned into a new Vector, and the read-only flag carries over to
	 * the copy.
	 */
	public Object clone() throws CloneNotSupportedException {
		Vector v = new Vector();
		for (int i = 0; i < size(); i++) {
			v.add(((FormVar) get(i)).clone());
		}
		return new FormVarList(v, readOnly);
	}
}
