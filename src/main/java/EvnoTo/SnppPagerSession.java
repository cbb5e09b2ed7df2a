package EvnoTo;

/**
 * Adds nothing to SnppClient; both targets go straight to its constructor.
 */
public class SnppPagerSession extends SnppClient
{
	public SnppPagerSession(Object eventTarget, Object target)
	{
		super(eventTarget, target);
	}
}
