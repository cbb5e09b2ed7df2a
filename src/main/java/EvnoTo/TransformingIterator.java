/*
 * Wraps an Iterator so each value returned by next passes through transformBack, with nulls
 * returned unchanged. remove is refused with UnsupportedOperationException while readOnly is true.
 */
package EvnoTo;

import java.util.Iterator;

public abstract class TransformingIterator implements Iterator {
   private Iterator iterator = null;
   /**
    * Public and mutable, so the read-only check runs on every remove call, not just once at
    * construction.
    */
   public boolean readOnly = false;

   public TransformingIterator(Iterator iterator, boolean readOnly) {
      this.iterator = iterator;
      this.readOnly = readOnly;
   }

   public abstract Object transformBack(Object value);

   public final Object transformBackNullSafe(Object value) {
      return value == null ? null : this.transformBack(value);
   }

   public boolean hasNext() {
      return this.iterator.hasNext();
   }

   public Object next() {
      return this.transformBackNullSafe(this.iterator.next());
   }

   public void remove() {
      if (this.readOnly) {
         throw new UnsupportedOperationException("Operation prohibited: collection is read-only.");
      } else {
         this.iterator.remove();
      }
   }
}
