/*
 * A forward-only cursor: moveNext advances and reports success, and current returns the element.
 */
package MiteRex;

public interface Cursor {

   public abstract boolean moveNext();

   public abstract Object current();
}
