/*
 * Declares the callbacks an instant-messaging session fires: connection status, connect,
 * disconnect and errors, a trail of traffic by direction, incoming messages, presence,
 * subscription requests, IQ queries, sync and buddy updates by index. The array parameters let a
 * handler write a value back to the caller.
 */
package EvnoTo;

public interface ImEventListener
{
	public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
	public void fireConnected(int statusCode, String description);
	public void fireDisconnected(int statusCode, String description);
	public void fireError(int errorCode, String description);
	public void firePITrail(int direction, String processingInstruction);
	public void fireMessageIn(String from, String to, String threadId, String id, int messageType, String subject, String message, String userData, String serializedIM, String metaItems);
	public void firePresence(String jid, String resourceType, String resource, int resourceStatus, String customStatus);
	public void fireSubscriptionRequest(String from, String to, boolean[] acceptIt);
	public void fireIQ(String queryNS, String requestId, String userData, boolean[] accepted);
	public void fireSync();
	public void fireBuddyUpdate(int index);
}
