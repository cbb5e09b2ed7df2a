/*
 * Adapts an Iterator to Cursor; current returns null before the first successful moveNext and
 * keeps the last element after iteration ends.
 */
package MiteRex;

import java.util.Iterator;

public class IteratorCursor implements Cursor {
  private Iterator iterator = null;
  private Object current = null;

  public IteratorCursor(Iterator iterator) {
    this.iterator = iterator;
  }

  public boolean moveNext() {
    boolean result = false;
    if (iterator.hasNext()) {
      current = iterator.next();
      result = true;
    }
    return result;
  }

  public Object current() {
    return current;
  }
}
