/*
 * Collection view over a delegate that holds undecorated objects and exposes decorated ones.
 * Arguments to add, contains and remove pass through undecorate before reaching the delegate, and
 * the iterator passes each stored element through decorate; null skips both hooks. retainAll
 * relies on undecorate reversing decorate. When readOnly is set, add, clear, remove, removeAll and
 * retainAll raise UnsupportedOperationException.
 */
package MiteRex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public abstract class TransformedCollection implements Collection {
	public boolean readOnly = false;
	private Collection delegate = null;

	public TransformedCollection(Collection collection, boolean readOnly) {
		delegate = collection;
		this.readOnly = readOnly;
	}

	public abstract Object decorate(Object object);

	public abstract Object undecorate(Object object);

	public final Object applyDecorate(Object object) {
		return object == null ? null : decorate(object);
	}

	public final Object applyUndecorate(Object object) {
		return object == null ? null : undecorate(object);
	}

	public boolean add(Object object) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		object = applyUndecorate(object);
		return delegate.add(object);
	}

	public boolean addAll(Collection collection) {
		throw new RuntimeException("AddAll is not yet implemented.");
	}

	public void clear() {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		delegate.clear();
	}

	public boolean contains(Object object) {
		object = applyUndecorate(object);
		return delegate.contains(object);
	}

	public boolean containsAll(Collection collection) {
		Iterator iterator = collection.iterator();
		boolean containsEvery = true;
		// Stops at the first element not found; an empty argument gives true.
		while (containsEvery && iterator.hasNext())
			containsEvery = contains(iterator.next());
		return containsEvery;
	}

	public boolean isEmpty() {
		return delegate.isEmpty();
	}

	public Iterator iterator() {
		return new TransformingIterator(delegate.iterator(), readOnly) {

			public Object transform(Object object) {
				return TransformedCollection.this.applyDecorate(object);
			}

		};
	}

	public boolean remove(Object object) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		object = applyUndecorate(object);
		return delegate.remove(object);
	}

	public boolean removeAll(Collection collection) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		Iterator iterator = collection.iterator();
		boolean changed = false;
		while (iterator.hasNext()) {
			Object object = iterator.next();
			if (remove(object))
				changed = true;
		}
		return changed;
	}

	public boolean retainAll(Collection collection) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		// Collects the decorated elements to drop before removing any, so the delegate is not
		// changed while its iterator is in use; removeAll then undecorates each one again.
		Iterator iterator = iterator();
		ArrayList toRemove = new ArrayList();
		while (iterator.hasNext()) {
			Object object = iterator.next();
			if (!collection.contains(object))
				toRemove.add(object);
		}
		return removeAll(toRemove);
	}

	public int size() {
		return delegate.size();
	}

	public Object[] toArray() {
		return toArray(new Object[size()]);
	}

	public Object[] toArray(Object[] objects) {
		// A too-small array is replaced by a new Object array; a larger one gets null after the
		// last element, e.g. size 2 in a 4-slot array sets slot 2 to null.
		if (objects.length < size())
			objects = new Object[size()];
		Iterator iterator = iterator();
		int index = 0;
		while (iterator.hasNext()) {
			Object object = iterator.next();
			objects[index++] = object;
		}
		if (objects.length > size())
			objects[size()] = null;
		return objects;
	}
}
