package MiteRex;

import java.util.Collection;

/**
   ***********************************************************
    Thin wrapper around the <code>values</code> element of
    a map.  Takes a <code>TransformingMap</code> as an owner
    and thus any transformation defined by the
    <code>transformIn</code> and <code>transformOut</code>
    methods of the <code>TransformingMap</code> class are
    applied when decorating and undecorating.
 
    @see TransformedCollection
    @see TransformingMap
 
   ***********************************************************
*/
public class TransformingValues extends TransformedCollection {

   private final TransformingMap owner;

   public TransformingValues(TransformingMap owner, Collection inVals, boolean readOnly) {
      super(inVals, readOnly);
      this.owner = owner;
   }

   /**
    * Uses the owner's transformOut, so values read through this view match what the map's get
    * returns. undecorate turns outer values back for the inner collection.
    */
   public Object decorate(Object inner) {
      return owner.transformOut(inner);
   }

   public Object undecorate(Object outer) {
      return owner.transformIn(outer);
   }
}
