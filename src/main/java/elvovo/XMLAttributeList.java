/*
 * List of XMLAttribute wrappers on top of ListBase. wrap and unwrap convert between wrappers and
 * XmlAttribute records, and pass through input already in the target form.
 */
package elvovo;

import EvnoTo.ListBase;
import EvnoTo.XmlAttribute;

public final class XMLAttributeList extends ListBase implements Cloneable {

	public XMLAttributeList(java.util.List original, boolean encode) {
		super(original, encode);
	}

	// Converts an internal attribute to its public wrapper.
	public Object wrap(Object input) {
		if(input instanceof XMLAttribute)
			return input;

		return new XMLAttribute((XmlAttribute) input);
	}

	// Converts a public wrapper back to the internal attribute.
	public Object unwrap(Object input) {
		if(input instanceof XmlAttribute)
			return input;

		return ((XMLAttribute) input).data;
	}


	public XMLAttribute item(int index) {
		return (XMLAttribute) get(index);
	}

	public boolean addAll(java.util.Collection c) {
		return addAll(size(), c);
	}

	/**
	 * Throws when the list is read-only. Returns true exactly when c has at least one element.
	 * Each item is cast to XMLAttribute, so any other type throws ClassCastException. Each item is
	 * inserted as a clone, or as itself if cloning fails. Positions rise with each insert, so
	 * order is kept: addAll(2, [a, b]) puts a's clone at index 2 and b's at 3.
	 */
	public boolean addAll(int index, java.util.Collection c) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		boolean retval = false;

		java.util.Iterator i = c.iterator();

		if (i.hasNext())
			retval = true;

		while (i.hasNext()) {
			XMLAttribute item = (XMLAttribute) i.next();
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
			v.add(((XMLAttribute) get(i)).clone());

		return new XMLAttributeList(v, readOnly);
	}
}
