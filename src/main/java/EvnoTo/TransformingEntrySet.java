package EvnoTo;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * Entry set view that shows each entry with its key and its value converted by the owning map, and
 * passes its read-only flag to SetDecorator.
 */
public class TransformingEntrySet extends SetDecorator {
  private final TransformingMap owner;

  public TransformingEntrySet(TransformingMap outer, Set decoree, boolean readOnly) {
    super(decoree, readOnly);
    owner = outer;
  }

  public Object decodeElement(Object element)
  {
    Map.Entry entry = (Map.Entry) element;
    return new AbstractMap.SimpleImmutableEntry(entry.getKey(), owner.decodeValue(entry.getValue()));
  }

  public Object encodeElement(Object element)
  {
    Map.Entry entry = (Map.Entry) element;
    return new AbstractMap.SimpleImmutableEntry(entry.getKey(), owner.encodeValue(entry.getValue()));
  }
}
