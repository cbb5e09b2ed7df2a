/*
 * Wraps a ListIterator so that values written through add and set pass through transform, and
 * values read through next and previous pass through transformBack. Nulls skip both transforms.
 * When readOnly is set, add, set and remove throw UnsupportedOperationException. The index queries
 * always go straight to the wrapped iterator.
 */
package EvnoTo;

import java.util.ListIterator;

public abstract class DeviceFileTransfer extends TransformingIterator implements ListIterator {
   /**
    * Holds the same iterator the superclass holds. The superclass field is private, and add, set
    * and the backward methods need it here.
    */
   private ListIterator listIterator = null;

   public DeviceFileTransfer(ListIterator listIterator, boolean readOnly) {
      super(listIterator, readOnly);
      this.listIterator = listIterator;
   }

   public abstract Object transform(Object value);

   public final Object transformNullSafe(Object value) {
      return value == null ? null : this.transform(value);
   }

   public void add(Object value) {
      if (super.readOnly) {
         throw new UnsupportedOperationException("Operation prohibited: collection is read-only.");
      } else {
         this.listIterator.add(this.transformNullSafe(value));
      }
   }

   public boolean hasPrevious() {
      return this.listIterator.hasPrevious();
   }

   public int nextIndex() {
      return this.listIterator.nextIndex();
   }

   public Object previous() {
      return this.transformBackNullSafe(this.listIterator.previous());
   }

   public int previousIndex() {
      return this.listIterator.previousIndex();
   }

   public void set(Object value) {
      if (super.readOnly) {
         throw new UnsupportedOperationException("Operation prohibited: collection is read-only.");
      } else {
         this.listIterator.set(this.transformNullSafe(value));
      }
   }
}
