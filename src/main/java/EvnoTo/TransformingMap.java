/*
 * Map adapter over a backing map that stores values in encoded form and hands them out decoded,
 * leaving keys unchanged. Subclasses define the conversion through decodeElement and
 * encodeElement, and decodeValue and encodeValue wrap them so that null stays null. When the
 * read-only flag is set, the mutating methods throw UnsupportedOperationException and the flag is
 * passed on to the entry and value views.
 */
package EvnoTo;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class TransformingMap
  implements Map
{
  private Map backingMap = null;
  /**
   * Holds the constructor's readOnly argument; when true it blocks clear, put, putAll and remove.
   */
  public boolean encode = false;

  public TransformingMap(Map backingMap, boolean readOnly)
  {
    this.backingMap = backingMap;
    this.encode = readOnly;
  }

  public abstract Object decodeElement(Object element);

  public abstract Object encodeElement(Object element);

  public final Object decodeValue(Object value) {
    return value == null ? null : decodeElement(value);
  }

  public final Object encodeValue(Object value) {
    return value == null ? null : encodeElement(value);
  }

  public void clear() {
    if(encode)
    {
      throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
    }

    backingMap.clear();
  }

  public boolean containsKey(Object key)
  {
    return backingMap.containsKey(key);
  }

  public boolean containsValue(Object value)
  {
    // The probe is encoded first because the backing map holds encoded values.
    return backingMap.containsValue(encodeValue(value));
  }

  public Set entrySet()
  {
    return new TransformingEntrySet(this, backingMap.entrySet(), encode);
  }

  public Object get(Object key)
  {
    return decodeValue(backingMap.get(key));
  }

  public boolean isEmpty()
  {
    return backingMap.isEmpty();
  }

  public Set keySet()
  {
    // Keys are not transformed, so the backing key set is returned, wrapped unmodifiable when read-only.
    return encode ? Collections.unmodifiableSet(backingMap.keySet()) : backingMap.keySet();
  }

  public Object put(Object key, Object value)
  {
    if(encode)
    {
      throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
    }

    // The previous value comes back decoded, or null if the key was absent or mapped to null.
    return decodeValue(backingMap.put(key, encodeValue(value)));
  }

  public void putAll(Map map)
  {
    if(encode)
    {
      throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
    }

    for(Iterator i = map.keySet().iterator(); i.hasNext(); )
    {
      Object key = i.next();
      // Going through put encodes each value and keeps the read-only check in one place.
      put(key, map.get(key));
    }
  }

  public Object remove(Object key)
  {
    if(encode)
    {
      throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
    }

    return decodeValue(backingMap.remove(key));
  }

  public int size()
  {
    return backingMap.size();
  }

  public Collection values()
  {
    // The view converts values through this map's decodeElement and encodeElement.
    return new TransformingValueCollection(this, backingMap.values(), encode);
  }
}
