/*
 * Presents a list of EmailAddress values as MessageRecipient wrappers: decorate wraps a raw
 * address and undecorate returns the wrapped one, passing already converted elements through.
 * addAll inserts clones of MessageRecipient elements at consecutive positions, and clone builds a
 * new list of cloned recipients with the same readOnly flag.
 */
package teltetix;

import MiteRex.ConvertingList;
import MiteRex.EmailAddress;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Wraps a list, decorating elements in keeping with the
 * other TelteTix Java classes.
 */
final public class MessageRecipientList extends ConvertingList
implements Cloneable
{
  public MessageRecipientList(List list, boolean readOnly)
  {
    super(list, readOnly);
  }

  public Object decorate(Object o)
  {
    if (o instanceof MessageRecipient)
      return o;
    return new MessageRecipient((EmailAddress)o);
  }

  public Object undecorate(Object o)
  {
    if (o instanceof EmailAddress)
      return o;
    return ((MessageRecipient)o).recipient;
  }

  public MessageRecipient item(int idx)
  {
    return (MessageRecipient)get(idx);
  }

  public boolean addAll(Collection c)
  {
    return addAll(size(), c);
  }

  public boolean addAll(int idx, Collection c)
  {
    if (readOnly)
    {
      throw new UnsupportedOperationException(
        "Operation prohibited: list is read-only.");
    }

    // changed becomes true as soon as c has one element, so an empty collection returns false and
    // adds nothing.
    boolean changed = false;
    Iterator i = c.iterator();
    if (i.hasNext())
    {
      changed = true;
    }
    while (i.hasNext())
    {
      MessageRecipient item = (MessageRecipient)i.next();
      try
      {
        // Inserting at idx and then incrementing keeps the collection's order, for example three
        // recipients added at 0 land at 0, 1 and 2; a non-MessageRecipient element fails the cast
        // above with ClassCastException.
        add(idx++, item.clone());
      }
      catch (CloneNotSupportedException ex)
      {
        add(idx++, item);
      }
    }
    return changed;
  }

  public int size()
  {
    return super.size();
  }

  public Object clone() throws CloneNotSupportedException
  {
    Vector v = new Vector();
    for (int i = 0; i < size(); ++i)
    {
      v.add(((MessageRecipient)get(i)).clone());
    }
    // The new list is backed by a fresh Vector, not by the list this one wraps.
    return new MessageRecipientList(v, readOnly);
  }
}
