/*
 * List of XMPPBuddy wrappers on top of ListBase. wrap and unwrap convert between wrappers and
 * Presence records, and pass through input already in the target form.
 */
package elvovo;

import EvnoTo.ListBase;
import EvnoTo.Presence;

public final class XMPPBuddyList extends ListBase implements Cloneable {

	public XMPPBuddyList(java.util.List original, boolean encode) {
		super(original, encode);
	}

	// Converts an internal buddy record to its public wrapper.
	public Object wrap(Object input) {
		if(input instanceof XMPPBuddy)
			return input;

		return new XMPPBuddy((Presence) input);
	}

	// Converts a public wrapper back to the internal buddy record.
	public Object unwrap(Object input) {
		if(input instanceof Presence)
			return input;

		return ((XMPPBuddy) input).data;
	}


	public XMPPBuddy item(int index) {
		return (XMPPBuddy) get(index);
	}

	public boolean addAll(java.util.Collection c) {
		return addAll(size(), c);
	}

	/**
	 * Throws when the list is read-only. Returns true exactly when c is non-empty. Items must be
	 * XMPPBuddy or a ClassCastException is thrown. Each item is inserted as a clone, or as itself
	 * if cloning fails, at consecutive positions starting from index, so order is kept.
	 */
	public boolean addAll(int index, java.util.Collection c) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		boolean retval = false;

		java.util.Iterator i = c.iterator();

		if (i.hasNext())
			retval = true;

		while (i.hasNext()) {
			XMPPBuddy item = (XMPPBuddy) i.next();
			try {
				add(index++, item.clone());

			} catch (CloneNotSupportedException ex) {
				add(index++, item);

			}
		}

		return retval;
	}

	public int size() {
		return super.size();
	}

	/**
	 * Clones every element into a Vector and passes readOnly as the second constructor argument,
	 * so the copy keeps that flag.
	 */
	public Object clone() throws CloneNotSupportedException {
		java.util.Vector v = new java.util.Vector();

		for (int i = 0; i < size(); i++)
			v.add(((XMPPBuddy) get(i)).clone());

		return new XMPPBuddyList(v, readOnly);
	}
}
