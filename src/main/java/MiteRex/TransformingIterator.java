package MiteRex;

import java.util.Iterator;

/**
 * Iterator whose next returns transform of each element of the wrapped iterator. Null elements pass
 * through unchanged. remove is refused when read-only.
 */
public abstract class TransformingIterator implements Iterator {
	private Iterator iterator = null;
	public boolean readOnly = false;

	public TransformingIterator(Iterator iterator, boolean readOnly) {
		this.iterator = iterator;
		this.readOnly = readOnly;
	}

	public abstract Object transform(Object object);

	public boolean hasNext() {
		return iterator.hasNext();
	}

	public Object next() {
		Object object = iterator.next();
		return object == null ? null : transform(object);
	}

	public void remove() {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		iterator.remove();
	}
}
