package MiteRex;

import java.util.Set;

/**
   ***********************************************************
    A thin wrapper around the entry set of a
    <code>TransformingMap</code>. Elements pass through the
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
    * Elements here are the inner map's entries, so the owner's transformOut receives whole
    * Map.Entry objects, not bare values.
    */
   public Object decorate(Object inner) {
      return owner.transformOut(inner);
   }

   public Object undecorate(Object outer) {
      return owner.transformIn(outer);
   }

}
