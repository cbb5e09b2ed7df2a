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

  public Object decodeElement(Object obj)
  {
    return owner.decodeElement(obj);
  }

  public Object encodeElement(Object obj)
  {
    return owner.encodeElement(obj);
  }
}
