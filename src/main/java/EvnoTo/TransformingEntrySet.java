package EvnoTo;

import java.util.Set;

/**
 * Entry set view that hands element conversion to the owning map and passes its read-only flag to
 * SetDecorator.
 */
public class TransformingEntrySet extends SetDecorator {
  private final TransformingMap owner;

  public TransformingEntrySet(TransformingMap outer, Set decoree, boolean readOnly) {
    super(decoree, readOnly);
    owner = outer;
  }

  public Object decodeElement(Object element)
  {
    return owner.decodeElement(element);
  }

  public Object encodeElement(Object element)
  {
    return owner.encodeElement(element);
  }
}
