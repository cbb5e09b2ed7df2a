package MiteRex;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
   ***********************************************************
    A thin wrapper around the entry set of a
    <code>TransformingMap</code>. Entry values pass through the
    owner's <code>transformOut</code> and
    <code>transformIn</code> methods.
 
    @see SetWrapper
    @see TransformingMap
 
   ***********************************************************
*/
public class TransformingEntrySet extends SetWrapper {

   private final TransformingMap owner;

   public TransformingEntrySet(TransformingMap owner, Set entries, boolean readOnly) {
      super(entries, readOnly);
      this.owner = owner;
   }

   /**
    * Elements here are the inner map's entries: each is shown as a read-only entry with the same
    * key and its value passed through the owner's transformOut (transformIn on the way back).
    */
   public Object decorate(Object inner) {
      Map.Entry entry = (Map.Entry) inner;
      return new AbstractMap.SimpleImmutableEntry(entry.getKey(), owner.toOuter(entry.getValue()));
   }

   public Object undecorate(Object outer) {
      Map.Entry entry = (Map.Entry) outer;
      return new AbstractMap.SimpleImmutableEntry(entry.getKey(), owner.toInner(entry.getValue()));
   }

}
