/*
 * Declares the callbacks an SNPP client fires for connection status, errors and its command and
 * reply trail.
 */
package EvnoTo;

public interface SnppEventListener
{
	public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
	public void fireError(int errorCode, String description);
	public void firePITrail(int direction, String processingInstruction);
}
