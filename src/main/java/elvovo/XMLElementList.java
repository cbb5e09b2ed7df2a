/*
 * List of XMLElement wrappers on top of ListBase. wrap and unwrap convert between wrappers and
 * ElementData records, and pass through input already in the target form.
 */
package elvovo;

import EvnoTo.ElementData;
import EvnoTo.ListBase;

public final class XMLElementList extends ListBase implements Cloneable {

	public XMLElementList(java.util.List original, boolean encode) {
		super(original, encode);
	}

	// Converts an internal element to its public wrapper.
	public Object wrap(Object input) {
		if(input instanceof XMLElement)
			return input;

		return new XMLElement((ElementData) input);
	}

	// Converts a public wrapper back to the internal element.
	public Object unwrap(Object input) {
		if(input instanceof ElementData)
			return input;

		return ((XMLElement) input).data;
	}


	public XMLElement item(int index) {
		return (XMLElement) get(index);
	}

	public boolean addAll(java.util.Collection c) {
		return addAll(size(), c);
	}

	/**
	 * Throws when the list is read-only. Returns true exactly when c is non-empty. Items must be
	 * XMLElement or a ClassCastException is thrown. Each item is inserted as a clone, or as itself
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
			XMLElement item = (XMLElement) i.next();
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
			v.add(((XMLElement) get(i)).clone());

		return new XMLElementList(v, readOnly);
	}
}
