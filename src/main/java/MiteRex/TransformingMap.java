package MiteRex;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
   ***********************************************************
    Abstract transforming map that accepts an arbitrary
    inner map and presents an "outer" view in which all
    values have been transformed via the <code> transformOut()
    </code> method. Values written through this map are
    converted with <code>transformIn()</code> before they
    reach the inner map.
   .
   @see Map
   @see TransformingEntrySet
   @see TransformedCollection
 
   ***********************************************************
*/
public abstract class TransformingMap implements Map {

   /**
    * Holds values in inner form. Keys are never transformed.
    */
   private Map inner = null;
   public boolean readOnly = false;

   /**
      ********************************************************
       Instantiate this map with the given inner map.
 
       @param inner The inner map
       @param readOnly Should this object be read-only?

      ********************************************************
   */
   public TransformingMap(Map inner, boolean readOnly) {
      this.inner = inner;
      this.readOnly = readOnly;
   }


   /**
      ********************************************************
       Transform an inner value to the outer;
       implement this method in a subclass.
 
       @return Transformed value

      ********************************************************
   */
   public abstract Object transformOut(Object val);

   /**
      ********************************************************
       Transform an outer value to the inner;
       implement this method in a subclass.
 
       @return Transformed value

      ********************************************************
   */
   public abstract Object transformIn(Object val);

   /**
    * Null passes through unchanged, so transformOut and transformIn never receive null. A missing
    * key still reads as null.
    */
   public final Object toOuter(Object value) {
      return (value == null ? null : transformOut(value));
   }

   public final Object toInner(Object value) {
      return (value == null ? null : transformIn(value));
   }

   /**
      ********************************************************
       Clear the contents of the map, unless it is read-only.
 
      ********************************************************
   */
   public void clear() {
      if (readOnly) throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
      inner.clear();
   }

   /**
      ********************************************************
       Can the supplied key be found in the map?
 
       @param key The key to find in the map
       @return true if the key is present
 
      ********************************************************
   */
   public boolean containsKey(Object key) {
      // Keys are not transformed, so the lookup goes straight to the inner map.
      return inner.containsKey(key);
   }

   /**
      ********************************************************
       Can the supplied value be found in the map?
 
       @param value The value to find in the map
       @return true if the value is present
 
      ********************************************************
   */
   public boolean containsValue(Object value) {
      // The value is converted to inner form before comparing. Equal outer values must map to
      // equal inner values to be found.
      return inner.containsValue(toInner(value));
   }

   /**
      ********************************************************
       Return a set view of the entries in the map,
       where <i>outer</i> values have been transformed via
       the <code>transformOut()</code> method.
 
       @return The set of entries
 
      ********************************************************
   */
   public Set entrySet() {
      // The view shares this map's read-only flag and transformations.
      return new TransformingEntrySet(this, inner.entrySet(), readOnly);
   }

   /**
      ********************************************************
       Get an object by key from the map.  The result is
       transformed before being returned
 
       @param key The key to search with
       @return The corresponding object
 
      ********************************************************
   */
   public Object get(Object key) {
      return toOuter(inner.get(key));
   }

   /**
      ********************************************************
       Is the map empty?
 
       @return true if the map has no entries
 
      ********************************************************
   */
   public boolean isEmpty() {
      return inner.isEmpty();
   }

   /**
      ********************************************************
       Return a set view of the keys in the map.
 
       @return The set of keys
 
      ********************************************************
   */
   public Set keySet() {
      // Keys are never transformed; a read-only map returns an unmodifiable view.
      if (readOnly) return Collections.unmodifiableSet(inner.keySet());
      return inner.keySet();
   }

   /**
      ********************************************************
       Put a new object in the map with the corresponding key.<p><br>
       The value for which there already exists a mapping will be
       returned.
 
       @return The value previously bound to the given key
 
      ********************************************************
   */
   public Object put(Object key, Object val) {
      // The read-only check comes before any change to the inner map.
      if (readOnly) throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
      // Stores the inner form and returns the previous value in outer form, or null if there was
      // none.
      return toOuter(inner.put(key, toInner(val)));
   }

   /**
      ********************************************************
       Put the contents of the given map into the
       <i>inner</i> map.
 
       @param newMap A new map of elements
 
      ********************************************************
   */
   public void putAll(Map newMap) {
      // Checked before the loop, so a read-only map receives none of the entries.
      if (readOnly) throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
      for (Iterator i = newMap.keySet().iterator(); i.hasNext(); ) {
         Object ikey = i.next();
         Object ival = newMap.get(ikey);
         // Each entry goes through put, so every value is transformed.
         put(ikey, ival);
      }
   }

   /**
      ********************************************************
       Remove the mapping associated with the provided key.
       Returns the value, if it exists in the map, with
       <code>transformOut()</code> applied.
 
       @param key The key to remove from the map
       @return The value associated with the key, or null
 
      ********************************************************
   */
   public Object remove(Object key) {
      if (readOnly) throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
      // The removed value is returned in outer form.
      return toOuter(inner.remove(key));
   }

   /**
      ********************************************************
       Return the number of elements in the map.
 
       @return The number of entries in the map
 
      ********************************************************
   */
   public int size() {
      return inner.size();
   }

   /**
      ********************************************************
       Return a view of the values in the map.
       This view is a collection of transformation of the values
       in the inner set of values.
 
       @return The set of values
 
      ********************************************************
   */
   public Collection values() {
      // The view shares this map's read-only flag and transformations.
      return new TransformingValues(this, inner.values(), readOnly);
   }
}
