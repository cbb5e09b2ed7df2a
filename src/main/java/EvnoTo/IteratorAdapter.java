/*
 * Adapts a java.util.Iterator to Enumerator, caching each element that advance fetches.
 */
package EvnoTo;

import java.util.Iterator;

public class IteratorAdapter
  implements Enumerator {
  private Iterator iterator = null;
  private Object current = null;

  public IteratorAdapter(Iterator iterator)
  {
    this.iterator = iterator;
  }

  public boolean advance()
  {
    if(!iterator.hasNext())
      return false;
    current = iterator.next();
    return true;
  }

  /**
   * Returns null before the first advance and keeps the last element after advance returns false.
   */
  public Object current()
  {
    return current;
  }
}
