/*
 * Exposes SoapClient under another name, passing both targets to its constructor.
 */
package EvnoTo;

public class HttpSession extends SoapClient
{
	public HttpSession(Object eventTarget, Object target)
	{
		super(eventTarget, target);
	}
}
