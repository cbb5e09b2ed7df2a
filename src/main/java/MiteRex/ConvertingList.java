/*
 * Presents a List whose elements go through a two-way conversion: values handed in pass through
 * applyUndecorate before reaching the wrapped list, and values read out pass through
 * applyDecorate. Subclasses supply decorate and undecorate. add, remove and set check the readOnly
 * flag held by TransformedCollection before writing. Iterators and sublists reuse this list's
 * conversions.
 */
package MiteRex;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

public abstract class ConvertingList extends TransformedCollection implements List
{
	private List wrapped = null;

	public ConvertingList(List nlst, boolean flag)
	{
		super(nlst, flag);
		wrapped = nlst;
	}

	public void add(int n, Object o)
	{
		if (readOnly)
			throw new UnsupportedOperationException(
					"Operation prohibited: list is read-only.");
		wrapped.add(n, applyUndecorate(o));
	}

	public boolean addAll(int n, Collection collection)
	{
		throw new RuntimeException("AddAll is not yet implemented.");
	}

	public Object get(int n)
	{
		return applyDecorate(wrapped.get(n));
	}

	/**
	 * The probe is converted to stored form first, so matching uses the wrapped list's own
	 * equality on stored values.
	 */
	public int indexOf(Object o)
	{
		return wrapped.indexOf(applyUndecorate(o));
	}

	public int lastIndexOf(Object o)
	{
		return wrapped.lastIndexOf(applyUndecorate(o));
	}

	public ListIterator listIterator(int n)
	{
		return new ConvertingListIterator(this, wrapped.listIterator(n), readOnly);
	}

	public ListIterator listIterator()
	{
		return listIterator(0);
	}

	public Object remove(int n)
	{
		if (readOnly)
			throw new UnsupportedOperationException(
					"Operation prohibited: list is read-only.");
		return applyDecorate(wrapped.remove(n));
	}

	public Object set(int n, Object o)
	{
		if (readOnly)
			throw new UnsupportedOperationException(
					"Operation prohibited: list is read-only.");
		return applyDecorate(wrapped.set(n, applyUndecorate(o)));
	}

	public List subList(int a, int b)
	{
		// The anonymous subclass forwards decorate and undecorate to this list, so the sublist
		// converts exactly as its parent does.
		return new ConvertingList(wrapped.subList(a, b), readOnly)
		{
			private final ConvertingList outer = ConvertingList.this;

			public Object decorate(Object object)
			{
				return outer.decorate(object);
			}

			public Object undecorate(Object object)
			{
				return outer.undecorate(object);
			}
		};
	}
}
