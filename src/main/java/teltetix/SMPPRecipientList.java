/*
 * Presents a list of HddsEs1Message objects as SMPPRecipient objects. decorate wraps a stored
 * message and undecorate unwraps a recipient, and each passes through a value that already has the
 * target type. addAll and clone copy each recipient through SMPPRecipient.clone, so entries are
 * normally copies rather than shared objects.
 */
package teltetix;

import MiteRex.ConvertingList;
import MiteRex.HddsEs1Message;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class SMPPRecipientList extends ConvertingList implements Cloneable {

	public SMPPRecipientList(List delegates, boolean readOnly) {
		super(delegates, readOnly);
	}

	public Object decorate(Object delegate) {
		return (delegate instanceof SMPPRecipient) ? delegate : new SMPPRecipient((HddsEs1Message)delegate);
	}

	public Object undecorate(Object decorated) {
		return (decorated instanceof HddsEs1Message) ? decorated : ((SMPPRecipient)decorated).delegate;
	}

	public SMPPRecipient item(int index) {
		return (SMPPRecipient)this.get(index);
	}

	public boolean addAll(Collection c) {
		return addAll(size(), c);
	}

	/**
	 * Inserts at consecutive positions starting from index, so c keeps its order. Each element of
	 * c must be an SMPPRecipient, or the cast throws ClassCastException, and changed is true
	 * whenever c is non-empty.
	 */
	public boolean addAll(int index, Collection c) {
		if (this.readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		Iterator it = c.iterator();
		boolean changed = false;
		if (it.hasNext())
			changed = true;
		while (it.hasNext()) {
			SMPPRecipient item = (SMPPRecipient)it.next();
			try {
				this.add(index++, item.clone());
			} catch (CloneNotSupportedException e) {
				this.add(index++, item);
			}
		}
		return changed;
	}

	public int size() {
		return super.size();
	}

	public Object clone() throws CloneNotSupportedException {
		List c = new Vector();
		for (int i=0; i<this.size(); i++ )
			c.add(((SMPPRecipient)this.get(i)).clone());
		return new SMPPRecipientList(c, readOnly);
	}

}
