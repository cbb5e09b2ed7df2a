/*
 * MessageRecipient list over EvnoTo.ListBase. wrap builds a MessageRecipient around a stored
 * Recipient, and unwrap returns the wrapped Recipient. An argument already of the target type
 * passes through unchanged.
 */
package elvovo;

public final class MessageRecipientList extends EvnoTo.ListBase implements Cloneable {
	public Object wrap(Object toWrap) {
		if (toWrap instanceof elvovo.MessageRecipient)
			return toWrap;

		return new MessageRecipient((EvnoTo.Recipient) toWrap);
	}

	public Object unwrap(Object toUnWrap) {
		if (toUnWrap instanceof EvnoTo.Recipient)
			return toUnWrap;

		return ((elvovo.MessageRecipient) toUnWrap).recipient;
	}

	public MessageRecipientList(java.util.List toWrap, boolean readOnly) {
		super(toWrap, readOnly);
	}

	public MessageRecipient item(int index) {
		return (MessageRecipient) get(index);
	}

	public boolean addAll(java.util.Collection newList) {
		return addAll(size(), newList);
	}

	/**
	 * Returns true for any non-empty newList, decided before insertion. Elements are added
	 * consecutively from index, and clones are preferred. A non-MessageRecipient element throws
	 * ClassCastException, leaving the earlier ones already added.
	 */
	public boolean addAll(int index, java.util.Collection newList) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

		java.util.Iterator iter = newList.iterator();
		boolean changed = false;

		if (iter.hasNext())
			changed = true;

		while (iter.hasNext()) {
			MessageRecipient item = (MessageRecipient) iter.next();
			try {
				add(index++, item.clone());
			}
			catch (CloneNotSupportedException e) {
				add(index++, item);
			}
		}

		return changed;
	}

	public int size() {
		return super.size();
	}

	/**
	 * The copy holds clones of each element and keeps the readOnly flag.
	 */
	public Object clone() throws CloneNotSupportedException {
		java.util.Vector tempVector = new java.util.Vector();

		for (int i = 0; i < size(); ++i)
			tempVector.add(((MessageRecipient) get(i)).clone());

		return new MessageRecipientList(tempVector, readOnly);
	}

}
