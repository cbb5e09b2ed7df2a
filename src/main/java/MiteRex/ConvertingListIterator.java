/*
 * Iterator over a ConvertingList's backing list that borrows the owner's decorate and undecorate,
 * so elements convert exactly as the list converts them.
 */
package MiteRex;

import java.util.ListIterator;

public class ConvertingListIterator extends TransformedListIterator
{
	private final ConvertingList owner;

	public ConvertingListIterator(ConvertingList owner, ListIterator input,
			boolean readOnly)
	{
		super(input, readOnly);
		this.owner = owner;
	}

	public Object decorate(Object object)
	{
		return owner.decorate(object);
	}

	public Object undecorate(Object object)
	{
		return owner.undecorate(object);
	}
}
