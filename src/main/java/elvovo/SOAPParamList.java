/*
 * List of SOAPParam wrappers built on ListBase. wrap and unwrap convert between the wrapper and
 * the raw SoapParameter and pass through objects that already have the target type. addAll and
 * clone copy elements by cloning them, so added or copied parameters normally become separate
 * objects.
 */
package elvovo;

import EvnoTo.ListBase;
import EvnoTo.SoapParameter;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/* Implementation of a List<SOAPParam> Wrapper class. */
public final class SOAPParamList extends ListBase implements Cloneable {
    /* Constructor from List<Object> parameter. */
    public SOAPParamList(List data, boolean IsReadOnly) {
        super(data, IsReadOnly);
    }

    /**
     * Objects that are not already SOAPParam are cast to SoapParameter and wrapped; any other type
     * throws ClassCastException.
     */
    public Object wrap(Object o) {
        return (o instanceof SOAPParam) ? o : new SOAPParam((SoapParameter) o);
    }

    /**
     * Returns the wrapper's public param field, the same object the wrapper edits.
     */
    public Object unwrap(Object o) {
        return (o instanceof SoapParameter) ? o : ((SOAPParam) o).param;
    }

    /* Returns the SOAPParam item at the specified index. */
    public SOAPParam item(int idx) {
        return (SOAPParam)get(idx);
    }

    public boolean addAll(Collection c) {
        return addAll(size(), c);
    }

    /**
     * Inserts consecutively from index: with index 0 and three items, they end up at 0, 1 and 2.
     * Returns false only for an empty collection. A non-SOAPParam element throws
     * ClassCastException after earlier items are already added.
     */
    public boolean addAll(int index, Collection c) {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        }

        boolean retval = false;
        Iterator it = c.iterator();
        while (it.hasNext())
        {
            retval = true;
            SOAPParam item = (SOAPParam)it.next();
            try {
                add(index++, item.clone());
            } catch (CloneNotSupportedException e) {
                // Falls back to storing the caller's own object when cloning is refused.
                add(index++, item);
            }
        }

        return retval;
    }

    public int size() {
        return super.size();
    }

    /* Creates a copy of this SOAPParamList object. */
    public Object clone() throws CloneNotSupportedException {
        // Clones each element into a new Vector and keeps readOnly, so the copy is just as
        // restricted but shares no items with this list.
        Vector newList = new Vector();
        for (int i = 0; i < size(); i++) {
            newList.add( ((SOAPParam) get(i)).clone() );
        }
        return new SOAPParamList(newList, readOnly);
    }
}
