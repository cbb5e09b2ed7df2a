/*
 * Presents a list of ReportPage objects as SOAPParam objects. decorate wraps a stored page and
 * undecorate unwraps a param, each passing through a value that already has the target type. The
 * readOnly flag blocks addAll, and clone copies each element into a new Vector-backed list with
 * the same flag.
 */
package teltetix;

import MiteRex.ConvertingList;
import MiteRex.ReportPage;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class SOAPParamList extends ConvertingList implements Cloneable {

	public SOAPParamList(List delegates, boolean readOnly) {
		super(delegates, readOnly);
	}

	public Object decorate(Object delegate) {
		return (delegate instanceof SOAPParam) ? delegate : new SOAPParam((ReportPage)delegate);
	}

	public Object undecorate(Object decorated) {
		return (decorated instanceof ReportPage) ? decorated : ((SOAPParam)decorated).delegate;
	}

	public SOAPParam item(int index) {
		return (SOAPParam)this.get(index);
	}

	public boolean addAll(Collection c) {
		return addAll(size(), c);
	}

	/**
	 * Each element of c must be a SOAPParam. A clone of it is inserted where possible, otherwise
	 * the item itself; for example, index 2 with three params fills positions 2, 3 and 4, so c
	 * keeps its order.
	 */
	public boolean addAll(int index, Collection c) {
		if (this.readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		Iterator it = c.iterator();
		boolean changed = false;
		if (it.hasNext())
			changed = true;
		while (it.hasNext()) {
			SOAPParam item = (SOAPParam)it.next();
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
			c.add(((SOAPParam)this.get(i)).clone());
		return new SOAPParamList(c, readOnly);
	}

}
