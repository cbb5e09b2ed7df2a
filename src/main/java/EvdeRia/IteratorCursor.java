package EvdeRia;

import java.util.Iterator;

/**
 * IteratorCursor 
 * implements interface Cursor to wrap an underlying iterator.
 */
public class IteratorCursor implements Cursor {

    private Iterator iterator = null;

    private Object current = null;

    /**
     * IteratorCursor constructor.
     * 
     * <pre>
     * @param iterator
     * </pre>
     */
    public IteratorCursor(Iterator iterator)
    {
        // No null check is made here; a null iterator fails on the first moveNext.
        this.iterator = iterator;
    }

    /**
     * Moves to the next object.
     */
	public boolean moveNext()
    {
      // At the end, current is left unchanged, so current() keeps returning the last element.
      if (!iterator.hasNext())
        return false;
      
      current = iterator.next();
      return true;
    }

    /**
     * Returns the current object or null.
     * <pre>
     * @return Object 
     * </pre>
     */
	public Object current()
    {
        // A null result can also be a real element, because the iterator may yield null.
        return current;
    }

}
