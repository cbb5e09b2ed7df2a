/*
 * Presents a list of MiteRex.LdapReference records as LDAPReference objects: decorate wraps raw
 * records, undecorate returns the wrapped data, and values already of the target type pass through
 * unchanged. A read-only list rejects addAll; clone copies each element into a new list.
 */
package teltetix;

public final class LDAPReferenceList extends MiteRex.ConvertingList implements Cloneable {

	public LDAPReferenceList(java.util.List list, boolean readOnly) {
		super(list, readOnly);
	}

	public Object decorate(Object object) {
		if (object instanceof LDAPReference) {
			return object;
		}

		return new LDAPReference((MiteRex.LdapReference) object);
	}

	public Object undecorate(Object object) {
		if (object instanceof MiteRex.LdapReference) {
			return object;
		}

		return ((teltetix.LDAPReference) object).data;
	}

	public LDAPReference item(int userIndex) {
		return (LDAPReference) get(userIndex);
	}

	public boolean addAll(java.util.Collection collection) {
		return addAll(size(), collection);
	}

	public boolean addAll(int userIndex, java.util.Collection collection) {
		if (readOnly) {
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		}

		// Reports a change whenever the collection is non-empty; each element is cloned if it
		// allows it and inserted at consecutive indexes, so addAll(1, [a, b]) puts copies at 1 and
		// 2.
		boolean modified = false;
		java.util.Iterator iter = collection.iterator();
		if (iter.hasNext()) {
			modified = true;
		}

		while (iter.hasNext()) {
			LDAPReference item = (LDAPReference) iter.next();
			try {
				add(userIndex++, item.clone());
			} catch (CloneNotSupportedException e) {
				add(userIndex++, item);
			}
		}
		return modified;
	}

	public int size() {
		return super.size();
	}

	public Object clone() throws CloneNotSupportedException {
		java.util.Vector v = new java.util.Vector();
		for (int i = 0; i < size(); i++) {
			v.add(((LDAPReference) get(i)).clone());
		}
		return new LDAPReferenceList(v, readOnly);
	}
}
