/*
 * Callback contract for socket activity: connect and disconnect with status, readiness to send,
 * incoming data chunks, errors and connection status events.
 */
package MiteRex;

public interface SocketEventListener
{
	void fireConnected(int statusCode, String description);

	void fireDisconnected(int statusCode, String description);

	void fireReadyToSend();

	void fireDataIn(byte[] data, boolean last);

	void fireError(int errorCode, String description);

	void fireConnectionStatus(String connectionEvent, int statusCode, String description);
}
