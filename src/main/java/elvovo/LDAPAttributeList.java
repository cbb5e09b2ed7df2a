/*
 * Presents a ListBase over LdapAttribute objects as a list of LDAPAttribute wrappers. wrap and
 * unwrap convert between the two forms and pass through items already in the target form. Bulk
 * adds and clone insert copies wherever cloning succeeds.
 */
package elvovo;

import EvnoTo.ListBase;
import EvnoTo.LdapAttribute;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/* This class is a view over a list of LdapAttribute objects. It exposes
   the library objects as LDAPAttribute wrappers. */

public final class LDAPAttributeList
        extends ListBase
        implements Cloneable
{
    public LDAPAttributeList(List backingStore, boolean readOnly)
    {
        super(backingStore, readOnly);
    }

    @Override
    public Object wrap(Object item)
    {
        if (item instanceof LDAPAttribute)
            return item;
        else
            return new LDAPAttribute((LdapAttribute) item);
    }

    @Override
    public Object unwrap(Object item)
    {
        if (item instanceof LdapAttribute)
            return item;
        else
            return ((LDAPAttribute) item).delegate;
    }

    public LDAPAttribute item(int index)
    {
        return (LDAPAttribute) this.get(index);
    }

    @Override
    public boolean addAll(Collection c)
    {
        // Appends by inserting at the current size.
        return addAll(this.size(), c);
    }

    /*
     * Adds clones of the given attributes at the given position.
     */
    @Override
    public boolean addAll(int index, Collection c)
    {
        // The read-only check comes first, so even an empty collection throws on a read-only list.
        if (readOnly == true)
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

        boolean modified = false;
        Iterator e = c.iterator();
        if (e.hasNext())
            modified = true;

        while (e.hasNext())
        {
            LDAPAttribute arg = (LDAPAttribute) e.next();
            try
            {
                Object copy = arg.clone();
                // Post-increment keeps input order: index 2 with [a, b] puts a copy of a at 2 and
                // a copy of b at 3. Every element must be an LDAPAttribute, or the cast throws
                // ClassCastException.
                add(index++, copy);
            }
            catch (CloneNotSupportedException exc)
            {
                add(index++, arg);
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
            vector.add(((LDAPAttribute) this.get(i)).clone());
        // The clone is backed by a new Vector of cloned wrappers and keeps this list's read-only
        // flag.
        return new LDAPAttributeList(vector, this.readOnly);
    }
}
