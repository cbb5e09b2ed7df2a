package EvdeRia;

/**
 * Call moveNext before the first call to current(). Until then, IteratorCursor returns null.
 */
public interface Cursor
{
	/**
	 * Moves the iterator position to the next value.
	 * If there is no next value, it returns false.
	 * <pre>
	 * @return true if a next value was found
	 * </pre>
	 */
	public boolean moveNext();
	
	/**
	 * current
	 * <pre>
	 * @return Object 
	 * </pre>
	 */
	public Object current();
}
