/*
 * Wraps a library LdapReference and exposes only its url field, read straight from the delegate.
 * clone copies the delegate, while the second constructor shares the one it is given.
 */
package elvovo;

import EvnoTo.LdapReference;

public class LDAPReference
        implements Cloneable
{

    public LdapReference delegate = null;

    public LDAPReference()
    {
        delegate = new LdapReference();
    }

    public LDAPReference(LdapReference delegate)
    {
        this.delegate = delegate;
    }

    /**
     * The Referred Server.
     */
    public String getURL()
    {
        return delegate.url;
    }

    public Object clone() throws CloneNotSupportedException
    {
        return new LDAPReference((LdapReference) delegate.clone());
    }

}
