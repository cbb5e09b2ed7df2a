/*
 * Wraps a library LdapAttribute, reading its fields directly and routing writes through try blocks
 * that turn TelteTixException into ElvoVoException. The wrapper holds no state of its own beyond
 * the delegate, so every getter reflects the delegate's current contents.
 */
package elvovo;

import EvnoTo.TelteTixException;
import EvnoTo.LdapAttribute;

public class LDAPAttribute
        implements Cloneable
{


    /**
     * Values for modOp in modify operations: add is 0, delete is 1 and replace is 2.
     */
    public static final int amoAdd = 0;
    public static final int amoDelete = 1;
    public static final int amoReplace = 2;

    public LdapAttribute delegate = null;

    public LDAPAttribute()
    {
        delegate = new LdapAttribute();
    }

    public LDAPAttribute(String attributeType)
    {
        delegate = new LdapAttribute(attributeType);
    }

    public LDAPAttribute(String attributeType, String value)
    {
        delegate = new LdapAttribute(attributeType, value);
    }

    public LDAPAttribute(String attributeType, String value, int modOp)
    {
        delegate = new LdapAttribute(attributeType, value, modOp);
    }

    /**
     * Shares the given object rather than copying it, so changes made through this wrapper show in
     * that LdapAttribute too.
     */
    public LDAPAttribute(LdapAttribute delegate)
    {
        this.delegate = delegate;
    }

    /**
     * The attribute type (field name).
     */
    public String getAttributeType()
    {
        return delegate.name;
    }

    public void setAttributeType(String attributeType) throws ElvoVoException
    {
        try
        {
            delegate.name = attributeType;
        }
        catch (TelteTixException exc)
        {
            throw new ElvoVoException(exc);
        }
    }

    /**
     * Operation to perform to the value (used in modify operations).
     */
    public int getModOp()
    {
        return delegate.type;
    }

    public void setModOp(int modOp) throws ElvoVoException
    {
        try
        {
            // Goes through the delegate's setter rather than the field. Library errors come back
            // as ElvoVoException.
            delegate.setModOp(modOp);
        }
        catch (TelteTixException exc)
        {
            throw new ElvoVoException(exc);
        }
    }

    /**
     * The value (raw) of the field.
     */
    public byte[] getValue()
    {
        // Returns the delegate's own array, so edits the caller makes to it change the stored
        // value.
        return delegate.value;
    }

    public void setValue(byte[] value) throws ElvoVoException
    {
        try
        {
            // Stores a copy, so later edits to the caller's array do not reach the delegate; a
            // null value is kept as null.
            delegate.value = (value != null) ? value.clone() : null;
        }
        catch (TelteTixException exc)
        {
            throw new ElvoVoException(exc);
        }
    }

    public void setValue(byte[] value, int offset, int length) throws ElvoVoException
    {
        try
        {
            delegate.setValue(value, offset, length);
        }
        catch (TelteTixException exc)
        {
            throw new ElvoVoException(exc);
        }
    }

    public void setValue(String value) throws ElvoVoException
    {
        try
        {
            // Encodes with the platform default charset. A null string throws
            // NullPointerException, which is not converted.
            delegate.value = value.getBytes();
        }
        catch (TelteTixException exc)
        {
            throw new ElvoVoException(exc);
        }
    }

    public Object clone() throws CloneNotSupportedException
    {
        // Clones the delegate and wraps the result, rather than copying this wrapper's reference.
        return new LDAPAttribute((LdapAttribute) delegate.clone());
    }

}
