package EvnoTo;

import java.util.Collection;

/**
 * Values view that hands element conversion to the owning map and passes its read-only flag to
 * CollectionDecorator.
 */
public class TransformingValueCollection extends CollectionDecorator
{
  private final TransformingMap owner;

  public TransformingValueCollection(TransformingMap outer, Collection decoree, boolean readOnly) {
    super(decoree, readOnly);
    owner = outer;
  }

  public Object decodeElement(Object obj)
  {
    return owner.decodeElement(obj);
  }

  public Object encodeElement(Object obj)
  {
    return owner.encodeElement(obj);
  }
}
