/*
 * Presents a list of MiteRex.MessagePart values as teltetix MessagePart wrappers: decorate wraps a
 * raw part and undecorate returns the wrapped one, each passing an already converted element
 * through unchanged. addAll and clone copy elements through MessagePart.clone, and readOnly blocks
 * bulk insertion.
 */
package teltetix;

import MiteRex.ConvertingList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Wraps a list, decorating elements in keeping with the
 * other TelteTix Java classes.
 */
final public class MessagePartList extends ConvertingList
implements Cloneable
{
  public MessagePartList(List list, boolean readOnly)
  {
    super(list, readOnly);
  }

  public Object decorate(Object o)
  {
    if (o instanceof MessagePart)
      return o;
    return new MessagePart((MiteRex.MessagePart)o);
  }

  public Object undecorate(Object o)
  {
    if (o instanceof MiteRex.MessagePart)
      return o;
    return ((MessagePart)o).part;
  }

  public MessagePart item(int idx)
  {
    return (MessagePart)get(idx);
  }

  public boolean addAll(Collection c)
  {
    return addAll(size(), c);
  }

  public boolean addAll(int idx, Collection c)
  {
    // The check comes before the collection is read, so a read-only list throws even when c is
    // empty.
    if (readOnly)
    {
      throw new UnsupportedOperationException(
        "Operation prohibited: list is read-only.");
    }

    boolean changed = false;
    Iterator i = c.iterator();
    if (i.hasNext())
    {
      changed = true;
    }
    while (i.hasNext())
    {
      // Any element that is not a teltetix MessagePart throws ClassCastException here, after
      // earlier elements were already added.
      MessagePart item = (MessagePart)i.next();
      try
      {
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
      v.add(((MessagePart)get(i)).clone());
    }
    // The copy wraps a new Vector of cloned parts rather than the original backing list, and keeps
    // the same readOnly flag.
    return new MessagePartList(v, readOnly);
  }
}
