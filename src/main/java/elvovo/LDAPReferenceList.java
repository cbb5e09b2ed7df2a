/*
 * Applies the same wrapper-list pattern to LdapReference objects. wrap turns library references
 * into LDAPReference wrappers and unwrap hands back their delegates; objects already in the right
 * form pass through unchanged.
 */
package elvovo;

import EvnoTo.ListBase;
import EvnoTo.LdapReference;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/* This class is a view over a list of LdapReference objects. It exposes
   the library objects as LDAPReference wrappers. */

public final class LDAPReferenceList
        extends ListBase
        implements Cloneable
{
    public LDAPReferenceList(List backingStore, boolean readOnly)
    {
        super(backingStore, readOnly);
    }

    @Override
    public Object wrap(Object item)
    {
        if (item instanceof LDAPReference)
            return item;
        else
            return new LDAPReference((LdapReference) item);
    }

    @Override
    public Object unwrap(Object item)
    {
        if (item instanceof LdapReference)
            return item;
        else
            return ((LDAPReference) item).delegate;
    }

    public LDAPReference item(int index)
    {
        return (LDAPReference) this.get(index);
    }

    @Override
    public boolean addAll(Collection c)
    {
        // Appending is an insert at size(), so both overloads share the read-only check and the
        // copying.
        return addAll(this.size(), c);
    }

    /*
     * Adds clones of the given references at the given position.
     */
    @Override
    public boolean addAll(int index, Collection c)
    {
        // Checked before the collection is read, so a read-only list rejects even an empty
        // collection.
        if (readOnly == true)
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

        boolean modified = false;
        Iterator e = c.iterator();
        if (e.hasNext())
            modified = true;

        while (e.hasNext())
        {
            // A non-LDAPReference element throws ClassCastException, and any elements inserted
            // before it remain in the list.
            LDAPReference arg = (LDAPReference) e.next();
            try
            {
                Object copy = arg.clone();
                // A clone is inserted when possible, and the original reference otherwise. With
                // index 0 and [r1, r2], the copies land at 0 and 1, ahead of the existing items.
                add(index++, copy);
            }
            catch (CloneNotSupportedException exc)
            {
                LDAPReference original = arg;
                add(index++, original);
            }
        }
        return modified;
    }

    public int size()
    {
        return super.size();
    }

    public Object clone() throws CloneNotSupportedException
    {
        Vector vector = new Vector();
        for (int i = 0; i < this.size(); ++i)
            vector.add(((LDAPReference) this.get(i)).clone());
        // The new list owns a fresh Vector of cloned references and keeps the read-only setting.
        return new LDAPReferenceList(vector, this.readOnly);
    }
}
