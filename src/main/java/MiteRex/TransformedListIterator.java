package MiteRex;

import java.util.ListIterator;

/**
 * ListIterator over a wrapped one: elements read pass through decorate, elements written through
 * undecorate (null passes through unchanged). add, set and remove are refused when read-only.
 */
public abstract class TransformedListIterator extends TransformingIterator implements ListIterator {
	private ListIterator listIterator = null;

	public TransformedListIterator(ListIterator listIterator, boolean readOnly) {
		super(listIterator, readOnly);
		this.listIterator = listIterator;
	}

	public abstract Object decorate(Object object);

	public abstract Object undecorate(Object object);

	public Object transform(Object object) {
		return decorate(object);
	}

	public void add(Object object) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		listIterator.add(object == null ? null : undecorate(object));
	}

	public void set(Object object) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		listIterator.set(object == null ? null : undecorate(object));
	}

	public boolean hasPrevious() {
		return listIterator.hasPrevious();
	}

	public Object previous() {
		Object object = listIterator.previous();
		return object == null ? null : decorate(object);
	}

	public int nextIndex() {
		return listIterator.nextIndex();
	}

	public int previousIndex() {
		return listIterator.previousIndex();
	}
}
