/*
 * Values view of a TransformingMap that hands element conversion to the owning map and its
 * read-only flag to CollectionDecorator.
 */
package EvnoTo;

import java.util.Collection;

public class TransformingValueCollection extends CollectionDecorator
{
  private final TransformingMap owner;

  public TransformingValueCollection(TransformingMap outer, Collection decoree, boolean readOnly) {
    super(decoree, readOnly);
    owner = outer;
  }

  public Object decodeElement(Object element)
  {
    // Calls decodeElement directly, not decodeValue, so null elements reach the owner.
    return owner.decodeElement(element);
  }

  public Object encodeElement(Object element)
  {
    return owner.encodeElement(element);
  }
}
