/*
 * Exposes SmtpClient under another name, passing both targets to its constructor.
 */
package EvnoTo;

public class ConnectionSession extends SmtpClient
{
	public ConnectionSession(Object eventTarget, Object target)
	{
		super(eventTarget, target);
	}
}
