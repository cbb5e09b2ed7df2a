/*
 * Exposes XmppAgent under another name, passing both targets to its constructor.
 */
package EvnoTo;

public class ProtocolSession extends XmppAgent
{
	public ProtocolSession(Object eventTarget, Object target)
	{
		super(eventTarget, target);
	}
}
